/*
 * Registers the PushUps.db file with Android's key/value backup under a single key, so the backup
 * service saves and restores it.
 */
package com.velsazo.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;

public class MyBackupAgent extends BackupAgentHelper {
static final String FILES_BACKUP_KEY = "myfiles";
static final String DATABASE_FILENAME = "PushUps.db";
@Override
public void onCreate() {
    FileBackupHelper helper = new FileBackupHelper(this, DATABASE_FILENAME);
    addHelper(FILES_BACKUP_KEY, helper);
}
}
