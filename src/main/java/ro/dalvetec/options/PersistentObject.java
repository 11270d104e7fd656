package ro.dalvetec.options;

import java.io.Serializable;

/**
 * Base of the objects kept in the options. They are stored with the options and copied
 * through {@link #clone()} so a caller never changes the stored value in place.
 */
public abstract class PersistentObject implements Serializable, Cloneable {

  /**
   * Serial version.
   */
  private static final long serialVersionUID = 1L;

  /**
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
