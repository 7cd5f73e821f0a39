/*
 * Starts PayActivity with the order details in its intent extras and keeps the caller's callback
 * in a static field. PayActivity's buttons later fire that callback through onBuyFinished. Only
 * one pending callback is held, so a second buy replaces the first.
 */
package prj.chameleon.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Pay
{
	private static IPayCallback payCallback;

	public static void buy(Activity activity, String orderId, int amount, String product, IPayCallback callback)
	{
		payCallback = callback;

		Bundle bundle = new Bundle();
		bundle.putString(PayActivity.PRODUCT_NAME, product);
		bundle.putInt(PayActivity.AMOUNT, amount);
		bundle.putString(PayActivity.ORDER_ID, orderId);

		Intent payIntent = new Intent(activity, PayActivity.class);
		payIntent.putExtras(bundle);
		activity.startActivity(payIntent);
	}

	public static void onBuyFinished(int ret)
	{
		// buy must have run first, since payCallback is only set there.
		payCallback.onFinished(ret);
	}

	private static final Pay instance = new Pay();

	public Pay getInstance()
	{
		return instance;
	}

}
