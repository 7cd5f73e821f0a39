/*
 * Fixed view ids; OK_BUTTON_ID and CANCEL_BUTTON_ID tag the test screens' buttons for onClick
 * switches.
 */
package prj.chameleon.test;

public interface ViewID
{
	public static final int OK_BUTTON_ID = 1733;
	public static final int CANCEL_BUTTON_ID = 1744;

	public static final int EXIT_QUIT_GAME = 1745;
	public static final int EXIT_CONTINUE_GAME = 1746;

}
