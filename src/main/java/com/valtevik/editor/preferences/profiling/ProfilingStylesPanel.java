package com.valtevik.editor.preferences.profiling;

import com.valtevik.editor.ColorUtil;
import com.valtevik.editor.dialogs.AbstractTreeDialog;
import com.valtevik.editor.dialogs.StyledTreeLabelProvider;
import com.valtevik.editor.dialogs.StyledTreeViewer;
import com.valtevik.editor.preferences.ProfilingEventHub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionValuePO;
import ro.dalvetec.ecss.conditions.ProfilingAttributeStylePO;
import ro.dalvetec.ecss.conditions.ProfilingStylesGenerator;
import ro.dalvetec.options.PersistentObject;
import ro.dalvetec.syntaxhighlight.marker.TokenMarker;
import ro.dalvetec.util.PlatformDetector;

/**
 * It is used for rendering and styling the profiling attributes
 */
public class ProfilingStylesPanel extends AbstractTreeDialog<PersistentObject> {
	/**
	 * Flag which is 'true' if the platform is Linux OS.
	 */
	private static final boolean isLinux = PlatformDetector.isLinux();
	
	/**
	 * Flag which is 'true' if the platform is Mac OS.
	 */
	private static final boolean isMacOS = PlatformDetector.isMacOS();
	
	/**
	 * The styles whose attributes are defined in the profiling conditions.
	 */
	private StyleCategory definedCategory;
	/**
	 * The styles whose attributes are not defined in the profiling conditions.
	 */
	private StyleCategory otherCategory;
	/**
	 * The bold font created for rendering the labels.
	 */
	private static Font boldFont;
	/**
	 * The italic font created for rendering the labels.
	 */
	private static Font italicFont;
	
	/**
	 * The bold italic font created for rendering the labels.
	 */
	private static Font boldItalicFont;

	/**
	 * Constructor.
	 * 
	 * @param parent The parent component.
	 */
	public ProfilingStylesPanel(Composite parent) {
		super(parent, true, false, true, true);
		// The clear button may not exist, depending on the flags passed to the superclass.
		if (clearButton != null) {
		  clearButton.setText(messages.getTranslation("Clear_style"));
		}
	}

