/*
 * Main is the MIDlet that connects the user interface to the chat connection. On the first
 * startApp it loads the "settings" record store into a key=value table, builds the AppUi, menu
 * commands and screens, and creates a session (a tab bar whose first tab is the buddy list) before
 * showing the login screen. signIn creates a ChatProtocol from the connection settings and logs
 * in. The protocol then reports back through the on* callbacks, which update the buddy list and
 * chat tabs and trigger sound, vibration and backlight alerts. Static fields such as connection,
 * chatTabs and screenManager are shared with other classes, and staticSuperCleaningRoutine clears
 * them.
 */
package shm.mobile.shMessengerPlatinum;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

import unnamed.AddFriendForm;
import unnamed.ActionListener;
import unnamed.AlertDialog;
import unnamed.AppUi;
import unnamed.ChatScreen;
import unnamed.MenuCommand;
import unnamed.Component;
import unnamed.ChatProtocol;
import unnamed.GroupMessageForm;
import unnamed.LoginScreen;
import unnamed.SettingsScreen;
import unnamed.SoundPopup;
import unnamed.Spinner;
import unnamed.StatusChooser;
import unnamed.TabBar;
import unnamed.Theme;
import unnamed.BuddyList;

/**
 * Registered as screenManager.listener in initCommands, so menu commands arrive in
 * dispatchCommand. As a PlayerListener it gets playerUpdate callbacks that release each sound
 * player when it finishes.
 */
public final class Main extends FakeMIDlet implements PlayerListener, ActionListener {
  /**
   * Assigned in startApp before settings and screens are created.
   */
  public static Main instance;
  public static FakeDisplay display;
  
  public String version = "";
  
  public static AppUi screenManager;
  
  public MenuCommand exitCommand, signInCommand, signOutCommand, settingsCommand;
  
  /**
   * Maps string keys to string values. vibrate, flashBacklight and playSound call equals on their
   * values without a null check, so they depend on the defaults that loadSettings fills in.
   * "connType", "httpDelay", "prUser" and "theme" get no defaults.
   */
  public Hashtable settings = new Hashtable();
  
  public static ChatProtocol connection;
  public static TabBar chatTabs;
  
  /**
   * Becomes true only when onConnectionState gets 0. It gates most alerts and whether signOut does
   * anything.
   */
  private boolean online;
  
  private BuddyList buddies;
  private StatusChooser statusChooser;
  private LoginScreen loginScreen;
  private AddFriendForm addFriendForm;
  private GroupMessageForm groupMessageForm;
  private SettingsScreen settingsScreen;
  
  /**
   * Keeps sounds from overlapping. It is set before a player starts and cleared by playerUpdate or
   * by a failure in playSound.
   */
  private boolean soundPlaying=false;
  /**
   * Holds the time of the last vibration so vibrate can limit how often it fires.
   */
  private long lastVibrateTime;
  /**
   * Set to true only if the FileConnection class loads and is an interface. It is reset to false
   * by the static initializer and by both static routines.
   */
  public static boolean fileApiAvailable;
  
  /**
   * Makes a later startApp call, such as a resume after pauseApp, skip initialization. It stays
   * false if startup throws, so the next call tries again.
   */
  private boolean started=false;
  
  static {
    MultiME.classLoaded("shm.mobile.shMessengerPlatinum.Main");
    fileApiAvailable=false;
  }
  
  private void initCommands() {
    exitCommand = new MenuCommand(screenManager, "Exit");
    
    signInCommand = new MenuCommand(screenManager, "Sign in");
    signOutCommand = new MenuCommand(screenManager, "Sign out");
    settingsCommand = new MenuCommand(screenManager, "Settings");
    
    screenManager.listener = this;
  }
  
  /**
   * Reads application attributes. Only the exact value "true" turns on full-keyboard or debug
   * mode, and the version stays "" when MIDlet-Version is absent.
   */
  private void loadAppProperties() {
    String prop;
    prop = getAppProperty("ShGUI-fullKeyb");
    if (prop!=null && prop.equals("true")) {
      AppUi.setFullKeyboard(true);
    }
    prop = getAppProperty("ShGUI-debug");
    if (prop!=null && prop.equals("true")) {
      AppUi.setDebug(true);
    }
    prop = getAppProperty("MIDlet-Version");
    if (prop!=null) version=prop;
  }
  
