/*
 * Tests the plug-in's dialogs and controls by working their widgets as a user would, on a shell
 * opened fresh for each test. Modal dialogs are driven with `whileOpen`: the steps act on the
 * shell with the given title, which the last argument opens, and the result is checked after it
 * closes. Stored settings are read back through the `Options` returned when they are reset, so
 * each test starts from the default values. Non-modal controls are driven directly by setting
 * values or sending SWT events to their child widgets.
 */
package com.valtevik.editor.dialogs;

import static com.valtevik.editor.SwtTestSupport.button;
import static com.valtevik.editor.SwtTestSupport.click;
import static com.valtevik.editor.SwtTestSupport.display;
import static com.valtevik.editor.SwtTestSupport.findAll;
import static com.valtevik.editor.SwtTestSupport.freshOptions;
import static com.valtevik.editor.SwtTestSupport.pump;
import static com.valtevik.editor.SwtTestSupport.whileOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtevik.editor.preferences.profiling.ProfilingStyleChecker;
import com.valtevik.editor.preferences.profiling.ProfilingStyleDialog;
import com.valtevik.editor.view.ActionCondition;
import com.valtevik.editor.view.CollapsibleSection;
import com.valtevik.editor.view.ConditionalAction;
import com.valtevik.editor.view.ItemControl;
import com.valtevik.editor.view.XPathFileFilterDialog;

import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionValuePO;
import ro.dalvetec.ecss.conditions.ProfilingAttributeStylePO;
import ro.dalvetec.ecss.conditions.colors.ProfilingColors;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.xsd.pagexsd.palette.PaletteItem;
import ro.dalvetec.xsd.ui.diagram.DiagramEditorPage;

/**
 * The plug-in's dialogs and controls, as a user works them.
 */
public class DialogsTest {
  /**
   * The parent shell.
   */
  private Shell shell;
  /**
   * The options.
   */
  private Options options;

  @Before
  public void setUp() throws Exception {
    // The returned options are kept so tests can check what a dialog saved after it closes.
    options = freshOptions();
    shell = new Shell(display());
    shell.setLayout(new GridLayout(1, false));
    shell.setSize(400, 400);
    shell.open();
  }

  @After
  public void tearDown() {
    shell.dispose();
    pump();
  }

  @Test
  public void messageDialogReturnsThePressedButtonIdOrMinusOneWhenClosed() {
    final int[] code = new int[1];
    final MessageDialog dialog = new MessageDialog(shell, "Question", "Save?", new String[] {"Save", "Discard"},
        new int[] {10, 20}, "Do not ask again", 0, false);
    whileOpen("Question", s -> {
      click(button(s, "Do not ask again"));
      click(button(s, "Discard"));
    }, () -> code[0] = dialog.open());
    // The id comes from the pressed button, and the checkbox state is still readable after the
    // dialog has closed.
    assertEquals(20, code[0]);
    assertTrue(dialog.isCheckboxSelected());

    final MessageDialog closed = new MessageDialog(shell, "Question", "Save?", new String[] {"Save"},
        new int[] {10}, null, 0, false);
    // Closing the window without pressing a button gives `RETURN_CLOSE` instead of any button id.
    whileOpen("Question", s -> s.close(), () -> code[0] = closed.open());
    assertEquals(MessageDialog.RETURN_CLOSE, code[0]);
  }

  @Test
  public void xpathFilterDialogSavesItsPatternsAndFlagOnOkOnly() {
    // The flag starts true, so clicking its check box once and pressing OK must store false.
    assertTrue(options.getBooleanProperty("xpath.inclued.only.xml.files"));
    whileOpen("XPath file filter", s -> {
      findAll(s, Text.class).get(0).setText("*.dita, *.xml");
      click(button(s, "Include only the known XML files"));
      click(button(s, "OK"));
    }, () -> new XPathFileFilterDialog(shell).applyChanges());
    assertEquals("*.dita, *.xml", options.getStringProperty("xpath.file.filter.patterns"));
    assertFalse(options.getBooleanProperty("xpath.inclued.only.xml.files"));

    // The second opening shows the patterns saved by the first, which proves they were stored and
    // not just kept in the widget.
    whileOpen("XPath file filter", s -> {
      assertEquals("*.dita, *.xml", findAll(s, Text.class).get(0).getText());
      findAll(s, Text.class).get(0).setText("*.txt");
      click(button(s, "Cancel"));
    }, () -> new XPathFileFilterDialog(shell).applyChanges());
    // Cancel leaves the stored patterns as they were, even though the field was changed.
    assertEquals("*.dita, *.xml", options.getStringProperty("xpath.file.filter.patterns"));
  }

