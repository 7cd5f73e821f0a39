/*
 * Receives a payment result code: PayActivity sends 0 for success and 11 for failure.
 */
package prj.chameleon.test;

public interface IPayCallback
{
	void onFinished(final int ret);
}