	/**
	 * Sets the given profiling attribute styles to the tree.
	 *  
	 * @param definedStyles
	 *            The profiling styles to be separated into defined and other styles.
	 * @param otherStyles
	 *            Additional styles added to the defined category.
	 */
	public void populateStyles(List<ProfilingAttributeStylePO> definedStyles, List<ProfilingAttributeStylePO> otherStyles) {
		if (treeViewer.getContentProvider() != null) {
			List<ProfilingAttributeStylePO> definedAttr = Collections.emptyList();
			List<ProfilingAttributeStylePO> unknownAttr = Collections.emptyList();
			List<ProfileConditionInfoPO> conditionInfos = ProfilingEventHub.getInstance().getConditionInfos();
			if (conditionInfos != null) {
				// Separate the attributes that are not defined in the editor
				for (ProfilingAttributeStylePO profilingAttributeStylePO : definedStyles) {
					boolean isDefined = false;
					
					Iterator<ProfileConditionInfoPO> it = conditionInfos.iterator();
					while (it.hasNext()) {
						ProfileConditionInfoPO conditionInfo = it.next();
						String documentTypePattern = conditionInfo.getDocumentTypePattern();
						String attrName = conditionInfo.getAttributeName();
						// A style whose value is "[ANY]" counts as defined whenever its document
						// type and attribute name match a condition, whatever values that
						// condition allows.
						if (profilingAttributeStylePO.getDocumentTypePattern().equals(documentTypePattern) &&
								profilingAttributeStylePO.getAttributeName().equals(attrName) &&
								profilingAttributeStylePO.getAttributeValue().equals("[ANY]")) {
							isDefined = true;
						} else {
							ProfileConditionValuePO[] allowedValues = conditionInfo.getAllowedValues();
							for (int i = 0; i < allowedValues.length; i++) {
								ProfileConditionValuePO value = allowedValues[i];
								String attrValueName = value.getValue();
								if (profilingAttributeStylePO.getDocumentTypePattern().equals(documentTypePattern) &&
										profilingAttributeStylePO.getAttributeName().equals(attrName) &&
										profilingAttributeStylePO.getAttributeValue().equals(attrValueName)) {
									isDefined = true;
									break;
								}
							}
						}
						if (isDefined) {
							break;
						}	
					}
					//populate into lists
					if (isDefined) {
						// Collections.emptyList() returns the shared EMPTY_LIST instance, so an
						// identity check tells whether a real list has been allocated yet. The
						// list is created only when the first style is added.
						if (definedAttr == Collections.EMPTY_LIST) {
							definedAttr = new ArrayList<ProfilingAttributeStylePO>();
						}
						definedAttr.add(profilingAttributeStylePO);
					} else {
						if (unknownAttr == Collections.EMPTY_LIST) {
							unknownAttr = new ArrayList<ProfilingAttributeStylePO>();
						}	
						unknownAttr.add(profilingAttributeStylePO);
					}
				}
			} else {
				// Without condition infos nothing can be matched, so every given style goes to the
				// other category.
				unknownAttr = new ArrayList<ProfilingAttributeStylePO>(definedStyles.size());
				unknownAttr.addAll(definedStyles);
			}
			// otherStyles are appended after the matched styles inside the defined category. The
			// unmatched ones form the other category.
			definedCategory = new StyleCategory(messages.getTranslation("Defined_attributes_styles_category"), definedAttr, otherStyles);
			otherCategory = new StyleCategory(messages.getTranslation("Other_styles_category"), unknownAttr, null);
			// The input is only a trigger. getElements builds the rows from definedCategory and
			// otherCategory for any List input, so setting the input again rebuilds the whole
			// tree.
			treeViewer.setInput(Collections.EMPTY_LIST);
			// Level 2 shows each category with its styles expanded.
			treeViewer.expandToLevel(2);
		}
	}
	
	/**
	 * Gets all explicitly non-empty styles
	 * 
	 * @return The non-empty styles.
	 */
	public List<ProfilingAttributeStylePO> getNonEmptyStyles() {
	  List<ProfilingAttributeStylePO> list = new ArrayList<ProfilingAttributeStylePO>();
	  
	  // Defined styles come first and other styles after them, each in tree order.
	  if (definedCategory != null && !definedCategory.getStyles().isEmpty()) {
	    for (ProfilingAttributeStylePO styleData : definedCategory.getStyles()) {
	      if (!styleData.isEmpty()) {
	        list.add(styleData);
	      }
	    }
	  }
	  if (otherCategory != null && !otherCategory.getStyles().isEmpty()) {
	    for (ProfilingAttributeStylePO styleData : otherCategory.getStyles()) {
	      if (!styleData.isEmpty()) {
	        list.add(styleData);
	      }
	    }
	  }
	  
	  return list;
	}

