package com.valtevik.editor.editors.ruler;

import com.valtevik.editor.dialogs.Images;
import com.valtevik.editor.dialogs.ToolTipProvider;
import com.valtevik.editor.dialogs.WidgetFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.TranslatorProvider;
import ro.dalvetec.exml.view.graphics.Polygon;
import ro.dalvetec.exml.view.graphics.Rectangle;
import ro.dalvetec.ui.ranges.LimitedRangeModel;
import ro.dalvetec.ui.ranges.Range;
import ro.dalvetec.ui.ranges.RangeClass;
import ro.dalvetec.ui.ranges.RangeModel;
import ro.dalvetec.ui.ranges.RangeModelListener;
import ro.dalvetec.ui.ranges.RangeRenderer;
import ro.dalvetec.ui.ranges.RangeSelectionListener;
import ro.dalvetec.ui.ranges.RangeSelectionModel;
import ro.dalvetec.ui.ranges.ToolbarRenderer;

/**
* Generic marker bar component.
*/
public abstract class MarkerBar extends Canvas {

	/**
	 * The logger.
	 */
	private static Logger LOG = Logger.getLogger(MarkerBar.class.getName());

	/**
	 * Translator.
	 */
	protected static final Messages TRANSLATOR = TranslatorProvider.getTranslator();

	/** This color is used for the arrow border color. */
	private static final Color OUTLINE_COLOR = new Color(Display.getDefault(), 0x43, 0x98, 0xde);
	
	/** This color is used for the arrow fill color. */
	private static final Color FILL_COLOR = new Color(Display.getDefault(), 0x91, 0xc2, 0xec);

	/**
	 * Warning color.
	 */
	public static final Color WARNING_COLOR = new Color(Display.getDefault(), 0xff, 0xc8, 0x00);
	
	/**
	 * Dark color.
	 */
	public static final Color DARK_COLOR = new Color(Display.getDefault(), 0x40, 0x40, 0x40);
	
	/**
	 * Contains the markers and info about how to render them.
	 */
	private final RangeModel rangeModel;
	
	/**
	 * Renderer for the toolbar.
	 */
	private ToolbarRenderer toolbarRenderer;

	/**
	 * The bar width and the size of the toolbar icon.
	 */
	private static final int ROW_HEIGHT = 13;
	
	/**
	 * The toolbar height.
	 */
	protected static final int TOOLBAR_HEIGHT = 14;
	
	/**
	 * The clear button height.
	 */
	protected static final int CLEAR_BUTTON_HEIGHT = 12;
	
	/**
	 * The header height.
	 */
	protected static final int HEADER_HEIGHT = 13;
	
	/**
	 * The bottom margin.
	 */
	protected static final int BORDER_WIDTH = 3;
	
	/**
	 * The padding.
	 */
	protected static final int PADDING = 2;
	
	/**
	 * Spacing.
	 */
	protected static final int SPACING = 4;
	
	/**
	 * TRUE if the clear button is enabled.
	 */
	private boolean removeAllEnabled = false;

	/**
	 * Keeps track of the range selection.
	 */
	private final RangeSelectionModel selectionModel;
	
	/**
	 * Map to assign different markers with different colors.
	 */
	private Map<RangeClass, RangeRenderer> renderers = new HashMap<>();
	
	/**
	 * Tooltip.
	 */
	private String tooltipText = null;
	
	/**
	 * Down arrow.
	 */
	private final DownArrow downArrow = new DownArrow();
	
	/**
	 * Up arrow.
	 */
	private final UpArrow upArrow = new UpArrow();
	
	/**
	 * The offset last requested through selectAtOffset, -1 when there is none.
	 */
	private int pendingOffset = -1;
	
	/**
	 * Caches the ranges on the ruler.
	 */
	private List<MarkerRange> markers;
	
