/*
 * Tests MyService's alarm-driven repeating jobs: learning call habits and reminding about them,
 * vibrate-mode time slots, and automatic backup. A call-log ContentProvider registered under
 * CallLog.AUTHORITY serves calls from a static list. HeavyWorkHandlerIntentService is run by hand
 * with the intent MyService starts it with. Alarms are found in ShadowAlarmManager by their
 * intent's data host and fired by passing the saved intent back to the running service. The
 * learned cards are checked and switched through LearnedActivity.
 */
package asd.what_to_learn.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.CallLog;

import asd.AppTestBase;
import asd.common.database.DatabaseHelper;
import asd.learned.activity.LearnedActivity;
import asd.main.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w411dp-h4000dp")
public class RepeatingWorkTest extends AppTestBase {

    /**
     * The phone's call log, as the system's provider answers for calls above an id.
     */
    public static class CallLogProvider extends ContentProvider {

        /**
         * Static, so the provider instance Robolectric creates and the test share one list.
         * startService clears it before each test.
         */
        static final List<Map<String, Object>> calls = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has exactly the requested columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> call : calls) {
                // The first selection argument is read as the last synced id, and only calls with
                // a larger _ID are returned. With 13 calls stored, argument "13" returns only call
                // 14. A missing or non-numeric argument throws.
                if ((Integer) call.get(CallLog.Calls._ID) > Integer.parseInt(selectionArgs[0])) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // Columns the call map lacks come out null through Map.get.
                        row[i] = call.get(projection[i]);
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        /**
         * Only reads are modelled here, so type lookups and writes report nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private MyService service;

    /**
     * The provider is registered before MyService starts. The started instance is kept so alarms
     * can later be fired into it.
     */
    @Before
    public void startService() {
        CallLogProvider.calls.clear();
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
    }

    /**
     * Adds one outgoing 120-second call at 10:00, daysAgo days back. _ID is size + 1, so ids run
     * 1, 2, 3 in insertion order.
     */
    private static void call(String name, String number, int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        Map<String, Object> call = new LinkedHashMap<>();
        call.put(CallLog.Calls._ID, CallLogProvider.calls.size() + 1);
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.TYPE, String.valueOf(CallLog.Calls.OUTGOING_TYPE));
        call.put(CallLog.Calls.DATE, calendar.getTimeInMillis());
        call.put(CallLog.Calls.DURATION, 120L);
        call.put(CallLog.Calls.CACHED_NAME, name);
        call.put(CallLog.Calls.CACHED_PHOTO_URI, null);
        CallLogProvider.calls.add(call);
    }

