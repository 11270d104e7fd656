package ro.dalvetec.svn.view;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;

/**
 * Selects how the working copy view presents the working copy. The selected presentation is
 * one of the constants of this class, handed back as the same instance.
 */
public class PresentationSelector extends JComboBox<String> {
  /**
   * Presentation listing every file and folder of the working copy.
   */
  public static final String ALL_FILES = "All_files";
  /**
   * Presentation listing only the items whose status differs from the repository's.
   */
  public static final String MODIFIED_FILES = "Modified_files";
  /**
   * Translated messages.
   */
  private static final Messages translator = MessagesProvider.getMessages();

  /**
   * Constructor. "All files" is selected.
   */
  public PresentationSelector() {
    super(new String[] {ALL_FILES, MODIFIED_FILES});
    setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index,
          boolean isSelected, boolean cellHasFocus) {
        return super.getListCellRendererComponent(list,
            value == null ? null : translator.getTranslation((String) value), index, isSelected,
            cellHasFocus);
      }
    });
  }

  /**
   * @return The selected presentation: {@link #ALL_FILES} or {@link #MODIFIED_FILES}.
   */
  public String getSelectedPresentation() {
    return (String) getSelectedItem();
  }
}
