/*
 * The MIDlet's entry point. startApp runs once. It records the total memory, loads settings and
 * log from their record stores and reads the start counter to choose between activated, trial and
 * expired. It then builds the error form and main canvas and shows SplashCanvas. A second thread
 * runs the splash to its end and then shows the main canvas, or ActivationForm2 once the trial is
 * over. The public labels and figures are shared state read by the forms. destroyApp stops the
 * splash and cancels the canvas timers.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

/**
 * Memory monitor MIDlet: splash, then the memory canvas and its forms.
 */
public final class memup
extends FakeMIDlet
implements Runnable {

  // labels and messages
  public String okLabel = "Activate";
  public String backLabel = "Back";
  public String exitLabel = "Exit";
  public String startLabel = "Start";
  public String stopLabel = "Stop";
  public String systemInfoLabel = "System info";
  public String logTitle = "Log";
  public String clearLabel = "Clear";
  public String saveLabel = "Save";
  public String settingsLabel = "Settings";
  public String settingsTitle = "Settings";
  public String aboutLabel = "About";
  public String aboutTitle = "About";
  public String systemInfoTitle = "System info";
  public String infoTitle = "Error";
  public String totalLabel = "Total:";
  public String freeLabel = "Free:";
  public String usedLabel = "Used:";
  public String platformLabel = "Platform";
  public String javaLabel = "Java";
  public String memoryLabel = "Memory";
  public String localeLabel = "Locale";
  public String encodingLabel = "Encoding";
  public String startupMessage = "Startup";
  public String pollMessage = "Poll";
  public String allocationMessage = "Cleanup";
  public String loggingOffItem = "Logging is off.";
  public String noEntriesItem = "No log entries.";
  public String errorPrefix = "Error ";
  public String exitErrorText = "Could not exit.";
  public String warnTitle = "Low memory";
  public String warnPrefix = "Only ";
  public String warnSuffix = "% of memory is free.";
  public String alertTitle = "Settings";
  public String savedMessage = "Settings saved.";
  public String advancedLabel = "Advanced";
  public String modeLabel = "Mode";
  public String modeFirstOption = "Light";
  public String modeSecondOption = "Normal";
  public String modeThirdOption = "Deep";
  public String intervalLabel = "Log every (min)";
  public String colorLabel = "Color";
  public String colorFirstOption = "Blue";
  public String colorSecondOption = "Green";
  public String colorThirdOption = "Red";
  public String colorFourthOption = "Black";
  public String colorFifthOption = "White";
  public String themeLabel = "Theme";
  public String fontLabel = "Font";
  public String levelFirstOption = "Small";
  public String levelSecondOption = "Medium";
  public String levelThirdOption = "Large";
  public String autoStartLabel = "Auto start";
  public String toggleFirstOption = "Off";
  public String toggleSecondOption = "On";
  public String tweaksLabel = "Tweaks";
  public String extra1Label = "Tweak 1";
  public String extra2Label = "Tweak 2";
  public String extra3Label = "Tweak 3";
  public String extra4Label = "Tweak 4";
  public String extra5Label = "Tweak 5";
  public String serialLabel = "Device code";
  public String keyLabel = "Key";
  public String failTitle = "Activation";
  public String failText = "Wrong key.";
  public String successTitle = "Activation";
  public String successText = "Activated.";

  // record stores
  public String settingsStoreName = "memSettings";
  public String logStoreName = "memLog";
  public String serialStoreName = "memSerial";
  public String activationStoreName = "memActivation";
  /**
   * saveLog writes through logStore, so that store must be open before it is called. readRecord
   * and loadLog open their own handles by name instead.
   */
  public RecordStore settingsStore;
  public RecordStore logStore;
  public RecordStore recordStore;
  public RecordStore activationStore;

  // settings, "NA" while nothing is stored
  public String modeSetting = "NA";
  public String intervalSetting = "NA";
  public String colorSetting = "NA";
  public String themeSetting = "NA";
  public String fontSetting = "NA";
  public String autoStartSetting = "NA";
  public String extra1Setting = "NA";
  public String extra2Setting = "NA";
  public String extra3Setting = "NA";
  public String extra4Setting = "NA";
  public String extra5Setting = "NA";
  /**
   * Mode defaults to index 1 ("Normal"). Every other choice defaults to 0, and these defaults
   * stand while no settings record exists.
   */
  public int selectedMode = 1;
  /**
   * Indexes the minute table in loadSettings, so only 0 to 2 are valid.
   */
  public int selectedInterval = 0;
  public int selectedColor = 0;
  public int selectedTheme = 0;
  public int selectedFont = 0;
  public int selectedAutoStart = 0;
  public int selectedExtra1 = 0;
  public int selectedExtra2 = 0;
  public int selectedExtra3 = 0;
  public int selectedExtra4 = 0;
  public int selectedExtra5 = 0;

  // timers and log
  public long pollInterval;
  public int maxEntries = 10;
  public int warnThreshold = 10;
  public boolean logStartup = true;
  /**
   * Parallel String lists in which one index is one log entry. saveLog and loadLog keep the three
   * in step.
   */
  public Vector times = new Vector();
  public Vector sizes = new Vector();
  public Vector messages = new Vector();

  // memory figures
  public long totalMemory;
  public long memorySize;
  public long freeMemory;
  public long freePercent;
  public String freePercentText = "0";
  public int freePercentValue;
  public String memoryText;
  public boolean allocating;
  public boolean paused;

  // system properties
  public String configuration;
  public String profiles;
  public String platform;
  public String locale;
  public String encoding;

  // fonts and images
  public Font boldFont;
  public Font plainFont;
  public int fontHeight;
  public Image aboutImage;
  public Image settingsImage;
  public Image bannerImage;

  // screens
  public FakeDisplay display;
  public SplashCanvas splash;
  public MemoryCanvas mainForm;
  public InfoForm errorForm;
  public LogForm logForm;
  public SystemInfoForm systemInfoForm;
  public SettingsForm settingsForm;
  public AboutForm aboutForm;
  public ActivationForm activationForm;

  /**
   * True only when the stored counter is exactly "1000".
   */
  public boolean hideHomeCommand;

  // no starts left in the trial: the splash is followed by ActivationForm2
  private boolean trialOver;

  /**
   * startApp can be called again after a pause. This flag keeps the screens and the counter from
   * being rebuilt or charged twice.
   */
  private boolean started = false;

  public void startApp() {
    if (started) {
      return;
    };

    started = true;
    display = FakeDisplay.getDisplay(this);

    totalMemory = Runtime.getRuntime().totalMemory();
    memorySize = totalMemory;

    // Settings and log are loaded before any form is built, so the forms start from the stored
    // values.
    loadSettings();
    loadLog();

    // only the counter a successful activation writes hides the home command
    String counter = readCounter();
    hideHomeCommand = Integer.toString(1000).equals(counter);

    // the trial: the counter is the number of starts left, 30 while none is stored
    int left = (counter == null) ? 30 : Integer.parseInt(counter);
    // For example, counter "1" gives left 1, which is not over, and "0" is written. At the next
    // start left is 0, so trialOver is set. "1000" is never decremented.
    trialOver = !hideHomeCommand && (left < 1);

    if (!hideHomeCommand && !trialOver) {
      // Deleting and recreating the store makes the new counter record 1, which is the record that
      // readRecord reads.
      resetStore(activationStoreName);

      try {
        // If the open fails, activationStore stays null. The write in setCounter then fails, and
        // its catch prints the error.
        activationStore = MultiME.openRecordStore(activationStoreName, true, "memup");
      }
      catch (Exception e) {
      };

      setCounter(Integer.toString(left - 1));
    };

    try {
      bannerImage = MultiME.createImage("/banner.png", "memup");
    }
    catch (Exception e) {
    };

    // saveLog reports failures through errorForm, so it is created before the main canvas.
    errorForm = new InfoForm(this);
    mainForm = new MemoryCanvas(this);
    splash = new SplashCanvas();
    display.setCurrent(splash);
    // The splash loop runs on its own thread, so startApp returns at once.
    new Thread(this).start();
  }

  /**
   * Splash thread: runs the splash until a key stops it, then shows the main canvas, or
   * ActivationForm2 when the trial is over.
   */
  public void run() {
    // Blocks until stopped is set by a key press or by destroyApp.
    splash.run();

    if (trialOver) {
      display.setCurrent(new ActivationForm2(this));
    }
    else {
      display.setCurrent(mainForm);
    };
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
    if (splash != null) {
      splash.stopped = true;
    };

    if (mainForm != null) {
      if (mainForm.pollTimer != null) {
        mainForm.pollTimer.cancel();
      };

      if (mainForm.refreshTimer != null) {
        mainForm.refreshTimer.cancel();
      };
    };
  }

  /**
   * Groups the digits of a decimal number by thousands: "1234567" gives "1,234,567".
   */
  public static String formatSize(String number) {
    StringBuffer sb = new StringBuffer();
    // A leading minus is copied as is, so "-1234" gives "-1,234".
    int start = number.startsWith("-") ? 1 : 0;
    int n = number.length();

    sb.append(number.substring(0, start));

    for (int i = start; i < n; i ++) {
      // A comma goes before each digit that has a multiple of three digits after it. The i > start
      // test prevents a leading comma, so "123456" gives "123,456".
      if ((i > start) && ((n - i) % 3 == 0)) {
        sb.append(',');
      };

      sb.append(number.charAt(i));
    };

    return sb.toString();
  }

  public void resetStore(String name) {
    try {
      // Every failure is ignored, including a store that does not exist.
      MultiME.deleteRecordStore(name, "memup");
    }
    catch (Exception e) {
    };
  }

  /**
   * Writes the log as one record (count, then time, size and message of each entry) to the
   * open logStore.
   */
  public void saveLog() {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);

      // The count comes first so that loadLog knows how many entries follow. Each entry is three
      // UTF strings.
      dos.writeInt(times.size());

      for (int i = 0; i < times.size(); i ++) {
        dos.writeUTF((String) times.elementAt(i));
        dos.writeUTF((String) sizes.elementAt(i));
        dos.writeUTF((String) messages.elementAt(i));
      };

      dos.flush();
      byte[] bytes = baos.toByteArray();
      // Each call adds a new record and does not replace an existing one. loadLog reads only
      // record 1.
      logStore.addRecord(bytes, 0, bytes.length);
      dos.close();
    }
    catch (Exception e) {
      // A failure is reported on errorForm and is not thrown to the caller.
      errorForm.locked = 0;
      errorForm.showText(errorPrefix + "n");
    };
  }

  /**
   * Writes the counter to the open activationStore and closes it.
   */
  public void setCounter(String counter) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);

      // Written as a length-prefixed UTF string, which readCounter reads back with readUTF.
      dos.writeUTF(counter);
      dos.flush();
      byte[] bytes = baos.toByteArray();
      activationStore.addRecord(bytes, 0, bytes.length);
      dos.close();
    }
    catch (Exception e) {
      MultiME.out.println(e.toString());
    };

    try {
      // Closed even when the write failed. The store must be opened again before the next call.
      activationStore.closeRecordStore();
    }
    catch (Exception e) {
    };
  }

  /**
   * The first record of a store, or null when the store or record is missing.
   */
  private static byte[] readRecord(String name) {
    // Stays null when the store is missing, because it is opened without create, or when record 1
    // is missing.
    byte[] bytes = null;

    try {
      RecordStore rs = MultiME.openRecordStore(name, false, "memup");

      try {
        // Record IDs start at 1, so this is the first record added after the store was created.
        bytes = rs.getRecord(1);
      }
      finally {
        // Closes the store even when getRecord throws.
        rs.closeRecordStore();
      };
    }
    catch (Exception e) {
    };

    return bytes;
  }

  private static DataInputStream recordInput(String name) {
    byte[] bytes = readRecord(name);
    return (bytes == null) ? null : new DataInputStream(new ByteArrayInputStream(bytes));
  }

  private String readCounter() {
    try {
      // A missing record gives a null stream, and the resulting exception also turns into null.
      // startApp treats null as 30 starts left.
      return recordInput(activationStoreName).readUTF();
    }
    catch (Exception e) {
      return null;
    }
  }

  private void loadLog() {
    try {
      DataInputStream dis = recordInput(logStoreName);
      // With no record, dis is null and the exception falls into the catch. Entries read before
      // any failure stay in the lists.
      int n = dis.readInt();

      for (int i = 0; i < n; i ++) {
        times.addElement(dis.readUTF());
        sizes.addElement(dis.readUTF());
        messages.addElement(dis.readUTF());
      };
    }
    catch (Exception e) {
      // the canvas's log write deletes the log store first, so it must exist
      try {
        // Opening with create set and then closing leaves an empty log store behind.
        MultiME.openRecordStore(logStoreName, true, "memup").closeRecordStore();
      }
      catch (Exception e2) {
      };
    };
  }

  /**
   * Reads the eleven '|'-joined settings that SettingsForm writes, in its order.
   */
  private void loadSettings() {
    try {
      String s = recordInput(settingsStoreName).readUTF();
      String[] v = new String[11];
      int from = 0;

      for (int i = 0; i < v.length; i ++) {
        // The last field takes the rest of the string. If a separator is missing, substring throws
        // before any field is assigned, so all defaults are kept. For example, "1|0|2|..." gives
        // v[0] = "1", and reading resumes at index 2.
        int to = (i < v.length - 1) ? s.indexOf('|', from) : s.length();
        v[i] = s.substring(from, to);
        from = to + 1;
      };

      modeSetting = v[0];
      intervalSetting = v[1];
      colorSetting = v[2];
      themeSetting = v[3];
      fontSetting = v[4];
      autoStartSetting = v[5];
      extra1Setting = v[6];
      extra2Setting = v[7];
      extra3Setting = v[8];
      extra4Setting = v[9];
      extra5Setting = v[10];

      // A value that does not parse throws here. The settings strings and the choices already
      // updated keep their new values, and the rest keep their defaults.
      selectedMode = index(modeSetting, selectedMode);
      selectedInterval = index(intervalSetting, selectedInterval);
      selectedColor = index(colorSetting, selectedColor);
      selectedTheme = index(themeSetting, selectedTheme);
      selectedFont = index(fontSetting, selectedFont);
      selectedAutoStart = index(autoStartSetting, selectedAutoStart);
      selectedExtra1 = index(extra1Setting, selectedExtra1);
      selectedExtra2 = index(extra2Setting, selectedExtra2);
      selectedExtra3 = index(extra3Setting, selectedExtra3);
      selectedExtra4 = index(extra4Setting, selectedExtra4);
      selectedExtra5 = index(extra5Setting, selectedExtra5);
    }
    catch (Exception e) {
    };

    // the interval options are 3, 5 and 10 minutes
    int[] minutes = { 3, 5, 10 };
    // Runs even when loading failed. The default index 0 gives 3 × 60000 = 180000 ms, and index 2
    // gives 600000 ms.
    pollInterval = minutes[selectedInterval] * 60000L;
  }

  private static int index(String setting, int fallback) {
    // "NA" keeps the fallback. Any other non-number makes parseInt throw, and loadSettings catches
    // it.
    return setting.equals("NA") ? fallback : Integer.parseInt(setting);
  }
}
