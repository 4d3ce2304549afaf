/*
 * Checkbox widget that paints a bold label beside a checked or unchecked box image. A pointer
 * press or key code -5 or -42 toggles it. Its row height follows the font, with a 20-pixel
 * minimum. A key listener, if set, sees each key before the checkbox does.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class CheckBox extends Widget {
   private Font font;
   private String label;
   public boolean checked;

   public CheckBox(Component owner, String text) {
      super(owner);
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      this.label = "";
      this.checked = false;
      this.label = text.toString();
      this.updateSize();
   }

   public final boolean updateSize() {
      super.contentWidth = super.width;
      // Height is the font height plus 4, or 20 when the font is 16 pixels or less. A 14-pixel
      // font gives 20 and an 18-pixel font gives 22.
      super.contentHeight = this.font.getHeight() > 16?this.font.getHeight() + 4:20;
      return false;
   }

   public final void paint(Graphics g) {
      if(super.visible) {
         // The highlight is drawn only while attached is set, behind the label and the box.
         if(super.attached) {
            AppUi.drawHighlight(g, super.screenX, super.screenY, super.contentWidth, super.contentHeight);
         }

         g.setColor(0);
         g.setFont(this.font);
         // The label starts 23 pixels in, leaving room for the box image drawn at 5.
         g.drawString(this.label, super.screenX + 23, super.screenY + super.contentHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
         // The label and the box image share one bottom line, 2 pixels above the widget's lower
         // edge.
         if(this.checked) {
            g.drawImage(Theme.checkBoxChecked, super.screenX + 5, super.screenY + super.contentHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
         } else {
            g.drawImage(Theme.checkBoxUnchecked, super.screenX + 5, super.screenY + super.contentHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
         }

      }
   }

   public final void setChecked(boolean checked) {
      this.checked = checked;
      // requestRepaint goes to the parent component, which repaints the whole area.
      this.requestRepaint();
   }

   public final void handlePointerPressed(int pointerX, int pointerY) {
      this.setChecked(!this.checked);
   }

   public final void handlePointerDragged(int pointerX, int pointerY) {
   }

   public final boolean handleKey(int keyCode) {
      // A key listener that consumes the key ends handling here. Otherwise only codes -5 and -42
      // toggle the box, and other keys return false so the parent can act on them.
      if(super.keyListener != null && super.keyListener.handleSendKey(keyCode)) {
         return true;
      } else if(keyCode != -5 && keyCode != -42) {
         return false;
      } else {
         this.setChecked(!this.checked);
         return true;
      }
   }

   public final boolean handleKeyRelease(int keyCode) {
      // A release counts as handled only when the key listener consumes it.
      if(super.keyListener != null && super.keyListener.onKeyRelease()) {
         return true;
      } else {
         return false;
      }
   }

   static {
      MultiME.classLoaded("cm");
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("cm");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
