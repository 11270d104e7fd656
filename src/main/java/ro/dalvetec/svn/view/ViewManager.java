package ro.dalvetec.svn.view;

import java.awt.Component;

import javax.swing.JTabbedPane;

import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;

/**
 * Holds the views of the SVN client's main window, one per tab, and brings one to front with
 * a chosen presentation.
 */
public class ViewManager extends JTabbedPane {
  /**
   * Name of the working copy view.
   */
  public static final String WORKING_COPY = "Working_copy";
  /**
   * Translated messages.
   */
  private static final Messages translator = MessagesProvider.getMessages();
  /**
   * The presentation selector of the views.
   */
  private final PresentationSelector presentationSelector;

  /**
   * Constructor.
   *
   * @param presentationSelector The presentation selector of the views.
   */
  public ViewManager(PresentationSelector presentationSelector) {
    this.presentationSelector = presentationSelector;
  }

  /**
   * Adds a view.
   *
   * @param viewName The name of the view, also the key of its title.
   * @param view     The component of the view.
   */
  public void addView(String viewName, Component view) {
    view.setName(viewName);
    addTab(translator.getTranslation(viewName), view);
  }

  /**
   * Brings a view to front and selects a presentation.
   *
   * @param viewName     The name of the view.
   * @param presentation The presentation, one of the {@link PresentationSelector} constants.
   */
  public void activate(String viewName, String presentation) {
    for (int i = 0; i < getTabCount(); i++) {
      if (viewName.equals(getComponentAt(i).getName())) {
        setSelectedIndex(i);
      }
    }
    presentationSelector.setSelectedItem(presentation);
  }
}