  @Test
  public void profilingStyleDialogKeepsThePredefinedColorAndTakesTheDecoration() {
    ProfileConditionInfoPO audience = new ProfileConditionInfoPO("audience", "Audience", true,
        new ProfileConditionValuePO[] {new ProfileConditionValuePO("expert", "")}, "DITA*");
    // A color taken from the predefined table; the dialog must keep it as is on OK.
    int green = ProfilingColors.PREDEFINED_COLORS[3].getRGB();
    final ProfilingStyleDialog dialog = new ProfilingStyleDialog(shell,
        new ProfilingAttributeStylePO("DITA*", "audience", "expert", green, 0, "Overline", false, false),
        new ProfileConditionInfoPO[] {audience}, new ProfilingStyleChecker() {
          // The checker accepts every style, so any refusal in these tests comes from the dialog's
          // own checks.
          @Override
          public boolean check(ProfilingAttributeStylePO style) {
            return true;
          }
        }, false);
    whileOpen("Edit profiling style", s -> {
      // With a predefined color set, the first combo is disabled.
      assertFalse(findAll(s, org.eclipse.swt.widgets.Combo.class).get(0).isEnabled());
      click(button(s, "Underline"));
      // The pump lets the radio button's selection events settle before OK reads the decoration.
      pump();
      click(button(s, "OK"));
    }, () -> dialog.open());
    ProfilingAttributeStylePO style = dialog.getResult();
    assertEquals("expert", style.getAttributeValue());
    assertEquals(green, style.getForegroundColor());
    assertEquals(0, style.getBackgroundColor());
    // Only the decoration changed: "Overline" was replaced by the clicked "Underline", while the
    // attribute value and colors came through unchanged.
    assertEquals("Underline", style.getTextDecoration());
  }

  @Test
  public void profilingStyleDialogRefusesAStyleWithoutAttribute() {
    final ProfilingStyleDialog dialog = new ProfilingStyleDialog(shell, new ProfilingAttributeStylePO(),
        new ProfileConditionInfoPO[0], new ProfilingStyleChecker() {
          @Override
          public boolean check(ProfilingAttributeStylePO style) {
            return true;
          }
        }, true);
    final boolean[] refused = new boolean[1];
    whileOpen("Edit profiling style", s -> {
      // Pressing OK on a style with no attribute opens an error box; the nested `whileOpen`
      // confirms it appeared and closes it, after which the dialog is still open and is cancelled.
      whileOpen("Error", error -> {
        refused[0] = true;
        click(button(error, "OK"));
      }, () -> click(button(s, "OK")));
      click(button(s, "Cancel"));
    }, () -> dialog.open());
    assertTrue(refused[0]);
    // A refused and then cancelled dialog gives no result.
    assertNull(dialog.getResult());
  }

  @Test
  public void infoPopupShowsTextOrHtmlOneAtATimeAndClosesOnEscape() {
    InfoPopup popup = InfoPopup.show(shell, SWT.ON_TOP | SWT.TOOL, 10, 10, "Line one\nLine two", null, null, false);
    popup.setVisible(true);
    assertEquals("Line one\nLine two", findAll(popup, Text.class).get(0).getText());
    // While one popup is open, `show` returns null instead of opening a second one.
    assertNull("one popup at a time", InfoPopup.show(shell, SWT.NONE, 0, 0, "other", null, null, false));
    Event escape = new Event();
    // Key code 27 is the ASCII escape character, which the popup's text field must treat as a
    // request to close.
    escape.keyCode = 27;
    findAll(popup, Text.class).get(0).notifyListeners(SWT.KeyDown, escape);
    pump();
    assertTrue(popup.isDisposed());

    popup = InfoPopup.show(shell, SWT.ON_TOP | SWT.TOOL, 10, 10,
        "<html><body><b>Bold</b> &amp; plain<br/>next</body></html>", null, null, false);
    popup.setVisible(true);
    // No browser engine here: the HTML is shown as its text.
    assertEquals("Bold & plain\nnext", findAll(popup, Text.class).get(0).getText());
    popup.close();
    pump();
  }

