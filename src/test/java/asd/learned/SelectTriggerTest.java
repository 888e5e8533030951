/*
 * Checks the trigger picker: tapping a trigger card either opens SelectCustomAppDialogActivity to
 * choose apps, or starts a tracker and shows a message. Robolectric records a started activity as
 * an intent without showing it. pickApps and done therefore carry out the hand-off between the two
 * screens themselves. The saved choice is then checked on a freshly built LearnedActivity or in
 * the learned table. The call reminder test counts scheduler rows and broadcasts after two taps.
 */
package asd.learned;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asd.AppTestBase;
import asd.common.database.DatabaseHelper;
import asd.learned.activity.LearnedActivity;
import asd.learned.activity.SelectCustomAppDialogActivity;
import asd.learned.activity.SelectTriggerActivity;
import asd.main.R;
import asd.what_to_learn.services.HeavyWorkHandlerIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen keeps every trigger card and app row laid out, so child can find them among the
 * list's children.
 */
@Config(qualifiers = "w411dp-h4000dp")
public class SelectTriggerTest extends AppTestBase {

    private SelectTriggerActivity openTriggers() {
        SelectTriggerActivity activity = Robolectric.buildActivity(SelectTriggerActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Returns the first laid-out row whose textId view has exactly the given text, and fails the
     * test when none has it.
     */
    private static View child(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + text);
    }

    private static void tapTrigger(SelectTriggerActivity activity, String name) {
        // The click goes to the card's cardRelativeLayout, and idle lets the work it posts finish.
        child(activity.findViewById(R.id.recycler_view), R.id.gridTitle, name).findViewById(R.id.cardRelativeLayout).performClick();
        idle();
    }

    /**
     * Opens the app picker the way the trigger card does, ticks the given app labels and taps Done.
     */
    private SelectCustomAppDialogActivity pickApps(SelectTriggerActivity triggers, String trigger, String... labels) {
        tapTrigger(triggers, trigger);
        // The started activity is not opened by Robolectric, so its intent is taken here and the
        // dialog is built from it with the AddCustomApp type extra.
        Intent intent = shadowOf(triggers).getNextStartedActivity();
        assertEquals(SelectCustomAppDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("AddCustomApp", intent.getStringExtra("type"));
        SelectCustomAppDialogActivity dialog = Robolectric.buildActivity(SelectCustomAppDialogActivity.class, intent).setup().get();
        idle();
        // Each label is clicked once, which toggles it: a label already selected becomes
        // unselected, as the later picks rely on.
        for (String label : labels) {
            child(dialog.findViewById(R.id.recycler_view), R.id.appName, label).findViewById(R.id.app).performClick();
        }
        return dialog;
    }

    private static void done(SelectCustomAppDialogActivity dialog) {
        // Done must finish the dialog and start LearnedActivity again.
        dialog.findViewById(R.id.doneButton).performClick();
        idle();
        assertTrue(dialog.isFinishing());
        assertEquals(LearnedActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }

    private List<String> learnedTexts() {
        // A new LearnedActivity loads the cards from the database, so its texts show what Done
        // stored.
        LearnedActivity activity = Robolectric.buildActivity(LearnedActivity.class).setup().get();
        idle();
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void chosenAppsShowOnTheTriggerCard() throws Exception {
        installApp("com.example.alpha", "Alpha");
        installApp("com.example.beta", "Beta");
        SelectTriggerActivity triggers = openTriggers();
        done(pickApps(triggers, "Wifi enabled apps", "Alpha", "Beta"));
        List<String> texts = learnedTexts();
        assertTrue(texts.toString(), texts.contains("Wifi enabled apps") && texts.contains("Alpha") && texts.contains("Beta"));

        // With no labels, the dialog is only opened, and the earlier choice must come back
        // preselected.
        SelectCustomAppDialogActivity again = pickApps(triggers, "Wifi enabled apps");
        RecyclerView grid = again.findViewById(R.id.recycler_view);
        assertTrue(child(grid, R.id.appName, "Alpha").findViewById(R.id.app).isSelected());
        assertTrue(child(grid, R.id.appName, "Beta").findViewById(R.id.app).isSelected());
        child(grid, R.id.appName, "Alpha").findViewById(R.id.app).performClick();
        done(again);
        texts = learnedTexts();
        assertTrue(texts.toString(), texts.contains("Beta"));
        assertFalse(texts.toString(), texts.contains("Alpha"));
        // The custom apps are looked up by the card title, while the SQL checks use the trigger
        // name WIFI_ENABLED.
        assertEquals("com.example.beta", DatabaseHelper.fetchLearnedCustomApps(app, "Wifi enabled apps").get(0));

        // Done with nothing ticked leaves the card with just its hint.
        SelectCustomAppDialogActivity none = pickApps(triggers, "Wifi enabled apps", "Beta");
        done(none);
        // Beta was the last chosen app and this pick unticked it, so custom_apps is expected to be
        // NULL.
        assertNull(queryOne("SELECT custom_apps FROM learned WHERE name = ?", "WIFI_ENABLED"));
        LearnedActivity learned = Robolectric.buildActivity(LearnedActivity.class).setup().get();
        idle();
        View wifi = card(learned, "Wifi enabled apps");
        assertTrue(texts(wifi).contains("You didn't added any apps to this trigger!"));
        // The app list has no rows, only the hint.
        assertEquals(0, ((RecyclerView) wifi.findViewById(R.id.app_recycler_view)).getChildCount());
    }

    @Test
    public void callReminderStartsCallLogLearningOnce() {
        SelectTriggerActivity triggers = openTriggers();
        // The trigger list names the vibrate trigger Vibrate mode(Experimental), where the learned
        // card says time based.
        assertTrue(texts(triggers.getWindow().getDecorView()).contains("Vibrate mode(Experimental)"));
        tapTrigger(triggers, "Call reminder");
        // The second tap still sends a start broadcast, but a single CALL LOG scheduler row must
        // remain.
        tapTrigger(triggers, "Call reminder");
        assertTrue(texts(triggers.getWindow().getDecorView()).contains("Analysing your call logs...will be available in learned cards when complete."));
        assertEquals("1", queryOne("SELECT COUNT(1) FROM scheduler WHERE name = ?", "CALL LOG"));
        int starts = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("asd.action.start.repeating.learn.call.log".equals(intent.getAction())) {
                starts++;
                // Each start broadcast carries the daily interval, 86,400,000 ms, in its interval
                // extra.
                assertEquals(86400000L, intent.getLongExtra("interval", 0));
            }
        }
        // One start broadcast per tap, two in all.
        assertEquals(2, starts);
        // The next started service not yet read must be HeavyWorkHandlerIntentService.
        assertEquals(HeavyWorkHandlerIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void parkingAndVibrateCardsShowTheirMessagesAndUpCloses() {
        SelectTriggerActivity triggers = openTriggers();
        tapTrigger(triggers, "Parking location");
        assertTrue(texts(triggers.getWindow().getDecorView()).contains("We will notify you when parking location captured."));
        tapTrigger(triggers, "Vibrate mode(Experimental)");
        assertTrue(texts(triggers.getWindow().getDecorView()).contains("Vibrate mode tracker enabled."));
        // Neither the parking nor the vibrate trigger opens another screen.
        assertEquals(null, shadowOf(triggers).getNextStartedActivity());
        // The home button finishes the trigger list.
        shadowOf(triggers).clickMenuItem(android.R.id.home);
        assertTrue(triggers.isFinishing());
    }
}
