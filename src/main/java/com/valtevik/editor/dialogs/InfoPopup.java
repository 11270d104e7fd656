/*
 * Shows one pop-up shell near an anchor point, with the text either as HTML in an embedded browser
 * or in a read-only wrapped Text, then sizes and places it. The static current field limits
 * pop-ups to one at a time: show creates one only while current is null, and the dispose listener
 * added by setVisible(true) clears it. While visible, display-wide filters close the pop-up on
 * Escape or a click outside it. F2 on a non-resizable pop-up is handed to the CloseListener, which
 * PopupReopener uses with a PopupHolder to dispose the pop-up and build a replacement with the
 * same anchor and content.
 */
package com.valtevik.editor.dialogs;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.jface.internal.text.html.BrowserInformationControl;
import org.eclipse.jface.internal.text.html.BrowserInformationControlInput;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;
import ro.dalvetec.exml.view.graphics.Dimension;
import ro.dalvetec.ui.LocationUtil;
import ro.dalvetec.ui.html.HtmlTextReader;
import ro.dalvetec.ui.html.HtmlUtil;
import ro.dalvetec.xml.XmlUtil;

public class InfoPopup extends Shell {
	
	protected static final Messages messages = MessagesProvider.getMessages();
	
	private static final Logger logger = Logger.getLogger(InfoPopup.class.getName());
	
	private Control content;
	private boolean focusable = false;
	/**
	 * Closes the pop-up through closePopup when the browser content fires the callback; it is
	 * attached to the browser in the constructor and removed in the dispose listener set up by
	 * setVisible.
	 */
	BrowserUtil.LocationListener locationListener = new BrowserUtil.LocationListener(
				new BrowserUtil.CloseCallback() {
					@Override
					public void onClose() {
						closePopup();
					}
				});

	private final String contentText;
	private Control anchorControl;
	private final int anchorX;
	private final int anchorY;
	private final CloseListener closeListener;
	private final BoundsAdjuster boundsAdjuster;
	/**
	 * The one open pop-up, shared by all instances; show, closePopup, the mouse filter and
	 * PopupReopener read or replace it.
	 */
	private static InfoPopup current;
	/**
	 * Static, so it holds the flag of the most recently constructed pop-up; PopupReopener passes
	 * it on when rebuilding.
	 */
	private static boolean htmlMode;
	
	/**
	 * Show an info popup window at the specified coordinates.
	 * Only one popup can be open at a time. 
	 * @param parent Parent control.
	 * @param style Style flags (SWT.RESIZE, SWT.MODELESS, SWT.BORDER, SWT.TITLE, SWT.ON_TOP, SWT.TOOL, and SWT.NO_TRIM).
	 * @param x Anchor X.
	 * @param y Anchor Y.
	 * @param content Content text (can be HTML).
	 * @param closeListener Called when F2 is pressed if the window is not focusable.
	 * @param boundsAdjuster Allows another component to alter the location of a reopened popup. 
	 * @param htmlMode If true then the text will be transformed in a HTML.
	 */
	public static InfoPopup show(
		final Control parent,
		int style,
		int x, int y,
		final String content,
		final CloseListener closeListener,
		final BoundsAdjuster boundsAdjuster,
		boolean htmlMode
	) {
		// Returns null without creating anything while another pop-up is still recorded in
		// current, so callers must handle a null result.
		InfoPopup result = null;
		if(current == null) {
			current = new InfoPopup(parent, style, x, y, content, closeListener, boundsAdjuster, htmlMode);
			result = current;
		}
		return result;
	}
	
