/*
 * Copies new entries of the phone's call log into the app's database on the IntentService worker
 * thread, then relearns call habits from what is stored. startActionCallLog sends an explicit
 * intent tagged with the call-log action. onHandleIntent runs the work only for that action.
 * handleActionCallLog reads the calls whose provider id is past a saved mark, stores each one,
 * saves the highest id it has seen in default shared preferences for the next run, and then calls
 * DatabaseHelper.learnCallLog.
 */
package asd.what_to_learn.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.CallLog;

import asd.common.database.DatabaseHelper;
import asd.what_to_learn.model.CallLogModel;

/**
 * Background work off the main thread: reading the phone's call log and learning from it.
 */
public class HeavyWorkHandlerIntentService extends IntentService {

    /**
     * Set by startActionCallLog and checked by onHandleIntent; an intent with any other action, or
     * a null intent, does nothing.
     */
    private static final String ACTION_CALL_LOG = "asd.action.call.log";

    public HeavyWorkHandlerIntentService() {
        super("HeavyWorkHandlerIntentService");
    }

    /**
     * Copies the calls made since the last run and relearns the call habits.
     */
    public static void startActionCallLog(Context context) {
        Intent intent = new Intent(context, HeavyWorkHandlerIntentService.class);
        intent.setAction(ACTION_CALL_LOG);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_CALL_LOG.equals(intent.getAction())) {
            handleActionCallLog();
        }
    }

    /**
     * Only calls with an id above CALL_LOG_LAST_SYNC_ID are stored; the newest id is kept for the
     * next run.
     */
    private void handleActionCallLog() {
        // The instance is thrown away; it is built before the static DatabaseHelper calls below.
        new DatabaseHelper(this);
        int lastSyncId = PreferenceManager.getDefaultSharedPreferences(this).getInt("CALL_LOG_LAST_SYNC_ID", 0);
        String[] projection = {CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE,
                CallLog.Calls.DURATION, CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_PHOTO_URI};
        // The "> ?" filter and the ascending id order make each run resume after the saved mark:
        // with a saved 7, rows 8, 9 and later are read. With the default 0, the whole log is read.
        try (Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, CallLog.Calls._ID + " > ?",
                new String[]{String.valueOf(lastSyncId)}, CallLog.Calls._ID + " ASC")) {
            // The provider may hand back a null cursor, and then nothing is stored.
            while (cursor != null && cursor.moveToNext()) {
                // The column numbers follow the projection order: 0 id, 1 number, 2 type, 3 date,
                // 4 duration, 5 cached name, 6 cached photo uri.
                CallLogModel callLog = new CallLogModel();
                callLog.setNumber(cursor.getString(1));
                callLog.setCallType(cursor.getString(2));
                callLog.setDate(cursor.getLong(3));
                callLog.setDuration(cursor.getLong(4));
                callLog.setName(cursor.getString(5) == null ? "Unknown Number" : cursor.getString(5));
                callLog.setPhotoId(cursor.getString(6));
                DatabaseHelper.insertCallLog(this, callLog);
                // With the ascending order this ends on the last row read. Math.max also keeps the
                // old mark if a lower id ever appears.
                lastSyncId = Math.max(lastSyncId, cursor.getInt(0));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("CALL_LOG_LAST_SYNC_ID", lastSyncId).apply();
        DatabaseHelper.learnCallLog(this);
    }
}