  /**
   * The order matters. Settings are read before the theme name is taken from them, and AppUi is
   * built before the commands and screens that take it. The theme is changed only after the
   * screens exist, and started is set just before the login screen appears.
   */
  public void startApp() {
    if (!started) {
      try {
        try {
          // Class.forName throws when the optional file API is missing, and the empty catch leaves
          // the flag false.
          fileApiAvailable=Class.forName("javax.microedition.io.file.FileConnection").isInterface();
        } catch (Exception pff) {
        }
        
        loadAppProperties();
        
        instance=this;
        
        loadSettings();
        display = FakeDisplay.getDisplay(this);
        String theme = (String)settings.get("theme");
        screenManager = new AppUi(display);
        
        initCommands();
        
        loginScreen = new LoginScreen(screenManager);
        settingsScreen = new SettingsScreen(screenManager);
        
        initSession();
        
        Theme.changeTheme(theme);
        
        started=true;
        
        showLoginScreen();
      } catch (Exception ae) {
        ae.printStackTrace();
        (new AlertDialog()).show(ae.getMessage(), 0);
      }
    }
  }
  
  /**
   * signOut returns at once when not online. saveSettings also stores the current theme name.
   */
  public void destroyApp(boolean unconditional) {
    signOut();
    saveSettings();
    notifyDestroyed();
  }
  
  public void pauseApp() {
    System.gc();
    notifyPaused();
  }
  
  /**
   * Does nothing while a sound is playing or when the sound setting is "false". Otherwise it plays
   * a WAV resource at volume 100 and relies on playerUpdate to clear soundPlaying when playback
   * ends.
   */
  private void playSound(String resourceName) {
    if (!soundPlaying && !settings.get("sound").equals("false")) {
      Player p = null;
      try {
        soundPlaying=true;
        
        p = Manager.createPlayer(MultiME.getResourceAsStream(getClass(), resourceName, "shm.mobile.shMessengerPlatinum.Main"), "audio/x-wav");
        p.realize();
        
        VolumeControl vc = (VolumeControl)p.getControl("VolumeControl");
        vc.setLevel(100);
        
        p.addPlayerListener(this);
        
        p.start();
      } catch (Exception pff) {
        pff.printStackTrace();
        // Clears the flag so a failure in creating, realizing or the volume lookup does not block
        // later sounds, and closes a player that was created.
        soundPlaying=false;
        if (p != null) p.close();
      }
    }
  }
  
  /**
   * Runs only for end of media or an error. It releases the player and lets the next playSound
   * call go ahead.
   */
  public void playerUpdate(Player p, String event, Object eventData) {
    if (event.equals(PlayerListener.END_OF_MEDIA) || event.equals(PlayerListener.ERROR)) {
      soundPlaying=false;
      p.removePlayerListener(this);
      p.deallocate();
      p.close();
    }
  }
  
  private void vibrate() {
    if (settings.get("vibration").equals("false")) return;
    
    // Vibrations are at least 10 seconds apart. Alerts at t=0 s, 4 s and 12 s vibrate at 0 s and
    // 12 s only.
    if (System.currentTimeMillis()-lastVibrateTime>10000) {
      lastVibrateTime=System.currentTimeMillis();
      display.vibrate(500);
    }
  }
  
  private void flashBacklight() {
    if (settings.get("backlight").equals("false")) return;
    
    display.flashBacklight(5000);
  }
  
  /**
   * Replaces the tab bar, buddy list, forms and status chooser, and marks the app offline. The
   * buddy list is always tab 0, so chat tabs start at index 1. Sign-in, sign-out, a rejected login
   * and a failed connection all call this.
   */
  private void initSession() {
    chatTabs = new TabBar(screenManager);
    chatTabs.mainApp = this;
    buddies = new BuddyList(chatTabs);
    addFriendForm = new AddFriendForm(screenManager);
    groupMessageForm = new GroupMessageForm(screenManager);
    
    chatTabs.addTab(buddies);
    
    statusChooser = new StatusChooser(screenManager);
    
    online = false;
    
    System.gc();
  }
  
