/*
 * The contract for what GameScreen draws and drives: a render call, and key events that carry both
 * the raw code and the game action.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A view shown by GameScreen: paints itself and takes the keys with their game actions.
 */
public interface GameView {
	void render(Graphics g);
	void keyPressed(int keyCode, int action);
	void keyRepeated(int keyCode, int action);
	void keyReleased(int keyCode, int action);
}
