/*
 * Lets the user change eleven settings that memup holds as decimal index strings. They appear as
 * choice groups in two sections, each shown or hidden by its own checkbox. The constructor builds
 * every group and preselects it from the stored string, but puts only the image and the two
 * checkboxes on the form. itemStateChanged then appends and deletes groups and keeps the cached
 * indexes correct. Saving copies each selection back to memup, rewrites the store with one
 * '|'-joined record, shows a timed alert and returns to mainForm. Any other command just returns.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.rms.RecordStore;

import multime.MultiME;

/**
 * SettingsForm
 */
public final class SettingsForm extends Form implements CommandListener, ItemStateListener {
	/**
	 * The application whose settings strings, labels, record store and display this form reads and
	 * writes.
	 */
	private memup mainApp;

	// GUI control
	private Command saveCommand;
	/**
	 * Back has priority 1 and Save priority 2; a lower number means higher importance.
	 */
	private Command backCommand;

	// Define objects
	private ChoiceGroup advancedToggle;
	/**
	 * The groups of the advanced section. None of them is on the form until the advanced checkbox
	 * is ticked.
	 */
	private ChoiceGroup modeChoice;
	private ChoiceGroup intervalChoice;
	private ChoiceGroup colorChoice;
	private ChoiceGroup themeChoice;
	private ChoiceGroup fontChoice;
	private ChoiceGroup autoStartChoice;
	/**
	 * The second checkbox is always on the form. It sits right after the last advanced group when
	 * those show, and at index 2 otherwise.
	 */
	private ChoiceGroup tweakToggle;
	/**
	 * The five extras each offer the same two toggle options and together make up the tweaks
	 * section.
	 */
	private ChoiceGroup extra1Choice;
	private ChoiceGroup extra2Choice;
	private ChoiceGroup extra3Choice;
	private ChoiceGroup extra4Choice;
	private ChoiceGroup extra5Choice;

	/**
	 * These indexes are valid only while the advanced choices are on the form.
	 */
	private int modeChoiceIndex;
	private int intervalChoiceIndex;
	private int colorChoiceIndex;
	private int themeChoiceIndex;
	private int fontChoiceIndex;
	private int autoStartChoiceIndex;
	/**
	 * These indexes are valid only while the extras are shown.
	 */
	private int extra1Index, extra2Index, extra3Index, extra4Index, extra5Index;
	/**
	 * The form index of tweakToggle, updated every time it is appended again.
	 */
	private int tweakIndex;

	static {
		MultiME.classLoaded("fc");
	}

