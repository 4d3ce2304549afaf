/*
 * Tests one signed-in session of the chat client as alice against a local chat server, with bob
 * and other accounts as socket peers that check what the client sends and feed it messages. The
 * tests run in name order and build on each other: bob signs in during the first test and stays
 * for the rest, and later tests start from the screen, chat tabs and settings the earlier ones
 * left. Each step drives the client with Phone and ChatApp and then polls until the screen or the
 * peer's received messages show the effect. A failed test closes its extra peers and popups so the
 * tests after it can still run.
 */
package shm.mobile.shMessengerPlatinum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

import chatserver.ChatServer;
import support.ChatApp;
import support.ChatPeer;
import support.Phone;
import unnamed.AppUi;
import unnamed.AddFriendForm;
import unnamed.BuddyList;
import unnamed.FileBrowser;
import unnamed.GroupMessageForm;
import unnamed.QuestionDialog;
import unnamed.LoginScreen;
import unnamed.SettingsScreen;
import unnamed.SmileyPicker;
import unnamed.StatusChooser;
import unnamed.Theme;
import unnamed.TabBar;
import unnamed.BaseWidget;

/**
 * The chat client signed in as alice through its login screen; bob is a plain protocol client of
 * the chat server stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatSessionTest {
	/**
	 * Started once for the whole class and shared by every test.
	 */
	static ChatServer server;
	/**
	 * Set in the first test and left signed in for every later one; the failure clean-up never
	 * closes this peer.
	 */
	static ChatPeer bob;

	@BeforeClass
	public static void signIn() throws Exception {
		server = ChatPeer.startServer();
		ChatApp.start();
		ChatApp.signIn("127.0.0.1:" + server.port(), "alice", "alicepw", 0);
		// The tests only start once the tab bar is the current screen, which shows the sign-in
		// succeeded.
		Phone.await("buddy list", 5000, () -> ChatApp.ui().currentScreen == Main.chatTabs);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	// a failed test signs its peers out and answers or closes what it left open (No, OK, Cancel)
	@Rule
	public TestWatcher cleanUp = new TestWatcher() {
		// Closes every peer except bob, then presses -7 until the popup stack is empty. It waits
		// for the top popup to change before each next press, so one popup is not pressed twice.
		// Any exception is swallowed so the clean-up never replaces the real failure.
		protected void failed(Throwable e, Description d) {
			try {
				for (Object peer : ChatPeer.opened.toArray())
					if (peer != bob)
						((ChatPeer) peer).close();
				while (ChatApp.popup() != null) {
					BaseWidget top = ChatApp.popup();
					Phone.key(-7);
					Phone.await("popup closed", 3000, () -> ChatApp.popup() != top);
				}
			} catch (Exception x) {
			}
		}
	};

	@Test
	public void a_buddyListFollowsPresence() throws Exception {
		BuddyList list = Main.getBuddies(Main.instance);
		// Buddy rows are indented by two spaces and carry " (offline)" while the buddy is away;
		// "Work" is a group row.
		assertTrue(list.labels.toString(), list.labels.contains("  bob (offline)") && list.labels.contains("Work"));
		// bob signing in must raise the online notice and drop the "(offline)" mark from his row.
		bob = new ChatPeer(server, "bob", "bobpw");
		ChatApp.awaitNotice("bob - online.");
		Phone.await("bob online", 3000, () -> list.labels.contains("  bob"));
		// Waits for the notice to close by itself, so the next test's keys reach the screen and
		// not the notice.
		ChatApp.awaitNoPopup();
	}

	@Test
	public void b_chatSendsAndReceives() throws Exception {
		// Moves the list selection and opens it with fire; the test expects this to open bob's
		// chat tab.
		Phone.key(-2);
		Phone.key(-5);
		Phone.await("chat tab", 3000, () -> Main.chatTabs.activeTab == ChatApp.chatScreen("bob"));
		Phone.await("status line", 3000, () -> ChatApp.chat("bob").contains("*STATUS: \"Available\""));
		// Multi-tap: two presses of the 4 key give "h". The 1.2 s pause lets that letter commit,
		// so the three presses that follow give a new letter, "i", and the message becomes "hi".
		Phone.keys("44", 50);
		Thread.sleep(1200);
		Phone.keys("444", 50);
		Thread.sleep(1200);
		Phone.key(-5);
		assertEquals("MSG alice hi", bob.expect("MSG"));
		// A second fire with nothing typed must send no message within 500 ms.
		Phone.key(-5);
		assertFalse(bob.gets("MSG", 500));
		// The ":)" in bob's message is shown as a picture, which ChatApp.text renders as "[img]".
		bob.send("MSG alice see you :)");
		Phone.await("message shown", 3000, () -> ChatApp.chat("bob").endsWith("<alice> hi\n<bob> see you [img]"));
	}

	@Test
	public void c_buzzBothWays() throws Exception {
		ChatApp.menu("BUZZ");
		assertEquals("BUZZ alice", bob.expect("BUZZ"));
		bob.send("BUZZ alice");
		Phone.await("buzz shown", 3000, () -> ChatApp.chat("bob").endsWith("BUZZ!!!"));
	}

	@Test
	public void d_statusSpyAndIconAnswerInTheChat() throws Exception {
		// The status code bob sets is shown by name ("Be Right Back") once alice asks for it.
		bob.send("SETSTATUS 0 BRB");
		ChatApp.menu("Show Status");
		Phone.await("status", 3000, () -> ChatApp.chat("bob").endsWith("*STATUS: \"Be Right Back\""));
		ChatApp.menu("Spy");
		Phone.await("spy", 3000, () -> ChatApp.chat("bob").contains("*SPY: online: Be Right Back, idle"));
		ChatApp.menu("View Icon");
		Phone.await("icon", 3000, () -> Phone.field(ChatApp.chatScreen("bob"), "icon") != null);
	}

	@Test
	public void e_smileyPickerInsertsItsCode() throws Exception {
		// One -2 move from the picker's start and a fire send ":(".
		pickSmiley(-2);
		Phone.key(-5);
		assertEquals("MSG alice :(", bob.expect("MSG"));
		// an entry past 47 sends the same code each time it is picked
		String[] codes = (String[]) Phone.field(ChatApp.chatScreen("bob"), "smileyCodes");
		pickSmiley(-4, -4, -4, -4, -4, -4);
		// No keys this time: the cursor is where the last pick left it, so the same entry,
		// codes[84], is picked again and both codes go out in one message.
		pickSmiley();
		Phone.key(-5);
		assertEquals("MSG alice " + codes[84] + codes[84], bob.expect("MSG"));
		// a tap finds the cell where paint draws it (row 2 of column 0, by its lower right edge), and
		// a second tap picks it
		ChatApp.menu("Insert smiley...");
		Phone.await("picker", 3000, () -> ChatApp.popup() instanceof SmileyPicker);
		SmileyPicker picker = (SmileyPicker) ChatApp.popup();
		// The tap lands 4 + 18 = 22 px right of the picker's x and 4 + 2 * 20 + 18 = 62 px below
		// its screenY. The first tap moves the cursor there and the second tap picks the entry,
		// which the test expects to be codes[3].
		for (int tap = 0; tap < 2; tap++)
			Phone.display().pointerPressed(picker.x + 4 + 18, picker.screenY + 4 + 2 * 20 + 18);
		Phone.await("picker closed", 3000, () -> ChatApp.popup() == null);
		Phone.key(-5);
		assertEquals("MSG alice " + codes[3], bob.expect("MSG"));
	}

	// opens the smiley picker, moves its cursor by these keys and picks the entry
	static void pickSmiley(int... keys) throws Exception {
		ChatApp.menu("Insert smiley...");
		Phone.await("picker", 3000, () -> ChatApp.popup() instanceof SmileyPicker);
		for (int key : keys)
			Phone.key(key);
		Phone.key(-5);
		Phone.await("picker closed", 3000, () -> ChatApp.popup() == null);
	}

	@Test
	public void f_sendFileUploadsAndSendsTheLink() throws Exception {
		// user.home points to the per-run directory that Phone sets, so this is the phone's "c/"
		// root and starts empty.
		File root = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
		root.mkdirs();
		Files.write(new File(root, "note.txt").toPath(), "twelve bytes".getBytes());
		ChatApp.menu("Send file...");
		ChatApp.showing(FileBrowser.class);
		pick("c/");
		pick("note.txt");
		// The link is built from a fixed host, the sender's account and the file name, and the
		// upload lands under target/uploads/alice.
		assertEquals("MSG alice http://files.chat.example/fileTransfer/alice/note.txt", bob.expect("MSG"));
		File uploaded = new File("target/uploads/alice/note.txt");
		// "twelve bytes" is 12 bytes long, so a length of 12 means the whole file arrived.
		Phone.await("upload stored", 3000, () -> uploaded.length() == 12);
		assertEquals("twelve bytes", new String(Files.readAllBytes(uploaded.toPath())));
		Phone.await("confirmation", 3000, () -> ChatApp.chat("bob").endsWith("Sending file...\nFile sent."));
		// After the upload the client returns to the chat tabs, not to the file browser.
		assertSame(Main.chatTabs, ChatApp.ui().currentScreen);
	}

	// chooses an entry of the file browser, as the fire key does
	static void pick(String entry) throws Exception {
		Phone.await(entry, 3000, () -> ChatApp.ui().currentScreen instanceof FileBrowser
				&& ((FileBrowser) ChatApp.ui().currentScreen).labels.contains(entry));
		FileBrowser browser = (FileBrowser) ChatApp.ui().currentScreen;
		browser.selected = browser.labels.indexOf(entry);
		Phone.key(-5);
	}

	@Test
	public void g_closeTabReturnsToTheList() throws Exception {
		ChatApp.menu("Close");
		// Closing bob's chat leaves one tab, the buddy list, which becomes active.
		Phone.await("tab closed", 3000, () -> Main.chatTabs.getTabCount() == 1);
		assertSame(Main.getBuddies(Main.instance), Main.chatTabs.activeTab);
	}

	@Test
	public void h_addFriendToAGroupOnceAccepted() throws Exception {
		// erin signs in before the form opens.
		ChatPeer erin = new ChatPeer(server, "erin", "erinpw");
		ChatApp.menu("Add friend...");
		ChatApp.showing(AddFriendForm.class);
		// Adding with the form left empty returns to the tabs and sends no request.
		ChatApp.menu("Add");
		ChatApp.showing(TabBar.class);
		assertFalse(erin.gets("ADDREQ", 500));
		ChatApp.menu("Add friend...");
		ChatApp.showing(AddFriendForm.class);
		Phone.type("erin");
		Phone.key(-2);
		Phone.key(-5);
		// These moves and fires choose the group in the form; the test expects "Work", with erin's
		// row two rows below that heading.
		Phone.key(-2);
		Phone.key(-5);
		ChatApp.menu("Add");
		ChatApp.showing(TabBar.class);
		assertEquals("ADDREQ alice", erin.expect("ADDREQ"));
		// ANSWER with 0 accepts, which moves erin into the group on alice's list.
		erin.send("ANSWER alice 0");
		BuddyList list = Main.getBuddies(Main.instance);
		Phone.await("erin in Work", 3000, () -> list.labels.indexOf("  erin") == list.labels.indexOf("Work") + 2);
		erin.close();
		ChatApp.awaitNotice("erin - offline.");
	}

	@Test
	public void i_removedBuddyRejectsANewRequest() throws Exception {
		ChatPeer dave = new ChatPeer(server, "dave", "davepw");
		BuddyList list = Main.getBuddies(Main.instance);
		ChatApp.awaitNotice("dave - online.");
		// the notice comes before the list is rebuilt; the row is chosen once no rebuild runs
		Phone.await("dave online", 3000, () -> list.labels.contains("  dave"));
		synchronized (list) {
			list.selected = list.labels.indexOf("  dave");
		}
		ChatApp.menu("Remove buddy");
		// getStatus gives -1 once dave is no longer on the list.
		Phone.await("dave removed", 3000, () -> list.getStatus("dave") == -1);
		// Calls addBuddy directly, without the form; ANSWER with 1 rejects, which shows the
		// rejection notice that -7 dismisses.
		Main.instance.addBuddy("dave", "Work");
		assertEquals("ADDREQ alice", dave.expect("ADDREQ"));
		dave.send("ANSWER alice 1");
		ChatApp.awaitNotice("dave has rejected your add request.");
		Phone.key(-7);
		ChatApp.awaitNoPopup();
		dave.close();
	}

	@Test
	public void j_incomingAddRequestIsAskedAndAnswered() throws Exception {
		ChatPeer carol = new ChatPeer(server, "carol", "carolpw");
		ChatApp.awaitNotice("carol - online.");
		// carol removes alice and asks to add her to Family. The client asks alice, -6 accepts,
		// and the reply names the group, alice and 0.
		carol.send("REMOVE alice");
		carol.send("ADD alice Family");
		Phone.await("question", 3000, () -> ChatApp.popup() instanceof QuestionDialog);
		Phone.key(-6);
		assertEquals("ADDED Family alice 0", carol.expect("ADDED"));
		carol.close();
		ChatApp.awaitNotice("carol - offline.");
	}

	@Test
	public void k_groupMessageGoesToEachMember() throws Exception {
		ChatPeer carol = new ChatPeer(server, "carol", "carolpw");
		ChatApp.awaitNotice("carol - online.");
		ChatApp.menu("Group IM...");
		ChatApp.showing(GroupMessageForm.class);
		// Sending the group form empty returns to the tabs and messages nobody.
		ChatApp.menu("Send");
		ChatApp.showing(TabBar.class);
		assertFalse(bob.gets("MSG", 500));
		ChatApp.menu("Group IM...");
		ChatApp.showing(GroupMessageForm.class);
		// Moves to the message field; the text then goes to both online buddies, bob and carol.
		Phone.key(-2);
		Phone.type("hello all");
		ChatApp.menu("Send");
		assertEquals("MSG alice hello all", bob.expect("MSG"));
		assertEquals("MSG alice hello all", carol.expect("MSG"));
		carol.close();
		ChatApp.awaitNotice("carol - offline.");
	}

	@Test
	public void l_setStatusCustomBusyThenInvisible() throws Exception {
		ChatApp.menu("Set status...");
		ChatApp.showing(StatusChooser.class);
		Phone.key(-5);
		// The fire, six -2 moves and a fire pick a status; -2 moves to the text field for "In a
		// meeting". bob then sees status code 3, and STATUSTEXT returns the custom text.
		for (int i = 0; i < 6; i++)
			Phone.key(-2);
		Phone.key(-5);
		Phone.key(-2);
		Phone.type("In a meeting");
		Phone.key(-2);
		Phone.key(-5);
		ChatApp.menu("Set");
		assertEquals("STATUS alice 3", bob.expect("STATUS alice"));
		bob.send("STATUSTEXT alice");
		assertEquals("STATUSTEXT alice In a meeting", bob.expect("STATUSTEXT"));
		ChatApp.showing(TabBar.class);
		ChatApp.menu("Set status...");
		ChatApp.showing(StatusChooser.class);
		// The second pass, with two -1 moves, reports status 1, the same code that signing out
		// sends in n_signOutAndInAgain.
		Phone.key(-1);
		Phone.key(-1);
		Phone.key(-5);
		Phone.key(-2);
		Phone.key(-5);
		ChatApp.menu("Set");
		assertEquals("STATUS alice 1", bob.expect("STATUS alice"));
		ChatApp.showing(TabBar.class);
	}

	@Test
	public void m_settingsAndThemeFromAFile() throws Exception {
		File theme = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/mine.shtheme");
		// Copies a theme from the app's resources into the phone's "c/" root, so the file browser
		// can offer it.
		Files.copy(new File("src/main/resources/shm/mobile/shGUI/themes/shBlue.shtheme").toPath(), theme.toPath());
		ChatApp.menu("Settings");
		ChatApp.showing(SettingsScreen.class);
		Phone.key(-5);
		Phone.key(-2);
		Phone.key(-2);
		Phone.key(-2);
		Phone.key(-5);
		ChatApp.showing(FileBrowser.class);
		pick("c/");
		pick("mine.shtheme");
		// Loading a theme from a file makes its file URL the theme name.
		Phone.await("theme loaded", 5000, () -> "file:///c/mine.shtheme".equals(Theme.getThemeName()));
		ChatApp.showing(SettingsScreen.class);
		ChatApp.menu("Set");
		ChatApp.showing(TabBar.class);
		// After the settings changes in this test, the stored "sound" setting is "false".
		assertEquals("false", Main.instance.settings.get("sound"));
	}

	@Test
	public void n_signOutAndInAgain() throws Exception {
		ChatApp.menu("Sign out");
		ChatApp.showing(LoginScreen.class);
		// Signing out reports status 1 to bob; signing in again from the still-filled form reports
		// 0.
		assertEquals("STATUS alice 1", bob.expect("STATUS alice"));
		ChatApp.menu("Sign in");
		ChatApp.showing(TabBar.class);
		assertEquals("STATUS alice 0", bob.expect("STATUS alice"));
	}

	@Test
	public void o_signInElsewhereEndsTheSession() throws Exception {
		// A second sign-in with alice's account from a peer ends the client's session. This peer
		// is kept open, and menu waits for the notice to close by itself before pressing Sign in.
		new ChatPeer(server, "alice", "alicepw");
		ChatApp.awaitNotice("You have logged in from another device.");
		ChatApp.menu("Sign in");
		ChatApp.showing(LoginScreen.class);
	}

	@Test
	public void p_exitSavesTheSettings() throws Exception {
		ChatApp.menu("Exit");
		// Exit destroys the MIDlet, which removes its context. A fresh start in the same JVM reads
		// the record store under the same user.home, so the settings from
		// m_settingsAndThemeFromAFile must have been saved.
		Phone.await("destroyed", 3000, () -> MIDletBridge.getMIDletContext(Main.instance) == null);
		ChatApp.start();
		assertEquals("false", Main.instance.settings.get("sound"));
		assertEquals("file:///c/mine.shtheme", Main.instance.settings.get("theme"));
	}
}
