/*
 * Draws the main memory screen: total, free and used memory as text lines with bars. A refresh
 * timer started in showNotify and cancelled in hideNotify repaints it every two seconds and raises
 * a low-memory warning. A separate poll timer logs a message every app.pollInterval milliseconds.
 * logEvent keeps the app's three parallel log vectors within app.maxEntries and rewrites the log
 * store. After the start command sets app.allocating, paint shows randomly raised free memory for
 * 61 frames, then returns to the real Runtime figures. Other commands create their screens the
 * first time they are needed.
 */
package unnamed;

import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import multime.MultiME;
import multime.misc.PublicKeys;

public final class MemoryCanvas
extends Canvas
implements CommandListener, PublicKeys {

static {
  MultiME.classLoaded("ex");
}

  /**
   * Stays null when pollInterval is 0 or less, in which case nothing is logged periodically.
   */
  public Timer pollTimer;
  public TimerTask pollTask;

  public Timer refreshTimer;
  public TimerTask refreshTask;

  private Command exitCommand;
  private Command settingsCommand;
  private Command aboutCommand;
  private Command startCommand;
  private Command stopCommand;
  private Command systemInfoCommand;
  private Command logCommand;

  public Command homeCommand;

  private memup app;

  /**
   * Counts down the simulated frames; it is reset to 60 on every normal paint, so each cycle
   * starts from 60.
   */
  private int refreshCountdown = 60;

  public int width;
  public int height;

  public CleanupThread cleanupThread;
  public Image buffer;
  public Graphics bufferGraphics;

  /**
   * Timer ticks left before another low-memory warning may appear; negative means one may show
   * now.
   */
  private int alertCounter = 0;

  public MemoryCanvas(memup app) {
    this.app = app;

    // The startup message goes through logEvent, which may rewrite the log store, before any
    // command or timer exists.
    if (app.logStartup) {
      logEvent(app.startupMessage);
    };

    if (app.pollInterval > 0) {
      pollTimer = new Timer();

      pollTask = new TimerTask()  {
        {
          MultiME.classLoaded("fd");
        }

        public final void run() {
          logEvent(getApp(MemoryCanvas.this).pollMessage);
        }

        public void staticClinitSuperClone() {
          MultiME.classLoaded("fd");
        }

        public void staticSuperCleaningRoutine() {
        }

        public final MemoryCanvas canvas = MemoryCanvas.this;
      };

      // The first run comes after one interval and then repeats; it runs on the timer thread,
      // which is why logEvent is synchronized.
      pollTimer.schedule(pollTask, app.pollInterval, app.pollInterval);
    };

    homeCommand = new Command(app.okLabel, Command.SCREEN, 2);

    startCommand = new Command(app.startLabel, Command.SCREEN, 3);
    systemInfoCommand = new Command(app.systemInfoLabel, Command.SCREEN, 4);
    logCommand = new Command(app.logTitle, Command.SCREEN, 5);
    settingsCommand = new Command(app.settingsLabel, Command.SCREEN, 6);
    aboutCommand = new Command(app.aboutLabel, Command.SCREEN, 7);
    stopCommand = new Command(app.stopLabel, Command.SCREEN, 8);
    exitCommand = new Command(app.exitLabel, Command.EXIT, 1);

    addCommand(startCommand);
    addCommand(systemInfoCommand);
    addCommand(logCommand);
    addCommand(settingsCommand);
    addCommand(aboutCommand);
    addCommand(stopCommand);
    addCommand(exitCommand);

    if (!app.hideHomeCommand) {
      addCommand(homeCommand);
    };

    setCommandListener(this);

    width = getWidth();
    height = getHeight();
    buffer = Image.createImage(getWidth(), getHeight());
    bufferGraphics = buffer.getGraphics();
    bufferGraphics.setColor(0x00ffffff);
    bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
  }

  /**
   * Example: totalMemory 2000000 and free 500000 give 25, the text "25" and the value 25.
   * totalMemory must be nonzero.
   */
  private void updateMemory() {
    app.freeMemory = Runtime.getRuntime().freeMemory();
    app.freePercent = (app.freeMemory * 100L) / app.totalMemory;
    app.freePercentText = Long.toString(app.freePercent);
    app.freePercentValue = Integer.valueOf(app.freePercentText).intValue();
  }

  /**
   * Synchronized on this canvas, so the poll timer, the UI thread and the Clear command in
   * LogForm, which locks the main form, do not interleave changes to the three vectors. With
   * maxEntries 3 and three entries, the oldest is dropped before appending, so the count stays at
   * 3.
   */
  public final synchronized void logEvent(String message) {
    // only log if enabled
    if (app.maxEntries > 0) {
      // check number of entries to see if we need to remove oldest log
      // if there are too many log entries already then do this
      if (app.sizes.size() < app.maxEntries) {
        appendLog(message);
      }
      else {
        removeOldestLog();
        appendLog(message);
      };
    }
    else {
      // logging is off so clear log lists and append new log entry
      app.times.removeAllElements();
      app.sizes.removeAllElements();
      app.messages.removeAllElements();

      appendLog(message);
      return;
    };

    // if we got this far then we need to update the log record store
    // so do the following
    deleteStore(app.logStoreName);
    app.logStore = openStore(app.logStoreName);
    app.saveLog();
    closeStore(app.logStore);
  }

  private RecordStore openStore(String name) {
    RecordStore rs = null;

    try {
      rs = MultiME.openRecordStore(name, true, "ex");
    }
    catch (Exception e) {
      app.errorForm.locked = 0;
      app.errorForm.showText(app.errorPrefix + "i");
    };

    return rs;
  }

  private void closeStore(RecordStore rs) {
    try {
      rs.closeRecordStore();
    }
    catch (Exception e) {
      app.errorForm.locked = 0;
      app.errorForm.showText(app.errorPrefix + "j");
    };
  }

  private void deleteStore(String name) {
    try {
      MultiME.deleteRecordStore(name, "ex");
    }
    catch (Exception e) {
      app.errorForm.locked = 0;
      app.errorForm.showText(app.errorPrefix + "k");
    };
  }

  /**
   * If formatting the time throws, nothing is appended, so the three vectors stay the same length.
   * The size entry is a random figure from randomAllocation, not a measured one.
   */
  private void appendLog(String s) {
    Date d = new Date();
    String now;

    try {
      now = DateFormatUtil.format(d, DateFormatUtil.FORMAT_DATE_ONLY | DateFormatUtil.FORMAT_TIME_ONLY);
    }
    catch (Throwable e) {
      return;
    };

    app.times.addElement(now);
    app.sizes.addElement(randomAllocation());
    app.messages.addElement(s);
  }

  /**
   * Shifts elements 0 to maxEntries-2 one place toward the front, then drops index maxEntries-1.
   * With maxEntries 3, [a,b,c] becomes [b,c,c] and then [b,c]. Only one entry is removed per call.
   */
  private void removeOldestLog() {
    int i = 0;

    for (i = 0; i < app.maxEntries - 1; i ++) {
      app.times.setElementAt(app.times.elementAt(i + 1), i);
      app.sizes.setElementAt(app.sizes.elementAt(i + 1), i);
      app.messages.setElementAt(app.messages.elementAt(i + 1), i);
    };

    app.times.removeElementAt(app.maxEntries - 1);
    app.sizes.removeElementAt(app.maxEntries - 1);
    app.messages.removeElementAt(app.maxEntries - 1);
  }

  private void initFonts(Graphics g) {
    app.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    app.plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    g.setFont(app.boldFont);
    app.fontHeight = g.getFont().getHeight();
  }

  public final void paint(Graphics g) {
    // While paused, paint draws nothing, so a repaint that is still queued after hideNotify does
    // no work.
    if (app.paused) {
      return;
    };

    // The real figures are taken when no cycle is running, or once the countdown has gone below
    // zero, which also ends the cycle. Otherwise simulated figures are drawn: 61 frames, from
    // countdown 60 down to 0.
    if (!app.allocating || (refreshCountdown < 0)) {
      refreshCountdown = 60;
      app.allocating = false;
      updateMemory();
    }
    else {
      // simulated allocation while a test cycle is running
      refreshMemory();
      refreshCountdown --;
    };

    initFonts(g);

    g.setColor(0x00ffffff);
    g.fillRect(0, 0, width, height);

    // Six rows of text and bars share the height with seven equal gaps. With height 180 and
    // fontHeight 15, offset is (180-90)/7 = 12, and row k (counting from 0) is drawn at
    // k*fontHeight + (k+1)*offset.
    int offset = (height - (6 * app.fontHeight)) / 7; // initial offset

    g.setColor(0x00000000);
    g.setFont(app.boldFont);
    g.drawString(app.totalLabel, 1, offset, 0);
    int width1 = g.getFont().stringWidth(app.totalLabel + " ");
    g.setFont(app.plainFont);
    g.drawString(memup.formatSize(Long.toString(app.totalMemory)) + " B", 1 + width1, offset, 0);

    g.setColor(0x00000000);
    // The total bar is always drawn full; only the free and used bars are scaled.
    g.drawRect(5, app.fontHeight + (offset * 2), width - 10, app.fontHeight);
    g.setColor(0x000000ff);
    g.fillRect(6, app.fontHeight + (offset * 2) + 1, width - 10 - 1, app.fontHeight - 1);

    g.setColor(0x00000000);
    g.setFont(app.boldFont);
    g.drawString(app.freeLabel, 1, (app.fontHeight * 2) + (offset * 3), 0);
    int width2 = g.getFont().stringWidth(app.freeLabel + " ");
    g.setFont(app.plainFont);
    g.drawString(memup.formatSize(Long.toString(app.freeMemory))+ " B (" + app.freePercentText + "%)", 1 + width2, (app.fontHeight * 2) + (offset * 3), 0);

    g.setColor(0x00000000);
    g.drawRect(5, (app.fontHeight * 3) + (offset * 4), width - 10, app.fontHeight);
    g.setColor(0x00008000);
    g.fillRect(6, (app.fontHeight * 3) + (offset * 4) + 1, width - 10 - 1, app.fontHeight - 1);
    g.setColor(0x0000ff00);
    // The bright fill is scaled by freePercentValue. With width 176, the inner width is 165, so
    // 25% free fills 41 pixels.
    g.fillRect(6, (app.fontHeight * 3) + (offset * 4) + 1, ((width - 10 - 1) * app.freePercentValue) / 100, app.fontHeight - 1);

    // Used percent comes from the rounded-down free percent, so the two always add up to 100.
    long usedPercent = 100 - app.freePercent;

    g.setColor(0x00000000);
    g.setFont(app.boldFont);
    g.drawString(app.usedLabel, 1, (app.fontHeight * 4) + (offset * 5), 0);
    int width3 = g.getFont().stringWidth(app.usedLabel + " ");
    g.setFont(app.plainFont);
    g.drawString(memup.formatSize(Long.toString(app.totalMemory - app.freeMemory)) + " B (" + Long.toString(usedPercent) + "%)", 1 + width3, (app.fontHeight * 4) + (offset * 5), 0);

    g.setColor(0x00000000);
    g.drawRect(5, (app.fontHeight * 5) + (offset * 6), width - 10, app.fontHeight);
    g.setColor(0x00cc0000);
    g.fillRect(6, (app.fontHeight * 5) + (offset * 6) + 1, width - 10 - 1, app.fontHeight - 1);
    g.setColor(0x00ff0000);
    g.fillRect(6, (app.fontHeight * 5) + (offset * 6) + 1, ((width - 10 - 1) * (100 - app.freePercentValue)) / 100, app.fontHeight - 1);
  }

  /**
   * Draws a value from 0 up to totalMemory/10 - 1, then shrinks it by 20% until free plus the
   * value no longer exceeds total. With total 1000000, free 950000 and a draw of 80000, it goes
   * 64000, 51200, 40960, which fits. The result is stored as a string in the sizes vector.
   */
  private String randomAllocation() {
    Random r = new Random(System.currentTimeMillis());
    long allocate = Math.abs(r.nextInt() % (app.totalMemory / 10));
    app.freeMemory = Runtime.getRuntime().freeMemory();

    // scale back allocation until it fits
    while ((app.freeMemory + allocate) > app.totalMemory) {
      allocate = (allocate * 80) / 100;
    };

    return Long.toString(allocate);
  }

  /**
   * Uses the same drawing and shrinking as randomAllocation, but adds the amount to
   * app.freeMemory, so the display shows more free memory without ever going over total.
   */
  private void simulateAllocation() {
    Random r = new Random(System.currentTimeMillis());
    long allocate = Math.abs(r.nextInt() % (app.totalMemory / 10));
    app.freeMemory = Runtime.getRuntime().freeMemory();

    // scale back allocation until it fits
    while ((app.freeMemory + allocate) > app.totalMemory) {
      allocate = (allocate * 80) / 100;
    };

    app.freeMemory += allocate;
  }

  private void refreshMemory() {
    simulateAllocation();
    app.freePercent = (app.freeMemory * 100L) / app.totalMemory;
    app.freePercentText = Long.toString(app.freePercent);
    app.freePercentValue = Integer.valueOf(app.freePercentText).intValue();
  }

  /**
   * Setting allocating first makes the next paints take the simulated branch.
   */
  private void beginCycle() {
    app.allocating = true;
    logEvent(app.allocationMessage);
  }

  /**
   * Cancelling the timer stops both repaints and warnings while the canvas is hidden.
   */
  public final void hideNotify() {
    app.paused = true;
    refreshTimer.cancel();
  }

  /**
   * A new Timer is made on every show because a cancelled java.util.Timer cannot schedule tasks
   * again.
   */
  public final void showNotify() {
    app.paused = false;
    refreshTimer = new Timer();

    refreshTask = new TimerTask() {
      {
        MultiME.classLoaded("ev");
      }

      public final void run() {
        repaint();
        alertCounter --;

        // The warning fires when free memory is below warnThreshold and the counter is negative.
        // Resetting it to 30 then blocks further warnings for 31 ticks, about 62 seconds.
        if ((getApp(canvas).freePercent < getApp(canvas).warnThreshold) && (alertCounter < 0)) {
          Alert alert = new Alert(getApp(canvas).warnTitle, getApp(canvas).warnPrefix + getApp(canvas).freePercentText +
          getApp(canvas).warnSuffix, null, AlertType.WARNING);
          alert.setTimeout(2000);
          getApp(canvas).display.setCurrent(alert, getApp(canvas).mainForm);
          alertCounter = 30;
        };

        // While memory stays above the threshold, the counter is wrapped back to 0, so it cannot
        // fall without limit and the next low reading warns within one tick.
        if (alertCounter < -30) {
          alertCounter = 0;
        };
      }

      // Holds the outer canvas so the task can read the app through getApp.
      public final MemoryCanvas canvas = MemoryCanvas.this;

      public void staticClinitSuperClone() {
        MultiME.classLoaded("ev");
      }

      public void staticSuperCleaningRoutine() {
      }
    };

    refreshTimer.schedule(refreshTask, 2000, 2000);
  }

  /**
   * The exit and system-info branches form one chain; a system-info command then falls into the
   * second chain, where nothing matches.
   */
  public final void commandAction(Command com, Displayable dis) {
    if (MultiME.previewCommandAction(this, com, dis)) {
      return;
    };

     if (com == exitCommand) {
      try {
        app.destroyApp(false);
        app.notifyDestroyed();
      }
      catch (Exception e) {
        MultiME.out.println(app.exitErrorText);
      };
    }
    else if (com == systemInfoCommand) {
      if (app.systemInfoForm == null) {
        app.systemInfoForm = new SystemInfoForm(app);
      };

      app.systemInfoForm.populateInfo();
      app.display.setCurrent(app.systemInfoForm.infoList);
    };

    if (com == settingsCommand) {
      if (app.settingsForm == null) {
        app.settingsForm = new SettingsForm(app);
      };

      app.display.setCurrent(app.settingsForm);

      return;
    }
    else if (com == startCommand) {
      cleanupThread = new CleanupThread(app);
      cleanupThread.start();
      beginCycle();
      return;
    }
    else if (com == aboutCommand) {
      if (app.aboutForm == null) {
        app.aboutForm = new AboutForm(app);
      };

      app.display.setCurrent(app.aboutForm);

      return;
    }
    else if (com == stopCommand) {
      // Setting the current screen to null asks the device to move the MIDlet to the background;
      // the timers are not stopped here.
      app.display.setCurrent(null);
      return;
    }
    else if (com == logCommand) {
      if (app.logForm == null) {
        app.logForm = new LogForm(app);
      };

      app.logForm.refresh();
      app.display.setCurrent(app.logForm);

      return;
    }
    else if (com == homeCommand) {
      if (app.activationForm == null) {
        app.activationForm = new ActivationForm(app);
      };

      app.display.setCurrent(app.activationForm);

      return;
    };
  }

	/**
	 * Static accessors give the anonymous timer tasks access to private fields.
	 */
	public static int getAlertCounter(MemoryCanvas instance) {
		return instance.alertCounter;
	}

	public static void setAlertCounter(MemoryCanvas instance, int value) {
		instance.alertCounter = value;
	}

	public static memup getApp(MemoryCanvas instance) {
		return instance.app;
	}

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("ex");
  }

 /**
  * Key events go to MultiME first; the matching double-underscore methods are empty hooks.
  */
 public void keyPressed(int key) {
  MultiME.globalKeyPressed(this, key);
 }
 public void __keyPressed(int key) {
 }
 public void keyRepeated(int key) {
  MultiME.globalKeyRepeated(this, key);
 }
 public void __keyRepeated(int key) {
 }
 public void keyReleased(int key) {
  MultiME.globalKeyReleased(this, key);
 }
 public void __keyReleased(int key) {
 }
 public static void staticSuperCleaningRoutine() {
 }
}