  /**
   * Each record holds "key=value" and is split at the first '=', so "httpDelay=5" gives key
   * httpDelay and value "5". A missing store or a record without '=' throws. That stops the loop,
   * but the defaults below are still applied.
   */
  private void loadSettings() {
    try {
      RecordStore settingsRS = MultiME.openRecordStore("settings", false, "shm.mobile.shMessengerPlatinum.Main");
      RecordEnumeration sre = settingsRS.enumerateRecords(null, null, false);
      while (sre.hasNextElement()) {
        String setting = new String(sre.nextRecord());
        settings.put(setting.substring(0, setting.indexOf("=")), setting.substring(setting.indexOf("=")+1));
      }
      settingsRS.closeRecordStore();
    } catch (Exception populatingSettings) {
    }
    if (settings.get("vibration")==null) settings.put("vibration", "true");
    if (settings.get("sound")==null) settings.put("sound", "true");
    if (settings.get("backlight")==null) settings.put("backlight", "false");
  }
  
  /**
   * Syncs the theme entry with Theme and deletes the store before recreating it, so removed keys
   * do not survive. Each table entry becomes one record, and any failure is silently ignored.
   */
  private void saveSettings() {
    try {
      String tm = Theme.getThemeName();
      if (tm==null) {
        settings.remove("theme");
      } else {
        settings.put("theme", tm);
      }
      
      try {
        MultiME.deleteRecordStore("settings", "shm.mobile.shMessengerPlatinum.Main");
      } catch (Exception rsNotFound) {
      }
      RecordStore settingsRS = MultiME.openRecordStore("settings", true, "shm.mobile.shMessengerPlatinum.Main");
      byte[] settingRec = null;
      
      String setting;
      
      for (Enumeration e=settings.keys(); e.hasMoreElements(); ) {
        setting = (String)e.nextElement();
        settingRec = (setting+"="+settings.get(setting)).getBytes();
        settingsRS.addRecord(settingRec, 0, settingRec.length);
      }
      settingsRS.closeRecordStore();
    } catch (Exception wtf) {
    }
  }
  
  //============================================================================
  //== UI Manipulation Routines
  
  private synchronized static void showTimedError(String error) {
    // Shown for 3000 ms through AppUi.showError.
    AppUi.showError(error, 3000);
  }
  
  public static void showNotice(String notice) {
    AppUi.showError(notice, 0);
  }
  
  public void showStatusChooser() {
    screenManager.showScreen(statusChooser);
  }
  
  private void showLoginScreen() {
    screenManager.showScreen(loginScreen);
  }
  
  private void showSettingsScreen() {
    screenManager.showScreen(settingsScreen);
  }
  
  public static void showBuddyList() {
    screenManager.showScreen(chatTabs);
  }
  
  public void showAddFriendForm(Vector groups, String id) {
    addFriendForm.populate(groups, id);
    
    screenManager.showScreen(addFriendForm);
  }
  
  public void showGroupMessageForm(Vector groups) {
    groupMessageForm.setGroups(groups);
    
    screenManager.showScreen(groupMessageForm);
  }
  
  /**
   * Does nothing unless a chat tab for the user is open.
   */
  public static void showStatusText(String user, String status) {
    int tbIndex = chatTabs.indexOfTab(user);
    if (tbIndex!=-1) {
      ((ChatScreen)chatTabs.getTab(tbIndex)).appendMessage("*STATUS: \""+status+"\"", 0x404040);
    }
  }
  
  /**
   * Only a newly created chat triggers requestBuddyInfo, and its tab is titled with the user name
   * that indexOfTab later matches.
   */
  public static ChatScreen getOrCreateChat(String user) {
    ChatScreen cur=null;
    
    int tbIndex = chatTabs.indexOfTab(user);
    if (tbIndex == -1) {
      ChatScreen chat = new ChatScreen(chatTabs);
      chat.setTitle(user);
      chatTabs.addTab(chat);
      connection.requestBuddyInfo(user);
      cur=chat;
    } else {
      cur=(ChatScreen)chatTabs.getTab(tbIndex);
    }
    
    return cur;
  }
  //== UI Manipulation Routines
  //============================================================================
  
