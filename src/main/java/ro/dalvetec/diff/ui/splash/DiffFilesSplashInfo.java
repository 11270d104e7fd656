package ro.dalvetec.diff.ui.splash;

import ro.dalvetec.ui.application.AbstractSplashInfo;

/**
 * Splash information for the files diff.
 * 
 */
public class DiffFilesSplashInfo extends AbstractSplashInfo {

	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getSplashImageResource()
	 */
	public String getSplashImageResource() {
		// Bar and message geometry match the directories splash; the two differ only in image and
		// bar colours.
		return "/images/SplashScreenDiffFiles.jpg";	
	}

	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getProgressBounds()
	 */
	public int[] getProgressBounds() {
		//					x,   y,   w, h
		return new int[] {4, 256, 492, 3};
	}

	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getProgressGradientStartColor()
	 */
	public int[] getProgressGradientStartColor() {
		// Bar spans x 4 to 495 and y 256 to 258, so the message at y 250 sits just above it.
		return new int[] {151,195,83};
	}

	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getProgressGradientEndColor()
	 */
	public int[] getProgressGradientEndColor() {
		return new int[] {132,169,77};
	}

	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getProgressMesssagePosition()
	 */
	public int[] getProgressMesssagePosition() {
		//                      x,   y
		return new int[] {6, 250};
	}

	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getProgressMessageColor()
	 */
	public int[] getProgressMessageColor() {
		return new int[] {0, 0, 0};
	}
}