  @Test
  public void sliderPanelKeepsAHighMinimumAndReachesItsMaximum() {
    SliderPanel high = new SliderPanel(shell, 100, 200, "100", "200");
    // 50 is below the minimum of 100, so the value is held at 100.
    high.setValue(50);
    assertEquals(100, high.getValue());
    high.setValue(200);
    assertEquals(200, high.getValue());
    SliderPanel low = new SliderPanel(shell, 0, 50, "0", "50");
    // A range starting at 0 must also reach its top value exactly.
    low.setValue(50);
    assertEquals(50, low.getValue());
  }

  @Test
  public void comboCellEditorCommitsItsValueWhenAsked() {
    ComboCellEditor editor = new ComboCellEditor(shell, new String[] {"a", "b"}, SWT.READ_ONLY);
    final boolean[] applied = new boolean[1];
    editor.addListener(new ICellEditorListener() {
      @Override
      public void applyEditorValue() {
        applied[0] = true;
      }

      @Override
      public void cancelEditor() {
      }

      @Override
      public void editorValueChanged(boolean oldValidState, boolean newValidState) {
      }
    });
    // The value is the item's index, not its text: 1 selects "b".
    editor.setValue(1);
    editor.fireApplyEditorValue();
    assertTrue(applied[0]);
    assertEquals(1, editor.getValue());
  }

  @Test
  public void collapsibleSectionCollapsesOnAClickAndItsItemsInsertIntoTheDiagram() {
    Composite holder = new Composite(shell, SWT.NONE);
    holder.setLayout(new GridLayout(1, false));
    DiagramEditorPage diagram = new DiagramEditorPage();
    PaletteItem element = new PaletteItem("element", null);
    CollapsibleSection section = new CollapsibleSection(holder, "Components",
        Arrays.asList(element, new PaletteItem("attribute", null)), diagram);
    shell.layout(true, true);
    CLabel header = (CLabel) section.getChildren()[0];
    // The section's children are taken by position: header at 0, the control shown when collapsed
    // at 1, and the item area at 2.
    Composite content = (Composite) section.getChildren()[2];
    assertEquals(2, findAll(content, ItemControl.class).size());

    header.notifyListeners(SWT.MouseDown, new Event());
    assertFalse(content.getVisible());
    // Hiding the content also excludes it from the grid layout, so it gives up its space instead
    // of leaving a gap.
    assertTrue(((GridData) content.getLayoutData()).exclude);
    header.notifyListeners(SWT.MouseDown, new Event());
    assertTrue(content.getVisible());

    section.setCollapsed(true);
    // `setCollapsed(true)` hides the header and shows the second child in its place.
    assertFalse(header.getVisible());
    assertTrue(section.getChildren()[1].getVisible());

    findAll(content, ItemControl.class).get(0).notifyListeners(SWT.MouseDoubleClick, new Event());
    // Double-clicking an item inserts exactly that item's palette entry into the diagram.
    assertEquals(Arrays.asList(element), diagram.getInsertedComponents());

    // Disposed with its parent, the section releases its images.
    Image collapse = header.getImage();
    holder.dispose();
    // The header's image must be disposed along with the section, or the image would never be
    // freed.
    assertTrue(collapse.isDisposed());
  }

  @Test
  public void conditionalActionRunsTheActionTheConditionChooses() {
    final StringBuilder ran = new StringBuilder();
    final boolean[] holds = new boolean[1];
    Action first = new Action() {
      @Override
      public void run() {
        ran.append("first ");
      }
    };
    Action second = new Action() {
      @Override
      public void run() {
        ran.append("second ");
      }
    };
    ConditionalAction action = new ConditionalAction("Run", "Run", null);
    action.setActions(first, second, new ActionCondition() {
      @Override
      public boolean isSatisfied() {
        return holds[0];
      }
    });
    // Trace: condition false runs second; condition true (through `handleEvent`) runs first; first
    // disabled while the condition holds runs nothing and does not fall back to second; a null
    // condition runs first.
    action.run();
    holds[0] = true;
    action.handleEvent(new Event());
    first.setEnabled(false);
    action.run();
    action.setActions(first, second, null);
    first.setEnabled(true);
    action.run();
    assertEquals("second first first ", ran.toString());
  }
}