	private InfoPopup(
			final Control parent,
			int style,
			int x, int y,
			String contentText,
			final CloseListener closeListener,
			BoundsAdjuster boundsAdjuster,
			boolean htmlMode
	) {
		super(parent.getShell(), style);
		
		InfoPopup.htmlMode = htmlMode;
		this.anchorX = x;
		this.anchorY = y;
		this.boundsAdjuster = boundsAdjuster;
		this.contentText = contentText;
		this.anchorControl = parent;
		// Only a resizable style counts as focusable; a non-focusable pop-up shows the F2 hint and
		// routes F2 to the close listener.
		this.focusable = (style & SWT.RESIZE) == SWT.RESIZE;
		this.closeListener = closeListener;
		
		FillLayout fillLayout = new FillLayout();
		fillLayout.marginHeight = 1;
		fillLayout.marginWidth = 1;
		setLayout(fillLayout);
		
		Point preferredSize = null;		
		
		// Text that HtmlUtil already recognises as HTML is used as is; plain text is wrapped by
		// toHtml only when htmlMode is set.
		boolean isHtml = HtmlUtil.isHtml(contentText); 
		if(! isHtml && htmlMode) {
			// If in HTML mode put the text in HTML.
			contentText = toHtml(contentText);
			isHtml = true;
		}

		// Checked separately from the content type: HTML with no browser support falls through to
		// the Text control with its tags stripped.
		boolean htmlAvailable = isHtmlAvailable(parent.getShell()); 
		if(isHtml && htmlAvailable) {
			// Use if HTML AND supported by the implementation 
			Composite cmp = WidgetFactory.createComposite(this, 1, 0);
			cmp.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			
			// createBrowser may return null, in which case content stays null and the Text branch
			// below replaces it.
			content = BrowserUtil.createBrowser(cmp, SWT.NONE);
			if(content != null) {
				GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
				content.setLayoutData(gd);
			}
			
			if((style & SWT.RESIZE) != SWT.RESIZE) {
				WidgetFactory.addSpacer(cmp);
				
				// Hint that users can press F2 to focus the popup
				Label hint = new Label(cmp, SWT.NONE);
				hint.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, true, false));
				hint.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
				hint.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
				hint.setText(messages.getTranslation("Press_F2_for_focus"));
				FontData fontData = hint.getFont().getFontData()[0];
				fontData.setHeight(8);
				// The font is created here, so it is disposed together with the label to release
				// the graphics resource.
				final Font hintFont = new Font(Display.getDefault(), fontData);
				hint.setFont(hintFont);
				hint.addDisposeListener(new DisposeListener() {
					
					@Override
					public void widgetDisposed(DisposeEvent e) {
						hintFont.dispose();
					}
				});
			}
			