	public SettingsForm(memup parent) {
		// The title and every label come from memup, so they must be set before this form is
		// built.
		super(parent.settingsTitle);

		// init
		this.mainApp = parent;

		// create image
		try {
			// A failed image load only prints a message, and construction carries on.
			parent.settingsImage = MultiME.createImage("/settings.png", "fc");
		} catch (Exception e) {
			MultiME.out.println("Ouch.., ErrorForm Create Image Error...");
		}

		// create commands
		saveCommand = new Command(parent.saveLabel, Command.SCREEN, 2);
		backCommand = new Command(parent.backLabel, Command.BACK, 1);

		// create advancedToggle checkbox
		advancedToggle = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
		this.advancedToggle.append(parent.advancedLabel, null);

		// create settings
		modeChoice = new ChoiceGroup(parent.modeLabel, ChoiceGroup.POPUP);
		this.modeChoice.append(parent.modeFirstOption, null);
		this.modeChoice.append(parent.modeSecondOption, null);
		this.modeChoice.append(parent.modeThirdOption, null);

		// "NA" means nothing was stored; mode alone falls back to index 1. Otherwise the stored
		// string must parse to an int within the option count, or parseInt or setSelectedIndex
		// throws.
		if (parent.modeSetting.equals("NA")) {
			this.modeChoice.setSelectedIndex(1, true);
		} else {
			// The parsed value is also written back to selectedMode, which keeps memup's number in
			// step with the stored string.
			parent.selectedMode = Integer.parseInt(parent.modeSetting);
			this.modeChoice.setSelectedIndex(parent.selectedMode, true);
		}

		intervalChoice = new ChoiceGroup(parent.intervalLabel, ChoiceGroup.POPUP);
		// The stored value is the option index, not its label, so "0" means 3, "1" means 5 and "2"
		// means 10.
		this.intervalChoice.append("3", null);
		this.intervalChoice.append("5", null);
		this.intervalChoice.append("10", null);

		// Every setting other than mode follows this pattern: "NA" shows memup's current selected
		// value, and anything else is parsed into that value first.
		if (parent.intervalSetting.equals("NA")) {
			// With nothing stored, selectedInterval must already be 0 to 2, or setSelectedIndex
			// throws.
			this.intervalChoice.setSelectedIndex(parent.selectedInterval, true);
		} else {
			parent.selectedInterval = Integer.parseInt(parent.intervalSetting);
			this.intervalChoice.setSelectedIndex(parent.selectedInterval, true);
		}

		colorChoice = new ChoiceGroup(parent.colorLabel, ChoiceGroup.POPUP);
		this.colorChoice.append(parent.colorFirstOption, null);
		this.colorChoice.append(parent.colorSecondOption, null);
		this.colorChoice.append(parent.colorThirdOption, null);
		this.colorChoice.append(parent.colorFourthOption, null);
		this.colorChoice.append(parent.colorFifthOption, null);

		if (parent.colorSetting.equals("NA")) {
			// There are five colour options, so a stored or default index must be 0 to 4.
			this.colorChoice.setSelectedIndex(parent.selectedColor, true);
		} else {
			parent.selectedColor = Integer.parseInt(parent.colorSetting);
			this.colorChoice.setSelectedIndex(parent.selectedColor, true);
		}

		themeChoice = new ChoiceGroup(parent.themeLabel, ChoiceGroup.POPUP);
		// Theme and font share the same three level labels, so both take indexes 0 to 2.
		this.themeChoice.append(parent.levelFirstOption, null);
		this.themeChoice.append(parent.levelSecondOption, null);
		this.themeChoice.append(parent.levelThirdOption, null);

		if (parent.themeSetting.equals("NA")) {
			this.themeChoice.setSelectedIndex(parent.selectedTheme, true);
		} else {
			parent.selectedTheme = Integer.parseInt(parent.themeSetting);
			this.themeChoice.setSelectedIndex(parent.selectedTheme, true);
		}

		fontChoice = new ChoiceGroup(parent.fontLabel, ChoiceGroup.POPUP);
		this.fontChoice.append(parent.levelFirstOption, null);
		this.fontChoice.append(parent.levelSecondOption, null);
		this.fontChoice.append(parent.levelThirdOption, null);

		if (parent.fontSetting.equals("NA")) {
			this.fontChoice.setSelectedIndex(parent.selectedFont, true);
		} else {
			parent.selectedFont = Integer.parseInt(parent.fontSetting);
			this.fontChoice.setSelectedIndex(parent.selectedFont, true);
		}

		autoStartChoice = new ChoiceGroup(parent.autoStartLabel, ChoiceGroup.POPUP);
		// Auto-start and the five extras are two-option toggles, each taking index 0 or 1.
		this.autoStartChoice.append(parent.toggleFirstOption, null);
		this.autoStartChoice.append(parent.toggleSecondOption, null);

		if (parent.autoStartSetting.equals("NA")) {
			this.autoStartChoice.setSelectedIndex(parent.selectedAutoStart, true);
		} else {
			parent.selectedAutoStart = Integer.parseInt(parent.autoStartSetting);
			this.autoStartChoice.setSelectedIndex(parent.selectedAutoStart, true);
		}

		// create toggle checkbox
		tweakToggle = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
		this.tweakToggle.append(parent.tweaksLabel, null);

		// create tweaks
		extra1Choice = new ChoiceGroup(parent.extra1Label, ChoiceGroup.POPUP);
		this.extra1Choice.append(parent.toggleFirstOption, null);
		this.extra1Choice.append(parent.toggleSecondOption, null);

		if (parent.extra1Setting.equals("NA")) {
			this.extra1Choice.setSelectedIndex(parent.selectedExtra1, true);
		} else {
			parent.selectedExtra1 = Integer.parseInt(parent.extra1Setting);
			this.extra1Choice.setSelectedIndex(parent.selectedExtra1, true);
		}

		extra2Choice = new ChoiceGroup(parent.extra2Label, ChoiceGroup.POPUP);
		this.extra2Choice.append(parent.toggleFirstOption, null);
		this.extra2Choice.append(parent.toggleSecondOption, null);

		if (parent.extra2Setting.equals("NA")) {
			this.extra2Choice.setSelectedIndex(parent.selectedExtra2, true);
		} else {
			parent.selectedExtra2 = Integer.parseInt(parent.extra2Setting);
			this.extra2Choice.setSelectedIndex(parent.selectedExtra2, true);
		}

		extra3Choice = new ChoiceGroup(parent.extra3Label, ChoiceGroup.POPUP);
		this.extra3Choice.append(parent.toggleFirstOption, null);
		this.extra3Choice.append(parent.toggleSecondOption, null);

		if (parent.extra3Setting.equals("NA")) {
			this.extra3Choice.setSelectedIndex(parent.selectedExtra3, true);
		} else {
			parent.selectedExtra3 = Integer.parseInt(parent.extra3Setting);
			this.extra3Choice.setSelectedIndex(parent.selectedExtra3, true);
		}

		extra4Choice = new ChoiceGroup(parent.extra4Label, ChoiceGroup.POPUP);
		this.extra4Choice.append(parent.toggleFirstOption, null);
		this.extra4Choice.append(parent.toggleSecondOption, null);

		if (parent.extra4Setting.equals("NA")) {
			this.extra4Choice.setSelectedIndex(parent.selectedExtra4, true);
		} else {
			parent.selectedExtra4 = Integer.parseInt(parent.extra4Setting);
			this.extra4Choice.setSelectedIndex(parent.selectedExtra4, true);
		}

		extra5Choice = new ChoiceGroup(parent.extra5Label, ChoiceGroup.POPUP);
		this.extra5Choice.append(parent.toggleFirstOption, null);
		this.extra5Choice.append(parent.toggleSecondOption, null);

		if (parent.extra5Setting.equals("NA")) {
			this.extra5Choice.setSelectedIndex(parent.selectedExtra5, true);
		} else {
			parent.selectedExtra5 = Integer.parseInt(parent.extra5Setting);
			this.extra5Choice.setSelectedIndex(parent.selectedExtra5, true);
		}

		// build gui
		addCommand(saveCommand);
		addCommand(backCommand);
		// The image is item 0 and is never deleted. LAYOUT_NEWLINE_AFTER puts the checkbox on its
		// own line.
		append(new ImageItem(null, parent.settingsImage, ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER, null));
		// advancedToggle stays at index 1 for the life of the form, because nothing before it is
		// ever deleted.
		append(advancedToggle);
		// Form.append returns the new index; image 0 and advancedToggle 1 put tweakToggle at index
		// 2.
		tweakIndex = append(tweakToggle);

		// set as command listener
		setCommandListener(this);
		// set as item state listener
		setItemStateListener(this);
	}

