/*
 * Builds the sign-in form from saved settings, filling in the proxy user, the connection type and
 * the HTTP delay. On the sign-in command it writes those three back to Main's settings table, then
 * passes every field to Main.signIn. The server field always starts at its fixed default, and the
 * ID and password are never stored here.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.TextField;

import shm.mobile.shMessengerPlatinum.Main;

/**
 * The sign-in form: server, upload user, ID and password, connection type and HTTP delay. Signing
 * in stores the connection settings that Main reads.
 */
public final class LoginScreen extends ScrollList implements ActionListener {
	private final MenuCommand signInCommand = new MenuCommand(this, "Sign in");
	private final InputField serverField = new InputField(this, "Server:");
	private final InputField userField = new InputField(this, "Proxy user:");
	private final InputField idField = new InputField(this, "ID:");
	private final InputField passwordField = new InputField(this, "Password:");
	private final ChoiceList typeChoice = new ChoiceList(this, "Connection:");
	private final InputField delayField = new InputField(this, "HTTP delay (s):");
	private final CheckBox keepBox = new CheckBox(this, "Keep me signed in");

	public LoginScreen(AppUi ui) {
		super(ui);
		this.setTitle("Sign in");
		Hashtable settings = Main.instance.settings;
		this.serverField.setText("127.0.0.1:5050");
		this.userField.setText(settings.get("prUser") == null ? "" : (String) settings.get("prUser"));
		this.passwordField.constraints = TextField.PASSWORD;
		this.delayField.constraints = TextField.NUMERIC;
		this.typeChoice.addItem("Socket");
		this.typeChoice.addItem("HTTP");
		// Only the stored string "1" selects HTTP. Anything else, including a missing setting,
		// selects Socket.
		this.typeChoice.setSelectedIndex("1".equals(settings.get("connType")) ? 1 : 0);
		// The delay falls back to 5 seconds when nothing is stored.
		this.delayField.setText(settings.get("httpDelay") == null ? "5" : (String) settings.get("httpDelay"));
		this.addItem(this.serverField);
		this.addItem(this.userField);
		this.addItem(this.idField);
		this.addItem(this.passwordField);
		this.addItem(this.typeChoice);
		this.addItem(this.delayField);
		this.addItem(this.keepBox);
		this.addCommand(this.signInCommand);
		this.addCommand(Main.instance.settingsCommand);
		this.addCommand(Main.instance.exitCommand);
		this.listener = this;
	}

	public final void dispatchCommand(MenuCommand command) {
		if (command.equals(this.signInCommand)) {
			// The type is saved as the selected index, 0 or 1, which matches the "1" test in the
			// constructor. The delay is saved exactly as typed.
			Main.instance.settings.put("connType", Integer.toString(this.typeChoice.selectedIndex));
			Main.instance.settings.put("httpDelay", this.delayField.getText());
			Main.instance.settings.put("prUser", this.userField.getText());
			Main.instance.signIn(this.serverField.getText(), this.userField.getText(), this.idField.getText(),
					this.passwordField.getText(), this.keepBox.checked);
		}
	}
}
