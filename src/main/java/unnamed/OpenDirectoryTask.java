/*
 * Thread that opens the root chosen in a FileBrowser and lists it. It connects read-only through
 * FakeConnector, stores the connection on the browser, shows the listing and moves the browser
 * from the roots level to depth 1.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import multime.io.FakeConnector;

public final class OpenDirectoryTask extends Thread
{
  public final FileBrowser browser;
  private final int index;

  static {
    multime.MultiME.classLoaded("cb");
  }

  public OpenDirectoryTask(FileBrowser owner, int index)
  {
    this.browser = owner;
    this.index = index;
  }

  //opens the file connection for the selected root and lists it
  public final void run() {
    try {
    	String path = "file:///" + this.browser.getItem(this.index);
    	FileConnection conn = (FileConnection) FakeConnector.open(path, Connector.READ);
		FileBrowser.setConnection(this.browser, conn);
		
      FileBrowser.showDirectoryFor(this.browser);
      // state is raised only after the listing succeeded.
      FileBrowser.setState(this.browser, FileBrowser.getState(this.browser) + 1);
      
    } catch (Exception e) {
      // On failure, state stays 0 and the roots list remains, so another root can be tried.
      e.printStackTrace();
      new AlertDialog().show("Access denied.", 3000);
    }
  }

	public static void staticClinitSuperClone() {
		multime.MultiME.classLoaded("cb");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