	/**
	 * Edit the style of the selected item.
	 * 
	 * @param isEdit
	 *            True if the style should be changed. False if the style should be added.
	 *            
	 * @return The edited style or the added one.
	 */
	private ProfilingAttributeStylePO editStyle(boolean isEdit) {
		ProfilingAttributeStylePO edited = null;
		
		ProfilingEventHub hub = ProfilingEventHub.getInstance();
		List<ProfileConditionInfoPO> conditionInfos = hub.getConditionInfos();
		ProfileConditionInfoPO[] infos = null;
		if (conditionInfos != null) {
			infos = conditionInfos.toArray(new ProfileConditionInfoPO[0]);
		} else {
			infos = new ProfileConditionInfoPO[0];
		}
		
		if (!isEdit) {
			ProfilingStyleDialog dialog = new ProfilingStyleDialog(treeViewer.getTree().getShell(), 
					new ProfilingAttributeStylePO(), infos, new ProfilingStyleChecker() {
						@Override
						public boolean check(ProfilingAttributeStylePO profilingAttributeStylePO) {
							return isUniqueStyle(profilingAttributeStylePO);
						}
					}, true);
			dialog.open();
			ProfilingAttributeStylePO profilingAttributeStylePO = dialog.getResult();
			if (profilingAttributeStylePO != null) {
				//check if we have an empty style created for this condition
				//if it is so then we will put the newly created style in its place
				//otherwise we just place the new style on the first position of the other styles
				List<ProfilingAttributeStylePO> styles = definedCategory.getStyles();
				// The index is incremented before each element is checked, so when the loop breaks
				// it holds the position of the matching placeholder. Removing that placeholder and
				// inserting at the same index swaps it in place, for example a match at position 2
				// stays at position 2.
				int index = -1;
				ProfilingAttributeStylePO emptyStyle = null;
				Iterator<ProfilingAttributeStylePO> iterator = styles.iterator();
				while (iterator.hasNext()) {
					index++;
					ProfilingAttributeStylePO style = iterator.next();
					// Only empty styles count as placeholders. A non-empty style with the same
					// document type, attribute name and value is what isUniqueStyle reports as a
					// duplicate.
					if (style.isEmpty() 
					    && style.getDocumentTypePattern().equals(profilingAttributeStylePO.getDocumentTypePattern())
					    && style.getAttributeName().equals(profilingAttributeStylePO.getAttributeName()) 
					    && style.getAttributeValue().equals(profilingAttributeStylePO.getAttributeValue())) {
					  emptyStyle = style;
					  break;
				  }
				}
				if (emptyStyle != null) {
				  definedCategory.removeStyle(emptyStyle);
				  definedCategory.insertStyle(index, profilingAttributeStylePO);
				} else {
				  // With no placeholder to replace, a new style goes to the top of the other
				  // category, not into the defined one.
				  otherCategory.insertStyle(0, profilingAttributeStylePO);
				}
				edited = profilingAttributeStylePO;
			}
			//refresh tree
			treeViewer.setInput(Collections.EMPTY_LIST); 
		} else {
			// The selection must be a style. A selected category row fails this cast.
			ProfilingAttributeStylePO selectedStyle = (ProfilingAttributeStylePO) getSelectedItem();
			edited = selectedStyle;
			int index = 0;
			boolean definedStyle = false;
			boolean otherStyle = false;
			// The selected style is taken out of its category before the dialog opens, so the
			// uniqueness check does not match the style against itself. Its index is read first so
			// it can be put back at the same position.
			if (definedCategory.containsStyle(selectedStyle)) {
				index = definedCategory.getStyles().indexOf(selectedStyle);
				definedStyle = true;		
				definedCategory.removeStyle(selectedStyle);	
			} else if (otherCategory.containsStyle(selectedStyle)) {
				index = otherCategory.getStyles().indexOf(selectedStyle);
				otherStyle = true;
				otherCategory.removeStyle(selectedStyle);
			}
			ProfilingStyleDialog dialog = new ProfilingStyleDialog(treeViewer.getTree().getShell(), selectedStyle, infos, new ProfilingStyleChecker() {
				@Override
				public boolean check(ProfilingAttributeStylePO profilingAttributeStylePO) {
					return isUniqueStyle(profilingAttributeStylePO);
				}
			}, false);
			dialog.open();
			ProfilingAttributeStylePO editedStyle = dialog.getResult();
			if (editedStyle != null) {
				if (definedStyle) {
					definedCategory.insertStyle(index, editedStyle);
				} else if (otherStyle) {
					otherCategory.insertStyle(index, editedStyle);
				}
				edited = editedStyle;
			} else if (definedStyle) {
				definedCategory.insertStyle(index, selectedStyle);
			} else if (otherStyle) {
				otherCategory.insertStyle(index, selectedStyle);
			}
			//refresh tree
			treeViewer.setInput(Collections.EMPTY_LIST);
		}
		return edited;
	}
	
