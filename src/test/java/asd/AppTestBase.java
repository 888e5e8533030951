/*
 * Base class for Robolectric tests that gives each test a fresh app database and resets class-wide
 * state carried over from earlier tests. openDatabase runs before every test and must finish
 * before any DatabaseHelper call. The helpers seed data (learned rows, ringer-mode slots,
 * installed apps), wait for DatabaseHelper's background threads and the main looper, and read back
 * rows and on-screen text. They go through the Robolectric shadows of the package manager and the
 * main looper.
 */
package asd;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asd.common.database.DatabaseHelper;
import asd.learned.model.LearnedModel;
import asd.log.activity.LogActivity;
import asd.main.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: a fresh database, the class-wide state of the first commit's code reset, and
 * helpers to install apps and read what a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void openDatabase() throws Exception {
        // Robolectric supplies a new application, and so a new database file, for each test.
        app = RuntimeEnvironment.getApplication();
        // The shared handle of the previous test points at that test's database file.
        setStatic("asd.common.database.DatabaseHelper", "db", null);
        // Creating a helper after the handle is cleared opens the database of this test.
        new DatabaseHelper(app);
        // Placeholder values reset what the app-launch tracking left in these statics during the
        // previous test.
        DatabaseHelper.lastActivityName = "DummyName";
        DatabaseHelper.lastAppPackageName = "DummyName";
        DatabaseHelper.lastAction = "DummyAction";
        DatabaseHelper.isForeground = false;
        LogActivity.currUserLevel = "0";
        setStatic("asd.what_to_learn.services.WhatToLearnTrackAppLaunches", "lastActivity", null);
        setStatic("asd.common.database.DatabaseHelper", "progressDialog", null);
    }

    /**
     * Reflection reaches private static fields, so a class can be reset without changing its
     * visibility.
     */
    protected static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Waits for DatabaseHelper's threads of that name, cutting their first waiting sleep short.
     */
    protected static void finishThreads(String name, boolean interrupt) throws Exception {
        // Idling first lets posted work start its threads. Idling again afterwards runs what those
        // threads posted back to the main thread, such as dismissing dialogs.
        idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (name.equals(thread.getName())) {
                if (interrupt) {
                    thread.interrupt();
                }
                // Each wait is capped at 20 seconds, so a stuck thread fails the test's later
                // checks instead of hanging the run.
                thread.join(20000);
            }
        }
        idle();
    }

    protected static void idle() {
        // Robolectric's main looper runs only when idled, so posted UI work happens here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The card of the list whose title reads the given text.
     */
    protected static View card(Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(R.id.gridTitle);
            // contentEquals compares the CharSequence from getText without turning it into a
            // String first.
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No card " + title);
    }

    protected static void tap(View view) {
        // Pressing around the click copies a real tap for views that react to the pressed state.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        idle();
    }

    protected static LearnedModel learned(String name, String displayName) {
        LearnedModel model = new LearnedModel();
        model.setName(name);
        model.setDisplayName(displayName);
        model.setEnabled(true);
        // The learn date is the current epoch milliseconds as a string.
        model.setLearn_date(String.valueOf(System.currentTimeMillis()));
        return model;
    }

    /**
     * Stores one learned ringer-mode slot.
     */
    protected void insertSlot(String mode, String day, int hour, String automated, String disabled) {
        ContentValues values = new ContentValues();
        values.put("mode", mode);
        values.put("dayOfWeek", day);
        values.put("hourOfDay", hour);
        values.put("isAutomated", automated);
        values.put("isDisabled", disabled);
        db().insert("learned_profile_time", null, values);
    }

    protected SQLiteDatabase db() {
        // Each call builds a helper and asks for its writable database.
        return new DatabaseHelper(app).getWritableDatabase();
    }

    protected String queryOne(String sql, String... args) {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            // An empty result gives null; otherwise the first column of the first row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Installs an app with a launcher activity, also in the given categories; a home screen, as
     * launchers often do, gets no launcher entry.
     */
    protected void installApp(String packageName, String label, String... categories) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The icon colour varies with the package-name length: an 11-character name gives a red of
        // 220.
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.rgb(packageName.length() * 20 % 256, 120, 200)));
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        // Passing CATEGORY_HOME gives a home-screen app that is missing from the launcher list;
        // every other app also gets CATEGORY_LAUNCHER.
        if (!Arrays.asList(categories).contains(Intent.CATEGORY_HOME)) {
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        for (String category : categories) {
            filter.addCategory(category);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * The texts of the visible text views, in screen order.
     */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
