/*
 * Draws the current game screen on a full-screen canvas and forwards keys to it. A paint renders
 * straight to the device graphics or, when AppFlags.useBuffer is set, into an off-screen image
 * that is then drawn rotated by 90 degrees. That image is created lazily and dropped when
 * buffering is off or the canvas is hidden. The painting flag blocks nested paints and makes the
 * __key methods drop input until the frame ends. The standard key callbacks hand events to
 * MultiME, while the __key methods pass each key and its game action to game.screen and request a
 * repaint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
* GameScreen objects are responsible to show the canvas, the canvas listen keyboard events and return them to the current screen.
*/

public final class GameScreen extends Canvas implements PublicKeys {

  /** Game reference. */
  public AppFlags game;

  /** Checks if the screen is already being painted. */
  private boolean painting;

  /** Image buffer. */
  private Image buffer;

  /** Image graphics buffer. */
  private Graphics bufferGraphics;

  /** Is Key Pressed. */
  public boolean keyHeld = false;

  static {
    // Reports the class to MultiME under the tag "eq".
    MultiME.classLoaded("eq");
  }


  /**
  * Creates a new full screen game screen.
  * @param game Game used.
  */

  public GameScreen(final AppFlags game) {

    /* full screen mode */
    this.setFullScreenMode(true);

    /* sets the game */
    this.game = game;

    /* not repainting at the start */
    painting = false;

  }

/**
* Creates or releases the buffer depending on AppFlags.useBuffer.
*/
  private void updateBuffer() {

    // Brings the buffer in line with the flag on every paint: it is freed, with a garbage
    // collection request, once useBuffer is off, and created only while missing.
    if (!AppFlags.useBuffer) {
      if (buffer != null) {
        bufferGraphics = null;
        buffer = null;
        System.gc();
      }
    }
    else {
      /* creates the buffer */
      if (buffer == null) {
        // The size is read only at creation, so later changes to bufferWidth or bufferHeight take
        // effect only after the buffer is released.
        buffer = Image.createImage(AppFlags.bufferWidth, AppFlags.bufferHeight);
        bufferGraphics = buffer.getGraphics();
      }
    }

  }


  /**
  * Releases the buffer.
  */
  public final void releaseBuffer() {

    // Both references are dropped even when already null; the next buffered paint recreates the
    // image.
    bufferGraphics = null;
    buffer = null;
    System.gc();

  }


  /**
  * Paints the requested component.
  * @param g The graphics to be rendered.
  */

  public final void paint(final Graphics g) {

    /* if the screen is visible and there is a screen to show */
    if (this.isShown() & (game.screen != null) ) {

      /* paints the next frame */
      if (!painting) {

        /* avoids repainting the next frame until we finish */
        painting = true;

        /*-------------------------------------------------------------------*/

        /* updates the buffer */
        updateBuffer();

        /* buffer isn't used to paint the screen */
        if (!AppFlags.useBuffer) {
          // Unbuffered path: the screen draws directly onto the device graphics, with no rotation.
          game.screen.render(g);
        }
        /* paints the buffer */
        else {

          /* paints the new buffer */
          game.screen.render(bufferGraphics);

          /* draws the buffer into the device, rotated by 90 degrees (transform 5) */
          g.drawRegion(this.buffer, 0, 0,
                       AppFlags.bufferWidth, AppFlags.bufferHeight,
                       Sprite.TRANS_ROT90, 0, 0, 0);

        }

        /*-------------------------------------------------------------------*/

        /* the next can be repainted */
        painting = false;

      }

    }
    else {
      // A paint while hidden or with no screen frees the buffer every time.
      releaseBuffer();
    }

  }

  /**
  * Reports a key pressed event.
  * @param keyCode key code sent.
  */

  public void keyPressed(final int keyCode) {
    // Raw key events go to MultiME rather than straight to the game screen.
    MultiME.globalKeyPressed(this, keyCode);
  }

  /**
  * MultiME callback for key repeated events.
  * @param keyCode key code sent.
  */

  public void keyRepeated(final int keyCode) {
    MultiME.globalKeyRepeated(this, keyCode);
  }

  /**
  * MultiME callback for keyboard released events.
  * @param keyCode key code sent.
  */

  public void keyReleased(final int keyCode) {
    MultiME.globalKeyReleased(this, keyCode);
  }

  /**
  * Reports the class as loaded to MultiME.
  */

  public static void staticClinitSuperClone() {
    // Repeats the static initializer's report under the same "eq" tag.
    MultiME.classLoaded("eq");
  }

  /**
  * Handles a key press.
  */
  public void __keyPressed(final int keyCode) {
    // A press that arrives during a paint is dropped, not queued. keyHeld records that a press was
    // delivered, so that repeats and releases can follow it.
    if (!painting) {
      keyHeld = true;
      /* gets the game action */
      int action = 0;
      try {
        // getGameAction throws for key codes the device does not recognise; action then stays 0.
        action = this.getGameAction(keyCode);
      }
      catch (final Exception e) {
        // we do nothing in this case
      }
      // The screen gets both the raw code and the game action, and the repaint shows the result.
      game.screen.keyPressed(keyCode, action);
      this.repaint();
    }
  }

  /**
  * Handles a key repeat.
  */
  public void __keyRepeated(final int keyCode) {
    // Repeats count only after a delivered press and only outside a paint.
    if ( (!painting) & (keyHeld) ) {
      /* gets the game action */
      int action = 0;
      try {
        action = this.getGameAction(keyCode);
      }
      catch (final Exception e) {
        // we do nothing in this case
      }
      game.screen.keyRepeated(keyCode, action);
      this.repaint();
    }
  }

  /**
  * Handles a key release.
  */
  public void __keyReleased(final int keyCode) {
    // A release during a paint is dropped and leaves keyHeld set. Otherwise it is forwarded only
    // if a press was delivered, and keyHeld is cleared either way.
    if (!painting) {
      if (keyHeld) {
        /* gets the game action */
        int action = 0;
        try {
          action = this.getGameAction(keyCode);
        }
        catch (final Exception e) {
          // we do nothing in this case
        }
        game.screen.keyReleased(keyCode, action);
        this.repaint();
      }
      keyHeld = false;
    }
  }

  /**
  * Static cleanup hook; nothing to clean.
  */

  public static void staticSuperCleaningRoutine() {
  }

}