	/**
	 * Checks if the style has unique document type, attribute name and attribute value.
	 * @param styleData The style to check.
	 * @return <code>true</code> if no other non-empty style has the same values.
	 */
	private boolean isUniqueStyle(ProfilingAttributeStylePO styleData) {
		boolean isUnique = true;
		//checks in the defined styles
		if (definedCategory != null && definedCategory.getStyles().size() > 0) {
			for (ProfilingAttributeStylePO style : definedCategory.getStyles()) {
				// Empty styles are skipped, so placeholders never block a real style with the same
				// document type, attribute name and value.
				if (!style.isEmpty() && style.getDocumentTypePattern().equals(styleData.getDocumentTypePattern())
						&& style.getAttributeName().equals(styleData.getAttributeName()) && style.getAttributeValue().equals(styleData.getAttributeValue())) {
					isUnique = false;
					break;
				}
			}
		}
		//checks in the other styles if there is no such style in the defined styles
		if (isUnique && otherCategory != null && otherCategory.getStyles().size() > 0) {
			for (ProfilingAttributeStylePO style : otherCategory.getStyles()) {
				if (!style.isEmpty() && style.getDocumentTypePattern().equals(styleData.getDocumentTypePattern())
						&& style.getAttributeName().equals(styleData.getAttributeName()) && style.getAttributeValue().equals(styleData.getAttributeValue())) {
					isUnique = false;
					break;
				}
			}
		}
		return isUnique;
	}
	
	/* (non-Javadoc)
	 * @see com.valtevik.editor.dialogs.AbstractTreeDialog#createItem()
	 */
	@Override
	protected Object createItem() {
		return editStyle(false);
	}
	
	/* (non-Javadoc)
	 * @see com.valtevik.editor.dialogs.AbstractTreeDialog#createViewer(boolean)
	 */
	@Override
	protected StyledTreeViewer createViewer(boolean multipleSelection) {
    return ProfilingStylesPanel.createTreeViewer(this, multipleSelection ? SWT.MULTI : SWT.SINGLE);
  }
  
