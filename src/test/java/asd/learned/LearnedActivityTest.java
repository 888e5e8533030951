/*
 * Drives the learned-cards screen under Robolectric and checks what each card shows and what its
 * controls store. Most tests first call storeCards to fill the database with triggers, call log
 * rows and vibrate slots. They then open the activity and read views only after the looper has
 * been idled. Taps on card controls are checked through SQL queries against the learned,
 * learned_profile_time and scheduler tables. Started activities and sent broadcasts are read back
 * from Robolectric's shadows. The map test gives GoogleMap and CameraUpdateFactory recording
 * proxies, so the activity's calls on them become a list the test can inspect.
 */
package asd.learned;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asd.AppTestBase;
import asd.common.database.DatabaseHelper;
import asd.learned.activity.LearnedActivity;
import asd.learned.activity.MapsActivity;
import asd.learned.model.LearnedModel;
import asd.main.R;
import asd.what_to_learn.model.SchedulerModel;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 4000 dp height gives the card list room to lay out its cards together; a RecyclerView keeps
 * only laid-out rows as children, and the lookups here walk those children.
 */
@Config(qualifiers = "w411dp-h4000dp")
public class LearnedActivityTest extends AppTestBase {

    /**
     * Seeds one card of each kind the tests look for: wifi with two chosen apps and Automate set,
     * headphone with auto learn and one learned app, NFC with auto learn and nothing learned,
     * charging with neither, calls with two call log rows, parking location, and the time-based
     * vibrate card with a Monday slot and a Friday slot.
     */
    private void storeCards() throws Exception {
        // The packages are installed before any card names them, so their labels Alpha, Beta and
        // Gamma can be shown.
        installApp("com.example.alpha", "Alpha");
        installApp("com.example.beta", "Beta");
        installApp("com.example.gamma", "Gamma");
        LearnedModel wifi = learned("WIFI_ENABLED", "Wifi enabled apps");
        // A comma-separated package list; both labels are expected on the wifi card.
        wifi.setCustomApps("com.example.alpha,com.example.beta");
        wifi.setAutomate(true);
        DatabaseHelper.insertLearned(app, wifi);
        LearnedModel headphone = learned("HEADPHONE_PLUGGED", "Headphone plugged apps");
        // With auto learn on, the package in action_performed_on is what the card lists, which is
        // where Gamma on the headphone card comes from.
        headphone.setAutoLearnEnabled(true);
        headphone.setAction_performed_on("com.example.gamma");
        DatabaseHelper.insertLearned(app, headphone);
        LearnedModel nfc = learned("NFC_ENABLED", "NFC enabled apps");
        // Auto learn on with no learned package yields the No apps learned yet! hint.
        nfc.setAutoLearnEnabled(true);
        DatabaseHelper.insertLearned(app, nfc);
        DatabaseHelper.insertLearned(app, learned("CHARGING", "Charging apps"));
        // The long after the time is expected to show as Every 3rd Day for 3 and as Daily for 1,
        // as everyCardShowsItsData checks.
        DatabaseHelper.insertLearnedCallLog(app, "Mom", "5550101", "MON", "9:00AM", 3L, null, 60L);
        DatabaseHelper.insertLearnedCallLog(app, "Alex", "5550102", "FRI", "5:00PM", 1L, null, 30L);
        DatabaseHelper.insertLearned(app, learned("CALL", "Calls"));
        DatabaseHelper.insertLearned(app, learned("PARKING_LOCATION", "Parking location"));
        DatabaseHelper.insertLearned(app, learned("PROFILE_TIME_BASED", "Vibrate mode(time based)"));
        // The fourth and fifth arguments land in isAutomated and isDisabled, as
        // vibrateSlotChoicesAreStored reads them back; hour 9 shows as ON 09:00 AM and hour 14 as
        // ON 02:00 PM.
        insertSlot("SILENT", "MONDAY", 9, "false", "false");
        insertSlot("VIBRATE", "FRIDAY", 14, "true", "false");
    }

