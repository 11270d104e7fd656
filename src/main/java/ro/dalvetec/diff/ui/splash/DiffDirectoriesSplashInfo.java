package ro.dalvetec.diff.ui.splash;

import ro.dalvetec.ui.application.AbstractSplashInfo;

/**
 * Splash information for the directories diff.
 * 
 */
public class DiffDirectoriesSplashInfo extends AbstractSplashInfo {

	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getSplashImageResource()
	 */
	public String getSplashImageResource() {
		// Subclasses replace only this image and keep the bar and message geometry below, so any
		// replacement image needs the same layout.
		return "/images/SplashScreenDiffDirs.jpg";	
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
		// RGB triple, each 0 to 255; the bar gradient runs from this colour to the end colour.
		return new int[] {253,191,64};
	}

	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getProgressGradientEndColor()
	 */
	public int[] getProgressGradientEndColor() {
		return new int[] {210,159,79};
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
		// Each getter builds a new array, so a caller changing it affects no later call.
		return new int[] {0, 0, 0};
	}
}
