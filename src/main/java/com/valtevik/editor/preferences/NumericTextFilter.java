package com.valtevik.editor.preferences;

import com.valtevik.editor.dialogs.Translator;

import java.text.MessageFormat;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

import ro.dalvetec.util.IntParser;
import ro.dalvetec.util.NumberParseException;

/**
 * Checks a number typed in a preference page: while it is not valid the page shows an error and
 * cannot be saved.
 */
public class NumericTextFilter implements ModifyListener {
  /**
   * The page.
   */
  private final DefaultPreferencePage page;
  /**
   * <code>true</code> when a value under the minimum is an error.
   */
  private final boolean checkMinimum;
  /**
   * The smallest value allowed.
   */
  private final int minimum;

  /**
   * Constructor.
   *
   * @param page The page.
   * @param checkMinimum <code>true</code> when a value under the minimum is an error.
   * @param minimum The smallest value allowed.
   */
  public NumericTextFilter(DefaultPreferencePage page, boolean checkMinimum, int minimum) {
    this.page = page;
    this.checkMinimum = checkMinimum;
    this.minimum = minimum;
  }

  /**
   * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
   */
  @Override
  public void modifyText(ModifyEvent e) {
    String error = null;
    try {
      int value = IntParser.parseInt(((Text) e.widget).getText());
      if (checkMinimum && value < minimum) {
        error = MessageFormat.format(Translator.translate("Value_must_be_at_least"), String.valueOf(minimum));
      }
    } catch (NumberParseException ex) {
      error = Translator.translate("Value_must_be_a_number");
    }
    page.setErrorMessage(error);
    page.setValid(error == null);
  }
}
