/*
 * Builds the about screen: an image loaded through MultiME and centered, then three text lines and
 * a single Back command, with the form acting as its own command listener. Each command goes first
 * to MultiME.previewCommandAction. Only when that declines it does Back switch the parent's
 * display back to its mainForm. The constructor reads the title and back label from the parent, so
 * those fields must be set before it runs.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;

import multime.MultiME;

/**
 * AboutForm
 */
public final class AboutForm extends Form implements CommandListener {
	private memup mainApp;
	private Command backCommand;

	static {
		MultiME.classLoaded("fe");
	}

	public AboutForm(memup parent) {
		super(parent.aboutTitle);

		// init
		this.mainApp = parent;

		// create commands
		backCommand = new Command(parent.backLabel, Command.BACK, 1);

		// create image
		try {
			// The image is stored on parent. If loading fails, the ImageItem gets whatever
			// parent.aboutImage already held.
			parent.aboutImage = MultiME.createImage("/about.png", "fe");
		} catch (Exception e) {
			MultiME.out.println("Ouch.., ErrorForm Create Image Error...");
		}

		// set GUI
		append(new ImageItem(null, parent.aboutImage, ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER, null));
		// The text items follow the image, and the leading newlines put blank lines between them.
		append("MemoryUp Standard Edition v1.8\n");
		append("\n2006-2007 Sample Soft Ltd\n");
		append("\nAll rights reserved\n");
		addCommand(backCommand);

		// set as command listener
		setCommandListener(this);
	}

	/**
	 * Command handler.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		// let MultiME handle the command first
		if (MultiME.previewCommandAction(this, command, displayable)) {
			// A true result means MultiME has taken the command, so Back is not acted on a second
			// time.
			return;
		}

		// Commands are compared by identity, so only the instance created in the constructor
		// counts as Back.
		if (command == backCommand) {
			// back to the main screen
			mainApp.display.setCurrent(mainApp.mainForm);
		}
	}

	/**
	 * Repeats the static initializer's MultiME.classLoaded call, with the same tag.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("fe");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
