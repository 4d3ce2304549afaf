/*
 * Scrollable list of text labels, each with an optional icon; the FileBrowser listener receives
 * the index of an activated row. labels and icons are parallel vectors that add and clear keep the
 * same length, and selected is -1 while the list is empty. scrollY offsets every row. updateLayout
 * recomputes the content size, adjustScroll moves scrollY to keep the selection in view, and
 * scrollBy applies clamped scrolling through the Scrollable interface. Keys and pointer presses
 * move or activate the selection, and presses in the scroll-bar column go to the ScrollBar.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public class ItemList extends Component implements Scrollable {
   public Font font;
   public Vector labels;
   public Vector icons;
   public int spacing;
   /**
    * Height of one row without spacing, set once in the constructor from the font.
    */
   public int itemHeight;
   public int selected;
   public int scrollY;
   /**
    * Bottom edge of the list, set by setBounds. paint stops drawing once a row starts below it.
    */
   public int bottom;
   public FileBrowser listener;
   public Image backgroundImage;
   public int backColor;
   public ScrollBar scrollBar;

   public ItemList(Component owner) {
      super(owner);
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      this.labels = new Vector();
      this.icons = new Vector();
      this.spacing = 0;
      // Font height plus 2, with a minimum of 18. A 15-pixel font gives 18 and a 20-pixel font
      // gives 22.
      this.itemHeight = this.font.getHeight() + 2 > 18?this.font.getHeight() + 2:18;
      this.selected = -1;
      this.scrollY = 0;
      // White, used as the fill only when there is neither an own background image nor a theme
      // background.
      this.backColor = 16777215;
      this.scrollBar = new ScrollBar(this);
   }

   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      if(enabled) {
         this.adjustScroll();
         if(this.parent != null) {
            // Re-enabling the list sends its own commands back to the parent, so the soft keys
            // match the list again.
            this.parent.updateCommands(this.commands, this.rightCommand);
         }
      }

   }

   public void updateScrollBar() {
      // the scroll bar is 8 pixels wide and sits at the right edge
      this.scrollBar.setup(this.x + this.width - ScrollBar.trackWidth, this.y, this.height, this.height, this.contentHeight, this.scrollY);
   }

   public void paintBackground(Graphics g) {
      if(this.backgroundImage != null) {
         g.drawImage(this.backgroundImage, this.x + this.width / 2, this.y + this.height / 2, Graphics.VCENTER | Graphics.HCENTER);
      } else if(Theme.listBackground != null) {
         g.drawImage(Theme.listBackground, this.x + this.width / 2, this.y + this.height / 2, Graphics.VCENTER | Graphics.HCENTER);
      } else {
         g.setColor(this.backColor);
         g.fillRect(this.x, this.y, this.width, this.height);
      }

   }

   public void paint(Graphics g) {
      if(super.visible) {
         g.setClip(this.x, this.y, this.width, this.height);
         this.paintBackground(g);
         // This second clip leaves out the top and bottom padding, so rows scrolled into the
         // padding are cut off.
         g.setClip(this.x, this.y + this.paddingY, this.width, this.height - 2 * this.paddingY);
         g.setFont(this.font);
         int itemY = this.y + this.paddingY + this.scrollY;

         // The loop stops at the last label or at the first row that starts below bottom. Rows
         // above the top are skipped by the check below, but index still advances for them.
         for(int index = 0; index < this.labels.size() && itemY <= this.bottom; itemY += this.itemHeight + this.spacing) {
            // Skips rows that end above the list's top edge.
            if(itemY + this.itemHeight >= this.y) {
               if(index == this.selected) {
                  AppUi.drawHighlight(g, this.x + this.paddingX, itemY, this.contentWidth, this.itemHeight);
               }

               Image icon;
               if((icon = (Image)this.icons.elementAt(index)) != null) {
                  g.drawImage(icon, this.x + this.paddingX + 4, itemY + this.itemHeight / 2, Graphics.VCENTER | Graphics.LEFT);
                  g.setColor(50, 50, 50);
                  // Anchored bottom-left, the text sits 1 pixel above the row's lower edge,
                  // just right of the icon.
                  g.drawString(this.labels.elementAt(index).toString(), this.x + this.paddingX + icon.getWidth() + 8, itemY + this.itemHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
               } else {
                  g.setColor(50, 50, 50);
                  g.drawString(this.labels.elementAt(index).toString(), this.x + this.paddingX + 4, itemY + this.itemHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
               }
            }

            ++index;
         }

         g.setClip(this.x, this.y, this.width, this.height);
         // The scroll bar is painted only when the content is taller than the list.
         if(this.contentHeight > this.height) {
            this.scrollBar.paint(g);
         }

      }
   }

   public final boolean updateLayout() {
      // Height is every row plus the spacing between rows plus the padding above and below. For
      // example, 3 rows of 18 with spacing 2 and paddingY 4 give 20 * 3 + 8 - 2 = 66.
      this.contentHeight = (this.itemHeight + this.spacing) * this.labels.size() + this.paddingY * 2 - this.spacing;
      this.contentWidth = this.width - 2 * this.paddingX;
      if(this.contentHeight > this.height) {
         this.updateScrollBar();
         // leave room for the scroll bar
         this.contentWidth -= ScrollBar.trackWidth;
      }

      return true;
   }

   public final void setBounds(int x, int y, int width, int height) {
      super.setBounds(x, y, width, height);
      // bottom must be set before updateLayout runs and before paint uses it.
      this.bottom = y + height;
      this.updateLayout();
   }

   /**
    * Moves down one row and wraps from the last row to the first. In this class it is called only
    * when the list is not empty.
    */
   public final void selectNext() {
      ++this.selected;
      if(this.selected >= this.labels.size()) {
         this.selected = 0;
      }

   }

   /**
    * Moves up one row and wraps from the first row to the last.
    */
   public final void selectPrevious() {
      --this.selected;
      if(this.selected < 0) {
         this.selected = this.labels.size() - 1;
      }

   }

   public void activateSelected() {
      if(this.selected != -1 && this.listener != null) {
         this.listener.selectIndex(this.selected);
      }

   }

   private void setSelected(int index) {
      this.selected = index;
      this.adjustScroll();
   }

   public final int indexAt(int pointerY) {
      // Adding itemHeight before the division and subtracting 1 after it makes points just above
      // the first row give -1 instead of 0. With y, scrollY and paddingY all 0, itemHeight 18 and
      // spacing 0: pointerY 20 gives 38 / 18 - 1 = 1, the second row, and pointerY -5 gives 13 /
      // 18 - 1 = -1.
      return (pointerY - (this.y + this.scrollY + this.paddingY) + this.itemHeight) / (this.itemHeight + this.spacing) - 1;
   }

   // scrolls so that the selected item is visible
   private void adjustScroll() {
      int itemY = this.y + this.paddingY + (this.itemHeight + this.spacing) * this.selected + this.scrollY;
      // The first row resets scrolling to the top, and the last row snaps to the end. Otherwise
      // the list shifts just enough to show the row. For example, with y 0, bottom 54, itemHeight
      // 18 and no spacing, selecting row 3 at scrollY 0 gives itemY 54, so scrollY drops by 72 -
      // 54 to -18.
      if(this.selected == 0) {
         this.scrollY = 0;
      } else if(this.selected == this.labels.size() - 1 && itemY + this.itemHeight > this.bottom) {
         this.scrollY = this.height - this.contentHeight;
      } else if(itemY + this.itemHeight > this.bottom) {
         this.scrollY -= itemY + this.itemHeight - this.bottom + this.spacing;
      } else if(itemY < this.y) {
         this.scrollY += this.y - itemY + this.spacing;
      }

      // Keeps the scroll bar's position equal to the list's scroll offset.
      this.scrollBar.scrollPos = this.scrollY;
   }

   public final void clear() {
      this.labels.removeAllElements();
      this.icons.removeAllElements();
      this.selected = -1;
      // Layout is recomputed here only while the list is visible; add recomputes it every time.
      if(super.visible) {
         this.updateLayout();
      }

      this.requestRepaint();
   }

   public final void add(String label, Image icon) {
      this.labels.addElement(label);
      this.icons.addElement(icon);
      this.updateLayout();
      // The first row added becomes the selection.
      if(this.selected == -1) {
         this.selected = 0;
         this.adjustScroll();
      }

      this.requestRepaint();
   }

   public final String getItem(int index) {
      return this.labels.elementAt(index).toString();
   }

   public final void setTitle(String title) {
      super.title = title.toString();
      this.requestRepaint();
   }

   public final String getTitle() {
      return super.title;
   }

   public boolean handleKey(int keyCode) {
      // Checks run in order: a disabled list, then the key listener, then an empty list, then the
      // navigation keys.
      if(!this.enabled) {
         return false;
      } else if(this.keyListener != null && this.keyListener.handleSendKey(keyCode)) {
         return true;
      } else if(this.labels.size() == 0) {
         return false;
      } else {
         // The number keys 5, 8 and 2 activate, select next and select previous.
         switch(keyCode) {
         case -42:
         case -5:
         case Canvas.KEY_NUM5:
            this.activateSelected();
            return true;
         case -39:
         case -2:
         case Canvas.KEY_NUM8:
            this.selectNext();
            this.adjustScroll();
            this.requestRepaint();
            return true;
         case -38:
         case -1:
         case Canvas.KEY_NUM2:
            this.selectPrevious();
            this.adjustScroll();
            this.requestRepaint();
            return true;
         default:
            return false;
         }
      }
   }

   public final boolean handleKeyRelease(int keyCode) {
      if(!this.enabled) {
         return false;
      } else {
         return this.keyListener != null && this.keyListener.onKeyRelease();
      }
   }

   public void handlePointerPressed(int pointerX, int pointerY) {
      // A press to the right of the content width lands in the scroll-bar column.
      if(pointerX > this.x + this.contentWidth) {
         this.scrollBar.pressAt(pointerY);
      } else {
         int index;
         if((index = this.indexAt(pointerY)) >= 0 && index < this.labels.size()) {
            // Tapping the selected row activates it; tapping any other row only selects it.
            if(index == this.selected) {
               this.activateSelected();
            } else {
               this.setSelected(index);
               this.adjustScroll();
               this.requestRepaint();
            }
         }

      }
   }

   public final void handlePointerDragged(int pointerX, int pointerY) {
      if(pointerX > this.x + this.contentWidth) {
         this.scrollBar.dragTo(pointerY);
      }

   }

   public final void scrollBy(int amount) {
      // Clamps scrollY at 0 at the top, and at height - contentHeight at the end. For example,
      // with height 100 and contentHeight 250, scrollBy(-200) from 0 stops at -150.
      this.scrollY += amount;
      if(this.scrollY > 0) {
         this.scrollY = 0;
      } else if(this.scrollY + this.contentHeight < this.height) {
         this.scrollY = this.height - this.contentHeight;
      }

      this.scrollBar.scrollPos = this.scrollY;
      this.requestRepaint();
   }

   static {
      MultiME.classLoaded("cd");
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("cd");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
