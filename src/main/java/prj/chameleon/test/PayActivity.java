/*
 * Shows the product name, amount and order id that Pay.buy put into the intent extras, plus pay
 * success and pay fail buttons. Success reports 0 and failure reports 11 through
 * Pay.onBuyFinished. Neither click finishes the activity, so the screen stays until the user
 * leaves it.
 */
package prj.chameleon.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class PayActivity extends Activity implements View.OnClickListener
{

    /**
     * Extra keys shared with Pay.buy; both sides must use these same constants, or the fields show
     * empty.
     */
    public static final String PRODUCT_NAME = "PRODUCT_NAME";
    public static final String AMOUNT = "AMOUNT";
    public static final String ORDER_ID = "ORDER_ID";

    private static TextView productName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        ScrollView root = new ScrollView(this);
        root.addView(rootLayout);

        // order data passed in by Pay.buy
        Bundle extras = getIntent().getExtras();

        // product name
        productName = new TextView(this);
        // The extras exist only when the activity is started through Pay.buy; getExtras returns
        // null otherwise, and these reads would fail.
        productName.setText(extras.getString(PRODUCT_NAME));

        // product amount
        TextView amount = new TextView(this);
        // The int is turned into a String first, because setText(int) would treat the number as a
        // string resource id.
        amount.setText(String.valueOf(extras.getInt(AMOUNT)));

        // order
        TextView order = new TextView(this);
        order.setText(extras.getString(ORDER_ID));

        // 成功/失败
        Button okBtn = new Button(this);
        okBtn.setText("pay success");
        okBtn.setId(ViewID.OK_BUTTON_ID);
        okBtn.setOnClickListener(this);
        Button failBtn = new Button(this);
        failBtn.setText("pay fail");
        failBtn.setId(ViewID.CANCEL_BUTTON_ID);
        failBtn.setOnClickListener(this);

        rootLayout.addView(productName);
        rootLayout.addView(amount);
        rootLayout.addView(order);
        rootLayout.addView(okBtn);
        rootLayout.addView(failBtn);

        setContentView(root);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // These codes match the success and failure codes TestChannelAPI's charge and buy
            // send.
            case ViewID.OK_BUTTON_ID:
                Pay.onBuyFinished(0);
                break;
            case ViewID.CANCEL_BUTTON_ID:
                Pay.onBuyFinished(11);
                break;
        }
    }

}