  public static StyledTreeViewer createTreeViewer(Composite parent, int style) {
    // Create the tree.
    final Tree tree = new Tree(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER | style);
    tree.setHeaderVisible(true);
    final TreeColumn documentTypeColumn = new TreeColumn(tree, SWT.LEFT);
    documentTypeColumn.setText(messages.getTranslation("Document_type"));
    final TreeColumn attributeNameColumn = new TreeColumn(tree, SWT.LEFT);
    attributeNameColumn.setText(messages.getTranslation("Attribute_name"));
    final TreeColumn attributeValueColumn = new TreeColumn(tree, SWT.LEFT);
    attributeValueColumn.setText(messages.getTranslation("Attribute_value"));
    final TreeColumn exampleColumn = new TreeColumn(tree, SWT.LEFT);
    exampleColumn.setText(messages.getTranslation("Example"));
    
    final StyledTreeViewer viewer = new StyledTreeViewer(tree);
    
    // Columns get 30%, 20%, 20% and 30% of the viewer width, for example 500 pixels gives 150,
    // 100, 100 and 150. The int casts truncate, so the total can be a few pixels short.
    tree.addControlListener(new ControlAdapter() {
        public void controlResized(ControlEvent e) {
          int width = viewer.getWidth();
          documentTypeColumn.setWidth((int)(width*0.3));
          attributeNameColumn.setWidth((int)(width*0.2));
          attributeValueColumn.setWidth((int)(width*0.2));
          exampleColumn.setWidth((int)(width*0.3));
          // The listener removes itself after the first resize, so widths are set once from the
          // initial size. Later resizes keep whatever widths the columns have.
          tree.removeControlListener(this);
        }
    });

    // Index 3 must stay the position of the example column, the fourth column created above.
    // getText, getForeground, getBackground, getFont and paint all test for column 3.
    viewer.setLabelProvider(new StyledTreeLabelProvider(new int[]{3/*it's not wrong, it is the index of the example column*/}, new TokenMarker[0]) {
      @Override
      public String getText(Object element, int column) {
        if (element instanceof ProfilingAttributeStylePO) {
          // Use the custom style label
          if (column == 0) {
            return ((ProfilingAttributeStylePO)element).getDocumentTypePattern();
          } else if (column == 1) {
          	return ((ProfilingAttributeStylePO)element).getAttributeName();
          } else if (column == 2) {
          	return ((ProfilingAttributeStylePO)element).getAttributeValue();
          } else if (column == 3) {
            return messages.getTranslation("Sample_profiling_text_sample");
          }
        } else if (element instanceof StyleCategory && column == 0) {
        	return ((StyleCategory)element).getName();
        }
        return "";
      }
      
      @Override
      public Color getForeground(Object element, int column) {
        if (element instanceof ProfilingAttributeStylePO && column == 3) {
          ProfilingAttributeStylePO style = (ProfilingAttributeStylePO)element;
          // A color value of 0 is treated as unset, and the default foreground is used.
          if (style.getForegroundColor() != 0) {
            ro.dalvetec.exml.view.graphics.Color fgColor = new ro.dalvetec.exml.view.graphics.Color(style.getForegroundColor());
            // The SWT color holds no system resource, so painting often allocates nothing to release.
            return ColorUtil.toSWTColor(fgColor);
          }
        }
        return super.getForeground(element, column);
      }
      
      @Override
      public Color getBackground(Object element, int column) {
        if (element instanceof ProfilingAttributeStylePO && column == 3) {
          ProfilingAttributeStylePO style = (ProfilingAttributeStylePO)element;
          if (style.getBackgroundColor() != 0) {
            ro.dalvetec.exml.view.graphics.Color bgColor = new ro.dalvetec.exml.view.graphics.Color(style.getBackgroundColor());
            return ColorUtil.toSWTColor(bgColor);
          }
        }
        return super.getBackground(element, column);
      }
      
      /**
       * Gets the font of the example column.
       */
      @Override
      public Font getFont(Object element, int column) {
        Font font = null;
        if (element instanceof ProfilingAttributeStylePO && column == 3) {
          FontData fontData = tree.getFont().getFontData()[0];
          ProfilingAttributeStylePO styleData = (ProfilingAttributeStylePO)element;
          // Bold and italic together get the combined font, so in the branch below at most one of
          // bold and italic is true.
          if (styleData.isBold() && styleData.isItalic()) {
          	if (boldItalicFont == null) {
          		fontData.setStyle(SWT.BOLD | SWT.ITALIC);
            	boldItalicFont = new Font(Display.getDefault(), fontData);	
          	}
            font = boldItalicFont;
          } else {
	          if (styleData.isBold()) {
	          	if (boldFont == null) {
	          		fontData.setStyle(SWT.BOLD);
	          		boldFont = new Font(Display.getDefault(), fontData);
	          	}
	            font = boldFont;
	          }
            // The fonts are created once from the tree font of the first render and then shared. A
            // style with neither flag set returns null.
            if (styleData.isItalic()) {
            	if (italicFont == null) {
	          		fontData.setStyle(SWT.ITALIC);
	          		italicFont = new Font(Display.getDefault(), fontData);
	          	}
            	font = italicFont;
            }
          }
        }
        return font;
      }
      
      /* (non-Javadoc)
       * @see com.valtevik.editor.dialogs.StyledTreeLabelProvider#paint(org.eclipse.swt.widgets.Event, java.lang.Object)
       */
      @Override
      protected void paint(Event event, Object element) {
        // The cell is painted first so the decoration lines are drawn on top of the text.
        super.paint(event, element);
        
        if (element instanceof ProfilingAttributeStylePO) {
						ViewerCell cell = getCell(event, element);
						if (cell != null) {
							int columnIndex = cell.getColumnIndex();
							if (columnIndex == 3) {
								Rectangle textBounds = cell.getTextBounds();
								if (textBounds != null) {
									// The sample text is measured with the same font used for
									// drawing, so the lines match the rendered text width. The
									// layout holds a native resource and is disposed as soon as
									// its bounds are read.
									TextLayout textLayout = new TextLayout(event.display);
									String text = cell.getText();
									textLayout.setText(text);
									TextStyle textStyle = new TextStyle(getFont(element, columnIndex), null, null);
									textLayout.setStyle(textStyle, 0, text.length());
									Rectangle layoutBounds = textLayout.getBounds();
									textLayout.dispose();

                  // For the centering below, a text-bounds height of 20 and a layout height of 14
                  // give an offset of 3. When the layout is taller, the offset stays 0.
                  int x = event.x;
                  int y = event.y;
                  // Text is centered on the Y axis. Compute a corresponding offset 
                  // based on the height of the text-bounds (with a minimum of 0).
                  y = y + Math.max(0, (textBounds.height - layoutBounds.height) / 2);

                  // Set the desired foreground color.
                  Color color = getForeground(element, columnIndex);
                  // With no custom color, the lines use the tree foreground, the same color as the
                  // text.
                  if (color == null) {
                    color = tree.getForeground();
                  }
                  event.gc.setForeground(color);

									ProfilingAttributeStylePO profilingAttr = (ProfilingAttributeStylePO)element;
                  
                  // Decorations are matched by exact, case-sensitive names. A null or unknown
                  // value draws nothing.
                  if ("Underline".equals(profilingAttr.getTextDecoration())) {
                    int adjustedY = y;
                    if (isLinux || isMacOS) {
                      // On Linux and on Mac OS the height of the text layout is used.
                      adjustedY += layoutBounds.height;
                    } else {
                      // Elsewhere the line sits 4 pixels above the bottom of the text bounds, for
                      // example 16 below y for a height of 20.
                      adjustedY += (textBounds.height - 4);
                    }
                    event.gc.drawLine(x, adjustedY, x + layoutBounds.width, adjustedY);
                  } else if ("Double-underline".equals(profilingAttr.getTextDecoration())) {
                    int adjustedY = y;
                    if (isLinux || isMacOS) {
                      // On Linux and on Mac OS the height of the text layout is used.
                      adjustedY += layoutBounds.height;
                    } else {
                      adjustedY += (textBounds.height - 4);
                    }
                    // The second line of the double underline is drawn 2 pixels above the first.
                    event.gc.drawLine(x, adjustedY - 2, x + layoutBounds.width, adjustedY - 2);
                    event.gc.drawLine(x, adjustedY, x + layoutBounds.width, adjustedY);
                  } else if ("Overline".equals(profilingAttr.getTextDecoration())) {
                    event.gc.drawLine(x, y, x + layoutBounds.width, y);
                  }
                }
              }
            }
          }
        }
      });
    
    return viewer;
  }
	
