package com.valtevik.editor.editors.author.dita;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;

import ro.dalvetec.ecss.dita.dialogs.choice.ElementsChoice;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * Lets the user check some of the given elements, to link to or to reuse.
 */
public class ElementsChoiceDialog extends ChoiceDialog<AuthorElement> {

  /**
   * Constructor.
   *
   * @param parentShell The parent shell.
   * @param elements The elements to choose from.
   * @param forLink <code>true</code> when the elements are to be linked to, <code>false</code>
   *        when their content is to be reused.
   */
  public ElementsChoiceDialog(Shell parentShell, List<AuthorElement> elements, boolean forLink) {
    super(parentShell, forLink ? "Choose_elements_to_link" : "Choose_elements_to_reuse", elements,
        new LabelProvider() {
          @Override
          public String getText(Object element) {
            return getLabel((AuthorElement) element);
          }
        }, true, Collections.<AuthorElement>emptyList());
  }

  /**
   * @param element An element.
   * @return Its name, with its id when it has one.
   */
  private static String getLabel(AuthorElement element) {
    String id = element.getAttribute("id");
    return id == null ? element.getName() : element.getName() + " (" + id + ")";
  }

  /**
   * Opens the dialog and waits for it to close.
   *
   * @return The checked elements, null when the dialog was cancelled.
   */
  public ElementsChoice showAndGetChoice() {
    List<AuthorElement> chosen = openAndGetChosen();
    return chosen == null ? null : new ElementsChoice(chosen);
  }
}
