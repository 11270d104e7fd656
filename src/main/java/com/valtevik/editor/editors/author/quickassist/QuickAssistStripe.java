package com.valtevik.editor.editors.author.quickassist;

import com.valtevik.editor.ColorUtil;
import com.valtevik.editor.dialogs.EditorIcons;
import com.valtevik.editor.editors.xsd.view.SmartScrollableCanvas;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import ro.dalvetec.ecss.component.AuthorComponent;
import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;
import ro.dalvetec.exml.editor.quickassist.QuickAssistHandler;
import ro.dalvetec.exml.editor.quickassist.QuickAssistProposal;
import ro.dalvetec.exml.editor.quickassist.QuickAssistProposalsListener;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.view.graphics.Rectangle;
import ro.dalvetec.ui.colors.ThemeColors;

/**
 * A narrow canvas used as a stripe to notify that quick assist or quick fix proposals are available
 * at a location in the document.
 * 
 */
public class QuickAssistStripe extends SmartScrollableCanvas implements QuickAssistProposalsListener {
	
	/**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(QuickAssistStripe.class.getName());
  /**
   * I18N messages.
   */
  protected static final Messages messages = MessagesProvider.getMessages();
	/**
	 * A cached image used to indicate an error.
	 */
	private Image errorImage = EditorIcons.ERROR.createImage();
	/**
	 * A cached image use to indicate a notification.
	 */
	private static final Image notificationImage = EditorIcons.NOTIFICATION.createImage();
	
	/**
	 * The image currently used by the stripe. 
	 */
	protected Image currentIcon;
	
	/**
	 * The list of proposals to notify the user that there are.
	 */
	private final List<QuickAssistProposal> proposals = new ArrayList<QuickAssistProposal>();

	/**
	 * The offset to which the stripe is bound.
	 */
	protected int offset = -1;
	
	/**
	 * The bounds of the image inside the stripe.
	 */
	protected Rectangle iconBounds;
	
	/**
	 * The margin.
	 */
	protected static final int margin = 2;
	
	/**
	 * Quick assistant handler.
	 */
	private QuickAssistHandler quickAssistHandler;
	
	/**
	 * Associated author component.
	 */
	private AuthorComponent authorComponent;

