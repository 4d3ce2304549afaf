/*
 * A two-command menu for the InputField stored in target. show lists the commands through a
 * CommandMenu, and dispatchCommand applies the chosen one to target, which must be set before any
 * command arrives.
 */
package unnamed;

/**
 * The menu a text field opens on '*': edit the text in the phone's full-screen box, or clear it.
 */
public final class InputMenu extends Screen {
	public InputField target;
	private final MenuCommand editCommand = new MenuCommand(this, "Edit...");
	private final MenuCommand clearCommand = new MenuCommand(this, "Clear");
	private final CommandMenu list;

	public InputMenu(AppUi ui) {
		this.list = new CommandMenu(ui);
		this.commands.addElement(this.editCommand);
		this.commands.addElement(this.clearCommand);
	}

	public final void show() {
		this.list.showCommands(this.commands);
	}

	public final void dispatchCommand(MenuCommand command) {
		if (command.equals(this.editCommand))
			this.target.edit();
		else if (command.equals(this.clearCommand))
			this.target.setText("");
	}
}