	/**
	 * Creates a new instance of MarkerBar.
	 * 
	 * @param parent      The parent composite.
	 * @param model       The model with the ranges and the renderers to use for
	 *                    each type of range.
	 * @param hasToolbar  <code>true</code> to show the clear all button.
	 */
	public MarkerBar(final Composite parent, final RangeModel model, boolean hasToolbar) {
		super(parent, SWT.NONE);
		rangeModel = model;
		removeAllEnabled = hasToolbar;
		
		selectionModel = createSelectionModel(model);
		
		selectionModel.addSelectionListener(new RangeSelectionListener() {
			@Override
			public void selectionChanged(int previous, int current, boolean userAction, boolean sincReader) {
				// Selection can change off the UI thread, so the redraw is posted to it and
				// skipped once the widget is disposed.
				WidgetFactory.runInUIThread(new Runnable() {
					@Override
					public void run() {
						if (!isDisposed()) {
								redraw();
						}
					}
				});
				// Any selection change ends the pending offset state used by selectNext and
				// selectPrevious.
				pendingOffset = -1;
			}
		});
		GridData gridData = new GridData(SWT.NONE, SWT.FILL, false, true);
		// The bar width is fixed to ROW_HEIGHT, the same size used for the toolbar icon.
		gridData.widthHint = ROW_HEIGHT;
		setLayoutData(gridData);

		model.addRangeModelListener(new RangeModelListener() {
			@Override
			public void rangeClassChanged(RangeClass rangeClass) {
				// Only a ToolbarRenderer registered for the model's toolbar class replaces the
				// current one. Otherwise the previous toolbarRenderer is kept.
				RangeRenderer r = renderers.get(model.getToolbarRangeClass());
				if (r instanceof ToolbarRenderer) {
					toolbarRenderer = (ToolbarRenderer) r;
				}
				// trigger the reset
				WidgetFactory.asyncExec(new Runnable() {
					@Override
					public void run() {
							refresh();
					}
				});

			}

			@Override
			public void rangesChanged() {
				if (WidgetFactory.isUIThread()) {
					// refresh() posts its work asynchronously anyway. This branch only avoids a
					// second async hop when already on the UI thread.
					refresh();
				} else {
					WidgetFactory.asyncExec(new Runnable() {
						@Override
						public void run() {
							refresh();
						}
					});
				}
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (e.button == 1) {
					if (upArrow.handleClick(e) || downArrow.handleClick(e)) {
						// handled in the code above
					} else if (removeAllEnabled && getRemoveAllBounds().contains(e.x, e.y)) {
						//remove all
						rangeModel.removeAll();
					} else {
						// retrieve the range you clicked on
						Range range = null;
						double scale = getScale();
						Range selectedRange = selectionModel.getSelectedRange();
						// The selected marker is tested first, so clicking on it keeps it selected
						// even when other markers overlap that spot.
						if (selectedRange != null) {
							try {
								MarkerRange markerRange = createMarkerRange(selectedRange, scale);
								if (markerRange != null && markerRange.contains(e.x, e.y)) {
									range = selectedRange;
								}
							} catch (BadLocationException e1) {
								if(LOG.isDebugEnabled()) {
									LOG.debug("Invalid location in the document " + e1.getMessage(), e1);
								}
							}							
						}
						if (range == null) {
							Range[] ranges = getRangesAt(e.x, e.y);
							if (ranges.length > 0) {
								range = ranges[0];
								try {
									// Prefer the range class with the lower priority value, then the upper marker
									for (int i = 1; i < ranges.length; i++) {
										Range r = ranges[i];
										MarkerRange mr = createMarkerRange(r, scale);
										MarkerRange mrCurrent = createMarkerRange(range, scale);
										if (mr != null && mrCurrent != null) {
											// A lower priority value wins. At equal priority, the
											// marker with the smaller y (the upper one) wins.
											int rank = r.getRangeClass().getPriority() - range.getRangeClass().getPriority();
											if (rank < 0) {
												range = r;
											} else if (rank == 0 && (mr.y - e.y < mrCurrent.y - e.y)) {
												range = r;
											}
										}
									}
								} catch (BadLocationException e1) {
									if(LOG.isDebugEnabled()) {
										LOG.debug("Invalid location in the document " + e1.getMessage(), e1);
									}
								}
							}
						}
						if (range != null) {
							// e.count == 2 reports a double click to the selection model.
							selectionModel.select(range, e.count == 2, true);
						}						
					}
				}
			}
		});
		// show tooltip on hover
		addMouseMoveListener(new MouseMoveListener() {

			@Override
			public void mouseMove(MouseEvent e) {
				// Cursor
				Cursor cursor = null;

				// If the mouse is moved to a range
				if (rangeModel.isActive()) {
					// tooltipText is a field. When no branch assigns it (inactive model, or no
					// toolbar renderer), the text from the previous move remains. The default is
					// built only while it is null.
					if (e.y < ROW_HEIGHT) {

						if (toolbarRenderer != null) {
							tooltipText = toolbarRenderer.getToolbarToolTip(rangeModel);
						}

					} else if (upArrow.containsPoint(new Point(e.x, e.y))) {
						// Add feedback when entering the arrow part of the
						// up arrow.
						cursor = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);

						if (toolbarRenderer != null) {
							tooltipText = toolbarRenderer.getPreviousToolTip();
						}

					} else if (downArrow.containsPoint(new Point(e.x, e.y))) {
						// Add feedback when entering the arrow part of the
						// down arrow.
						cursor = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);

						if (toolbarRenderer != null) {
							tooltipText = toolbarRenderer.getNextToolTip();
						}

					} else if (removeAllEnabled && getRemoveAllBounds().contains(new Point(e.x, e.y))) {
						// Add feedback when entering the remove all button.
						cursor = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);

						tooltipText = TRANSLATOR.getMessage("Remove_all");
					} else {
						//Get all the ranges under the current position
						Range[] ranges = getRangesAt(e.x, e.y);
						List<Range> rangeList = new ArrayList<Range>(ranges.length);
						for (int i = 0; i < ranges.length; i++) {
							Range range = ranges[i];
							rangeList.add(range);
						}
						if (ranges.length > 0) {
							cursor = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);

						}
						tooltipText = Range.getToolTip(rangeList);
					}
				}
				if (tooltipText == null) {
					tooltipText = buildTooltip(model);
				}

