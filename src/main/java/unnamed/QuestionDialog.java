/*
 * Modal yes/no prompt. ask shows the dialog, lays the question out in a TextArea, plays a sound,
 * then blocks the calling thread in wait. handleKey records the answer, hides the dialog and
 * notifies, so ask returns only after another thread delivers the key. paint draws a full-screen
 * backdrop once per question, then the panel, icon, Yes/No soft-key labels and the text.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import multime.MultiME;

public final class QuestionDialog extends Component {
   private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   /**
    * Set by ask and cleared by the first paint, so the backdrop is drawn only once per question.
    */
   private boolean needsBackground;
   private int result;
   private TextArea messageBox;
   private AppUi display = AppUi.getInstance();
   /**
    * One player is shared by every dialog and created on the first ask.
    */
   private static Player sound;
   /**
    * Stops paint from using messageBox and screenY before ask has set them up.
    */
   private boolean ready;

   public QuestionDialog() {
      super(AppUi.getInstance());
   }

   private void hide() {
      this.display.removeWidget(this);
   }

   // shows the question and blocks until Yes (0) or No (1) is pressed
   // (synchronized: a key answering before the wait below waits for it instead of being lost)
   public final synchronized int ask(String question) {
      this.ready = false;
      this.display.showWidget(this);
      this.needsBackground = true;
      this.messageBox = new TextArea(this);
      this.messageBox.setFont(this.font);
      this.messageBox.addText(question);
      // The text starts 32 pixels in, after the icon, and leaves a 16-pixel right margin.
      this.messageBox.setBounds(32, 0, this.display.getWidth() - 32 - 16, this.display.getHeight());
      this.layoutDialog();
      // The panel hangs from the bottom of the component: screenY = y + height - contentHeight.
      super.screenY = super.y + super.height - super.contentHeight;
      this.messageBox.setPosition(40, super.screenY + 8);
      this.ready = true;

      try {
         if(sound == null) {
            sound = Manager.createPlayer(MultiME.getResourceAsStream((new Object()).getClass(), "/shm/mobile/shGUI/res/snd/sndQuestion.wav", "co"), "audio/x-wav");
         }

         sound.start();
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.requestRepaint();

      try {
         // The method already holds this lock, and wait releases it so that handleKey's notify can
         // take it.
         synchronized(this) {
            this.wait();
         }
      } catch (Exception e) {
         ;
      }

      return this.result;
   }

   public final void paint(Graphics g) {
      if(this.ready) {
         g.setClip(this.display.screenX, this.display.screenY, this.display.contentWidth, this.display.contentHeight);
         if(this.needsBackground) {
            AppUi.drawBackground(g, Theme.popupBackground, 0, 0, this.display.getWidth(), this.display.getHeight());
            this.needsBackground = false;
         }

         AppUi.drawBackground(g, Theme.messageBackground, 0, super.screenY, this.display.getWidth(), super.contentHeight);
         g.drawImage(Theme.questionIcon, 8, super.screenY + 8, Graphics.TOP | Graphics.LEFT);
         this.display.drawSoftKeys(g, "Yes", "No");
         this.messageBox.paint(g);
      }
   }

   private boolean layoutDialog() {
      // Panel height is the text height plus 16, with a minimum of 48. Text 40 pixels tall gives
      // 56 and text 20 pixels tall gives 48.
      super.contentHeight = this.messageBox.contentHeight > 32?this.messageBox.contentHeight + 16:48;
      return true;
   }

   private void wakeWaiter() {
      synchronized(this) {
         this.notify();
      }
   }

   public final boolean handleKey(int keyCode) {
      // Code -6 answers Yes (0) and -7 answers No (1). result is set before notify, so the woken
      // ask reads the answer. Every key returns true, so no key reaches widgets behind the dialog.
      switch(keyCode) {
      case -7:
         this.result = 1;
         this.hide();
         this.wakeWaiter();
         break;
      case -6:
         this.result = 0;
         this.hide();
         this.wakeWaiter();
      }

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
      MultiME.classLoaded("co");
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("co");
   }

   public static void staticSuperCleaningRoutine() {
      sound = null;
   }
}
