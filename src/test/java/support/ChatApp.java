/*
 * Helpers that drive the chat client through its real key handling and read its screens and popups
 * through private fields. Nearly every helper polls with Phone.await, because commands and server
 * messages are handled on other threads. menu and signIn first wait for the popups to close, so
 * their keys reach the screen. text turns a text area's items into a plain string that chat and
 * the tests compare against.
 */
package support;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import shm.mobile.shMessengerPlatinum.Main;
import unnamed.AppUi;
import unnamed.ChatScreen;
import unnamed.MenuCommand;
import unnamed.LoginScreen;
import unnamed.CommandMenu;
import unnamed.SoundPopup;
import unnamed.TextArea;
import unnamed.Widget;
import unnamed.BaseWidget;

/**
 * Drives the chat client as a user does, by its keys, and reads what it shows.
 */
public final class ChatApp {
	public static Main start() throws Exception {
		Main main = (Main) Phone.start("shm.mobile.shMessengerPlatinum.Main");
		// Waits both for the theme to load and for the first screen to exist, up to 5 s.
		Phone.await("login screen", 5000, () -> AppUi.themeReady && ui().currentScreen != null);
		return main;
	}

	public static AppUi ui() {
		return AppUi.getInstance();
	}

	/**
	 * Fills the login form (server, proxy user, ID, password; for HTTP, type 1, a delay of 1 s) and
	 * signs in.
	 */
	public static void signIn(String server, String id, String password, int type) throws Exception {
		awaitNoPopup();
		LoginScreen login = (LoginScreen) ui().currentScreen;
		login.setSelected((Widget) Phone.field(login, "serverField"));
		Phone.type(server);
		Phone.key(-2);
		Phone.type(id);
		Phone.key(-2);
		Phone.type(id);
		Phone.key(-2);
		Phone.type(password);
		Phone.key(-2);
		if (type == 1) {
			Phone.key(-5);
			Phone.key(-2);
			Phone.key(-5);
			Phone.key(-2);
			Phone.type("1");
		}
		menu("Sign in");
	}

	/** Waits until the current screen is of this class (menu commands run on their own thread). */
	public static void showing(Class screen) throws Exception {
		Phone.await(screen.getName(), 5000, () -> screen.isInstance(ui().currentScreen));
	}

	public static BaseWidget popup() throws Exception {
		// The popups are a stack in the ui; the last element is the one on top, and an empty stack
		// gives null.
		Vector popups = (Vector) Phone.field(ui(), "popups");
		return popups.isEmpty() ? null : (BaseWidget) popups.lastElement();
	}

	/** Waits until a notice with this text shows, laid out (others may come first). */
	public static void awaitNotice(String text) throws Exception {
		// Polls for 8 s because other notices may be on top first. "ready" must hold so the text
		// is already laid out before it is read.
		Phone.await(text, 8000, () -> popup() instanceof SoundPopup && (Boolean) Phone.field(popup(), "ready")
				&& text.equals(text((TextArea) Phone.field(popup(), "messageText"))));
	}

	public static void awaitNoPopup() throws Exception {
		Phone.await("popups gone", 8000, () -> popup() == null);
	}

	/**
	 * Runs the command with this label by the left soft key: straight away when it is the screen's
	 * only or left command, else from the menu the key opens.
	 */
	public static void menu(String label) throws Exception {
		awaitNoPopup();
		MenuCommand left = ui().currentScreen.leftCommand;
		Vector offered = (Vector) Phone.field(ui(), "offered");
		// With a left command, its label must match. With none, the key runs the command only when
		// exactly one is offered and the ui's "command" field is null. Any other case opens the
		// menu with -6 and picks the label.
		if (left != null ? left.label.equals(label) : offered.size() == 1 && Phone.field(ui(), "command") == null) {
			Phone.key(-6);
			return;
		}
		Phone.key(-6);
		choose(label);
	}

	/** Picks an entry of the open popup menu with the fire key. */
	public static void choose(String label) throws Exception {
		Phone.await("menu", 3000, () -> popup() instanceof CommandMenu);
		CommandMenu menu = (CommandMenu) popup();
		// A missing label fails with the menu's labels, not with a timeout.
		int index = menu.labels.indexOf(label);
		if (index == -1)
			throw new AssertionError("no " + label + " in " + menu.labels);
		menu.selected = index;
		Phone.key(-5);
	}

	/** The text of a text area, without its line-wrap marks; each image shows as "[img]". */
	public static String text(TextArea area) throws Exception {
		Vector items = (Vector) Phone.field(area, "items");
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < items.size(); i++)
			all.append(items.elementAt(i) instanceof Image ? "[img]" : items.elementAt(i).toString().substring(2));
		// The wrap mark \0 stands where a space was, so it turns back into a space, and \1 is
		// dropped.
		return all.toString().replace('\0', ' ').replace("\1", "");
	}

	public static String chat(String buddy) throws Exception {
		ChatScreen chat = chatScreen(buddy);
		// Gives "" when no tab has the buddy's name, so the polling conditions don't fail on null.
		return chat == null ? "" : text((TextArea) Phone.field(chat, "log"));
	}

	public static ChatScreen chatScreen(String buddy) {
		int index = Main.chatTabs.indexOfTab(buddy);
		return index == -1 ? null : (ChatScreen) Main.chatTabs.getTab(index);
	}
}
