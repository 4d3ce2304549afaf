/*
 * Settings row whose activate first checks Main.fileApiAvailable and shows an error for 3000 ms
 * instead of opening the browser when it is false.
 */
package unnamed;

import shm.mobile.shMessengerPlatinum.Main;

/**
 * Settings entry with a caller-given label. When activated, it opens a ThemeBrowser.
 */
public final class ThemeSelectItem extends Label
{
  static {
    multime.MultiME.classLoaded("an");
  }

  public ThemeSelectItem(SettingsScreen settingsScreen, Component parent, String label)
  {
    super(parent, label);
  }

  public final void activate() {
    if (!Main.fileApiAvailable) {
      AppUi.showError("Feature not supported on this phone.", 3000);
      return;
    }
    // The ThemeBrowser gets this row and the screen manager and is shown in place of the settings.
    Main.screenManager.showScreen(new ThemeBrowser(this, Main.screenManager));
  }

	public static void staticClinitSuperClone() {
		multime.MultiME.classLoaded("an");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
