/*
 * AppUi's left soft key fills this list through showCommands. That call adds it as a popup, trims
 * it to its content at the bottom, and flags a one-time full-area background paint. While the menu
 * is shown, AppUi sends it every key and press. -42, -6 and -5 choose the selected row, while -7
 * or a press outside cancels. A chosen command runs on a CommandThread, which hands it to
 * AppUi.dispatchCommand for routing by owner.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Popup list of commands shown over the display; cancelling it or picking a row removes it from
 * the parent.
 */
public final class CommandMenu extends ItemList {
   private AppUi parent;
   private boolean needsRedraw = false;
   /**
    * Kept in the same order as the rows, so the selected row index picks its command.
    */
   private Vector menuCommands;

   public CommandMenu(AppUi ui) {
      super(ui);
      this.parent = ui;
      super.paddingY = 8;
      super.paddingX = 8;
      super.backgroundImage = null;
   }

   public final void setEnabled(boolean enabled) {
      // Only stores the flag, skipping the scroll and command updates that ItemList does.
      super.enabled = enabled;
   }

   public final void showCommands(Vector commands) {
      this.menuCommands = commands;
      this.clear();

      for(int index = 0; index < commands.size(); ++index) {
         this.add(((MenuCommand)commands.elementAt(index)).label, null);
      }

      this.parent.showWidget(this);
      // shrink the popup to its content, anchored at the bottom
      if(super.bottom - super.contentHeight > super.y) {
         super.y = super.bottom - super.contentHeight;
         super.height = super.contentHeight;
      }

      // The next paint covers the whole screen with the popup background, once.
      this.needsRedraw = true;
      this.requestRepaint();
   }

   public final void activateSelected() {
      MenuCommand command = (MenuCommand)this.menuCommands.elementAt(super.selected);
      // The popup is removed first, then the command runs on its own thread.
      this.parent.removeWidget(this);
      (new CommandThread(this, command)).start();
   }

   public final void updateScrollBar() {
      // The track sits trackWidth in from the popup's right edge and starts paddingY below its
      // top.
      super.scrollBar.setup(super.x + super.width - ScrollBar.trackWidth, super.y + super.paddingY, super.height - super.paddingY, super.height, super.contentHeight, super.scrollY);
   }

   /**
    * Tiles messageBackground over the popup's own bounds, or fills them with the primary color
    * when that image is null.
    */
   public final void paintBackground(Graphics g) {
      AppUi.drawBackground(g, Theme.messageBackground, super.x, super.y, super.width, super.height);
   }

   public final void paint(Graphics g) {
      if(super.visible) {
         if(this.needsRedraw) {
            // Covers the whole manager area with popupBackground once per showCommands; later
            // paints draw only the list.
            AppUi.drawBackground(g, Theme.popupBackground, this.parent.screenX, this.parent.screenY, this.parent.getWidth(), this.parent.getHeight());
            this.needsRedraw = false;
         }

         super.paint(g);
         // The menu draws its own soft-key labels, because AppUi paints only the top popup while
         // one is up.
         this.parent.drawSoftKeys(g, "Select", "Cancel");
      }
   }

   public final boolean handleKey(int keyCode) {
      switch(keyCode) {
      case -42:
      case -6:
      case -5:
         this.activateSelected();
         return true;
      case -7:
         this.parent.removeWidget(this);
         return true;
      default:
         // Every key is consumed, so none reaches the widgets beneath the popup.
         super.handleKey(keyCode);
         return true;
      }
   }

   public final void handlePointerPressed(int pointerX, int pointerY) {
      // The bounds test counts the right and bottom edges as inside.
      if(pointerY >= super.y && pointerY <= super.y + super.height && pointerX >= super.x && pointerX <= super.x + super.width) {
         super.handlePointerPressed(pointerX, pointerY);
      } else {
         // A press outside the popup cancels it, the same as key -7.
         this.handleKey(-7);
      }

   }

   /**
    * Gives CommandThread, a static nested class, the popup's AppUi.
    */
   public static AppUi getParent(CommandMenu list) {
      return list.parent;
   }

   static {
      MultiME.classLoaded("ci");
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("ci");
   }

   public static void staticSuperCleaningRoutine() {
   }

   // hands the chosen command to the display off the UI thread
   public static final class CommandThread extends Thread {
      public final CommandMenu list;
      private final MenuCommand command;

      static {
         MultiME.classLoaded("cn");
      }

      public CommandThread(CommandMenu list, MenuCommand command) {
         this.list = list;
         this.command = command;
      }

      /**
       * AppUi.dispatchCommand passes the command on to its owner, so the menu does not need to
       * know who handles it.
       */
      public final void run() {
         CommandMenu.getParent(this.list).dispatchCommand(this.command);
      }

      public static void staticClinitSuperClone() {
         MultiME.classLoaded("cn");
      }

      public static void staticSuperCleaningRoutine() {
      }
   }
}
