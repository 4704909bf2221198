/*
 * Groups streamed message lines into sections of ActionLog entries. A line starting with "- " or
 * "x " becomes an item of the current section, any other line starts a new section, and onComplete
 * flushes the last one. Items that arrive before any header are dropped, as are empty messages and
 * entries with empty titles. After flushing, any section that holds an error item also gets its
 * header flagged. The shared ActionLog singleton's singleOnly flag is then set, under the
 * ActionLog class lock, to whether every section holds fewer than two entries.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

public final class ChecklistParser implements CrashReporter.Listener {
  public final ArrayList<ArrayList<ActionLog.LogEntry>> sections;
  public ArrayList<ActionLog.LogEntry> currentSection;

  public ChecklistParser(ArrayList<ArrayList<ActionLog.LogEntry>> sections) {
    this.sections = sections;
  }

  @Override
  public void onMessage(String message) {
    if (message.isEmpty())
      return;
    final ActionLog.LogEntry entry = new ActionLog.LogEntry(message);
    if (TextUtils.isEmpty(entry.title))
      return;
    if (entry.title.startsWith("- ")) {
      entry.title = entry.title.substring(2);
      entry.error = false;
    } else if (entry.title.startsWith("x ")) {
      entry.title = entry.title.substring(2);
      entry.error = true;
    } else {
      // An "X " line is a failed header: its prefix is removed, but it still opens a new section.
      if (entry.title.startsWith("X ")) {
        entry.title = entry.title.substring(2);
        entry.error = true;
      }
      // section
      if (null != this.currentSection) {
        this.sections.add(this.currentSection);
      }
      (this.currentSection = new ArrayList<ActionLog.LogEntry>()).add(entry);
      return;
    }
    if (null != this.currentSection) {
      this.currentSection.add(entry);
    }
  }

  @Override
  public void onComplete() {
    if (null != this.currentSection) {
      this.sections.add(this.currentSection);
      this.currentSection = null;
    }
    // post process
    for (ArrayList<ActionLog.LogEntry> section : this.sections) {
      for (final ActionLog.LogEntry entry : section) {
        if (entry.error) {
          if (section.size() >= 1) {
            section.get(0).error = true;
          }
          break;
        }
      }
    }
    // multiple choice if there is two or more items in any section
    final ActionLog actionLog = ActionLog.Holder.INSTANCE;
    synchronized (ActionLog.class) {
      actionLog.singleOnly = true;
      for (ArrayList<ActionLog.LogEntry> section : this.sections) {
        if (section.size() >= 2) {
          actionLog.singleOnly = false;
          break;
        }
      }
    }
  }
}
