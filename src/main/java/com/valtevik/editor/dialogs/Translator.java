package com.valtevik.editor.dialogs;

import ro.dalvetec.exml.MessagesProvider;

/**
 * Translates the texts of the plug-in's user interface.
 */
public class Translator {

  /**
   * @param key The key of a text.
   * @return The translated text.
   */
  public static String translate(String key) {
    return MessagesProvider.getMessages().getTranslation(key);
  }
}
