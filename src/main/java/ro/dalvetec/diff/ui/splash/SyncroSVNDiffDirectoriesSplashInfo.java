package ro.dalvetec.diff.ui.splash;

/**
 * Splash information for syncroSVN only.
 * 
 */
public class SyncroSVNDiffDirectoriesSplashInfo extends DiffDirectoriesSplashInfo {

	/**
	 * @see ro.dalvetec.ui.application.AbstractSplashInfo#getSplashImageResource()
	 */
	public String getSplashImageResource() {
		// Only the image differs; bar settings come from DiffDirectoriesSplashInfo.
		return "/images/SplashScreenSyncroSVNDiffDirs.jpg";	
	}
	
}
