/*
 * Gives the large file viewer splash screen no image resource and all-zero progress bar bounds,
 * gradient colors, message position and message color.
 */
package ro.dalvetec.largefileviewer;

import ro.dalvetec.ui.application.AbstractSplashInfo;

/**
 * Class for large file viewer splash screen.
 * 
 */
public class LargeFileViewerSplashInfo extends AbstractSplashInfo {
	@Override
	public String getSplashImageResource() {
		return null;
	}
	
	/**
	 * Each call builds a new array, so a caller that changes it affects no later result.
	 */
	@Override
	public int[] getProgressBounds() {
		return new int[]{0, 0, 0, 0};
	}
	
	@Override
	public int[] getProgressGradientStartColor() {
		return new int[]{0, 0, 0};
	}
	
	@Override
	public int[] getProgressGradientEndColor() {
		return new int[]{0, 0, 0};
	}
	
	@Override
	public int[] getProgressMesssagePosition() {
		return new int[]{0, 0};
	}
	
	@Override
	public int[] getProgressMessageColor() {
		return new int[]{0, 0, 0};
	}
}