	/* (non-Javadoc)
	 * @see com.valtevik.editor.dialogs.AbstractTreeDialog#editItem(java.lang.Object)
	 */
	@Override
	protected Object editItem(Object selectedItem) {
	  return editStyle(true);
	}
	
	/* (non-Javadoc)
	 * @see com.valtevik.editor.dialogs.AbstractTreeDialog#dispose()
	 */
	@Override
	public void dispose() {
		// The fonts are static and shared by every panel and viewer built here, so disposing one
		// panel releases them for all. They are set back to null so getFont recreates them on the
		// next paint.
		if (boldFont != null) {
			boldFont.dispose();
			boldFont = null;
		}
		if (italicFont != null) {
			italicFont.dispose();
			italicFont = null;
		}
		if (boldItalicFont != null) {
			boldItalicFont.dispose();
			boldItalicFont = null;
		}
		super.dispose();
	}
	
	/* (non-Javadoc)
	 * @see com.valtevik.editor.dialogs.AbstractTreeDialog#resetItem(java.lang.Object)
	 */
	@Override
	protected boolean resetItem(Object selectedItem) {
		if (selectedItem != null) {
			ProfilingAttributeStylePO styleData = (ProfilingAttributeStylePO)selectedItem;
			// This clears the same fields as StyleCategory.reset(false). The style itself stays in
			// its category.
			styleData.setForegroundColor(0);
			styleData.setBackgroundColor(0);
			styleData.setBold(false);
			styleData.setItalic(false);
			styleData.setTextDecoration(null);
      
			treeViewer.refresh();
			// The refresh repaints the cleared style, and the selection is set again so that row
			// stays selected and visible.
			treeViewer.setSelection(new StructuredSelection(styleData), true);
			return false;
		}
		return false;
	}
	
