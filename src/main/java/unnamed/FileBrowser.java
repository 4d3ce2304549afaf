/*
 * Abstract file picker built on an item list: it starts at the file-system roots, lets the user
 * walk into folders, and hands the chosen file's URL to onFileSelected. Listing roots and opening
 * a root run on ListRootsTask and OpenDirectoryTask threads, which reach the private fields
 * through the static accessors at the end. state counts depth: 0 while roots are shown, 1 inside a
 * root, and one more for each folder entered. One FileConnection is reused for every level below a
 * root, and close shuts it and returns to the screen that was current at construction.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

public abstract class FileBrowser extends ItemList implements ActionListener
{
  private FileConnection connection;
  private int state = 0;
  /**
   * Fixed room for 10 root names; rootCount tells how many are filled.
   */
  private String[] roots = new String[10];
  private int rootCount = 0;
  private MenuCommand closeCommand = new MenuCommand(this, "Close");
  private Component previousDisplay;

  static {
    multime.MultiME.classLoaded("as");
  }

  public FileBrowser(Component parent) {
    super(parent);
    this.title = "Select file...";
    // Captured before this browser is shown, so close can return to it.
    this.previousDisplay = AppUi.getInstance().currentScreen;
    ((Screen) this).listener = this;
    this.listener = this; setRightCommand(this.closeCommand);
    // The list stays empty until the task has read the roots and called showRoots.
    new ListRootsTask(this).start();
  }

	//This method shows the file system roots
  private void showRoots()
  {
    clear();
    for (int i = 0; i < this.rootCount; i++)
      add(this.roots[i], Theme.rootIcon);
  }

	//This method shows the entries of the current directory
  private void showDirectory() throws Exception {
    Enumeration entries = this.connection.list();
    clear();
    // ".." is always added first, so index 0 inside a folder is the parent entry, which
    // selectIndex relies on.
    add("..", Theme.parentFolderIcon);
    while (entries.hasMoreElements()) {
      String entry = (String)entries.nextElement();
      // Entries ending in "/" are folders and get the folder icon.
      Image icon = entry.endsWith("/") ? Theme.folderIcon : Theme.fileIcon;
      add(entry, icon);
    }
  }

  /**
   * Closes the open directory and returns to the screen that was current when the browser was
   * created.
   */
  public final void close() {
    try {
      // Errors on closing are ignored, including the NullPointerException when no root was ever
      // opened and connection is still null.
      this.connection.close();
    } catch (Exception e) {}
    AppUi.getInstance().showScreen(this.previousDisplay);
  }

  public abstract void onFileSelected(String path);

  public final void selectIndex(int index) {
    // At state 0 the index is a root; it is opened off the UI thread, and OpenDirectoryTask raises
    // state to 1 once the listing succeeds.
    if (this.state == 0) {
      new OpenDirectoryTask(this, index).start();
      return;
    }
    try {

    	// ".." on the first directory level goes back to the roots
      if (this.state == 1 && index == 0) {
        this.connection.close();
        showRoots();
        this.state = 0;
        return;
      }
      String selectedItem = getItem(index);
      //checks if it is a directory or the parent entry
      if ( selectedItem.endsWith("/") || selectedItem.equals(".."))
      {
        // The same connection is moved to the chosen subfolder, or to the parent for "..",
        // relative to the folder it points at.
        this.connection.setFileConnection(getItem(index));
        
        
        showDirectory();
        // Index 0 is "..", so depth drops by one; any other folder raises it. Example: at state 2,
        // choosing ".." gives 1, and a further ".." at state 1 takes the branch above back to the
        // roots.
        if (index != 0) {
          this.state = (this.state + 1);
          return;
        }
        this.state -= 1;
        return;
      }
      
      onFileSelected("file://" + this.connection.getPath() + this.connection.getName() + selectedItem);
      close();

    } catch (Exception e) {
      // Any failure leaves state as it was and shows the message for 3000 ms.
      e.printStackTrace();
      AppUi.showError("Access denied.", 3000);
    }

  }

  public final void dispatchCommand(MenuCommand cmd) {
    // Commands other than the close command are ignored.
    if (cmd.equals(this.closeCommand))
      close();
  }

	/**
	 * These accessors let the two task threads read and change the browser's private fields.
	 */
	public static String[] getRoots(FileBrowser component) {
		return component.roots;
	}

	public static int getRootCount(FileBrowser component) {
		return component.rootCount;
	}

	public static void setRootCount(FileBrowser component, int i) {
		component.rootCount = i;
	}

	public static void showRootsFor(FileBrowser component) {
		component.showRoots();
	}

	public static void setConnection(FileBrowser component,
			FileConnection fileConnection) {
		component.connection = fileConnection;
	}

	public static void showDirectoryFor(FileBrowser component) throws Exception {
		component.showDirectory();
	}

	public static int getState(FileBrowser component) {
		return component.state;
	}

	public static void setState(FileBrowser component, int i) {
		component.state = i;
	}

	public static void staticClinitSuperClone() {
		multime.MultiME.classLoaded("as");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
