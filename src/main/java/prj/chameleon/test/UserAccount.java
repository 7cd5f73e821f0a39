/*
 * Test channel login: login stores the callback and opens LoginActivity, and the screen's answer
 * comes back through onLogin to that callback.
 */
package prj.chameleon.test;

import android.app.Activity;
import android.content.Intent;

import com.ijunhai.sdk.common.util.Security;

import java.util.UUID;

/**
 * Test channel's account: LoginActivity asks the tester for a name, and the answer goes to the
 * callback of the latest login.
 */
public class UserAccount
{
	private static final UserAccount instance = new UserAccount();

	/**
	 * Only the latest login's callback is kept: a second login before the first answers replaces
	 * it. It is null until the first login, so onLogin needs a prior login.
	 */
	private IActionCallback loginCallback;

	public static UserAccount getInstance()
	{
		return instance;
	}

	public void login(Activity activity, IActionCallback callback)
	{
		loginCallback = callback;
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	/**
	 * A name logs that user in, with a uid that stays the same for the name and a new session id;
	 * null reports a failed login.
	 */
	public void onLogin(String name)
	{
		if (name == null)
		{
			// Code 4 with no data is what a cancelled screen produces; ChannelJobsTest sees it as
			// "4 null".
			loginCallback.onAction(4, null, null, null);
			return;
		}
		// The uid is the first 16 characters of the name's MD5 string, so the same name always
		// gives the same uid. The session id is a fresh random UUID each time.
		loginCallback.onAction(0, Security.generateMD5String(name).substring(0, 16), name, UUID.randomUUID().toString());
	}
}
