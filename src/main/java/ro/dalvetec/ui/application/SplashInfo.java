package ro.dalvetec.ui.application;

/**
 * Array lengths are fixed by the documented order. Bounds hold four values, positions hold two and
 * colors hold three (red, green, blue). Callers index the arrays by position, so an implementation
 * must return all the values in that exact order.
 */
public interface SplashInfo {

	/**
	 * @return True if a translucent splash image should be used.
	 */
	boolean useTranslucentSplash();
	/**
	 * @return The enterprise offset (x,y).
	 */
	int[] getEnterprisePosition();
    /**
     * Get the resource to the enterprise splash image
     * @return the resource of the enterprise splash image
     */
    String getSplashEnterpriseImageResource();
	
	/**
	 * Get the resource to the splash image
	 * @return the resource of the splash image
	 */
	String getSplashImageResource();

	/**
	 * @return The startup progress bar bounds (X, Y, Width, Height).
	 */
	int[] getProgressBounds();

	/**
	 * @return The startup progress bar RGB color of the starting gradient [red, green, blue].
	 */
	int[] getProgressGradientStartColor();

	/**
	 * @return The startup progress bar RGB color of the ending gradient [red, green, blue].
	 */
	int[] getProgressGradientEndColor();

	/**
	 * @return The startup progress message position coordinate (X, Y).
	 */
	int[] getProgressMesssagePosition();

	/**
	 * @return The startup progress message RGB color [red, green, blue].
	 */
	int[] getProgressMessageColor();

}
