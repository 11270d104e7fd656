package ro.dalvetec.ui.application;

/**
 * Default SplashInfo parts: an opaque splash, no enterprise image and an enterprise offset of (0,
 * 0).
 */
public abstract class AbstractSplashInfo implements SplashInfo {

    @Override
    public boolean useTranslucentSplash() {
        return false;
    }

    @Override
    public int[] getEnterprisePosition() {
        return new int[] {0, 0};
    }

    @Override
    public String getSplashEnterpriseImageResource() {
        return null;
    }
}