	/**
	 * On failure this shows error "l" and returns null. The catch blocks in saveSettings and
	 * closeStore then show their own errors.
	 */
	private RecordStore openStore(String recordstore) {
		RecordStore rs = null;

		try {
			rs = MultiME.openRecordStore(recordstore, true, "fc");
		} catch (Exception e) {
			// Every error path in this class clears errorForm.locked before showing its code.
			mainApp.errorForm.locked = 0;
			mainApp.errorForm.showText(mainApp.errorPrefix + "l");
		}

		return rs;
	}

	private void closeStore(RecordStore rs) {
		try {
			rs.closeRecordStore();
		} catch (Exception e) {
			mainApp.errorForm.locked = 0;
			mainApp.errorForm.showText(mainApp.errorPrefix + "m");
		}
	}

	private void saveSettings() {
		// get bytes for storage
		byte[] settingsbytes;

		try {
			// store current settings
			ByteArrayOutputStream settingsbaos = new ByteArrayOutputStream();
			// Example record: mode "1" with every other setting "0" gives the string
			// 1|0|0|0|0|0|0|0|0|0|0.
			DataOutputStream settingsdos = new DataOutputStream(settingsbaos);
			// The record is one writeUTF string of eleven fields joined by '|' in this fixed
			// order, and any reader must split them in the same order.
			settingsdos.writeUTF(mainApp.modeSetting + '|' + mainApp.intervalSetting + '|' + mainApp.colorSetting + '|' + mainApp.themeSetting + '|' + mainApp.fontSetting + '|' + mainApp.autoStartSetting + '|' + mainApp.extra1Setting + '|' + mainApp.extra2Setting + '|' + mainApp.extra3Setting + '|' + mainApp.extra4Setting + '|' + mainApp.extra5Setting);
			settingsdos.flush();
			settingsbytes = settingsbaos.toByteArray();

			// save settings
			mainApp.settingsStore.addRecord(settingsbytes, 0, settingsbytes.length);

			// clean-up
			settingsbaos.reset();
			// The streams hold only memory, and the record has already been added by this point.
			settingsbaos.close();
			settingsdos.close();
		} catch (Exception e) {
			mainApp.errorForm.locked = 0;
			// One error code covers both a failed write and a null store.
			mainApp.errorForm.showText(mainApp.errorPrefix + "o");
		}
	}