	/**
	 * Resets the defined styles and clears the other styles.
	 */
	public void resetStyles() {
		if (definedCategory != null) {
			// Defined styles are kept as empty placeholders, while all other styles are removed.
			definedCategory.reset(false);
		}
		if (otherCategory != null) {
			otherCategory.reset(true);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.valtevik.editor.dialogs.AbstractTreeDialog#createOptionsPanel(com.valtevik.editor.dialogs.AbstractTreeDialog)
	 */
	@Override
	protected boolean createOptionsPanel(AbstractTreeDialog<PersistentObject> abstractTreeDialog) {
	  Composite buttonsContainer = new Composite(abstractTreeDialog, SWT.NONE);
	  GridLayout buttonsLayout = new GridLayout();
	  buttonsLayout.numColumns = 1;
	  buttonsLayout.marginHeight = 0;
	  buttonsContainer.setLayout(buttonsLayout);
	  GridData data = new GridData(SWT.LEFT, SWT.NONE, false, false);
	  data.horizontalSpan = 1;
	  buttonsContainer.setLayoutData(data);
	  Button automatic = createButton(buttonsContainer, messages.getTranslation("Automatic_styling"));
	  automatic.addSelectionListener(new SelectionAdapter() {
		  @Override
		  public void widgetSelected(SelectionEvent e) {
			  List<ProfilingAttributeStylePO> styles = new ArrayList<ProfilingAttributeStylePO>();
			  if (definedCategory != null) {
				  for (ProfilingAttributeStylePO styleData : definedCategory.getStyles()) {
					  styles.add(styleData);
				  }
				  // The generator works on a copy of the defined list. Styles still empty
				  // afterwards are moved after the styled ones in a new defined category, and the
				  // other category is left unchanged.
				  ProfilingStylesGenerator.generateStyles(styles);
				  List<ProfilingAttributeStylePO> emptyStyles = new ArrayList<ProfilingAttributeStylePO>();
				  Iterator<ProfilingAttributeStylePO> iterator = styles.iterator();
				  while (iterator.hasNext()) {
					  ProfilingAttributeStylePO style = iterator.next();
					  if (style.isEmpty()) {
						  emptyStyles.add(style);
						  iterator.remove();
					  }
				  }
				  definedCategory = new StyleCategory(messages.getTranslation("Defined_attributes_styles_category"), 
				      styles, emptyStyles);
				  //update tree
				  treeViewer.setInput(Collections.EMPTY_LIST); 
          treeViewer.expandToLevel(2);
			  }
		  }
	  });
	  return true;
	}
	
	/* (non-Javadoc)
	 * @see com.valtevik.editor.dialogs.AbstractTreeDialog#createContentProvider()
	 */
	@Override
	protected ITreeContentProvider createContentProvider() {
	  return new ITreeContentProvider() {
			/** Array used for non-full tree. */
			private Object[] childrenArray = new Object[] {};
			
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
			
			@Override
			public void dispose() {
			  // Clear both categories
			  definedCategory.reset(true);
			  otherCategory.reset(true);
			}
	
			@Override
			public boolean hasChildren(Object element) {
			  return element instanceof StyleCategory && !((StyleCategory)element).getStyles().isEmpty();
			}
	
			@Override
			public Object[] getElements(Object inputElement) {
			  Object[] elements = childrenArray;
			  if (inputElement instanceof List<?>) {
			    // Empty categories are not shown. When both are empty, the shared empty array is
			    // returned.
			    if (definedCategory != null && !definedCategory.getStyles().isEmpty() 
			    		&& otherCategory != null && !otherCategory.getStyles().isEmpty()) {
			      elements = new Object[] {definedCategory, otherCategory};
			    } else if (definedCategory != null && !definedCategory.getStyles().isEmpty()) {
			    	elements = new Object[] {definedCategory};
			    } else if (otherCategory != null && !otherCategory.getStyles().isEmpty()) {
			    	elements = new Object[] {otherCategory};
			    }
			  }
			  return elements;
			}
	
			@Override
			public Object getParent(Object element) {
				if (element instanceof ProfilingAttributeStylePO) {
					if (definedCategory.containsStyle((ProfilingAttributeStylePO)element)) {
						return definedCategory;
					} else if (otherCategory.containsStyle((ProfilingAttributeStylePO)element)) {
						return otherCategory;
					}
				}
				return null;
			}
	
			@Override
      public Object[] getChildren(Object parentElement) {
        Object[] children = childrenArray;
        if (parentElement instanceof StyleCategory) {
    			// Each call returns a fresh array of the category's current styles.
    			children = ((StyleCategory)parentElement).getStyles().toArray();
        }
        return children;
      }
		};
	}
	
	/* (non-Javadoc)
	 * @see com.valtevik.editor.dialogs.AbstractTreeDialog#getTreeStyle()
	 */
	@Override
	protected int getTreeStyle() {
		return SWT.MULTI;
	}
	
	/**
	 * Gets the profiling attribute styles defined in this panel.
	 * @return The list of styles.
	 */
	public List<ProfilingAttributeStylePO> getDefinedStyles() {
		// This is the live list of the category, not a copy. It changes with later edits, and the
		// content provider's dispose empties it.
		return definedCategory != null ? definedCategory.getStyles() : Collections.EMPTY_LIST;
	}
	
	/**
	 * Holds all profiling attribute styles that correspond to the same category.
	 */
	public static class StyleCategory {
		/**
		 * The styles of this category.
		 */
		private final List<ProfilingAttributeStylePO> styles = new ArrayList<ProfilingAttributeStylePO>();
		/**
		 * The name of this category.
		 */
		private String name;
		
		/**
		 * Constructor.
		 * 
		 * @param name The category name.
		 * @param styles1 The first set of styles.
		 * @param styles2 The other styles that should be added.
		 */
		public StyleCategory(String name, List<ProfilingAttributeStylePO> styles1, List<ProfilingAttributeStylePO> styles2) {
			this.name = name;
		  // The given lists are copied into this category's own list, with styles1 first and
		  // styles2 after it. Later changes to the passed lists do not affect the category.
		  if (styles1 != null) {
				styles.addAll(styles1);
		  }
		  if (styles2 != null) {
		    styles.addAll(styles2);
		  }
		}
		
		/**
		 * Gets the styles.
		 * @return The styles.
		 */
		public List<ProfilingAttributeStylePO> getStyles() {
			return styles;
		}
		
		/**
		 * Inserts a new style.
		 * @param index The index in this structure.
		 * @param style The profiling attribute style that should be added.
		 */
		public void insertStyle(int index, PersistentObject style) {
			// Only ProfilingAttributeStylePO instances are accepted. Any other PersistentObject
			// fails this cast.
			styles.add(index, (ProfilingAttributeStylePO)style);
		}
		
		/**
		 * Checks to see if the given style is present.
		 * 
		 * @param style The profiling attribute style that should be verified its presence.
		 * 
		 * @return <code>true</code> if contained, <code>false</code> otherwise.
		 */
		public boolean containsStyle(ProfilingAttributeStylePO style) {
			return styles.contains(style);
		}
		
		/**
		 * Removes the given style.
		 * 
		 * @param style The style to remove.
		 */
		public void removeStyle(ProfilingAttributeStylePO style) {
			styles.remove(style);
		}
		
		/**
		 * Resets the styles of this category.
		 * 
		 * @param clearAll To remove any added style.
		 */
		public void reset(boolean clearAll) {
			if (clearAll) {
				styles.clear();
			} else {
				if (styles != null) {
					for (ProfilingAttributeStylePO styleData : styles) {
						styleData.setForegroundColor(0);
						styleData.setBackgroundColor(0);
						styleData.setBold(false);
						styleData.setItalic(false);
						styleData.setTextDecoration(null);
					}
				}
			}
		}
		
		/**
		 * Gets the category name.
		 * @return The name of this category.
		 */
		public String getName() {
			return name;
		}
	}
}