				// A null cursor restores the default one when the pointer is not over a clickable
				// part.
				setCursor(cursor);
			}

			/**
			 * @param model Model.
			 * @return A tooltip text for the model.
			 */
			private String buildTooltip(RangeModel model) {
				String toolTip = null;
				// only this model reports range classes whose highlights were not presented
				if (model instanceof LimitedRangeModel) {
					Set<RangeClass> ordinaryWarnings = ((LimitedRangeModel) model).getTruncatedRangeClasses();
					if (ordinaryWarnings.size() > 0) {
						toolTip = ordinaryWarnings.size() == 1 ? TRANSLATOR.getMessage("Warning") : TRANSLATOR.getMessage("Warnings");
						toolTip += ":";
						for (RangeClass range : ordinaryWarnings) {
							RangeRenderer r = renderers.get(range);
							String aux = MessageFormat.format(TRANSLATOR.getMessage("Highlights_not_presented_message"), r.getName(),
									TRANSLATOR.getMessage("Preferences"), TRANSLATOR.getMessage("Editor"),
									TRANSLATOR.getMessage("Maximum_number_of_highlights"));
							toolTip += "\n - " + aux;
						}
					}
				}
				return toolTip;
			}
		});
		addControlListener(new ControlListener() {
			@Override
			public void controlResized(ControlEvent arg0) {
				MarkerBar.this.refresh();
			}

			@Override
			public void controlMoved(ControlEvent arg0) {
				MarkerBar.this.refresh();
			}
		});
		addListener(SWT.Paint, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (!isDisposed()) {
					paintMarkers(event.gc);
				}
			}
		});
		// we need mouse tooltip
		WidgetFactory.installToolTip(this, new ToolTipProvider() {
			@Override
			public String getToolTipText() {
				return tooltipText;
			}

			@Override
			public char[] getTriggerCharacters() {
				return null;
			}

			@Override
			public int getItemCount() {
				return 0;
			}

			@Override
			public String getItemToolTip(int arg0) {
				return null;
			}
		});
	}

	/**
	 * Create a selection model on the given model.
	 * 
	 * @param model The range model.
	 * @return The selection model.
	 */
	public RangeSelectionModel createSelectionModel(RangeModel model) {
		return new RangeSelectionModel(model);
	}

	/**
	 * Register a toolbar renderer for the corresponding range class.
	 * 
	 * @param rangeClass Range class.
	 * @param renderer   Renderer.
	 */
	public void registerToolbarRenderer(RangeClass rangeClass, ToolbarRenderer renderer) {
		renderers.put(rangeClass, renderer);
	}
	
	/**
	 * Register a renderer for the corresponding range class.
	 * 
	 * @param rangeClass Range class.
	 * @param renderer   Renderer.
	 */
	public void registerRenderer(RangeClass rangeClass, RangeRenderer renderer) {
		renderers.put(rangeClass, renderer);
	}

	/**
	 * Draw a marker with the given color in the given bounds.
	 * 
	 * @param gc              The graphics context.
	 * @param currentColor    The marker color.
	 * @param rangeM          The marker to draw
	 * @param selectedRange   If <code>true</code> the marker corresponds to the
	 *                        selected range
	 */
	private void drawMarker(GC gc, java.awt.Color currentColor, Rectangle rangeM, boolean selectedRange) {
		// SWT colors hold system resources, so each one created here is disposed after use. The
		// shared DARK_COLOR is not disposed.
		Color color = new Color(Display.getDefault(), currentColor.getRed(), currentColor.getGreen(),
				currentColor.getBlue());
		gc.setBackground(color);
		// Inset one pixel on each side horizontally.
		gc.fillRectangle(rangeM.x + 1, rangeM.y, rangeM.width - 2, rangeM.height);
		color.dispose();
		if (selectedRange) {
			gc.setForeground(DARK_COLOR);
		} else {
			java.awt.Color c = currentColor.darker();
			color = new Color(Display.getDefault(), c.getRed(), c.getGreen(), c.getBlue());
			gc.setForeground(color);
		}
		gc.drawRectangle(rangeM.x + 1, rangeM.y, rangeM.width - 2, rangeM.height);
		if (!selectedRange) {
			color.dispose();
		}
	}

	/**
	 * Create a marker range corresponding to the given range.
	 * 
	 * @param range  A range.
	 * @param scale  The displayed scale.
	 * @return The marker range corresponding to the given range on the current
	 *         scale.
	 * @throws BadLocationException If the range location is invalid.
	 */
	protected MarkerRange createMarkerRange(Range range, double scale) throws BadLocationException{
		MarkerRange markerRange = null;
		if (range.isDisplayable()) {
			org.eclipse.swt.graphics.Rectangle b = getRangeBounds(range);

			if (b != null) {
				// Example: range top 200 and scale 0.5 give 100 + 13 + 2 = 115, so the marker
				// covers 115 to 119 and spans the full bar width minus one pixel.
				int y = (int) (b.y * scale);
				markerRange = new MarkerRange(0, y + HEADER_HEIGHT + PADDING, getBounds().width - 1, SPACING, range);
			}
		}
		return markerRange;
	}
	
	/**
	 * Retrieves the bounds of the given range.
	 * 
	 * @param range The range.
	 * 
	 * @return The range bounds.
	 * @throws BadLocationException If the range location is invalid.
	 */
	protected abstract org.eclipse.swt.graphics.Rectangle getRangeBounds(Range range) throws BadLocationException;

	/**
	 * Computes the scale between the height available for markers and the document height.
	 * @return Scale
	 */
	double getScale() {
		int reservedHeight = 36;
		reservedHeight += TOOLBAR_HEIGHT;
		// 36 plus TOOLBAR_HEIGHT reserves 50 pixels. Example: bar height 550 and document height
		// 1000 give a scale of 0.5. The division is in double, so a document height of 0 gives an
		// infinite or NaN scale, not an exception.
		return ((double) getBounds().height - reservedHeight) / getThumbBounds().height;
	}
	/**
	 * The total height of the document.
	 * 
	 * @return The bounds of the whole document.
	 */
	protected abstract org.eclipse.swt.graphics.Rectangle getThumbBounds();

	/**
	 * Paint the markers.
	 * 
	 * @param gc The context.
	 */
	private void paintMarkers(GC gc) {
		gc.setBackground(getBackground());
		org.eclipse.swt.graphics.Rectangle bounds = getBounds();
		gc.fillRectangle(0, 0, bounds.width, bounds.height);

		// show a border
		if (rangeModel instanceof LimitedRangeModel) {
			int warnings = ((LimitedRangeModel) rangeModel).getTruncatedRangeClasses().size();
			if (warnings > 0) {
				gc.setForeground(WARNING_COLOR);
				gc.drawRectangle(0, TOOLBAR_HEIGHT, bounds.width - 2, bounds.height - 46);
			}
		}

		org.eclipse.swt.graphics.Rectangle clipping = gc.getClipping();
		double scale = getScale();
		try {
			// Draw markers
			List<MarkerRange> visibleMarkers = getVisibleMarkers(clipping, scale);
			for (MarkerRange markerRange : visibleMarkers) {
				// getVisibleMarkers kept only ranges whose class had a renderer when the cache was
				// built.
				RangeRenderer renderer = renderers.get(markerRange.range.getRangeClass());
				java.awt.Color currentColor = renderer.getColor(markerRange.range);
				drawMarker(gc, currentColor, markerRange, false);
			}
			// Draw current selection marker
			Range selectedRange = selectionModel.getSelectedRange();
			if (selectedRange != null) {
				RangeRenderer renderer = renderers.get(selectedRange.getRangeClass());
				if (renderer != null) {
					if (!renderer.isHidden(selectedRange) && selectedRange.isDisplayable()) {
						MarkerRange markerRange = createMarkerRange(selectedRange, scale);
						if (markerRange != null) {
							java.awt.Color currentColor = renderer.getColor(selectedRange);
							drawMarker(gc, currentColor, markerRange, true);
						}
					}
				} else {
					LOG.warn("No renderer set for range class " + selectedRange.getRangeClass());
				}
			}
		} catch (BadLocationException e) {
			if(LOG.isDebugEnabled()) {
				LOG.debug("Invalid location in the document " + e.getMessage(), e);
			}
		}
		// draw toolbar
		if (rangeModel.isActive() && toolbarRenderer != null) {
			toolbarRenderer.paintToolbar(gc, rangeModel, new Rectangle(0, 0, ROW_HEIGHT, ROW_HEIGHT));
		}
		if (removeAllEnabled) {
			drawToolbarIcon(gc, getRemoveAllBounds());			
		}
		// Arrows are painted last, over anything drawn into their area.
		paintArrows(gc);
	}

	/**
	 * Retrieve all ranges which are displayed now.
	 * 
	 * @param paintClipBounds The vertical limits in which we paint.
	 * @param scale           The scale.
	 * 
	 * @return The list of the range-markers which are visible.
	 * @throws BadLocationException If a range location is invalid.
	 */
	private List<MarkerRange> getVisibleMarkers(org.eclipse.swt.graphics.Rectangle paintClipBounds,
			double scale) throws BadLocationException {
		// The list is built once and reused until refresh() clears it, so the clipping and scale
		// of that first paint decide the contents. Anything that changes the scale, such as a
		// resize, must go through refresh().
		if (markers == null) {
			markers = new ArrayList<>();
			int rangeCount = rangeModel.getRangeCount();
			int previousPaintOffset = -1;
			int minOffset = PADDING;
			for (int i = 0; i < rangeCount; i++) {
				Range range = rangeModel.getRange(i);
				RangeRenderer renderer = renderers.get(range.getRangeClass());
				if (renderer == null) {
					LOG.warn("No renderer set for range class " + range.getRangeClass());
				} else if (!renderer.isHidden(range)) {
					MarkerRange markerRange = createMarkerRange(range, scale);
					if (markerRange != null) {
						// Ranges are read in model order, and the first marker below the clip
						// bottom ends the scan. This relies on the model listing ranges by
						// increasing y.
						if (markerRange.y > paintClipBounds.y + paintClipBounds.height) {
							break;
						}
						// A marker is kept only if it lies more than PADDING pixels below the last
						// kept one. Example: markers at 20, 21 and 23 keep 20 and 23, and 21 is
						// dropped.
						int diff = markerRange.y - previousPaintOffset;
						if (diff > minOffset) {
							previousPaintOffset = markerRange.y;
							markers.add(markerRange);
						}
					}
				}
			}
			// Sorted by y, and at the same y by higher priority value first (see
			// MarkerRange.compareTo).
			Collections.sort(markers);
		}
		return markers;
	}
	
	/**
	 * Draw the remove all icon.
	 * 
	 * @param gc          The graphics context.
	 * @param trashBounds The icon bounds.
	 */
	private void drawToolbarIcon(GC gc, org.eclipse.swt.graphics.Rectangle trashBounds) {
		// The icon image is created and disposed on every paint.
		Image image = Images.REMOVE_ALL_ICON.createImage();
		gc.drawImage(image, trashBounds.x, trashBounds.y);
		image.dispose();
	}

	/**
	 * Retrieve the remove all icon bounds.
	 * 
	 * @return The bounds.
	 */
	private org.eclipse.swt.graphics.Rectangle getRemoveAllBounds() {
		org.eclipse.swt.graphics.Rectangle bounds = getBounds();
		int clearButtonWidth = 11;
		// Example: bar height 300 gives y = 300 - 3 - 14 - 2 - 12 = 269. The button sits just
		// above the arrow area, which starts at 283.
		return new org.eclipse.swt.graphics.Rectangle(1, bounds.height - BORDER_WIDTH - TOOLBAR_HEIGHT - PADDING
				- CLEAR_BUTTON_HEIGHT, clearButtonWidth, CLEAR_BUTTON_HEIGHT);
	}
	
	/**
	 * Retrieve the arrow part bounds.
	 * 
	 * @return The bounds.
	 */
	private org.eclipse.swt.graphics.Rectangle getArrowAreaBounds() {
		org.eclipse.swt.graphics.Rectangle bounds = getBounds();
		int arrowsWidth = 13;
		// The area starts TOOLBAR_HEIGHT + BORDER_WIDTH = 17 pixels above the bottom and is 14
		// pixels tall.
		return new org.eclipse.swt.graphics.Rectangle(0, bounds.height - BORDER_WIDTH - TOOLBAR_HEIGHT, arrowsWidth, TOOLBAR_HEIGHT);
	}
	
	/**
	 * Gets the bounds of the up arrow.
	 * 
	 * @return the up arrow bounds.
	 */
	org.eclipse.swt.graphics.Rectangle getUpArrowBounds() {
		org.eclipse.swt.graphics.Rectangle arrowAreaBounds = getArrowAreaBounds();

		int upUpperLeftCornerX = arrowAreaBounds.x + 1;
		int upUpperLeftCornerY = arrowAreaBounds.y;

		// With a 13-pixel area this gives a 10 by 5 box, one pixel in from the left.
		return new org.eclipse.swt.graphics.Rectangle(upUpperLeftCornerX, upUpperLeftCornerY,
				arrowAreaBounds.width - 3, 5);
	}
	
	/**
	 * Retrieves the bounds of the down arrow.
	 * 
	 * @return down arrow bounds
	 */
	org.eclipse.swt.graphics.Rectangle getDownArrowBounds() {
		org.eclipse.swt.graphics.Rectangle arrowAreaBounds = getArrowAreaBounds();

		int downArrowUpperLeftX = arrowAreaBounds.x + 1;
		// below the 5 pixels high up arrow, 4 pixels apart
		int downArrowUpperLeftY = arrowAreaBounds.y + 5 + 4;

		return new org.eclipse.swt.graphics.Rectangle(downArrowUpperLeftX, downArrowUpperLeftY,
				arrowAreaBounds.width - 3, 5);
	}
	
	/**
	 * Paints the up and down arrow.
	 * 
	 * @param gc
	 *          graphic context.
	 */
	private void paintArrows(GC gc) {
		upArrow.drawArrow(gc, getUpArrowBounds());
		downArrow.drawArrow(gc, getDownArrowBounds());
	}

	/**
	 * Retrieve an array with the ranges which are displayed at the given position.
	 * 
	 * @param xs X.
	 * @param ys Y.
	 * 
	 * @return Ranges.
	 */
	private Range[] getRangesAt(int xs, int ys) {
		// Unlike the painted markers, hit testing here does not consult renderers. Every range
		// whose computed marker contains the point is returned, in model order.
		List<Range> ranges = new ArrayList<Range>();
		double scale = getScale();
		int rangeCount = rangeModel.getRangeCount();
		for (int i = 0; i < rangeCount; i++) {
			Range range = rangeModel.getRange(i);
			try {
				Rectangle b = createMarkerRange(range, scale);
				if (b != null && b.contains(xs, ys)) {
					ranges.add(range);
				}
			} catch (BadLocationException e) {
				if(LOG.isDebugEnabled()) {
					LOG.debug("Invalid location in the document " + e.getMessage(), e);
				}
			}
		}
		return ranges.toArray(new Range[0]);
	}


	/**
	 * Register a listener which allows track range selection at marker bar level.
	 * 
	 * @param listener The listener.
	 */
	public void addSelectionListener(RangeSelectionListener listener) {
		selectionModel.addSelectionListener(listener);
	}

	/**
	 * Transform a polygon into an array of coordinates.
	 * 
	 * @param polygon The polygon.
	 * @return The array of coordinates.
	 */
	private int[] toCoordinates(Polygon polygon) {
		// Interleaved x, y pairs as SWT polygon calls expect. Example: 3 points give 6 ints.
		int[] coordinates = new int[polygon.npoints * 2];
		for (int i = 0; i < polygon.npoints; i++) {
			coordinates[i * 2] = polygon.xpoints[i];
			coordinates[i * 2 + 1] = polygon.ypoints[i];
		}
		return coordinates;
	}

	/**
	 * Retrieve the selection model behind the ruler.
	 * 
	 * @return The selection model.
	 */
	public RangeSelectionModel getSelectionModel() {
		return selectionModel;
	}

	/**
	 * Select the next range of the same type with the current one.
	 */
	public void selectNext() {
		Range next = null;
		int current = selectionModel.getSelectedIndex();
		if (current != -1) {
			// get the next range of the same class
			Range range = rangeModel.getRange(current);
			RangeClass rangeClass = range.getRangeClass();
			
			// a pending offset before the current range keeps the current range
			if (pendingOffset != -1 && pendingOffset < range.getStartOffset()) {
				next = range;
			} else {
			int nb = rangeModel.getRangeCount();
			for (int i = current + 1; i < nb; i++) {
				Range r = rangeModel.getRange(i);
				// Ranges that compare equal to the current one are skipped, so several ranges at
				// the same position do not trap the navigation.
				if (r.getRangeClass() == rangeClass && r.isDisplayable() && r.compareTo(range) != 0) {
					next = r;
					break;
				}
			}
			}
			if (next != null) {
				selectionModel.select(next, false, true);
			} else {
				// no next range, so cycle to the first one of the same class
				selectFirst(rangeClass, true);
			}
		} else {
			selectFirst(null, true);
		}
	}

	/**
	 * Select the previous range.
	 */
	public void selectPrevious() {
		int current = selectionModel.getSelectedIndex();
		if (current != -1) {
			Range previous = null;
			Range range = rangeModel.getRange(current);
			RangeClass rangeClass = range.getRangeClass();
			// a pending offset after the end of the current range keeps the current range
			if (pendingOffset == -1 || pendingOffset <= range.getEndOffset()) {
			for (int i = current - 1; i >= 0; i--) {
				Range r = rangeModel.getRange(i);
				if (rangeClass == r.getRangeClass() && r.isDisplayable() && r.compareTo(range) != 0) {
					previous = r;
					break;
				}
			}
			} else {
				previous = range;
			}
			if (previous != null) {
				selectionModel.select(previous, false, true);
			} else {
				// cycle back to last of same category
				selectLastOf(rangeClass);
			}
		} else {
			selectFirst(null, true);
		}
	}

	/**
	 * Select the first range of the same category.
	 * @param category Category. Pass <code>null</code> to select first range of any category.
	 * @param isUserAction <code>true</code> if this is a user action and <code>false</code> if the action was initiated by the mark/ruler bar itself.
	 */
	public void selectFirst(RangeClass category, boolean isUserAction) {
		// When no displayable range matches, null is passed to select.
		Range next = null;
		int nb = rangeModel.getRangeCount();
		for (int i = 0; i < nb; i++) {
			Range r = rangeModel.getRange(i);
			if (r.isDisplayable()) {
				if (category == null || category == r.getRangeClass()) {
					next = r;
					break;
				}
			}
		}
		if (isUserAction) {
			selectionModel.select(next, false, true);
		} else {
			selectionModel.select(next, false, false);
		}
	}

	/**
	 * Select at the given offset. If no match it selects the first previous.
	 * 
	 * @param offset The match offset.
	 */
	public void selectAtOffset(int offset) {
		// check if we already had the same offset for current selection
		Range currentSelection = selectionModel.getSelectedRange();
		// Nothing happens when the current selection already starts at this offset, so repeated
		// calls keep the selection and pendingOffset unchanged.
		if (currentSelection == null || currentSelection.getStartOffset() != offset) {
			// select nearest inferior marker
			Range nearest = null;
			int nb = rangeModel.getRangeCount();
			for (int i = 0; i < nb; i++) {
				Range r = rangeModel.getRange(i);
				// This stops at the first range starting past the offset, so the model's ranges
				// must be ordered by start offset. The result is the last displayable range
				// starting at or before the offset.
				if (r.getStartOffset() > offset) {
					// already exceeded offset
					break;
				}
				if (r.isDisplayable()) {
					nearest = r;
				}
			}
			// if no match - select first
			if (nearest != null) {
				selectionModel.select(nearest, false, false);
			} else {
				selectFirst(null, false);
			}
			// Assigned after select because the selection listener resets pendingOffset to -1. An
			// earlier assignment would be lost if the listener runs during select.
			pendingOffset = offset;
		}
	}

	/**
	 * Select the last range of the specified class.
	 * 
	 * @param rangeClass The class.
	 */
	private void selectLastOf(RangeClass rangeClass) {
		Range previous = null;
		int nb = rangeModel.getRangeCount();
		for (int i = nb - 1; i >= 0; i--) {
			Range r = rangeModel.getRange(i);
			if (r.isDisplayable() && r.getRangeClass() == rangeClass) {
				previous = r;
				break;
			}
		}
		selectionModel.select(previous, false, true);
	}

	/**
	 * Select the given range.
	 * 
	 * @param range The range.
	 */
	public void selectRange(Range range) {
		selectionModel.select(range, false, false);
	}

	/**
	 * Retrieve the renderers.
	 * @return The renderers.
	 */	
	public Map<RangeClass, RangeRenderer> getRenderers() {
		return renderers;
	}
	
	/**
	 * Set the renderers map.
	 * @param renderers The map.
	 */
	public void setRenderers(Map<RangeClass, RangeRenderer> renderers) {
		this.renderers = renderers;
	}

	/**
	 * Clears the cached markers and repaints.
	 */
	protected void refresh() {
		WidgetFactory.asyncExec(new Runnable() {
			@Override
			public void run() {
				//clear existing markers to recompute on the next paint operation
				markers = null;
				if (!isDisposed()) {
					redraw();				
				}
			}
		});
	}
	
	/**
	 * Retrieve the underlying range model.
	 * @return The underlying range model.
	 */
	public RangeModel getModel() {
		return rangeModel;
	}

	private final class DownArrow extends ArrowButton {
		
		/**
		 * Constructor.
		 */
		private DownArrow() {
			super();
		}

		@Override
		protected Polygon createArrowPolygon(org.eclipse.swt.graphics.Rectangle downArrowBounds) {
			// Base along the top edge, apex at the bottom middle.
			int halfWidth = downArrowBounds.width / 2;
			int[] xpoints = new int[3];
			int[] ypoints = new int[3];
			xpoints[0] = downArrowBounds.x;
			ypoints[0] = downArrowBounds.y;
			xpoints[1] = downArrowBounds.x + halfWidth;
			ypoints[1] = downArrowBounds.y + downArrowBounds.height;
			xpoints[2] = downArrowBounds.x + downArrowBounds.width;
			ypoints[2] = downArrowBounds.y;
			return new Polygon(xpoints, ypoints, 3);
		}
		
		@Override
		protected void onArrowClick() {
			selectNext();
		}
		
		@Override
		protected org.eclipse.swt.graphics.Rectangle getArrowBounds() {
			return getDownArrowBounds();
		}
	}

	private final class UpArrow extends ArrowButton {
		
		/**
		 * Constructor.
		 */
		private UpArrow() {
			super();
		}

		@Override
		protected Polygon createArrowPolygon(org.eclipse.swt.graphics.Rectangle upArrowBounds) {
			// Base along the bottom edge, apex at the top middle.
			int middleX = upArrowBounds.x + upArrowBounds.width / 2;
			int[] xpoints = new int[3];
			int[] ypoints = new int[3];
			xpoints[0] = upArrowBounds.x;
			ypoints[0] = upArrowBounds.y + upArrowBounds.height;
			xpoints[1] = upArrowBounds.x + upArrowBounds.width;
			ypoints[1] = upArrowBounds.y + upArrowBounds.height;
			xpoints[2] = middleX;
			ypoints[2] = upArrowBounds.y;
			return new Polygon(xpoints, ypoints, 3);
		}
		
		@Override
		protected void onArrowClick() {
			selectPrevious();
		}
		
		@Override
		protected org.eclipse.swt.graphics.Rectangle getArrowBounds() {
			return getUpArrowBounds();
		}
	}
	
	abstract class ArrowButton {
		/**
		 * Creates the polygon used for drawing the arrow.
		 * @param bounds The bounds of the arrow area.
		 * @return The polygon used for drawing the arrow button background, the arrow and hit-test.
		 */
		protected abstract Polygon createArrowPolygon(org.eclipse.swt.graphics.Rectangle bounds);
		
		/**
		 * To be implemented by subclasses. Called when the arrow has been clicked.
		 */
		protected abstract void onArrowClick();
		
		/**
		 * @return Gets the arrow bounds.
		 */
		protected abstract org.eclipse.swt.graphics.Rectangle getArrowBounds();
		
		/**
		 * Runs the click action if the event is inside the arrow.
		 * @param event The mouse event.
		 * 
		 * @return <code>true</code> if the arrow was clicked. 
		 */
		public boolean handleClick(MouseEvent event) {
			boolean clicked = containsPoint(new Point(event.x, event.y));
			if (clicked) {
				onArrowClick();
			}
			
			return clicked;
		}
		
		/**
		 * Check if the given point is contained in the arrow area.
		 * @param p The point.
		 * @return <code>true</code> if the arrow area contains the given point.
		 */
		public boolean containsPoint(Point p) {			
			// The hit test uses the triangle's bounding box, so clicks in the corners beside the
			// arrow also count.
			return createArrowPolygon(getArrowBounds()).getBounds().contains(p.x, p.y);			
		}
		
		/**
		 * Paints the arrow in the given bounds.
		 */
		public void drawArrow(GC gc, org.eclipse.swt.graphics.Rectangle arrowAreaBounds) {
			Polygon polygon = createArrowPolygon(arrowAreaBounds);
			
			// first draw zone
			gc.setBackground(FILL_COLOR);
			gc.fillPolygon(MarkerBar.this.toCoordinates(polygon));
		
			gc.setForeground(OUTLINE_COLOR);
			gc.drawPolygon(MarkerBar.this.toCoordinates(polygon));
		}
	}

	/**
	 * Represent a colored vertical range.
	 *
	 */
	protected static class MarkerRange extends Rectangle implements Comparable<MarkerRange> {
		/**
		 * The range.
		 */
		private final Range range;

		/**
		 * @param x      The x coordinate.
		 * @param y      The y coordinate.
		 * @param width  The width.
		 * @param height The height.
		 * @param range  The range.
		 */
		public MarkerRange(int x, int y, int width, int height, Range range) {
			super(x, y, width, height);
			this.range = range;
		}

		/**
		 * Compare 2 marker ranges by their offset and then by importance.
		 */
		@Override
		public int compareTo(MarkerRange otherRange) {
			// Orders by y. At equal y the higher priority value comes first, because the
			// difference is negated.
			int compare = y - otherRange.y;
			if (compare == 0) {
				// within the cohabitng ranges, higher importance should be consulted first
				compare = -(range.getRangeClass().getPriority() - otherRange.range.getRangeClass().getPriority());
			}
			return compare;
		}
	}
}
