/*
 * Routes painting and input for the whole UI. Keys and presses go first to the topmost popup, then
 * to the current screen, and finally to the soft keys. The screen fills the area above a bar
 * barHeight pixels high. The bar's left key runs a single command or opens CommandMenu over the
 * screen's commands plus the manager's own, and its right key runs the screen's right command.
 * Chosen commands run on new threads and reach their owner through dispatchCommand. paint draws
 * nothing until themeReady is set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * The screen manager: owns the canvas, the current screen, the popups shown over it and the soft-key
 * bar with its command menu. Commands it owns itself go to its listener.
 */
public final class AppUi extends Component {
	public static FakeDisplay display;
	/**
	 * paint returns without drawing while this is false.
	 */
	public static boolean themeReady;
	public static boolean initialized;
	public static boolean qwertyKeyboard;
	private static boolean debug;
	private static AppUi instance;

	public Component currentScreen;
	private GameCanvas canvas;
	private CommandMenu menu;
	private Vector popups = new Vector();
	/**
	 * The current screen's own command Vector is assigned here, not copied, so changes the screen
	 * makes to it show in the next menu.
	 */
	private Vector offered = new Vector();
	private MenuCommand offeredRight;
	private MenuCommand command;
	private static String status;
	private static long statusUntil;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * The bar is the bold small font's height plus 4. With a 14-pixel font it is 18 pixels high,
	 * and on a 220-pixel canvas it starts at y 202.
	 */
	private int barHeight = font.getHeight() + 4;

	public AppUi(FakeDisplay display) {
		super(null);
		instance = this;
		AppUi.display = display;
		this.menu = new CommandMenu(this);
		new Spinner();
		new TextInputDialog();
		MultiTapInput.startInput();
		this.canvas = new GameCanvas(display, this);
		// The menu is built before the canvas, and initialized is set only after all the parts
		// exist.
		initialized = true;
	}

	public static AppUi getInstance() {
		return instance;
	}

	public static void setFullKeyboard(boolean full) {
		qwertyKeyboard = full;
		MultiTapInput.qwertyMode = full;
	}

	public static void setDebug(boolean on) {
		debug = on;
	}

	public final boolean isForeground() {
		return this.canvas.isShown();
	}

	public final void showCanvas() {
		this.canvas.refreshDisplay();
	}

	public final void requestRepaint() {
		this.canvas.repaint();
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	public final void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		this.screenX = x;
		this.screenY = y;
		this.contentWidth = width;
		this.contentHeight = height;
		// The screen gets the area above the soft-key bar, not the full height.
		if (this.currentScreen != null)
			this.currentScreen.setBounds(x, y, width, height - this.barHeight);
	}

	public final void showScreen(Component screen) {
		if (this.currentScreen != null)
			this.currentScreen.setActive(false);
		this.currentScreen = screen;
		this.offered = screen.commands;
		this.offeredRight = screen.rightCommand;
		// Bounds are set only while the manager is visible; otherwise the screen keeps its old
		// bounds until the next setBounds.
		if (this.visible)
			screen.setBounds(this.x, this.y, this.width, this.height - this.barHeight);
		screen.setActive(true);
		this.requestRepaint();
	}

	/** The soft commands of the focused part of the current screen. */
	public final void updateCommands(Vector commands, MenuCommand right) {
		this.offered = commands;
		this.offeredRight = right;
		this.requestRepaint();
	}

	/** A command of the manager's own, offered in every menu; null removes it. */
	public final void setCommand(MenuCommand command) {
		this.command = command;
		this.requestRepaint();
	}

	private Vector menuCommands() {
		Vector all = new Vector();
		// A fresh Vector is built so that appending the manager's command never changes the
		// screen's list. The manager's command always comes last.
		for (int i = 0; i < this.offered.size(); i++)
			all.addElement(this.offered.elementAt(i));
		if (this.command != null)
			all.addElement(this.command);
		return all;
	}

	public final void dispatchCommand(MenuCommand command) {
		// A command owned by another component goes to that owner; only the manager's own commands
		// reach the inherited handler.
		if (command.owner != this)
			command.owner.dispatchCommand(command);
		else
			super.dispatchCommand(command);
	}

	// runs a command off the event thread, as the menu does
	private void runCommand(MenuCommand command) {
		if (command != null)
			new CommandMenu.CommandThread(this.menu, command).start();
	}

	// the command the left soft key runs: the screen's own, or the only one; else it opens the menu
	private MenuCommand leftCommand(Vector all) {
		if (this.currentScreen != null && this.currentScreen.leftCommand != null)
			return this.currentScreen.leftCommand;
		// With one command in total, the left key runs it and shows its label. With two or more it
		// shows "Menu" and opens the list. With none it does nothing.
		return all.size() == 1 ? (MenuCommand) all.elementAt(0) : null;
	}

	private void leftSoftKey() {
		Vector all = this.menuCommands();
		MenuCommand left = this.leftCommand(all);
		if (left != null)
			this.runCommand(left);
		else if (!all.isEmpty())
			this.menu.showCommands(all);
	}

	public final void showWidget(BaseWidget widget) {
		if (!this.popups.contains(widget))
			this.popups.addElement(widget);
		widget.setBounds(this.x, this.y, this.width, this.height - this.barHeight);
		widget.setEnabled(true);
		this.requestRepaint();
	}

	public final void removeWidget(BaseWidget widget) {
		this.popups.removeElement(widget);
		widget.setEnabled(false);
		this.requestRepaint();
	}

	private BaseWidget topPopup() {
		return this.popups.isEmpty() ? null : (BaseWidget) this.popups.lastElement();
	}

