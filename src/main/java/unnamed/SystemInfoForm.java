/*
 * Builds the system info screen as an implicit List that carries the back command, with this form
 * as its listener. populateInfo clears the list and refills it. It reads the platform properties,
 * stores them on memup and appends label rows with icons, each followed by its value row without
 * an icon. Back returns the display to memup's mainForm.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import multime.MultiME;

/**
 * System info form.
 */
public final class SystemInfoForm extends Form implements CommandListener {
	/**
	 * Shared with memup. Besides reading labels from it, populateInfo writes its configuration,
	 * platform, memory and locale fields.
	 */
	private memup mainApp;
	private Command backCommand;
	/**
	 * The command and listener are attached to this List, not to the form, so back works only
	 * while infoList is the screen on display.
	 */
	public List infoList;
	private Image javaIcon = null;
	private Image platformIcon = null;
	private Image memoryIcon = null;
	private Image localeIcon = null;
	private Image encodeIcon = null;

	static {
		MultiME.classLoaded("fb");
	}

	public SystemInfoForm(memup parent) {
		// The title and labels are read from parent, so its strings must be set before this form
		// is built.
		super(parent.systemInfoTitle);

		// init
		this.mainApp = parent;

		// create commands
		backCommand = new Command(parent.backLabel, Command.BACK, 1);

		// create List
		infoList = new List(parent.systemInfoTitle, List.IMPLICIT);

		// Images
		try {
			// All icons load in one try block, so a failure leaves that icon and every later one
			// null. List.append accepts a null image and shows the text alone.
			javaIcon = MultiME.createImage("/java.png", "fb");
			platformIcon = MultiME.createImage("/platform.png", "fb");
			memoryIcon = MultiME.createImage("/memory.png", "fb");
			localeIcon = MultiME.createImage("/locale.png", "fb");
			encodeIcon = MultiME.createImage("/encode.png", "fb");
		} catch (Exception e) {
			// Any load failure is only printed. The form is still built, and the missing icons
			// stay null.
			MultiME.out.println("Ouch.., ErrorForm Create Image Error...");
		}

		// add commands
		infoList.addCommand(backCommand);

		// set as command listener
		infoList.setCommandListener(this);
	}

	public final void populateInfo() {
		// reset
		infoList.deleteAll();

		// get system info
		mainApp.configuration = System.getProperty("microedition.configuration");
		mainApp.profiles = System.getProperty("microedition.profiles");
		mainApp.platform = System.getProperty("microedition.platform");
		mainApp.memoryText = String.valueOf(mainApp.memorySize);
		mainApp.locale = System.getProperty("microedition.locale");
		mainApp.encoding = System.getProperty("microedition.encoding");

		// populate list
		infoList.append(mainApp.platformLabel, platformIcon);
		infoList.append((mainApp.platform == null) ? "NA" : mainApp.platform, null);
		infoList.append(mainApp.javaLabel, javaIcon);
		infoList.append(mainApp.configuration + "/" + mainApp.profiles, null);
		infoList.append(mainApp.memoryLabel, memoryIcon);
		// memorySize is set from totalMemory in startApp and grouped by formatSize, so 2097152
		// shows as "2,097,152 B".
		infoList.append(memup.formatSize(mainApp.memoryText) + " B", null);
		infoList.append(mainApp.localeLabel, localeIcon);
		infoList.append((mainApp.locale == null) ? "NA" : mainApp.locale, null);
		infoList.append(mainApp.encodingLabel, encodeIcon);
		infoList.append(mainApp.encoding, null);
	}

	/**
	 * Command handler.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		// let MultiME handle the command first
		if (MultiME.previewCommandAction(this, command, displayable)) {
			// When MultiME reports the command as handled, the local handling is skipped.
			return;
		}

		if (command == backCommand) {
			mainApp.display.setCurrent(mainApp.mainForm);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("fb");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
