/*
 * Holds the state shared by drawable items: bounds, the visible and enabled flags, a title and an
 * optional ChatScreen key listener. Each subclass supplies the abstract paint, repaint and input
 * handlers. setTitle stores the title and requests a repaint right away.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Base for drawable items; several subclasses give keyListener the first chance at each key.
 */
public abstract class BaseWidget extends Screen {
   public boolean visible;
   public boolean enabled;
   public String title = null;
   public int x;
   public int y;
   public int width;
   public int height;
   public int screenX;
   public int screenY;
   public int contentWidth;
   public int contentHeight;
   /**
    * Null until setKeyListener is called; using it is left to the subclasses.
    */
   public ChatScreen keyListener = null;

   /**
    * Only stores the bounds; subclasses add their layout after calling this.
    */
   public void setBounds(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public abstract void requestRepaint();

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public abstract void paint(Graphics g);

   public abstract boolean handleKey(int keyCode);

   public abstract boolean handleKeyRelease(int keyCode);

   public abstract void handlePointerPressed(int pointerX, int pointerY);

   public abstract void handlePointerDragged(int pointerX, int pointerY);

   public void setKeyListener(ChatScreen listener) {
      this.keyListener = listener;
   }

   public void setTitle(String title) {
      // A null title throws, because toString is called on it.
      this.title = title.toString();
      this.requestRepaint();
   }

   public String getTitle() {
      return this.title;
   }

   static {
      MultiME.classLoaded("cw");
   }

   /**
    * Repeats the static initializer's MultiME.classLoaded call, with the same tag.
    */
   public static void staticClinitSuperClone() {
      MultiME.classLoaded("cw");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