    private LearnedActivity open() {
        // setup runs create, start and resume and makes the window visible; idle then lets posted
        // work finish before the test reads views.
        LearnedActivity activity = Robolectric.buildActivity(LearnedActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void launcherShowsTheWelcomeAndAdCards() {
        // With an empty database only the Welcome and Ad cards are expected.
        LearnedActivity activity = open();
        List<String> texts = texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Welcome"));
        assertTrue(texts.contains("Ad"));
    }

    /**
     * Native graphics, as the start draws the screen: the snapshot is decoded from its file.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyCardShowsItsData() throws Exception {
        storeCards();
        // The parking card reads its snapshot from this path under external storage, so a 640 by
        // 300 PNG written here can be recognised by its size.
        File snapshot = new File(Environment.getExternalStorageDirectory(), "Mr.Intelligent/Location/Last_parking_location.png");
        snapshot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(snapshot)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            Bitmap.createBitmap(640, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LearnedActivity activity = open();
        // Matching 640 and 300 tie the drawable on mapImage to the file written above.
        Bitmap map = ((BitmapDrawable) ((ImageView) card(activity, "Parking location").findViewById(R.id.mapImage)).getDrawable()).getBitmap();
        assertEquals(640, map.getWidth());
        assertEquals(300, map.getHeight());
        List<String> texts = texts(activity.getWindow().getDecorView());
        // The joined list is the failure message, so a failed check prints every text on screen.
        String all = texts.toString();
        assertTrue(all, texts.contains("Alpha") && texts.contains("Beta") && texts.contains("Gamma"));
        assertTrue(all, texts.contains("No apps learned yet!"));
        assertTrue(all, texts.contains("You didn't added any apps to this trigger!"));
        assertTrue(all, texts.contains("Mom") && texts.contains("Every 3rd Day") && texts.contains("9:00AM"));
        assertTrue(all, texts.contains("Alex") && texts.contains("Daily"));
        assertTrue(all, texts.contains("Parking location"));
        assertTrue(all, texts.contains("SILENT MODE") && texts.contains("ON 09:00 AM") && texts.contains("EVERY MONDAY"));
        assertTrue(all, texts.contains("VIBRATE MODE") && texts.contains("ON 02:00 PM"));
    }

    @Test
    public void cardSwitchesAreStored() throws Exception {
        storeCards();
        LearnedActivity activity = open();
        tap(card(activity, "Wifi enabled apps").findViewById(R.id.radioButtonNotify));
        // Wifi was stored with Automate set, so Notify turns isAutomated from 1 to 0.
        assertEquals("0", queryOne("SELECT isAutomated FROM learned WHERE name = ?", "WIFI_ENABLED"));
        // Ticking auto learn redraws the card with the learned apps; the Notify choice stays.
        tap(card(activity, "Wifi enabled apps").findViewById(R.id.checkBox));
        // Each later step looks the card up again, because a tap can redraw it and replace its
        // views.
        assertEquals("1", queryOne("SELECT is_auto_learn_enabled FROM learned WHERE name = ?", "WIFI_ENABLED"));
        List<String> wifiTexts = texts(card(activity, "Wifi enabled apps"));
        assertTrue(wifiTexts.toString(), wifiTexts.contains("No apps learned yet!"));
        assertFalse(wifiTexts.contains("Alpha"));
        assertEquals("0", queryOne("SELECT isAutomated FROM learned WHERE name = ?", "WIFI_ENABLED"));

        // Turning the card off stores isEnabled 0 and leaves the earlier Notify choice in place.
        tap(card(activity, "Wifi enabled apps").findViewById(R.id.gridEnableSwitch));
        assertEquals("0", queryOne("SELECT isEnabled FROM learned WHERE name = ?", "WIFI_ENABLED"));
        assertEquals("0", queryOne("SELECT isAutomated FROM learned WHERE name = ?", "WIFI_ENABLED"));
        // The radio choice is stored even while the card is off, and choosing it does not switch
        // the card back on.
        tap(card(activity, "Wifi enabled apps").findViewById(R.id.radioButtonAutomate));
        assertEquals("1", queryOne("SELECT isAutomated FROM learned WHERE name = ?", "WIFI_ENABLED"));
        assertEquals("0", queryOne("SELECT isEnabled FROM learned WHERE name = ?", "WIFI_ENABLED"));
        // Unticking auto learn redraws the card again; the Automate radio must stay checked after
        // the redraw.
        tap(card(activity, "Wifi enabled apps").findViewById(R.id.checkBox));
        assertTrue(((RadioButton) card(activity, "Wifi enabled apps").findViewById(R.id.radioButtonAutomate)).isChecked());
        // Switching back on keeps isAutomated at 1, so enable and automate are stored separately.
        tap(card(activity, "Wifi enabled apps").findViewById(R.id.gridEnableSwitch));
        assertEquals("1", queryOne("SELECT isEnabled FROM learned WHERE name = ?", "WIFI_ENABLED"));
        assertEquals("1", queryOne("SELECT isAutomated FROM learned WHERE name = ?", "WIFI_ENABLED"));
    }

    @Test
    public void vibrateSlotChoicesAreStored() throws Exception {
        storeCards();
        // Twelve Sunday slots for hours 0 to 11, with isAutomated true on even hours only; this
        // gives the slot list enough rows to scroll and a known pattern to check afterwards.
        for (int hour = 0; hour < 12; hour++) {
            insertSlot("SILENT", "SUNDAY", hour, hour % 2 == 0 ? "true" : "false", "false");
        }
        LearnedActivity activity = open();
        RecyclerView slots = card(activity, "Vibrate mode(time based)").findViewById(R.id.profile_recycler_view);
        // Index 1 is expected to be the Friday slot, which the next line checks.
        View friday = slots.getChildAt(1);
        assertTrue(texts(friday).contains("EVERY FRIDAY"));
        // The Friday slot was stored automated, so Notify stores the string false.
        tap(friday.findViewById(R.id.radioButtonNotify));
        assertEquals("false", queryOne("SELECT isAutomated FROM learned_profile_time WHERE dayOfWeek = ?", "FRIDAY"));
        assertEquals("false", queryOne("SELECT isDisabled FROM learned_profile_time WHERE dayOfWeek = ?", "FRIDAY"));
        // Disabling the slot stores isDisabled true and leaves isAutomated false.
        tap(friday.findViewById(R.id.gridEnableSwitch));
        assertEquals("true", queryOne("SELECT isDisabled FROM learned_profile_time WHERE dayOfWeek = ?", "FRIDAY"));
        assertEquals("false", queryOne("SELECT isAutomated FROM learned_profile_time WHERE dayOfWeek = ?", "FRIDAY"));
        // Scrolling along the slots rebinds their rows, which changes no slot.
        slots.scrollBy(20000, 0);
        idle();
        slots.scrollBy(-20000, 0);
        idle();
        // The Sunday hours still automated must be the six even ones, 0,2,4,6,8,10, showing that
        // no rebind during the scroll set or cleared a flag.
        assertEquals("0,2,4,6,8,10", queryOne("SELECT group_concat(hourOfDay) FROM learned_profile_time WHERE dayOfWeek = ? AND isAutomated = ?", "SUNDAY", "true"));
    }

    /**
     * The titles of the cards on screen, in order.
     */
    private static List<String> titles(LearnedActivity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.gridTitle);
            // Rows without a gridTitle, or whose title is not shown, are left out of the list.
            if (title != null && title.isShown()) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void closedWelcomeCardStaysGone() throws Exception {
        storeCards();
        LearnedActivity activity = open();
        List<String> before = titles(activity);
        // While the preference is unset the Welcome card is expected first.
        assertEquals("Welcome", before.get(0));
        // Tapping imageView2 on the Welcome card stores IS_FIRST_LEARNED_CARD_ENABLED as false.
        tap(card(activity, "Welcome").findViewById(R.id.imageView2));
        // The default of true means only a stored false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("IS_FIRST_LEARNED_CARD_ENABLED", true));
        // The other cards keep their order and a tap acts on its own card.
        tap(card(activity, "Headphone plugged apps").findViewById(R.id.checkBox));
        assertEquals(before.subList(1, before.size()), titles(activity));
        // Headphone was stored with auto learn on, so 0 shows that the tap reached the headphone
        // card and not the card that moved into the Welcome card's place.
        assertEquals("0", queryOne("SELECT is_auto_learn_enabled FROM learned WHERE name = ?", "HEADPHONE_PLUGGED"));
        assertTrue(texts(card(activity, "NFC enabled apps")).contains("No apps learned yet!"));
        // A fresh activity reads the stored preference and leaves the Welcome card out.
        assertFalse(texts(open().getWindow().getDecorView()).contains("Welcome"));
    }

    @Test
    public void cardTapsOpenTheAppAndTheMap() throws Exception {
        storeCards();
        LearnedActivity activity = open();
        RecyclerView apps = card(activity, "Wifi enabled apps").findViewById(R.id.app_recycler_view);
        // The first row of the wifi card's app list is expected to be Alpha, the first chosen
        // package; tapping its icon launches that package.
        tap(apps.getChildAt(0).findViewById(R.id.imageView));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.alpha", started.getComponent().getPackageName());

        // Tapping the parking snapshot starts MapsActivity.
        tap(card(activity, "Parking location").findViewById(R.id.mapImage));
        assertEquals(MapsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchingTheCallsCardOffStopsCallLogLearning() throws Exception {
        storeCards();
        SchedulerModel callLog = new SchedulerModel();
        callLog.setName("CALL LOG");
        callLog.setAction_name("asd.action.start.repeating.learn.call.log");
        // 86,400,000 ms is one day, the same interval the call reminder trigger sends in
        // SelectTriggerTest.
        callLog.setInterval(86400000L);
        callLog.setIsEnabled("true");
        DatabaseHelper.insertScheduler(app, callLog);
        LearnedActivity activity = open();
        // Switching the Calls card off must delete the CALL LOG scheduler, store isEnabled 0, mark
        // CALL REMINDER false and broadcast the stop action.
        tap(card(activity, "Calls").findViewById(R.id.gridEnableSwitch));
        assertFalse(DatabaseHelper.isSchedulerPresent(app, "CALL LOG"));
        assertEquals("0", queryOne("SELECT isEnabled FROM learned WHERE name = ?", "CALL"));
        assertEquals("false", queryOne("SELECT isEnabled FROM scheduler WHERE name = ?", "CALL REMINDER"));
        boolean stopSent = false;
        // Every sent broadcast is searched, so the stop action passes whatever its position among
        // them.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            stopSent |= "asd.action.stop.repeating.learn.call.log".equals(intent.getAction());
        }
        assertTrue(stopSent);
    }

    @Test
    public void mapMarksTheStoredParkingLocation() {
        // Records, in order, the first argument of each camera factory call (or the method name
        // when it has none), the name of each map delegate call, and the position of any
        // MarkerOptions passed in.
        final List<Object> calls = new ArrayList<>();
        ICameraUpdateFactoryDelegate cameraFactory = (ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ICameraUpdateFactoryDelegate.class}, (proxy, method, args) -> {
                    calls.add(args == null ? method.getName() : args[0]);
                    // The factory returns a wrapper proxy whose every method returns null; only
                    // the recorded argument matters here.
                    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{com.google.android.gms.dynamic.IObjectWrapper.class}, (p, m, a) -> null);
                });
        CameraUpdateFactory.zza(cameraFactory);
        IGoogleMapDelegate delegate = (IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    if (args != null && args[0] instanceof MarkerOptions) {
                        calls.add(((MarkerOptions) args[0]).getPosition());
                    }
                    return null;
                });

        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        // With no LAST_PARKING_LOCATION stored, onMapReady must make no call on the map or on the
        // camera factory.
        controller.get().onMapReady(new GoogleMap(delegate));
        assertTrue(calls.toString(), calls.isEmpty());

        // The stored form is latitude and longitude joined by a colon, so 12.5:77.25 should become
        // LatLng(12.5, 77.25).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LAST_PARKING_LOCATION", "12.5:77.25").apply();
        controller.get().onMapReady(new GoogleMap(delegate));
        assertTrue(calls.toString(), calls.contains(new LatLng(12.5, 77.25)));
        assertTrue(calls.toString(), calls.contains("moveCamera"));
        // The position is recorded twice: once as the marker's position and once as the camera
        // factory's first argument.
        assertEquals(2, calls.stream().filter(call -> new LatLng(12.5, 77.25).equals(call)).count());

        // The home button finishes the activity.
        shadowOf(controller.get()).clickMenuItem(android.R.id.home);
        assertTrue(controller.get().isFinishing());
    }
}