	/**
	 * Command handler.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		// let MultiME handle the command first
		if (MultiME.previewCommandAction(this, command, displayable)) {
			// A command that MultiME consumes never reaches the save or back handling.
			return;
		}

		// Save is matched by identity, so every other command, Back included, takes the
		// return-only branch.
		if (command == saveCommand) {
			// Selected indexes are saved as decimal strings, which the constructor parses back.
			mainApp.modeSetting = Integer.toString(this.modeChoice.getSelectedIndex());
			// Every group is read, including groups not on the form, because each one keeps its
			// selection while detached.
			mainApp.intervalSetting = Integer.toString(this.intervalChoice.getSelectedIndex());
			mainApp.colorSetting = Integer.toString(this.colorChoice.getSelectedIndex());
			mainApp.themeSetting = Integer.toString(this.themeChoice.getSelectedIndex());
			mainApp.fontSetting = Integer.toString(this.fontChoice.getSelectedIndex());
			mainApp.autoStartSetting = Integer.toString(this.autoStartChoice.getSelectedIndex());
			mainApp.extra1Setting = Integer.toString(this.extra1Choice.getSelectedIndex());
			mainApp.extra2Setting = Integer.toString(this.extra2Choice.getSelectedIndex());
			mainApp.extra3Setting = Integer.toString(this.extra3Choice.getSelectedIndex());
			mainApp.extra4Setting = Integer.toString(this.extra4Choice.getSelectedIndex());
			mainApp.extra5Setting = Integer.toString(this.extra5Choice.getSelectedIndex());

			// open store
			mainApp.resetStore(mainApp.settingsStoreName);
			// Reset, open, write and close run in that order on the same store name. A null from
			// openStore is passed on to both later calls.
			mainApp.settingsStore = openStore(mainApp.settingsStoreName);
			saveSettings();
			closeStore(mainApp.settingsStore);

			// give user feedback
			Alert a = new Alert(mainApp.alertTitle, mainApp.savedMessage, null, AlertType.INFO);
			a.setTimeout(2000);
			// The alert shows for 2000 ms, then the display moves to mainForm.
			mainApp.display.setCurrent(a, mainApp.mainForm);
		} else {
			// back to the main screen
			mainApp.display.setCurrent(mainApp.mainForm);
		}
	}

	/**
	 * Item state listener.
	 */
	public final void itemStateChanged(Item item) {
		// tweaks checkbox
		if (item == tweakToggle) {
			// Ticking tweaks shows the five extras, first removing the advanced section if it is
			// showing. Unticking removes the extras.
			if (tweakToggle.isSelected(0)) {
				if (advancedToggle.isSelected(0)) {
					// Form.delete shifts every later item down one place, so items are removed
					// from the highest index to the lowest. With advanced showing, the layout is
					// image 0, advancedToggle 1, mode to autoStart 2 to 7, and tweakToggle 8.
					delete(tweakIndex);
					delete(autoStartChoiceIndex);
					delete(fontChoiceIndex);
					delete(themeChoiceIndex);
					delete(colorChoiceIndex);
					delete(intervalChoiceIndex);
					delete(modeChoiceIndex);
					// The two sections are kept mutually exclusive. Changes the application makes
					// this way do not call itemStateChanged, so this does not re-enter the
					// handler.
					advancedToggle.setSelectedIndex(0, false);
					// Appended again after the deletions, tweakToggle lands at index 2, and its
					// tick is then set explicitly.
					tweakIndex = append(tweakToggle);
					tweakToggle.setSelectedIndex(0, true);
				}
				// With only the checkboxes present, the extras land after tweakToggle at indexes 3
				// to 7.
				extra1Index = this.append(extra1Choice);
				extra2Index = this.append(extra2Choice);
				extra3Index = this.append(extra3Choice);
				extra4Index = this.append(extra4Choice);
				extra5Index = this.append(extra5Choice);
			} else {
				// These deletions are in reverse order so that the stored indexes are still valid
				// when each one is used.
				delete(extra5Index);
				delete(extra4Index);
				delete(extra3Index);
				delete(extra2Index);
				delete(extra1Index);
			}
		} else if (item == advancedToggle) {
			// Ticking advanced hides any shown extras first, so the two sections never appear
			// together.
			if (advancedToggle.isSelected(0)) {
				if (tweakToggle.isSelected(0)) {
					delete(extra5Index);
					delete(extra4Index);
					delete(extra3Index);
					delete(extra2Index);
					delete(extra1Index);
				}

				// tweakToggle is removed and re-appended so it stays after the six choices, at
				// index 8.
				delete(tweakIndex);
				// The six groups take indexes 2 to 7, because only the image and advancedToggle
				// remain before them.
				modeChoiceIndex = append(modeChoice);
				intervalChoiceIndex = append(intervalChoice);
				colorChoiceIndex = append(colorChoice);
				themeChoiceIndex = append(themeChoice);
				fontChoiceIndex = append(fontChoice);
				autoStartChoiceIndex = append(autoStartChoice);
				tweakIndex = append(tweakToggle);
				// After re-appending, the checkbox is cleared to match the extras, which are not
				// on the form.
				tweakToggle.setSelectedIndex(0, false);
			} else {
				// This removes the advanced section from the highest index to the lowest, then
				// puts tweakToggle back at index 2.
				delete(tweakIndex);
				delete(autoStartChoiceIndex);
				delete(fontChoiceIndex);
				delete(themeChoiceIndex);
				delete(colorChoiceIndex);
				delete(intervalChoiceIndex);
				delete(modeChoiceIndex);
				tweakIndex = append(tweakToggle);
				// The tick is cleared so the checkbox agrees with the form, where no extras are
				// showing.
				tweakToggle.setSelectedIndex(0, false);
			}
		}
	}

	public static void staticClinitSuperClone() {
		// Makes the same MultiME report as the static block.
		MultiME.classLoaded("fc");
	}

	/**
	 * Nothing is held that needs releasing on cleanup.
	 */
	public static void staticSuperCleaningRoutine() {
	}
}
