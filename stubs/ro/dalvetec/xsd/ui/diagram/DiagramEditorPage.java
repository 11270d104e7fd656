// Stand-in for the XML Schema diagram editor page, a renderer that is not part of this build: it
// only records the palette components it is asked to insert.
package ro.dalvetec.xsd.ui.diagram;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.xsd.pagexsd.palette.PaletteItem;

/**
 * The schema diagram page that palette items are inserted into.
 */
public class DiagramEditorPage {
  /**
   * The inserted components, in order.
   */
  private final List<PaletteItem> inserted = new ArrayList<PaletteItem>();

  /**
   * @param item The palette component to insert at the diagram's selection.
   */
  public void insertComponent(PaletteItem item) {
    inserted.add(item);
  }

  /**
   * @return The inserted components, in order.
   */
  public List<PaletteItem> getInsertedComponents() {
    return inserted;
  }
}
