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
	private AppUi game;

	static {
		MultiME.classLoaded("br");
	}
	
	public GameCanvas (FakeDisplay display, AppUi mainGame) {
		this.display = display;
		game = mainGame;
		display.setCurrent(this);
		setFullScreenMode(true);
		// Block until the first paint has laid out the UI
		synchronized (this) {
			try {
				if (!game.visible) wait();
			} catch (Exception e) {}
		}
	}
	
	public final void paint (Graphics g) {
		if ( !game.visible ) {
			// The first paint sizes the UI to the canvas. The notify below then releases the
			// waiting constructor.
			game.setBounds(0, 0, getWidth(), getHeight());
		}
		synchronized (this) {
			notifyAll();
		}
		if (game.visible && AppUi.initialized) {
			try {				
				game.paint(g);
			} catch ( Exception e ) {
				display.setCurrent(new Alert(e.getMessage()));
			}
		}
	}
	
	public final void sizeChanged ( int w, int h ) {
		game.setBounds(0, 0, w, h);
	}
	
	/**
	 * Key events go through MultiME. The __ variants forward them to the game, and a repeat is
	 * handled like a press.
	 */
	public void keyReleased(int e) { MultiME.globalKeyReleased(this, e); }
	public void keyPressed(int e) { MultiME.globalKeyPressed(this, e); }
	public void keyRepeated(int e) { MultiME.globalKeyRepeated(this, e); }
	
	public final void pointerPressed(int x, int y) {
		game.handlePointerPressed(x, y);
	}
	
	public final void pointerReleased(int x, int y) {
	}
	
	public final void pointerDragged(int x, int y) {
		game.handlePointerDragged(x, y);
	}
	
	public final void refreshDisplay() {
		display.setCurrent(this);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("br");
	}

	public void __keyPressed(int e) { game.handleKey(e); }
	public void __keyRepeated(int e) { game.handleKey(e); }
	public void __keyReleased(int e) { game.handleKeyRelease(e); }

	public static void staticSuperCleaningRoutine() {}
}
