/*
 * Checks one sign-in over the HTTP connection type: chat, buzz and a file upload all reach a
 * socket peer. bob signs in before alice, so the client's own status change reaches him. The test
 * reuses ChatSessionTest.pick to walk the file browser.
 */
package shm.mobile.shMessengerPlatinum;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import chatserver.ChatServer;
import support.ChatApp;
import support.ChatPeer;
import support.Phone;
import unnamed.FileBrowser;
import unnamed.TabBar;

/**
 * Signed in over HTTP (connection type 1), alice chats with bob, who is on a socket.
 */
public class HttpChatTest {
	@Test
	public void chatOverHttpWithASocketUser() throws Exception {
		ChatServer server = ChatPeer.startServer();
		ChatPeer bob = new ChatPeer(server, "bob", "bobpw");
		ChatApp.start();
		// Connection type 1 goes to the server's HTTP port instead of its socket port.
		ChatApp.signIn("127.0.0.1:" + server.httpPort(), "alice", "alicepw", 1);
		ChatApp.showing(TabBar.class);
		assertEquals("1", Main.instance.settings.get("connType"));
		assertEquals("STATUS alice 0", bob.expect("STATUS alice"));
		Phone.key(-2);
		Phone.key(-5);
		Phone.await("status line", 5000, () -> ChatApp.chat("bob").contains("*STATUS: \"Available\""));
		// A single press of the 7 key gives "p".
		Phone.keys("7", 50);
		Phone.key(-5);
		assertEquals("MSG alice p", bob.expect("MSG"));
		bob.send("MSG alice pong");
		Phone.await("answer", 5000, () -> ChatApp.chat("bob").endsWith("<bob> pong"));
		ChatApp.menu("BUZZ");
		assertEquals("BUZZ alice", bob.expect("BUZZ"));
		File file = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/h.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "over http".getBytes());
		ChatApp.menu("Send file...");
		ChatApp.showing(FileBrowser.class);
		ChatSessionTest.pick("c/");
		ChatSessionTest.pick("h.txt");
		assertEquals("MSG alice http://files.chat.example/fileTransfer/alice/h.txt", bob.expect("MSG"));
		// "over http" is 9 bytes, so a length of 9 means the whole upload was stored.
		Phone.await("uploaded", 3000, () -> new File("target/uploads/alice/h.txt").length() == 9);
	}
}
