/*
 * Keeps one socket to the chat server. The constructor opens it and starts a reader thread and a
 * ping thread, and send writes one writeUTF-framed string per call. The reader handles PONG,
 * SESSION and BIN frames itself and passes every other string to the listener. The connected flag,
 * the lastSent and lastPong times and the session token are shared across the threads. Whichever
 * path clears connected first (a failed send, a failed read, a ping timeout or close) tears
 * everything down through closeSocket. upload opens a second socket and sends the session token
 * received earlier.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import multime.MultiME;
import multime.io.FakeConnector;

/** Socket connection to the chat server, with a reader thread and a keep-alive ping thread. */
public final class ChatConnection extends ChatTransport {

	private SocketConnection socket;
	private DataInputStream input;
	private DataOutputStream out;
	private ChatProtocol listener;
	/**
	 * Set only after both threads have started, then cleared once by whichever teardown path gets
	 * there first.
	 */
	private boolean connected = false;
	/**
	 * send does not update lastSent; the ping thread sets it after each PING, so a ping goes out
	 * every two minutes however busy the link is.
	 */
	public long lastSent = System.currentTimeMillis();
	/**
	 * Initialised after lastSent, so it starts at or after it and no timeout can fire before the
	 * first PING.
	 */
	public long lastPong = System.currentTimeMillis();
	private ReaderThread readerThread;
	private PingThread pingThread;
	private String host;
	private int port;
	/**
	 * Filled by the reader from a SESSION frame; upload writes it as the first header field.
	 */
	private String session;

	static {
		MultiME.classLoaded("bv");
	}
	
	public ChatConnection(String host, int port, ChatProtocol listener) throws Exception, IOException {
		this.listener = listener;
		this.host = host;
		this.port = port;
		// A failure anywhere in this block, including the socket options, reports onConnectFailed
		// and then rethrows the same exception.
		try {
			socket = (SocketConnection)FakeConnector.open(new StringBuffer("socket://").append(host).append(":").append(port).toString(), Connector.READ_WRITE);
			socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
			// DELAY 0 turns off send coalescing, so each short message leaves at once.
			socket.setSocketOption(SocketConnection.DELAY, 0);
			input = socket.openDataInputStream();
			out = socket.openDataOutputStream();
			// Both streams are opened before the threads start, since the reader reads the input
			// field directly and the ping thread writes through send.
			readerThread = new ReaderThread(this);
			pingThread = new PingThread(this);
			readerThread.start();
			pingThread.start();
			connected = true;
		} catch (Exception e) {
			if (listener != null)
				listener.onConnectFailed();
			throw e;
		}
	}
	
	public final void send(String request) {
		try {
			// Locked on out because the ping thread and callers both write on it. A failed write
			// closes the socket and reports the loss, unless the connection is already closed.
			synchronized (out) {
				out.writeUTF(request);
				out.flush();
			}
		} catch (Exception e) {
			reportLoss();
		}
	}

	// Only the side that clears connected first closes the socket and reports the loss.
	private void reportLoss() {
		if (connected) {
			connected = false;
			closeSocket();
			if (listener != null)
				listener.onConnectionLost();
		}
	}
	
	/**
	 * Unlike reportLoss, close gives the listener no callback.
	 */
	public final void close() {
		if (connected) {
			connected = false;
			closeSocket();
		}
	}
	
	private void closeSocket() {
		// Halting first matters: closing the socket makes the reader's blocked readUTF throw, and
		// with stopped already set the reader returns quietly instead of reporting a loss.
		pingThread.halt();
		readerThread.halt();
		try {
			socket.close();
		} catch (Exception e) {}
		try { 
			input.close();
		} catch (Exception e) {}
		try {
			out.close();
		} catch (Exception e) {}
		// Once these are null, a later send fails inside its try, and reportLoss then does nothing
		// because connected is already false.
		input = null;
		out = null;
		pingThread = null;
		readerThread = null;
	}
	
	public final void upload(String folder, String fileName, InputStream is, int fileSize) throws IOException {
		SocketConnection sock;
		// Uploads use a separate socket on port + 1. Header: session, folder, name and size as
		// decimal text, each writeUTF, then the raw bytes.
		sock = (SocketConnection)FakeConnector.open(new StringBuffer("socket://").append(host).append(":").append(port + 1).toString(), Connector.READ_WRITE);
		sock.setSocketOption(SocketConnection.KEEPALIVE, 1);
		sock.setSocketOption(SocketConnection.DELAY, 0);
		DataOutputStream out = sock.openDataOutputStream();
		out.writeUTF(session);
		out.writeUTF(folder);
		out.writeUTF(fileName);
		out.writeUTF(new StringBuffer().append(fileSize).toString());
		byte[] buf = new byte[32768];
		int bytesread;
		while (fileSize > 0) {
			bytesread = is.read(buf);
			out.write(buf, 0, bytesread);
			fileSize -= bytesread;
		}
		out.flush();
		out.close();
		sock.close();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bv");
	}

