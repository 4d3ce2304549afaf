/*
 * Draws and runs a drop-down selector: a header box shows the selected string, and when expanded,
 * a scrollable list of rows opens below it. updateSize works out the header and list geometry that
 * paint, drawItems, keepSelectionVisible and the pointer handlers all read. It must therefore run
 * after expansion, items or size change, as setExpanded and addItem do. While the list is open,
 * pendingIndex holds the selection from when it opened: cancelling restores it, and committing
 * keeps the new one and tells the ItemListener. scrollOffset is zero or negative and shifts rows
 * upward, and scrollPos on the scroll bar mirrors it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ChoiceList extends Widget
  implements Scrollable
{
  /**
   * Used for the selected text in the header and for every list row; itemHeight is derived from
   * it.
   */
  public Font selectedFont = Font.getFont(Font.FACE_SYSTEM, 
    Font.STYLE_BOLD, Font.SIZE_SMALL);
  public Font font = Font.getFont(Font.FACE_SYSTEM, 
    Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /**
   * textIndent is the horizontal gap before text in the box and in the rows; padding is the inner
   * gap at the top and bottom of the list and also counts twice in the header height.
   */
  public int textIndent = 5;
  public int padding = 4;
  public String label = null;
  /**
   * -1 means nothing is selected and paint leaves the box empty; addItem sets it to 0 when the
   * first item arrives.
   */
  public int selectedIndex = -1;
  private Vector items = new Vector();
  private boolean expanded = false;
  /**
   * Height of the collapsed part, label included; the list starts 4 pixels above its bottom edge.
   */
  private int headerHeight;
  private int listHeight;
  /**
   * Height that all rows plus both paddings would need; a scroll bar is set up and painted only
   * when this exceeds listHeight.
   */
  private int listContentHeight;
  /**
   * Relative to screenX; it is the x of the scroll bar column, and the row highlight stops 4
   * pixels left of it.
   */
  private int scrollBarX;
  private int scrollOffset;
  private int listTop;
  /**
   * Computed once at construction from selectedFont, two pixels taller than its text.
   */
  private final int itemHeight = this.selectedFont.getHeight() + 2;
  /**
   * Selection saved when the list opens, so that cancelling can put it back.
   */
  private int pendingIndex;
  public ItemListener listener = null;
  public ScrollBar scrollBar = new ScrollBar(this);

  static {
    multime.MultiME.classLoaded("at");
  }

  /**
   * label must not be null here, because toString throws NullPointerException on null.
   */
  public ChoiceList(Component parent, String label) { super(parent);
    this.label = label.toString();
  }

  public final void paint(Graphics g) {
    if (!this.visible) {
      return;
    }
    if (this.attached) {
      AppUi.drawHighlight(g, this.screenX, this.screenY, this.contentWidth, this.contentHeight);
    }
    // y is the top of the box and rh its height, with 4 pixels of margin taken off above and
    // below; a label moves the box down by the font height and shrinks it by the same amount.
    int y = this.screenY + 4;
    int rh = this.headerHeight - 8;
    if (this.label != null) {
      g.setColor(30, 30, 30);
      g.setFont(this.font);
      g.drawString(this.label, this.screenX + 4, this.screenY + 3, Graphics.TOP | Graphics.LEFT);
      y += this.font.getHeight();
      rh -= this.font.getHeight();
    }
    AppUi.drawBackground(g, Theme.choiceBoxBackground, this.screenX + 4, y, this.contentWidth - 8, rh);
    g.setFont(this.selectedFont);
    g.setColor(30, 30, 30);
    if (this.selectedIndex != -1) {
      g.drawString((String)this.items.elementAt(this.selectedIndex), this.screenX + 4 + this.textIndent, y + this.padding, Graphics.TOP | Graphics.LEFT);
    }
    if (this.expanded) {
      AppUi.drawBackground(g, Theme.choiceListBackground, this.screenX + 4, this.listTop, this.width - 8, this.listHeight);
      drawItems(g);
      // drawItems narrowed the clip to the list interior, so it is widened again to the widget
      // bounds before the scroll bar is painted.
      g.setClip(this.x, this.y, this.width, this.height);
      if (this.listContentHeight > this.listHeight)
        this.scrollBar.paint(g);
    }
  }

  private void drawItems(Graphics g)
  {
    // The clip stops rows that are scrolled partly out of the list from drawing over the padding
    // or the header.
    g.setClip(this.screenX, this.listTop + this.padding, this.contentWidth, this.listHeight - 2 * this.padding);
    int y = this.scrollOffset + this.listTop + this.padding;
    // The loop ends once a row's top passes the lower padding, so rows further down are never
    // visited; rows scrolled above the top are still drawn but clipped away.
    for (int i = 0; i < this.items.size() && y <= this.listTop + this.listHeight - this.padding; 
      y += this.itemHeight, i++) {
      if (i == this.selectedIndex) {
        // The highlight starts at screenX + 12 and is scrollBarX - 16 wide, so it ends 4 pixels
        // before the scroll bar column.
        AppUi.drawHighlight(g, this.screenX + 12 , y, this.scrollBarX - 16 , this.itemHeight);
        
      }
      // The anchor is BOTTOM|LEFT, so y + itemHeight - 1 is the row's bottom edge.
      g.drawString((String)this.items.elementAt(i), this.screenX + 12 + this.textIndent, y + this.itemHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
    }

    AppUi.getInstance().drawSoftKeys(g, "Select", "Cancel");
  }

  /**
   * Moves scrollOffset just far enough that the selected row lies inside the padded list area.
   * Example: rows of 15, listHeight 128, padding 4, offset 0 and index 8 put the row at scrollTop
   * + 124 to 139, past the limit of scrollTop + 124, so the offset becomes -15.
   */
  private void keepSelectionVisible()
  {
    // With padding at its default of 4, this equals listTop.
    int scrollTop = this.screenY + this.headerHeight - this.padding;
    int selectedY = this.scrollOffset + scrollTop + this.padding + this.selectedIndex * this.itemHeight;
    if (selectedY < scrollTop + this.padding) {
      this.scrollOffset += scrollTop + this.padding - selectedY;
    }
    else if (selectedY + this.itemHeight > scrollTop + this.listHeight - this.padding) {
      this.scrollOffset -= selectedY + this.itemHeight - (scrollTop + this.listHeight - this.padding);
    }

    // scrollPos is touched only while the scroll bar is actually in use.
    if ((this.expanded) && (this.listContentHeight > this.listHeight)) {
      this.scrollBar.scrollPos = this.scrollOffset;
    }
  }

  /**
   * Callers pass row numbers from key steps or from pointer hit tests; anything outside the item
   * range throws.
   */
  private void selectItem(int index) { if ((index < 0) || (index >= this.items.size())) {
      throw new RuntimeException("Index out of bounds.");
    }
    this.selectedIndex = index;
    keepSelectionVisible();
    requestRepaint();
  }

  private void notifyListener(int selectedIndex) {
    if (this.listener != null)
      this.listener.onItemSelected(selectedIndex);
  }

  /**
   * Header height is selected font height + 8 + 2 * padding, plus the label font height when there
   * is a label. Example: font 13 and padding 4 give 29 without a label. Returns false on every
   * path.
   */
  public final boolean updateSize() {
    this.contentWidth = this.width;
    this.contentHeight = (this.selectedFont.getHeight() + 8 + 2 * this.padding);
    if (this.label != null) {
      this.contentHeight += this.font.getHeight();
    }
    this.headerHeight = this.contentHeight;
    if (this.expanded) {
      // The list uses at most half the space below the header, rounded down to whole rows, plus
      // padding. Example: height 300, header 40, rows 15, padding 4 gives (130 - 8) / 15 = 8
      // rows, so 120 + 8 = 128 pixels.
      this.listHeight = (((this.height - this.headerHeight) / 2 - 2 * this.padding) / this.itemHeight * this.itemHeight + 2 * this.padding);
      this.listContentHeight = (this.items.size() * this.itemHeight + 2 * this.padding);
      // The list never grows past its content, so a short list has no empty space: 3 rows of 15
      // with padding 4 give 53.
      this.listHeight = (this.listHeight > this.listContentHeight ? this.listContentHeight : this.listHeight);
      this.contentHeight += this.listHeight;
      // listTop is 4 pixels above the header bottom, so the list overlaps the box's lower margin.
      this.listTop = (this.screenY + this.headerHeight - 4);
      this.scrollBarX = (this.contentWidth - 8);
      // Room for the scroll bar is taken off only when the content overflows, and only then is the
      // bar reconfigured.
      if (this.listContentHeight > this.listHeight) {
        // make room for the 8 pixel wide scroll bar
        this.scrollBarX -= 8;
        updateScrollBar();
      }
    }
    return false;
  }

  private void updateScrollBar() {
    // Passes the column x 2 pixels left of scrollBarX, the list top, the visible and total
    // heights, and the current offset.
    this.scrollBar.setup(this.screenX + this.scrollBarX - 2, this.listTop, this.listHeight - 2, this.listHeight, this.listContentHeight, this.scrollOffset);
  }

  /**
   * Works like cancel: the saved selection comes back and the list collapses, without notifying
   * the listener.
   */
  public final void onDeactivate() {
    if (this.expanded) {
      this.selectedIndex = this.pendingIndex;
      setExpanded(false);
    }
  }

  public final void setPosition(int x, int y) {
    super.setPosition(x, y);
    // listTop follows the new y, using the headerHeight from the last updateSize.
    this.listTop = (y + this.headerHeight - 4);
    if (this.listContentHeight > this.listHeight)
      updateScrollBar();
  }

  /**
   * expanded is set before updateSize so the list geometry is computed for the new state.
   * pendingIndex is saved after it, and scrolling is adjusted only when opening. The parent is
   * invalidated because the widget's height changes.
   */
  private void setExpanded(boolean b)
  {
    this.expanded = b;
    updateSize();
    this.pendingIndex = this.selectedIndex;
    if (b)
      keepSelectionVisible();
    this.parent.invalidate();
    requestRepaint();
  }

  public final void handlePointerPressed(int x, int y) {
    // First zone: the 8-pixel scroll bar column, starting 2 pixels left of scrollBarX, and only
    // while expanded.
    if ((this.expanded) && (x > this.screenX + this.scrollBarX - 2) && (x < this.screenX + this.scrollBarX - 2 + 8)) {
      this.scrollBar.pressAt(y);
      return;
    }
   
    // Second zone: the box row, from the box top (header bottom minus 2 * padding, the font height
    // and 4) down to 4 pixels above the header bottom; a tap there toggles the list.
    if ((x > this.screenX + 4) && (x < this.screenX + this.contentWidth - 4) && (y < this.screenY + this.headerHeight - 4) && (y > this.screenY + this.headerHeight - 2 * this.padding - this.selectedFont.getHeight() - 4))
    {
      if (this.expanded) {
        // Closing from the header counts as cancel, so the selection saved on opening is restored.
        this.selectedIndex = this.pendingIndex;
      }
      setExpanded(!this.expanded);return;

    }

    // Third zone: the list interior, between the paddings and 24 pixels short of the right edge.
    if ((x > this.screenX + 12) && (x < this.screenX + this.contentWidth - 24) && (y > this.listTop + this.padding) && (y < this.listTop + this.listHeight - this.padding))
    {
      // Adding itemHeight and then subtracting 1 after the division maps each row band to its
      // index. Example: padding 4, listTop 100, offset -15, rows of 15, tap at y 130: (130 - 4 -
      // 100 + 15 + 15) / 15 - 1 = 2.
      int index = (y - this.padding - this.listTop - this.scrollOffset + this.itemHeight) / this.itemHeight - 1;
      // A second tap on the row that is already selected commits and closes; a tap on another row
      // only moves the selection.
      if (this.selectedIndex == index) {
        setExpanded(false);
        notifyListener(this.selectedIndex);
      } else {
        selectItem(index);
      }
    }
  }

  public final void handlePointerDragged(int x, int y) {
    // Only drags inside the open list's scroll bar column are used.
    if ((this.expanded) && (x > this.screenX + this.scrollBarX - 2) && (x < this.screenX + this.scrollBarX - 2 + 8))
      this.scrollBar.dragTo(y);
  }

  public final boolean handleKey(int keyCode) {
    // A set keyListener gets each key first; when it consumes the key, the list does nothing.
    if ((this.keyListener != null) && (this.keyListener.handleSendKey(keyCode))) {
      return true;
    }
    switch (keyCode) {
    // -5 toggles the list; when this closes it, the current selection is committed and reported,
    // and when it opens, setExpanded saves the selection.
    case -5:
      setExpanded(!this.expanded);
      if (!this.expanded) {
        notifyListener(this.selectedIndex);
      }
      return true;
    // -6 commits and closes while expanded. When collapsed, it falls through the -7 and -1 cases
    // to the break and returns false.
    case -6:
      if (this.expanded) {
        setExpanded(false);
        notifyListener(this.selectedIndex);
        return true;
      }
    // -7 restores the selection saved on opening and closes without notifying.
    case -7:
      if (this.expanded) {
        this.selectedIndex = this.pendingIndex;
        setExpanded(false);
        return true;
      }
    // -1 moves up one row and -2 down one; at either end the selection stays put, but the key is
    // still consumed while expanded.
    case -1:
      if (this.expanded) {
        if (this.selectedIndex > 0) {
          selectItem(this.selectedIndex - 1);
        }
        return true;
      }
      break;
    case -2:
      if (this.expanded) {
        if (this.selectedIndex < this.items.size() - 1) {
          selectItem(this.selectedIndex + 1);
        }
        return true;
      }
    }
    return false;
  }

  public final boolean handleKeyRelease(int keyCode) {
    if ((this.keyListener != null) && (this.keyListener.onKeyRelease())) {
      return true;
    }
    return false;
  }

  /**
   * Keeps scrollOffset between listHeight - listContentHeight and 0. Example: content 200 and list
   * 128 give a range of -72 to 0.
   */
  public final void scrollBy(int scrollDelta) {
    this.scrollOffset += scrollDelta;
    if (this.scrollOffset > 0) {
      this.scrollOffset = 0;
    } else if (this.scrollOffset + this.listContentHeight < this.listHeight) {
      this.scrollOffset = (this.listHeight - this.listContentHeight);
    }
    // The clamped offset is copied into the scroll bar so its thumb follows.
    this.scrollBar.scrollPos = this.scrollOffset;
    requestRepaint();
  }

  public final String getSelectedItem() {
    // With selectedIndex at -1, as after clearItems or before any addItem, elementAt throws
    // ArrayIndexOutOfBoundsException.
    return (String)this.items.elementAt(this.selectedIndex);
  }

  public final void setSelectedIndex(int selectedIndex) {
    // Takes the index as given: no bounds check, no pendingIndex update and no scrolling, while
    // paint reads items at this index, so it has to be -1 or valid.
    this.selectedIndex = selectedIndex;
    requestRepaint();
  }

  public final void addItem(String item) {
    this.items.addElement(item);
    if (this.selectedIndex == -1) {
      // The first item becomes the selection, and pendingIndex matches it so a cancel restores the
      // same row.
      this.selectedIndex = (pendingIndex = 0);
    }
    // Layout and the parent's layout are recomputed only while visible; a hidden list picks up new
    // sizes on its next updateSize.
    if (this.visible) {
      updateSize();
      this.parent.invalidate();
      requestRepaint();
    }
  }

  public final void clearItems() {
    // Both indexes go to -1 so paint shows an empty box; geometry is recomputed only when the list
    // is open, because only then does its height depend on the items.
    this.selectedIndex = (pendingIndex = -1);
    this.items.removeAllElements();
    if (this.visible) {
      if (this.expanded) {
        updateSize();
        this.parent.invalidate();
      }
      requestRepaint();
    }
  }

	public static void staticClinitSuperClone() {
		multime.MultiME.classLoaded("at");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
