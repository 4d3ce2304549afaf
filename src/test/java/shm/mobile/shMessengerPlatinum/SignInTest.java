/*
 * Tests sign-in failures and what the client shows for each. Tests run in name order on one client
 * and share one server field. b_lostConnectionOffersSignIn stops the server, c_serverNotRunning
 * relies on it being stopped, and e_refusedSignInIsTheMessageThatStays starts a new one for the
 * tests after it. Each test leaves the client on the login screen or signed in, as the next test
 * expects.
 */
package shm.mobile.shMessengerPlatinum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.j2se.J2SEMutableImage;

import chatserver.ChatServer;
import support.ChatApp;
import support.ChatPeer;
import support.Phone;
import unnamed.AddFriendForm;
import unnamed.BuddyList;
import unnamed.ChoiceList;
import unnamed.InputField;
import unnamed.LoginScreen;
import unnamed.TextArea;
import unnamed.TabBar;

/**
 * Sign-in failures each show their message; a lost connection keeps the chats and offers Sign in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInTest {
	/**
	 * Replaced in e_refusedSignInIsTheMessageThatStays because b_lostConnectionOffersSignIn stops
	 * the first one.
	 */
	static ChatServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = ChatPeer.startServer();
		ChatApp.start();
	}

	@Test
	public void a_wrongPasswordIsRefused() throws Exception {
		ChatApp.signIn("127.0.0.1:" + server.port(), "alice", "nope", 0);
		ChatApp.awaitNotice("You have entered invalid login information.");
		// each line of the notice ends inside the clip that its text area paints with
		TextArea notice = (TextArea) Phone.field(ChatApp.popup(), "messageText");
		// Paints the notice into an off-screen 176 x 220 image, then takes the clip it left. Each
		// wrapped line's right end (screenX + 4 + its width) must not pass the clip's right edge.
		Graphics g = new J2SEMutableImage(176, 220).getGraphics();
		notice.paint(g);
		Font font = (Font) Phone.field(notice, "font");
		// The notice's first item, without its two leading characters, is split on the wrap marks
		// \0 and \1 into its lines.
		for (String line : ((Vector) Phone.field(notice, "items")).elementAt(0).toString().substring(2).split("[\0\1]"))
			assertTrue(line, notice.screenX + 4 + font.stringWidth(line) <= g.getClipX() + g.getClipWidth());
		Phone.key(-7);
		ChatApp.awaitNoPopup();
		assertSame(LoginScreen.class, ChatApp.ui().currentScreen.getClass());
	}

	@Test
	public void b_lostConnectionOffersSignIn() throws Exception {
		ChatApp.signIn("127.0.0.1:" + server.port(), "alice", "alicepw", 0);
		ChatApp.showing(TabBar.class);
		server.stop();
		ChatApp.awaitNotice("Connection reset.");
		ChatApp.awaitNoPopup();
		// a message sent on the closed connection is dropped
		Main.connection.sendMessage("bob", "hi");
		ChatApp.menu("Sign in");
		ChatApp.showing(LoginScreen.class);
	}

	@Test
	public void c_serverNotRunning() throws Exception {
		// The server is still stopped from the test before, so signing in with the form as left
		// fails.
		ChatApp.menu("Sign in");
		ChatApp.awaitNotice("Connection failed.");
		assertEquals(LoginScreen.class, ChatApp.ui().currentScreen.getClass());
	}

	@Test
	public void d_serverTimingOutTheLogin() throws Exception {
		// A bare listener with a backlog of 1: it accepts the client and answers with a state that
		// the client reports as a login timeout.
		ServerSocket timingOut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		ChatApp.signIn("127.0.0.1:" + timingOut.getLocalPort(), "alice", "alicepw", 0);
		Socket client = timingOut.accept();
		new DataOutputStream(client.getOutputStream()).writeUTF("STATE 2");
		ChatApp.awaitNotice("Login timed out.");
		client.close();
		timingOut.close();
	}

	@Test
	public void e_refusedSignInIsTheMessageThatStays() throws Exception {
		server = ChatPeer.startServer();
		// An empty ID and password get a refusal from the server; once it is dismissed, the ui's
		// "command" field is null.
		ChatApp.signIn("127.0.0.1:" + server.port(), "", "", 0);
		ChatApp.awaitNotice("Malformed sign-in request");
		Phone.key(-7);
		ChatApp.awaitNoPopup();
		assertNull(Phone.field(ChatApp.ui(), "command"));
	}

	@Test
	public void f_httpDelayTakesDigitsOnly() throws Exception {
		LoginScreen login = (LoginScreen) ChatApp.ui().currentScreen;
		InputField delay = (InputField) Phone.field(login, "delayField");
		login.setSelected(delay);
		Phone.key(-8);
		// With no pause, the keys "2#2*" leave only the digits "22" in the field, and the edit box
		// opened from the menu is numeric.
		Phone.keys("2#2*", 0);
		ChatApp.choose("Edit...");
		Phone.await("text box", 3000, () -> Phone.current() instanceof TextBox);
		assertEquals(TextField.NUMERIC, ((TextBox) Phone.current()).getConstraints());
		Phone.command("OK");
		assertEquals("22", delay.getText());
		// HTTP with no delay fails the sign-in and returns to the login screen
		ChoiceList type = (ChoiceList) Phone.field(login, "typeChoice");
		// Index 1 is the HTTP connection type; with the delay emptied, signing in fails and stays
		// on the same login screen.
		type.setSelectedIndex(1);
		delay.setText("");
		ChatApp.menu("Sign in");
		ChatApp.awaitNotice("Connection failed.");
		ChatApp.awaitNoPopup();
		assertSame(login, ChatApp.ui().currentScreen);
		// Puts the type back to 0 so the next sign-in uses a socket.
		type.setSelectedIndex(0);
	}

	@Test
	public void g_accountWithoutGroupsAddsIntoFriends() throws Exception {
		ChatPeer alice = new ChatPeer(server, "alice", "alicepw");
		ChatApp.signIn("127.0.0.1:" + server.port(), "erin", "erinpw", 0);
		ChatApp.showing(TabBar.class);
		ChatApp.menu("Add friend...");
		ChatApp.showing(AddFriendForm.class);
		Phone.type("alice");
		ChatApp.menu("Add");
		assertEquals("ADDREQ erin", alice.expect("ADDREQ"));
		alice.send("ANSWER erin 0");
		BuddyList list = Main.getBuddies(Main.instance);
		// An account with no groups puts the accepted buddy directly under "Friends", and the list
		// selection stays at 0.
		Phone.await("alice in Friends", 3000, () -> list.labels.indexOf("  alice") == list.labels.indexOf("Friends") + 1);
		assertEquals(0, list.selected);
	}
}
