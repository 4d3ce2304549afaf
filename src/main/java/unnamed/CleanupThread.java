/*
 * Each started instance requests a garbage collection, then asks app.mainForm to repaint, and
 * ends.
 */
package unnamed;

/**
 * Cleanup cycle: runs the garbage collector and has the main canvas repaint.
 */
public final class CleanupThread
extends Thread {

  private memup app;

  public CleanupThread(memup app) {
    this.app = app;
  }

  public final void run() {
    System.gc();
    app.mainForm.repaint();
  }
}
