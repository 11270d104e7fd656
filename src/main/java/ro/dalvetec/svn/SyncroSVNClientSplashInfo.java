package ro.dalvetec.svn;

/**
 * SyncroSVNClient splash info.
 */
public class SyncroSVNClientSplashInfo extends SVNSplashInfo {
  
  /**
   * The product presentation image.
   */
  private static final String PRESENTATION_IMAGE = "/images/SplashScreenSyncroSVNClient.jpg";

  /**
   * @see ro.dalvetec.svn.SVNSplashInfo#getSplashImageResource()
   */
  @Override
  public String getSplashImageResource() {
    // Only the image changes. The progress bar, colors and message position come from
    // SVNSplashInfo, so this image must fit that layout.
    return PRESENTATION_IMAGE;
  }
}
