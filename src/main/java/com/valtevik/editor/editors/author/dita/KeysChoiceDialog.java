package com.valtevik.editor.editors.author.dita;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;

import ro.dalvetec.ecss.dita.dialogs.choice.KeysChoice;
import ro.dalvetec.ecss.dita.keys.KeysGatherer;
import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;

/**
 * Lets the user check some of the keys a map defines.
 */
public class KeysChoiceDialog extends ChoiceDialog<KeyInfo> {

  /**
   * Constructor.
   *
   * @param parentShell The parent shell.
   * @param locationURL The map whose keys are shown, with those of the maps it references.
   */
  public KeysChoiceDialog(Shell parentShell, URL locationURL) {
    super(parentShell, "Choose_keys", new ArrayList<KeyInfo>(KeysGatherer.gatherKeys(locationURL).getKeys().values()),
        new LabelProvider() {
          @Override
          public String getText(Object key) {
            return getLabel((KeyInfo) key);
          }
        }, true, Collections.<KeyInfo>emptyList());
  }

  /**
   * @param key A key definition.
   * @return The key, with its target when it has one.
   */
  private static String getLabel(KeyInfo key) {
    return key.getTarget() == null ? key.getKey() : key.getKey() + " - " + key.getTarget();
  }

  /**
   * Opens the dialog and waits for it to close.
   *
   * @return The checked keys, null when the dialog was cancelled.
   */
  public KeysChoice showAndGetKeys() {
    List<KeyInfo> chosen = openAndGetChosen();
    List<String> keys = new ArrayList<String>();
    if (chosen != null) {
      for (KeyInfo key : chosen) {
        keys.add(key.getKey());
      }
    }
    return chosen == null ? null : new KeysChoice(keys);
  }
}
