package ro.dalvetec.exml.options;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import ro.dalvetec.exml.OxygenSystemProperties;
import ro.dalvetec.options.PersistentObject;
import ro.dalvetec.options.SerializableCollectionsUtil;
import ro.dalvetec.ui.application.bundle.BundleDescriptorSingleton;

/**
 * The application options. A value that was never set answers the default shipped in
 * <code>/options-defaults.properties</code>. Every change is written at once to the options
 * file, under the bundle's preferences directory in the user's home, or under the folder named
 * by the <code>com.valtevik.customOptionsDir</code> system property.
 */
public class Options {
  /**
   * Logger.
   */
  private static final Logger logger = Logger.getLogger(Options.class.getName());
  /**
   * Name of the options file.
   */
  private static final String OPTIONS_FILE_NAME = "options.ser";
  /**
   * Prefix of a default naming the class whose new object is the default.
   */
  private static final String NEW_OBJECT_PREFIX = "new:";
  /**
   * A reference to a system property in a default.
   */
  private static final Pattern SYSTEM_PROPERTY_REFERENCE = Pattern.compile("\\$\\{([^}]+)\\}");
  /**
   * The instance.
   */
  private static Options instance;
  /**
   * The defaults of a fresh install.
   */
  private final Properties defaults = new Properties();
  /**
   * The values set, by key.
   */
  private final Map<String, Object> values;
  /**
   * The file the values are kept in.
   */
  private final File optionsFile;
  /**
   * The listeners told when an option is set.
   */
  private final List<OptionListener> listeners = new ArrayList<OptionListener>();

  /**
   * @return The options, loaded on first use.
   */
  public static synchronized Options getInstance() {
    if (instance == null) {
      String customDir = System.getProperty(OxygenSystemProperties.COM_VALTEVIK_CUSTOM_OPTIONS_DIR);
      File dir = customDir != null ? new File(customDir) : new File(System.getProperty("user.home"),
          "." + BundleDescriptorSingleton.getBundleDescriptor().getPreferencesDirectory());
      instance = new Options(new File(dir, OPTIONS_FILE_NAME));
    }
    return instance;
  }

  /**
   * Constructor.
   *
   * @param optionsFile The file the values are kept in.
   */
  @SuppressWarnings("unchecked")
  private Options(File optionsFile) {
    this.optionsFile = optionsFile;
    try (InputStream in = Options.class.getResourceAsStream("/options-defaults.properties")) {
      if (in != null) {
        defaults.load(in);
      }
    } catch (IOException e) {
      logger.error("Cannot read the default options", e);
    }
    Map<String, Object> loaded = new HashMap<String, Object>();
    if (optionsFile.isFile()) {
      try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(optionsFile))) {
        loaded = (Map<String, Object>) in.readObject();
      } catch (IOException | ClassNotFoundException e) {
        logger.error("Cannot read the options from " + optionsFile, e);
      }
    }
    values = loaded;
  }

  /**
   * @param key The option key.
   * @return A copy of the value, or the default when it was never set: a string, where
   * <code>${name}</code> stands for the system property <code>name</code>, or, for a default
   * written <code>new:class.Name</code>, a new object of that class.
   */
  public synchronized Object getObjectProperty(String key) {
    if (values.containsKey(key)) {
      return SerializableCollectionsUtil.cloneCollectionObject(values.get(key));
    }
    String value = defaults.getProperty(key);
    if (value != null && value.startsWith(NEW_OBJECT_PREFIX)) {
      try {
        return Class.forName(value.substring(NEW_OBJECT_PREFIX.length())).getConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        logger.error("Cannot create the default of the option " + key, e);
        return null;
      }
    }
    if (value != null) {
      Matcher matcher = SYSTEM_PROPERTY_REFERENCE.matcher(value);
      StringBuffer expanded = new StringBuffer();
      while (matcher.find()) {
        matcher.appendReplacement(expanded,
            Matcher.quoteReplacement(System.getProperty(matcher.group(1), "")));
      }
      value = matcher.appendTail(expanded).toString();
    }
    return value;
  }

  /**
   * Sets a value and saves the options.
   *
   * @param key The option key.
   * @param value The value.
   */
  public void setObjectProperty(String key, Object value) {
    List<OptionListener> toNotify = new ArrayList<OptionListener>();
    synchronized (this) {
      values.put(key, SerializableCollectionsUtil.cloneCollectionObject(value));
      save();
      for (OptionListener listener : listeners) {
        if (listener.getKey().equals(key)) {
          toNotify.add(listener);
        }
      }
    }
    for (OptionListener listener : toNotify) {
      listener.optionChanged();
    }
  }

  /**
   * @param listener Told when the option with its key is set.
   */
  public synchronized void addPropertyListener(OptionListener listener) {
    listeners.add(listener);
  }

  /**
   * @param listener A listener added before.
   */
  public synchronized void removePropertyListener(OptionListener listener) {
    listeners.remove(listener);
  }

  /**
   * @param key The option key.
   * @return The default of a fresh install, null when there is none.
   */
  public String getDefaultStringProperty(String key) {
    return defaults.getProperty(key);
  }

  /**
   * @param key The option key.
   * @return The value as a string.
   */
  public String getStringProperty(String key) {
    Object value = getObjectProperty(key);
    return value == null ? null : value.toString();
  }

  /**
   * @param key The option key.
   * @param value The value.
   */
  public void setStringProperty(String key, String value) {
    setObjectProperty(key, value);
  }

  /**
   * @param key The option key.
   * @return The value as a boolean, false when unset.
   */
  public boolean getBooleanProperty(String key) {
    return Boolean.parseBoolean(getStringProperty(key));
  }

  /**
   * @param key The option key.
   * @param value The value.
   */
  public void setBooleanProperty(String key, boolean value) {
    setObjectProperty(key, Boolean.valueOf(value));
  }

  /**
   * @param key The option key.
   * @return The value as an integer, 0 when unset.
   */
  public int getIntegerProperty(String key) {
    String value = getStringProperty(key);
    return value == null ? 0 : Integer.parseInt(value.trim());
  }

  /**
   * @param key The option key.
   * @param value The value.
   */
  public void setIntegerProperty(String key, int value) {
    setObjectProperty(key, Integer.valueOf(value));
  }

  /**
   * @param key The option key.
   * @return A copy of the stored array, or null when unset.
   */
  public PersistentObject[] getObjectArrayProperty(String key) {
    Object value = getObjectProperty(key);
    return value instanceof PersistentObject[] ? (PersistentObject[]) value : null;
  }

  /**
   * @param key The option key.
   * @param type The class of the elements.
   * @return A copy of the stored elements in an array of the given type, an empty array when
   * unset.
   */
  public PersistentObject[] getObjectArrayProperty(String key, Class<? extends PersistentObject> type) {
    PersistentObject[] stored = getObjectArrayProperty(key);
    int length = stored == null ? 0 : stored.length;
    PersistentObject[] typed = (PersistentObject[]) Array.newInstance(type, length);
    if (stored != null) {
      System.arraycopy(stored, 0, typed, 0, length);
    }
    return typed;
  }

  /**
   * @param key The option key.
   * @param value The value.
   */
  public void setObjectArrayProperty(String key, PersistentObject[] value) {
    setObjectProperty(key, value);
  }

  /**
   * Writes the values to the options file.
   */
  private void save() {
    optionsFile.getParentFile().mkdirs();
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(optionsFile))) {
      out.writeObject(values);
    } catch (IOException e) {
      logger.error("Cannot save the options to " + optionsFile, e);
    }
  }
}
