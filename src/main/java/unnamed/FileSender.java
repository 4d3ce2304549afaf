/*
 * Background thread that sends one file to a user. It posts a status line through the browser's
 * owner, opens the file with FileHandle, and streams its bytes and size to
 * Main.instance.sendFileData.
 */
package unnamed;

import java.io.DataInputStream;

import shm.mobile.shMessengerPlatinum.Main;

public final class FileSender extends Thread
{
  private final String recipient;
  public final SendFileBrowser owner;
  private final String filePath;

  static {
    multime.MultiME.classLoaded("ao");
  }

  public FileSender(SendFileBrowser owner, String filePath, String username)
  {
    this.owner = owner;
    this.filePath = filePath;
    this.recipient = username;
  }

  public final void run()
  {
    FileHandle fc = null;
    DataInputStream in = null;
    try {
      SendFileBrowser.getOwner(this.owner).appendMessage("Sending file...", 4210752);
      fc = new FileHandle(filePath);
      in = fc.openInput();
      // The size is narrowed to int, so lengths above 2^31 - 1 bytes wrap.
      int size = (int) fc.getSize();
      Main.instance.sendFileData(recipient, filePath.substring(filePath.lastIndexOf(47) + 1), in, size);
      in.close();
      fc.close();
    } catch (Exception e) {
      // On failure, both handles are closed with any errors ignored, and the exception's text is
      // shown with a duration of 0.
      try {
        fc.close();
        in.close();
      } catch (Exception ignore) {}
      AppUi.showError(e.toString(), 0);
      e.printStackTrace();
    }
  }

	public static void staticClinitSuperClone() {
		multime.MultiME.classLoaded("ao");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
