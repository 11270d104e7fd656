package com.valtevik.editor.editors.author.dita;

import com.valtevik.editor.dialogs.AbstractDialog;
import com.valtevik.editor.dialogs.Translator;
import com.valtevik.editor.dialogs.WidgetFactory;
import com.valtevik.editor.editors.ditamap.DitaMapEditorPage;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import ro.dalvetec.ecss.dita.DitaMapSupport;
import ro.dalvetec.exml.options.Options;

/**
 * Chooses the root map whose keys the author page uses, kept in the <code>keys.context</code>
 * option: the map open in the DITA Maps Manager, or a map of the user's choice.
 */
public class RootMapDialog extends AbstractDialog {
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(RootMapDialog.class.getName());
  /**
   * The page of the DITA Maps Manager, null when the manager is not open.
   */
  private final DitaMapEditorPage mapEditorPage;
  /**
   * The maps to choose from.
   */
  private Combo mapsCombo;
  /**
   * The option value of each map of the combo, in its order.
   */
  private final List<String> mapValues = new ArrayList<String>();

  /**
   * Constructor.
   *
   * @param parentShell The parent shell.
   * @param mapEditorPage The page of the DITA Maps Manager, null when the manager is not open.
   * @param modal <code>true</code> to block the other windows while the dialog is open.
   */
  public RootMapDialog(Shell parentShell, DitaMapEditorPage mapEditorPage, boolean modal) {
    super(parentShell, true, modal);
    this.mapEditorPage = mapEditorPage;
  }

  /**
   * @see AbstractDialog#getDialogTitleKey()
   */
  @Override
  protected String getDialogTitleKey() {
    return "Root_map";
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    ((GridLayout) area.getLayout()).numColumns = 3;
    WidgetFactory.createLabel(area, Translator.translate("Root_map_label"));
    mapsCombo = WidgetFactory.createCombo(area, SWT.READ_ONLY);
    GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
    data.widthHint = 400;
    mapsCombo.setLayoutData(data);
    addMap(DitaMapSupport.NO_DEFINED_ROOT_MAP, Translator.translate("Current_map_in_manager"));
    if (mapEditorPage != null && mapEditorPage.getSystemId() != null) {
      addMap(mapEditorPage.getSystemId(), mapEditorPage.getSystemId());
    }
    String current = Options.getInstance().getStringProperty(DitaMapSupport.KEYS_CONTEXT_OPTION);
    if (current != null && !mapValues.contains(current)) {
      addMap(current, current);
    }
    mapsCombo.select(Math.max(0, mapValues.indexOf(current)));
    Button browse = new Button(area, SWT.PUSH);
    browse.setText(Translator.translate("Browse"));
    browse.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        FileDialog chooser = new FileDialog(getShell(), SWT.OPEN);
        chooser.setFilterExtensions(new String[] {"*.ditamap"});
        chooser.setFilterNames(new String[] {Translator.translate("DITA_maps_filter")});
        String path = chooser.open();
        if (path != null) {
          try {
            String url = new File(path).toURI().toURL().toString();
            if (!mapValues.contains(url)) {
              addMap(url, url);
            }
            mapsCombo.select(mapValues.indexOf(url));
          } catch (MalformedURLException e) {
            logger.warn(e, e);
          }
        }
      }
    });
    return area;
  }

  /**
   * @param value The option value of a map.
   * @param text Its text in the combo.
   */
  private void addMap(String value, String text) {
    mapValues.add(value);
    mapsCombo.add(text);
  }

  /**
   * Keeps the chosen map in the <code>keys.context</code> option.
   *
   * @see org.eclipse.jface.dialogs.Dialog#okPressed()
   */
  @Override
  protected void okPressed() {
    Options.getInstance().setStringProperty(DitaMapSupport.KEYS_CONTEXT_OPTION,
        mapValues.get(mapsCombo.getSelectionIndex()));
    super.okPressed();
  }
}
