/*
 * Modal text prompt drawn over the display. promptText adds it as a widget, builds a message
 * TextArea and an InputField, places them at the bottom of the prompt's area, then blocks until
 * handleKey hides it and wakes the caller, and returns the field's text. paint covers the whole
 * display with the popup background only on the first paint after promptText, then redraws the
 * message box, soft-key labels and both children.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPrompt extends Component
{
  private AppUi display;
  private boolean repaintNeeded;
  private Font font = Font.getFont(Font.FACE_SYSTEM, 
    Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private TextArea messageLabel;
  private InputField inputField;
  private boolean visible = false;

  static {
    multime.MultiME.classLoaded("am");
  }

  public TextPrompt(AppUi ui) { super(ui); this.display = ui;
  }

  private void hide()
  {
    display.removeWidget(this);
  }

  /**
   * Waits until handleKey gets -6 and calls notify. Key delivery therefore has to come from a
   * different thread than the caller's. It is synchronized, so an OK key that comes before the wait
   * below waits for it instead of being lost.
   */
  public final synchronized String promptText(String message, String initialText)
  {
    visible = false;
    display.showWidget(this);
    // Makes the next paint lay the full-display background once before the box.
    repaintNeeded = true;
    messageLabel = new TextArea(this);
    messageLabel.setFont(this.font);
    messageLabel.addText(message);
    this.inputField = new InputField(this);
    this.inputField.setText(initialText);
    // Full bounds are given first so the children can measure their contentHeight, which
    // computeHeight sums.
    this.inputField.setBounds(x + 8, y, width - 16, this.height);
    messageLabel.setBounds(x + 8, y, width - 16, this.height);
    computeHeight();
    // The box is anchored to the bottom of the prompt's area. Example: y 0, height 320, message 30
    // and input 20 give a contentHeight of 62 and a top at 258.
    screenY = (y + this.height - this.contentHeight);
    messageLabel.setPosition(x + 8, screenY + 4);
    this.inputField.setPosition(x + 8, screenY + messageLabel.contentHeight + 4);
    visible = true;
    this.inputField.attached = true;
    this.inputField.setEditing(true);
    requestRepaint();
    try {
      synchronized (this) {
        wait();
      }
    } catch (Exception e) {
    }
    return this.inputField.getText();
  }

  public final void paint(Graphics g) {
    if (!visible) {
      return;
    }
    // Drawing is limited to the display's content area.
    g.setClip(display.screenX, display.screenY, display.contentWidth, display.contentHeight);
    if (repaintNeeded) {
      AppUi.drawBackground(g, Theme.popupBackground, 0, 0, display.getWidth(), display.getHeight());
      repaintNeeded = false;
    }
    AppUi.drawBackground(g, Theme.messageBackground, x, screenY, width, contentHeight);
    display.drawSoftKeys(g, "OK", "Clear");
    messageLabel.paint(g);
    inputField.paint(g);
  }

  private void wakeWaiter() {
    synchronized (this) {
      notify();
    }
  }

  /**
   * -6 closes the prompt and releases promptText; every other key goes to the input field.
   */
  public final boolean handleKey(int keyCode) { switch (keyCode)
    {
    case -6:
      hide();
      wakeWaiter();
      return true;
    }

    return this.inputField.handleKey(keyCode);
  }

  public final boolean handleKeyRelease(int keyCode)
  {
    return false;
  }

  public final void handlePointerDragged(int x, int y)
  {
  }

  public final void handlePointerPressed(int x, int y)
  {
  }

  /**
   * The extra 12 pixels are 4 above the message, 4 between message and field, and 4 below the
   * field. Returns false on every path.
   */
  private boolean computeHeight()
  {
    this.contentHeight = (this.messageLabel.contentHeight + this.inputField.contentHeight + 12);
    return false;
  }

	public static void staticClinitSuperClone() {
		multime.MultiME.classLoaded("am");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
