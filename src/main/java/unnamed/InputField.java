/*
 * A labelled single-line text box whose text lives in a StringBuffer and can be edited three ways.
 * Multi-tap entry goes through MultiTapInput, which calls insertChar and commitPending. The
 * phone's own text box is opened by TextInputDialog, which hands the text back through
 * onTextEntered. handleKey deals with keys directly. The pending flag marks that the last
 * character can still be replaced by another tap, and InputTimer commits it after a pause.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * A one-line text field under an optional label. Keys go to its key listener first; digits, '#'
 * and '*' go to multi-tap entry, the fire key (when there is no listener) or a tap opens the
 * phone's full-screen text box, and the clear key deletes the last character.
 */
public final class InputField extends Widget {
	private final String label;
	private StringBuffer text = new StringBuffer();
	// the last character is still being chosen by repeated taps
	private boolean pending;
	/**
	 * TextField.PASSWORD shows the text as stars and edits it in the password box; TextField.NUMERIC
	 * takes digits only.
	 */
	public int constraints = TextField.ANY;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	public InputField(Component parent) {
		this(parent, null);
	}

	public InputField(Component parent, String label) {
		super(parent);
		this.label = label;
		this.updateSize();
	}

	public final boolean updateSize() {
		// Height is label height + 2 when there is a label, plus text height + 10. For example,
		// with no label and a 14-pixel font it is 0 + 14 + 10 = 24. The method returns true only
		// when the height changed.
		int oldHeight = this.contentHeight;
		// Width simply follows whatever width the field was given.
		this.contentWidth = this.width;
		this.contentHeight = (this.label == null ? 0 : this.labelFont.getHeight() + 2) + this.font.getHeight() + 10;
		return oldHeight != this.contentHeight;
	}

	public final void paint(Graphics g) {
		if (!this.visible)
			return;
		if (this.attached)
			AppUi.drawHighlight(g, this.screenX, this.screenY, this.contentWidth, this.contentHeight);
		int boxY = this.screenY + 2;
		g.setColor(0);
		if (this.label != null) {
			g.setFont(this.labelFont);
			g.drawString(this.label, this.screenX + 4, boxY, Graphics.TOP | Graphics.LEFT);
			boxY += this.labelFont.getHeight() + 2;
		}
		// The box is text height + 4, leaving 2 pixels above and below the text.
		int boxHeight = this.font.getHeight() + 4;
		g.setColor(0xffffff);
		g.fillRect(this.screenX + 4, boxY, this.contentWidth - 8, boxHeight);
		g.setColor(0x808080);
		g.drawRect(this.screenX + 4, boxY, this.contentWidth - 8, boxHeight);
		String shown = this.text.toString();
		if (this.constraints == TextField.PASSWORD) {
			StringBuffer stars = new StringBuffer();
			for (int i = 0; i < shown.length(); i++)
				stars.append('*');
			shown = stars.toString();
		}
		// The end of a long text stays in view, since that is where typing goes.
		int room = this.contentWidth - 14;
		int textX = this.screenX + 6;
		int textWidth = this.font.stringWidth(shown);
		// Example: with room 100 and text 130 wide, the text shifts 30 pixels left so its end
		// meets the right edge, and the clip hides the start.
		if (textWidth > room)
			textX -= textWidth - room;
		// The clip keeps shifted text inside the box, off its border and off the label.
		g.clipRect(this.screenX + 5, boxY, this.contentWidth - 10, boxHeight);
		g.setColor(0);
		g.setFont(this.font);
		g.drawString(shown, textX, boxY + 2, Graphics.TOP | Graphics.LEFT);
		if (this.attached)
			g.drawLine(textX + textWidth, boxY + 2, textX + textWidth, boxY + boxHeight - 2);
	}

	public final String getText() {
		return this.text.toString();
	}

	public final void setText(String text) {
		// Replacing the buffer also drops pending, so the next tap starts a new character instead
		// of overwriting one.
		this.text = new StringBuffer(text);
		this.pending = false;
		this.requestRepaint();
	}

	public final void insert(String s) {
		// A pending character is committed first, so the inserted text lands after it rather than
		// replacing it.
		this.commitPending();
		this.text.append(s);
		this.requestRepaint();
	}

	/** A pending character is replaced by the next tap of the same key. */
	public final void insertChar(char c) {
		if (this.pending)
			this.text.setCharAt(this.text.length() - 1, c);
		else
			this.text.append(c);
		this.pending = true;
		this.requestRepaint();
	}

	/** In Abc mode only the first letter is upper case. */
	public final void commitPending() {
		if (this.pending) {
			this.pending = false;
			if (MultiTapInput.keyMode == 1)
				MultiTapInput.uppercase = false;
			this.requestRepaint();
		}
	}

	public final void setEditing(boolean editing) {
		// Gaining focus attaches MultiTapInput to this field. Losing focus only commits the
		// pending letter and leaves MultiTapInput attached.
		if (editing)
			MultiTapInput.attachTarget(this);
		else
			this.commitPending();
	}

	public final void edit() {
		// A missing label becomes an empty title. The current text and constraints are passed so
		// the box opens filled in and restricted the same way.
		TextInputDialog.show(this, this.label == null ? "" : this.label, this.getText(), this.constraints);
	}

	public final void onTextEntered(String entered) {
		this.setText(entered);
	}

	public final void onActivate() {
		super.onActivate();
		this.setEditing(true);
	}

	public final void onDeactivate() {
		this.setEditing(false);
	}

	public final boolean handleKey(int keyCode) {
		// A key listener sees every key first and replaces the fire-key behaviour. Only keys it
		// declines fall through to the checks below.
		if (this.keyListener != null) {
			if (this.keyListener.handleSendKey(keyCode))
				return true;
		} else if (keyCode == -5) {
			this.edit();
			return true;
		}
		// Clear deletes the last character even while it is pending. On an empty field it only
		// repaints.
		if (keyCode == -8) {
			if (this.text.length() > 0)
				this.text.setLength(this.text.length() - 1);
			this.pending = false;
			this.requestRepaint();
			return true;
		}
		// a numeric field takes only digits, each at once
		if (this.constraints == TextField.NUMERIC && keyCode > 0 && keyCode != Canvas.KEY_STAR) {
			if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
				this.insert(String.valueOf((char) keyCode));
			return true;
		}
		// Keypad keys, or any positive code in qwerty mode, go to MultiTapInput. It is attached
		// again here if another field held it.
		if (keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR || (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
				|| (MultiTapInput.qwertyMode && keyCode > 0)) {
			if (MultiTapInput.textTarget != this)
				MultiTapInput.attachTarget(this);
			MultiTapInput.handleKey(keyCode);
			return true;
		}
		return false;
	}

	public final boolean handleKeyRelease(int keyCode) {
		// Key releases are consumed only through a key listener.
		return this.keyListener != null && this.keyListener.onKeyRelease();
	}

	public final void handlePointerPressed(int pointerX, int pointerY) {
		// A tap anywhere on the field opens the full-screen text box.
		this.edit();
	}

	public final void handlePointerDragged(int pointerX, int pointerY) {
	}
}
