/*
 * Drives the app's background learning end to end under Robolectric. Creating the accessibility
 * tracker starts MyService, which is then created by hand. The tests feed the tracker
 * window-change events and send system broadcasts, each followed by idle or finishThreads from
 * AppTestBase. Learned cards marked for auto-learning are inserted first. The outcome is read back
 * through DatabaseHelper and raw queries, toasts, started-service intents, shared preferences and
 * notifications.
 */
package asd.what_to_learn;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;

import asd.AppTestBase;
import asd.common.database.DatabaseHelper;
import asd.learned.model.LearnedModel;
import asd.log.model.LogModel;
import asd.what_to_learn.model.ProfileModel;
import asd.what_to_learn.services.LocationService;
import asd.what_to_learn.services.MyService;
import asd.what_to_learn.services.WhatToLearnTrackAppLaunches;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundLearningTest extends AppTestBase {

    /**
     * learned comes from AppTestBase. The card name, such as WIFI_ENABLED, picks the event kind,
     * and switching auto-learning on is what the tests rely on for apps to be added to the card.
     */
    private void autoLearnCard(String name, String displayName) {
        LearnedModel model = learned(name, displayName);
        model.setAutoLearnEnabled(true);
        DatabaseHelper.insertLearned(app, model);
    }

    /**
     * The tracker as the system creates it; it starts MyService, created here as Android would.
     */
    private WhatToLearnTrackAppLaunches startTracking() {
        // Robolectric only records a service start, so the intent is taken from
        // getNextStartedService and replayed into a hand-built MyService. The assertion also fails
        // if any other service was started first. startCommand(0, 1) delivers a first start with
        // flags 0 and startId 1.
        WhatToLearnTrackAppLaunches tracker = Robolectric.buildService(WhatToLearnTrackAppLaunches.class).create().get();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        return tracker;
    }

    /**
     * Builds the event the system sends when an app comes to the front and hands it straight to
     * the tracker. idle follows so the effects of the event are settled before the next step.
     */
    private static void open(WhatToLearnTrackAppLaunches tracker, String packageName, String className) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(className);
        tracker.onAccessibilityEvent(event);
        idle();
    }

    /**
     * Sent app-wide, so any receiver the running service registered gets it.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    /**
     * An enabled Wi-Fi state is the trigger that the WIFI_ENABLED card pairs with the next app
     * opened.
     */
    private void wifiOn() {
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
    }

    /**
     * Collects only the description text of log rows at one level. The tests use "1" for app open,
     * close and home-screen lines and "3" for the parking message.
     */
    private List<String> log(String level) {
        List<String> descriptions = new ArrayList<>();
        for (LogModel logModel : DatabaseHelper.fetchLog(level)) {
            descriptions.add(logModel.getDescription());
        }
        return descriptions;
    }

    @Test
    public void appsOpenedAfterWifiAreLearned() throws Exception {
        installApp("com.example.alpha", "Alpha");
        installApp("com.example.beta", "Beta");
        // CATEGORY_HOME makes this package a launcher, which the tracker is expected to treat as
        // the home screen rather than as an app.
        installApp("com.example.home", "Home", Intent.CATEGORY_HOME);
        installApp("com.android.systemui", "System UI");
        autoLearnCard("WIFI_ENABLED", "Wifi enabled apps");
        WhatToLearnTrackAppLaunches tracker = startTracking();
        for (int i = 0; i < 3; i++) {
            wifiOn();
            open(tracker, "com.example.alpha", "com.example.alpha.Main");
            // Alpha is expected to join the card on its first pairing with Wi-Fi, so its toast is
            // checked only in round zero.
            if (i == 0) {
                assertEquals("Alpha added in wifi enabled apps.", ShadowToast.getTextOfLatestToast().toString());
            }
            open(tracker, "com.example.home", "com.example.home.Main");
            open(tracker, "com.android.systemui", "com.android.systemui.Main");
            open(tracker, "asd.mrintelligent", "asd.learned.activity.LearnedActivity");
        }
        // A fourth Wi-Fi event, paired once with Beta, is enough for Beta to be added as well.
        wifiOn();
        open(tracker, "com.example.beta", "com.example.beta.Main");
        assertEquals("Beta added in wifi enabled apps.", ShadowToast.getTextOfLatestToast().toString());

        // The card keeps its apps as comma-separated package names in the order they were added.
        assertEquals("com.example.alpha,com.example.beta", queryOne("SELECT action_performed_on FROM learned WHERE name = ?", "WIFI_ENABLED"));
        // Three rounds plus the final event give 4 WIFI ENABLED rows.
        assertEquals("4", queryOne("SELECT COUNT(1) FROM activity_log WHERE name = ? AND state = ?", "WIFI", "ENABLED"));
        assertEquals("0", queryOne("SELECT COUNT(1) FROM activity_log WHERE action_performed_on IN (?, ?, ?)", "com.example.home", "com.android.systemui", "asd.mrintelligent"));
        List<String> log = log("1");
        // The whole log is passed as the failure message, so a missing line is easy to spot.
        assertTrue(log.toString(), log.contains("Alpha opened.") && log.contains("Alpha closed.") && log.contains("On HomeScreen.") && log.contains("Beta opened."));

        // Beta is uninstalled while open; the apps after it are still logged.
        shadowOf(app.getPackageManager()).deletePackage("com.example.beta");
        // Opening Alpha leaves Beta, whose package no longer exists, and the tracker must carry on
        // without failing.
        open(tracker, "com.example.alpha", "com.example.alpha.Main");
        open(tracker, "com.example.home", "com.example.home.Main");
        // If the earlier log held n "On HomeScreen." lines, the fresh fetch must hold exactly n +
        // 1, from the launcher opened just before.
        assertEquals(log.stream().filter("On HomeScreen."::equals).count() + 1, log("1").stream().filter("On HomeScreen."::equals).count());
    }

    @Test
    public void deviceEventsAreStoredForTheirCards() {
        // Nine cards as name and display-name pairs, one per event kind the broadcasts below
        // produce.
        String[][] cards = {{"WIFI_DISABLED", "Wifi disabled apps"}, {"HEADPHONE_PLUGGED", "Headphone plugged apps"},
                {"HEADPHONE_UNPLUGGED", "Headphone unplugged apps"}, {"BLUETOOTH_ENABLED", "Bluetooth enabled apps"},
                {"NFC_DISABLED", "NFC disabled apps"}, {"MOBILE_DATA", "Mobile data enabled apps"},
                {"PHONE_UNLOCKED", "Phone unlocked apps"}, {"ALARM", "Alarm dismissed apps"}, {"WIFI_ENABLED", "Wifi enabled apps"}};
        for (String[] card : cards) {
            autoLearnCard(card[0], card[1]);
        }
        // Delivered at registration, a sticky broadcast is the state before, not an event.
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // Registering the receivers delivers the sticky Wi-Fi broadcast. idle lets it run, so the
        // expected rows can prove that it stored nothing, since they start with WIFI:DISABLED.
        startTracking();
        idle();
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The expected rows hold no Bluetooth entry for this turning-off state, only
        // BLUETOOTH:ENABLED from the line before.
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        send(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED).putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // CONNECTIVITY_ACTION carries no network here, so the network is set on the
        // ConnectivityManager shadow before each send. Wi-Fi first is expected to add no row, and
        // mobile second adds MOBILE_DATA:ENABLED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        send(new Intent(Intent.ACTION_USER_PRESENT));
        // The clock app's alarm-done broadcast is expected to be stored as ALARM:ALARM_DISMISSED.
        send(new Intent("com.android.deskclock.ALARM_DONE"));

        List<String> rows = new ArrayList<>();
        // Ordering by id reads rows in insertion order, so the list checks both which events were
        // kept and the order they came in.
        try (android.database.Cursor cursor = db().rawQuery("SELECT name, state FROM activity_log ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + ":" + cursor.getString(1));
            }
        }
        assertEquals(java.util.Arrays.asList("WIFI:DISABLED", "HEADPHONE:PLUGGED", "HEADPHONE:UNPLUGGED", "BLUETOOTH:ENABLED",
                "NFC:DISABLED", "MOBILE_DATA:ENABLED", "PHONE_UNLOCKED:UNLOCKED", "ALARM:ALARM_DISMISSED"), rows);
    }

    @Test
    public void ringerModeHabitIsLearned() throws Exception {
        startTracking();
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Each round switches normal to vibrate and announces the change. finishThreads then waits
        // on the thread named profileThread before the next round.
        for (int i = 0; i < 2; i++) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
            finishThreads("profileThread", true);
        }
        LearnedModel profile = DatabaseHelper.fetchLearnedForProfile(app);
        assertNotNull(profile);
        assertEquals("Vibrate mode(time based)", profile.getDisplayName());
        // The learned slot is expected at the current weekday and hour. DAY_OF_WEEK goes through
        // getDayOfWeek into the stored day form.
        Calendar now = Calendar.getInstance();
        ProfileModel slot = DatabaseHelper.fetchLearnedProfile(app).get(0);
        assertEquals("VIBRATE", slot.getMode());
        assertEquals(DatabaseHelper.getDayOfWeek(now.get(Calendar.DAY_OF_WEEK)), slot.getDayOfWeek());
        assertEquals(now.get(Calendar.HOUR_OF_DAY), slot.getHourOfDay());
        // Learning the slot is also expected to add a scheduler row named PROFILE TIME BASED.
        assertTrue(DatabaseHelper.isSchedulerPresent(app, "PROFILE TIME BASED"));
    }

    @Test
    public void uninstalledAppIsForgotten() throws Exception {
        installApp("com.example.alpha", "Alpha");
        installApp("com.example.beta", "Beta");
        autoLearnCard("WIFI_ENABLED", "Wifi enabled apps");
        long now = System.currentTimeMillis();
        for (String packageName : new String[]{"com.example.alpha", "com.example.alpha", "com.example.beta"}) {
            DatabaseHelper.insertActivity(app, "WIFI_ENABLED", "WIFI_ENABLED", "WIFI", "ENABLED", String.valueOf(now));
            DatabaseHelper.insertActivity(app, "APP", "LAUNCH", packageName, "LAUNCHED", String.valueOf(now));
        }
        assertEquals("com.example.alpha,com.example.beta", queryOne("SELECT action_performed_on FROM learned WHERE name = ?", "WIFI_ENABLED"));
        startTracking();
        // The package is removed from the PackageManager shadow before the broadcast, so it is
        // already gone when the receiver runs. The package: data URI names it.
        shadowOf(app.getPackageManager()).deletePackage("com.example.alpha");
        send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.alpha")));
        // The cleanup runs on a thread named UninstallThread, which must finish before the
        // database is checked.
        finishThreads("UninstallThread", true);
        assertEquals("0", queryOne("SELECT COUNT(1) FROM activity_log WHERE action_performed_on = ?", "com.example.alpha"));
        assertEquals("com.example.beta", queryOne("SELECT action_performed_on FROM learned WHERE name = ?", "WIFI_ENABLED"));
    }

    @Test
    public void parkingLocationIsSavedWhenTheCarDisconnects() throws Exception {
        // Both location permissions are granted so LocationService may ask for fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline, so this first capture only saves the spot and does
        // not fetch a map.
        shadowOf(cm).setActiveNetworkInfo(null);
        startTracking();
        // The disconnect is expected to start LocationService with the parkingLocation selector,
        // not to capture the location inline.
        send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        assertEquals("parkingLocation", started.getStringExtra("LOCATION_SERVICE_FUNCTION_SELECTOR"));

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the service starts, so its request for updates finds a working
        // provider. simulateLocation then delivers the fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.5);
        location.setLongitude(77.25);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        idle();

        // The fix is stored as latitude:longitude text, so 12.5 and 77.25 become "12.5:77.25".
        assertEquals("12.5:77.25", PreferenceManager.getDefaultSharedPreferences(app).getString("LAST_PARKING_LOCATION", null));
        assertEquals("PARKING_LOCATION", DatabaseHelper.fetchLearnedParkingLocation(app).getName());
        assertTrue(log("3").contains("Last Parking location : 12.5:77.25"));
        boolean saved = false;
        // Every notification is scanned and the matches are ORed together, since other
        // notifications may already be posted.
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            saved |= "Parking Location saved.".equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        assertTrue(saved);

        // Online, the map comes from this machine through the proxy setting; its notification
        // goes to a channel that exists.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Port 0 lets the OS choose a free port, which is read back for the proxy setting. Every
        // path is answered with the same 64x40 PNG.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        // These JVM-wide proxy properties send plain http requests made through the JDK's URL
        // handling to the local server, whatever host the map URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification map = null;
        // The finally block clears the properties and stops the server even if the wait fails, so
        // later code is not routed to a closed port.
        try {
            // A fresh service built from the same intent captures again, now online.
            Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
            shadowOf(locationManager).simulateLocation(location);
            // The picture arrives off the main thread, so this polls up to 800 times at 25 ms,
            // about 20 seconds. Each pass idles and keeps any notification that carries
            // EXTRA_PICTURE, and the loop stops at the first one found.
            for (int i = 0; i < 800 && map == null; i++) {
                Thread.sleep(25);
                idle();
                for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
                    map = notification.extras.get(Notification.EXTRA_PICTURE) != null ? notification : map;
                }
            }
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
        // The map notification's channel id must name a channel registered with the
        // NotificationManager.
        assertNotNull(notificationManager.getNotificationChannel(map.getChannelId()));

        // A parking card switched off stops the capture.
        LearnedModel parking = DatabaseHelper.fetchLearnedParkingLocation(app);
        parking.setEnabled(false);
        DatabaseHelper.updateLearn(app, parking);
        send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
