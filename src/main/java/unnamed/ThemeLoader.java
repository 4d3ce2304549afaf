/*
 * Loads a named theme file on its own thread. On failure it restores the bundled default and shows
 * an error, and in both cases it hides the spinner, marks the theme ready and repaints.
 */
package unnamed;

import multime.MultiME;

public final class ThemeLoader extends Thread {
	private final String themeName;

	static {
		MultiME.classLoaded("cp");
	}

	public ThemeLoader(String name) {
		themeName = name;
	}

	public final void run() {
		try {
			Theme.loadTheme(themeName);
			Theme.setThemeName(themeName);
		} catch (Exception e) {
			e.printStackTrace();
			Theme.reloadDefaultTheme();
			AppUi.showError("Error loading theme!", 3000);
		}
		Spinner.hide();
		System.gc();
		AppUi.themeReady = true;
		if (AppUi.getInstance() != null)
			AppUi.getInstance().requestRepaint();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cp");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
