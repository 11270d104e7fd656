package ro.dalvetec.diff.ui.splash;

/**
 * Splash information for the directories diff application.
 * 
 */
public class DiffDirectoriesApplicationSplashInfo extends DiffDirectoriesSplashInfo {

	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getSplashImageResource()
	 */
	public String getSplashImageResource() {
		// Only the image changes; bar layout and colours come from DiffDirectoriesSplashInfo.
		return "/images/SplashScreenDiffDirsApplication.jpg";	
	}
	
	
	
}
