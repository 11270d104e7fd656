/*
 * Supplies fixed splash-screen settings by overriding the AbstractSplashInfo getters, each
 * returning a constant; apart from the main image path, these values match DeveloperSplashInfo and
 * EditorSplashInfo.
 */
package ro.dalvetec.exml;

import ro.dalvetec.ui.application.AbstractSplashInfo;

/**
 * Splash information for Author.
 */
public class AuthorSplashInfo extends AbstractSplashInfo {

	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getSplashImageResource()
	 */
	public String getSplashImageResource() {
		// Path of the main splash image, written with a leading slash.
		return "/images/SplashScreenAuthor.jpg";	
	}

	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getEnterprisePosition()
	 */
	public int[] getEnterprisePosition() {
	    // Two values, x then y, giving where the enterprise image is placed. Each int[] getter
	    // here builds a new array per call, so a caller that changes one affects no later call.
	    return new int[] {309, 15};
	}
	
	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getSplashEnterpriseImageResource()
	 */
	public String getSplashEnterpriseImageResource() {
	    // The same enterprise image path is used by the Developer and Editor splash infos.
	    return "/images/Enterprise.jpg";
	}
	
	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getProgressBounds()
	 */
	public int[] getProgressBounds() {
		//					x,   y,   w, h
		return new int[] {4, 257, 492, 3};
	}
	
	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getProgressGradientStartColor()
	 */
	public int[] getProgressGradientStartColor() {
		// Gradient start colour, given as three components each in the range 0 to 255.
		return new int[] {255, 255, 255};
	}
	
	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getProgressGradientEndColor()
	 */
	public int[] getProgressGradientEndColor() {
		// Gradient end colour; the bar shades from the start triple to this one.
		return new int[] {150, 213, 254};
	}
	
	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getProgressMesssagePosition()
	 */
	public int[] getProgressMesssagePosition() {
		//                      x,   y
		return new int[] {5, 251};
	}

	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getProgressMessageColor()
	 */
	public int[] getProgressMessageColor() {
		// The progress text uses the same triple as the gradient start.
		return new int[] {255, 255, 255};
	}

}
