/*
 * Keeps one shared SQLite handle and context in static fields, and routes every read and write of
 * the app's seven tables through static methods: activity events, learned trigger-to-app lists,
 * raw and learned call logs, schedulers, learned ringer-mode slots and an internal log.
 * Constructing a DatabaseHelper is how a caller opens that handle and sets the context. Several
 * methods, such as fetchLearned, insertLog, insertCallLog and fetchLog, skip that step and work
 * only after an earlier call has done it. insertActivity stores events and, on the event after a
 * trigger, calls learnApps, which ranks the apps opened right after each trigger; learnCallLog and
 * learnProfile turn call and ringer history into scheduler rows plus broadcasts. Backup export,
 * restore, uninstall cleanup and ringer sampling run on a background thread whose run() picks its
 * work from the name of the thread last stored in a static field.
 */
package asd.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import asd.learned.activity.LearnedActivity;
import asd.learned.model.LearnedModel;
import asd.log.model.LogModel;
import asd.timeline.model.ActivityStatus;
import asd.timeline.model.TimeLineModel;
import asd.what_to_learn.model.CallLogModel;
import asd.what_to_learn.model.ProfileModel;
import asd.what_to_learn.model.SchedulerModel;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Handle database
 */
public class DatabaseHelper extends SQLiteOpenHelper implements Runnable {

    /**
     * user_level has INTEGER affinity, so the "1", "2" and "3" strings that insertLog receives are
     * stored as numbers, and fetchLog's numeric IN list matches them. Many events are logged three
     * times, once per level.
     */
    public static final String LOG_TABLE_QUERY = "CREATE TABLE log ( id INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT ,time INTEGER ,description TEXT ,user_level INTEGER  )";
    /**
     * The helper is opened with version 1 and onUpgrade is empty, so the CREATE statements below
     * take effect only when this file is first created on a device.
     */
    public static final String DATABASE_NAME = "mrIntelligent.db";
    /**
     * These names double as the case labels in xmlToDatabase and as the XML record tags written by
     * run(), so a table name, its export tag and its import case must stay equal.
     */
    public static final String ACTIVITY_TABLE_NAME = "activity_log";
    public static final String LEARNED_TABLE_NAME = "learned";
    public static final String SCHEDULER_TABLE_NAME = "scheduler";
    public static final String CALL_LOG_TABLE_NAME = "call_log";
    public static final String LEARNED_CALL_LOG_TABLE_NAME = "learned_call_log";
    public static final String LOG_TABLE_NAME = "log";
    public static final String LEARNED_PROFILE_TIME_TABLE_NAME = "learned_profile_time";
    /**
     * Activity columns in table order. Export writes them by position 0 to 5 and xmlToDatabase
     * reads them back in the same positions, so this order has to match the CREATE statement.
     */
    public static final String ACTIVITY_COL1 = "id";
    public static final String ACTIVITY_COL2 = "name";
    public static final String ACTIVITY_COL3 = "action_performed";
    public static final String ACTIVITY_COL4 = "action_performed_on";
    public static final String ACTIVITY_COL5 = "state";
    public static final String ACTIVITY_COL6 = "date";

    /**
     * Learned columns in table order. fetchLearned, the export and xmlToDatabase all address them
     * by index 0 to 10, so reordering the table means changing every one of those readers.
     */
    public static final String LEARNED_COL1 = "id";
    public static final String LEARNED_COL2 = "name";
    public static final String LEARNED_COL3 = "action_performed";
    public static final String LEARNED_COL4 = "action_performed_on";
    public static final String LEARNED_COL5 = "learn_date";
    public static final String LEARNED_COL6 = "isAutomated";
    public static final String LEARNED_COL7 = "isEnabled";
    public static final String LEARNED_COL8 = "description";
    public static final String LEARNED_COL9 = "display_name";
    public static final String LEARNED_COL10 = "custom_apps";
    public static final String LEARNED_COL11 = "is_auto_learn_enabled";
    public static final String LOG_COL1 = "id";
    public static final String LOG_COL2 = "name";
    public static final String LOG_COL3 = "time";
    public static final String LOG_COL4 = "description";
    public static final String LOG_COL5 = "user_level";

    /**
     * Profile columns. dayOfWeek holds full day names such as "MONDAY" and hourOfDay a 0 to 23
     * hour, as written by learnProfile.
     */
    public static final String LEARNED_PROFILE_TIME_COL1 = "id";
    public static final String LEARNED_PROFILE_TIME_COL2 = "mode";
    public static final String LEARNED_PROFILE_TIME_COL3 = "dayOfWeek";
    public static final String LEARNED_PROFILE_TIME_COL4 = "hourOfDay";
    public static final String LEARNED_PROFILE_TIME_COL5 = "isAutomated";
    public static final String LEARNED_PROFILE_TIME_COL6 = "isDisabled";

    /**
     * Raw call log columns; learnCallLog groups on name and uses date (epoch milliseconds) and
     * duration.
     */
    public static final String CALL_LOG_COL1 = "id";
    public static final String CALL_LOG_COL2 = "number";
    public static final String CALL_LOG_COL3 = "call_type";
    public static final String CALL_LOG_COL4 = "date";
    public static final String CALL_LOG_COL5 = "duration";
    public static final String CALL_LOG_COL6 = "name";
    public static final String CALL_LOG_COL7 = "photoId";

    /**
     * Learned call log columns in table order; fetchLearnedCallLogContacts reads them by index.
     */
    public static final String LEARNED_CALL_LOG_COL1 = "id";
    public static final String LEARNED_CALL_LOG_COL2 = "name";
    public static final String LEARNED_CALL_LOG_COL3 = "photo_id";
    public static final String LEARNED_CALL_LOG_COL4 = "number";
    public static final String LEARNED_CALL_LOG_COL5 = "calling_frequency";
    public static final String LEARNED_CALL_LOG_COL6 = "last_call_time";
    public static final String LEARNED_CALL_LOG_COL7 = "avg_duration";
    public static final String LEARNED_CALL_LOG_COL8 = "avg_call_time";
    public static final String LEARNED_CALL_LOG_COL9 = "avg_calling_day";

    /**
     * Scheduler columns. isEnabled holds the strings "true" or "false", and interval is in
     * milliseconds.
     */
    public static final String SCHEDULER_COL1 = "id";
    public static final String SCHEDULER_COL2 = "name";
    public static final String SCHEDULER_COL3 = "action_name";
    public static final String SCHEDULER_COL4 = "time_of_execution";
    public static final String SCHEDULER_COL5 = "interval";
    public static final String SCHEDULER_COL6 = "description";
    public static final String SCHEDULER_COL7 = "isEnabled";
    public static final String SCHEDULER_COL8 = "data";
    /**
     * The date column has DATETIME (numeric) affinity. insertActivity gives it epoch milliseconds
     * for most events, but for PROFILE_TIME_BASED rows run() passes the hour of day, which
     * learnProfile groups on.
     */
    public static final String ACTIVITY_TABLE_QUERY = "CREATE TABLE activity_log ( id INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT ,action_performed TEXT ,action_performed_on TEXT ,state TEXT ,date DATETIME  )";
    /**
     * name is UNIQUE, so a second insert with the same name is refused. Callers therefore update
     * (learnApps, addCustomApp) or delete first (learnCallLog, learnProfile, xmlToDatabase). The
     * flag columns receive Boolean values from insertLearned, which SQLite keeps as "1" or "0",
     * the text that fetchLearned compares with.
     */
    public static final String LEARNED_TABLE_QUERY = "CREATE TABLE learned ( id INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT NOT NULL UNIQUE ,action_performed TEXT ,action_performed_on TEXT ,learn_date DATETIME ,isAutomated TEXT ,isEnabled TEXT ,description TEXT ,display_name TEXT ,custom_apps TEXT ,is_auto_learn_enabled TEXT  )";
    /**
     * time_of_execution is epoch milliseconds of the first run, and interval is the repeat step in
     * milliseconds that fetchNextScheduler adds.
     */
    public static final String SCHEDULER_TABLE_QUERY = "CREATE TABLE scheduler ( id INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT ,action_name TEXT ,time_of_execution DATETIME ,interval INTEGER ,description TEXT ,isEnabled TEXT ,data TEXT  )";
    public static final String CALL_LOG_TABLE_QUERY = "CREATE TABLE call_log ( id INTEGER PRIMARY KEY AUTOINCREMENT ,number TEXT ,call_type TEXT ,date INTEGER ,duration INTEGER ,name TEXT ,photoId TEXT  )";
    /**
     * avg_call_time stores text such as "9:00AM" and avg_calling_day a three-letter day from
     * getDayName, despite the declared affinities.
     */
    public static final String LEARNED_CALL_LOG_TABLE_QUERY = "CREATE TABLE learned_call_log ( id INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT ,photo_id TEXT ,number TEXT ,calling_frequency INTEGER ,last_call_time INTEGER ,avg_duration INTEGER ,avg_call_time INTEGER ,avg_calling_day TEXT  )";
    /**
     * isAutomated and isDisabled hold "true" or "false" strings, which fetchLearnedProfile reads
     * with Boolean.parseBoolean.
     */
    public static final String LEARNED_PROFILE_TABLE_QUERY = "CREATE TABLE learned_profile_time ( id INTEGER PRIMARY KEY AUTOINCREMENT ,mode TEXT ,dayOfWeek TEXT ,hourOfDay INTEGER ,isAutomated TEXT ,isDisabled TEXT  )";
    /**
     * All state is static and shared. Every new DatabaseHelper(context) call replaces mContext
     * for the whole class and opens db only when it is not open yet. The threads started below
     * read importFile and exportFolder from these fields when they run.
     */
    private static SQLiteDatabase db;
    /**
     * Set by importFromXml and read by the ImportThread branch of run().
     */
    private static File importFile;
    /**
     * The export branch treats a null dialog as an auto backup, which changes its log messages and
     * skips progress updates.
     */
    private static MaterialDialog progressDialog;
    private static Context mContext;
    /**
     * Set by exportToXml and doAutoBackup, read by the export branch of run().
     */
    private static File exportFolder;
    /**
     * Holds the thread started last. run() reads this field's name, not the current thread's, so
     * the branch a thread takes follows whichever thread was stored here when it gets to that
     * check.
     */
    private static Thread thread;
    /**
     * Scratch text for trace messages, replaced by many methods. While it is non-null, each
     * constructor call appends a line to it.
     */
    private static StringBuffer stringBuffer;
    /**
     * Parsed from the date argument of insertActivity whenever an event passes the repeat check
     * there.
     */
    public static long lastActionPerformedTime;
    /**
     * Together with lastAction, compared to each APP event so that consecutive launches of the
     * same package with the same action store only one row.
     */
    public static String lastAppPackageName = "DummyName";
    public static String lastAction = "DummyAction";
    /**
     * Name of the previous insertActivity event. It picks which category relearns and is the first
     * part of insertActivity's return value.
     */
    public static String lastActivityName = "DummyName";
    /**
     * The package that this instance's UninstallThread cleans up; each thread keeps its own.
     */
    private String packageName;
    private static String categoryName;
    public static boolean isForeground = false;
    private static long ringerChanged = 0;

