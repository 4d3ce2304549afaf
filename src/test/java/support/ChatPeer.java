/*
 * A socket client of the chat server, signed in as one account, whose reader thread queues every
 * message from the server. Tests send raw protocol lines with send and check replies with expect,
 * which consumes messages, or gets, which only looks. Both share the received queue with the
 * reader thread under its monitor. Every instance is recorded in opened for the failure clean-up.
 */
package support;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.util.Vector;

import chatserver.ChatServer;

/**
 * The other side of a chat test: a plain client of the chat server's socket protocol, signed in as
 * one account, that records what the server sends it.
 */
public final class ChatPeer extends Thread {
	private final Socket socket;
	private final DataOutputStream out;
	private final DataInputStream in;
	/**
	 * Written by the reader thread and read by the test thread; every access holds its monitor.
	 */
	private final Vector received = new Vector();
	/** Every peer signed in so far, so that a failed test can close the ones it left open. */
	public static final Vector opened = new Vector();

	/** A server on free loopback ports, with the accounts and icons of stubs/chatserver. */
	public static ChatServer startServer() throws Exception {
		ChatServer server = new ChatServer(new File("stubs/chatserver/accounts.txt"),
				new File("stubs/chatserver/icons"), new File("target/uploads"));
		// Ports 0 and 0 let the system pick free ports, read back with port() and httpPort().
		server.start(0, 0);
		return server;
	}

	public ChatPeer(ChatServer server, String id, String password) throws Exception {
		this.socket = new Socket("127.0.0.1", server.port());
		this.out = new DataOutputStream(this.socket.getOutputStream());
		this.in = new DataInputStream(this.socket.getInputStream());
		this.setDaemon(true);
		opened.addElement(this);
		// The reader must be running before LOGIN is sent, because expect only sees messages that
		// the reader has queued. The constructor waits up to 5 s for "STATE 0" and fails
		// otherwise.
		this.start();
		this.send("LOGIN " + id + " " + password + " " + id + " 0");
		this.expect("STATE 0");
	}

	public final void run() {
		try {
			for (;;) {
				String msg = this.in.readUTF();
				if (msg.startsWith("BIN "))
					this.in.readFully(new byte[Integer.parseInt(msg.substring(4))]);
				synchronized (this.received) {
					this.received.addElement(msg);
					this.received.notifyAll();
				}
			}
		} catch (Exception e) {
		}
	}

	public final void send(String message) throws Exception {
		this.out.writeUTF(message);
		this.out.flush();
	}

	/** Waits up to 5 s for a message starting with prefix, and returns it; earlier ones are dropped. */
	public final String expect(String prefix) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		synchronized (this.received) {
			for (;;) {
				// Takes messages from the head, dropping any that don't match. A message that came
				// before the wanted one is lost for later calls.
				while (!this.received.isEmpty()) {
					String msg = (String) this.received.elementAt(0);
					this.received.removeElementAt(0);
					if (msg.startsWith(prefix))
						return msg;
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					throw new AssertionError("no message " + prefix);
				// The wait is recomputed from the deadline on each round, so wake-ups for other
				// messages don't extend the 5 s.
				this.received.wait(left);
			}
		}
	}

	/** Whether a message starting with prefix arrives within the time. */
	public final boolean gets(String prefix, long millis) throws Exception {
		// Always sleeps the full time, then scans without removing, so a match stays in the queue
		// for a later expect.
		Thread.sleep(millis);
		synchronized (this.received) {
			for (int i = 0; i < this.received.size(); i++)
				if (((String) this.received.elementAt(i)).startsWith(prefix))
					return true;
		}
		return false;
	}

	public final void close() throws Exception {
		this.socket.close();
	}
}
