/*
 * The base of the part tree. Each part keeps a parent link and sends repaint requests and command
 * updates up that chain. Key and pointer events do nothing here until a subclass handles them. At
 * every level, updateCommands merges the commands gathered so far with that part's own list, and
 * the climb stops at the first part with no parent. setPadding and invalidate only set
 * measureDirty; nothing in this class measures again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A BaseWidget that holds other parts: it has a parent, padding, an active state, soft-key commands,
 * and it passes layout, repaint and command requests up to the parent. The root is AppUi.
 */
public abstract class Component extends BaseWidget {
	public Component parent;
	public boolean active;
	public boolean measureDirty;
	public int paddingX;
	public int paddingY;
	public int focusX;
	public int focusY;

	public Component(Component parent) {
		this.parent = parent;
	}

	public void setPadding(int padding) {
		this.paddingX = padding;
		this.paddingY = padding;
		this.invalidate();
	}

	public void addCommand(MenuCommand command) {
		this.commands.addElement(command);
	}

	public void setLeftCommand(MenuCommand command) {
		this.leftCommand = command;
	}

	public void setRightCommand(MenuCommand command) {
		this.rightCommand = command;
	}

	/**
	 * A part that takes the focus offers its commands; this adds its own and passes them up, so the
	 * root shows the commands of the focused part and of everything around it.
	 */
	public void updateCommands(Vector commands, MenuCommand right) {
		// With no parent, the gathered commands go nowhere and the climb ends here.
		if (this.parent == null)
			return;
		Vector all = new Vector();
		// This part's own commands come first, then each incoming command that is not already
		// listed. For example, own [A, B] with incoming [B, C] gives [A, B, C], so a shared
		// command appears once, at this part's position.
		for (int i = 0; i < this.commands.size(); i++)
			all.addElement(this.commands.elementAt(i));
		for (int i = 0; i < commands.size(); i++)
			if (!all.contains(commands.elementAt(i)))
				all.addElement(commands.elementAt(i));
		// The innermost right command wins: this part's rightCommand is used only when no part
		// below it supplied one.
		this.parent.updateCommands(all, right != null ? right : this.rightCommand);
	}

	/** The enabled flag of a Component is its active state. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		this.active = enabled;
	}

	public void setActive(boolean active) {
		this.setEnabled(active);
	}

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Getting bounds is what makes a part visible, while setPosition moves it without touching
		// visibility or size.
		this.visible = true;
	}

	public void setPosition(int screenX, int screenY) {
		this.screenX = screenX;
		this.screenY = screenY;
	}

	public void invalidate() {
		this.measureDirty = true;
	}

	public void requestRepaint() {
		// Repaint requests climb to the top of the chain, and a part with no parent drops them.
		if (this.parent != null)
			this.parent.requestRepaint();
	}

	public abstract void paint(Graphics g);

	public boolean handleKey(int keyCode) {
		return false;
	}

	public boolean handleKeyRelease(int keyCode) {
		return false;
	}

	public void handlePointerPressed(int pointerX, int pointerY) {
	}

	public void handlePointerDragged(int pointerX, int pointerY) {
	}

	public void pointerReleased(int pointerX, int pointerY) {
	}
}