  //============================================================================
  //== Connection Initialization Functions
  
  private void goOffline() {
    online=false;
    
    screenManager.setCommand(signInCommand);
    
    // Starts at 1 to skip the buddy list tab. Status 1 is the value onBuddyStatusChange treats as
    // offline.
    for (int i=1; i<chatTabs.getTabCount(); ++i) {
      ((ChatScreen)chatTabs.getTab(i)).setBuddyStatus(1);
    }
  }
  
  public static String username;
  
  /**
   * host and user go to open, while id is used both for login and as the stored username.
   */
  public void signIn(String host, String user, String id, String password, boolean keepMeIn) {
    Spinner.show("Connecting...");
    
    screenManager.setCommand(null);
    
    // The stored username is the id argument, not user.
    username=id;
    
    try {
      // Type 1 takes httpDelay in seconds, e.g. "5" gives 5000 ms. A missing or non-numeric value
      // ends in the catch, which fails the connection before opening.
      if (settings.get("connType").equals("1")) {
        connection = new ChatProtocol(this, 1, Integer.parseInt((String)settings.get("httpDelay"))*1000);
      } else {
        connection = new ChatProtocol(this, 0, 0);
      }
    } catch (Exception failedConnection) {
      failedConnection.printStackTrace();
      onConnectionFailed();
      return;
    }
    
    Spinner.show("Authenticating...");
    
    // The results arrive later through onSignInResult and onConnectionState, which hide or replace
    // the spinner.
    connection.open(host, user);
    
    connection.login(id, password, keepMeIn);
  }
  
  /**
   * Does nothing while offline. Errors from disconnect are ignored so the spinner is always
   * hidden.
   */
  private void signOut() {
    if (!online) return;
    Spinner.show("Signing out...");
    try {
      connection.disconnect();
    } catch (Exception ignore) {}
    Spinner.hide();
  }
  
  public static void setStatus(String status, boolean busy) {
    connection.setStatus(status, busy);
  }
  
  public static void sendMessage(String buddy, String message) {
    connection.sendMessage(buddy, message);
  }
  
  public static void removeBuddy(String buddy) {
    connection.removeBuddy(buddy);
  }
  
  public void addBuddy(String buddy, String group) {
    // Checks the local buddy table first, so no request is sent for a buddy who is already listed.
    if (buddies.buddyTable.get(buddy) != null) {
      AppUi.showError("User is already in your buddylist.", 2000);
    } else {
      connection.addBuddy(buddy, group);
    }
  }
  
  public void sendFile(String buddy, String fileName, byte[] fileData) {
    sendFileData(buddy, fileName, new ByteArrayInputStream(fileData), fileData.length);
  }
  
  /**
   * Uploads the data under the "prUser" setting, then sends the buddy a link built from that name
   * and the file name. A chat notice appears only if a tab for the buddy is open. Any failure
   * shows the exception text and an error notice instead.
   */
  public void sendFileData(String buddy, String fileName, InputStream in, int length) {
    try {
      String prUName = (String)settings.get("prUser");
      connection.uploadFile(prUName, fileName, in, length);
      sendMessage(buddy, "http://files.chat.example/fileTransfer/"+prUName + "/" + fileName);
      
      int tbIndex = chatTabs.indexOfTab(buddy);
      if (tbIndex == -1) return;
      ChatScreen chat = (ChatScreen)chatTabs.getTab(tbIndex);
      
      chat.appendMessage("File sent.", 0x404040);
    } catch (Exception e) {
      e.printStackTrace();
      AppUi.showError(e.toString(), 0);
      int tbIndex = chatTabs.indexOfTab(buddy);
      if (tbIndex == -1) return;
      ChatScreen chat = (ChatScreen)chatTabs.getTab(tbIndex);
      
      chat.appendMessage("Error sending file.", 0xdd0000);
    }
  }
  
