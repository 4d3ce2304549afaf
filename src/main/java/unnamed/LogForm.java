/*
 * Lists logged events from the app's three parallel vectors: times, sizes and messages. refresh
 * rebuilds every item from scratch, newest first, or shows a single notice when logging is off or
 * the log is empty. The Clear command empties the vectors, recreates the log store and saves the
 * empty log while holding the main form's monitor, then refreshes. Store failures are reported
 * through app.errorForm with a one-letter code after errorPrefix.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import multime.MultiME;

public final class LogForm
extends Form
implements CommandListener {

static {
  MultiME.classLoaded("et");
}

  private Command backCommand;
  private Command clearCommand;

  private memup app;

  public StringItem logItem;

  public LogForm(memup app) {
    super(app.logTitle);

    this.app = app;

    backCommand = new Command(app.backLabel, Command.BACK, 1);
    clearCommand = new Command(app.clearLabel, Command.SCREEN, 2);

    addCommand(backCommand);
    addCommand(clearCommand);

    setCommandListener(this);
  }

  public final void refresh() {
    deleteAll();

    int i = 0;
    int num = 0;

    // A maxEntries of 0 means logging is off; this is checked before the entry count, so stale
    // entries are not shown.
    if (app.maxEntries == 0) {
      append(app.loggingOffItem);
      return;
    };

    if (app.times.size() <= 0) {
      append(app.noEntriesItem);
      return;
    };

    // Walks from the last index down, so "Log 1" is the newest entry; sizes and messages must have
    // at least as many elements as times.
    for (i = app.times.size() - 1; i >= 0; i --) {
      num ++;

      logItem = new StringItem("---Log " + num + "---", "\n" + (String) app.messages.elementAt(i) + " recovered " +
      memup.formatSize((String) app.sizes.elementAt(i)) + " B at " + formatStamp((String) app.times.elementAt(i)) + "\n", StringItem.PLAIN);

      append(logItem);
    };
  }

  /**
   * Expects eight date digits, then 'T', then the time, and returns "time, yyyy/mm/dd". A missing
   * 'T' or a 'T' at index 0 gives "NA"; fewer than eight characters before the 'T' make substring
   * throw.
   */
  private static String formatStamp(String stamp) {
    String result = "NA";
    int place = 0;

    if ((place = stamp.indexOf("T")) > 0) {
      String time = stamp.substring(place + 1, stamp.length());
      String date = stamp.substring(0, place);

      String year = date.substring(0, 4);
      String month = date.substring(4, 6);
      String day = date.substring(6, 8);

      date = year + "/" + month + "/" + day;
      result = time + ", " + date;
    };

    return result;
  }

  private RecordStore openStore(String name) {
    RecordStore rs = null;

    try {
      rs = MultiME.openRecordStore(name, true, "et");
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
      MultiME.deleteRecordStore(name, "et");
    }
    catch (Exception e) {
      app.errorForm.locked = 0;
      app.errorForm.showText(app.errorPrefix + "k");
    };
  }

  public final void commandAction(Command com, Displayable dis) {
    if (MultiME.previewCommandAction(this, com, dis)) {
      return;
    };

    if (com == backCommand) {
      app.display.setCurrent(app.mainForm);
      return;
    }
    else if (com == clearCommand) {
      // under the lock of the canvas's logEvent, which the poll timer runs
      synchronized (app.mainForm) {
        // The vectors are emptied before saveLog so that the recreated store receives an empty
        // log.
        app.times.removeAllElements();
        app.sizes.removeAllElements();
        app.messages.removeAllElements();
        deleteStore(app.logStoreName);
        app.logStore = openStore(app.logStoreName);
        app.saveLog();
        closeStore(app.logStore);
      }
      // refresh runs after the lock is released; it reads the now-empty vectors and shows the
      // no-entries item.
      refresh();
    };
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("et");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
