/*
 * Tests DatabaseHelper's static API against a real Robolectric database: backup export and import,
 * the scheduler queries, the tile counts, activity logging, the call-log interval update, and the
 * day and hour helpers. Backup and restore run on the named threads "ExportThread" and
 * "ImportThread", so each step is followed by finishThreads before its results are checked. The
 * database state and some stored preferences go in, a backup file is exported, they are wiped, and
 * the test then checks what the import brings back and what it leaves as it is.
 */
package asd.common.database;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import asd.AppTestBase;
import asd.learned.activity.LearnedActivity;
import asd.learned.model.LearnedModel;
import asd.timeline.model.ActivityStatus;
import asd.timeline.model.TimeLineModel;
import asd.what_to_learn.model.SchedulerModel;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DatabaseHelperTest extends AppTestBase {

    @Test
    public void backupIsRestored() throws Exception {
        // The app is installed so that its package name in the learned row points to a real
        // package.
        installApp("com.example.alpha", "Alpha");
        LearnedModel wifi = learned("WIFI_ENABLED", "Wifi enabled apps");
        wifi.setAction_performed_on("com.example.alpha");
        wifi.setAutoLearnEnabled(true);
        DatabaseHelper.insertLearned(app, wifi);
        String now = String.valueOf(System.currentTimeMillis());
        DatabaseHelper.insertActivity(app, "WIFI_ENABLED", "WIFI_ENABLED", "WIFI", "ENABLED", now);
        DatabaseHelper.insertActivity(app, "APP", "LAUNCH", "com.example.alpha", "LAUNCHED", now);
        // An automated, enabled slot for silent mode on Monday at 09:00.
        insertSlot("SILENT", "MONDAY", 9, "true", "false");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putString("max_app_in_learned_app_bar", "5").putBoolean("IS_FIRST_LEARNED_CARD_ENABLED", false)
                .putInt("CREATIVITY_COUNT", 3).putLong("LAST_SYNC", 42L).putInt("CALL_LOG_LAST_SYNC_ID", 7).apply();

        LearnedActivity activity = Robolectric.buildActivity(LearnedActivity.class).setup().get();
        File folder = new File(app.getFilesDir(), "backup");
        folder.mkdirs();
        // Export shows a dialog titled "Backup" at once and writes the file on a background
        // thread.
        DatabaseHelper.exportToXml(activity, folder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Backup", ((MaterialDialog) dialog).getTitleView().getText().toString());
        // Once the export thread ends, the dialog is gone and the folder holds exactly one file.
        finishThreads("ExportThread", false);
        assertFalse(dialog.isShowing());
        File[] files = folder.listFiles();
        assertEquals(1, files.length);

        db().delete("learned", null, null);
        db().delete("activity_log", null, null);
        db().delete("learned_profile_time", null, null);
        // Clearing drops every preference, so the checks below show which ones the import
        // restores. The sync id is set to 9 to tell it apart from the backed-up 7.
        preferences.edit().clear().putInt("CALL_LOG_LAST_SYNC_ID", 9).apply();

        DatabaseHelper.importFromXml(activity, files[0]);
        finishThreads("ImportThread", false);
        assertEquals("com.example.alpha", queryOne("SELECT action_performed_on FROM learned WHERE name = ?", "WIFI_ENABLED"));
        // The two activity rows inserted above come back.
        assertEquals("2", queryOne("SELECT COUNT(1) FROM activity_log"));
        assertEquals("true", queryOne("SELECT isAutomated FROM learned_profile_time WHERE mode = ?", "SILENT"));
        assertEquals("5", preferences.getString("max_app_in_learned_app_bar", null));
        assertFalse(preferences.getBoolean("IS_FIRST_LEARNED_CARD_ENABLED", true));
        assertEquals(3, preferences.getInt("CREATIVITY_COUNT", 0));
        assertEquals(42L, preferences.getLong("LAST_SYNC", 0));
        // The device's sync id of 9 survives, so the restore does not bring back the backed-up 7.
        assertEquals(9, preferences.getInt("CALL_LOG_LAST_SYNC_ID", 0));
        Intent home = shadowOf(activity).getNextStartedActivity();
        // After a successful restore the learned screen is started again.
        assertEquals(LearnedActivity.class.getName(), home.getComponent().getClassName());

        // The daily auto backup after the restore writes the whole database.
        File autoFolder = new File(app.getFilesDir(), "auto");
        autoFolder.mkdirs();
        DatabaseHelper.doAutoBackup(app, autoFolder);
        finishThreads("ExportThread", false);
        String backup = new String(Files.readAllBytes(autoFolder.listFiles()[0].toPath()));
        assertTrue(backup, backup.contains("com.example.alpha"));
        // An auto backup adds exactly one row to the log table.
        assertEquals("1", queryOne("SELECT COUNT(1) FROM log WHERE name = ? AND description = ?", "AUTO BACKUP", "Auto Backup complete."));

        // A cut-off or missing backup leaves the activity log as it was, and its restore ends.
        File damaged = new File(folder, "damaged.xml");
        // Only the first 60 bytes are kept, so the XML is cut off.
        Files.write(damaged.toPath(), Arrays.copyOf(Files.readAllBytes(files[0].toPath()), 60));
        for (File bad : new File[]{damaged, new File(folder, "missing.xml")}) {
            DatabaseHelper.importFromXml(activity, bad);
            finishThreads("ImportThread", false);
            // A failed import ends its thread and closes its dialog instead of leaving them
            // running.
            assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> "ImportThread".equals(thread.getName())));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("2", queryOne("SELECT COUNT(1) FROM activity_log"));
        }
    }

    /**
     * Each test row is a daily call reminder: 86400000 ms is 24 hours.
     */
    private static SchedulerModel scheduler(String name, long time, String enabled) {
        SchedulerModel model = new SchedulerModel();
        model.setName(name);
        model.setAction_name("asd.action.start.repeating.call.reminder");
        model.setTime_of_execution(time);
        model.setInterval(86400000L);
        model.setDescription(name + " description");
        model.setIsEnabled(enabled);
        return model;
    }

    @Test
    public void nextSchedulerIsTheEarliestEnabledRun() {
        // Only the auto backup, from the database's creation: its next run is the coming midnight.
        TimeLineModel next = DatabaseHelper.fetchNextScheduler(app);
        assertEquals("AUTO_BACKUP", next.getCategory());
        assertEquals(ActivityStatus.ACTIVE, next.getStatus());

        // The disabled row is due sooner, at one minute, so it must not be chosen as the next run.
        long inAnHour = System.currentTimeMillis() + 3600000L;
        DatabaseHelper.insertScheduler(app, scheduler("CALL REMINDER", inAnHour, "true"));
        DatabaseHelper.insertScheduler(app, scheduler("OFF", System.currentTimeMillis() + 60000L, "false"));
        next = DatabaseHelper.fetchNextScheduler(app);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(inAnHour);
        // When now plus one hour falls on the next day, the auto backup at midnight comes first,
        // so the call-reminder checks run only when both times fall on the same day.
        if (calendar.get(Calendar.DATE) == Calendar.getInstance().get(Calendar.DATE)) {
            assertEquals("CALL REMINDER", next.getCategory());
            assertEquals("CALL REMINDER description", next.getDescription());
            assertEquals(new SimpleDateFormat("hh:mm aa, dd-MM-yyyy").format(new Date(inAnHour)), next.getDateText());
        }
        assertTrue(DatabaseHelper.isSchedulerPresent(app, "OFF"));
        // The auto backup row counts as well, so the two inserted rows give two in total.
        assertEquals(2, DatabaseHelper.fetchScheduler(app).size());
    }

    @Test
    public void countsActivitiesAndCallLogInterval() throws Exception {
        // After two learned rows and a creativity count of 4 the tile counts read "2,0,4": the
        // first number is the learned rows and the last is CREATIVITY_COUNT.
        assertEquals("0,0,0", DatabaseHelper.getCountForTile(app));
        LearnedModel wifi = learned("WIFI_ENABLED", "Wifi enabled apps");
        wifi.setAutoLearnEnabled(true);
        DatabaseHelper.insertLearned(app, wifi);
        DatabaseHelper.insertLearned(app, learned("CALL", "Calls"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("CREATIVITY_COUNT", 4).apply();
        assertEquals("2,0,4", DatabaseHelper.getCountForTile(app));

        // The private static handle is read before and after logging to check that the open
        // database is reused.
        Field handle = DatabaseHelper.class.getDeclaredField("db");
        handle.setAccessible(true);
        Object opened = handle.get(null);
        DatabaseHelper.insertActivity(app, "WIFI_ENABLED", "WIFI_ENABLED", "WIFI", "ENABLED", "1000");
        // Logging an event works on the one open database; it opens no other.
        assertSame(opened, handle.get(null));
        String activities = DatabaseHelper.fetchActivities(app).toString();
        // Rows come out tab-separated, starting with the row id 1.
        assertTrue(activities, activities.contains("1\tWIFI\tWIFI_ENABLED\tWIFI\tENABLED\t1000"));

        DatabaseHelper.insertScheduler(app, scheduler("CALL LOG", 0L, "true"));
        // 172800000 ms is two days. The update stores the interval and broadcasts a stop, with no
        // interval, before a start that carries the new one.
        DatabaseHelper.updateSchedulerCallLogInterval(app, 172800000L);
        assertEquals("172800000", queryOne("SELECT interval FROM scheduler WHERE name = ?", "CALL LOG"));
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction() + ":" + intent.getLongExtra("interval", 0));
        }
        assertEquals(List.of("asd.action.stop.repeating.learn.call.log:0", "asd.action.start.repeating.learn.call.log:172800000"), actions);
        shadowOf(app).clearBroadcastIntents();
        // An interval above Integer.MAX_VALUE leads to only one broadcast.
        DatabaseHelper.updateSchedulerCallLogInterval(app, 3000000000L);
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void dayAndHourHelpers() {
        // Day numbers follow Calendar (1 is Sunday). An out-of-range 9 also gives SUN.
        assertEquals("SUN", DatabaseHelper.getDayName(1));
        assertEquals("SAT", DatabaseHelper.getDayName(7));
        assertEquals("SUN", DatabaseHelper.getDayName(9));
        assertEquals("TUESDAY", DatabaseHelper.getDayOfWeek(3));
        assertEquals("", DatabaseHelper.getDayOfWeek(0));
        assertEquals(Integer.valueOf(6), DatabaseHelper.getDayOfWeekInteger("FRIDAY"));
        // The lookup is case-sensitive: a lower-case name is unknown and gives 0.
        assertEquals(Integer.valueOf(0), DatabaseHelper.getDayOfWeekInteger("friday"));
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 5, 14, 35, 20);
        // Truncation keeps the date and zeroes the hour, minutes, seconds and milliseconds of the
        // local time.
        long midnight = DatabaseHelper.truncDate(calendar.getTimeInMillis());
        calendar.set(2024, Calendar.MARCH, 5, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        assertEquals(calendar.getTimeInMillis(), midnight);
        // Hours map to bucket numbers 0 to 5; -1 is not rejected and lands in bucket 4.
        assertEquals(0, DatabaseHelper.getOptimizedHour(4));
        assertEquals(1, DatabaseHelper.getOptimizedHour(5));
        assertEquals(3, DatabaseHelper.getOptimizedHour(14));
        assertEquals(5, DatabaseHelper.getOptimizedHour(23));
        assertEquals(4, DatabaseHelper.getOptimizedHour(-1));
    }
}