  public void updateBuddyStatuses(String group, String statuses) {
    int groupIndex = buddies.addGroup(group);
    String curBuddy;
    int curBuddyStat;
    
    // Entries are "<buddy> <status> " pairs
    while (statuses.length()>1) {
      curBuddy = statuses.substring(0, statuses.indexOf(" "));
      // For "bob 0 amy 1 ", the first pass takes bob, cuts the string to "0 amy 1 ", reads 0, and
      // leaves "amy 1 ". The second pass adds amy with 1 and leaves "", which ends the loop. A
      // missing trailing space makes indexOf return -1, and substring then throws.
      curBuddyStat = Integer.parseInt((statuses=statuses.substring(statuses.indexOf(" ")+1)).substring(0, statuses.indexOf(" ")));
      statuses = statuses.substring(statuses.indexOf(" ")+1);
      buddies.addBuddy(groupIndex, curBuddy, curBuddyStat);
    }
  }
  //== Connection Initialization Functions
  //============================================================================
  
  public void onBuddyStatusChange(String buddy, int status) {
    if (online) {
      if (buddies.getStatus(buddy)==1 && status != 1) {
        if (online) playSound("/res/snd/knock.wav");
        AppUi.showInfo(buddy+" - online.", 2000);
      } else if (buddies.getStatus(buddy)!=1 && status == 1) {
        if (online) playSound("/res/snd/door.wav");
        AppUi.showInfo(buddy+" - offline.", 2000);
      }
      
      if (chatTabs.indexOfTab(buddy) != -1) {
        connection.requestBuddyInfo(buddy);
      }
    }
    
    switch (status) {
      case 1:
        buddies.setOffline(buddy);
        break;
      case 0:
        buddies.setOnline(buddy);
        break;
      case 2:
        buddies.setAway(buddy);
        break;
      case 3:
        buddies.setBusy(buddy);
        break;
    }
  }
  
  /**
   * Codes: 0 is a successful login, 1 bad credentials, 2 a login timeout, and 3 a login from
   * another device. Cases 1 and 2 rebuild the session for a new sign-in. Case 3 keeps the open
   * tabs but marks every chat offline.
   */
  public void onConnectionState(int state) {
    Spinner.hide();
    switch (state) {
      case 0:
        online = true;
        buddies.onConnected();
        screenManager.showScreen(chatTabs);
        break;
      case 1:
        online = false;
        screenManager.showScreen(loginScreen);
        showTimedError("You have entered invalid login information.");
        initSession();
        break;
      case 2:
        online = false;
        screenManager.showScreen(loginScreen);
        showTimedError("Login timed out.");
        initSession();
        break;
      case 3:
        online = false;
        showTimedError("You have logged in from another device.");
        goOffline();
        break;
    }
  }
  
  /**
   * "0" means the attempt was accepted. Any other response is shown to the user as the error text.
   */
  public static void onSignInResult(String response) {
    if (!response.equals("0")) {
      Spinner.hide();
      showTimedError(response);
    } else {
      Spinner.show("Signing in...");
    }
  }
  
  /**
   * Alerts fire when online and either the chat is not the active screen or the app is in the
   * background. If the buddy list is the active tab, the chat is opened in front of it.
   */
  public void onMessage(String buddy, String message) {
    ChatScreen chat;
    int chatIndex = chatTabs.indexOfTab(buddy);
    
    if (chatIndex == -1) {
      chat = getOrCreateChat(buddy);
    } else {
      chat = (ChatScreen)chatTabs.getTab(chatIndex);
    }
    
    chat.appendPeerMessage(buddy, message, 0);
    
    if ((!chat.isActive() || !screenManager.isForeground()) && online) {
      vibrate();
      flashBacklight();
      playSound("/res/snd/chimeup.wav");
    }
    if (chatTabs.activeTab == buddies && online) {
      chat.resizeLog();
      chat.activate();
    }
    if (!chat.isActive() && online) {
      AppUi.showInfo("Msg. from "+buddy, 2000);
    }
  }
  
