// Stand-in for the author page's link options (the author page is a renderer that is not part of
// this build): it carries the target the reference search dialog fills in.
package ro.dalvetec.ecss.dita.dialogs.reference;

import java.net.URL;

/**
 * The link the reference search dialog fills in.
 */
public class LinkOptions {
  /**
   * The target the user picked, null until then.
   */
  private URL target;

  /**
   * @param target The target the user picked.
   */
  public void setTarget(URL target) {
    this.target = target;
  }

  /**
   * @return The target the user picked, null when none was.
   */
  public URL getTarget() {
    return target;
  }
}
