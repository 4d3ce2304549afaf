/*
 * A FileBrowser that remembers its ChatScreen and contact. Each file chosen starts a new
 * FileSender thread, so several uploads can run at the same time. getOwner returns the screen to
 * code that holds only the browser.
 */
package unnamed;

import multime.MultiME;

/**
 * File browser bound to one chat. Choosing a file starts an upload of it to the contact given at
 * construction, on its own thread.
 */
public final class SendFileBrowser extends FileBrowser {
	public final ChatScreen owner;
	private final String contact;

	static {
		MultiME.classLoaded("ak");
	}
	
	public SendFileBrowser(final ChatScreen owner, final Component parent, final String contact) {
		super(parent);
		
		this.owner = owner;
		this.contact = contact;
	}
	
	public final void onFileSelected(final String file) {
		new FileSender(this, file, this.contact).start();
	}

	public static ChatScreen getOwner(final SendFileBrowser callback) {
		return callback.owner;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ak");
	}

	public static void staticSuperCleaningRoutine() {}
}