    /**
     * This constructor take context as argument and get instance of writable database
     */
    public DatabaseHelper(Context context) {

        // Passing version 1 with an empty onUpgrade means onCreate runs only when the database
        // file does not exist yet.
        super(context, DATABASE_NAME, null, 1);
        try {
            mContext = context;
            // The opened database becomes the shared handle used by every static method. The
            // instance itself is thrown away by most callers, which construct it only to set db
            // and mContext, so the handle is opened once and kept while it stays open.
            if (db == null || !db.isOpen()) {
                db = this.getWritableDatabase();
            }
            // A non-null buffer means a trace is being built, as in learnApps, so the constructor
            // call shows up in that trace.
            if (stringBuffer != null) {
                stringBuffer.append("DatabaseHelper(Context context)\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs once when SQLiteOpenHelper creates the file. All statements share one try, so a failure
     * stops the remaining tables and the seed row.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            db.execSQL(ACTIVITY_TABLE_QUERY);
            db.execSQL(LEARNED_TABLE_QUERY);
            db.execSQL(CALL_LOG_TABLE_QUERY);
            db.execSQL(LEARNED_CALL_LOG_TABLE_QUERY);
            db.execSQL(SCHEDULER_TABLE_QUERY);
            db.execSQL(LOG_TABLE_QUERY);
            db.execSQL(LEARNED_PROFILE_TABLE_QUERY);
            // Gets the db parameter because the static db is still unset here: getWritableDatabase
            // has not returned yet when onCreate runs.
            insertAutoBackupScheduler(db);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Seeds the daily auto-backup scheduler row. The start is today's local midnight; milliseconds
     * are not cleared, so it keeps those of the moment of insertion.
     */
    public static void insertAutoBackupScheduler(SQLiteDatabase db) {

        try {
            ContentValues contentValues = new ContentValues();
              Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            contentValues.put("name", "AUTO_BACKUP");
            contentValues.put("action_name", "asd.action.start.repeating.auto.backup");
            contentValues.put("time_of_execution", calendar.getTimeInMillis());
            // 86,400,000 ms is 24 hours, so fetchNextScheduler places occurrences at each
            // following midnight.
            contentValues.put("interval", 86400000L);
            contentValues.put("description", "Start auto backup.\n/Mr.Intelligent/AutoBackup/");
            contentValues.put("isEnabled", "true");
            db.insert("scheduler", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get instance of database object and insert activity
     */
    public static String insertActivity(Context context, String name, String actionPerformed, String actionPerformedOn, String state, String date) {

        // Stores one event, drops consecutive repeats of the same APP action, may add a CHARGING
        // row, and relearns the category named by the previous event. The result reads
        // "previousName:ack:actionPerformedOn", where ack is the count from learnApps. For
        // example, after "WIFI_ENABLED" an APP event on package p that relearns three apps returns
        // "WIFI_ENABLED:3:p".
        Log.d("mr_log_profile", "test6");
        int chargingFlag = 0;
        String resultActivity = "DummyActivity";
        int ack = 0;

        try {
            // Sets db and mContext; fetchLearned and isCharging below depend on both.
            new DatabaseHelper(context);
            ContentValues cv = new ContentValues();
            String activityName = name;

            // Trigger names are cut to their first part, so "WIFI_ENABLED" is stored as name
            // "WIFI" with the state in its own column. learnApps searches on exactly that pair;
            // "MOBILE_DATA" and "PHONE_UNLOCKED" carry none of these suffixes and keep their full
            // names.
            if (name.contains("_ENABLED") || name.contains("_DISABLED") || name.contains("_PLUGGED") || name.contains("_UNPLUGGED")) {
                activityName = name.split("_")[0];
            }

            cv.put(ACTIVITY_COL2, activityName);
            cv.put(ACTIVITY_COL3, actionPerformed);
            cv.put(ACTIVITY_COL4, actionPerformedOn);
            cv.put(ACTIVITY_COL5, state);
            cv.put(ACTIVITY_COL6, date);

            // Read once and used both for the storing decision and for the relearning loop below.
            List<LearnedModel> tempList = DatabaseHelper.fetchLearned(context);
            // A repeated action on the same app is not stored again
            if (!"APP".equals(name) || !lastAppPackageName.equals(actionPerformedOn) || !lastAction.equals(actionPerformed)) {
                lastAppPackageName = actionPerformedOn;
                lastAction = actionPerformed;
                // A date that is not numeric throws here, so the catch skips everything below,
                // including updating lastActivityName. For PROFILE_TIME_BASED events this value is
                // an hour, such as 14.
                lastActionPerformedTime = Long.valueOf(date);

                // A CHARGING row is written between two consecutive APP events while charging, so
                // it gets id n and the APP row stored next gets n+1. learnApps("CHARGING") finds
                // that app as the row after the trigger. The check needs a CHARGING learned row,
                // so tempList is not empty and the APP row below is stored too.
                if (isCharging() && "APP".equals(name) && "APP".equals(lastActivityName)) {
                    for (LearnedModel learnedModel : tempList) {
                        if ("CHARGING".equals(learnedModel.getName()) && learnedModel.isAutoLearnEnabled()) {
                            ContentValues chargingValues = new ContentValues();
                            chargingValues.put(ACTIVITY_COL2, "CHARGING");
                            chargingValues.put(ACTIVITY_COL3, "CHARGING");
                            chargingValues.put(ACTIVITY_COL4, "BATTERY");
                            chargingValues.put(ACTIVITY_COL5, "CHARGING");
                            chargingValues.put(ACTIVITY_COL6, date);
                            db.insert(ACTIVITY_TABLE_NAME, null, chargingValues);
                            chargingFlag = 1;
                            Log.d("mr_log", "Charging entry added.");
                            break;
                        }
                    }
                }

                // The row is written at most once. A PROFILE_TIME_BASED event is always stored, as
                // ringer-mode learning needs no other card. An APP event needs only some learned
                // row to exist; any other event needs a learned row with exactly its full name
                // (for example "WIFI_ENABLED") and auto-learn on.
                boolean storeRow = "PROFILE_TIME_BASED".equals(name);
                for (LearnedModel learnedModel : tempList) {
                    if ("APP".equals(name) || (learnedModel.isAutoLearnEnabled() && learnedModel.getName().equals(name))) {
                        storeRow = true;
                        break;
                    }
                }
                if (storeRow) {
                    db.insert(ACTIVITY_TABLE_NAME, null, cv);
                    Log.d("mr_log", "Activity inserted : " + name);
                    stringBuffer = new StringBuffer();
                    stringBuffer.append("DatabaseHelper.insertActivity()\n");
                    stringBuffer.append("Activity inserted : " + name + "\n");
                    DatabaseHelper.insertLog(new LogModel("DATABASE", stringBuffer.toString(), System.currentTimeMillis(), "3"));
                }
            }

            // Runs for every event, repeats included. It checks the previous event's name because
            // lastActivityName is not updated until after the loop, so a category relearns when
            // the event after its trigger arrives. The chargingFlag branch is not tied to a row
            // name; it fires once for the first auto-learn row that no earlier branch matched.
            for (LearnedModel learnedModel : tempList) {
                if (learnedModel.isAutoLearnEnabled()) {
                    if (("WIFI_ENABLED".equals(lastActivityName) && "WIFI_ENABLED".equals(learnedModel.getName()))) {
                        ack = DatabaseHelper.learnApps("WIFI_ENABLED", context);
                    } else if (("WIFI_DISABLED".equals(lastActivityName) && "WIFI_DISABLED".equals(learnedModel.getName()))) {
                        ack = DatabaseHelper.learnApps("WIFI_DISABLED", context);
                    } else if (("ALARM".equals(lastActivityName) && "ALARM".equals(learnedModel.getName()))) {
                        ack = DatabaseHelper.learnApps("ALARM", context);
                    } else if (("MOBILE_DATA".equals(lastActivityName) && "MOBILE_DATA".equals(learnedModel.getName()))) {
                        ack = DatabaseHelper.learnApps("MOBILE_DATA", context);
                    } else if (("BLUETOOTH_ENABLED".equals(lastActivityName) && "BLUETOOTH_ENABLED".equals(learnedModel.getName()))) {
                        ack = DatabaseHelper.learnApps("BLUETOOTH_ENABLED", context);
                    } else if (("BLUETOOTH_DISABLED".equals(lastActivityName) && "BLUETOOTH_DISABLED".equals(learnedModel.getName()))) {
                        ack = DatabaseHelper.learnApps("BLUETOOTH_DISABLED", context);
                    } else if (chargingFlag == 1) {
                        ack = DatabaseHelper.learnApps("CHARGING", context);
                        chargingFlag = 0;
                    } else if (("NFC_ENABLED".equals(lastActivityName) && "NFC_ENABLED".equals(learnedModel.getName()))) {
                        ack = DatabaseHelper.learnApps("NFC_ENABLED", context);
                    } else if (("NFC_DISABLED".equals(lastActivityName) && "NFC_DISABLED".equals(learnedModel.getName()))) {
                        ack = DatabaseHelper.learnApps("NFC_DISABLED", context);
                    } else if (("HEADPHONE_PLUGGED".equals(lastActivityName) && "HEADPHONE_PLUGGED".equals(learnedModel.getName()))) {
                        ack = DatabaseHelper.learnApps("HEADPHONE_PLUGGED", context);
                    } else if ("HEADPHONE_UNPLUGGED".equals(lastActivityName) && "HEADPHONE_UNPLUGGED".equals(learnedModel.getName())) {
                        ack = DatabaseHelper.learnApps("HEADPHONE_UNPLUGGED", context);
                    } else if ("PHONE_UNLOCKED".equals(lastActivityName) && "PHONE_UNLOCKED".equals(learnedModel.getName())) {
                        ack = DatabaseHelper.learnApps("PHONE_UNLOCKED", context);
                    }
                }
            }
            // Order matters: the previous name is returned and used by the loop above before the
            // current name replaces it.
            resultActivity = lastActivityName;

            lastActivityName = name;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // If an exception happens before the assignment above, the first part keeps its starting
        // value and ack stays 0.
        return resultActivity + ":" + ack + ":" + actionPerformedOn;
    }

    /**
     * Get instance of database object and delete learned for given name
     */
    public static void deleteLearned(Context context, String name) {

        try {
            new DatabaseHelper(context);
            // Names are unique, so at most one row goes. Callers use this before reinserting a
            // name the UNIQUE column would otherwise refuse.
            db.execSQL("DELETE FROM learned WHERE name = ?", new Object[]{name});
            Log.d("mr_log", "Learned deleted : " + name);

            stringBuffer = new StringBuffer();
            stringBuffer.append("DatabaseHelper.deleteLearned()\n");
            stringBuffer.append("Learned deleted : " + name + "\n");
            DatabaseHelper.insertLog(new LogModel("DELETE", stringBuffer.toString(), System.currentTimeMillis(), "3"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get instance of database object and delete learned profile mode
     */
    public static void deleteConcurrentProfile(Context context, String dayOfWeek, Integer hourOfDay) {

        try {
            new DatabaseHelper(context);
            // Removes every mode stored for that day and hour, so learnProfile keeps a single mode
            // per weekly slot.
            db.execSQL("DELETE FROM learned_profile_time WHERE dayOfWeek = ? AND hourOfDay = ?", new Object[]{dayOfWeek, hourOfDay});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get instance of database object and learn apps for the given category
     */
    public static int learnApps(String categoryName, final Context context) {

        // For a trigger category, counts which APP rows directly follow that trigger's rows from
        // the last 60 days, ranks packages by count and then by date, and stores them
        // comma-joined. It updates the matching learned row or inserts a new one, and returns the
        // number of distinct packages found.
        int totalLearnedApps = 0;

        try {
            stringBuffer = new StringBuffer();
            stringBuffer.append("----------------------------\n");
            stringBuffer.append("\t\t" + categoryName + " \n");
            stringBuffer.append("----------------------------\n");
            stringBuffer.append("DatabaseHelper.learnApps()\n");
            Log.d("mr_log", "learning " + categoryName);
            new DatabaseHelper(context);

            StringBuffer mainQuery = new StringBuffer(" ");
            String triggerState = "dummy";
            String triggerName;
            // "1=1" lets every later condition start with " and " whatever branch runs.
            StringBuffer topAppsWhere = new StringBuffer(" where 1=1 ");
            if ("WIFI_ENABLED".equals(categoryName)) {
                triggerState = "ENABLED";
                triggerName = "WIFI";
            } else if ("WIFI_DISABLED".equals(categoryName)) {
                triggerState = "DISABLED";
                triggerName = "WIFI";
            } else if ("HEADPHONE_PLUGGED".equals(categoryName)) {
                triggerState = "PLUGGED";
                triggerName = "HEADPHONE";
            } else if ("HEADPHONE_UNPLUGGED".equals(categoryName)) {
                triggerState = "UNPLUGGED";
                triggerName = "HEADPHONE";
            } else if ("ALARM".equals(categoryName)) {
                triggerState = "ALARM_DISMISSED";
                // LIKE in SQLite ignores ASCII case, so any package whose name contains "alarm" or
                // "clock" is left out of this category.
                topAppsWhere.append(" and action_performed_on not like '%alarm%' ");
                topAppsWhere.append(" and action_performed_on not like '%clock%' ");
                triggerName = "ALARM";
            } else if ("MOBILE_DATA".equals(categoryName)) {
                triggerName = "MOBILE_DATA";
                triggerState = "ENABLED";
            } else if ("BLUETOOTH_ENABLED".equals(categoryName)) {
                triggerName = "BLUETOOTH";
                triggerState = "ENABLED";
            } else if ("BLUETOOTH_DISABLED".equals(categoryName)) {
                triggerName = "BLUETOOTH";
                triggerState = "DISABLED";
            } else if ("CHARGING".equals(categoryName)) {
                triggerName = "CHARGING";
                triggerState = "CHARGING";
            } else if ("NFC_ENABLED".equals(categoryName)) {
                triggerName = "NFC";
                triggerState = "ENABLED";
            } else if ("NFC_DISABLED".equals(categoryName)) {
                triggerName = "NFC";
                triggerState = "DISABLED";
            } else if ("PHONE_UNLOCKED".equals(categoryName)) {
                triggerName = "PHONE_UNLOCKED";
                triggerState = "UNLOCKED";
            } else {
                triggerName = "dummy";
            }

            // Trigger entries of the last 60 days
            String query = "SELECT id FROM " + ACTIVITY_TABLE_NAME + " where name = '" + triggerName + "' and state ='" + triggerState + "'  and date >= (" + System.currentTimeMillis() + " - (1000*60*60*24*60))";
            stringBuffer.append("DATABASE_QUERY:GET_TRIGGER_ENABLED_QUERY\n");
            stringBuffer.append(query + "\n");

            Cursor res = db.rawQuery(query, null);
            StringBuffer idToQuery = new StringBuffer("");
            // The app opened right after a trigger has the next id
            while (res.moveToNext()) {
                // For trigger ids 10 and 25 this builds "11,26,". The " 0 )" appended below closes
                // the trailing comma, giving "IN ( 11,26, 0 )"; with no triggers it is "IN ( 0 )",
                // which matches nothing because AUTOINCREMENT ids start at 1.
                idToQuery.append((res.getInt(0) + 1) + ",");
            }
            res.close();

            topAppsWhere.append(" and name = 'APP' ");
            topAppsWhere.append(" and id IN ( " + idToQuery + " 0 ) ");

            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            // BLACK_LIST_APPS is a comma-separated package list, and the "NoData" default means
            // nothing is excluded.
            String excludeableApps = preferences.getString("BLACK_LIST_APPS", "NoData");
            StringBuffer excludeableAppsSB = new StringBuffer();
            List<String> excludeableAppsArgs = new ArrayList<>();

            if (!"NoData".equals(excludeableApps)) {
                if (excludeableApps.contains(",")) {
                    // For "a,b" the clause becomes "NOT IN (?,?,  'toAdjustLastComma')" with
                    // arguments [a, b]. The literal only closes the list after the trailing comma.
                    String[] blackListedApps = excludeableApps.split(",");

                    for (String blackListedApp : blackListedApps) {
                        excludeableAppsSB.append("?,");
                        excludeableAppsArgs.add(blackListedApp);
                    }

                    // These are the only placeholders in the query, so the argument list lines up
                    // with them in order.
                    topAppsWhere.append(" and action_performed_on NOT IN (" + excludeableAppsSB + "  'toAdjustLastComma') ");
                } else {
                    topAppsWhere.append(" and action_performed_on != ? ");
                    excludeableAppsArgs.add(excludeableApps);
                }
            }

            mainQuery.append("SELECT action_performed_on,COUNT(1) FROM " + ACTIVITY_TABLE_NAME + " " + topAppsWhere);
            // Ties in count go to the package with the later date.
            mainQuery.append(" GROUP BY action_performed_on order by  count(1) desc,date desc");
            stringBuffer.append("DATABASE_QUERY:GET_TOP_APPS_QUERY\n");
            stringBuffer.append(mainQuery + "\n");
            StringBuffer actual_values = new StringBuffer("");
            Cursor curs = db.rawQuery(mainQuery.toString(), excludeableAppsArgs.toArray(new String[0]));
            stringBuffer.append("DATABASE_RESULT:GET_TOP_APPS_QUERY\n");
            stringBuffer.append("----------------------------\n");
            stringBuffer.append("COUNT\t\tAPPS\n");


            int orderOfApp = 0;
            while (curs.moveToNext()) {
                orderOfApp++;
                // Every group from GROUP BY has a count of at least 1, so each row counts as one
                // learned package.
                if (curs.getInt(1) >= 1) {
                    ++totalLearnedApps;
                    actual_values.append(curs.getString(0));
                    // A comma follows every package but the last: with three rows the result is
                    // "p1,p2,p3".
                    if (orderOfApp != curs.getCount()) {
                        actual_values.append(",");
                    }
                }
                stringBuffer.append(curs.getString(1) + " >> " + curs.getString(0) + "\n");
            }
            curs.close();

            stringBuffer.append("----------------------------\n");

            List<LearnedModel> learneds = DatabaseHelper.fetchLearned(context);
            LearnedModel newLearned = new LearnedModel();
            boolean brandNewLearn = true;

            // An existing row keeps its flags and only has its package list replaced. With no
            // packages found, brandNewLearn stays true, but the insert below also needs a count
            // above 0, so nothing is written.
            if (totalLearnedApps > 0) {
                for (LearnedModel learned : learneds) {
                    if (categoryName.equals(learned.getName())) {
                        brandNewLearn = false;
                        query = "UPDATE learned SET action_performed_on = ? WHERE name = ?";
                        db.execSQL(query, new Object[]{actual_values.toString(), learned.getName()});
                        stringBuffer.append("DATABASE_QUERY:UPDATE_NEWLY_LEARNED_QUERY\n");
                        stringBuffer.append(query + "\n");
                        break;
                    }
                }
            }

            stringBuffer.append("----------------------------\n");
            stringBuffer.append("Total Apps learned : " + totalLearnedApps + "\n");
            stringBuffer.append("----------------------------\n");

            DatabaseHelper.insertLog(new LogModel("DATABASE", stringBuffer.toString(), System.currentTimeMillis(), "3"));

            // New rows start with automation and auto-learn off. The categories for a feature
            // being turned off or unplugged (WIFI_DISABLED, HEADPHONE_UNPLUGGED,
            // BLUETOOTH_DISABLED, NFC_DISABLED) start disabled; the rest start enabled.
            if (totalLearnedApps > 0 && brandNewLearn) {
                if ("WIFI_ENABLED".equals(categoryName)) {
                    newLearned.setDisplayName("Wifi enabled apps");
                    newLearned.setName("WIFI_ENABLED");
                    newLearned.setAction_performed("ENABLED");
                    newLearned.setAction_performed_on(actual_values.toString());
                    newLearned.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    newLearned.setAutomate(false);
                    newLearned.setAutoLearnEnabled(false);
                    newLearned.setEnabled(true);
                    newLearned.setDescription("These are some apps you usually open after wifi is turned on.");
                } else if ("WIFI_DISABLED".equals(categoryName)) {
                    newLearned.setDisplayName("Wifi disabled apps");
                    newLearned.setName("WIFI_DISABLED");
                    newLearned.setAction_performed("DISABLED");
                    newLearned.setAction_performed_on(actual_values.toString());
                    newLearned.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    newLearned.setAutomate(false);
                    newLearned.setEnabled(false);
                    newLearned.setAutoLearnEnabled(false);
                    newLearned.setDescription("These are some apps you usually open after wifi is turned off.");
                } else if ("HEADPHONE_PLUGGED".equals(categoryName)) {
                    newLearned.setDisplayName("Headphone plugged apps");
                    newLearned.setName("HEADPHONE_PLUGGED");
                    newLearned.setAction_performed("HEADPHONE_PLUGGED");
                    newLearned.setAction_performed_on(actual_values.toString());
                    newLearned.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    newLearned.setAutomate(false);
                    newLearned.setAutoLearnEnabled(false);
                    newLearned.setEnabled(true);
                    newLearned.setDescription("These are some apps you open after plug-in the headphone/ear-phones.");
                } else if ("HEADPHONE_UNPLUGGED".equals(categoryName)) {
                    newLearned.setDisplayName("Headphone unplugged apps");
                    newLearned.setName("HEADPHONE_UNPLUGGED");
                    newLearned.setAction_performed("HEADPHONE_UNPLUGGED");
                    newLearned.setAction_performed_on(actual_values.toString());
                    newLearned.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    newLearned.setAutomate(false);
                    newLearned.setAutoLearnEnabled(false);
                    newLearned.setEnabled(false);
                    newLearned.setDescription("These are some apps you open after un-plug the headphone/ear-phones.");
                } else if ("ALARM".equals(categoryName)) {
                    newLearned.setDisplayName("Alarm dismissed apps");
                    newLearned.setName("ALARM");
                    newLearned.setAction_performed("ALARM_DISMISS");
                    newLearned.setAction_performed_on(actual_values.toString());
                    newLearned.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    newLearned.setAutomate(false);
                    newLearned.setEnabled(true);
                    newLearned.setAutoLearnEnabled(false);
                    newLearned.setDescription("These are some apps you launch after you wake-up.");
                } else if ("MOBILE_DATA".equals(categoryName)) {
                    newLearned.setDisplayName("Mobile data enabled apps");
                    newLearned.setName("MOBILE_DATA");
                    newLearned.setAction_performed("MOBILE_DATA");
                    newLearned.setAction_performed_on(actual_values.toString());
                    newLearned.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    newLearned.setAutomate(false);
                    newLearned.setAutoLearnEnabled(false);
                    newLearned.setEnabled(true);
                    newLearned.setDescription("These are some apps you launch after you enable mobile data.");
                } else if ("BLUETOOTH_ENABLED".equals(categoryName)) {
                    newLearned.setDisplayName("Bluetooth enabled apps");
                    newLearned.setName("BLUETOOTH_ENABLED");
                    newLearned.setAction_performed("BLUETOOTH_ENABLED");
                    newLearned.setAction_performed_on(actual_values.toString());
                    newLearned.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    newLearned.setAutomate(false);
                    newLearned.setAutoLearnEnabled(false);
                    newLearned.setEnabled(true);
                    newLearned.setDescription("These are some apps you launch after you enable bluetooth.");
                } else if ("BLUETOOTH_DISABLED".equals(categoryName)) {
                    newLearned.setDisplayName("Bluetooth disabled apps");
                    newLearned.setName("BLUETOOTH_DISABLED");
                    newLearned.setAction_performed("BLUETOOTH_DISABLED");
                    newLearned.setAction_performed_on(actual_values.toString());
                    newLearned.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    newLearned.setAutomate(false);
                    newLearned.setEnabled(false);
                    newLearned.setAutoLearnEnabled(false);
                    newLearned.setDescription("These are some apps you launch after you disable bluetooth.");
                } else if ("CHARGING".equals(categoryName)) {
                    newLearned.setDisplayName("Charging apps");
                    newLearned.setName("CHARGING");
                    newLearned.setAction_performed("CHARGING");
                    newLearned.setAction_performed_on(actual_values.toString());
                    newLearned.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    newLearned.setAutomate(false);
                    newLearned.setEnabled(true);
                    newLearned.setAutoLearnEnabled(false);
                    newLearned.setDescription("These are some apps you launch while charging.");
                } else if ("NFC_ENABLED".equals(categoryName)) {
                    newLearned.setDisplayName("NFC enabled apps");
                    newLearned.setName("NFC_ENABLED");
                    newLearned.setAction_performed("NFC_ENABLED");
                    newLearned.setAction_performed_on(actual_values.toString());
                    newLearned.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    newLearned.setAutomate(false);
                    newLearned.setEnabled(true);
                    newLearned.setAutoLearnEnabled(false);
                    newLearned.setDescription("These are some apps you launch after you enable NFC.");
                } else if ("NFC_DISABLED".equals(categoryName)) {
                    newLearned.setDisplayName("NFC disabled apps");
                    newLearned.setName("NFC_DISABLED");
                    newLearned.setAction_performed("NFC_DISABLED");
                    newLearned.setAction_performed_on(actual_values.toString());
                    newLearned.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    newLearned.setAutomate(false);
                    newLearned.setEnabled(false);
                    newLearned.setAutoLearnEnabled(false);
                    newLearned.setDescription("These are some apps you launch after you disable NFC.");
                } else if ("PHONE_UNLOCKED".equals(categoryName)) {
                    newLearned.setDisplayName("Phone unlocked apps");
                    newLearned.setName("PHONE_UNLOCKED");
                    newLearned.setAction_performed("PHONE_UNLOCKED");
                    newLearned.setAction_performed_on(actual_values.toString());
                    newLearned.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    newLearned.setAutomate(false);
                    newLearned.setEnabled(true);
                    newLearned.setAutoLearnEnabled(false);
                    newLearned.setDescription("These are some apps you launch after you unlock the phone.");
                }
                // The same message goes to user levels 1, 2 and 3 so that each level's log view
                // lists it.
                DatabaseHelper.insertLog(new LogModel("LEARNED", newLearned.getDisplayName() + " learn complete.", System.currentTimeMillis(), "1"));
                DatabaseHelper.insertLog(new LogModel("LEARNED", newLearned.getDisplayName() + " learn complete.", System.currentTimeMillis(), "2"));
                DatabaseHelper.insertLog(new LogModel("LEARNED", newLearned.getDisplayName() + " learn complete.", System.currentTimeMillis(), "3"));
                DatabaseHelper.insertLearned(context, newLearned);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns 0 if something throws before the count loop, or the partial count if it throws
        // afterwards.
        return totalLearnedApps;
    }

    /**
     * Insert learn into the database
     */
    public static void insertLearned(Context context, LearnedModel learnedModel) {

        try {
            new DatabaseHelper(context);
            // Boolean getters go in as Booleans, which SQLite keeps as 1 or 0, the form
            // fetchLearned and updateLearn use.
            ContentValues cv = new ContentValues();

            cv.put(LEARNED_COL2, learnedModel.getName());
            cv.put(LEARNED_COL3, learnedModel.getAction_performed());
            cv.put(LEARNED_COL4, learnedModel.getAction_performed_on());
            cv.put(LEARNED_COL5, learnedModel.getLearn_date());
            cv.put(LEARNED_COL6, learnedModel.isAutomate());
            cv.put(LEARNED_COL7, learnedModel.isEnabled());
            cv.put(LEARNED_COL8, learnedModel.getDescription());
            cv.put(LEARNED_COL9, learnedModel.getDisplayName());
            cv.put(LEARNED_COL10, learnedModel.getCustomApps());
            cv.put(LEARNED_COL11, learnedModel.isAutoLearnEnabled());

            // SQLiteDatabase.insert reports a refused row, such as a duplicate name, by returning
            // -1 instead of throwing. The result is not checked, so callers that replace a
            // category delete its row first.
            db.insert(LEARNED_TABLE_NAME, null, cv);

            Log.d("mr_log", "Learned inserted : " + learnedModel.getName());
            stringBuffer = new StringBuffer();
            stringBuffer.append("Learned inserted : " + learnedModel.getName() + "\n");
            DatabaseHelper.insertLog(new LogModel("DATABASE", stringBuffer.toString(), System.currentTimeMillis(), "3"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get instance of database object and fetch all activities
     */
    public static StringBuffer fetchActivities(Context context) {

        // Replaces the shared buffer, dumps every activity row into it tab-separated, logs it at
        // level 3, and returns that same object. Later constructor calls keep appending to it
        // until another method replaces the field.
        stringBuffer = new StringBuffer();
        try {
            stringBuffer.append("DatabaseHelper:fetchActivities()\n");
            new DatabaseHelper(context);
            Cursor curs = db.rawQuery("SELECT * FROM " + ACTIVITY_TABLE_NAME + "", null);
            stringBuffer.append("DATABASE_QUERY:GET_ALL_ACTIVITY\n");
            stringBuffer.append("SELECT * FROM " + ACTIVITY_TABLE_NAME + "\n");
            stringBuffer.append("DATABASE_RESULT:GET_ALL_ACTIVITY\n");
            while (curs.moveToNext()) {
                Log.d("mr_log", curs.getString(0) + "\t" + curs.getString(1) + "\t" + curs.getString(2) + "\t" + curs.getString(3) + "\t" + curs.getString(4) + "\t" + curs.getString(5));
                stringBuffer.append(curs.getString(0) + "\t" + curs.getString(1) + "\t" + curs.getString(2) + "\t" + curs.getString(3) + "\t" + curs.getString(4) + "\t" + curs.getString(5) + "\n");
            }
            curs.close();
            DatabaseHelper.insertLog(new LogModel("DATABASE", stringBuffer.toString(), System.currentTimeMillis(), "3"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuffer;
    }

    /**
     * Fetch database object and fetch all learned
     */
    public static List<LearnedModel> fetchLearned(Context context) {

        LearnedModel learnedModel = new LearnedModel();
        List<LearnedModel> learnedModels = new ArrayList<>();
        try {

            // Opens nothing itself, so it needs db from an earlier constructor call; if db is null
            // the exception is caught and an empty list is returned. CALL, PARKING_LOCATION and
            // PROFILE_TIME_BASED rows are left out because they have their own fetch methods.
            // learn_date holds millisecond numbers, so the order is oldest first.
            Cursor curs = db.rawQuery("SELECT * FROM " + LEARNED_TABLE_NAME + " WHERE name != 'CALL' AND name != 'PARKING_LOCATION' AND name != 'PROFILE_TIME_BASED' ORDER BY learn_date  ", null);
            StringBuffer stringBuffer = new StringBuffer("\n----------------- Learned -------------------\n");
            while (curs.moveToNext()) {
                Log.d("mr_log", curs.getString(0) + "\t" + curs.getString(1) + "\t" + curs.getString(2) + "\t" + curs.getString(3) + "\t" + curs.getString(4));
                stringBuffer.append(curs.getString(0) + "\t" + curs.getString(1) + "\t" + curs.getString(2) + "\t" + curs.getString(3) + "\t" + curs.getString(4) + "isAutomate:" + curs.getString(5) + "\tisEnabled:" + curs.getString(6) + "\t" + curs.getString(7) + "\t\n");
                learnedModel = new LearnedModel();
                learnedModel.setName(curs.getString(1));
                learnedModel.setAction_performed(curs.getString(2));
                learnedModel.setAction_performed_on(curs.getString(3));
                learnedModel.setLearn_date(curs.getString(4));
                // Flags count as true only when the stored text is "1", as written by
                // insertLearned and updateLearn.
                learnedModel.setAutomate("1".equals(curs.getString(5)));
                learnedModel.setEnabled("1".equals(curs.getString(6)));
                learnedModel.setDescription(curs.getString(7));
                learnedModel.setDisplayName(curs.getString(8));
                learnedModel.setCustomApps(curs.getString(9));
                learnedModel.setAutoLearnEnabled("1".equals(curs.getString(10)));

                learnedModels.add(learnedModel);
            }
            curs.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return learnedModels;
    }

    /**
     * Fetches the learned parking location
     */
    public static LearnedModel fetchLearnedParkingLocation(Context context) {

        // Returns an empty model, not null, when no PARKING_LOCATION row exists; only the first
        // matching row is read.
        LearnedModel learnedModel = new LearnedModel();
        try {
            new DatabaseHelper(context);
            Cursor curs = db.rawQuery("SELECT * FROM " + LEARNED_TABLE_NAME + " WHERE name = 'PARKING_LOCATION'", null);
            StringBuffer stringBuffer = new StringBuffer("\n----------------- Learned -------------------\n");
            if (curs.moveToNext()) {
                learnedModel = new LearnedModel();
                learnedModel.setName(curs.getString(1));
                learnedModel.setAction_performed(curs.getString(2));
                learnedModel.setAction_performed_on(curs.getString(3));
                learnedModel.setLearn_date(curs.getString(4));
                learnedModel.setEnabled("1".equals(curs.getString(6)));
                learnedModel.setDescription(curs.getString(7));
                learnedModel.setDisplayName(curs.getString(8));
            }
            curs.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return learnedModel;
    }

    /**
     * Fetches custom apps
     */
    public static List<String> fetchLearnedCustomApps(Context context, String name) {

        List<String> customs = new ArrayList<>();

        try {
            new DatabaseHelper(context);
            // Matched by display name, not by name, which is the key addCustomApp passes.
            String query = "SELECT custom_apps FROM " + LEARNED_TABLE_NAME + " WHERE display_name = ?";
            Cursor curs = db.rawQuery(query, new String[]{name});
            if (curs.moveToNext()) {
                if (curs.getString(0) != null) {

                    // "a,b" yields [a, b] and "a" yields [a]; a NULL column leaves the list empty.
                    if (curs.getString(0).contains(",")) {
                        String[] splitCustoms = curs.getString(0).split(",");
                        for (String custom : splitCustoms) {
                            customs.add(custom);
                        }
                    } else {
                        customs.add(curs.getString(0));
                    }
                }
            }
            curs.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return customs;
    }

    /**
     * update learned
     */
    public static void updateLearn(Context context, LearnedModel learnedModel) {

        try {
            new DatabaseHelper(context);
            // Writes '1'/'0', the same text insertLearned's Booleans produce, so fetchLearned
            // reads the new values correctly. Rows are matched by name.
            String query = "UPDATE " + LEARNED_TABLE_NAME + " SET " + LEARNED_COL7 + " = " + (learnedModel.isEnabled() ? "'1'" : "'0'") + ", " + LEARNED_COL6 + " = " + (!learnedModel.isAutomate() ? "'0'" : "'1'") + " WHERE " + LEARNED_COL2 + " = ?";
            db.execSQL(query, new Object[]{learnedModel.getName()});
            Log.d("mr_log", "What to learn updated :> " + learnedModel.getName() + ":" + learnedModel.isEnabled());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update learned auto learned feature
     */
    public static void updateAutoLearn(Context context, LearnedModel learnedModel) {

        try {
            new DatabaseHelper(context);
            // Changes only is_auto_learn_enabled; insertActivity reads this flag when deciding
            // whether to store and relearn.
            String query = "UPDATE " + LEARNED_TABLE_NAME + " SET " + LEARNED_COL11 + " = " + (learnedModel.isAutoLearnEnabled() ? "'1'" : "'0'") + " WHERE " + LEARNED_COL2 + " = ?";
            db.execSQL(query, new Object[]{learnedModel.getName()});
            Log.d("mr_log", "Auto learn updated :> " + learnedModel.getName() + ":" + learnedModel.isEnabled());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update learned profile mode
     */
    public static void updateLearnProfile(Context context, ProfileModel profileModel) {

        try {
            Log.d("mr_log_profile", "test2");
            new DatabaseHelper(context);
            String query = "UPDATE " + LEARNED_PROFILE_TIME_TABLE_NAME + " SET " + LEARNED_PROFILE_TIME_COL6 + " = ?, " + LEARNED_PROFILE_TIME_COL5 + " = ? WHERE " + LEARNED_PROFILE_TIME_COL2 + " = ? AND " + LEARNED_PROFILE_TIME_COL3 + " = ? AND " + LEARNED_PROFILE_TIME_COL4 + " = ?";
            // Writes "true"/"false" strings, which fetchLearnedProfile parses back. The row is
            // found by mode, day and hour together.
            db.execSQL(query, new Object[]{String.valueOf(profileModel.isDisabled()), String.valueOf(profileModel.getAutomated()), profileModel.getMode(), profileModel.getDayOfWeek(), profileModel.getHourOfDay()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Insert call log
     */
    public static void insertCallLog(Context context, CallLogModel callLog) {

        try {
            // Opens nothing itself, so an earlier constructor call must have set db.
            ContentValues registers = new ContentValues();
            registers.put("number", callLog.getNumber());
            registers.put("call_type", callLog.getCallType());
            registers.put("date", callLog.getDate());
            registers.put("duration", callLog.getDuration());
            registers.put("name", callLog.getName());
            registers.put("photoId", callLog.getPhotoId());
            db.insert("call_log", null, registers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  Get instance of database object , calculate call frequencies and learn call log
     */
    public static void learnCallLog(Context context) {

        // Rebuilds all call learning: it clears learned contacts and CALL REMINDER schedulers,
        // then for each name with more than three calls measures the day gaps between answered
        // calls, the most common time bucket and the most common weekday. Contacts with at least
        // three gaps averaging at most 8 days are stored through insertLearnedCallLog, which also
        // schedules their reminder.
        try {

            // Runs before the constructor call, which is fine because deleteLearnedCallLog
            // constructs one itself.
            deleteLearnedCallLog(context);
            long maxDate = 0;
            new DatabaseHelper(context);
            StringBuffer values = new StringBuffer("");
            Intent intent = new Intent();
            intent.setAction("asd.action.stop.repeating.call.reminder");
            // Stops the repeating reminders before the scheduler rows and learned contacts are
            // rebuilt.
            mContext.sendBroadcast(intent);
            deleteScheduler(context, "CALL REMINDER");
            // HAVING counts every call, unanswered ones too. Because of max(date), SQLite takes
            // number and photoId from each name's newest call.
            String callLogQuery = "SELECT name, max(date),number,photoId FROM " + CALL_LOG_TABLE_NAME + "   GROUP BY name HAVING COUNT(1) > 3 ORDER BY date DESC ";
            Log.d("mr_log", callLogQuery);
            Cursor call_log = db.rawQuery(callLogQuery, null);
            int totalContacts = 0;

            values.append("\n----------------- CALL LOG FREQUENCY BY NAMES -------------------\n\n");

            while (call_log.moveToNext()) {

                Calendar call_calendar = Calendar.getInstance();
                List<Long> diff_between_two = new ArrayList<>();
                List<Long> call_duration = new ArrayList<>();
                Map<Integer, Integer> days = new HashMap<>();
                Map<Integer, Integer> timings = new HashMap<>();
                int frequent_calling_day = 1;
                int calling_day_frequency = 0;
                int frequent_calling_time = 0;
                int calling_time_frequency = 0;
                long avg_frequency = 0, avg_duration = 0, sum_frequency = 0, sum_duration = 0;
                // Newest first, answered calls only; the gap logic below depends on this order.
                String query = "SELECT date,duration FROM " + CALL_LOG_TABLE_NAME + " WHERE name = ? AND duration != 0  ORDER BY date DESC ";
                // A NULL name turns into the text "null" here, which matches no stored name.
                Cursor call_frequency_cursor = db.rawQuery(query, new String[]{String.valueOf(call_log.getString(0))});
                maxDate = 0;
                int optimized_hour = 0;

                while (call_frequency_cursor.moveToNext()) {

                    long timeMiliSeconds = call_frequency_cursor.getLong(0);
                    call_calendar.setTimeInMillis(timeMiliSeconds);

                    // Gaps are whole days between local midnights. If today is day 20 and calls
                    // fall on days 20, 17, 17 and 10, the day-20 call gives 0 and is skipped,
                    // leaving maxDate at 0; day 17 gives 3 from today; the second day-17 call
                    // gives 0 and is skipped; day 10 gives 7. The gaps are [3, 7].
                    if (maxDate == 0) {
                        long diff = truncDate(System.currentTimeMillis()) - truncDate(timeMiliSeconds);
                        diff = diff / 1000 / 60 / 60 / 24;
                        if (diff != 0) {
                            diff_between_two.add(diff);
                            call_duration.add(call_frequency_cursor.getLong(1));
                        } else {
                            // Skipping here also keeps same-day calls out of the hour and weekday
                            // tallies and leaves maxDate unchanged.
                            continue;
                        }
                    } else {
                        long diff = truncDate(maxDate) - truncDate(timeMiliSeconds);
                        diff = diff / 1000 / 60 / 60 / 24;
                        if (diff != 0) {
                            diff_between_two.add(diff);
                            call_duration.add(call_frequency_cursor.getLong(1));
                        } else {
                            continue;
                        }
                    }

                    maxDate = timeMiliSeconds;

                    try {
                        // HashMap.get returns null for a new bucket, so adding 1 throws and the
                        // catch stores 1; each later hit increments.
                        timings.put(getOptimizedHour(call_calendar.get(Calendar.HOUR_OF_DAY)), timings.get(getOptimizedHour(call_calendar.get(Calendar.HOUR_OF_DAY))) + 1);
                    } catch (Exception e) {
                        try {
                            timings.put(getOptimizedHour(call_calendar.get(Calendar.HOUR_OF_DAY)), 1);
                        } catch (Exception e1) {
                            break;
                        }
                    }

                    try {
                        days.put(call_calendar.get(Calendar.DAY_OF_WEEK), days.get(call_calendar.get(Calendar.DAY_OF_WEEK)) + 1);
                    } catch (Exception e) {
                        try {
                            days.put(call_calendar.get(Calendar.DAY_OF_WEEK), 1);
                        } catch (Exception e1) {
                            break;
                        }
                    }
                }
                call_frequency_cursor.close();

                for (long i : diff_between_two) {
                    sum_frequency += i;
                }

                for (long i : call_duration) {
                    sum_duration += i;
                }

                // Picks the busiest of the six time buckets. Because of <=, a tie goes to the
                // later bucket, so {1:2, 3:2} gives 3. Missing buckets throw, are caught and
                // skipped; with none the result stays bucket 0.
                for (int i = 0; i <= 5; i++) {
                    try {
                        if (calling_time_frequency <= timings.get(i)) {
                            calling_time_frequency = timings.get(i);
                            frequent_calling_time = i;
                        }
                    } catch (Exception e) {

                    }
                }

                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Ties go to the later day, and
                // with no entries the day stays 1.
                for (int i = 1; i <= 7; i++) {
                    try {
                        if (calling_day_frequency <= days.get(i)) {
                            calling_day_frequency = days.get(i);
                            frequent_calling_day = i;
                        }
                    } catch (Exception e) {

                    }
                }

                // Also prevents the divisions below from dividing by zero.
                if (diff_between_two.size() == 0) {
                    continue;
                }

                // Integer division: gaps [3, 7, 5] average 15 / 3 = 5 days. Both lists grow
                // together, so they have the same size.
                avg_frequency = sum_frequency / diff_between_two.size();
                avg_duration = sum_duration / call_duration.size();

                // Keeps only contacts with at least three gaps whose average is eight days or
                // less.
                if (diff_between_two.size() < 3 || avg_frequency > 8) {
                    continue;
                }

                // Turns the bucket back into its first hour (0, 5, 9, 13, 17, 21), matching the
                // ranges in getOptimizedHour.
                switch (frequent_calling_time) {
                    case 0:
                        optimized_hour = 0;
                        break;
                    case 1:
                        optimized_hour = 5;
                        break;
                    case 2:
                        optimized_hour = 9;
                        break;
                    case 3:
                        optimized_hour = 13;
                        break;
                    case 4:
                        optimized_hour = 17;
                        break;
                    case 5:
                        optimized_hour = 21;
                        break;
                }

                values.append("\t" + call_log.getString(0) + "\n");
                // Hours up to 12 print as they are with AM and later ones minus 12 with PM: 0
                // gives "0:00AM", 9 gives "9:00AM", 13 gives "1:00PM". insertLearnedCallLog parses
                // this exact form.
                values.append("\t" + call_log.getString(2) + "\t" + (optimized_hour <= 12 ? optimized_hour : optimized_hour - 12) + ":00" + (optimized_hour <= 12 ? "AM" : "PM") + "\t\t" + avg_frequency + "\t" + getDayName(frequent_calling_day) + "\n\n");
                insertLearnedCallLog(context, call_log.getString(0), call_log.getString(2), getDayName(frequent_calling_day), (optimized_hour <= 12 ? optimized_hour : optimized_hour - 12) + ":00" + (optimized_hour <= 12 ? "AM" : "PM"), avg_frequency, call_log.getString(3), avg_duration);
                totalContacts++;
            }
            call_log.close();

            // When no contact qualifies, the CALL learned row is left as it was.
            if (totalContacts != 0) {
                deleteLearned(context, "CALL");
                LearnedModel learnedModel = new LearnedModel();
                learnedModel.setDisplayName("Calls");
                learnedModel.setName("CALL");
                learnedModel.setDescription("These are the peoples you usually talk to. We'll remind you to get in touch with them. Given information is general calling day, time and frequency of calling in days. Long press to acivate/deactivate the call reminder.");
                learnedModel.setEnabled(true);
                learnedModel.setAutoLearnEnabled(false);
                learnedModel.setLearn_date(String.valueOf(System.currentTimeMillis()));
                insertLearned(context, learnedModel);
                insertLog(new LogModel("CALL", "Call learn complete.", System.currentTimeMillis(), "1"));
                insertLog(new LogModel("CALL", "Call learn complete.", System.currentTimeMillis(), "2"));
                insertLog(new LogModel("CALL", "Call learn complete.", System.currentTimeMillis(), "3"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rerurns the day name for the given number
     */
    public static String getDayName(int day) {

        // Maps Calendar day constants to the three-letter names insertLearnedCallLog matches; any
        // other number gives "SUN".
        try {
            switch (day) {
                case Calendar.SUNDAY:
                    return "SUN";
                case Calendar.MONDAY:
                    return "MON";
                case Calendar.TUESDAY:
                    return "TUE";
                case Calendar.WEDNESDAY:
                    return "WED";
                case Calendar.THURSDAY:
                    return "THU";
                case Calendar.FRIDAY:
                    return "FRI";
                case Calendar.SATURDAY:
                    return "SAT";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "SUN";
    }

    /**
     * Return milliseconds after truncating date
     */
    public static long truncDate(long date) {

        // Clears the time of day in local time, so two instants on the same calendar day return
        // the same value and their difference is a whole number of days.
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            date = cal.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Insert learn call log
     */
    public static void insertLearnedCallLog(Context context, String name, String number, String avgCallingDay, String avgCallTime, Long callingFrequency, String photoId, Long avgDuration) {

        // Stores one learned contact and schedules its repeating reminder. The first run is set to
        // the learned weekday and hour in the current week, then moved forward by callingFrequency
        // days until it lies in the future. callingFrequency must be positive or that loop does
        // not end; learnCallLog only passes averages of non-zero gaps.
        try {

            Calendar calendar = Calendar.getInstance();
            String[] splits = new String[]{};
            String amOrPm = null;
            new DatabaseHelper(context);
            ContentValues cv = new ContentValues();
            cv.put(LEARNED_CALL_LOG_COL2, name);
            cv.put(LEARNED_CALL_LOG_COL4, number);
            cv.put(LEARNED_CALL_LOG_COL9, avgCallingDay);
            cv.put(LEARNED_CALL_LOG_COL8, avgCallTime);
            cv.put(LEARNED_CALL_LOG_COL5, callingFrequency);
            cv.put(LEARNED_CALL_LOG_COL3, photoId);
            cv.put(LEARNED_CALL_LOG_COL7, avgDuration);
            db.insert(LEARNED_CALL_LOG_TABLE_NAME, null, cv);

            try {
                // "9:00AM" splits into ["9", "00AM"], and substring(2) of the second part gives
                // "AM".
                splits = avgCallTime.split(":");
                amOrPm = splits[1].substring(2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            calendar.setTimeInMillis(System.currentTimeMillis());

            // Setting DAY_OF_WEEK keeps the calendar inside its current week, so the result may be
            // earlier than now; the loop below then moves it forward.
            if ("SUN".equals(avgCallingDay)) {
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            } else if ("MON".equals(avgCallingDay)) {
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            } else if ("TUE".equals(avgCallingDay)) {
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
            } else if ("WED".equals(avgCallingDay)) {
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
            } else if ("THU".equals(avgCallingDay)) {
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
            } else if ("FRI".equals(avgCallingDay)) {
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
            } else if ("SAT".equals(avgCallingDay)) {
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            }

            // HOUR is the 12-hour field, so "0:00AM" becomes midnight and "1:00PM" becomes 13:00
            // once AM_PM is set.
            calendar.set(Calendar.HOUR, Integer.parseInt(splits[0]));
            calendar.set(Calendar.AM_PM, "AM".equals(amOrPm) ? Calendar.AM : Calendar.PM);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            // With a frequency of 5 and a start two days ago, one step puts the reminder three
            // days from now.
            while (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.add(Calendar.DATE, Integer.parseInt(callingFrequency.toString()));
            }

            Log.d("mr_log", Integer.parseInt(splits[0]) + " " + (!"AM".equals(amOrPm) ? 1 : 0));

            // If the contact's name, upper-cased, equals one of these words exactly, the message
            // reads "call to your <name>"; a contact named "Mom" matches "MOM".
            List<String> secretaryContacts = new ArrayList<String>();
            secretaryContacts.add("DAD");
            secretaryContacts.add("PAPA");
            secretaryContacts.add("FATHER");
            secretaryContacts.add("PAPPA");
            secretaryContacts.add("BABA");
            secretaryContacts.add("MOM");
            secretaryContacts.add("MOMMY");
            secretaryContacts.add("AAI");
            secretaryContacts.add("MAA");
            secretaryContacts.add("SISTER");
            secretaryContacts.add("SIS");
            secretaryContacts.add("TAI");
            secretaryContacts.add("DIDI");
            secretaryContacts.add("BROTHER");
            secretaryContacts.add("BRO");
            secretaryContacts.add("DADA");
            secretaryContacts.add("BHAU");
            secretaryContacts.add("BHAIYYA");
            secretaryContacts.add("AUNTY");
            secretaryContacts.add("AUNT");
            secretaryContacts.add("KAKU");
            secretaryContacts.add("CHACHI");
            secretaryContacts.add("UNCLE");
            secretaryContacts.add("KAKA");
            secretaryContacts.add("CHACHA");
            secretaryContacts.add("WIFE");
            secretaryContacts.add("WIFEY");
            secretaryContacts.add("HUSBUND");
            secretaryContacts.add("HOBBIE");
            secretaryContacts.add("HUBBY");
            secretaryContacts.add("DAUGHTER");
            secretaryContacts.add("SON");
            secretaryContacts.add("BACCHA");
            secretaryContacts.add("PILLU");
            secretaryContacts.add("GIRLFRIEND");
            secretaryContacts.add("SHONA");
            secretaryContacts.add("CHAVI");
            secretaryContacts.add("GF");
            secretaryContacts.add("BOYFRIEND");
            secretaryContacts.add("CHAVA");
            secretaryContacts.add("DEAR");
            secretaryContacts.add("BF");
            secretaryContacts.add("GRANDMOTHER");
            secretaryContacts.add("DADI");
            secretaryContacts.add("AAJI");
            secretaryContacts.add("GRANDFATHER");
            secretaryContacts.add("DADAJI");
            secretaryContacts.add("AAJOBA");
            secretaryContacts.add("LOVE");

            SchedulerModel scheduler = new SchedulerModel();
            scheduler.setName("CALL REMINDER");
            scheduler.setAction_name("asd.action.start.repeating.call.reminder");
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Log.d("mr_log", ft.format(new Date(callingFrequency * 86400000L + System.currentTimeMillis())));
            // Days to milliseconds: a frequency of 5 gives 432,000,000 ms.
            scheduler.setInterval(callingFrequency * 86400000L);
            // Contacts stored as "Unknown Number" are shown by their number instead.
            scheduler.setDescription("Reminder to make call to " + ("Unknown Number".equals(name) ? number.toString() : name) + ".");
            scheduler.setIsEnabled("true");
            // The data field is a comma-separated list of key:value pairs: number, title and
            // message.
            scheduler.setData("number:" + number + ",title:Call Reminder" + ",message:Do you want to call " + (secretaryContacts.contains(name.toUpperCase()) ? "to your " : "") + ("Unknown Number".equals(name) ? number.toString() : name) + " ?");
            scheduler.setTime_of_execution(calendar.getTimeInMillis());

            // Each qualifying contact adds its own CALL REMINDER row; learnCallLog removes all of
            // them before relearning.
            insertScheduler(mContext, scheduler);
            insertLog(new LogModel("SERVICE", "Name :: " + name, System.currentTimeMillis(), "3"));

            Intent intent = new Intent();
            intent.putExtra("interval", callingFrequency * 86400000L);
            intent.putExtra("timeOfexecution", calendar.getTimeInMillis());
            intent.putExtra("title", "Call Reminder");
            intent.putExtra("number", number);
            intent.putExtra("message", "Do you want to call " + (!secretaryContacts.contains(name.toUpperCase()) ? "" : "to your ") + ("Unknown Number".equals(name) ? number.toString() : name) + " ?");
            intent.setAction("asd.action.start.repeating.call.reminder");
            // Starts the repeating reminder with the same interval and first time as the scheduler
            // row.
            mContext.sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Delete learned call log
     */
    public static void deleteLearnedCallLog(Context context) {

        try {
            new DatabaseHelper(context);
            // Empties the whole table; learnCallLog calls this before relearning.
            db.execSQL("DELETE FROM " + LEARNED_CALL_LOG_TABLE_NAME);
            Log.d("mr_log", "Call log Learned deleted !!! ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete learned call log by number
     */
    public static void deleteLearnedCallLogByNumber(Context context, String number) {

        try {
            new DatabaseHelper(context);
            // Removes every learned contact with that number.
            db.execSQL("DELETE FROM " + LEARNED_CALL_LOG_TABLE_NAME + " WHERE number = ?", new Object[]{number});
            Log.d("mr_log", "Call log Learned deleted number : " + number);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete learned profile time base
     */
    public static void deleteLearnedTimeBasedProfile(Context context, String dayOfWeek, String profileMode, Long hourOfDay) {

        try {
            new DatabaseHelper(context);
            // The parameters go in as mode, day, hour, while the method takes day first;
            // xmlToDatabase passes them in the method's order.
            String query = "DELETE FROM " + LEARNED_PROFILE_TIME_TABLE_NAME + " WHERE mode = ? AND " + " dayOfWeek = ? AND " + " hourOfDay = ?";
            db.execSQL(query, new Object[]{profileMode, dayOfWeek, hourOfDay});
            Log.d("mr_log", "Profile deleted : DayOfWeek:" + dayOfWeek + " Profile:" + profileMode + " HourOfDay:" + hourOfDay);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Delete call log
     */
    public static void deleteCallLog(Context context) {

        try {
            new DatabaseHelper(context);
            // Empties the raw call history that learnCallLog reads from.
            db.execSQL("DELETE FROM " + CALL_LOG_TABLE_NAME);
            Log.d("mr_log", "Call log deleted !!! ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetch call log contacts
     */
    public static List<CallLogModel> fetchLearnedCallLogContacts(Context context) {

        CallLogModel callLogModel = new CallLogModel();
        List<CallLogModel> callLogModels = new ArrayList<>();

        try {

            // Needs db from an earlier constructor call. Ascending calling_frequency lists the
            // shortest average gap first.
            Cursor curs = db.rawQuery("SELECT * FROM " + LEARNED_CALL_LOG_TABLE_NAME + " ORDER BY calling_frequency  ", null);
            StringBuffer stringBuffer = new StringBuffer("\n----------------- Learned Call Log-------------------\n");
            while (curs.moveToNext()) {
                Log.d("mr_log", curs.getString(0) + "\t" + curs.getString(1) + "\t" + curs.getString(2) + "\t" + curs.getString(3) + "\t" + curs.getString(4) + curs.getString(5) + "\t" + curs.getString(6) + "\t" + curs.getString(7) + "\t" + curs.getString(8) + "\t");
                stringBuffer.append(curs.getString(0) + "\t" + curs.getString(1) + "\t" + curs.getString(2) + "\t" + curs.getString(3) + "\t" + curs.getString(4) + curs.getString(5) + "\t" + curs.getString(6) + "\t" + curs.getString(7) + "\t" + curs.getString(8) + "\n");
                callLogModel = new CallLogModel();
                callLogModel.setName(curs.getString(1));
                callLogModel.setPhotoId(curs.getString(2));
                callLogModel.setNumber(curs.getString(3));
                // Column 5, last_call_time, is not read into the model.
                callLogModel.setCallingFrequency(curs.getInt(4));
                callLogModel.setAvgDuration(curs.getLong(6));
                callLogModel.setAvgCallTime(curs.getString(7));
                callLogModel.setAvgCallingDay(curs.getString(8));
                callLogModel.setAvgCallingDay(curs.getString(8));
                callLogModels.add(callLogModel);
            }
            curs.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return callLogModels;
    }

    /**
     * Fetch learned call log details
     */
    public static LearnedModel fetchLearnedCallLogDetails(Context context) {

        LearnedModel learnedModel = null;
        try {
            // Returns null when no CALL row exists, unlike fetchLearnedParkingLocation, which
            // returns an empty model.
            Cursor curs = db.rawQuery("SELECT * FROM " + LEARNED_TABLE_NAME + " WHERE name = 'CALL' ", null);
            StringBuffer stringBuffer = new StringBuffer("\n-----------------Call Log Learned Details-------------------\n");
            if (curs != null && curs.getCount() > 0) {
                if (curs.moveToFirst()) {
                    Log.d("mr_log", curs.getString(0) + "\t" + curs.getString(1) + "\t" + curs.getString(2) + "\t" + curs.getString(3) + "\t" + curs.getString(4));
                    stringBuffer.append(curs.getString(0) + "\t" + curs.getString(1) + "\t" + curs.getString(2) + "\t" + curs.getString(3) + "\t" + curs.getString(4) + "isAutomate:" + curs.getString(5) + "\tisEnabled:" + curs.getString(6) + "\t" + curs.getString(7) + "\t\n");
                    learnedModel = new LearnedModel();
                    learnedModel.setName(curs.getString(1));
                    learnedModel.setAction_performed(curs.getString(2));
                    learnedModel.setAction_performed_on(curs.getString(3));
                    learnedModel.setLearn_date(curs.getString(4));
                    learnedModel.setAutomate("1".equals(curs.getString(5)));
                    learnedModel.setEnabled("1".equals(curs.getString(6)));
                    learnedModel.setDescription(curs.getString(7));
                    learnedModel.setDisplayName(curs.getString(8));
                }
            }
            curs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return learnedModel;
    }

    /**
     * delete activity log for uninstalled app
     */
    public static void deleteActivityLogForUninstalledApp(Context context, String packageName) {

        // The package name goes with the thread's own instance to the UninstallThread branch of
        // run(), which waits a minute before acting.
        try {
            // Each call makes its own instance carrying its package name, so two pending cleanups
            // keep separate names.
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.packageName = packageName;
            thread = new Thread(dbHelper);
            thread.setName("UninstallThread");
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * profile change thread
     */
    public static void profileChangeThread(Context context) {

        // Runs the profileThread branch of run(), which samples the ringer mode five seconds later
        // and relearns ringer slots.
        try {
            Log.d("mr_log_profile", "test3");
            mContext = context;
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            thread = new Thread(dbHelper);
            thread.setName("profileThread");
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete activity log
     */
    public static void deleteActivityLog() {

        try {
            // Needs db from an earlier call. AUTOINCREMENT keeps counting after the delete, so new
            // rows do not reuse old ids.
            db.execSQL("DELETE FROM " + ACTIVITY_TABLE_NAME);
            Log.d("mr_log", "Activity log deleted.");
            DatabaseHelper.insertLog(new LogModel("DELETE", "DatabaseHelper.deleteActivityLog()", System.currentTimeMillis(), "3"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Export data to xml
     */
    public static void exportToXml(Context context, File myFolder) {

        try {
            // Fields are set before the thread starts because run() reads exportFolder, mContext
            // and progressDialog from them.
            exportFolder = myFolder;
            mContext = context;
            // The starting maximum of 150 is replaced by the real row count once run() has queried
            // the tables.
            progressDialog = new MaterialDialog.Builder(context).title("Backup").content("Please wait...").contentGravity(GravityEnum.CENTER).progress(false, 150, true).cancelable(false).show();
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            thread = new Thread(dbHelper);
            thread.setName("ExportThread");
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Do auto backup
     */
    public static void doAutoBackup(Context context, File myFolder) {

        try {
            mContext = context;
            // Auto backup logs its start here because run() logs "Backup started" only when a
            // dialog is present.
            insertLog(new LogModel("AUTO BACKUP", "Auto Backup started.", System.currentTimeMillis(), "3"));
            insertLog(new LogModel("AUTO BACKUP", "Auto Backup started.", System.currentTimeMillis(), "2"));
            insertLog(new LogModel("AUTO BACKUP", "Auto Backup started.", System.currentTimeMillis(), "1"));
            Log.d("mr_log", "Auto Backup started.");
            exportFolder = myFolder;
            // No dialog, so run() takes this for an auto backup whatever ran before it.
            progressDialog = null;
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            thread = new Thread(dbHelper);
            thread.setName("ExportThread");
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Imort data from xml
     */
    public static void importFromXml(Context context, File destinationFile) {

        try {
            // Fields are set before starting, since the ImportThread branch reads importFile and
            // mContext from them.
            importFile = destinationFile;
            mContext = context;
            try {
                progressDialog = new MaterialDialog.Builder(context)
                        .title("Restore")
                        .content("Please wait...")
                        .contentGravity(GravityEnum.CENTER)
                        .progress(true, 0)
                        .cancelable(false)
                        .show();
                // The import branch dismisses the dialog only while this is true; if showing the
                // dialog throws, the flag is not set and the restore still runs.
                isForeground = true;
               } catch (Exception e) {
                e.printStackTrace();
            }

            DatabaseHelper dbHelper = new DatabaseHelper(context);
            thread = new Thread(dbHelper);
            thread.setName("ImportThread");
            thread.start();
         } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a thread that waits for the intro screen
     */
    public static void incrementShowCaseId(Context context) {

        try {
            // The thread started here reaches the WaitThreadForIntroScreen branch of run(), which
            // only sleeps half a second.
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            thread = new Thread(dbHelper);
            thread.setName("WaitThreadForIntroScreen");
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Never called while the helper is opened at version 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void run() {

        // Each branch matches a name given by one of the starter methods above: ExportThread,
        // ImportThread, UninstallThread, profileThread or WaitThreadForIntroScreen.
        try {
            // Writes the last 60 days of activity, all shared preferences, all learned rows and
            // all profile rows into one XML string, then to a new time-stamped file. Call log,
            // learned call log and scheduler tables are not exported.
            if ("ExportThread".equals(thread.getName())) {
                if (null != progressDialog) {
                    insertLog(new LogModel("EXPORT", "Backup started.", System.currentTimeMillis(), "1"));
                    insertLog(new LogModel("EXPORT", "Backup started", System.currentTimeMillis(), "2"));
                    insertLog(new LogModel("EXPORT", "Backup started", System.currentTimeMillis(), "3"));
                }
                FileOutputStream fos;
                XmlSerializer serializer = null;
                StringWriter stringWriter = null;
                try {
                    Date todayDate = new Date();
                    todayDate.setTime(System.currentTimeMillis());
                    // The 12-hour time with AM/PM and seconds makes each backup name distinct
                    // unless two backups start in the same second.
                    String fileName = "Mr.Intelligent_BackUp " + new SimpleDateFormat("dd-MM-yy hh:mm:ss aa").format(todayDate) + ".xml";
                    Log.d("mr_log", exportFolder.getAbsolutePath() + "/" + fileName);
                    // Reopens db from mContext, because this runs on a new thread after other
                    // calls may have changed the shared state.
                    new DatabaseHelper(mContext);
                    fos = new FileOutputStream(exportFolder.getAbsolutePath() + "/" + fileName);
                    serializer = Xml.newSerializer();
                    stringWriter = new StringWriter();
                    serializer.setOutput(stringWriter);
                    // The document is built in memory in stringWriter and written to fos only
                    // after all rows, so the file stays empty if something fails first.
                    serializer.startDocument("UTF-8", true);
                    String activity = "SELECT * FROM " + ACTIVITY_TABLE_NAME + " WHERE date >= (" + System.currentTimeMillis() + " - (1000*60*60*24*60))";
                    Cursor activityCursor = db.rawQuery(activity, null);
                    Cursor learnedCursor = db.rawQuery("SELECT * FROM " + LEARNED_TABLE_NAME, null);
                    Cursor profileCursor = db.rawQuery("SELECT * FROM " + LEARNED_PROFILE_TIME_TABLE_NAME, null);
                    if (null != progressDialog) {
                        // One step per exported row plus one for the preferences block.
                        progressDialog.setMaxProgress(activityCursor.getCount() + learnedCursor.getCount() + profileCursor.getCount() + 1);
                    }
                    while (activityCursor.moveToNext()) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                        }
                        try {
                            serializer.startTag(null, "activity_log");

                            serializer.startTag(null, "id");
                            // NULL columns are written as a single space, so every field yields a
                            // text event on import and xmlToDatabase finds each value at its
                            // position. The " " comes back as text, not as NULL.
                            serializer.text(activityCursor.getString(0) == null ? " " : activityCursor.getString(0));
                            serializer.endTag(null, "id");

                            serializer.startTag(null, "name");
                            serializer.text(activityCursor.getString(1) == null ? " " : activityCursor.getString(1));
                            serializer.endTag(null, "name");

                            serializer.startTag(null, "action_performed");
                            serializer.text(activityCursor.getString(2) == null ? " " : activityCursor.getString(2));
                            serializer.endTag(null, "action_performed");

                            serializer.startTag(null, "action_performed_on");
                            serializer.text(activityCursor.getString(3) == null ? " " : activityCursor.getString(3));
                            serializer.endTag(null, "action_performed_on");

                            serializer.startTag(null, "state");
                            serializer.text(activityCursor.getString(4) == null ? " " : activityCursor.getString(4));
                            serializer.endTag(null, "state");

                            serializer.startTag(null, "date");
                            serializer.text(activityCursor.getString(5) == null ? " " : activityCursor.getString(5));
                            serializer.endTag(null, "date");

                            serializer.endTag(null, "activity_log");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (null != progressDialog) {
                            progressDialog.incrementProgress(1);
                        }
                    }
                    activityCursor.close();
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                    }
                    Map<String, ?> preferences;
                    try {
                        preferences = PreferenceManager.getDefaultSharedPreferences(mContext).getAll();
                        if (preferences != null && preferences.size() > 0) {
                            // Each preference becomes an element named by its key, placed between
                            // the activity rows and the learned rows; the import watches for this
                            // tag to switch into preference mode.
                            serializer.startTag(null, "SHARED_PREFERENCES");
                            for (Map.Entry<String, ?> entry : preferences.entrySet()) {
                                serializer.startTag(null, entry.getKey());
                                // The value is followed by its class, for example "true,class
                                // java.lang.Boolean". The import splits on commas and chooses the
                                // put method from the third part.
                                serializer.text(entry.getValue() == null ? " " : (entry.getValue().toString() + "," + String.valueOf(entry.getValue().getClass())));
                                serializer.endTag(null, entry.getKey());
                            }
                            serializer.endTag(null, "SHARED_PREFERENCES");
                        }

                        if (null != progressDialog) {
                            progressDialog.incrementProgress(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    while (learnedCursor.moveToNext()) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                        }

                        try {
                            serializer.startTag(null, "learned");
                            serializer.startTag(null, "id");
                            serializer.text(learnedCursor.getString(0) == null ? " " : learnedCursor.getString(0));
                            serializer.endTag(null, "id");
                            serializer.startTag(null, "name");
                            serializer.text(learnedCursor.getString(1) == null ? " " : learnedCursor.getString(1));
                            serializer.endTag(null, "name");
                            serializer.startTag(null, "action_performed");
                            serializer.text(learnedCursor.getString(2) == null ? " " : learnedCursor.getString(2));
                            serializer.endTag(null, "action_performed");
                            serializer.startTag(null, "action_performed_on");
                            serializer.text(learnedCursor.getString(3) == null ? " " : learnedCursor.getString(3));
                            serializer.endTag(null, "action_performed_on");
                            serializer.startTag(null, "learn_date");
                            serializer.text(learnedCursor.getString(4) == null ? " " : learnedCursor.getString(4));
                            serializer.endTag(null, "learn_date");
                            serializer.startTag(null, "isAutomated");
                            serializer.text(learnedCursor.getString(5) == null ? " " : learnedCursor.getString(5));
                            serializer.endTag(null, "isAutomated");
                            serializer.startTag(null, "isEnabled");
                            serializer.text(learnedCursor.getString(6) == null ? " " : learnedCursor.getString(6));
                            serializer.endTag(null, "isEnabled");
                            serializer.startTag(null, "description");
                            serializer.text(learnedCursor.getString(7) == null ? " " : learnedCursor.getString(7));
                            serializer.endTag(null, "description");
                            serializer.startTag(null, "display_name");
                            serializer.text(learnedCursor.getString(8) == null ? " " : learnedCursor.getString(8));
                            serializer.endTag(null, "display_name");
                            serializer.startTag(null, "custom_apps");
                            serializer.text(learnedCursor.getString(9) == null ? " " : learnedCursor.getString(9));
                            serializer.endTag(null, "custom_apps");
                            serializer.startTag(null, "is_auto_learn_enabled");
                            serializer.text(learnedCursor.getString(10) == null ? " " : learnedCursor.getString(10));
                            serializer.endTag(null, "is_auto_learn_enabled");
                            serializer.endTag(null, "learned");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (null != progressDialog) {
                            progressDialog.incrementProgress(1);
                        }
                    }
                    learnedCursor.close();

                    while (profileCursor.moveToNext()) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                        }
                        try {
                            serializer.startTag(null, "learned_profile_time");

                            serializer.startTag(null, "id");
                            serializer.text(profileCursor.getString(0) == null ? " " : profileCursor.getString(0));
                            serializer.endTag(null, "id");

                            serializer.startTag(null, "mode");
                            serializer.text(profileCursor.getString(1) == null ? " " : profileCursor.getString(1));
                            serializer.endTag(null, "mode");

                            serializer.startTag(null, "dayOfWeek");
                            serializer.text(profileCursor.getString(2) == null ? " " : profileCursor.getString(2));
                            serializer.endTag(null, "dayOfWeek");

                            serializer.startTag(null, "hourOfDay");
                            serializer.text(profileCursor.getString(3) == null ? " " : profileCursor.getString(3));
                            serializer.endTag(null, "hourOfDay");

                            serializer.startTag(null, "isAutomated");
                            serializer.text(profileCursor.getString(4) == null ? " " : profileCursor.getString(4));
                            serializer.endTag(null, "isAutomated");

                            serializer.startTag(null, "isDisabled");
                            serializer.text(profileCursor.getString(5) == null ? " " : profileCursor.getString(5));
                            serializer.endTag(null, "isDisabled");

                            serializer.endTag(null, "learned_profile_time");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (null != progressDialog) {
                            progressDialog.incrementProgress(1);
                        }

                    }
                    profileCursor.close();

                    serializer.endDocument();
                    serializer.flush();
                    // getBytes uses the platform default charset, which on Android is UTF-8,
                    // matching the declaration written by startDocument.
                    fos.write(stringWriter.toString().getBytes());
                    fos.close();
                    try {
                        if (null != progressDialog) {
                            DatabaseHelper.insertLog(new LogModel("EXPORT", "Backup complete.", System.currentTimeMillis(), "1"));
                            DatabaseHelper.insertLog(new LogModel("EXPORT", "Backup complete", System.currentTimeMillis(), "2"));
                            DatabaseHelper.insertLog(new LogModel("EXPORT", "Backup complete", System.currentTimeMillis(), "3"));
                        } else {
                            DatabaseHelper.insertLog(new LogModel("AUTO BACKUP", "Auto Backup complete.", System.currentTimeMillis(), "1"));
                            DatabaseHelper.insertLog(new LogModel("AUTO BACKUP", "Auto Backup complete", System.currentTimeMillis(), "2"));
                            DatabaseHelper.insertLog(new LogModel("AUTO BACKUP", "Auto Backup complete", System.currentTimeMillis(), "3"));
                        }
                        // Only reached after the file is written; for an auto backup
                        // progressDialog is null, and the exception is swallowed by the empty
                        // catch.
                        progressDialog.setContent("Backup Complete !!!");
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        progressDialog.setContent("Backup Failed !!!");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } finally {
                    try {
                        // Leaves the final text on screen for two seconds before the dialog
                        // closes.
                        Thread.sleep(2000);
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }

            } else if ("ImportThread".equals(thread.getName())) {
                // Restores a backup: reads the file into a string, parses it once to check it,
                // clears the activity log if the check passed, then replays the events, sending
                // each record's collected field texts to xmlToDatabase at its closing tag. At the
                // end it reopens LearnedActivity.
                DatabaseHelper.insertLog(new LogModel("IMPORT", "Backup restore started.", System.currentTimeMillis(), "1"));
                DatabaseHelper.insertLog(new LogModel("IMPORT", "Backup restore started.", System.currentTimeMillis(), "2"));
                DatabaseHelper.insertLog(new LogModel("IMPORT", "Backup restore started.", System.currentTimeMillis(), "3"));
                FileInputStream fileInputStream = null;
                String xmlString = null;
                try {
                    Log.d("mr_log", "Importing File :" + importFile.getAbsolutePath());
                    fileInputStream = new FileInputStream(importFile.getAbsolutePath());
                    InputStreamReader isr = new InputStreamReader(fileInputStream);
                    // Reads the whole file with a single read, sized by available().
                    char[] inputBuffer = new char[fileInputStream.available()];
                    isr.read(inputBuffer);
                    xmlString = new String(inputBuffer);
                    isr.close();
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                XmlPullParserFactory xmlFactoryObject = null;
                try {
                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If no factory could be made, this throws into run()'s outer catch and the
                // restore stops before the database is touched.
                xmlFactoryObject.setNamespaceAware(true);

                XmlPullParser xppIncomingData = null;
                try {
                    xppIncomingData = xmlFactoryObject.newPullParser();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    xppIncomingData.setInput(new StringReader(xmlString));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int event = 0;
                try {
                    event = xppIncomingData.getEventType();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }

                // Holds the text of the current record's fields in document order, reset after
                // each record.
                ArrayList<String> values = new ArrayList<>();
                Map<String, List<String>> map = new HashMap<>();
                // Name of the last opened element; inside the preferences block that is the key of
                // the value read next.
                String sharedPreferencekey = "";
                boolean changePreferenceFlag = false;

                // The activity log is cleared as a whole, while learned and profile rows are
                // replaced one by one inside xmlToDatabase. It is cleared only when the whole file
                // was read and parses, so a wrong or damaged file leaves it as it was.
                boolean parsable = true;
                try {
                    XmlPullParser checkParser = xmlFactoryObject.newPullParser();
                    checkParser.setInput(new StringReader(xmlString));
                    while (checkParser.next() != XmlPullParser.END_DOCUMENT) {
                    }
                } catch (Exception e) {
                    parsable = false;
                }
                // Reopens db on this thread before the delete and the inserts below.
                new DatabaseHelper(mContext);
                if (parsable) {
                    deleteActivityLog();
                }
                // For <learned><id>3</id><name>WIFI_ENABLED</name>…</learned>, the text events add
                // "3" and "WIFI_ENABLED" in turn, and the closing learned tag passes the full
                // list. Closing tags of single fields fall through the switch unchanged.
                while (event != XmlPullParser.END_DOCUMENT) {
                    try {
                        if (event == XmlPullParser.START_TAG) {
                            if ("SHARED_PREFERENCES".equals(xppIncomingData.getName())) {
                                changePreferenceFlag = true;
                            }
                            sharedPreferencekey = xppIncomingData.getName();
                        }

                        if (event == XmlPullParser.END_TAG) {
                            switch (xppIncomingData.getName()) {
                                case "activity_log":
                                    xmlToDatabase(mContext, "activity_log", values);
                                    values = new ArrayList<>();
                                    break;
                                case "learned":
                                    xmlToDatabase(mContext, "learned", values);
                                    values = new ArrayList<>();
                                    break;
                                case "learned_profile_time":
                                    xmlToDatabase(mContext, "learned_profile_time", values);
                                    values = new ArrayList<>();
                                    break;
                                case "SHARED_PREFERENCES":
                                    xmlToDatabase(mContext, "SHARED_PREFERENCES", values);
                                    values = new ArrayList<>();
                                    changePreferenceFlag = false;
                                    break;
                            }
                        }
                        if (event == XmlPullParser.TEXT) {
                            if (changePreferenceFlag) {
                                // Inside the preferences block each value is stored as
                                // "key,value,class", the form xmlToDatabase splits.
                                values.add(sharedPreferencekey + "," + xppIncomingData.getText());
                            } else {
                                values.add(xppIncomingData.getText());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        event = xppIncomingData.next();
                    } catch (Exception e) {
                        // The parser cannot go past an error, so the restore ends here.
                        e.printStackTrace();
                        event = XmlPullParser.END_DOCUMENT;
                    }
                }

                try {
                    if (isForeground) {
                        progressDialog.dismiss();
                    }
                    Intent intent = new Intent(mContext, LearnedActivity.class);
                    // NEW_TASK is needed to start an activity from a non-activity context such as
                    // this thread's; CLEAR_TOP brings an existing LearnedActivity forward.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                    DatabaseHelper.insertLog(new LogModel("IMPORT", "Backup restore complete.", System.currentTimeMillis(), "1"));
                    DatabaseHelper.insertLog(new LogModel("IMPORT", "Backup restore complete", System.currentTimeMillis(), "2"));
                    DatabaseHelper.insertLog(new LogModel("IMPORT", "Backup restore complete", System.currentTimeMillis(), "3"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("UninstallThread".equals(thread.getName())) {
                // If the package is still there the app was only updated
                try {
                    // getApplicationIcon throws when no package of that name is installed, which
                    // drops into the cleanup below; if it succeeds, the method logs and returns
                    // without deleting anything.
                    Thread.sleep(60000);
                    mContext.getPackageManager().getApplicationIcon(packageName);
                    DatabaseHelper.insertLog(new LogModel("DATABASE", "Uninstallation logic skipped !! May be App just updated from play store: " + packageName, System.currentTimeMillis(), "3"));
                    return;
                } catch (Exception e) {
                }

                try {
                    // Every activity row for the package is deleted. Then each category whose list
                    // contains the package name as a substring is relearned; one with no learned
                    // list is passed over. If no other app remains for that category, learnApps
                    // leaves its stored list as it was.
                    db.execSQL("DELETE FROM activity_log WHERE action_performed_on = ? ", new Object[]{packageName});
                    Log.d("mr_log", "App deleted from activity log !!! ");
                    stringBuffer = new StringBuffer();
                    stringBuffer.append("DatabaseHelper.deleteActivityLogForUninstalledApp()\n");
                    stringBuffer.append("App deleted from activity log : " + packageName + "\n");
                    // Read before the relearning so the loop sees the package lists as they were
                    // before the rows were deleted.
                    List<LearnedModel> tempList = DatabaseHelper.fetchLearned(mContext);
                    DatabaseHelper.insertLog(new LogModel("DELETE", stringBuffer.toString(), System.currentTimeMillis(), "3"));
                    stringBuffer = new StringBuffer();
                    stringBuffer.append("Re-learning all apps.\n");
                    DatabaseHelper.insertLog(new LogModel("DATABASE", stringBuffer.toString(), System.currentTimeMillis(), "3"));
                    for (LearnedModel learnedModel : tempList) {
                        if (learnedModel.getAction_performed_on() != null && learnedModel.getAction_performed_on().contains(packageName)) {
                            learnApps(learnedModel.getName(), mContext);
                            Log.d("mr_log", "Re-learning " + learnedModel.getName());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("profileThread".equals(thread.getName())) {
                Log.d("mr_log_profile", "test4");
                try {
                    // The ringer mode is read five seconds after the thread starts, so the value
                    // recorded is the one in effect then.
                    Thread.sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Calendar cal = Calendar.getInstance();
                    // Stores the event as name PROFILE_TIME_BASED, day name in
                    // action_performed_on, mode in state and hour of day in date, the layout
                    // learnProfile groups on.
                    String dayOfWeek = getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
                    AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    switch (am.getRingerMode()) {
                        case AudioManager.RINGER_MODE_VIBRATE:
                            Log.d("mr_log_profile", "Vibrate mode");
                            insertActivity(mContext, "PROFILE_TIME_BASED", "PROFILE_CHANGED", dayOfWeek, "VIBRATE", String.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
                            learnProfile();
                            break;
                        case AudioManager.RINGER_MODE_SILENT:
                            Log.d("mr_log_profile", "Silent mode");
                            insertActivity(mContext, "PROFILE_TIME_BASED", "PROFILE_CHANGED", dayOfWeek, "SILENT", String.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
                            learnProfile();
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            Log.d("mr_log_profile", "Normal mode");
                            insertActivity(mContext, "PROFILE_TIME_BASED", "PROFILE_CHANGED", dayOfWeek, "NORMAL", String.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
                            learnProfile();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("WaitThreadForIntroScreen".equals(thread.getName())) {
                // This branch does nothing but pause half a second.
                Thread.sleep(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * xml to database
     */
    public static void xmlToDatabase(Context context, String tableName, ArrayList<String> values) {

        // Writes one record parsed from a backup. values holds the record's field texts in export
        // order, so each index stands for one column; fields exported from NULL arrive as " ".
        // Constraint failures are swallowed, so a row whose id or name is already present is
        // skipped.
        try {
            ContentValues cv = new ContentValues();
            switch (tableName) {
                case ACTIVITY_TABLE_NAME:
                    try {
                        int i = 0;
                        // The exported id is reused, so restored rows keep their numbers; an id
                        // already in the table makes insertOrThrow raise a constraint error, and
                        // the row is skipped.
                        cv.put(ACTIVITY_COL1, values.get(i++));
                        cv.put(ACTIVITY_COL2, values.get(i++));
                        cv.put(ACTIVITY_COL3, values.get(i++));
                        cv.put(ACTIVITY_COL4, values.get(i++));
                        cv.put(ACTIVITY_COL5, values.get(i++));
                        cv.put(ACTIVITY_COL6, values.get(i++));

                        db.insertOrThrow(ACTIVITY_TABLE_NAME, null, cv);
                    } catch (SQLiteConstraintException e) {
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LEARNED_TABLE_NAME:
                    try {
                        int i = 0;
                        // Index 1 is the name; removing the current row first lets the restored
                        // one in past the UNIQUE name.
                        deleteLearned(context, values.get(1));
                        // Index 3 is the comma-joined package list; a list without a comma is not
                        // checked. For "a,b,c" with b missing, ",a,b,c," becomes ",a,c," and then
                        // "a,c" once the edge commas are stripped.
                        if (values.get(3) != null && values.get(3).contains(",")) {
                            String[] appList = values.get(3).split(",");
                            for (String app : appList) {
                                if (!appInstalledOrNot(app, context)) {
                                    Log.d("mr_log", "App uninstalled so deleting from learning and activity log : " + app);
                                    values.set(3, ("," + values.get(3) + ",").replace("," + app + ",", ",").replaceAll("^,|,$", ""));
                                    // Also starts the uninstall cleanup thread, which waits a
                                    // minute and then deletes b's activity rows and relearns.
                                    deleteActivityLogForUninstalledApp(context, app);
                                }
                            }
                        }

                        cv.put(LEARNED_COL1, values.get(i++));
                        cv.put(LEARNED_COL2, values.get(i++));
                        cv.put(LEARNED_COL3, values.get(i++));
                        cv.put(LEARNED_COL4, values.get(i++));
                        cv.put(LEARNED_COL5, values.get(i++));
                        cv.put(LEARNED_COL6, values.get(i++));
                        cv.put(LEARNED_COL7, values.get(i++));
                        cv.put(LEARNED_COL8, values.get(i++));
                        cv.put(LEARNED_COL9, values.get(i++));
                        cv.put(LEARNED_COL10, values.get(i++));
                        cv.put(LEARNED_COL11, values.get(i++));

                        // CALL rows and blank names are not inserted; a name exported from NULL
                        // arrives as " " and trims to empty.
                        if (!values.get(1).equals("CALL") && values.get(1) != null && !"".equals(values.get(1).trim())) {
                            db.insertOrThrow(LEARNED_TABLE_NAME, null, cv);
                        }
                    } catch (SQLiteConstraintException e) {
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CALL_LOG_TABLE_NAME:

                    try {
                        cv.put(CALL_LOG_COL1, values.get(0));
                        cv.put(CALL_LOG_COL2, values.get(1));
                        cv.put(CALL_LOG_COL3, values.get(2));
                        cv.put(CALL_LOG_COL4, values.get(3));
                        cv.put(CALL_LOG_COL5, values.get(4));
                        cv.put(CALL_LOG_COL6, values.get(5));
                        cv.put(CALL_LOG_COL7, values.get(6));

                        db.insertOrThrow(CALL_LOG_TABLE_NAME, null, cv);
                    } catch (SQLiteConstraintException e) {
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LEARNED_CALL_LOG_TABLE_NAME:

                    try {
                        deleteLearnedCallLogByNumber(context, values.get(3));
                        cv.put(LEARNED_CALL_LOG_COL1, values.get(0));
                        cv.put(LEARNED_CALL_LOG_COL2, values.get(1));

                        // " " marks a column exported from NULL, so photo_id is left out and stays
                        // NULL.
                        if (!" ".equals(values.get(2))) {
                            cv.put(LEARNED_CALL_LOG_COL3, values.get(2));
                        }

                        cv.put(LEARNED_CALL_LOG_COL4, values.get(3));
                        cv.put(LEARNED_CALL_LOG_COL5, values.get(4));
                        cv.put(LEARNED_CALL_LOG_COL6, values.get(5));
                        cv.put(LEARNED_CALL_LOG_COL7, values.get(6));
                        cv.put(LEARNED_CALL_LOG_COL8, values.get(7));
                        cv.put(LEARNED_CALL_LOG_COL9, values.get(8));

                        db.insertOrThrow(LEARNED_CALL_LOG_TABLE_NAME, null, cv);
                    } catch (SQLiteConstraintException e) {
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LEARNED_PROFILE_TIME_TABLE_NAME:
                    try {
                        // Index 3 is the hour; a " " from a NULL hour fails to parse, and the
                        // catch skips the record.
                        deleteLearnedTimeBasedProfile(context, values.get(2), values.get(1), Long.parseLong(values.get(3)));

                        cv.put(LEARNED_PROFILE_TIME_COL1, values.get(0));
                        cv.put(LEARNED_PROFILE_TIME_COL2, values.get(1));
                        cv.put(LEARNED_PROFILE_TIME_COL3, values.get(2));
                        cv.put(LEARNED_PROFILE_TIME_COL4, values.get(3));
                        cv.put(LEARNED_PROFILE_TIME_COL5, values.get(4));
                        cv.put(LEARNED_PROFILE_TIME_COL6, values.get(5));

                        db.insertOrThrow(LEARNED_PROFILE_TIME_TABLE_NAME, null, cv);
                    } catch (SQLiteConstraintException e) {
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case "SHARED_PREFERENCES":
                    try {
                        // Each entry is "key,value,class"
                        for (int i = 0; i < values.size(); i++) {
                            String[] preferenceValues = values.get(i).split(",");
                            if (preferenceValues[2].contains("Integer")) {
                                // CALL_LOG_LAST_SYNC_ID is not restored, so this device keeps its
                                // own value.
                                if (!"CALL_LOG_LAST_SYNC_ID".equals(preferenceValues[0])) {
                                    // "SYNC_COUNT,5,class java.lang.Integer" splits into key,
                                    // value and class; each entry is written with apply(). Types
                                    // other than the five handled here are not restored.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(preferenceValues[0], Integer.parseInt(preferenceValues[1])).apply();
                                }
                            } else if (preferenceValues[2].contains("Boolean")) {
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(preferenceValues[0], Boolean.parseBoolean(preferenceValues[1])).apply();
                            } else if (preferenceValues[2].contains("String")) {
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(preferenceValues[0], preferenceValues[1]).apply();
                            } else if (preferenceValues[2].contains("Long")) {
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(preferenceValues[0], Long.parseLong(preferenceValues[1])).apply();
                            } else if (preferenceValues[2].contains("Float")) {
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(preferenceValues[0], Float.parseFloat(preferenceValues[1])).apply();
                            }
                        }
                    } catch (SQLiteConstraintException e) {
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inserts the given schedule
     */
    public static void insertScheduler(Context context, SchedulerModel schedulerModel) {

        try {
            // Adds a row without checking for an existing one of the same name; callers that
            // rebuild reminders delete by name first.
            new DatabaseHelper(context);
            ContentValues cv = new ContentValues();

            cv.put(SCHEDULER_COL2, schedulerModel.getName());
            cv.put(SCHEDULER_COL3, schedulerModel.getAction_name());
            cv.put(SCHEDULER_COL4, schedulerModel.getTime_of_execution());
            cv.put(SCHEDULER_COL5, schedulerModel.getInterval());
            cv.put(SCHEDULER_COL6, schedulerModel.getDescription());
            cv.put(SCHEDULER_COL7, schedulerModel.getIsEnabled());
            cv.put(SCHEDULER_COL8, schedulerModel.getData());

            db.insert(SCHEDULER_TABLE_NAME, null, cv);
            Log.d("mr_log", "Scheduler inserted : " + schedulerModel.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates scheduler
     */
    public static void updateScheduler(Context context, Boolean isEnabled) {

        try {
            new DatabaseHelper(context);
            // Enables or disables every CALL REMINDER row at once; a null Boolean throws on
            // unboxing and is caught.
            String query = "UPDATE " + SCHEDULER_TABLE_NAME + " SET " + SCHEDULER_COL7 + " = " + (isEnabled ? "'true'" : "'false'") + " WHERE " + SCHEDULER_COL2 + " = 'CALL REMINDER'";
            db.execSQL(query);
            Log.d("mr_log", "Scheduler updated :> CALL REMINDER : " + (!isEnabled ? "'false'" : "'true'"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the scheduler.
     */
    public static void deleteScheduler(Context context, String name) {

        try {
            new DatabaseHelper(context);
            // With one argument, IN (?) behaves as equality, so every row of that name is removed.
            db.execSQL("DELETE FROM " + SCHEDULER_TABLE_NAME + " WHERE name IN (?)", new Object[]{name});
            Log.d("mr_log", "Scheduler deleted : " + name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches scheduler
     */
    public static List<SchedulerModel> fetchScheduler(Context context) {

        List<SchedulerModel> schedulerModels = new ArrayList<>();

        try {
            new DatabaseHelper(context);
            // Only rows whose isEnabled text is exactly 'true' are returned.
            Cursor curs = db.rawQuery("SELECT * FROM " + SCHEDULER_TABLE_NAME + " WHERE isEnabled = 'true' ", null);
            StringBuffer stringBuffer = new StringBuffer("\n----------------- Scheduler -------------------\n");
            while (curs.moveToNext()) {
                stringBuffer.append(curs.getString(0) + "\t" + curs.getString(1) + "\t" + curs.getString(2) + "\t" + curs.getString(3) + "\t" + curs.getString(4));
                SchedulerModel schedulerModel = new SchedulerModel();
                schedulerModel.setName(curs.getString(1));
                schedulerModel.setAction_name(curs.getString(2));
                schedulerModel.setTime_of_execution(curs.getLong(3));
                schedulerModel.setInterval(curs.getLong(4));
                schedulerModel.setDescription(curs.getString(5));
                schedulerModel.setIsEnabled(curs.getString(6));
                schedulerModel.setData(curs.getString(7));
                schedulerModels.add(schedulerModel);
            }
            curs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return schedulerModels;
    }

    /**
     * Fetches next reminder
     */
    public static TimeLineModel fetchNextScheduler(Context context) {
        // Finds the soonest enabled scheduler occurrence from now until local midnight three days
        // ahead, as a TimeLineModel; returns null when none falls in that window.
        TimeLineModel timeLineModel = null;
        try {
            List<TimeLine> timeLineList = new ArrayList<>();
            List<SchedulerModel> schedulerModels = fetchScheduler(context);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            // Window end: midnight at the start of the day three days from today, keeping the
            // current milliseconds.
            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 3);
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa, dd-MM-yyyy");
            Date date = new Date();
            List<TimeLine> timeLines = new ArrayList<>();
            Comparator<TimeLine> comparator = new Comparator<TimeLine>() {
                public int compare(TimeLine left, TimeLine right) {
                    // Every entry lies between now and the window end, less than four days apart
                    // (345,600,000 ms, below 2^31), so casting the difference to int keeps its
                    // sign.
                    return (int) (left.getTimeForSorting() - right.getTimeForSorting());
                }
            };
            for (SchedulerModel schedulerModel : schedulerModels) {
                date.setTime(schedulerModel.getTime_of_execution());
                // Moves the stored time to today's day of the month while keeping its month, year
                // and time of day.
                date.setDate(new Date(System.currentTimeMillis()).getDate());
                long startTime = date.getTime();
                // Steps forward by the interval until the time is in the future; a zero interval
                // would make this loop endless. For the daily backup at 00:00, checked at 15:00,
                // this lands on the next midnight.
                while (startTime <= System.currentTimeMillis()) {
                    startTime = startTime + schedulerModel.getInterval();
                }
                // Adds every further occurrence that starts before the window end.
                while (startTime < cal.getTimeInMillis()) {
                    date.setTime(startTime);
                    TimeLine timeLine = new TimeLine(startTime, sdf.format(date), schedulerModel.getDescription(), schedulerModel.getName());
                    timeLines.add(timeLine);
                    startTime = startTime + schedulerModel.getInterval();
                }
            }
            Collections.sort(timeLines, comparator);
            // After sorting, the first entry is the soonest occurrence.
            for (TimeLine timeLine : timeLines) {
                timeLineModel = new TimeLineModel(timeLine.getDescription(), timeLine.getDateText(), timeLine.getCategory(), ActivityStatus.ACTIVE);
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeLineModel;
    }

    /**
     * This method check whether schedule is present in database or not.
     */
    public static boolean isSchedulerPresent(Context context, String name) {

        try {
            new DatabaseHelper(context);
            String query = "SELECT * FROM " + SCHEDULER_TABLE_NAME + " WHERE name = ? ";
            Cursor curs = db.rawQuery(query, new String[]{name});
            Log.d("mr_log", query);
            // Any row with that name counts, enabled or not.
            if (curs.moveToFirst()) {
                curs.close();
                return true;
            }
            curs.close();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Updates call log interval
     */
    public static void updateSchedulerCallLogInterval(Context context, Long interval) {
        try {
            // Needs db from an earlier call. Updates the rows named 'CALL LOG'.
            String query = "UPDATE " + SCHEDULER_TABLE_NAME + " SET " + SCHEDULER_COL5 + " = " + interval + " WHERE " + SCHEDULER_COL2 + " = 'CALL LOG' ";
            db.execSQL(query);
            Log.d("mr_log", "Call log interval updated !!!");
            Intent intent = new Intent();
            intent.setAction("asd.action.stop.repeating.learn.call.log");
            context.sendBroadcast(intent);
            // The repeating learn is stopped in every case and restarted only for intervals under
            // 3,000,000,000 ms, about 34.7 days.
            if (interval < 3000000000L) {
                Intent intentLearn = new Intent();
                intentLearn.putExtra("interval", interval);
                intentLearn.putExtra("timeOfLearn", System.currentTimeMillis());
                intentLearn.setAction("asd.action.start.repeating.learn.call.log");
                context.sendBroadcast(intentLearn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method insert the the log
     */
    public static void insertLog(LogModel log) {
        try {
            // Opens nothing itself; if no earlier call has set db, the exception is caught and the
            // entry is lost. Almost every method here calls this.
            ContentValues cv = new ContentValues();
            cv.put(LOG_COL2, log.getName());
            cv.put(LOG_COL3, log.getTime());
            cv.put(LOG_COL4, log.getDescription());
            cv.put(LOG_COL5, log.getUserLevel());
            db.insert(LOG_TABLE_NAME, null, cv);
            Log.d("mr_log", "Log inserted : " + log.getDescription());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the log
     */
    public static List<LogModel> fetchLog(String userLevelIn) {

        List<LogModel> logs = new ArrayList<>();

        try {
            // userLevelIn is placed in the IN list as it stands, for example "1,2", and matches
            // the numbers stored from the "1", "2" and "3" levels. Newest entries come first.
            String query = "SELECT * FROM " + LOG_TABLE_NAME + " WHERE " + LOG_COL5 + " IN (" + userLevelIn + ") ORDER BY " + LOG_COL3 + " DESC";
            Cursor curs = db.rawQuery(query, null);
            while (curs.moveToNext()) {
                LogModel log = new LogModel();
                log.setName(curs.getString(1));
                log.setTime(curs.getLong(2));
                log.setDescription(curs.getString(3));
                log.setUserLevel(curs.getString(4));
                logs.add(log);
            }
            curs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return logs;
    }

    /**
     * Checks whether app is installed or not
     */
    private static boolean appInstalledOrNot(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            // getPackageInfo throws when the package is not installed, which gives false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (Exception e) {
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Returns the counts for tile to discovery
     */
    public static String getCountForTile(Context context) {
        // Returns "learnedCount,0,creativityCount", for example "5,0,2"; the middle value is a
        // fixed 0.
        StringBuffer countsForTile = new StringBuffer();
        try {
            new DatabaseHelper(context);
            Cursor res = db.rawQuery("SELECT COUNT(1) FROM " + LEARNED_TABLE_NAME, null);
            if (res.moveToFirst()) {
                countsForTile.append(res.getString(0) + ",");
            } else {
                countsForTile.append("0,");
            }
            res.close();
            countsForTile.append("0,");
            countsForTile.append(PreferenceManager.getDefaultSharedPreferences(context).getInt("CREATIVITY_COUNT", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countsForTile.toString();
    }

    /**
     * Returns true if device at charging mode otherwise false
     */
    public static boolean isCharging() {
        boolean isCharging = false;
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver returns the last sticky battery broadcast without
            // registering anything. It uses mContext, so a constructor must have run before.
            Intent batteryStatus = mContext.registerReceiver(null, ifilter);
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging as well.
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCharging;
    }

    /**
     * Converts the integer day to String
     */
    public static String getDayOfWeek(Integer day) {

        String day_of_week = "";
        // Returns an empty string for a number outside 1 to 7; a null argument throws when
        // unboxed.
        switch (day) {

            case Calendar.SUNDAY:
                day_of_week = "SUNDAY";
                break;
            case Calendar.MONDAY:
                day_of_week = "MONDAY";
                break;
            case Calendar.TUESDAY:
                day_of_week = "TUESDAY";
                break;
            case Calendar.WEDNESDAY:
                day_of_week = "WEDNESDAY";
                break;
            case Calendar.THURSDAY:
                day_of_week = "THURSDAY";
                break;
            case Calendar.FRIDAY:
                day_of_week = "FRIDAY";
                break;
            case Calendar.SATURDAY:
                day_of_week = "SATURDAY";
                break;
        }

        return day_of_week;
    }

    /**
     * Converts the given string day to integer
     */
    public static Integer getDayOfWeekInteger(String day) {

        // Inverse of getDayOfWeek using Calendar numbering, so "SUNDAY" gives 1 and an unknown
        // name gives 0.
        switch (day) {
            case "SUNDAY":
                day = "1";
                break;
            case "MONDAY":
                day = "2";
                break;
            case "TUESDAY":
                day = "3";
                break;
            case "WEDNESDAY":
                day = "4";
                break;
            case "THURSDAY":
                day = "5";
                break;
            case "FRIDAY":
                day = "6";
                break;
            case "SATURDAY":
                day = "7";
                break;
            default:
                day = "0";
                break;
        }
        return Integer.parseInt(day);
    }

    /**
     * This method learn discovery profile mode
     */
    public static void learnProfile() {

        try {
            // Rebuilds ringer-slot reminders from the PROFILE_TIME_BASED activity rows. Each day,
            // mode and hour combination seen at least twice gets a weekly reminder, and one not
            // yet in learned_profile_time is also stored and logged. If any slot is new, the
            // PROFILE_TIME_BASED learned row is replaced.
            Log.d("mr_log_profile_test", "learnProfile");
            Intent intentToStop = new Intent();
            intentToStop.setAction("asd.action.stop.repeating.profile.time.based.reminder");
            // Stops running ringer reminders before the scheduler rows are deleted and recreated
            // below.
            mContext.sendBroadcast(intentToStop);
            StringBuffer query = new StringBuffer("");
            // Column 0 is the day name, 1 the mode, 2 the hour (stored in date by run()), and 3
            // the number of times seen.
            query.append("SELECT action_performed_on,state,date,count(1) FROM activity_log WHERE name = 'PROFILE_TIME_BASED'  GROUP BY action_performed_on,state,date");
            Cursor profileCursor = db.rawQuery(query.toString(), null);
            boolean profileLearn = false;
            deleteScheduler(mContext, "PROFILE TIME BASED");

            while (profileCursor.moveToNext()) {
                if (Integer.parseInt(profileCursor.getString(3)) >= 2) {
                    if (!DatabaseHelper.isProfileTimeBasePresent(mContext, profileCursor.getString(0), profileCursor.getString(1), profileCursor.getInt(2))) {
                        // Removes whatever mode held that slot so that the new one is its only
                        // entry.
                        DatabaseHelper.deleteConcurrentProfile(mContext, profileCursor.getString(0), Integer.parseInt(profileCursor.getString(2)));
                        ContentValues registers = new ContentValues();
                        registers.put("mode", profileCursor.getString(1));
                        registers.put("dayOfWeek", profileCursor.getString(0));
                        registers.put("hourOfDay", Integer.parseInt(profileCursor.getString(2)));
                        registers.put("isAutomated", "false");
                        registers.put("isDisabled", "false");
                        db.insert("learned_profile_time", null, registers);
                        // Hours print on a 12-hour clock: 0 gives "12:00 AM", 9 gives "9:00 AM",
                        // 12 gives "12:00 PM" and 15 gives "3:00 PM".
                        int learnedHour = Integer.parseInt(profileCursor.getString(2));
                        String learnedTime = (learnedHour + 11) % 12 + 1 + (learnedHour < 12 ? ":00 AM" : ":00 PM");
                        DatabaseHelper.insertLog(new LogModel("PROFILE", "New profile mode(time based) learned.\nProfile name :: " + profileCursor.getString(1) + "\nDay :: " + profileCursor.getString(0) + "\nTime :: " + learnedTime, System.currentTimeMillis(), "1"));
                        DatabaseHelper.insertLog(new LogModel("PROFILE", "New profile mode(time based) learned.\nProfile name :: " + profileCursor.getString(1) + "\nDay :: " + profileCursor.getString(0) + "\nTime :: " + learnedTime, System.currentTimeMillis(), "2"));
                        DatabaseHelper.insertLog(new LogModel("PROFILE", "New profile mode(time based) learned.\nProfile name :: " + profileCursor.getString(1) + "\nDay :: " + profileCursor.getString(0) + "\nTime :: " + learnedTime, System.currentTimeMillis(), "3"));
                        profileLearn = true;
                    }

                    Calendar calendar = Calendar.getInstance();

                    // Moves forward one day at a time until the weekday matches, 0 to 6 days
                    // ahead. Rows from run() hold one of the seven names from getDayOfWeek; the 0
                    // returned for any other name never matches, and this loop would not end.
                    int todayDay = DatabaseHelper.getDayOfWeekInteger(profileCursor.getString(0));
                    while (todayDay != calendar.get(Calendar.DAY_OF_WEEK)) {
                        calendar.add(Calendar.DATE, 1);
                    }
                    int hour = Integer.parseInt(profileCursor.getString(2));
                    // If the slot is today and its hour has passed, the first run lies earlier
                    // today.
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    SchedulerModel scheduler = new SchedulerModel();
                    scheduler.setName("PROFILE TIME BASED");

                    scheduler.setAction_name("asd.action.start.repeating.profile.time.based.reminder");
                    SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // 604,800,000 ms is seven days, so the reminder repeats on the same weekday
                    // and hour.
                    scheduler.setInterval(604800000L);
                    scheduler.setDescription("Reminder to change the vibrate mode to " + profileCursor.getString(1).toLowerCase() + ".");
                    scheduler.setIsEnabled("true");
                    // The uniqueString part joins day, mode and hour, for example
                    // "MONDAY::VIBRATE::14".
                    scheduler.setData("uniqueString:" + profileCursor.getString(0) + "::" + profileCursor.getString(1) + "::" + profileCursor.getString(2) + ",profileName:" + profileCursor.getString(1) + ",title:Vibrate mode reminder" + ",message:Do you want to change the vibrate mode to " + profileCursor.getString(1).toLowerCase() + " ?");
                    scheduler.setTime_of_execution(calendar.getTimeInMillis());

                    DatabaseHelper.insertScheduler(mContext, scheduler);

                    Log.d("mr_log_profile_test", "Exection time : " + ft.format(new Date(calendar.getTimeInMillis())));
                    Intent intent = new Intent();
                    intent.putExtra("interval", 604800000L);
                    intent.putExtra("timeOfexecution", calendar.getTimeInMillis());
                    intent.putExtra("title", "Vibrate mode reminder");
                    intent.putExtra("profileName", profileCursor.getString(1));
                    intent.putExtra("uniqueString", profileCursor.getString(0) + "::" + profileCursor.getString(1) + "::" + profileCursor.getString(2));
                    intent.putExtra("message", "Do you want to change the vibrate mode to " + profileCursor.getString(1).toLowerCase() + " ?");
                    intent.setAction("asd.action.start.repeating.profile.time.based.reminder");
                    mContext.sendBroadcast(intent);
                }
            }
            profileCursor.close();
            // The learned row is deleted and inserted again because its name is UNIQUE.
            if (profileLearn) {
                DatabaseHelper.deleteLearned(mContext, "PROFILE_TIME_BASED");
                LearnedModel learnedModel = new LearnedModel();
                learnedModel.setDisplayName("Vibrate mode(time based)");
                learnedModel.setName("PROFILE_TIME_BASED");
                learnedModel.setAction_performed("ENABLED");
                learnedModel.setLearn_date(String.valueOf(System.currentTimeMillis()));
                learnedModel.setEnabled(true);
                learnedModel.setDescription("These will track your ringer mode change habits.");
                DatabaseHelper.insertLearned(mContext, learnedModel);
                learnedModel.setAutoLearnEnabled(false);
                DatabaseHelper.insertLog(new LogModel("PROFILE", "Profile mode(time based) learn complete.", System.currentTimeMillis(), "1"));
                DatabaseHelper.insertLog(new LogModel("PROFILE", "Profile mode(time based) learn complete.", System.currentTimeMillis(), "2"));
                DatabaseHelper.insertLog(new LogModel("PROFILE", "Profile mode(time based) : Inserted in learned table.", System.currentTimeMillis(), "3"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the learned profile
     */
    public static List<ProfileModel> fetchLearnedProfile(Context context) {

        List<ProfileModel> profileModels = new ArrayList<>();

        try {
            new DatabaseHelper(context);
            // The flag columns hold "true"/"false" text, which Boolean.parseBoolean reads; any
            // other text reads as false.
            Cursor curs = db.rawQuery("SELECT * FROM " + LEARNED_PROFILE_TIME_TABLE_NAME, null);
            while (curs.moveToNext()) {
                ProfileModel profileModel = new ProfileModel();
                profileModel.setMode(curs.getString(1));
                profileModel.setDayOfWeek(curs.getString(2));
                profileModel.setHourOfDay(curs.getInt(3));
                profileModel.setAutomated(Boolean.parseBoolean(curs.getString(4)));
                profileModel.setDisabled(Boolean.parseBoolean(curs.getString(5)));
                profileModels.add(profileModel);
            }
            curs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return profileModels;
    }

    /**
     * Delete learned profile mode
     */
    public static void deleteLearnedProfile() {

        try {
            // Needs db from an earlier call; it empties every learned slot.
            db.execSQL("DELETE FROM " + LEARNED_PROFILE_TIME_TABLE_NAME);
            Log.d("mr_log", "Learned  profile deleted !!! ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fetch learned for profile mode
     */
    public static LearnedModel fetchLearnedForProfile(Context context) {

        LearnedModel learnedModel = null;
        try {
            new DatabaseHelper(context);
            // Returns null when no PROFILE_TIME_BASED row exists.
            Cursor curs = db.rawQuery("SELECT * FROM " + LEARNED_TABLE_NAME + " WHERE name = 'PROFILE_TIME_BASED' ", null);

            if (curs.moveToFirst()) {
                learnedModel = new LearnedModel();
                learnedModel.setName(curs.getString(1));
                learnedModel.setAction_performed(curs.getString(2));
                learnedModel.setAction_performed_on(curs.getString(3));
                learnedModel.setLearn_date(curs.getString(4));
                learnedModel.setAutomate("1".equals(curs.getString(5)));
                learnedModel.setEnabled("1".equals(curs.getString(6)));
                learnedModel.setDescription(curs.getString(7));
                learnedModel.setDisplayName(curs.getString(8));
            }
            curs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return learnedModel;
    }

    /**
     * check whether profile time base present or not
     */
    public static boolean isProfileTimeBasePresent(Context context, String dayOfWeek, String profile, Integer hourOfDay) {

        try {
            new DatabaseHelper(context);
            // The count query returns exactly one row, so moveToFirst succeeds and a count of 0
            // means the slot is not stored.
            String query = "SELECT count(1) FROM " + LEARNED_PROFILE_TIME_TABLE_NAME + " WHERE mode = ? AND " + " dayOfWeek = ? AND " + " hourOfDay = " + hourOfDay;
            Cursor curs = db.rawQuery(query, new String[]{profile, dayOfWeek});
            Log.d("mr_log_profile", query);
            Log.d("mr_log", query);
            curs.moveToFirst();
            if (curs.getInt(0) == 0) {
                Log.d("mr_log_profile", "isProfileTimeBasePresent:false");
                curs.close();
                return false;
            } else {
                Log.d("mr_log_profile", "isProfileTimeBasePresent:true");
                curs.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches profile time based
     */
    public static String fetchProfileTimeBaseIsDisabledAndIsAutomated(Context context, String dayOfWeek, String profileName, Long hourOfDay) {

        String result = null;
        try {
            new DatabaseHelper(context);
            // Returns "isDisabled:isAutomated", for example "false:true", or null when no row
            // matches.
            String query = "SELECT isDisabled,isAutomated FROM " + LEARNED_PROFILE_TIME_TABLE_NAME + " WHERE mode = ? AND " + " dayOfWeek = ? AND " + " hourOfDay = " + hourOfDay;
            Cursor curs = db.rawQuery(query, new String[]{profileName, dayOfWeek});
            Log.d("mr_log", query);
            if (curs.moveToFirst()) {
                result = curs.getString(0) + ":" + curs.getString(1).toString();
            }
            curs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void test(Context context) {
        // Overwrites the name and number of every learned contact whose name matches the LIKE
        // pattern with fixed values; it runs without a try, so a failure reaches the caller.
        new DatabaseHelper(context);
        db.execSQL("UPDATE learned_call_log SET name = 'John Smith',number = '9876543210' WHERE name like '%Daniel%'");
    }

    /**
     * Add custom apps
     */
    public static void addCustomApp(Context context, String categoryName, String packageName) {

        // categoryName is a display name such as "Wifi enabled apps". The whole custom_apps value
        // of the matching learned row is replaced with packageName; if no row matches, a learned
        // row for that category is created with it as its custom app. LearnedActivity is then
        // opened.
        try {
            new DatabaseHelper(context);
            DatabaseHelper.categoryName = categoryName;
            List<LearnedModel> learnedSettings = DatabaseHelper.fetchLearned(context);
            LearnedModel learnedModel = new LearnedModel();
            boolean newInsert = true;

            try {
                for (LearnedModel learnedSetting : learnedSettings) {
                    // Matched against display names, so the caller must pass the exact display
                    // text.
                    if (categoryName.equals(learnedSetting.getDisplayName())) {
                        newInsert = false;
                        String query = "UPDATE " + LEARNED_TABLE_NAME + " SET custom_apps = ? WHERE " + LEARNED_COL2 + " = ?";
                        db.execSQL(query, new Object[]{packageName, learnedSetting.getName()});
                        Log.d("mr_log_custom_app", "test");
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // All categories created here start enabled, unlike learnApps, where the turned-off
            // categories start disabled.
            if (newInsert) {
                if ("Wifi enabled apps".equals(categoryName)) {
                    learnedModel.setDisplayName("Wifi enabled apps");
                    learnedModel.setName("WIFI_ENABLED");
                    learnedModel.setAction_performed("ENABLED");
                    learnedModel.setCustomApps(packageName);
                    learnedModel.setAutoLearnEnabled(false);
                    learnedModel.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    learnedModel.setAutomate(false);
                    learnedModel.setEnabled(true);
                    learnedModel.setDescription("These are some apps you usually open after wifi is turned on.");
                } else if ("Wifi disabled apps".equals(categoryName)) {
                    learnedModel.setDisplayName("Wifi disabled apps");
                    learnedModel.setName("WIFI_DISABLED");
                    learnedModel.setAction_performed("DISABLED");
                    learnedModel.setCustomApps(packageName);
                    learnedModel.setAutoLearnEnabled(false);
                    learnedModel.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    learnedModel.setAutomate(false);
                    learnedModel.setEnabled(true);
                    learnedModel.setDescription("These are some apps you usually open after wifi is turned off.");
                } else if ("Headphone plugged apps".equals(categoryName)) {
                    learnedModel.setDisplayName("Headphone plugged apps");
                    learnedModel.setName("HEADPHONE_PLUGGED");
                    learnedModel.setAction_performed("HEADPHONE_PLUGGED");
                    learnedModel.setCustomApps(packageName);
                    learnedModel.setAutoLearnEnabled(false);
                    learnedModel.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    learnedModel.setAutomate(false);
                    learnedModel.setEnabled(true);
                    learnedModel.setDescription("These are some apps you open after plug-in the headphone/ear-phones.");
                } else if ("Headphone unplugged apps".equals(categoryName)) {
                    learnedModel.setDisplayName("Headphone unplugged apps");
                    learnedModel.setName("HEADPHONE_UNPLUGGED");
                    learnedModel.setAction_performed("HEADPHONE_UNPLUGGED");
                    learnedModel.setCustomApps(packageName);
                    learnedModel.setAutoLearnEnabled(false);
                    learnedModel.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    learnedModel.setAutomate(false);
                    learnedModel.setEnabled(true);
                    learnedModel.setDescription("These are some apps you open after un-plug the headphone/ear-phones.");
                } else if ("Alarm dismissed apps".equals(categoryName)) {
                    learnedModel.setDisplayName("Alarm dismissed apps");
                    learnedModel.setName("ALARM");
                    learnedModel.setAction_performed("ALARM_DISMISS");
                    learnedModel.setCustomApps(packageName);
                    learnedModel.setAutoLearnEnabled(false);
                    learnedModel.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    learnedModel.setAutomate(false);
                    learnedModel.setEnabled(true);
                    learnedModel.setDescription("These are some apps you launch after you wake-up.");
                } else if ("Mobile data enabled apps".equals(categoryName)) {
                    learnedModel.setDisplayName("Mobile data enabled apps");
                    learnedModel.setName("MOBILE_DATA");
                    learnedModel.setAction_performed("MOBILE_DATA");
                    learnedModel.setCustomApps(packageName);
                    learnedModel.setAutoLearnEnabled(false);
                    learnedModel.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    learnedModel.setAutomate(false);
                    learnedModel.setEnabled(true);
                    learnedModel.setDescription("These are some apps you launch after you enable mobile data.");
                } else if ("Bluetooth enabled apps".equals(categoryName)) {
                    learnedModel.setDisplayName("Bluetooth enabled apps");
                    learnedModel.setName("BLUETOOTH_ENABLED");
                    learnedModel.setAction_performed("BLUETOOTH_ENABLED");
                    learnedModel.setCustomApps(packageName);
                    learnedModel.setAutoLearnEnabled(false);
                    learnedModel.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    learnedModel.setAutomate(false);
                    learnedModel.setEnabled(true);
                    learnedModel.setDescription("These are some apps you launch after you enable bluetooth.");
                } else if ("Bluetooth disabled apps".equals(categoryName)) {
                    learnedModel.setDisplayName("Bluetooth disabled apps");
                    learnedModel.setName("BLUETOOTH_DISABLED");
                    learnedModel.setAction_performed("BLUETOOTH_DISABLED");
                    learnedModel.setCustomApps(packageName);
                    learnedModel.setAutoLearnEnabled(false);
                    learnedModel.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    learnedModel.setAutomate(false);
                    learnedModel.setEnabled(true);
                    learnedModel.setDescription("These are some apps you launch after you disable bluetooth.");
                } else if ("Charging apps".equals(categoryName)) {
                    learnedModel.setDisplayName("Charging apps");
                    learnedModel.setName("CHARGING");
                    learnedModel.setAction_performed("CHARGING");
                    learnedModel.setCustomApps(packageName);
                    learnedModel.setAutoLearnEnabled(false);
                    learnedModel.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    learnedModel.setAutomate(false);
                    learnedModel.setEnabled(true);
                    learnedModel.setDescription("These are some apps you launch while charging.");
                } else if ("NFC enabled apps".equals(categoryName)) {
                    learnedModel.setDisplayName("NFC enabled apps");
                    learnedModel.setName("NFC_ENABLED");
                    learnedModel.setAction_performed("NFC_ENABLED");
                    learnedModel.setCustomApps(packageName);
                    learnedModel.setAutoLearnEnabled(false);
                    learnedModel.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    learnedModel.setAutomate(false);
                    learnedModel.setEnabled(true);
                    learnedModel.setDescription("These are some apps you launch after you enable NFC.");
                } else if ("NFC disabled apps".equals(categoryName)) {
                    learnedModel.setDisplayName("NFC disabled apps");
                    learnedModel.setName("NFC_DISABLED");
                    learnedModel.setAction_performed("NFC_DISABLED");
                    learnedModel.setCustomApps(packageName);
                    learnedModel.setAutoLearnEnabled(false);
                    learnedModel.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    learnedModel.setAutomate(false);
                    learnedModel.setEnabled(true);
                    learnedModel.setDescription("These are some apps you launch after you disable NFC.");
                } else if ("Phone unlocked apps".equals(categoryName)) {
                    learnedModel.setDisplayName("Phone unlocked apps");
                    learnedModel.setName("PHONE_UNLOCKED");
                    learnedModel.setAction_performed("PHONE_UNLOCKED");
                    learnedModel.setCustomApps(packageName);
                    learnedModel.setAutoLearnEnabled(false);
                    learnedModel.setLearn_date(String.valueOf(System.currentTimeMillis()));
                    learnedModel.setAutomate(false);
                    learnedModel.setEnabled(true);
                    learnedModel.setDescription("These are some apps you launch after you unlock the phone.");
                }
                DatabaseHelper.insertLog(new LogModel("LEARNED", learnedModel.getDisplayName() + " learn complete.", System.currentTimeMillis(), "1"));
                DatabaseHelper.insertLog(new LogModel("LEARNED", learnedModel.getDisplayName() + " learn complete.", System.currentTimeMillis(), "2"));
                DatabaseHelper.insertLog(new LogModel("LEARNED", learnedModel.getDisplayName() + " learn complete.", System.currentTimeMillis(), "3"));
                // A display name not listed above leaves the name unset, and the NOT NULL name
                // column keeps the insert from adding a row.
                DatabaseHelper.insertLearned(context, learnedModel);
            }

            Intent intent = new Intent(context, LearnedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is needed because the context given need not be an activity.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the 24 hours into six buckets: 0 to 4, 5 to 8, 9 to 12, 13 to 16, 17 to 20 and 21
     * onward. An hour of 7 gives 1 and 22 gives 5; a negative hour falls through to 4.
     */
    public static int getOptimizedHour(int currentHour) {

        if (currentHour >= 0 && currentHour <= 4) {
            return 0;
        } else if (currentHour >= 5 && currentHour <= 8) {
            return 1;
        } else if (currentHour >= 9 && currentHour <= 12) {
            return 2;
        } else if (currentHour >= 13 && currentHour <= 16) {
            return 3;
        } else if (currentHour >= 17 && currentHour <= 20) {
            return 4;
        } else if (currentHour >= 21) {
            return 5;
        }
        return 4;
    }

    /**
     * One scheduler occurrence for fetchNextScheduler: epoch milliseconds for sorting, formatted
     * text for display, plus the scheduler's description and name.
     */
    public static class TimeLine {

        String description;
        String dateText;
        long timeForSorting;
        String category;

        public TimeLine(){

        }

        public TimeLine(long timeForSorting, String dateText, String description, String category) {
            this.timeForSorting = timeForSorting;
            this.dateText = dateText;
            this.description = description;
            this.category = category;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public long getTimeForSorting() {
            return timeForSorting;
        }

        public void setTimeForSorting(long timeForSorting) {
            this.timeForSorting = timeForSorting;
        }

        public String getDateText() {
            return dateText;
        }

        public void setDateText(String dateText) {
            this.dateText = dateText;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
