/*
 * Settings form with three check boxes and a theme entry. createItems loads each box from
 * Main.instance.settings, where the string "true" means checked. The Set command writes the boxes
 * back through saveSettings; Cancel leaves the map alone.
 */
package unnamed;

import shm.mobile.shMessengerPlatinum.Main;

public final class SettingsScreen extends ScrollList
  implements ActionListener
{
  private final MenuCommand setCommand = new MenuCommand(this, "Set");
  private final MenuCommand cancelCommand = new MenuCommand(this, "Cancel");
  private CheckBox vibrationOption;
  private CheckBox soundOption;
  private CheckBox backlightOption;
  private Label themeItem;
  public Component previousDisplay;

  static {
    multime.MultiME.classLoaded("ay");
  }

  public SettingsScreen(AppUi ui)
  {
    super(ui);
    setTitle("Settings");
    createItems();
  }

  private void saveSettings()
  {
    // Concatenating a boolean with "" gives "true" or "false", the same form createItems compares
    // against.
    Main.instance.settings.put("vibration", vibrationOption.checked +  "");
    Main.instance.settings.put("sound", soundOption.checked +  "");
    Main.instance.settings.put("backlight", backlightOption.checked +  "");
    
  }

  public final void dispatchCommand(MenuCommand cmd) {
    // Cancel leaves settings untouched. Both commands return to previousDisplay, which Main sets
    // when it opens the settings.
    if (cmd.equals(this.cancelCommand)) {
      Main.screenManager.showScreen(this.previousDisplay);
      return;
    }if (cmd.equals(this.setCommand)) {
      saveSettings();
      Main.screenManager.showScreen(this.previousDisplay);
    }
  }

  private void createItems()
  {
    // The screen is its own listener, so both soft-key commands reach dispatchCommand.
    this.listener = this;
    setLeftCommand(this.setCommand);
    setRightCommand(this.cancelCommand);
    this.vibrationOption = new CheckBox(this, "Vibration");
    // settings.get must return a non-null value for each key, or equals throws
    // NullPointerException.
    this.vibrationOption.setChecked(Main.instance.settings.get("vibration").equals("true"));
    this.soundOption = new CheckBox(this, "Sound");
    this.soundOption.setChecked(Main.instance.settings.get("sound").equals("true"));
    this.backlightOption = new CheckBox(this, "Flash backlight");
    this.backlightOption.setChecked(Main.instance.settings.get("backlight").equals("true"));
    
    this.themeItem = new ThemeSelectItem(this,this, "Set theme...");
    // The display order is sound, vibration, backlight, theme, which differs from the order the
    // boxes are created in.
    addItem(this.soundOption);
    addItem(this.vibrationOption);
    addItem(this.backlightOption);
    addItem(this.themeItem);
  }

	public static void staticClinitSuperClone() {
		multime.MultiME.classLoaded("ay");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
