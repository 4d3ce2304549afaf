/*
 * Runs the chat protocol as a series of HTTP requests. The constructor fetches a token, send posts
 * one framed message, PollThread fetches waiting messages, and upload posts a whole file. deliver
 * splits every answer into session, binary and text messages for the listener. exchange is
 * synchronized, so a send and a poll never overlap. The connected flag ends polling and delivery;
 * it is cleared by close, by a lost connection or by a time-out.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import multime.io.FakeConnector;

/**
 * The chat protocol over HTTP, for networks without sockets: each message is posted, and a thread
 * polls every delay milliseconds for the messages the server holds for this client. Answers carry
 * the messages framed as on the socket. A failing poll is retried until no answer came for a
 * minute (a time-out); an unknown client answer means the server dropped it (a lost connection).
 */
public final class HttpChatConnection extends ChatTransport {
	private static final long TIMEOUT = 60000L;
	private final String base;
	private final ChatProtocol listener;
	private final String token;
	private final int delay;
	private String session;
	private volatile boolean connected = true;
	/**
	 * The clock starts at construction, so the first minute counts from creation. Every complete
	 * answer moves it forward.
	 */
	private long lastAnswer = System.currentTimeMillis();

	public HttpChatConnection(String host, int port, int delay, ChatProtocol listener) throws Exception {
		this.base = "http://" + host + ":" + port;
		this.delay = delay;
		this.listener = listener;
		try {
			// The whole /open answer, decoded as UTF-8, is the token sent with every later send
			// and poll. If it fails, the listener is told before the exception propagates, and no
			// poll thread starts.
			this.token = new String(this.request("/open", new byte[0]), "UTF-8");
		} catch (Exception e) {
			listener.onConnectFailed();
			throw e;
		}
		// Polling starts only after the token is set, because every poll URL carries it.
		new PollThread().start();
	}

	// posts the body (or gets, when it is null) and returns the answer; a 404 means the server dropped us
	private byte[] request(String path, byte[] body) throws IOException {
		HttpConnection c = (HttpConnection) FakeConnector.open(this.base + path, Connector.READ_WRITE);
		try {
			if (body != null) {
				c.setRequestMethod(HttpConnection.POST);
				c.openOutputStream().write(body);
			}
			int code = c.getResponseCode();
			// Any status other than 200 becomes an IllegalStateException, which exchange treats as
			// a lost connection rather than something to retry.
			if (code != HttpConnection.HTTP_OK)
				throw new IllegalStateException("HTTP " + code);
			InputStream in = c.openInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			// Reads byte by byte until the end of the stream, so an empty answer gives an empty
			// array and delivers nothing.
			for (int b; (b = in.read()) != -1;)
				answer.write(b);
			in.close();
			// Only a complete, successful answer resets the time-out clock.
			this.lastAnswer = System.currentTimeMillis();
			return answer.toByteArray();
		} finally {
			c.close();
		}
	}

	private synchronized void exchange(String path, byte[] body) {
		if (!this.connected)
			return;
		try {
			this.deliver(this.request(path, body));
		} catch (IllegalStateException e) {
			this.lost();
		} catch (IOException e) {
			// An I/O failure is simply retried by the next poll. Once more than 60000 ms pass with
			// no answer, the flag is cleared and onPingTimeout fires exactly once.
			if (System.currentTimeMillis() - this.lastAnswer > TIMEOUT && this.connected) {
				this.connected = false;
				this.listener.onPingTimeout();
			}
		}
	}

	private void lost() {
		// Checking connected first means onConnectionLost fires at most once, however many
		// requests fail.
		if (this.connected) {
			this.connected = false;
			this.listener.onConnectionLost();
		}
	}

	// hands on each message of an answer, as ChatConnection's reader does
	private void deliver(byte[] answer) throws IOException {
		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(answer));
		// Each message is one writeUTF string. Reading stops when the answer is used up or the
		// connection goes down partway through.
		while (this.connected && in.available() > 0) {
			String msg = in.readUTF();
			if (msg.startsWith("SESSION")) {
				// The text after the first ':' becomes the session that upload writes first.
				this.session = msg.substring(msg.indexOf(":") + 1);
			} else if (msg.startsWith("BIN")) {
				// A BIN header carries a byte count after its first space, and exactly that many
				// raw bytes follow it. For example, "BIN 3" is followed by three bytes.
				byte[] data = new byte[Integer.parseInt(msg.substring(msg.indexOf(" ") + 1))];
				in.readFully(data);
				this.listener.onBinaryData(data);
			} else if (!msg.equals("PONG")) {
				this.listener.onMessage(msg);
			}
		}
	}

	public final void send(String request) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			new DataOutputStream(body).writeUTF(request);
			// Each message travels as a single writeUTF frame in the body of its own POST to
			// /send.
			this.exchange("/send?t=" + this.token, body.toByteArray());
		} catch (IOException e) {
		}
	}

	public final void close() {
		// Only clears the flag. The poll thread then ends after its current sleep, because
		// exchange returns at once and the loop condition fails.
		this.connected = false;
	}

	/** The same upload as on the socket, posted: session, folder, name and size, then the bytes. */
	public final void upload(String folder, String fileName, InputStream is, int fileSize) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeUTF(this.session);
		out.writeUTF(folder);
		out.writeUTF(fileName);
		out.writeUTF(Integer.toString(fileSize));
		byte[] buf = new byte[32768];
		// Copies in chunks of at most 32768 bytes until fileSize bytes are read. For example,
		// 40000 bytes are read as 32768, then 7232. A stream that ends early throws.
		for (int n; fileSize > 0; fileSize -= n) {
			n = is.read(buf, 0, Math.min(buf.length, fileSize));
			if (n < 0)
				throw new IOException("Short file");
			out.write(buf, 0, n);
		}
		// The whole file is built in memory and posted once. Unlike exchange, a failure here
		// reaches the caller, and the answer body is ignored.
		this.request("/upload", body.toByteArray());
	}

	private final class PollThread extends Thread {
		public final void run() {
			while (HttpChatConnection.this.connected) {
				try {
					// The sleep comes before each poll, so the first poll happens delay ms after
					// the connection opens. An interrupt just cuts that wait short.
					Thread.sleep(HttpChatConnection.this.delay);
				} catch (InterruptedException e) {
				}
				// A null body leaves the request method at its default, GET.
				HttpChatConnection.this.exchange("/poll?t=" + HttpChatConnection.this.token, null);
			}
		}
	}
}
