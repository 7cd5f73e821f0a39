/*
 * Receives a login outcome: a status code (0 taken as success), uid, name and session id.
 */
package prj.chameleon.test;

public interface IActionCallback
{
	void onAction(final int ret, final String uid, final String name, final String sessionID);
}
