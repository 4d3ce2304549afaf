/*
 * Shows a banner image above a text item as a full screen. showText replaces the text and brings
 * the form forward. The Back command returns to the main form only while locked is 0, so a caller
 * that sets locked to another value keeps the user on this screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import multime.MultiME;

public final class InfoForm
extends Form
implements CommandListener {

static {
  MultiME.classLoaded("eu");
}

  private Command backCommand;

  private StringItem textItem;

  private memup app;

  /**
   * Any value other than 0 makes the Back command do nothing; the callers shown here reset it to 0
   * before showing text.
   */
  public int locked = 0;

  public InfoForm(memup app) {
    super(app.infoTitle);

    this.app = app;

    backCommand = new Command(app.backLabel, Command.BACK, 2);

    append(new ImageItem(null, app.bannerImage,
    ImageItem.LAYOUT_LEFT | ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_NEWLINE_AFTER, null));
    textItem = new StringItem(null, "");
    append(textItem);

    addCommand(backCommand);

    setCommandListener(this);
  }

  public final void commandAction(Command com, Displayable dis) {
    if (MultiME.previewCommandAction(this, com, dis)) {
      return;
    };

    if (com == backCommand) {
      if (locked == 0) {
        app.display.setCurrent(app.mainForm);
      };
    };
  }

  public final void showText(String text) {
    textItem.setText(text);
    app.display.setCurrent(this);
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("eu");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
