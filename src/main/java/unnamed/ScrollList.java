/*
 * Shows Widgets stacked top to bottom in insertion order inside a padded box, shifted by a
 * scrollOffset that is zero or negative. One selected widget is enabled while the list is active.
 * Changes only set measureDirty, layoutDirty and scrollPending, and paint settles them in order:
 * measure, position, bring the selection into view, then position again. When the content is
 * taller than the list, items lose the scroll bar's width, and the bar takes taps and drags. Keys
 * reach the selected widget first, then the key listener, and only then move the selection or
 * scroll.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public class ScrollList extends Component implements Scrollable {

	private Vector items = new Vector();
	private Widget selected;
	private int itemSpacing = 0;
	private int viewBottom;
	/**
	 * 0 shows the top, and more negative values show further down. positionItems, scrollBy and
	 * selectNext keep it between height - contentHeight and 0.
	 */
	private int scrollOffset = 0;
	private Image background;
	private int backgroundColor = 0xffffff;
	private boolean scrollPending;
	private boolean layoutDirty;
	private ScrollBar scrollBar = new ScrollBar(this);

	static {
		MultiME.classLoaded("bn");
	}
	
	public ScrollList(Component parent) {
		super(parent);
	}
	
	/**
	 * Every item gets the same box: the list's inner width after any scroll bar, and its full
	 * inner height.
	 */
	private void layoutChildren() {
		for (int i = 0; i < items.size(); i++)
			((Widget)items.elementAt(i)).setBounds(x + paddingX, y + paddingY, 
				contentWidth - 2 * paddingX, height - 2 * paddingY);
	}
	
	public final void setActive(boolean focus) {
		super.setActive(focus);
		if (selected != null)
			selected.setEnabled(focus);
		if (focus && selected == null && parent != null)
			parent.setPosition(focusX, focusY);
	}
	
	/**
	 * The order of the two clamps matters: with content shorter than the list the first gives a
	 * positive offset, and the second returns it to 0. Example: height 100, contentHeight 300 and
	 * offset -250 give -200. Each item then sits its contentHeight plus itemSpacing below the
	 * previous one.
	 */
	private void positionItems() {
		layoutDirty = false;
		if (scrollOffset + contentHeight < height)
			scrollOffset = height - contentHeight;
		if (scrollOffset > 0)
			scrollOffset = 0;
		int itemY = y + paddingY + scrollOffset;
		for (int i = 0; i < items.size(); i++) {
			Widget w = (Widget)items.elementAt(i);
			w.setPosition(x + paddingX, itemY);
			itemY += w.contentHeight + itemSpacing;
		}
	}
	
	/**
	 * Example: paddingY 2 and three 30 px items with no spacing give contentHeight 94. In a list
	 * only 80 high, the items are narrowed by the 8 px track and laid out again. Always returns
	 * false.
	 */
	public final boolean measureContent() {
		int oldContentWidth = contentWidth;
		contentWidth = width;
		contentHeight = 2 * paddingY;
		for (int i = 0; i < items.size(); i++)
			contentHeight += ((Widget)items.elementAt(i)).contentHeight + itemSpacing;
		// Resize items for scroll bar
		if (contentHeight > height)
			contentWidth -= scrollBar.trackWidth;
		if (contentWidth != oldContentWidth)
			layoutChildren();
		updateScrollBar();
		return false;
	}
	
	private void updateScrollBar() {
		scrollBar.setup(x + width - scrollBar.trackWidth, y, height, height, contentHeight, scrollOffset);
	}
	
	public void paintContent(Graphics g) {
		if (background != null) {
			g.drawImage(background, x + width / 2, y + height / 2, Graphics.VCENTER | Graphics.HCENTER);
		} else if (Theme.listBackground != null) {
			g.drawImage(Theme.listBackground, x + width / 2, y + height / 2, Graphics.VCENTER | Graphics.HCENTER);
		} else {
			g.setColor(backgroundColor);
			g.fillRect(x, y, width, height);
		}
	}
	
	public final void paint (Graphics g) {
		// Loops because measuring can set measureDirty again.
		while (measureDirty) {
			measureDirty = false;
			measureContent();
		}
		if (layoutDirty)
			positionItems();
		// scrollToSelected reads the screen positions just computed and may change scrollOffset,
		// so a second positioning pass follows it.
		if (scrollPending)
			scrollToSelected();
		if (layoutDirty)
			positionItems();
			
		g.setClip(x, y, width, height);
		paintContent(g);
		// Paint the scroll bar
		if (contentHeight > height)
			scrollBar.paint(g);

		for (int i = 0; i < items.size(); i ++) {
			Widget w;
			if ((w = (Widget)items.elementAt(i)).screenY + w.contentHeight < y
					&& w.screenY - w.contentHeight >= viewBottom )
				continue;
			// The clip is reset for each item because a widget's paint may change it.
			g.setClip(x, y, width, height);
			w.paint(g);
		}
	}
	
	private int indexOfSelected() {
		return items.indexOf(selected);
	}
	
	private void scrollToSelected() {
		scrollPending = false;
		if (selected == null) return;
		// A widget's own box is the list's inner box, so this skips a widget that already
		// overflows the view at both ends.
		if (selected.screenY < selected.y
				&& selected.screenY + selected.contentHeight > selected.y + selected.height)
			return;
		// A widget taller than its box is aligned by its top, others by their bottom. Example:
		// viewBottom 200, screenY 180 and contentHeight 40 give offset -= 20, so the bottom lands
		// on 200. Clamping waits for positionItems.
		if (selected.screenY + selected.contentHeight > viewBottom) {
			if (selected.contentHeight > selected.height)
				scrollOffset -= (selected.screenY - (y + paddingY));
			else
				scrollOffset -= (selected.screenY + selected.contentHeight - viewBottom);
			layoutDirty = true;
		} else if (selected.screenY < y + paddingY) {
			if (selected.contentHeight > selected.height)
				scrollOffset += (viewBottom - selected.screenY - selected.contentHeight);
			else
				scrollOffset += (y - selected.screenY + paddingY);
			layoutDirty = true;
		}
		scrollBar.scrollPos = scrollOffset;
	}
	
	public final void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		viewBottom = y + height - paddingY;
		// The list is measured, relaid at the new width, then measured again, since relaid items
		// may report new heights. Positioning and scrolling wait for the next paint.
		measureContent();
		layoutChildren();
		measureContent();
		layoutDirty = true;
		scrollPending = true;
	}
	
	/**
	 * Only the selection is attached, and it is enabled only while the list is active. Passing
	 * null clears the selection.
	 */
	private void select(Widget w) {
		if (selected != null) {
			selected.attached = false;
			if (active)
				selected.setEnabled(false);
		}
		selected = w;
		if (w != null) {
			selected.attached = true;
			if (active)
				selected.setEnabled(true);
		}
		scrollPending = true;
	}
	
	private void selectIndex(int index) {
		select((Widget)items.elementAt(index));
	}
	
	public final void invalidate() {
		measureDirty = true;
		layoutDirty = true;
		scrollPending = true;
	}
	
	public final synchronized void addItem(Widget w) {
		items.addElement(w);
		// A visible list sizes the new widget now; otherwise the next setBounds does it. The first
		// widget added becomes the selection.
		if (visible) {
			w.setBounds(x + paddingX, y + paddingY, contentWidth - 2 * paddingX, height - 2 * paddingY);
			measureDirty = true;
		}
		if (items.size() == 1)
			select(w);
		layoutDirty = true;
		scrollPending = true;
		if (active)
			requestRepaint();
	}
	
	public final synchronized void removeItem(int i) {
		items.removeElementAt(i);
		if (visible)
			measureDirty = true;
		// Removing the last widget leaves nothing selected.
		if (items.size() == 0) {
			select(null);
		} else {
			// A removed selection moves to the widget before it, or to the new first one.
			if (indexOfSelected() == -1)
				selectIndex(i > 0 ? i - 1 : 0);
		}
		layoutDirty = true;
		scrollPending = true;
		if (active)
			requestRepaint();
	}
	
	private boolean selectNext() { 
		int index;
		// While the selection reaches below the view, Down scrolls through it by its scroll step
		// instead of moving on. The offset is clamped at the bottom.
		if (selected.screenY + selected.contentHeight > viewBottom) {
			// Scroll
			scrollOffset -= selected.scrollStep;
			// Example: height 100, contentHeight 300, offset -190 and step 20 give -210, clamped
			// to -200.
			if (scrollOffset < height - contentHeight)
				scrollOffset = height - contentHeight;
			layoutDirty = true;
			scrollBar.scrollPos = scrollOffset;
		} else if ((index = indexOfSelected()) + 1 < items.size()) {
			select((Widget)items.elementAt(index + 1));
			scrollPending = true;
		}
		else
			return false;
		requestRepaint();
		return true;
	}
	
	private boolean selectPrevious() {
		int index;
		// Mirror of selectNext: it scrolls up through a selection that starts above the view,
		// clamped at 0, and returns false at the first widget.
		if (selected.screenY < y + paddingY) {
			// Scroll
			scrollOffset += selected.scrollStep;
			if (scrollOffset > 0)
				scrollOffset = 0;
			layoutDirty = true;
			scrollBar.scrollPos = scrollOffset;
		} else if ((index = indexOfSelected()) == 0) {
			return false;
		} else {
			Widget previous = (Widget)items.elementAt(index - 1);
			if (scrollOffset > 0)
				scrollOffset = 0;
			select(previous);
			scrollPending = true;
		}
		requestRepaint();
		return true;
	}
	
	public final boolean handleKey (int key) {
		if ( !active ) return false;
		if (selected != null && selected.handleKey(key)) return true;
		if (keyListener != null && keyListener.handleSendKey(key)) return true;
		switch (key) {
		// Next item, or scroll down through the selected one
		case -39:
		case -2:
			if (selected == null) return false;
			return selectNext();
		// Previous item, or scroll up through the selected one
		case -38:
		case -1:
			if (selected == null) return false;
			return selectPrevious();
		}
		return false;
	}
	
	public final boolean handleKeyRelease(int key) {
		if (!active)
			return false;
		if (selected != null && selected.handleKeyRelease(key))
			return true;
		if (keyListener != null && keyListener.onKeyRelease())
			return true;
		return false;
	}
	
	// Highlight something if not highlighted and tapped, or activate the item
	public final void handlePointerPressed(int pX, int pY) {
		// Taps right of the item area go to the scroll bar.
		if (pX > x + contentWidth) {
			scrollBar.pressAt(pY);		
			return;
		}
		Widget w = null;
		int i = 0;
		for (; i < items.size(); i++) {
			w = (Widget)items.elementAt(i);
			// The hit test is strict, so a tap exactly on a widget's edge hits nothing.
			if (w.screenX < pX
					&& w.screenX + w.contentWidth > pX
					&& w.screenY < pY
					&& w.screenY + w.contentHeight > pY )
				break;
			w = null;
		}
		if (w != null) {
			// The first tap on a widget only selects it; a tap on the widget already selected is
			// passed to it.
			if (w == selected) {
				w.handlePointerPressed(pX, pY);
				return;
			}
			select(w);
			requestRepaint();
		}
	}
	
	public final void handlePointerDragged(int pX, int pY) {
		if (pX > x + contentWidth) {
			scrollBar.dragTo(pY);
			return;
		}
		if (selected != null)
			selected.handlePointerDragged(pX, pY);
	}
	
	/**
	 * A positive amount moves toward the top; ScrollBar passes 10 for its top cap and a positive
	 * value for upward drags. Example: offset -20 with amount 50 gives 30, clamped to 0. Nothing
	 * is repainted when the clamped offset equals the bar's position.
	 */
	public final void scrollBy(int amount) {
		scrollOffset += amount;
		if (scrollOffset > 0)
			scrollOffset = 0;
		else if (scrollOffset + contentHeight < height)
			scrollOffset = height - contentHeight;
		if (scrollOffset != scrollBar.scrollPos) {
			layoutDirty = true;
			scrollBar.scrollPos = scrollOffset;
			this.requestRepaint();
		}
	}
	
	public final boolean isActive() {
		return active;
	}
	
	public final void setSelected(Widget w) {
		select(w);
		if (active)
			requestRepaint();
	}
	
	public final int size() {
		return items.size();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bn");
	}

	public static void staticSuperCleaningRoutine() {}
}
