/*
 * A chat panel for one contact whose title is the contact's name: a message log above an input
 * field, with a menu whose commands are routed through dispatchCommand. Sent and received text
 * passes through appendWithSmileys, which replaces smiley codes in the text with images. These
 * images are loaded only when first used, from one packed resource. The smiley tables are static
 * and shared by every chat. They are filled at class load by registerSmileys, released by
 * staticSuperCleaningRoutine and rebuilt by staticClinitSuperClone. Send, file and capture actions
 * hand the contact name to Main, FileSendThread, SendFileBrowser or CameraCapture.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

import shm.mobile.shMessengerPlatinum.Main;

public final class ChatScreen extends ScrollList implements ActionListener {
    private final TextArea log;
    /**
     * Each command is created with this panel as owner and added to the menu in the constructor in
     * a fixed order, with Close last.
     */
    private final MenuCommand closeCommand, sendCommand, smileyCommand, buzzCommand, statusCommand, viewIconCommand, spyCommand, captureCommand, sendFileCommand;
    private final InputField input;

    /**
     * Indexed by smiley id. Each entry stays null until that smiley is first displayed.
     */
    private static Image[] smileyImages;
    /**
     * Indexed by smiley id. Each entry holds the lowercase text code that stands for the image.
     */
    private static String[] smileyCodes;
    /**
     * Smiley ids in registration order. This is the order appendWithSmileys tries them in.
     */
    private static byte[] smileyIndexes;
    /**
     * The number of smileys registered so far, which is also the next free slot in smileyIndexes.
     */
    private static byte smileyCount;
    private static Object resourceHolder;
    private static SmileyPicker smileyPicker;

    static {
        MultiME.classLoaded("cx");
        smileyImages = new Image[93];
        smileyCodes = new String[93];
        smileyIndexes = new byte[93];
        smileyCount = 0;
        resourceHolder = new Object();
        smileyPicker = new SmileyPicker(AppUi.getInstance());

        registerSmileys();
    }

    private Image icon;

    /**
     * Stacks the log above the input, adds the menu commands and selects the input so that typing
     * goes there.
     */
    public ChatScreen(final Component parent) {
        super(parent);

        this.log = new TextArea(this);

        this.closeCommand = new MenuCommand(this, "Close");
        this.sendCommand = new MenuCommand(this, "Send");
        this.smileyCommand = new MenuCommand(this, "Insert smiley...");
        this.buzzCommand = new MenuCommand(this, "BUZZ");
        this.statusCommand = new MenuCommand(this, "Show Status");
        this.viewIconCommand = new MenuCommand(this, "View Icon");
        this.spyCommand = new MenuCommand(this, "Spy");
        this.captureCommand = new MenuCommand(this, "Capture & send...");
        this.sendFileCommand = new MenuCommand(this, "Send file...");

        this.input = new InputField(this);

        this.icon = null;

        this.setPadding(0);

        this.input.setKeyListener(this);

        this.addCommand(this.sendCommand);
        this.addCommand(this.buzzCommand);
        this.addCommand(this.statusCommand);
        this.addCommand(this.viewIconCommand);
        this.addCommand(this.spyCommand);
        this.addCommand(this.smileyCommand);
        this.addCommand(this.captureCommand);
        this.addCommand(this.sendFileCommand);
        this.addCommand(this.closeCommand);

        this.addItem(this.log);
        this.addItem(this.input);

        this.setSelected(this.input);

        // Routes this panel's own commands to dispatchCommand below.
        this.listener = this;

        // Raises the log's line height to at least 18. A larger height is kept as it is.
        if (this.log.lineHeight < 18)
            this.log.setLineHeight(18);
    }

    public final void paintContent(final Graphics g) {
        super.paintContent(g);

        // The icon's top-right corner sits at the
        // right edge of the content area.
        if (this.icon != null)
            g.drawImage(this.icon, this.x + this.contentWidth, this.y, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Stores the code under its id and appends the id to the scan order. Ids must stay below the
     * table size of 93.
     */
    private static void registerSmiley(final String code, final byte id) {
        ChatScreen.smileyIndexes[ChatScreen.smileyCount++] = id;
        ChatScreen.smileyCodes[id] = code;
    }

    /**
     * Longer codes are registered before shorter ones. Because the scan takes the first code in
     * this order that occurs anywhere in the text, ":))" is matched whole rather than as ":)"
     * followed by ")".
     */
    private static void registerSmileys() {
        ChatScreen.registerSmiley("\\:d/", (byte) 69);
        ChatScreen.registerSmiley("3:-o", (byte) 50);
        ChatScreen.registerSmiley("@};-", (byte) 53);
        ChatScreen.registerSmiley(":(|)", (byte) 51);
        ChatScreen.registerSmiley("**==", (byte) 55);
        ChatScreen.registerSmiley("(~~)", (byte) 56);
        ChatScreen.registerSmiley(">:d<", (byte) 6);
        ChatScreen.registerSmiley(":\">", (byte) 9);
        ChatScreen.registerSmiley("[-o<", (byte) 63);
        ChatScreen.registerSmiley(":)>-", (byte) 67);
        ChatScreen.registerSmiley("^:)^", (byte) 77);
        ChatScreen.registerSmiley(":-??", (byte) 89);
        ChatScreen.registerSmiley("<:-p", (byte) 36);
        ChatScreen.registerSmiley("<):)", (byte) 48);
        ChatScreen.registerSmiley("*-:)", (byte) 58);
        ChatScreen.registerSmiley("#:-s", (byte) 18);
        ChatScreen.registerSmiley("o:-)", (byte) 25);
        ChatScreen.registerSmiley(":-ss", (byte) 42);
        ChatScreen.registerSmiley(":-*", (byte) 11);
        ChatScreen.registerSmiley(";;)", (byte) 5);
        ChatScreen.registerSmiley(":-/", (byte) 7);
        ChatScreen.registerSmiley("~x(", (byte) 85);
        ChatScreen.registerSmiley("=((", (byte) 12);
        ChatScreen.registerSmiley(":-s", (byte) 17);
        ChatScreen.registerSmiley(":((", (byte) 20);
        ChatScreen.registerSmiley(":))", (byte) 21);
        ChatScreen.registerSmiley("/:)", (byte) 23);
        ChatScreen.registerSmiley("=))", (byte) 24);
        ChatScreen.registerSmiley(":-&", (byte) 31);
        ChatScreen.registerSmiley(":-$", (byte) 32);
        ChatScreen.registerSmiley("[-(", (byte) 33);
        ChatScreen.registerSmiley(":o)", (byte) 34);
        ChatScreen.registerSmiley("8-}", (byte) 35);
        ChatScreen.registerSmiley("(:|", (byte) 37);
        ChatScreen.registerSmiley("=p~", (byte) 38);
        ChatScreen.registerSmiley(":-?", (byte) 39);
        ChatScreen.registerSmiley("#-o", (byte) 40);
        ChatScreen.registerSmiley("=d>", (byte) 41);
        ChatScreen.registerSmiley("@-)", (byte) 43);
        ChatScreen.registerSmiley(":^o", (byte) 44);
        ChatScreen.registerSmiley("i-)", (byte) 28);
        ChatScreen.registerSmiley("8-|", (byte) 29);
        ChatScreen.registerSmiley("l-)", (byte) 30);
        ChatScreen.registerSmiley(":-b", (byte) 26);
        ChatScreen.registerSmiley(":-w", (byte) 45);
        ChatScreen.registerSmiley("x-(", (byte) 81);
        ChatScreen.registerSmiley(":-<", (byte) 46);
        ChatScreen.registerSmiley(":->", (byte) 82);
        ChatScreen.registerSmiley(">:p", (byte) 47);
        ChatScreen.registerSmiley(":@>", (byte) 49);
        ChatScreen.registerSmiley("~:>", (byte) 52);
        ChatScreen.registerSmiley("%%-", (byte) 54);
        ChatScreen.registerSmiley("~o)", (byte) 57);
        ChatScreen.registerSmiley("8-x", (byte) 59);
        ChatScreen.registerSmiley("=:)", (byte) 60);
        ChatScreen.registerSmiley(">-)", (byte) 61);
        ChatScreen.registerSmiley(":-l", (byte) 62);
        ChatScreen.registerSmiley("b-(", (byte) 66);
        ChatScreen.registerSmiley("$-)", (byte) 64);
        ChatScreen.registerSmiley("[-x", (byte) 68);
        ChatScreen.registerSmiley(">:/", (byte) 70);
        ChatScreen.registerSmiley(";))", (byte) 71);
        ChatScreen.registerSmiley("o->", (byte) 72);
        ChatScreen.registerSmiley("o=>", (byte) 73);
        ChatScreen.registerSmiley("o-+", (byte) 74);
        ChatScreen.registerSmiley("(%)", (byte) 75);
        ChatScreen.registerSmiley(":-\"", (byte) 65);
        ChatScreen.registerSmiley(":-@", (byte) 76);
        ChatScreen.registerSmiley(":-j", (byte) 78);
        ChatScreen.registerSmiley("(*)", (byte) 79);
        ChatScreen.registerSmiley(":)]", (byte) 83);
        ChatScreen.registerSmiley(":-c", (byte) 84);
        ChatScreen.registerSmiley(":-h", (byte) 86);
        ChatScreen.registerSmiley(":-t", (byte) 87);
        ChatScreen.registerSmiley("8->", (byte) 88);
        ChatScreen.registerSmiley("%-(", (byte) 90);
        ChatScreen.registerSmiley(":o3", (byte) 91);
        ChatScreen.registerSmiley("b-)", (byte) 16);
        ChatScreen.registerSmiley(">:)", (byte) 19);
        ChatScreen.registerSmiley(":-o", (byte) 13);
        ChatScreen.registerSmiley(":-p", (byte) 80);
        ChatScreen.registerSmiley(":x", (byte) 8);
        ChatScreen.registerSmiley(":p", (byte) 10);
        ChatScreen.registerSmiley(":|", (byte) 22);
        ChatScreen.registerSmiley(":>", (byte) 15);
        ChatScreen.registerSmiley("x(", (byte) 14);
        ChatScreen.registerSmiley(":)", (byte) 1);
        ChatScreen.registerSmiley(":(", (byte) 2);
        ChatScreen.registerSmiley(";)", (byte) 3);
        ChatScreen.registerSmiley(":d", (byte) 4);
        ChatScreen.registerSmiley("=;", (byte) 27);
    }

    /**
     * The pack is a sequence of entries, each a 2-byte big-endian length followed by that many
     * image bytes, and id 1 is the first entry. It is read from the start on every call. The
     * method is synchronized so concurrent loads don't interleave, and it returns null on a
     * zero-length entry or on any exception.
     */
    private static synchronized Image loadSmileyImage(byte index) {
        Image result = null;

        try {
            final InputStream is = MultiME.getResourceAsStream(ChatScreen.resourceHolder.getClass(), "/res/img/smileys/smileys.pak", "cx");

            int imgLen;

            // Skipping previous smileys...
            for (int smCount = 0; smCount < index - 1; smCount++) {
                // Big-endian length. For example, bytes 0x01 0x2C give 256 + 44 = 300.
                imgLen = ( ( is.read() << 8 ) + is.read() );

                is.skip( imgLen );
            }

            imgLen = ( ( is.read() << 8 ) + is.read() );

            byte[] imgData = new byte[imgLen];

            // read may return fewer bytes than asked for. The loop continues from offset imgLen -
            // remaining until the whole entry has been read.
            for (int remaining = imgLen; remaining > 0;
                remaining-=is.read(imgData, imgLen - remaining, remaining)) {
            }

            if (imgLen != 0) {
                result = Image.createImage(imgData, 0, imgLen);
            }

            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Appends text to the log, with each smiley code replaced by its image. On a match, the text
     * before the code is handled recursively, the image is appended, and scanning restarts on the
     * text after the code. The outer loop ends when a full pass finds no code, which leaves pos at
     * -1.
     */
    private static void appendWithSmileys(String text, final TextArea log) {
        int pos = 0;

        while (pos != -1) {
            for (int c = 0; c < ChatScreen.smileyCount; c++) {
                final byte sm = ChatScreen.smileyIndexes[c];

                // Matching is on the lowercased text, so ":D" matches the code ":d".
                if ( ( pos = text.toLowerCase().indexOf(ChatScreen.smileyCodes[sm]) ) != -1 ) {
                    // Appending smiley
                    if (pos != 0) {
                        // Example: in "hi :)) there", ":))" is found at 3. "hi " is appended
                        // through this recursive call, then image 21 follows, and " there" is
                        // scanned next.
                        ChatScreen.appendWithSmileys(text.substring(0, pos), log);
                    }

                    if (ChatScreen.smileyImages[sm] == null)
                        ChatScreen.smileyImages[sm] = ChatScreen.loadSmileyImage(sm);

                    log.appendImage(ChatScreen.smileyImages[sm]);

                    text = text.substring( pos + ChatScreen.smileyCodes[sm].length() );

                    break;
                }
            }
        }

        // The tail that holds no smiley is added as plain text.
        if (!text.equals( "" ))
            log.addText(text);
    }

    /**
     * Starts a new line unless the log is still empty, so the first entry has no leading blank
     * line. The lock on log serializes appends.
     */
    public final void appendMessage(final String msg, final int color) {
        synchronized (this.log) {
            if (this.log.isEmpty())
                this.log.appendText(msg, color);
            else
                this.log.appendText("\n" + msg, color);
        }
    }

    /**
     * A pm of 1 draws the sender tag in grey, which is the value used when echoing our own
     * messages. Any other value draws it in blue. The tag and the message are appended under one
     * lock on log, so they stay together.
     */
    public final synchronized void appendPeerMessage(final String from, String message, final int pm) {
        int altColor;

        if (pm == 1)
            altColor = 0x00404040;
        else
            altColor = 0x000000DD;

        synchronized (this.log) {
            if (this.log.isEmpty())
                this.log.appendText("<" + from + "> ", altColor);
            else
                this.log.appendText("\n<" + from + "> ", altColor);

            ChatScreen.appendWithSmileys(message, this.log);
        }
    }

    /**
     * index is a smiley id, the same key as smileyCodes, and the code text is inserted into the
     * input field.
     */
    public final void insertSmiley(final int index) {
        this.input.insert(ChatScreen.smileyCodes[index]);
    }

    public final void setIcon(final Image img) {
        this.icon = img;

        this.requestRepaint();
    }

    /**
     * The panel title is the contact name passed to every connection call.
     */
    public final void dispatchCommand(final MenuCommand c) {
        if (c.equals(this.statusCommand)) {
            Main.connection.showStatus(this.getTitle());
        }

        else if (c.equals(this.spyCommand)) {
            Main.connection.spy(this.getTitle());
        }

        else if (c.equals(this.sendCommand)) {
            // Sends the input, echoes it into our own log in grey, then clears the input. Unlike
            // handleSendKey, this also sends empty input.
            Main.sendMessage(this.getTitle(), this.input.getText());

            this.appendPeerMessage(Main.username, this.input.getText(), 1);

            this.input.setText("");
        }

        else if (c.equals(this.buzzCommand)) {
            this.appendMessage("BUZZ", 0x00DD0000);

            Main.connection.buzz(this.getTitle());
        }

        else if (c.equals(this.closeCommand)) {
            // Closing finds this chat's tab by its title and removes it.
            Main.chatTabs.removeTab(Main.chatTabs.indexOfTab(this.getTitle()));
        }

        else if (c.equals(this.viewIconCommand)) {
            Main.connection.viewIcon(this.getTitle());
        }

        else if (c.equals(this.smileyCommand)) {
            ChatScreen.smileyPicker.open(this);
        }

        else if (c.equals(this.captureCommand)) {
            // Each capture uses a new CameraCapture, which opens its own camera player.
            new CameraCapture().open(this);
        }

        else if (c.equals(this.sendFileCommand)) {
        	// The send-file entry opens a file browser through openFileBrowser.
        	this.openFileBrowser();
        }
    }

    public final void activate() {
        Main.chatTabs.setActiveTab(this);
    }

    /**
     * Makes the log at least as tall as the panel minus the input field's height.
     */
    public final void resizeLog() {
        this.log.setMinSize(0, this.height - this.input.contentHeight);
    }

    /**
     * Returns true only when the key sent a message. Empty input, or a key other than -5 or 13,
     * returns false and leaves the key unconsumed.
     */
    public final boolean handleSendKey(final int keyCode) {
        if (keyCode == -5 || keyCode == 13) {
            if (this.input.getText().equals(""))
                return false;

            Main.sendMessage(this.getTitle(), this.input.getText());
            this.appendPeerMessage(Main.username, this.input.getText(), 1);

            this.input.setText("");

            return true;
        }

        return false;
    }

    /**
     * Key releases do nothing in a chat.
     */
    public final boolean onKeyRelease() {
        return false;
    }

    /**
     * Notes the partner's presence in the chat; status is a presence code (0 online, 1 offline, 2
     * away, 3 busy).
     */
    public final void setBuddyStatus(final int status) {
        Main.showStatusText(this.getTitle(), BuddyList.STATUS_NAMES[status]);
    }

    /**
     * Always returns false.
     */
    public final boolean updateScrollBar() {
        return false;
    }

    /**
     * Returns after posting a notice and starting the background send. The file name is derived
     * from the current time.
     */
    public final void sendFile(final byte[] data) {
    	final String person = this.getTitle();
        this.appendMessage("Sending file...", 0x00404040);
        new FileSendThread(this, person, data).start();
    }
    
    /**
     * When Main reports no file API, only an error is shown, with 3000 passed as the second
     * argument to AppUi.showError.
     */
    private void openFileBrowser() {
    	if (!Main.fileApiAvailable) {
    		AppUi.showError("Feature not supported on this phone.", 3000);
    	} else {
    		final String person = this.getTitle();
        	
        	Main.screenManager.showScreen(new SendFileBrowser(this, Main.screenManager, person));
    	}
    }

    /**
     * Repeats the work of the static initializer. The smiley images are cleared and get loaded
     * again on use.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("cx");
        smileyImages = new Image[93];
        smileyCodes = new String[93];
        smileyIndexes = new byte[93];
        smileyCount = 0;
        resourceHolder = new Object();
        smileyPicker = new SmileyPicker(AppUi.getInstance());

        registerSmileys();
    }

    /**
     * Releases the shared smiley tables and picker. staticClinitSuperClone must run again before
     * any chat is used.
     */
    public static void staticSuperCleaningRoutine() {
        smileyImages = null;
        smileyCodes = null;
        smileyIndexes = null;
        smileyCount = 0;
        resourceHolder = null;
        smileyPicker = null;
    }
}
