/*
 * Thread that fills a FileBrowser's root table from FileSystemRegistry.listRoots and then has the
 * browser display it; on any failure it closes the browser and shows an alert.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

public final class ListRootsTask extends Thread
{
  public final FileBrowser browser;

  static {
    multime.MultiME.classLoaded("cu");
  }

  public ListRootsTask(FileBrowser owner)
  {
    this.browser = owner;
  }

  public final void run() {
    try {
      Enumeration roots = FileSystemRegistry.listRoots();
      while (roots.hasMoreElements()) {
        String[] rootNames = FileBrowser.getRoots(this.browser);
        int count = FileBrowser.getRootCount(this.browser);
        // The count is read, raised, and the name stored at the old value: the first root goes to
        // index 0 and the count becomes 1.
        FileBrowser.setRootCount(this.browser, count + 1);
        rootNames[count] = (String)roots.nextElement();
      }
      FileBrowser.showRootsFor(this.browser);
    } catch (Exception e) {
      e.printStackTrace();
      this.browser.close();
      new AlertDialog().show("Access denied.", 3000);
    }
  }

	public static void staticClinitSuperClone() {
		multime.MultiME.classLoaded("cu");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
