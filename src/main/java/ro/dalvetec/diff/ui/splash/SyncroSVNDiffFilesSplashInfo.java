package ro.dalvetec.diff.ui.splash;

/**
 * Splash information for syncroSVN only.
 * 
 */
public class SyncroSVNDiffFilesSplashInfo extends DiffFilesSplashInfo {

	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getSplashImageResource()
	 */
	public String getSplashImageResource() {
		// Only the image differs; bar settings come from DiffFilesSplashInfo.
		return "/images/SplashScreenSyncroSVNDiffFiles.jpg";	
	}
	
}
