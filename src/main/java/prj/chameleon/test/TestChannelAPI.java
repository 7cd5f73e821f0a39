/*
 * Implements a mock channel SDK for testing the single-SDK dispatcher without a real channel.
 * Payment and logout results are chosen from the current Unix time, so repeated calls cover
 * success, failure and cancel paths. Login goes through UserAccount; a success stores a UserInfo,
 * which the token, uid and onLoginRsp calls then read. Exit shows dialogs that simulate a channel
 * with or without its own exit screen. Every call also logs and shows a Toast for visibility.
 */
package prj.chameleon.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ijunhai.sdk.common.util.Log;
import com.ijunhai.sdk.common.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.JsonMaker;
import prj.chameleon.channelapi.SingleSDKChannelAPI;
import prj.chameleon.channelapi.UserInfo;

public class TestChannelAPI extends SingleSDKChannelAPI.SingleSDK
{
	@Override
	public void charge(final Activity activity,final String orderId,final String roleId,final String roleName,final String serverId, final String currencyName,final String payInfo,final int rate,
					   final int realPayMoney,final  boolean allowUserChange,final String notifyUrl,final  IDispatcherCb cb) {
		// None of the order fields are read; only activity and cb matter here.
		Log.d("TestChannel charge ");
		// Toasts need a looper thread, so the result is produced on the UI thread, and cb is
		// called there too.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// Time mod 6 picks the outcome: 0 to 3 give success (code 0), 4 gives failure (11)
				// and 5 gives cancel (12). For example, a time of 1000 gives 1000 % 6 = 4, a
				// failure.
				final int result = (int) (TimeUtil.unixTime() % 6);

				switch (result)
				{
				case 0:
					Log.d("TestChannel charge SUCESS");
					Toast.makeText(activity, "TestChannel charge, 支付成功", Toast.LENGTH_LONG).show();
					cb.onFinished(0, null);
					break;
				case 1:
					Log.d("TestChannel charge SUCESS");
					Toast.makeText(activity, "TestChannel charge, 支付成功", Toast.LENGTH_LONG).show();
					cb.onFinished(0, null);
					break;
				case 2:
					Log.d("TestChannel charge SUCESS");
					Toast.makeText(activity, "TestChannel charge, 支付成功", Toast.LENGTH_LONG).show();
					cb.onFinished(0, null);
					break;
				case 3:
					Log.d("TestChannel charge SUCESS");
					Toast.makeText(activity, "TestChannel charge, 支付成功", Toast.LENGTH_LONG).show();
					cb.onFinished(0, null);
					break;
				case 4:
					Log.d("TestChannel charge FAIL");
					Toast.makeText(activity, "TestChannel charge, 支付失败", Toast.LENGTH_LONG).show();
					cb.onFinished(11, null);
					break;
				default:
					Toast.makeText(activity, "TestChannel charge, 支付取消", Toast.LENGTH_LONG).show();
					cb.onFinished(12, null);
					break;
				}
			}
		});

	}

	@Override
	public void buy(final Activity activity,final String orderId,final String roleId,final String roleName,final String serverId, final String productName,final String productID,final String payInfo,final int productCount,
					final int realPayMoney,final  String notifyUrl,final IDispatcherCb cb) {
		Log.d("TestChannel buy ");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// Same mapping as charge: 0 to 3 succeed with 0, 4 fails with 11, and 5 cancels
				// with 12.
				final int result = (int) (TimeUtil.unixTime() % 6);

				switch (result)
				{
				case 0:
					Log.d("TestChannel PAY SUCCESS");
					Toast.makeText(activity, "TestChannel buy, 支付成功", Toast.LENGTH_LONG).show();
					cb.onFinished(0, null);
					break;
				case 1:
					Log.d("TestChannel PAY SUCCESS");
					Toast.makeText(activity, "TestChannel buy, 支付成功", Toast.LENGTH_LONG).show();
					cb.onFinished(0, null);
					break;
				case 2:
					Log.d("TestChannel PAY SUCCESS");
					Toast.makeText(activity, "TestChannel buy, 支付成功", Toast.LENGTH_LONG).show();
					cb.onFinished(0, null);
					break;
				case 3:
					Log.d("TestChannel PAY SUCCESS");
					Toast.makeText(activity, "TestChannel buy, 支付成功", Toast.LENGTH_LONG).show();
					cb.onFinished(0, null);
					break;
				case 4:
					Log.d("TestChannel PAY FAIL");
					Toast.makeText(activity, "TestChannel buy, 支付失败", Toast.LENGTH_LONG).show();
					cb.onFinished(11, null);
					break;

				default:
					Toast.makeText(activity, "TestChannel buy, 支付取消", Toast.LENGTH_LONG).show();
					Log.d("TestChannel PAY CANCEL");
					cb.onFinished(12, null);
					break;
				}
			}
		});

	}

	@Override
	public void initCfg() {
		Log.d("TestChannel initCfg");

	}

	@Override
	public void init(final Activity activity, boolean isDebug, final IDispatcherCb cb)
	{
		Log.d("TestChannel init ");
		Toast.makeText(activity, "TestChannel init ok", Toast.LENGTH_LONG).show();
		// Reports success at once; no setup is done.
		cb.onFinished(0, null);
	}

	@Override
	public void login(final Activity activity,final IDispatcherCb cb,IAccountActionListener accountActionListener)
	{
		Log.d("TestChannel login ");
		UserAccount.getInstance().login(activity, new IActionCallback()
		{

			@Override
			public void onAction(int ret, String uid, String name, String sessionID)
			{
				if (ret == 0)
				{
					// The login response carries this channel's mChannelId so the dispatcher can
					// tell which channel it came from.
					JSONObject jsonRsp = JsonMaker.makeLoginResponse(uid, name, sessionID, mChannelId, false, "");


					// userInfo is only created here, so getUid, getToken, getPayToken and
					// onLoginRsp need a successful login first.
					userInfo = new UserInfo();
					userInfo.uid = uid;
					userInfo.name = name;
					userInfo.sessionID = sessionID;

					Toast.makeText(activity, "TestChannel login, 登录成功", Toast.LENGTH_LONG).show();
					cb.onFinished(0, jsonRsp);
				}
				else
				{
					Toast.makeText(activity, "TestChannel login, 登录失败", Toast.LENGTH_LONG).show();
					// Passes UserAccount's non-zero code through unchanged.
					cb.onFinished(ret, null);
				}
			}
		});
	}

	@Override
	public void login(Activity activity,String loginPlatform , IDispatcherCb cb,IAccountActionListener accountActionListener)
	{
		// loginPlatform is ignored, and both overloads act the same.
		login(activity, cb, accountActionListener);
	}
	
	@Override
	public boolean onLoginRsp(String jsonData)
	{
		Log.d("TestChannel  onLoginRsp: " + jsonData);
		// Fills the UserInfo stored at login from the server's JSON and returns whether that parse
		// succeeded.
		return userInfo.loadFromRsp(jsonData);
	}

	@Override
	public void logout(final Activity activity,final IDispatcherCb cb)
	{
		Log.d("TestChannel logout");

		// Time mod 8 picks the outcome: 0 and 1 fail (23), 2 to 5 succeed (22), and 6 and 7 report
		// no logout API (24). A time of 1003 gives 1003 % 8 = 3, a success. Unlike charge, this
		// runs on the caller's thread, so the caller must be on a looper thread for the Toast.
		final int result = (int) (TimeUtil.unixTime() % 8);
		Log.i("模拟退出接口: 0-LOGOUT_FAIL, 1-LOGOUT_SUCCESS, 2-NO_LOGOUT_API. case: " + result);
		switch (result)
		{
			case 0:
				Log.d("TestChannel LOGOUT_FAIL");
				Toast.makeText(activity, "TestChannel logout, LOGOUT_FAIL", Toast.LENGTH_LONG).show();
				cb.onFinished(23, null);
				break;
			case 1:
				Log.d("TestChannel LOGOUT_FAIL");
				Toast.makeText(activity, "TestChannel logout, LOGOUT_FAIL", Toast.LENGTH_LONG).show();
				cb.onFinished(23, null);
				break;
			case 2:
				Log.d("TestChannel LOGOUT_SUCCESS");
				Toast.makeText(activity, "TestChannel logout, LOGOUT_SUCCESS", Toast.LENGTH_LONG).show();
				cb.onFinished(22, null);
				break;
			case 3:
				Log.d("TestChannel LOGOUT_SUCCESS");
				Toast.makeText(activity, "TestChannel logout, LOGOUT_SUCCESS", Toast.LENGTH_LONG).show();
				cb.onFinished(22, null);
				break;
			case 4:
				Log.d("TestChannel LOGOUT_SUCCESS");
				Toast.makeText(activity, "TestChannel logout, LOGOUT_SUCCESS", Toast.LENGTH_LONG).show();
				cb.onFinished(22, null);
				break;
			case 5:
				Log.d("TestChannel LOGOUT_SUCCESS");
				Toast.makeText(activity, "TestChannel logout, LOGOUT_SUCCESS", Toast.LENGTH_LONG).show();
				cb.onFinished(22, null);
				break;
			default:
				Log.d("TestChannel NO_LOGOUT_API");
				Toast.makeText(activity, "TestChannel logout, NO_LOGOUT_API", Toast.LENGTH_LONG).show();
				cb.onFinished(24, null);
				break;
		}
	}

	@Override
	public String getUid()
	{
		return userInfo.uid;
	}

	@Override
	public String getToken()
	{
		return userInfo.sessionID;
	}

	@Override
	public boolean isLogined()
	{
		// Only a successful login sets userInfo, so this is false until then; a logout clears the
		// logged-in mark again.
		return userInfo != null && userInfo.isLogined();
	}

	@Override
	public String getPayToken()
	{
		return userInfo.sessionID;
	}

	@Override
	public void exit(final Activity activity, final IDispatcherCb cb)
	{
		Log.d("TestChannel exit ");

		// The first dialog chooses which channel behavior to simulate. Every path ends in code 25,
		// and the JSON tells the cases apart: content 33 means keep playing, 32 means quit, and
		// null means the game must show its own exit dialog.
		new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage("这里是母包测试退出UI，选择渠道退出行为").setNegativeButton("渠道有退出界面", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage("渠道退出UI，确定要退出游戏吗？").setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Toast.makeText(activity, "你选择了继续游戏", Toast.LENGTH_SHORT).show();

						JSONObject json = new JSONObject();
						try {
							json.put("content", 33);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// 33 tells the game the player chose to keep playing.
						cb.onFinished(25, json);
					}
				}).setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(activity, "你选择了退出游戏", Toast.LENGTH_SHORT).show();

						JSONObject json = new JSONObject();
						try {
							json.put("content", 32);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// 32 tells the game the player confirmed quitting.
						cb.onFinished(25, json);
					}
				}).show();
			}
		}).setPositiveButton("渠道无退出界面", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				Toast.makeText(activity, "TestChannel exit, 渠道 无退出界面，游戏需要提供退出对话框", Toast.LENGTH_LONG).show();
				// A null payload marks the "no channel exit UI" case.
				cb.onFinished(25, null);
			}
		}).show();
	}
	
	@Override
	public void uploadUserData(Activity context, JSONObject paramsJson)
	{
		// The base class handles the data first; this override only adds a Toast and a log.
		super.uploadUserData(context, paramsJson);
		
		Toast.makeText(context, "TestChannel uploadUserData", Toast.LENGTH_LONG).show();
		Log.i("TestChannel upload user info: " + paramsJson);
	}
	
	@Override
	public void onResume(Activity activity, IDispatcherCb cb)
	{
		Log.d("TestChannel onResume ");
		Toast.makeText(activity, "TestChannel onResume", Toast.LENGTH_LONG).show();
		
	}

	@Override
	public void onPause(Activity activity)
	{
		Log.d("TestChannel onPause ");
		Toast.makeText(activity, "TestChannel onPause", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCreate(Activity activity)
	{
		Log.d("TestChannel onCreate");
		Toast.makeText(activity, "TestChannel onCreate", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDestroy(Activity activity)
	{
		Log.d("TestChannel onDestroy");
		Toast.makeText(activity, "TestChannel onDestroy", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onStop(Activity activity)
	{
		Log.d("TestChannel onStop ");
		Toast.makeText(activity, "TestChannel onStop", Toast.LENGTH_LONG).show();
	}

}
