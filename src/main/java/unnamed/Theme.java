/*
 * Holds the global skin: 26 images and 9 RGB colors read from one theme stream, which is either
 * the bundled default resource or a named file. changeTheme picks the path: the default loads
 * synchronously on the calling thread, while a named file loads on a ThemeLoader thread. Both
 * paths end by hiding the spinner, setting AppUi.themeReady and repainting. Fields are overwritten
 * one at a time as the stream is read, so a failed read can leave a mix of old and new values
 * until the default is reloaded.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class Theme {
	public static Image listBackground;

	public static Image cornerTopRight;

	public static Image spinnerBackground;

	public static Image messageBackground;

	public static Image cornerBottomRight;

	public static Image softKeyBarBackground;

	public static Image checkBoxChecked;

	public static Image checkBoxUnchecked;

	public static Image choiceBoxBackground;

	public static Image choiceListBackground;

	public static Image scrollTrack;

	public static Image highlightBackground;

	public static Image fileIcon;

	public static Image folderIcon;

	public static Image parentFolderIcon;

	public static Image rootIcon;

	public static Image questionIcon;

	public static Image dialogBackground;

	public static Image infoIcon;

	public static Image errorIcon;

	public static Image spinnerFrames;

	public static Image popupBackground;

	public static Image activeTabImage;

	public static Image inactiveTabImage;

	public static Image cursorImage;

	public static Image scrollBarImage;

	/**
	 * Only its class is used, as the anchor for looking up the bundled default theme; if
	 * changeTheme has not set it, the default load fails and the failure is only printed.
	 */
	private static Object resourceAnchor;

	public static int primaryColor;

	public static int secondaryColor;

	public static int tertiaryColor;

	public static int tabBackgroundColor;

	public static int inactiveTextColor;

	public static int activeTextColor;

	public static int dividerColor;

	public static int highlightColor;

	public static int accentColor;

	private static String themeName;

	static {
		MultiME.classLoaded("bf");
		themeName = null;
	}

	// Each color is stored as three bytes (RGB).
	private static void readColors(InputStream stream) throws Exception {
		// Colors follow the images in the stream, in this order rather than declaration order,
		// with highlightColor fourth. Bytes 0x12 0x34 0x56 give 0x123456.
		primaryColor = (stream.read() << 16) + (stream.read() << 8)
				+ stream.read();
		secondaryColor = (stream.read() << 16) + (stream.read() << 8)
				+ stream.read();
		tertiaryColor = (stream.read() << 16) + (stream.read() << 8)
				+ stream.read();
		highlightColor = (stream.read() << 16) + (stream.read() << 8)
				+ stream.read();
		tabBackgroundColor = (stream.read() << 16) + (stream.read() << 8)
				+ stream.read();
		inactiveTextColor = (stream.read() << 16) + (stream.read() << 8)
				+ stream.read();
		activeTextColor = (stream.read() << 16) + (stream.read() << 8)
				+ stream.read();
		dividerColor = (stream.read() << 16) + (stream.read() << 8)
				+ stream.read();
		accentColor = (stream.read() << 16) + (stream.read() << 8)
				+ stream.read();
	}

	// An image is a 16-bit length followed by its data; length 0 means no image.
	private static Image readImage(InputStream stream) throws Exception {
		// Big-endian length: bytes 0x01 0x2C give 300 bytes to read.
		int length = (stream.read() << 8) + stream.read();
		int total = length;
		byte[] data = new byte[length];
		// read may return fewer bytes than asked for, so it loops until the whole image is in
		// data.
		while (length > 0) {
			length -= stream.read(data, total - length, length);
		}
		Image image = null;
		if (total != 0) {
			image = Image.createImage(data, 0, data.length);
		}
		return image;
	}

	private static void readImages(InputStream stream) throws Exception {
		// The stream holds the images in exactly this order; adding, removing or reordering one
		// shifts every later image and all the colors.
		listBackground = readImage(stream);
		spinnerBackground = readImage(stream);
		messageBackground = readImage(stream);
		cornerTopRight = readImage(stream);
		cornerBottomRight = readImage(stream);
		softKeyBarBackground = readImage(stream);
		checkBoxChecked = readImage(stream);
		checkBoxUnchecked = readImage(stream);
		choiceListBackground = readImage(stream);
		choiceBoxBackground = readImage(stream);
		scrollTrack = readImage(stream);
		highlightBackground = readImage(stream);
		rootIcon = readImage(stream);
		dialogBackground = readImage(stream);
		fileIcon = readImage(stream);
		folderIcon = readImage(stream);
		parentFolderIcon = readImage(stream);
		infoIcon = readImage(stream);
		questionIcon = readImage(stream);
		errorIcon = readImage(stream);
		spinnerFrames = readImage(stream);
		activeTabImage = readImage(stream);
		inactiveTabImage = readImage(stream);
		cursorImage = readImage(stream);
		popupBackground = readImage(stream);
		scrollBarImage = readImage(stream);
	}

	private static void readTheme(InputStream stream) throws Exception {
		readImages(stream);
		readColors(stream);
	}

	private static void loadDefaultTheme() {
		try {
			InputStream stream = MultiME.getResourceAsStream(resourceAnchor
					.getClass(), "/shm/mobile/shGUI/themes/shBlue.shtheme",
					"bf");
			try {
				readTheme(stream);
			} finally {
				// The resource is closed even when reading fails; the failure itself is printed
				// and swallowed, so callers cannot tell that the default did not load.
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the default loader, this lets failures propagate so ThemeLoader can fall back to the
	 * default; both the stream and FileHandle's open stream are closed either way.
	 */
	private static void loadThemeFile(String fileName) throws Exception {
		InputStream stream = FileHandle.openStream(fileName);
		try {
			readTheme(stream);
		} finally {
			stream.close();
			FileHandle.closeStream();
		}
	}

	public static void changeTheme(String theme) {
		// The spinner only appears once a theme has already been applied, not on the first load.
		if (AppUi.themeReady) {
			Spinner.show("Changing theme...");
		}
		resourceAnchor = new Object();
		if (theme != null) {
			new ThemeLoader(theme).start();
		} else {
			loadDefaultTheme();
			// themeName is left unchanged on this path; only a successful file load sets it.
			Spinner.hide();
			System.gc();
			AppUi.themeReady = true;
			if (AppUi.getInstance() != null)
				AppUi.getInstance().requestRepaint();
		}
	}

	public static String getThemeName() {
		return themeName;
	}

	public static void loadTheme(String fileName) throws Exception {
		loadThemeFile(fileName);
	}

	public static void reloadDefaultTheme() {
		loadDefaultTheme();
	}

	public static void setThemeName(String newName) {
		themeName = newName;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bf");
		themeName = null;
	}

	public static void staticSuperCleaningRoutine() {
		listBackground = null;
		cornerTopRight = null;
		spinnerBackground = null;
		messageBackground = null;
		cornerBottomRight = null;
		softKeyBarBackground = null;
		checkBoxChecked = null;
		checkBoxUnchecked = null;
		choiceBoxBackground = null;
		choiceListBackground = null;
		scrollTrack = null;
		highlightBackground = null;
		fileIcon = null;
		folderIcon = null;
		parentFolderIcon = null;
		rootIcon = null;
		questionIcon = null;
		dialogBackground = null;
		infoIcon = null;
		errorIcon = null;
		spinnerFrames = null;
		popupBackground = null;
		activeTabImage = null;
		inactiveTabImage = null;
		cursorImage = null;
		scrollBarImage = null;
		resourceAnchor = null;
		primaryColor = 0;
		secondaryColor = 0;
		tertiaryColor = 0;
		tabBackgroundColor = 0;
		inactiveTextColor = 0;
		activeTextColor = 0;
		dividerColor = 0;
		highlightColor = 0;
		accentColor = 0;
		themeName = null;
	}
}
