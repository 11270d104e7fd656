package ro.dalvetec.svn.wc.manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ro.dalvetec.ui.application.BaseDialog;

/**
 * Dialog that edits the list of working copies: a folder is added or removed, and the one
 * selected in the list becomes the current working copy. The result is 1 for OK and 0 for
 * Cancel.
 */
public class WorkingCopiesManagerDialog extends BaseDialog {
  /**
   * The instance.
   */
  private static WorkingCopiesManagerDialog instance;
  /**
   * The working copies shown.
   */
  private final DefaultListModel<String> listModel = new DefaultListModel<String>();
  /**
   * The list of working copies; its selection is the current working copy.
   */
  private final JList<String> list = new JList<String>(listModel);

  /**
   * @return The dialog, made on first use.
   */
  public static synchronized WorkingCopiesManagerDialog getInstance() {
    if (instance == null) {
      instance = new WorkingCopiesManagerDialog();
    }
    return instance;
  }

  /**
   * Constructor.
   */
  private WorkingCopiesManagerDialog() {
    super(true, OK_BUTTON | CANCEL_BUTTON);
    setTitleTag("Svn_working_copies_manager");
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JPanel content = new JPanel(new BorderLayout(5, 5));
    content.add(new JLabel(messages.getTranslation("Svn_select_current_working_copy")),
        BorderLayout.NORTH);
    JScrollPane scroll = new JScrollPane(list);
    scroll.setPreferredSize(new Dimension(450, 200));
    content.add(scroll, BorderLayout.CENTER);

    JButton addButton = new JButton(messages.getTranslation("Add") + "...");
    addButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        addWorkingCopy();
      }
    });
    JButton removeButton = new JButton(messages.getTranslation("Remove"));
    removeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        int index = list.getSelectedIndex();
        if (index != -1) {
          listModel.remove(index);
        }
      }
    });
    JPanel editButtons = new JPanel(new GridLayout(0, 1, 5, 5));
    editButtons.add(addButton);
    editButtons.add(removeButton);
    JPanel east = new JPanel(new BorderLayout());
    east.add(editButtons, BorderLayout.NORTH);
    content.add(east, BorderLayout.EAST);
    getContentPane().add(content, BorderLayout.CENTER);
    pack();
  }

  /**
   * Asks for a folder and adds it to the list, selected, when not already there.
   */
  private void addWorkingCopy() {
    JFileChooser chooser = new JFileChooser();
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setDialogTitle(messages.getTranslation("Choose"));
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      String path = chooser.getSelectedFile().getAbsolutePath();
      if (!listModel.contains(path)) {
        listModel.addElement(path);
      }
      list.setSelectedValue(path, true);
    }
  }

  /**
   * Shows the dialog, modal, until OK or Cancel.
   *
   * @param workingCopies  The folder paths of the working copies.
   * @param currentWorkingCopy The folder path of the current working copy, selected in the list.
   */
  public void showDialog(List<String> workingCopies, String currentWorkingCopy) {
    listModel.clear();
    for (String workingCopy : workingCopies) {
      listModel.addElement(workingCopy);
    }
    list.setSelectedValue(currentWorkingCopy, true);
    setLocationRelativeTo(null);
    setVisible(true);
  }

  /**
   * @return The folder paths of the working copies in the list.
   */
  public List<String> getWorkingCopies() {
    List<String> workingCopies = new ArrayList<String>();
    for (int i = 0; i < listModel.size(); i++) {
      workingCopies.add(listModel.get(i));
    }
    return workingCopies;
  }

  /**
   * @return The folder path selected as the current working copy, <code>null</code> for none.
   */
  public String getSelectedWorkingCopy() {
    return list.getSelectedValue();
  }
}