	public static void staticSuperCleaningRoutine() {}

	/** Reads server messages until halted or the connection fails. */
	private static final class ReaderThread extends Thread {

		/**
		 * Set by halt from another thread and checked before and after each blocking read, so a
		 * frame that arrives after halt is dropped.
		 */
		private boolean stopped = false;
		private final ChatConnection connection;

		static {
			MultiME.classLoaded("bp");
		}

		ReaderThread(ChatConnection connection) {
			this.connection = connection;
		}
		
		public final void halt() {
			stopped = true;
		}
		
		private String readMessage() throws IOException {
			return connection.input.readUTF();
		}
		
		/**
		 * The length arrives as decimal text, and bad text or a negative value becomes an
		 * IOException that ends the reader as a lost connection. Zero returns an empty array
		 * without reading. For 70000 the chunk is 32768 bytes, and reads repeat, each possibly
		 * short, until 70000 bytes are collected.
		 */
		private byte[] readBinary(String lengthText) throws IOException {
			int length;
			try {
				length = Integer.parseInt(lengthText);
			} catch (NumberFormatException e) {
				throw new IOException(e.getMessage());
			}
			if (length < 0)
				throw new IOException("Invalid binary length");
			int chunkSize = Math.min(length, 32768);
			ByteArrayOutputStream data = new ByteArrayOutputStream(chunkSize);
			byte[] chunk = new byte[chunkSize];
			while (length > 0) {
				int n = connection.input.read(chunk, 0, Math.min(length, chunk.length));
				if (n < 0)
					throw new EOFException();
				data.write(chunk, 0, n);
				length -= n;
			}
			return data.toByteArray();
		}
		
		public final void run() {
			String msg = "";
			try {
				for (; msg != null && !stopped;) {
					msg = readMessage();
					if ( stopped ) break;
					if (msg.equals("PONG")) {
						connection.lastPong = System.currentTimeMillis();
						continue;
					}
					if (msg.startsWith("SESSION")) {
						// Keeps everything after the first colon, so "SESSION:abc" stores "abc".
						// Without a colon, indexOf gives -1 and the whole frame is stored.
						connection.session = msg.substring(msg.indexOf(":") + 1);
						continue;
					}
					if (msg.startsWith("BIN")) {
						// The byte count is the text after the first space, so "BIN 512" reads 512
						// raw bytes straight after the frame.
						byte[] buf = readBinary(msg.substring(msg.indexOf(" ") + 1));
						if (connection.listener != null)
							connection.listener.onBinaryData(buf);
						continue;
					}
					if (connection.listener != null)
						connection.listener.onMessage(msg);
				}
			} catch (IOException e) {
				// An IOException after halt comes from closeSocket closing the stream, so it is
				// not reported as a loss.
				if (stopped)
					return;
				connection.reportLoss();
			}
		}

		public static void staticClinitSuperClone() {
			MultiME.classLoaded("bp");
		}

		public static void staticSuperCleaningRoutine() {}
	}

	/** Sends keep-alive pings and drops the connection when no answer comes. */
	private static final class PingThread extends Thread {
		
		private boolean stopped = false;
		private final ChatConnection connection;

		static {
			MultiME.classLoaded("bl");
		}

		PingThread(ChatConnection connection) {
			this.connection = connection;
		}
		
		public final void halt() {
			stopped = true;
		}
		
		public final void run() {
			// The thread wakes every 5 s, so both checks fire on the first tick past their limit,
			// not exactly at it.
			for ( ;; ) {
				if ( stopped ) break;
				try {
					Thread.sleep(5000L);
				} catch (Exception e) {}
				if (stopped)
					return;
				// Ping after two minutes
				if (System.currentTimeMillis() - connection.lastSent >= 120000L)
				{
					connection.send("PING");
					connection.lastSent = System.currentTimeMillis();
				}
				// No answer to the last ping within a minute
				if ( System.currentTimeMillis() - connection.lastSent > 60000L && connection.lastPong < connection.lastSent) {
					// This path reports onPingTimeout rather than onConnectionLost. closeSocket
					// also halts this thread, so the loop exits on its next check.
					connection.connected = false;
					connection.closeSocket();
					if (connection.listener != null) {
						connection.listener.onPingTimeout();
					}
				}
			}
		}

		public static void staticClinitSuperClone() {
			MultiME.classLoaded("bl");
		}

		public static void staticSuperCleaningRoutine() {}
	}
}
