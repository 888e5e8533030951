/*
 * Checks the log screen against five stored entries with levels 1, 2 and 3 and times from 1000 to
 * 3000. With no stored level, only level 1 entries are listed, newest first. The sort action flips
 * that order, and the advanced logging item toggles the stored level between 2 and 1. A level of
 * 1,2,3 lists every entry on a black list with white row text.
 */
package asd.log;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import asd.AppTestBase;
import asd.common.constants.Constants;
import asd.common.database.DatabaseHelper;
import asd.log.activity.LogActivity;
import asd.log.model.LogModel;
import asd.main.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 2000 dp of height leaves room for all five rows to be laid out as children of the list.
 */
@Config(qualifiers = "w411dp-h2000dp")
public class LogActivityTest extends AppTestBase {

    @Before
    public void storeLog() {
        // The last argument is the level: 1 for the three user entries, 2 and 3 for the others;
        // their times sit between those of the user entries, so the full list mixes the levels.
        DatabaseHelper.insertLog(new LogModel("APP", "first", 1000L, "1"));
        DatabaseHelper.insertLog(new LogModel("APP", "advanced", 1500L, "2"));
        DatabaseHelper.insertLog(new LogModel("APP", "second", 2000L, "1"));
        DatabaseHelper.insertLog(new LogModel("DATABASE", "developer", 2500L, "3"));
        DatabaseHelper.insertLog(new LogModel("APP", "third", 3000L, "1"));
    }

    private LogActivity open() {
        LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * The options menu as the action bar builds it.
     */
    private static Menu menu(LogActivity activity) {
        // MenuBuilder is a real Menu the activity can fill, so items can be found by id and passed
        // to onOptionsItemSelected directly.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static List<String> descriptions(LogActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> descriptions = new ArrayList<>();
        // One description per laid-out row, in display order.
        for (int i = 0; i < list.getChildCount(); i++) {
            descriptions.add(((TextView) list.getChildAt(i).findViewById(R.id.description)).getText().toString());
        }
        return descriptions;
    }

    @Test
    public void showsUserLevelEntriesNewestFirstAndSorts() {
        LogActivity activity = open();
        // Only the level 1 entries, at times 3000, 2000 and 1000.
        assertEquals(Arrays.asList("third", "second", "first"), descriptions(activity));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(texts(list.getChildAt(0)).contains("APP"));

        Menu menu = menu(activity);
        // The first sort shows the oldest first; the second returns to newest first.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_sort));
        idle();
        assertEquals(Arrays.asList("first", "second", "third"), descriptions(activity));
        activity.onOptionsItemSelected(menu.findItem(R.id.action_sort));
        idle();
        assertEquals(Arrays.asList("third", "second", "first"), descriptions(activity));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void advancedLoggingIsStored() {
        LogActivity activity = open();
        Menu menu = menu(activity);
        // The first selection stores level 2 and shows the enabling toast; the second stores 1 and
        // the disabling toast.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_advance_user));
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString(Constants.PREF_LOGGING_LEVEL, null));
        assertEquals("Advanced Logging enabled.", ShadowToast.getTextOfLatestToast());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_advance_user));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString(Constants.PREF_LOGGING_LEVEL, null));
        assertEquals("Advanced Logging disabled.", ShadowToast.getTextOfLatestToast());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Constants.PREF_LOGGING_LEVEL, "2").apply();
        // A fresh activity shows the item checked while the stored level is 2.
        assertTrue(menu(open()).findItem(R.id.action_advance_user).isChecked());
    }

    @Test
    public void developerLevelListIsBlackWithReadableRows() {
        // A comma-separated level list; all five entries are expected, newest first: 3000, 2500,
        // 2000, 1500, 1000.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Constants.PREF_LOGGING_LEVEL, "1,2,3").apply();
        LogActivity activity = open();
        assertEquals(Arrays.asList("third", "developer", "second", "advanced", "first"), descriptions(activity));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list's background is expected to be a plain black ColorDrawable.
        assertEquals(Color.BLACK, ((ColorDrawable) list.getBackground()).getColor());
        for (int i = 0; i < list.getChildCount(); i++) {
            // Both texts of each row are white, so they stay readable on the black list.
            assertEquals(Color.WHITE, ((TextView) list.getChildAt(i).findViewById(R.id.description)).getCurrentTextColor());
            assertEquals(Color.WHITE, ((TextView) list.getChildAt(i).findViewById(R.id.time)).getCurrentTextColor());
        }
    }
}
