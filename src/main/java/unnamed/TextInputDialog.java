/*
 * Shares one plain TextBox and one password TextBox, each with an OK command, for text entry
 * outside the canvas. The constructor builds both and must run before show. show picks a box, sets
 * its title and default text, records the InputField and displays the box. OK hands the text to
 * that field, clears the box and returns to the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.MultiME;

public final class TextInputDialog implements CommandListener {

	private final Command okCommand = new Command("OK", Command.OK, 0);
	private InputField callback;
	
	private static TextInputDialog instance;
	private static TextBox textBox;
	private static TextBox passwordBox;
	private static TextBox activeBox;

	static {
		MultiME.classLoaded("bq");
	}
	
	public TextInputDialog() {
		textBox = new TextBox("", "", 512, TextField.ANY);
		passwordBox = new TextBox("", "", 512, TextField.PASSWORD);
		passwordBox.setConstraints(TextField.PASSWORD);
		textBox.addCommand(okCommand);
		textBox.setCommandListener(this);
		passwordBox.addCommand(okCommand);
		passwordBox.setCommandListener(this);
		instance = this;
	}
	
	/** Shows the password box for PASSWORD constraints, otherwise the plain text box. */
	public static void show (final InputField input, String title, final String defaultVal, final int constraints) {
		// Only constraints exactly equal to PASSWORD pick the password box; the constraints are
		// then applied to whichever box is chosen.
		if (constraints == TextField.PASSWORD)
			activeBox = passwordBox;
		else
			activeBox = textBox;
		activeBox.setConstraints(constraints);
		activeBox.setTitle(title);
		activeBox.setString(defaultVal);
		// Only one callback is held: a second show before OK replaces the first.
		instance.callback = input;
		AppUi.display.setCurrent(activeBox);
	}

	public final void commandAction(Command c, Displayable d) {
		// MultiME may consume the command first, and then nothing else happens.
		if (MultiME.previewCommandAction(this, c, d))
			return;
		if (c.equals(okCommand)) {
			callback.onTextEntered(activeBox.getString());
			activeBox.setString("");
			AppUi.getInstance().showCanvas();
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bq");
	}

	public static void staticSuperCleaningRoutine() {
		instance = null;
		textBox = null;
		passwordBox = null;
		activeBox = null;
	}
}
