/*
 * Lets the user edit one profiling attribute style in a dialog. Three chained combos pick a
 * document type pattern, an attribute name and an attribute value from the given conditions.
 * Swatch toggles, color selectors, decoration radios and bold/italic boxes pick the look. The
 * chosen colors live in the foregroundColor and backgroundColor fields together with the widget
 * states. Every change goes through updatePreview, and the sample label's paint listener draws the
 * text from that state. okPressed turns the same state into a new ProfilingAttributeStylePO and
 * closes only when the checker accepts it, and close disposes the widgets, colors, images and
 * fonts the dialog created.
 */
package com.valtevik.editor.preferences.profiling;

import com.valtevik.editor.dialogs.AbstractDialog;
import com.valtevik.editor.dialogs.WidgetFactory;
import com.valtevik.editor.ColorUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionValuePO;
import ro.dalvetec.ecss.conditions.ProfileConditionsUtil;
import ro.dalvetec.ecss.conditions.ProfilingAttributeStylePO;
import ro.dalvetec.ecss.conditions.colors.ProfilingColors;
import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;
import ro.dalvetec.exml.view.graphics.Color;
import ro.dalvetec.exml.Workspace;
import ro.dalvetec.ui.theme.ColorTheme;
import ro.dalvetec.util.PlatformDetector;

/**
 * "Edit profiling style" dialog.
 */
public class ProfilingStyleDialog extends AbstractDialog {
	
	/**
	 * One static translator, shared by every instance, supplies all labels and messages by key.
	 */
	protected static final Messages translator = MessagesProvider.getMessages();
	
	
	/**
	 * Combo box specifying the corresponding document type pattern.
	 */
	private Combo documentTypeCombo;
	/**
	 * Combo box specifying the corresponding attribute name.
	 */
	private Combo attributeNameCombo;
	/**
	 * Combo box specifying the corresponding attribute value.
	 */
	private Combo attributeValueCombo;
	/**
	 * The style being edited.
	 */		
	private ProfilingAttributeStylePO style;
	/**
	 * All the profile conditions.
	 */
	private ProfileConditionInfoPO[] conditions;
	/**
	 * Checks if a profiling style can be added.
	 */
	private ProfilingStyleChecker checker;
	/**
	 * The result of this dialog.
	 */
	private ProfilingAttributeStylePO result;
	
	
	/**
	 * Buttons for the foreground color.
	 */
	private Button[] foregroundButtons;
	/**
	 * "No foreground color" button.
	 */
	private Button noForegroundButton;
	/**
	 * The selected foreground color.
	 */
	private Color foregroundColor;
	/**
	 * For a custom foreground color.
	 */
	private ColorSelector foregroundSelector;
	
	
	/**
	 * Buttons for the background color.
	 */
	private Button[] backgroundButtons;
	/**
	 * "No background color" button.
	 */
	private Button noBackgroundButton;
	/**
	 * The selected background color.
	 */
	private Color backgroundColor;
	/**
	 * For a custom background color.
	 */
	private ColorSelector backgroundSelector;
	
	
	/**
	 * "Italic" button.
	 */
	private Button italicButton;
	/**
	 * "Bold" button.
	 */
	private Button boldButton;
	
	
	/**
	 * "None" button.
	 */
	private Button noDecorationButton;
	/**
	 * "Underline" button.
	 */
	private Button underlineButton;
	/**
	 * "Overline" button.
	 */
	private Button overlineButton;
	/**
	 * "Double underline" button.
	 */
	private Button doubleUnderlineButton;
	
	
	/**
	 * "Sample text" label.
	 */
	private Label sampleLabel;
	
	
	/**
	 * SWT colors to dispose.
	 */
	private final List<org.eclipse.swt.graphics.Color> swtColors = 
		new ArrayList<org.eclipse.swt.graphics.Color>();
	/**
	 * Images to dispose.
	 */
	private final List<Image> images = new ArrayList<Image>();
	/**
	 * Listener for selection events.
	 */
	private SelectionListener selectionListener =
		new SelectionAdapter() {
			// Shared by the decoration radios and the bold/italic boxes; these controls change
			// only what the preview reads, so it just schedules a refresh.
			public void widgetSelected(SelectionEvent e) {
				updatePreview();
			}
		};
	/**
	 * Combined font for bold & italic styles.
	 */
	private Font boldItalicFont;
	/**
	 * Bold font resource.
	 */
	private Font boldFont;
	/**
	 * Italic font resource.
	 */
	private Font italicFont;
	