    /**
     * MyService only queues the intent-service start, so the test checks its target and calls
     * onHandleIntent directly. The work is then done on the main thread before idle.
     */
    private void runCallLogService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(HeavyWorkHandlerIntentService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(HeavyWorkHandlerIntentService.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    /**
     * The armed alarms of one kind, by the service's alarm intents.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> alarms(String kind) {
        // An alarm belongs to a kind when its intent's data host matches, for example
        // call.reminder, learn.call.log, profile.time.based.reminder or auto.backup. Alarms
        // without data are skipped.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Uri data = shadowOf(alarm.operation).getSavedIntent().getData();
            if (data != null && kind.equals(data.getHost())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Replays the alarm's intent into the same service as a new start with startId 2, instead
        // of waiting for AlarmManager.
        service.onStartCommand(shadowOf(alarm.operation).getSavedIntent(), 0, 2);
        idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void callHabitsAreLearnedAndReminded() {
        // 5550101 is called every second day over days 2 to 12, six calls. 5550102 is called every
        // third day over days 3 to 15, five calls. 5550103 has no cached name and two calls. That
        // makes 13 in all.
        for (int day = 2; day <= 12; day += 2) {
            call("Mom", "5550101", day);
        }
        for (int day = 3; day <= 15; day += 3) {
            call("Alex", "5550102", day);
        }
        call(null, "5550103", 1);
        call(null, "5550103", 5);
        HeavyWorkHandlerIntentService.startActionCallLog(app);
        runCallLogService();

        // Only the two named numbers become learned habits, each with a scheduler row, while the
        // nameless number is stored as "Unknown Number".
        assertEquals("2", queryOne("SELECT COUNT(1) FROM learned_call_log"));
        assertEquals("2", queryOne("SELECT COUNT(1) FROM scheduler WHERE name = ?", "CALL REMINDER"));
        assertEquals("Unknown Number", queryOne("SELECT name FROM call_log WHERE number = ?", "5550103"));
        List<ShadowAlarmManager.ScheduledAlarm> reminders = alarms("call.reminder");
        assertEquals(2, reminders.size());

        // The cards should show the spacing as "Every 2nd Day" and "Every 3rd Day", with 9:00AM as
        // the shown time even though the calls were placed at 10.
        LearnedActivity learned = Robolectric.buildActivity(LearnedActivity.class).setup().get();
        List<String> texts = texts(learned.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Calls") && texts.contains("Mom") && texts.contains("Every 2nd Day"));
        assertTrue(texts.toString(), texts.contains("Alex") && texts.contains("Every 3rd Day") && texts.contains("9:00AM"));

        // Falls back to the first reminder, then picks the one whose number extra is 5550101.
        ShadowAlarmManager.ScheduledAlarm mom = reminders.get(0);
        for (ShadowAlarmManager.ScheduledAlarm reminder : reminders) {
            if ("5550101".equals(shadowOf(reminder.operation).getSavedIntent().getStringExtra("number"))) {
                mom = reminder;
            }
        }
        // While the calls card is switched off its reminders stay quiet.
        tap(card(learned, "Calls").findViewById(R.id.gridEnableSwitch));
        // Fired while the card is switched off, the reminder must post nothing. The second tap
        // switches the card back on.
        fire(mom);
        assertTrue(notifications().isEmpty());
        tap(card(learned, "Calls").findViewById(R.id.gridEnableSwitch));
        fire(mom);
        Notification notification = notifications().get(0);
        assertEquals("Call Reminder", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Do you want to call to your Mom ?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification should open the dialer with the remembered number.
        Intent dial = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550101", dial.getDataString());

        // The daily run: armed by its start broadcast, it copies only the calls made since.
        call("Mom", "5550101", 0);
        Calendar midnight = Calendar.getInstance();
        // The start broadcast carries a one-day interval of 86,400,000 ms and the current Calendar
        // as timeOfLearn, and it is expected to arm one learn.call.log alarm.
        app.sendBroadcast(new Intent("asd.action.start.repeating.learn.call.log").putExtra("interval", 86400000L).putExtra("timeOfLearn", midnight));
        idle();
        fire(alarms("learn.call.log").get(0));
        runCallLogService();
        // 13 earlier rows plus the new one give 14. The stored last-sync id of 14 means the next
        // run asks only for calls above it.
        assertEquals("14", queryOne("SELECT COUNT(1) FROM call_log"));
        assertEquals(14, PreferenceManager.getDefaultSharedPreferences(app).getInt("CALL_LOG_LAST_SYNC_ID", 0));
    }

    /**
     * Stores a Monday slot, then arms its reminder with a weekly interval of 604,800,000 ms (7 ×
     * 86,400,000) whose first run is one hour ahead. uniqueString MONDAY::MODE::hour is what
     * fireSlot matches on.
     */
    private void slot(String mode, int hour, String automated, String disabled) {
        insertSlot(mode, "MONDAY", hour, automated, disabled);
        app.sendBroadcast(new Intent("asd.action.start.repeating.profile.time.based.reminder")
                .putExtra("interval", 604800000L)
                .putExtra("timeOfexecution", System.currentTimeMillis() + 3600000L)
                .putExtra("title", "Vibrate mode reminder")
                .putExtra("profileName", mode)
                .putExtra("uniqueString", "MONDAY::" + mode + "::" + hour)
                .putExtra("message", "Do you want to change the vibrate mode to " + mode.toLowerCase() + " ?"));
        idle();
    }

    private void fireSlot(int hour) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms("profile.time.based.reminder")) {
            // The "::" prefix keeps hour 8 from matching a string ending in ::18.
            if (shadowOf(alarm.operation).getSavedIntent().getStringExtra("uniqueString").endsWith("::" + hour)) {
                fire(alarm);
            }
        }
    }

    @Test
    public void vibrateSlotsChangeTheModeNotifyOrStayQuiet() {
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        DatabaseHelper.insertLearned(app, learned("PROFILE_TIME_BASED", "Vibrate mode(time based)"));
        // Three slots: 8 is disabled, 9 is automated, and 10 is neither. The disabled slot should
        // do nothing, the automated one should switch the mode silently, and the last should only
        // ask by notification.
        slot("SILENT", 8, "false", "true");
        slot("VIBRATE", 9, "true", "false");
        slot("SILENT", 10, "false", "false");
        assertEquals(3, alarms("profile.time.based.reminder").size());

        fireSlot(8);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
        assertTrue(notifications().isEmpty());
        // While the vibrate-mode card is switched off no slot changes the mode.
        LearnedActivity learned = Robolectric.buildActivity(LearnedActivity.class).setup().get();
        tap(card(learned, "Vibrate mode(time based)").findViewById(R.id.gridEnableSwitch));
        fireSlot(9);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
        tap(card(learned, "Vibrate mode(time based)").findViewById(R.id.gridEnableSwitch));
        fireSlot(9);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
        assertTrue(notifications().isEmpty());
        fireSlot(10);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
        assertEquals("Do you want to change the vibrate mode to silent ?", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The stop broadcast is expected to cancel every slot alarm.
        app.sendBroadcast(new Intent("asd.action.stop.repeating.profile.time.based.reminder"));
        idle();
        assertTrue(alarms("profile.time.based.reminder").isEmpty());
    }

    @Test
    public void autoBackupWritesIntoAutoBackup() throws Exception {
        // The backup alarm is already armed by the service start in startService, with its trigger
        // still in the future.
        List<ShadowAlarmManager.ScheduledAlarm> backups = alarms("auto.backup");
        assertEquals(1, backups.size());
        assertTrue(backups.get(0).getTriggerAtMs() > System.currentTimeMillis());
        fire(backups.get(0));
        // The export runs on a thread named ExportThread, which must finish before the folder is
        // listed.
        finishThreads("ExportThread", false);
        File[] files = new File(Environment.getExternalStorageDirectory(), "Mr.Intelligent/AutoBackup").listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("Mr.Intelligent_BackUp "));
    }
}