	/**
	 * While a popup is up only the topmost one paints, over what is already on the canvas. The soft
	 * keys are drawn before the screen, so a part of it may draw its own over them.
	 */
	public final void paint(Graphics g) {
		if (!themeReady)
			return;
		BaseWidget top = this.topPopup();
		if (top != null) {
			top.paint(g);
			return;
		}
		Vector all = this.menuCommands();
		MenuCommand left = this.leftCommand(all);
		this.drawSoftKeys(g, left != null ? left.label : all.isEmpty() ? "" : "Menu",
				this.offeredRight == null ? "" : this.offeredRight.label);
		if (this.currentScreen != null) {
			g.setClip(this.x, this.y, this.width, this.height - this.barHeight);
			// a screen may leave part of its area unpainted, as the tab strip beside its tabs
			g.setColor(Theme.tabBackgroundColor);
			g.fillRect(this.x, this.y, this.width, this.height - this.barHeight);
			this.currentScreen.paint(g);
		}
	}

	public final void drawSoftKeys(Graphics g, String left, String right) {
		int barY = this.height - this.barHeight;
		g.setClip(0, barY, this.width, this.barHeight);
		drawBackground(g, Theme.softKeyBarBackground, 0, barY, this.width, this.barHeight);
		g.setColor(Theme.activeTextColor);
		g.setFont(this.font);
		g.drawString(left, 2, this.height - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(right, this.width - 2, this.height - 2, Graphics.BOTTOM | Graphics.RIGHT);
		// The word is drawn only until statusUntil. The later repaint from showStatus's thread is
		// what clears it once that time has passed.
		if (status != null && System.currentTimeMillis() < statusUntil)
			g.drawString(status, this.width / 2, this.height - 2, Graphics.BOTTOM | Graphics.HCENTER);
	}

	/** Shows a word (the text entry mode) in the middle of the soft-key bar for delay ms. */
	public static void showStatus(String text, final int delay) {
		// instance must already exist, since both repaints go through it.
		status = text;
		statusUntil = System.currentTimeMillis() + delay;
		instance.requestRepaint();
		// Without this delayed repaint, the word would stay until something else caused a paint.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
				}
				instance.requestRepaint();
			}
		}.start();
	}

	/** Tiles the image over the area, or fills it with the primary color when the theme has none. */
	public static void drawBackground(Graphics g, Image image, int x, int y, int width, int height) {
		if (image == null) {
			g.setColor(Theme.primaryColor);
			g.fillRect(x, y, width, height);
			return;
		}
		// The caller's clip is saved, narrowed to the area for tiling, then restored, so callers
		// keep their own clip.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, width, height);
		// Tiles start at the area's top-left corner and step by the image size. A 16x16 image on a
		// 40x20 area is drawn at x 0, 16, 32 and y 0, 16, six times, with the overhang clipped.
		for (int ty = y; ty < y + height; ty += image.getHeight())
			for (int tx = x; tx < x + width; tx += image.getWidth())
				g.drawImage(image, tx, ty, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}

	/** The background of the selected part. */
	public static void drawHighlight(Graphics g, int x, int y, int width, int height) {
		drawBackground(g, Theme.highlightBackground, x, y, width, height);
	}

	public final boolean handleKey(int keyCode) {
		if (debug)
			MultiME.out.println("key " + keyCode);
		BaseWidget top = this.topPopup();
		// An open popup takes every key and its answer is final, so the screen sees no keys while
		// a popup is up.
		if (top != null)
			return top.handleKey(keyCode);
		if (this.currentScreen != null && this.currentScreen.handleKey(keyCode))
			return true;
		// Only keys the screen declines act as soft keys: -6 runs the left soft key and -7 the
		// right command. When the right command is null, runCommand does nothing.
		if (keyCode == -6)
			this.leftSoftKey();
		else if (keyCode == -7)
			this.runCommand(this.offeredRight);
		else
			return false;
		return true;
	}

	public final boolean handleKeyRelease(int keyCode) {
		BaseWidget top = this.topPopup();
		if (top != null)
			return top.handleKeyRelease(keyCode);
		// With no popup and no screen, the release is reported as unhandled.
		return this.currentScreen != null && this.currentScreen.handleKeyRelease(keyCode);
	}

	public final void handlePointerPressed(int pointerX, int pointerY) {
		BaseWidget top = this.topPopup();
		if (top != null)
			top.handlePointerPressed(pointerX, pointerY);
		else if (pointerY >= this.height - this.barHeight)
			this.handleKey(pointerX < this.width / 2 ? -6 : -7);
		else if (this.currentScreen != null)
			this.currentScreen.handlePointerPressed(pointerX, pointerY);
	}

	public final void handlePointerDragged(int pointerX, int pointerY) {
		BaseWidget top = this.topPopup();
		if (top != null)
			top.handlePointerDragged(pointerX, pointerY);
		else if (this.currentScreen != null)
			this.currentScreen.handlePointerDragged(pointerX, pointerY);
	}

	/** Shows an error popup on its own thread; a delay of 0 keeps it until dismissed. */
	public static void showError(String text, int delay) {
		new NoticeThread(new AlertDialog(), text, delay).start();
	}

	public static void showInfo(String text, int delay) {
		new NoticeThread(new SoundPopup(), text, delay).start();
	}

	// SoundPopup.show blocks for the delay, so notices run off the caller's thread
	private static final class NoticeThread extends Thread {
		private final SoundPopup popup;
		private final String text;
		private final int delay;

		NoticeThread(SoundPopup popup, String text, int delay) {
			this.popup = popup;
			this.text = text;
			this.delay = delay;
		}

		public final void run() {
			this.popup.show(this.text, this.delay);
		}
	}
}