	/**
	 * Preview composite.
	 */
	private Composite previewComposite;
	/**
	 * <code>true</code> if it is editable.
	 */
	private boolean editable;
	
	@Override
	protected void configureShell(Shell shell) {
		// The title is set before the superclass configures the shell.
		shell.setText(translator.getTranslation("Edit_profiling_style"));
		super.configureShell(shell);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param parent		Parent shell.
	 * @param style			The style being edited.
	 * @param conditions	All the profile conditions.
	 * @param checker		Checks if a profiling style can be added.
	 * @param editable		<code>true</code> if it is editable.
	 */
	public ProfilingStyleDialog(
			Shell parent, ProfilingAttributeStylePO style, 
			ProfileConditionInfoPO[] conditions, ProfilingStyleChecker checker, boolean editable) {
		// Only stores the arguments; widgets are built later in createDialogArea, which reads
		// style, conditions and editable.
		super(parent, false, true);
		this.style = style;
		this.conditions = conditions;
		this.checker = checker;
		this.editable = editable;
	}
	
	
	@Override
	public String getHelpPageID() {
		// No help page ID is supplied for this dialog.
		return null;
	}

	@Override
	protected Control createDialogArea(Composite composite) {
		// Builds a two-column grid of label and control rows, fills the combos from the conditions
		// and the style, adds the color, decoration and text style rows, then the preview, and
		// finally draws the first preview.
		Composite mainComposite = (Composite)super.createDialogArea(composite);
		mainComposite.setLayout(new GridLayout(2, false));
		
		WidgetFactory.createLabel(
				mainComposite, translator.getTranslation("Document_type") + ":");
		int comboFlags = SWT.DROP_DOWN;
		// When not editable, the combos become read-only, so no text can be typed, and they are
		// also disabled below.
		if (!editable) {
			comboFlags = SWT.READ_ONLY;
		}
		
		documentTypeCombo = WidgetFactory.createCombo(mainComposite, comboFlags);
		documentTypeCombo.setEnabled(editable);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		documentTypeCombo.setLayoutData(gd);
		documentTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshAttributeNames();
			}
		});
		
		// The set keeps each document type pattern once, in order of first appearance; patterns
		// "a", "b", "a" give the items "a", "b".
		Set set = new HashSet();
		for (ProfileConditionInfoPO condition : conditions) {
			String docType = condition.getDocumentTypePattern();
			if (set.contains(docType)) continue;
			set.add(docType);
			documentTypeCombo.add(docType);
		}
		
		WidgetFactory.createLabel(
				mainComposite, translator.getTranslation("Attribute_name") + ":");
		attributeNameCombo = WidgetFactory.createCombo(mainComposite, comboFlags);
		attributeNameCombo.setEnabled(editable);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		attributeNameCombo.setLayoutData(gd);
		attributeNameCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshAttributeValues();
			}
		});
		
		WidgetFactory.createLabel(
				mainComposite, translator.getTranslation("Attribute_value") + ":");
		attributeValueCombo = WidgetFactory.createCombo(mainComposite, comboFlags);
		attributeValueCombo.setEnabled(editable);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		attributeValueCombo.setLayoutData(gd);
		
		// A pattern from the style that no condition has is added as an item, because SWT only
		// accepts setText on a read-only combo when the text matches an item.
		if (style.getDocumentTypePattern() != null) {
			if (!set.contains(style.getDocumentTypePattern())) {
				documentTypeCombo.add(style.getDocumentTypePattern());
			}
			documentTypeCombo.setText(style.getDocumentTypePattern());
		} else if (documentTypeCombo.getItemCount() > 0) {
			documentTypeCombo.select(0);
		}
		
		// Must run after the document type text is set, since it lists the names for that text;
		// the style's name is applied only after the list exists.
		refreshAttributeNames();
		
		if (style.getAttributeName() != null) {
			attributeNameCombo.setText(style.getAttributeName());
		} else if (attributeNameCombo.getItemCount() > 0) {
			attributeNameCombo.select(0);
		}
		
		// Same order rule: values are listed for the document type and attribute name chosen just
		// above.
		refreshAttributeValues();
		
		if (style.getAttributeValue() != null) {
			attributeValueCombo.setText(style.getAttributeValue());
		} else if (attributeValueCombo.getItemCount() > 0) {
			attributeValueCombo.select(0);
		}
		
		WidgetFactory.createSectionTitle(mainComposite, translator.getTranslation("Style"), 2);
		
		Label foregroundLabel = WidgetFactory.createLabel(
				mainComposite, translator.getTranslation("Foreground") + ": ");
		gd = new GridData(SWT.NONE, SWT.TOP, false, true);
		gd.verticalIndent = 5;
		foregroundLabel.setLayoutData(gd);
		Composite foregroundComposite = WidgetFactory.createComposite(
				mainComposite, (ProfilingColors.PREDEFINED_COLORS.length / 2) + 2, 0);
		// One slot more than the predefined colors; the last slot holds the no-color button, so
		// loops up to length - 1 touch only the swatches.
		foregroundButtons = new Button[ProfilingColors.PREDEFINED_COLORS.length + 1];
		Color fcolor = null;
		// The style stores 0 for no color, so fcolor stays null and no swatch starts pressed.
		if (style.getForegroundColor() != 0) {
			fcolor = new Color(style.getForegroundColor());
		}
		
		// Both no-color buttons and all swatches share one square size taken from the dialog
		// font's line height.
		Point swatchParam = computeSwatchSize(foregroundComposite);
		noForegroundButton = new Button(foregroundComposite, SWT.TOGGLE | SWT.CENTER);
		Image swatch = new Image(foregroundComposite.getDisplay(), swatchParam.x, swatchParam.y);
		images.add(swatch);
		// Draws the no-color swatch as the theme background with a red border and a red diagonal;
		// the GC is disposed at once, while the image is kept for close to dispose.
		GC gc = new GC(swatch);
		gc.setBackground(ColorUtil.toSWTColor(ColorTheme.getInstance().getBackgroundColor()));
		gc.fillRectangle(0, 0, swatchParam.x, swatchParam.y);
		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		gc.drawRectangle(0, 0, swatchParam.x - 1, swatchParam.y - 1);
		gc.drawLine(swatchParam.x - 1, 0, 0, swatchParam.y - 1);
		gc.dispose();
		noForegroundButton.setImage(swatch);
		foregroundButtons[foregroundButtons.length - 1] = noForegroundButton;
		// Sets no foreground color, keeps this toggle pressed even on a second click, and releases
		// every swatch.
		noForegroundButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				foregroundColor = null;
				noForegroundButton.setSelection(true);
				for (int i = 0; i < foregroundButtons.length - 1; i++) {
					foregroundButtons[i].setSelection(false);
				}
				updatePreview();
			}
		});
		for (int i = 0; i < ProfilingColors.PREDEFINED_COLORS.length; i++) {
			if (i == ProfilingColors.PREDEFINED_COLORS.length / 2) {
				// The selector is created just before the middle swatch, so it becomes the last
				// cell of the first row.
				foregroundSelector = createColorSelector(foregroundComposite);
				gd = new GridData(SWT.NONE, SWT.CENTER, false, false);
				foregroundSelector.getButton().setLayoutData(gd);
				// Picking a custom color releases every toggle, the no-color button included, and
				// clears foregroundColor; the preview and okPressed then read the selector's
				// value.
				foregroundSelector.getButton().addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						for (int i = 0; i < foregroundButtons.length; i++) {
							foregroundButtons[i].setSelection(false);
						}
						foregroundColor = null;
						updatePreview();
					}
				});
			}

			// Besides building the swatch, this presses it and sets foregroundColor when it equals
			// the style's initial color.
			Button button = createColorButton(foregroundComposite, swatchParam, fcolor, i, foregroundButtons, true);
			
			// The middle swatch starts the second row spanning two columns, aligned right; the
			// last swatch spans two, aligned left, so the row fills the grid.
			if (i == ProfilingColors.PREDEFINED_COLORS.length / 2) {
				gd = new GridData(SWT.RIGHT, SWT.NONE, true, false);
				gd.horizontalSpan = 2;
				button.setLayoutData(gd);
			} else if (i == ProfilingColors.PREDEFINED_COLORS.length - 1) {
				gd = new GridData(SWT.LEFT, SWT.NONE, true, false);
				gd.horizontalSpan = 2;
				button.setLayoutData(gd);
			}
		}
		
		if (fcolor != null) {
			// A short-lived SWT color only supplies the RGB for the selector and is disposed right
			// away. A custom initial color matches no swatch, so foregroundColor stays null and
			// this selector value is what the preview and okPressed use.
			org.eclipse.swt.graphics.Color foreground = new org.eclipse.swt.graphics.Color(
					Display.getDefault(), fcolor.getRed(), fcolor.getGreen(), fcolor.getBlue());
			foregroundSelector.setColorValue(foreground.getRGB());
			foreground.dispose();
		} else {
			// With no initial color, the no-color toggle starts pressed, so the selector's default
			// value is ignored.
			noForegroundButton.setSelection(true);
		}
		
		
		// The background row mirrors the foreground row, using the background fields and arrays.
		Label backgroundLabel = WidgetFactory.createLabel(
				mainComposite, translator.getTranslation("Background") + ": ");
		gd = new GridData(SWT.NONE, SWT.TOP, false, true);
		gd.verticalIndent = 5;
		backgroundLabel.setLayoutData(gd);
		Composite backgroundComposite = WidgetFactory.createComposite(
				mainComposite, (ProfilingColors.PREDEFINED_COLORS.length / 2) + 2, 0);
		backgroundButtons = new Button[ProfilingColors.PREDEFINED_COLORS.length + 1];
		
		Color bcolor = null;
		noBackgroundButton = new Button(backgroundComposite, SWT.TOGGLE | SWT.CENTER);
		swatch = new Image(backgroundComposite.getDisplay(), swatchParam.x, swatchParam.y);
		images.add(swatch);
		gc = new GC(swatch);
		gc.setBackground(ColorUtil.toSWTColor(ColorTheme.getInstance().getBackgroundColor()));
		gc.fillRectangle(0, 0, swatchParam.x, swatchParam.y);
		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		gc.drawRectangle(0, 0, swatchParam.x - 1, swatchParam.y - 1);
		gc.drawLine(swatchParam.x - 1, 0, 0, swatchParam.y - 1);
		gc.dispose();
		noBackgroundButton.setImage(swatch);
		backgroundButtons[backgroundButtons.length - 1] = noBackgroundButton;
		noBackgroundButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				backgroundColor = null;
				noBackgroundButton.setSelection(true);
				for (int i = 0; i < backgroundButtons.length - 1; i++) {
					backgroundButtons[i].setSelection(false);
				}
				updatePreview();
			}
		});

		// As for the foreground, 0 in the style means no background color.
		if (style.getBackgroundColor() != 0) {
			bcolor = new Color(style.getBackgroundColor());
		}
		for (int i = 0; i < ProfilingColors.PREDEFINED_COLORS.length; i++) {
			if (i == ProfilingColors.PREDEFINED_COLORS.length / 2) {
				backgroundSelector = createColorSelector(backgroundComposite);
				gd = new GridData(SWT.NONE, SWT.CENTER, false, false);
				backgroundSelector.getButton().setLayoutData(gd);
				backgroundSelector.getButton().addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						for (int i = 0; i < backgroundButtons.length; i++) {
							backgroundButtons[i].setSelection(false);
						}
						backgroundColor = null;
						updatePreview();
					}
				});
			}

			Button button = createColorButton(backgroundComposite, swatchParam, bcolor, i, backgroundButtons, false);

			if (i == ProfilingColors.PREDEFINED_COLORS.length / 2) {
				gd = new GridData(SWT.RIGHT, SWT.NONE, true, false);
				gd.horizontalSpan = 2;
				button.setLayoutData(gd);
			} else if (i == ProfilingColors.PREDEFINED_COLORS.length - 1) {
				gd = new GridData(SWT.LEFT, SWT.NONE, true, false);
				gd.horizontalSpan = 2;
				button.setLayoutData(gd);
			}
		}
		
		// A custom initial background reaches the preview only through the selector value, because
		// no swatch matched it.
		if (bcolor != null) {
			org.eclipse.swt.graphics.Color background = new org.eclipse.swt.graphics.Color(
					Display.getDefault(), bcolor.getRed(), bcolor.getGreen(), bcolor.getBlue());
			backgroundSelector.setColorValue(background.getRGB());
			background.dispose();
		} else {
			noBackgroundButton.setSelection(true);
		}
		
		
		Label decorationLabel = WidgetFactory.createLabel(
				mainComposite, translator.getTranslation("Text_decoration") + ": ");
		gd = new GridData(SWT.NONE, SWT.TOP, false, true);
		gd.verticalIndent = 5;
		decorationLabel.setLayoutData(gd);
		Composite decorationGroup = WidgetFactory.createComposite(mainComposite, 1, 0);
		noDecorationButton = WidgetFactory.createRadioButton(decorationGroup, translator.getTranslation("None"));
		// The radios are preselected from the stored decoration string. okPressed writes back the
		// same strings, "Underline", "Overline" and "Double-underline", and a null decoration
		// selects None.
		noDecorationButton.setSelection(style.getTextDecoration() == null);
		noDecorationButton.addSelectionListener(selectionListener);
		underlineButton = WidgetFactory.createRadioButton(decorationGroup, translator.getTranslation("Underline"));
		underlineButton.setSelection("Underline".equals(style.getTextDecoration()));
		underlineButton.addSelectionListener(selectionListener);
		overlineButton = WidgetFactory.createRadioButton(decorationGroup, translator.getTranslation("Overline"));
		overlineButton.setSelection("Overline".equals(style.getTextDecoration()));
		overlineButton.addSelectionListener(selectionListener);
		doubleUnderlineButton = WidgetFactory.createRadioButton(decorationGroup, translator.getTranslation("Double_underline"));
		doubleUnderlineButton.setSelection("Double-underline".equals(style.getTextDecoration()));
		doubleUnderlineButton.addSelectionListener(selectionListener);
		
		WidgetFactory.createLabel(	mainComposite, translator.getTranslation("Text_style") + ": ");
		Composite styleComposite = new Composite(mainComposite, SWT.NONE);
		styleComposite.setLayout(new GridLayout(2, true));
		boldButton = WidgetFactory.createCheckBox(styleComposite, translator.getTranslation("Bold"));
		boldButton.setSelection(style.isBold());
		boldButton.addSelectionListener(selectionListener);
		italicButton = WidgetFactory.createCheckBox(styleComposite, translator.getTranslation("Italic"));
		italicButton.setSelection(style.isItalic());
		italicButton.addSelectionListener(selectionListener);
		
		
		WidgetFactory.createSectionTitle(mainComposite, translator.getTranslation("Preview"), 2);
		// The preview panel uses the theme background, like the sample labels, so the styled text
		// is judged against the editor's colors.
		previewComposite = new Composite(mainComposite, SWT.NONE);
		GridLayout previewLayout = new GridLayout(1, true);
		previewLayout.verticalSpacing = 0;
		previewComposite.setLayout(previewLayout);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalSpan = 2;
		previewComposite.setLayoutData(gd);
		previewComposite.setBackground(ColorUtil.toSWTColor(ColorTheme.getInstance().getBackgroundColor()));
		// Draws a one-pixel gray border just inside the area being repainted.
		previewComposite.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
				e.gc.drawRectangle(e.x, e.y, e.width - 1, e.height - 1);
			}
		});
		
		// Unstyled sample lines sit above and below the styled one for comparison.
		Label testLabel = WidgetFactory.createLabel(
				previewComposite, translator.getTranslation("Sample_no_profiling_text_sample"));
		testLabel.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, false));
		testLabel.setBackground(ColorUtil.toSWTColor(ColorTheme.getInstance().getBackgroundColor()));
		sampleLabel = WidgetFactory.createLabel(
				previewComposite, translator.getTranslation("Sample_profiling_text_sample"));
		sampleLabel.setBackground(ColorUtil.toSWTColor(ColorTheme.getInstance().getBackgroundColor()));
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		sampleLabel.setLayoutData(gd);
		testLabel = WidgetFactory.createLabel(
				previewComposite, translator.getTranslation("Sample_no_profiling_text_sample"));
		testLabel.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, false));
		testLabel.setBackground(ColorUtil.toSWTColor(ColorTheme.getInstance().getBackgroundColor()));
		// Paints the sample text a second time through a TextLayout with the chosen font and
		// colors, then draws the selected decoration by hand.
		sampleLabel.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				String text = ((Label)e.widget).getText();

				TextLayout textLayout = new TextLayout(e.display);
				textLayout.setText(text);

				org.eclipse.swt.graphics.Color foreground = null;
				// Color resolution, the same as in okPressed: a pressed swatch wins; otherwise the
				// selector value, unless no-color is pressed; otherwise, below, a default.
				if (foregroundColor == null) {
					if (!noForegroundButton.getSelection()) {
						RGB frgb = foregroundSelector.getColorValue();
						if (frgb != null) {
							foreground = 
								new org.eclipse.swt.graphics.Color(Display.getDefault(), frgb);
						}
					}
				} else {
					foreground = new org.eclipse.swt.graphics.Color(Display.getDefault(), 
							foregroundColor.getRed(), foregroundColor.getGreen(), 
							foregroundColor.getBlue());
				}

				org.eclipse.swt.graphics.Color background = null;
				if (backgroundColor == null) {
					if (!noBackgroundButton.getSelection()) {
						RGB brgb = backgroundSelector.getColorValue();
						if (brgb != null) {
							background = 
								new org.eclipse.swt.graphics.Color(Display.getDefault(), brgb);
						}
					}
				} else {
					background = new org.eclipse.swt.graphics.Color(Display.getDefault(), 
							backgroundColor.getRed(), backgroundColor.getGreen(), 
							backgroundColor.getBlue());
				}
				// These flags mark the borrowed theme and widget colors, so only colors created in
				// this method are disposed at the end.
				boolean bcolorDefault = false;
				if (background == null) {
					background = ColorUtil.toSWTColor(ColorTheme.getInstance().getBackgroundColor());
					bcolorDefault = true;
				}
				boolean fcolorDefault = false;
				if (foreground == null) {
					// Without a chosen foreground, the text uses the normal widget text color
					// taken from a checkbox.
					foreground = italicButton.getForeground();
					fcolorDefault = true;
				}
				TextStyle textStyle = new TextStyle(
						getPreviewFont(italicButton.getFont()), foreground, background);
				textLayout.setStyle(textStyle, 0, text.length());

				// Decoration lines are measured from the text bounds. With a height of 16, the
				// underline is at y + 15, the double underline at y + 15 and y + 13, and the
				// overline at y.
				int width = textLayout.getBounds().width;
				int height = textLayout.getBounds().height;
				e.width = width;
				e.height = height;
				textLayout.draw(e.gc, e.x, e.y);

				if (foreground != null) {
					e.gc.setForeground(foreground);
					if (overlineButton.getSelection()) {
						e.gc.drawLine(e.x, e.y, e.x + width, e.y);
					} else if (underlineButton.getSelection()) {
						e.gc.drawLine(e.x, e.y + height - 1, e.x + width, e.y + height - 1);
					} else if (doubleUnderlineButton.getSelection()) {
						e.gc.drawLine(e.x, e.y + height - 1, e.x + width, e.y + height - 1);
						e.gc.drawLine(e.x, e.y + height - 3, e.x + width, e.y + height - 3);
					}
				}

				// Only the SWT colors allocated in this paint call are disposed, and a new
				// TextLayout is made and disposed on every paint.
				if (background != null && !bcolorDefault) background.dispose(); 
				if (foreground != null && !fcolorDefault) foreground.dispose(); 

				textLayout.dispose();
			}
		});
		
		// Schedules the first preview after all widgets exist.
		updatePreview();
		
		return mainComposite;
	}
		
	/**
	 * Creates a button used to represent a color for the style provided.
	 * 
	 * @param parent		Parent composite.
	 * @param swatchParam	Swatch parameters.
	 * @param fcolor		Initial selected color. Used to set the selection of the 
	 * 						corresponding button.
	 * @param index			Button index.
	 * @param buttons		Buttons array.
	 * @param foreground	<code>true</code> if it is a foreground color button.
	 * 
	 * @return The created button.
	 */
	private Button createColorButton(
			Composite parent, Point swatchParam, Color fcolor, int index, Button[] buttons, boolean foreground) {
		// Makes one toggle swatch for a predefined color, stores it in the given array at index,
		// wires its selection, and preselects it when it matches the initial color.
		Button button;
		button = new Button(parent, SWT.TOGGLE | SWT.CENTER);
		buttons[index] = button;
		
		Color rgb = ProfilingColors.PREDEFINED_COLORS[index];
		// The SWT color only fills the swatch image; it is kept in swtColors until close, because
		// the image is drawn once here.
		org.eclipse.swt.graphics.Color color = 
			new org.eclipse.swt.graphics.Color(Display.getDefault(),
				rgb.getRed(), rgb.getGreen(), rgb.getBlue());
		
		buttons[index].addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The listener captures rgb, index and buttons. It stores the color in the
				// matching field, keeps itself pressed, and releases every other button in the
				// same array, the no-color button in the last slot included.
				if (foreground) {
					foregroundColor = rgb;
				} else {
					backgroundColor = rgb;
				}
				button.setSelection(true);
				for (int j = 0; j < buttons.length; j++) {
					if (j != index) {
						buttons[j].setSelection(false);
					}
				}
				updatePreview();
			}
		});
		// Pressing the swatch that equals the initial color also sets the field, so okPressed
		// keeps that color if the user changes nothing.
		if (ProfilingColors.PREDEFINED_COLORS[index].equals(fcolor)) {
			buttons[index].setSelection(true);
			if (foreground) {
				foregroundColor = fcolor;
			} else {
				backgroundColor = fcolor;
			}
		}
		
		// Each swatch gets its own image, listed for disposal in close.
		Image swatch = new Image(parent.getDisplay(), swatchParam.x, swatchParam.y);
		GC gc = new GC(swatch);
		gc.setBackground(color);
		gc.fillRectangle(0, 0, swatchParam.x, swatchParam.y);
		gc.dispose();
		
		buttons[index].setImage(swatch);
		
		swtColors.add(color);
		images.add(swatch);
		return button;
	}
	
	/**
	 * @return The result of this dialog.
	 */
	public ProfilingAttributeStylePO getResult() {
		// Null until OK passes validation and the checker accepts the style.
		return result;
	}
	
	/**
	 * Refreshes the list with available attribute names.
	 */
	private void refreshAttributeNames() {
		// Clears the names, then lists the attribute name of each condition the utility returns
		// for the trimmed document type text. The current name is not restored; callers set it
		// themselves.
		attributeNameCombo.removeAll();
		List list = ProfileConditionsUtil.getConditionsForDocumentType(
				documentTypeCombo.getText().trim(), 
				conditions, null, null);
		for (int i = 0; i < list.size(); i++) {
			ProfileConditionInfoPO condition = (ProfileConditionInfoPO)list.get(i);
			attributeNameCombo.add(condition.getAttributeName());
		}
	}
	
	
	/**
	 * Refreshes the list with allowed attribute values.
	 */
	private void refreshAttributeValues() {
		// Lists the allowed values of the first condition whose attribute name exactly equals the
		// trimmed name, then appends "[ANY]" as the last item. If no condition matches, the combo
		// stays empty.
		attributeValueCombo.removeAll();
		String docType = documentTypeCombo.getText().trim();
		String attrName = attributeNameCombo.getText().trim();
		List list = ProfileConditionsUtil.getConditionsForDocumentType(
				docType, conditions, null, null);
		ProfileConditionInfoPO condition = null;
		for (int i = 0; i < list.size(); i++) {
			ProfileConditionInfoPO c = (ProfileConditionInfoPO)list.get(i);
			if (c.getAttributeName().equals(attrName)) {
				condition = c;
				break;
			}
		}
		if (condition != null) {
			ProfileConditionValuePO[] values = condition.getAllowedValues();
			for (int i = 0; i < values.length; i++) {
				attributeValueCombo.add(values[i].getValue());
			}
			attributeValueCombo.add("[ANY]");
		}
	}

	@Override
	protected void okPressed() {
		
		// All three trimmed texts must be non-empty; otherwise an error is shown and the dialog
		// stays open without a result.
		String docType = documentTypeCombo.getText().trim();
		String attrName = attributeNameCombo.getText().trim();
		String attrValue = attributeValueCombo.getText().trim();
		if (docType.length() == 0 
			|| attrName.length() == 0 
			|| attrValue.length() == 0) {
			Workspace.getInstance().showErrorMessage(
					translator.getTranslation("Specify_dt_pattern_attribute_name_value"));
			return;
		}
		
		
		String textDecoration;
		// Only one radio can be on; None or no selection gives a null decoration.
		if (underlineButton.getSelection()) {
			textDecoration = "Underline";
		} else if (overlineButton.getSelection()) {
			textDecoration = "Overline";
		} else if (doubleUnderlineButton.getSelection()) {
			textDecoration = "Double-underline";
		} else {
			textDecoration = null;
		}
		
		
		// Resolves each color in the same order as the preview. For example, with no-color pressed
		// and no swatch pressed, the value stays 0, which the style reads as no color.
		int fcolor = 0;
		if (foregroundColor != null) {
			fcolor = foregroundColor.getRGB();
		}
		if (fcolor == 0) {
			if (!noForegroundButton.getSelection()) {
				RGB frgb = foregroundSelector.getColorValue();
				if (frgb != null) {
					fcolor = 
						new Color(frgb.red, frgb.green, frgb.blue).getRGB();
				}
			}
		}
		
		int bcolor = 0;
		if (backgroundColor != null) {
			bcolor = backgroundColor.getRGB();
		}
		if (bcolor == 0) {
			if (!noBackgroundButton.getSelection()) {
				RGB brgb = backgroundSelector.getColorValue();
				if (brgb != null) {
					bcolor = 
						new Color(brgb.red, brgb.green, brgb.blue).getRGB();
				}
			}
		}
		
		// The result is built before the check, so the checker judges the exact style that would
		// be returned.
		result = new ProfilingAttributeStylePO(
				docType, attrName, attrValue,
				fcolor, bcolor, textDecoration, boldButton.getSelection(), italicButton.getSelection());
		
		// The checker refuses the style when it already exists; the message gets the attribute
		// name, value and pattern as its three format arguments, and the dialog stays open.
		if (!checker.check(result)) {
			Workspace.getInstance().showErrorMessage(
					MessageFormat.format(
							translator.getTranslation("Profiling_style_already_exists"), 
							result.getAttributeName(),
							result.getAttributeValue(), 
							result.getDocumentTypePattern()));
			// A refused style is no result, so cancelling afterwards adds nothing.
			result = null;
			return;
		}
		
		// Only an accepted style lets the superclass close the dialog with OK.
		super.okPressed();
	}

	@Override
	public boolean close() {
		// Widgets are disposed before the colors and images they display. Fonts are created only
		// when a preview needed them, hence the null checks.
		documentTypeCombo.dispose();
		attributeNameCombo.dispose();
		attributeValueCombo.dispose();
		noDecorationButton.dispose();
		underlineButton.dispose();
		overlineButton.dispose();
		doubleUnderlineButton.dispose();
		italicButton.dispose();
		boldButton.dispose();
		for (int i = 0; i < foregroundButtons.length; i++) {
			foregroundButtons[i].dispose();
		}
		for (int i = 0; i < backgroundButtons.length; i++) {
			backgroundButtons[i].dispose();
		}
		for (org.eclipse.swt.graphics.Color color : swtColors) {
			color.dispose();
		}
		for (Image img : images) {
			img.dispose();
		}
		if (boldItalicFont != null) {
			boldItalicFont.dispose();
		}
		if (boldFont != null) {
			boldFont.dispose();
		}
		if (italicFont != null) {
			italicFont.dispose();
		}
		return super.close();
	}
	
	/**
	 * Creates a color selector.
	 * 
	 * @param parent	Parent composite.
	 * 
	 * @return The color selector.
	 */
	private ColorSelector createColorSelector(Composite parent) {
		// The selector's button fills its cell; on Windows it also gets a fixed height hint.
		ColorSelector colorSelector = new ColorSelector(parent);
      GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
      if (PlatformDetector.isWin32()) { 
	      gd.heightHint = 21;
      }
      colorSelector.getButton().setLayoutData(gd);
      return colorSelector;
	}
	
	/**
	 * Updates the "preview".
	 */
	private void updatePreview() {
		// Deferred, so it reads the state after the current event is done. Setting the font lets
		// the layout size the label; the redraw then runs the paint listeners.
		WidgetFactory.runLater(new Runnable() {
			public void run() {
				sampleLabel.setFont(getPreviewFont(italicButton.getFont()));
				previewComposite.layout();
				previewComposite.redraw();
			}
		});
	}
	
	/**
	 * Computes the swatch size.
	 * @param control The control that will provide the GC used to measure the height.
	 * 
	 * @return The swatch size. Width == height.
	 */
	private Point computeSwatchSize(Control control) {
		// Measures the dialog font through a temporary GC and returns a square of its line height.
		GC gc = new GC(control);
		gc.setFont(JFaceResources.getFontRegistry().get(JFaceResources.DIALOG_FONT));
		int size = gc.getFontMetrics().getHeight();
		gc.dispose();
		return new Point(size, size);
	}
	
	/**
	 * Gets the font to be used for "Preview" based on current selection.
	 * 
	 * @param font Font used by default.
	 * @return The font to be used for "Preview".
	 */
	private Font getPreviewFont(Font font) {
		// Derives styles from the first FontData of the given font. Bold with italic gives
		// boldItalicFont, bold alone gives boldFont, italic alone gives italicFont, and neither
		// returns the given font. Each variant is created once and cached, and close disposes it.
		FontData[] fontData = font.getFontData();
		if (boldButton.getSelection() && italicButton.getSelection()) {
			if (boldItalicFont == null) {
				fontData[0].setStyle(SWT.ITALIC | SWT.BOLD);
				boldItalicFont = new Font(Display.getDefault(), fontData[0]);
			}
			font = boldItalicFont;
		} else {
			if (boldButton.getSelection()) {
				font = getBoldFont(font);
			}
			if (italicButton.getSelection()) {
				if (italicFont == null) {
					fontData[0].setStyle(SWT.ITALIC);
					italicFont = new Font(Display.getDefault(), fontData[0]);
				}
				font = italicFont;
			}
		}
		return font;
	}
	
	protected Font getBoldFont(Font font) {
		// Created lazily on first use from the given font, then reused for every later call.
		if (boldFont == null) {
			FontData[] fontData = font.getFontData();
			fontData[0].setStyle(SWT.BOLD);
			boldFont = new Font(Display.getDefault(), fontData[0]);
		}
		return boldFont;
	}
}