	/**
	 * Constructor.
	 * 
	 * @param parent 				Parent component.
	 * @param authorComponent 		The Author component.
	 * @param style					The scroll options passed to the canvas.
	 * 
	 */
	public QuickAssistStripe(Composite parent, final AuthorComponent authorComponent, SmartScrollableCanvas.ScrollOptions style) {
		super(parent, new SmartScrollableCanvas.BoundsProvider() {
			@Override
			public org.eclipse.swt.graphics.Rectangle computeBounds() {
				Rectangle ca = authorComponent.getSize();
				// The stripe is as wide as the notification image plus a margin on each side (a
				// 16-pixel image gives 20 pixels) and as tall as the author component. The width
				// uses the notification image even when the error icon is shown.
				return new org.eclipse.swt.graphics.Rectangle(0, 0, notificationImage.getBounds().width + 2 * margin, ca.height);
			}
		}, style);
		
		this.authorComponent = authorComponent;
		
		// When the workbench provides its shared fixable-error image, it replaces the error icon
		// created at field initialization, which is released.
		Image image = PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJS_FIXABLE_ERROR");
		if (image != null) {
			errorImage.dispose();
			errorImage = image;
		}
		
		addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Button 3 counts as a right click, which handleClick ignores, so only other
				// buttons open the proposals.
				handleClick(e.x, e.y, e.button == 3);
			}
			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		addMouseMoveListener(new MouseMoveListener() {

			@Override
			public void mouseMove(MouseEvent e) {
				// Only the vertical range of the icon is tested, so any x across the stripe counts
				// as a hit. A null iconBounds means no icon has been painted since the last
				// proposals change.
				if (iconBounds != null && iconBounds.y <= e.y && e.y <= iconBounds.y + iconBounds.height) {
					setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
					setToolTipText(getTooltipText());
				} else {
					setToolTipText(null);
					setCursor(null);
				}
			}
		});

	}

	/**
	 * Get the tooltip text that indicates the list of proposals. Lists a maximum of 3 proposals.
	 * @return The tooltip text.
	 */
	public String getTooltipText() {
		// At most three proposals are listed. For example, 5 proposals give three lines plus "...
		// (2 more)". The heading follows the kind of the first proposal.
		int length = proposals.size();
		if (length > 0) {
			StringBuilder tooltip;
			if (proposals.get(0).isQuickFix()) {
				tooltip = new StringBuilder(messages.getString("Quick_fix_stripe_tooltip"));
			} else {
				tooltip = new StringBuilder(messages.getString("Quick_assist_stripe_tooltip"));
			}
			tooltip.append(":");
			for (int i = 0; i < length && i < 3; i++) {
				tooltip.append("\n - ");
				tooltip.append(proposals.get(i).getDisplayText());
			}
			if (length > 3) {
				tooltip.append("\n...")
					.append(" (")
					.append(length - 3)
					.append(' ')
					.append(messages.getString("More").toLowerCase())
					.append(')');
			}
			return tooltip.toString();
		}
		// With no proposals there is no tooltip. A null here clears the tooltip when set by the
		// mouse listener.
		return null;
	}

	@Override
	protected void paintContent(GC gc, org.eclipse.swt.graphics.Rectangle clip) {
		Rectangle bLocation = null;
		// An offset of -1 means there are no proposals, so nothing is mapped to the view and no
		// icon is drawn.
		if (offset >= 0) {
			bLocation = authorComponent.modelToView(offset);
		}
		
		// The caller's background is restored in the finally block, so the GC is handed back
		// unchanged even if drawing fails.
		Color background = gc.getBackground();
		
		try {
			gc.setBackground(ColorUtil.toColor(ThemeColors.getInstance().getBackgroundColor()));
			gc.fillRectangle(getClientArea());
			
			// The icon is drawn only when the anchored location's y falls within the clip. Its y
			// is stored relative to the clip, which is also what the mouse tests compare against.
			if (bLocation != null && clip.y <= bLocation.y && bLocation.y <= clip.y + clip.height) {
				
				iconBounds = new Rectangle(0, bLocation.y - clip.y, currentIcon.getBounds().width, currentIcon.getBounds().height);
				gc.drawImage(currentIcon, iconBounds.x, iconBounds.y);
			}
		} finally {
			gc.setBackground(background);
		}
	}

	/**
	 * Handle click inside the stripe.
	 * @param x Position x.
	 * @param y Position y.
	 * @param rightClick <code>true</code> if an extra popup menu was requested by the user.
	 */
	public void handleClick(int x, int y, boolean rightClick) {
		if (!rightClick) {
			// The handler must have been set through setQuickAssistHandler before a left click
			// reaches the icon.
			if (iconBounds != null && iconBounds.y <= y && y <= iconBounds.y + iconBounds.height) {
				// Show the proposals in popup.
				quickAssistHandler.showQuickAssistProposals(true);
			}
		}
	}

	@Override
	public void proposalsChanged(List<QuickAssistProposal> proposals, int offset, int length) {
		if (logger.isDebugEnabled()) {
			logger.debug("proposalsChanged: " + proposals + " offset: " + offset +" length: " + length);
		}
		// The list is always cleared first. When the notification icon option is off it stays
		// empty, so no icon is shown whatever proposals arrive.
		this.proposals.clear();
		
		if (Options.getInstance().getBooleanProperty("editor.quick.assist.notification.icon")) {
			if (proposals != null && !proposals.isEmpty()) {
				this.proposals.addAll(proposals);
			}
		}
		
		// Start from the notification icon and no bounds. The next paint recomputes iconBounds.
		currentIcon = notificationImage;
		iconBounds = null;
		if (this.proposals.size() > 0) {
			int proposalOffset = offset;
			// A negative length means the range runs backwards from offset, so its start is offset
			// + length; for example, offset 50 with length -10 gives 40. That start is used only
			// when its view rectangle intersects the visible area; otherwise the given offset is
			// kept.
			if (length < 0) {
				proposalOffset += length;
			}
			// Use the start of the range only if it is visible.
			Rectangle visibleArea = authorComponent.getViewport().getVisibleRectangle();
			Rectangle bLocation = authorComponent.modelToView(proposalOffset);
			if (visibleArea != null && bLocation != null && visibleArea.intersects(bLocation)) {
				offset = proposalOffset;
			}
			this.offset = offset;
			// The error icon is chosen only by the kind of the first proposal.
			if (this.proposals.get(0).isQuickFix()) {
				currentIcon = errorImage;
			}
		} else {
			this.offset = -1;
		}
		
		// Notifications can arrive after the widget is gone, and SWT throws on calls to a disposed
		// widget.
		if (!isDisposed()) {
			redraw();
		}
	}

	/**
	 * Set the handler used for quick assist operation.
	 * @param quickAssistHandler the quickAssistHandler to set
	 */
	public void setQuickAssistHandler(QuickAssistHandler quickAssistHandler) {
		this.quickAssistHandler = quickAssistHandler;
	}
}
