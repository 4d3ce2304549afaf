/*
 * Single busy indicator whose state is all static. The constructor records the instance and the
 * display, and it must run before show. show places a box centred on the display holding a message
 * and a 16x16 sprite, and starts an Animation on the first call. hide cancels the animation and
 * removes the widget. A non-null animation marks the spinner as on screen, and advanceFrame steps
 * the sprite and repaints.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import multime.MultiME;

public final class Spinner extends BaseWidget {
   private static Spinner instance;
   private static Font font;
   private static String message;
   private static Sprite spinnerSprite;
   private static Animation animation;
   /**
    * Set when the spinner first appears and cleared by paint, so the backdrop is drawn only once.
    */
   private static boolean needsBackground;
   /**
    * Cleared while show changes the fields, so paint skips a half-updated state.
    */
   private static boolean showing;
   private static AppUi display;

   public Spinner() {
      instance = this;
      display = AppUi.getInstance();
   }

   public final void paint(Graphics g) {
      if(showing) {
         g.setClip(display.screenX, display.screenY, display.getWidth(), display.getHeight());
         if(needsBackground) {
            AppUi.drawBackground(g, Theme.popupBackground, display.screenX, display.screenY, display.contentWidth, display.contentHeight);
            needsBackground = false;
         }

         AppUi.drawBackground(g, Theme.spinnerBackground, super.screenX, super.screenY, super.contentWidth, super.contentHeight);
         g.setColor(Theme.highlightColor);
         g.setFont(font);
         // The text sits 4 pixels above the vertical centre. The sprite starts at the centre and 8
         // pixels left of it, half its width, so it is centred horizontally.
         g.drawString(message, super.screenX + super.contentWidth / 2, super.screenY + super.contentHeight / 2 - 4, Graphics.BOTTOM | Graphics.HCENTER);
         spinnerSprite.setPosition(super.screenX + super.contentWidth / 2 - 8, super.screenY + super.contentHeight / 2);
         spinnerSprite.paint(g);
      }
   }

   public final void requestRepaint() {
      display.requestRepaint();
   }

   // shows the spinner centred on the display, or updates its message if already shown
   public static void show(String text) {
      showing = false;
      // A new sprite on each call restarts the frames from the first one.
      spinnerSprite = new Sprite(Theme.spinnerFrames, 16, 16);
      message = text.toString();
      // Only the first show adds the widget; later calls update it in place.
      if(animation == null) {
         display.showWidget(instance);
      }

      int textWidth = font.stringWidth(text);
      if(animation == null) {
         animation = new Animation();
         animation.configure(instance, 150, 0);
         needsBackground = true;
         // Width is the text width plus 16, or 32 when the text is narrower than 16. Text 100
         // pixels wide gives 116 and text 10 pixels wide gives 32. Height is 32 plus the font
         // height.
         instance.contentWidth = 16 > textWidth?32:textWidth + 16;
         instance.contentHeight = 32 + font.getHeight();
         instance.screenX = display.screenX + (display.contentWidth - instance.contentWidth) / 2;
         instance.screenY = display.screenY + (display.contentHeight - instance.contentHeight) / 2;
         animation.start();
      } else if(textWidth + 16 > instance.contentWidth) {
         instance.contentWidth = textWidth + 16;
         instance.screenX = display.screenX + (display.contentWidth - instance.contentWidth) / 2;
      }

      showing = true;
      instance.requestRepaint();
   }

   public static void hide() {
      // Does nothing when no spinner is shown.
      if(animation != null) {
         animation.cancel();
         animation = null;
         AppUi.getInstance().removeWidget(instance);
      }
   }

   public final void advanceFrame() {
      spinnerSprite.nextFrame();
      this.requestRepaint();
   }

   public final boolean handleKey(int keyCode) {
      // Returns true for every key, so nothing behind the spinner reacts while it runs.
      return true;
   }

   public final boolean handleKeyRelease(int keyCode) {
      return true;
   }

   public final void handlePointerPressed(int pointerX, int pointerY) {
   }

   public final void handlePointerDragged(int pointerX, int pointerY) {
   }

   static {
      MultiME.classLoaded("cv");
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      animation = null;
      showing = false;
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("cv");
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      animation = null;
      showing = false;
   }

   public static void staticSuperCleaningRoutine() {
      instance = null;
      font = null;
      message = null;
      spinnerSprite = null;
      animation = null;
      needsBackground = false;
      showing = false;
      display = null;
   }
}
