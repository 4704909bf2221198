/*
 * Runs platform backup and restore through BackupAgentHelper while logging each run in the private
 * "_bl_backup_agent" preferences: the current time under one key and a run counter under another.
 * Key-value backup, full backup and restore each have their own pair of keys. Any IOException from
 * the helper is caught and dropped, so a failed run still leaves its timestamp and count behind.
 */
package unnamed;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FullBackupDataOutput;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class PrefsBackupAgent extends BackupAgentHelper {
   public static final int VERSION = 0;
   /**
    * Counts onFullBackup calls on this agent instance since onCreate reset it to zero.
    */
   public int backupCount;

   @Override
   public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) {
      SharedPreferences.Editor editor = PrefsBackupAgent.Companion.getPrefs(this).edit();
      // The time in milliseconds since the epoch is stored under "lb" before the helper runs, and
      // "lbc" is raised by one.
      editor.putLong("lb", System.currentTimeMillis());
      PrefsEditorUtil.applyEdits(editor);
      this.incrementCounter("lbc");

      try {
         super.onBackup(oldState, data, newState);
      } catch (IOException e) {
         // backup errors are ignored
      }

   }

   @Override
   public void onCreate() {
      super.onCreate();
      this.backupCount = 0;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Override
   public void onFullBackup(FullBackupDataOutput data) {
      ++this.backupCount;
      SharedPreferences.Editor editor = PrefsBackupAgent.Companion.getPrefs(this).edit();
      editor.putLong("lfb", System.currentTimeMillis());
      PrefsEditorUtil.applyEdits(editor);
      // The timestamp is rewritten on every call, but "lfbc" grows only on the first call per
      // instance, so several full-backup calls in one run add one.
      if (this.backupCount == 1) {
         this.incrementCounter("lfbc");
      }

      try {
         super.onFullBackup(data);
      } catch (IOException e) {
         // backup errors are ignored
      }

   }

   @Override
   public final void onQuotaExceeded(long backupDataBytes, long quotaBytes) {
      super.onQuotaExceeded(backupDataBytes, quotaBytes);
   }

   @Override
   public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) {
      try {
         super.onRestore(data, appVersionCode, newState);
      } catch (IOException e) {
         // restore errors are ignored
      }

   }

   @Override
   public void onRestoreFile(ParcelFileDescriptor data, long size, File destination, int type, long mode, long mtime) {
      try {
         super.onRestoreFile(data, size, destination, type, mode, mtime);
      } catch (IOException e) {
         // restore errors are ignored
      }

   }

   @Override
   public void onRestoreFinished() {
      // The record is written only after the helper has finished restoring, under "lr" and "lrc".
      super.onRestoreFinished();
      SharedPreferences.Editor editor = PrefsBackupAgent.Companion.getPrefs(this).edit();
      editor.putLong("lr", System.currentTimeMillis());
      PrefsEditorUtil.applyEdits(editor);
      this.incrementCounter("lrc");
   }

   public final void incrementCounter(String key) {
      SharedPreferences prefs = PrefsBackupAgent.Companion.getPrefs(this);
      // A counter that was never stored starts from 0, so its first increment stores 1.
      int counter = prefs.getInt(key, 0);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt(key, counter + 1);
      PrefsEditorUtil.applyEdits(editor);
   }

   public static final class Companion {
      public static SharedPreferences getPrefs(Context context) {
         // Mode 0 is Context.MODE_PRIVATE.
         return context.getSharedPreferences("_bl_backup_agent", 0);
      }
   }
}
