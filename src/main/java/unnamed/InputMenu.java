package unnamed;

import java.util.Vector;

/**
 * The menu a text field opens on '*': edit the text in the phone's full-screen box, or clear it.
 */
public final class InputMenu extends Screen {
	public InputField target;
	private final Command2 editCommand = new Command2(this, "Edit...");
	private final Command2 clearCommand = new Command2(this, "Clear");
	private final ContactList list;
	private final Vector commands = new Vector();

	public InputMenu(AppUi ui) {
		this.list = new ContactList(ui);
		this.commands.addElement(this.editCommand);
		this.commands.addElement(this.clearCommand);
	}

	public final void show() {
		this.list.setContacts(this.commands);
	}

	public final void dispatchCommand(Command2 command) {
		if (command.equals(this.editCommand))
			this.target.edit();
		else if (command.equals(this.clearCommand))
			this.target.setText("");
	}
}
