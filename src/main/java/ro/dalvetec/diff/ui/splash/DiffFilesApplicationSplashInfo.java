package ro.dalvetec.diff.ui.splash;

/**
 * Splash information for the files diff application.
 * 
 */
public class DiffFilesApplicationSplashInfo extends DiffFilesSplashInfo {

	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getSplashImageResource()
	 */
	public String getSplashImageResource() {
		// Only the image differs; bar position and colours come from DiffFilesSplashInfo.
		return "/images/SplashScreenDiffFilesApplication.jpg";	
	}
	
}
