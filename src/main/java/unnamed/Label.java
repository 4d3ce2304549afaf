/*
 * A single-line bold text widget with a fixed height that reports key and pointer activation
 * through an overridable activate hook. handleKey gives any key listener the first chance at a
 * key; only after that do keys -5 and -42 trigger activation.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public class Label extends Widget {
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	private String text = "";

	static {
		MultiME.classLoaded("bg");
	}

	public Label(Component parent, String str) {
		super(parent);
		// A null str throws NullPointerException here.
		text = str.toString();
		updateSize();
	}

	public final boolean updateSize() {
		contentWidth = width;
		// Font height plus 4, at least 20: a 14-pixel font gives 20, an 18-pixel font gives 22.
		contentHeight = font.getHeight() > 16 ? font.getHeight() + 4 : 20;
		return false;
	}

	public final void paint(Graphics g) {
		if (!visible)
			return;
		if (attached)
			AppUi.drawHighlight(g, screenX, screenY, contentWidth,
					contentHeight);
		g.setColor(0);
		g.setFont(font);
		g.drawString(text, screenX + 4, screenY + contentHeight - 2, Graphics.BOTTOM
				| Graphics.LEFT);
	}

	public void activate() {
	}

	public final void handlePointerPressed(int x, int y) {
		activate();
	}

	public final void pointerReleased(int x, int y) {
	}

	public final boolean handleKey(int key) {
		if (keyListener != null) {
			if (keyListener.handleSendKey(key))
				return true;
		}
		if (key == -5 || key == -42) {
			activate();
			return true;
		}
		return false;
	}

	public final boolean handleKeyRelease(int key) {
		if (keyListener != null) {
			if (keyListener.onKeyRelease())
				return true;
		}
		return false;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bg");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
