/*
 * Gives the splash-screen layout of the SVN client: the image, the progress bar rectangle, the
 * gradient and message colours, and the message position. Translucency and enterprise settings
 * come from AbstractSplashInfo.
 */
package ro.dalvetec.svn;

import ro.dalvetec.ui.application.AbstractSplashInfo;

public class SVNSplashInfo extends AbstractSplashInfo {
    
	/**
	 * @see ro.dalvetec.ui.application.SplashInfo#getSplashImageResource()
	 */
	@Override
	public String getSplashImageResource() {
		return "/images/SplashScreenSVNClient.jpg";
	}
	
	

	@Override
	public int[] getProgressBounds() {
		// Read as X, Y, width, height: a bar 492 pixels wide and 3 high at (4, 267).
		return new int[] {4,267,492,3};
	}

	@Override
	public int[] getProgressGradientStartColor() {
		return new int[] {204,82,50};
	}

	@Override
	public int[] getProgressGradientEndColor() {
		return new int[] {188,77,48};
	}

	@Override
	public int[] getProgressMesssagePosition() {
		// At y = 261, the message sits just above the bar's top edge at y = 267.
		return new int[] {5, 261};
	}



	@Override
	public int[] getProgressMessageColor() {
		return new int[] {0, 0, 0};
	}
}
