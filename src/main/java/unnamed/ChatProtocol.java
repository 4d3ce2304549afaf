/*
 * Each outgoing call builds one message starting with a command word and passes it to the
 * transport chosen in open. onMessage splits incoming text into a command word and up to two
 * fields, then calls the matching Main method. open must run before any request. If open failed,
 * the transport is null and requests are dropped. The transports are given this object to report
 * back through its on-methods. An ICON message and the binary data after it form one exchange,
 * linked through iconOwner.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import shm.mobile.shMessengerPlatinum.Main;

/**
 * The chat protocol: every request of the client as one text message over the transport (a socket
 * for type 0, HTTP polling for type 1), and every server message turned into a call on Main.
 * Fields are separated by spaces; the last one may hold spaces.
 */
public final class ChatProtocol {
	private static final int DEFAULT_PORT = 5050;
	private final Main main;
	private final int type;
	private final int delay;
	private ChatTransport transport;
	private String user;
	// the buddy whose icon the next binary data is
	private String iconOwner;

	public ChatProtocol(Main main, int type, int delay) {
		this.main = main;
		this.type = type;
		this.delay = delay;
	}

	/** host is "name" or "name:port"; user is the upload folder that the server also files. */
	public final void open(String host, String user) {
		this.user = user;
		int colon = host.indexOf(':');
		String name = colon == -1 ? host : host.substring(0, colon);
		// Example: "server:6000" connects to "server" on port 6000, and a bare "server" uses
		// DEFAULT_PORT. A port that is not a number throws from parseInt, before the try.
		int port = colon == -1 ? DEFAULT_PORT : Integer.parseInt(host.substring(colon + 1));
		try {
			if (this.type == 1)
				this.transport = new HttpChatConnection(name, port, this.delay, this);
			else
				this.transport = new ChatConnection(name, port, this);
		} catch (Exception e) {
			// the transport has already reported the failure
			this.transport = null;
		}
	}

	private void send(String message) {
		// Requests made before open, or after it failed, are dropped without notice.
		if (this.transport != null)
			this.transport.send(message);
	}

	public final void login(String id, String password, boolean keepMeIn) {
		// The fields are, in order: the command word, id, password, upload folder, and 1 or 0 for
		// keepMeIn.
		this.send("LOGIN " + id + " " + password + " " + this.user + " " + (keepMeIn ? 1 : 0));
	}

	public final void disconnect() {
		this.send("LOGOUT");
		if (this.transport != null)
			this.transport.close();
	}

	public final void sendMessage(String to, String text) {
		this.send("MSG " + to + " " + text);
	}

	public final void buzz(String to) {
		this.send("BUZZ " + to);
	}

	public final void setStatus(String status, boolean busy) {
		// The busy flag goes first so that the status text, the one field that may hold spaces,
		// comes last.
		this.send("SETSTATUS " + (busy ? 1 : 0) + " " + status);
	}

	public final void addBuddy(String buddy, String group) {
		this.send("ADD " + buddy + " " + group);
	}

	public final void answerAddRequest(String buddy, int option) {
		this.send("ANSWER " + buddy + " " + option);
	}

	public final void removeBuddy(String buddy) {
		this.send("REMOVE " + buddy);
	}

	public final void requestBuddyInfo(String buddy) {
		this.send("STATUSTEXT " + buddy);
	}

	public final void showStatus(String buddy) {
		this.send("STATUSTEXT " + buddy);
	}

	public final void spy(String buddy) {
		this.send("SPY " + buddy);
	}

	public final void viewIcon(String buddy) {
		this.send("ICON " + buddy);
	}

	public final void uploadFile(String folder, String fileName, InputStream in, int length) throws Exception {
		// Unlike the other requests, this goes straight to the transport, and any exception from
		// the upload reaches the caller.
		this.transport.upload(folder, fileName, in, length);
	}

	public final void onConnectFailed() {
		this.main.onConnectionFailed();
	}

	public final void onConnectionLost() {
		this.main.onConnectionReset();
	}

	public final void onPingTimeout() {
		this.main.onConnectionTimeout();
	}

	public final void onBinaryData(byte[] data) {
		// Data arriving without a preceding ICON is ignored. Either way iconOwner is cleared, so
		// each ICON yields at most one image.
		if (this.iconOwner != null)
			Main.showBuddyImage(this.iconOwner, Image.createImage(data, 0, data.length));
		this.iconOwner = null;
	}

	private static String head(String s) {
		// Example: head("MSG bob hi there") is "MSG" and tail is "bob hi there". With no space,
		// head is the whole string and tail is empty.
		int space = s.indexOf(' ');
		return space == -1 ? s : s.substring(0, space);
	}

	private static String tail(String s) {
		int space = s.indexOf(' ');
		return space == -1 ? "" : s.substring(space + 1);
	}

	public final void onMessage(String message) {
		String command = head(message);
		String rest = tail(message);
		String first = head(rest);
		// For "MSG bob hi there", first is "bob" and second is "hi there".
		String second = tail(rest);
		// The server closes after a refusal; closing first keeps that from being a lost connection.
		if ((command.equals("AUTH") || command.equals("STATE")) && !rest.equals("0") && this.transport != null)
			this.transport.close();
		if (command.equals("AUTH")) {
			Main.onSignInResult(rest);
		} else if (command.equals("STATE")) {
			this.main.onConnectionState(Integer.parseInt(rest));
		} else if (command.equals("LIST")) {
			this.main.updateBuddyStatuses(first, second);
		} else if (command.equals("STATUS")) {
			this.main.onBuddyStatusChange(first, Integer.parseInt(second));
		} else if (command.equals("MSG")) {
			this.main.onMessage(first, second);
		} else if (command.equals("BUZZ")) {
			this.main.onBuzz(first);
		} else if (command.equals("ADDREQ")) {
			this.main.onAddRequest(first, second);
		} else if (command.equals("ADDED")) {
			// ADDED splits second once more: "ADDED bob Friends 0" passes "bob", "Friends" and the
			// number 0 to setBuddyStatusFromServer.
			this.main.setBuddyStatusFromServer(first, head(second), Integer.parseInt(tail(second)));
		} else if (command.equals("REJECTED")) {
			this.main.onAddRejected(first);
		} else if (command.equals("STATUSTEXT")) {
			Main.showStatusText(first, second);
		} else if (command.equals("SPY")) {
			Main.showSpyMessage(first, second);
		} else if (command.equals("ICON")) {
			// Only the owner is recorded here; the image itself arrives later through
			// onBinaryData.
			this.iconOwner = first;
		}
	}
}