			// A separate information control, parented to this shell, is filled with the same text
			// only to measure it; its size hint becomes the starting preferred size.
			BrowserInformationControl browserInformationControl = createInfoControl();
			browserInformationControl.setInformation(contentText);
			preferredSize = browserInformationControl.computeSizeHint();
		}
		
		if(isHtml && content != null) {
			BrowserUtil.setContent((Browser)content, contentText, true);
			BrowserUtil.addLocationListener(((Browser)content), locationListener);
		} else {
			// Use text control for HTML (cannot show).
			// OR for plain text.
			content = new Text (this, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
			if(isHtml) {
				// Strip html.
				contentText = HtmlUtil.stripHtml(contentText);
			}
			((Text)content).setText(contentText);
		}
		content.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		content.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		
		// Text path: a natural size of 700 by 120 is recomputed with the width fixed at 450, which
		// wraps the text and may make it taller; a height above 300 is then recomputed at 300.
		if(!isHtml || !htmlAvailable) {
			preferredSize = computeSize(SWT.DEFAULT, SWT.DEFAULT);
			// Use a smaller size if not in HTML mode.
			if(preferredSize.x > 450) {
				preferredSize = computeSize(450, SWT.DEFAULT);
			}
			if(preferredSize.y > 300) {
				preferredSize = computeSize(preferredSize.x, 300);
			}
		} else {
			// HTML path: the measured hint gains 30 pixels each way and is capped at 600 by 300,
			// so 590 by 200 becomes 620 by 230, then 600 by 230.
			if(preferredSize == null) {
				preferredSize = computeSize(450, 300);
			} else {
				// Compensate with some room for page content.
				preferredSize.y += 30;
				preferredSize.x += 30;
				
				if(preferredSize.x > 600)
					preferredSize.x = 600;
				if(preferredSize.y > 300)
					preferredSize.y = 300;
			}
		}
		
		if((style & SWT.RESIZE) == SWT.RESIZE) {
			// Add a little room for a scroll bar.
			preferredSize.x += 20;
		}
		
		// x and y are relative to the parent control and are converted to display coordinates
		// before placement.
		Point anchor = parent.toDisplay(x, y);

		Rectangle clientArea = Display.getDefault().getBounds();
		Rectangle initialBounds = new Rectangle(anchor.x, anchor.y, preferredSize.x, preferredSize.y);
		// LocationUtil gets the display bounds, a 20 by 20 anchor box at the anchor point and the
		// wanted size; its result is then shifted down by the box's 20-pixel height.
		ro.dalvetec.exml.view.graphics.Rectangle newBounds = LocationUtil.computeBounds(
				new ro.dalvetec.exml.view.graphics.Rectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height), 
				new ro.dalvetec.exml.view.graphics.Rectangle(initialBounds.x, initialBounds.y, 20, 20), 
				new Dimension(initialBounds.width, initialBounds.height));
		setBounds(new Rectangle(newBounds.x, newBounds.y + 20, newBounds.width, newBounds.height));
	}

	/**
	 * setInformation runs the text through HtmlUtil.prepareHtml and BrowserUtil.styleHtml before
	 * handing it on; computeSizeHint measures the text itself when it can reach the superclass
	 * text layout.
	 */
	private BrowserInformationControl createInfoControl() {
		BrowserInformationControl browserInformationControl = new BrowserInformationControl(
				InfoPopup.this, JFaceResources.DIALOG_FONT,	false) {

			@Override
			public void setInformation(String content) {
				content = HtmlUtil.prepareHtml(content);
				
				content = BrowserUtil.styleHtml(content);
				
				super.setInformation(content);
				addLocationListener(new BrowserUtil.LocationListener(null));
			}

			@Override
			public Point computeSizeHint () {
				Point sizeConstraints = this.getSizeConstraints();
				
				Rectangle computeTrim = computeTrim();
				int trimHeight = computeTrim.height;

				// Measures the plain text extracted from the HTML rather than the markup; if
				// reading fails the text is treated as empty.
				BrowserInformationControlInput browserInput = (BrowserInformationControlInput)getInput();
				String information = browserInput.getHtml();
				TextPresentation presentation = new TextPresentation();
				
				HtmlTextReader reader = new HtmlTextReader(new StringReader(information));
				String textContent;
				try {
					textContent = reader.readText();
				} catch (IOException e) {
					textContent = "";
				}
				// layout stays null if the field lookup throws, and then the superclass hint is
				// returned unchanged.
				TextLayout layout = null;
				try {
					// Need to call it via reflection because it is private in SuperClass...
					Class<?> superClass = Class.forName("org.eclipse.jface.internal.text.html.BrowserInformationControl");
					Field declaredField = superClass.getDeclaredField("fTextLayout");
					if(declaredField != null) {
						declaredField.setAccessible(true);
						layout = (TextLayout) declaredField.get(this);
					}
				} catch (Throwable t) {
					 if(logger.isDebugEnabled()) { 
		                   logger.debug(t, t);
		             }
				}
				if(layout != null) {
					// Fixing the width at 500 makes the layout wrap, so the measured height is the
					// wrapped height.
					layout.setWidth(500);
					layout.setText(textContent);
					Iterator<StyleRange> allStyleRangeIterator = presentation.getAllStyleRangeIterator();
					while (allStyleRangeIterator.hasNext()) {
						StyleRange range = allStyleRangeIterator.next();
						if(range.fontStyle == SWT.BOLD) {
							String dialogFont = JFaceResources.DIALOG_FONT;
							JFaceResources.getFont(dialogFont);
							Font font = JFaceResources.getFontRegistry().getBold(dialogFont);
							layout.setStyle(new TextStyle(font, null, null), range.start, range.start + range.length - 1);
						}
					}
					
					Rectangle containerSize = layout.getBounds();
					
					// The width is the widest line's right edge, with the leading image width
					// added to the first line only.
					int lineCount = layout.getLineCount();
					int textWidth = 0;
					for (int i = 0; i < lineCount; i++) {
						Rectangle rect = layout.getLineBounds(i);
						int l = rect.x + rect.width;
						if(i == 0) {
							l += browserInput.getLeadingImageWidth();
						}
						textWidth = Math.max(textWidth, l);
					}
					containerSize.width = textWidth;
					
					layout.setText("");

					// Example: text 300 wide and 100 high with a trim height of 10 gives 315 by
					// 125; with no constraints and above the 80 by 50 floor, that is the result.
					int minWidth = containerSize.width;
					int minHeight = trimHeight + containerSize.height;
				
					minWidth += 15;
				
					minHeight += 15;
					
					// Trim width is added only when a width constraint exists, and each constraint
					// can only shrink the size.
					if (sizeConstraints != null) {
						if (sizeConstraints.x != SWT.DEFAULT) 
							minWidth = Math.min(sizeConstraints.x, minWidth + computeTrim.width);
						
						if (sizeConstraints.y != SWT.DEFAULT) 
							minHeight = Math.min(sizeConstraints.y, minHeight);
					}
					
					minWidth = Math.max(80, minWidth);
					minHeight = Math.max(50, minHeight);
					
					return new Point(minWidth, minHeight);
				} else {
					return super.computeSizeHint();
				}
			}
		};
		
		
		return browserInformationControl;
	}
	
	/**
	 * Each call with true adds a pair of display filters and a dispose listener; the filters see
	 * every key and mouse press on the default display until this pop-up is disposed.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			final Listener listener = new Listener() {
				public void handleEvent(Event e) {
					if (SWT.KeyDown == e.type &&
							SWT.F2 == e.keyCode && 
							e.stateMask == 0) {
						// Unmodified F2 is consumed only for a non-focusable pop-up with a close
						// listener; otherwise it passes through.
						if(!focusable && closeListener != null) {
							// Do NOT dispatch the shell-activation event if a close listener is defined for focus events.
							e.doit = false;
							closeListener.onClose();
						}
					} else if (SWT.MouseDown == e.type) {
						// The click position is relative to the widget that received it, so it is
						// converted to display coordinates before testing against the pop-up
						// bounds.
						if(current != null && !current.isDisposed()) {
							Rectangle bounds = current.getBounds();
							Point location = new Point(e.x, e.y);

							if(e.widget instanceof Control) {
								Control widget = (Control) e.widget;
								location = widget.toDisplay(location);
							}
							// Mouse clicks OUTSIDE the pop-up. 
							if(!bounds.contains(location)) {
								InfoPopup.this.closePopup();
							}
						}
					} else if (SWT.ESC == e.keyCode) {
						// Escape close the pop-up.
						InfoPopup.this.closePopup();
					}
				}
			};
			final Display display = Display.getDefault();
			display.addFilter(SWT.KeyDown, listener);
			display.addFilter(SWT.MouseDown, listener);
			this.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					display.removeFilter(SWT.KeyDown, listener);
					display.removeFilter(SWT.MouseDown, listener);
					if(content instanceof Browser) {
						if(!content.isDisposed()) {
							((Browser)content).removeLocationListener(locationListener);
						}
					}
					// Clearing current here is what lets show create the next pop-up.
					current = null;
				}
			});
		}
		super.setVisible(visible);
	}

	public boolean isFocusable() {
		return focusable;
	}
	
	/**
	 * Deferred through WidgetFactory.runLater so it can be called from inside filters and
	 * listeners; it closes whichever pop-up is current when it runs, which may not be this
	 * instance.
	 */
	public void closePopup() {
		WidgetFactory.runLater(new Runnable() {
			
			@Override
			public void run() {
				if(current != null && !current.isDisposed()) {
					current.close();
				}
			}
		});
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Identity comparison against the object stored by setData.
	 */
	public boolean isTooltipCell(ViewerCell cell) {
		return cell.getElement() == content.getData("_TOOLTIP");
	}

	/**
	 * Overrides Shell.setData and stores the value on the content control instead, which is where
	 * isTooltipCell looks for it.
	 */
	public void setData(Object data) {
		content.setData("_TOOLTIP", data);
	}
	
	private boolean isHtmlAvailable(Shell parent) {
		return BrowserInformationControl.isAvailable(parent);
	}
	
	private String getContentText() {
		return contentText;
	}

	private Point getAnchorPoint() {
		return new Point(anchorX, anchorY);
	}

	private Control getAnchorControl() {
		return anchorControl;
	}
	
	private BoundsAdjuster getBoundsAdjuster() {
		return boundsAdjuster;
	}
	
	/**
	 * Escapes first so the tags and entities added afterwards are not escaped themselves; then in
	 * "a  b" both spaces touch another space and become &nbsp;, while the single space in "a b"
	 * stays breakable.
	 */
	private String toHtml(String text) {
		StringBuilder textBuilder = new StringBuilder();

		text = XmlUtil.escape(text);

		text = text.replaceAll("\u00c3\u00af\u00c2\u00bf\u00c2\u00bd", "-");
		text = text.replaceAll("\n", "<br/>");


		// Replace the spaces of consecutive space runs with non-breaking spaces.
		text = text.replaceAll("((?<= ) | (?= ))", "&nbsp;");
	
		textBuilder.append("<html><body>");
		textBuilder.append(text);
		textBuilder.append("</body></html>");
		
		return textBuilder.toString();
	}
	
	/**
	 * Helper class that creates a copy of the popup when the close event is received.
	 */
	public static class PopupReopener implements CloseListener {

		/**
		 * Holds the pop-up currently shown, so onClose can find the one to replace and later calls
		 * see the replacement.
		 */
		private PopupHolder popupHolder;

		public PopupReopener(PopupHolder popupHolder) {
			this.popupHolder = popupHolder;
		}

		@Override
		public void onClose() {

			// Anchor, content and adjuster are read from the old instance's plain fields, which
			// stay readable after dispose.
			final InfoPopup infoPopup = popupHolder.getPopup();
			BoundsAdjuster boundsAdjuster = infoPopup.getBoundsAdjuster();
			
			infoPopup.dispose();

			// Passes itself as close listener so the rebuilt pop-up is handled by this same
			// reopener; the constructor is called directly, bypassing the single-pop-up check in
			// show.
			InfoPopup newInlinePopup = new InfoPopup(infoPopup.getAnchorControl(), 786452, 
					infoPopup.getAnchorPoint().x, infoPopup.getAnchorPoint().y, 
					infoPopup.getContentText(),
					this, boundsAdjuster, htmlMode);
	
			Point adjustedBounds = null;
			// The adjuster may move the pop-up by returning a location, or keep the computed one
			// by returning null.
			if(boundsAdjuster != null) {
				adjustedBounds = boundsAdjuster.adjust(newInlinePopup.getBounds());
			}
			if(adjustedBounds != null) {
				newInlinePopup.setLocation(adjustedBounds);
			}

			newInlinePopup.open();
			popupHolder.setPopup(newInlinePopup);
			// Registers the replacement as current by hand, because only show sets it;
			// setVisible(true) then installs its filters and dispose listener.
			current = newInlinePopup;

			current.setVisible(true);
		}

	}

	/**
	 * Data holder to support a self-closing pop-up window
	 */
	public static class PopupHolder {
		private InfoPopup popup;
	
		public InfoPopup getPopup() {
			return popup;
		}
	
		public void setPopup(InfoPopup popup) {
			this.popup = popup;
		}
	
	}

	/**
	 * Called with the rebuilt pop-up's bounds; a returned point becomes its new location.
	 */
	public interface BoundsAdjuster {
		Point adjust(Rectangle bounds);
	}


	public interface CloseListener {
		void onClose();
	}
}
