/*
 * Base for widgets owned by a parent component. Subclasses supply paint and updateSize. setBounds
 * uses updateSize's result to invalidate the parent, and enabling or changing the right command
 * sends the commands up to the parent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * BaseWidget tied to a parent component, which receives its repaint and command requests.
 */
public abstract class Widget extends BaseWidget {
   public int scrollStep = 10;
   public Component parent;
   /**
    * setCommand checks this flag, and CheckBox draws its highlight while it is set.
    */
   public boolean attached;

   public Widget(Component parent) {
      this.parent = parent;
   }

   public final void requestRepaint() {
      if(this.parent != null) {
         this.parent.requestRepaint();
      }

   }

   public abstract void paint(Graphics g);

   public void setPosition(int screenX, int screenY) {
      super.screenX = screenX;
      super.screenY = screenY;
   }

   public void setBounds(int x, int y, int width, int height) {
      super.setBounds(x, y, width, height);
      // The parent is invalidated only when updateSize returns true and the widget was already
      // visible. The first setBounds only marks it visible, because visible is set after this
      // check.
      if(this.updateSize() && super.visible) {
         this.parent.invalidate();
      }

      super.visible = true;
   }

   public abstract boolean updateSize();

   public void handlePointerDragged(int pointerX, int pointerY) {
   }

   public final void setEnabled(boolean enabled) {
      super.enabled = enabled;
      // Enabling sends this widget's commands to the parent; disabling runs onDeactivate, which
      // does nothing by default.
      if(enabled) {
         this.onActivate();
      } else {
         this.onDeactivate();
      }
   }

   public void onDeactivate() {
   }

   public void onActivate() {
      this.parent.updateCommands(super.commands, super.rightCommand);
   }

   public final void setCommand(MenuCommand command) {
      super.rightCommand = command;
      // A detached widget only stores the command; an attached one passes it to the parent at
      // once.
      if(this.attached) {
         this.parent.updateCommands(super.commands, super.rightCommand);
      }

   }

   static {
      MultiME.classLoaded("cr");
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("cr");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