  /**
   * Unlike onMessage, the vibration, sound and backlight alerts here do not check whether the app
   * is online.
   */
  public void onBuzz(String buddy) {
    ChatScreen chat;
    int chatIndex = chatTabs.indexOfTab(buddy);
    
    if (chatIndex == -1) {
      chat = getOrCreateChat(buddy);
    } else {
      chat = (ChatScreen)chatTabs.getTab(chatIndex);
    }
    
    chat.appendMessage("BUZZ!!!", 0xdd0000);
    
    vibrate();
    playSound("/res/snd/doorbell.wav");
    flashBacklight();
    
    if (chatTabs.activeTab == buddies) {
      chat.activate();
    }
    
    if (!chat.isActive() && online) {
      AppUi.showInfo("BUZZ from "+buddy, 2000);
    }
  }
  
  /**
   * The question dialog runs on its own thread, so this callback returns without waiting for the
   * user's answer.
   */
  public void onAddRequest(String buddy, String message) {
    new AddRequestThread(this, buddy, message).start();
  }
  
  /**
   * The buddy is added with status 1 first and then set to the reported status, using the same
   * code mapping as onBuddyStatusChange.
   */
  public void setBuddyStatusFromServer(String group, String buddy, int status) {
    int groupIndex = BuddyList.groupIndexOf(group);
    buddies.addBuddy(groupIndex, buddy, 1);
    
    switch (status) {
      case 1:
        buddies.setOffline(buddy);
        break;
      case 0:
        buddies.setOnline(buddy);
        break;
      case 2:
        buddies.setAway(buddy);
        break;
      case 3:
        buddies.setBusy(buddy);
        break;
    }
  }
  
  public void onAddRejected(String buddy) {
    buddies.removeBuddy(buddy);
    
    (new SoundPopup()).show(buddy+" has rejected your add request.", 0);
  }
  
  public static void showSpyMessage(String buddy, String text) {
    int tbIndex = chatTabs.indexOfTab(buddy);
    if (tbIndex!=-1) {
      ((ChatScreen)chatTabs.getTab(tbIndex)).appendMessage("*SPY: "+text, 0x404040);
    }
  }
  
  public static void showBuddyImage(String from, Image image) {
    int tbIndex = chatTabs.indexOfTab(from);
    if (tbIndex!=-1) {
      ((ChatScreen)chatTabs.getTab(tbIndex)).setIcon(image);
    }
  }
  
  /**
   * Keeps the existing tabs and only marks them offline, whereas onConnectionFailed rebuilds the
   * session.
   */
  public void onConnectionReset() {
    Spinner.hide();
    goOffline();
    
    showTimedError("Connection reset.");
  }
  
  public void onConnectionTimeout() {
    Spinner.hide();
    goOffline();
    
    showTimedError("Connection timed out.");
  }
  
  public void onConnectionFailed() {
    Spinner.hide();
    initSession();
    showLoginScreen();
    
    showTimedError("Connection failed.");
  }
  
  /**
   * The settings screen records the current screen first so it can return there. Sign-in and
   * sign-out both rebuild the session before showing the login screen.
   */
  public void dispatchCommand(MenuCommand c) {
    if (c.equals(exitCommand)) {
      destroyApp(true);
    } else if (c.equals(signInCommand)) {
      screenManager.setCommand(null);
      initSession();
      showLoginScreen();
    } else if (c.equals(signOutCommand)) {
      signOut();
      initSession();
      showLoginScreen();
    } else if (c.equals(settingsCommand)) {
      settingsScreen.previousDisplay = screenManager.currentScreen;
      showSettingsScreen();
    }
  }
  
  public void onTabActivated(Component screen) {
    if (screen instanceof ChatScreen) {
      ((ChatScreen)screen).resizeLog();
    }
  }
  
  /**
   * Static accessor that lets other classes reach the private buddy list of a given Main.
   */
  public static BuddyList getBuddies(Main main) {
    return main.buddies;
  }
  
  /**
   * Repeats the static initializer's work.
   */
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("shm.mobile.shMessengerPlatinum.Main");
    fileApiAvailable=false;
  }
  
  /**
   * Clears every static reference and the username so a later start begins from an empty state.
   */
  public static void staticSuperCleaningRoutine() {
    instance=null;
    display=null;
    screenManager=null;
    connection=null;
    chatTabs=null;
    fileApiAvailable=false;
    username=null;
  }
}
