/*
 * Full-screen canvas that hosts the AppUi. The constructor shows it and blocks until a paint has
 * given the UI its size. paint sizes the UI while it is not yet visible, wakes any waiter and then
 * draws it. Key events pass through MultiME, and pointer presses and drags go straight to the UI.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

public final class GameCanvas extends Canvas implements PublicKeys {

	public FakeDisplay display;
	private AppUi ui;

	static {
		MultiME.classLoaded("br");
	}
	
	public GameCanvas (FakeDisplay display, AppUi ui) {
		this.display = display;
		this.ui = ui;
		display.setCurrent(this);
		setFullScreenMode(true);
		// Block until the first paint has laid out the UI
		synchronized (this) {
			try {
				// Waits only while the UI is not visible. paint's notifyAll ends the wait, and an
				// interrupt is swallowed so the constructor still returns.
				if (!ui.visible) wait();
			} catch (Exception e) {}
		}
	}
	
	public final void paint (Graphics g) {
		if ( !ui.visible ) {
			ui.setBounds(0, 0, getWidth(), getHeight());
		}
		synchronized (this) {
			// Notifies on every paint, not just the first, so any waiter wakes once a paint has
			// run.
			notifyAll();
		}
		if (ui.visible && AppUi.initialized) {
			try {				
				ui.paint(g);
			} catch ( Exception e ) {
				// A failing UI paint replaces the canvas with an alert carrying the exception
				// message; refreshDisplay puts the canvas back.
				display.setCurrent(new Alert(e.getMessage()));
			}
		}
	}
	
	public final void sizeChanged ( int w, int h ) {
		ui.setBounds(0, 0, w, h);
	}
	
	/**
	 * Key events go through MultiME. The __ variants forward them to the UI, and a repeat is
	 * handled like a press.
	 */
	public void keyReleased(int keyCode) { MultiME.globalKeyReleased(this, keyCode); }
	public void keyPressed(int keyCode) { MultiME.globalKeyPressed(this, keyCode); }
	public void keyRepeated(int keyCode) { MultiME.globalKeyRepeated(this, keyCode); }
	
	public final void pointerPressed(int x, int y) {
		ui.handlePointerPressed(x, y);
	}
	
	public final void pointerReleased(int x, int y) {
	}
	
	public final void pointerDragged(int x, int y) {
		ui.handlePointerDragged(x, y);
	}
	
	public final void refreshDisplay() {
		display.setCurrent(this);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("br");
	}

	public void __keyPressed(int keyCode) { ui.handleKey(keyCode); }
	public void __keyRepeated(int keyCode) { ui.handleKey(keyCode); }
	public void __keyReleased(int keyCode) { ui.handleKeyRelease(keyCode); }

	public static void staticSuperCleaningRoutine() {}
}
