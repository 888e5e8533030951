/*
 * Long-running Android service that listens for device broadcasts and turns them into stored
 * events or actions, and that keeps repeating scheduler jobs armed as AlarmManager alarms.
 * onCreate registers one receiver and re-arms every stored scheduler row. After that, start and
 * stop broadcasts add or cancel alarms while the service lives. Each alarm fires back into this
 * service as a start command, which onStartCommand hands to onAlarm. onAlarm raises a reminder
 * notification, sets the ringer mode, starts the call-log sync or writes a backup. The alarms map
 * is the only record of what was armed, so a stop broadcast can cancel only alarms armed in this
 * service instance.
 */
package asd.what_to_learn.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import asd.common.database.DatabaseHelper;
import asd.learned.model.LearnedModel;
import asd.main.R;
import asd.what_to_learn.model.SchedulerModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Long-running service, started by the app-launch tracker. While it runs it records device events
 * for auto-learn, hands ringer-mode changes, uninstalls and bluetooth disconnects to their
 * learners, and keeps the repeating jobs of the scheduler armed as alarms.
 */
public class MyService extends Service {

    /**
     * Package of the app on screen, written by WhatToLearnTrackAppLaunches.
     */
    public static String currentActivityName;

    /**
     * A start or stop broadcast action is one of these prefixes followed by a kind, e.g.
     * "asd.action.start.repeating.call.reminder" has the kind "call.reminder".
     */
    private static final String PREFIX_START = "asd.action.start.repeating.";
    private static final String PREFIX_STOP = "asd.action.stop.repeating.";
    /**
     * Action of the intents that alarms deliver back to this service; the extra "kind" says which
     * job fired.
     */
    private static final String ACTION_ALARM = "asd.action.alarm";
    private static final String CALL_REMINDER = "call.reminder";
    private static final String PROFILE_REMINDER = "profile.time.based.reminder";
    private static final String LEARN_CALL_LOG = "learn.call.log";
    private static final String AUTO_BACKUP = "auto.backup";

    /**
     * Armed alarms by kind, so that a stop cancels each of them.
     */
    private final Map<String, List<PendingIntent>> alarms = new HashMap<>();
    /**
     * Kept so that onDestroy can unregister the same receiver that onCreate registered twice.
     */
    private BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built before any static DatabaseHelper call below; the instance is not kept.
        new DatabaseHelper(this);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Sticky broadcasts such as the Wi-Fi state and headset plug are replayed as soon
                // as the receiver is registered. Skipping that replay keeps the current state from
                // being logged as a fresh event.
                if (!isInitialStickyBroadcast()) {
                    handleEvent(intent);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("com.android.deskclock.ALARM_DONE");
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Only these three kinds get start and stop actions. Auto backup has none here, so it is
        // armed only from stored scheduler rows in the loop below.
        for (String kind : new String[]{LEARN_CALL_LOG, CALL_REMINDER, PROFILE_REMINDER}) {
            filter.addAction(PREFIX_START + kind);
            filter.addAction(PREFIX_STOP + kind);
        }
        registerReceiver(receiver, filter);
        // Package-removed broadcasts carry a "package:" data URI, and a filter without that data
        // scheme would not match them, so they get a filter of their own.
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        registerReceiver(receiver, packageFilter);

        // Rebuilds the alarms after each service creation, because the alarms map starts empty.
        for (SchedulerModel schedulerModel : DatabaseHelper.fetchScheduler(this)) {
            Bundle extras = new Bundle();
            if (schedulerModel.getData() != null) {
                // Row data is "key:value" pairs joined by commas. The limit of 2 keeps later
                // colons in the value, so "uniqueString:MONDAY::SILENT::9" gives the key
                // uniqueString and the value "MONDAY::SILENT::9". A pair without a colon is
                // dropped.
                for (String pair : schedulerModel.getData().split(",")) {
                    String[] keyValue = pair.split(":", 2);
                    if (keyValue.length == 2) {
                        extras.putString(keyValue[0], keyValue[1]);
                    }
                }
            }
            // Assumes each stored action name starts with the start prefix; the rest of the name
            // is the kind.
            arm(schedulerModel.getAction_name().substring(PREFIX_START.length()), schedulerModel.getTime_of_execution(), schedulerModel.getInterval(), extras);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, hence the null
        // check. onCreate re-arms the alarms in that case.
        if (intent != null && ACTION_ALARM.equals(intent.getAction())) {
            onAlarm(intent.getStringExtra("kind"), intent.getExtras());
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                record("WIFI_ENABLED", "WIFI", "ENABLED");
            } else if (state == WifiManager.WIFI_STATE_DISABLED) {
                record("WIFI_DISABLED", "WIFI", "DISABLED");
            }
        } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // Only a state of 1 counts as plugged; any other value, including a missing extra that
            // reads as 0, is logged as unplugged.
            if (intent.getIntExtra("state", 0) == 1) {
                record("HEADPHONE_PLUGGED", "HEADPHONE", "PLUGGED");
            } else {
                record("HEADPHONE_UNPLUGGED", "HEADPHONE", "UNPLUGGED");
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                record("BLUETOOTH_ENABLED", "BLUETOOTH", "ENABLED");
            } else if (state == BluetoothAdapter.STATE_OFF) {
                record("BLUETOOTH_DISABLED", "BLUETOOTH", "DISABLED");
            }
        } else if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);
            if (state == NfcAdapter.STATE_ON) {
                record("NFC_ENABLED", "NFC", "ENABLED");
            } else if (state == NfcAdapter.STATE_OFF) {
                record("NFC_DISABLED", "NFC", "DISABLED");
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // This broadcast is not read for its own extras; the current active network is
            // checked. Only a connected mobile network is recorded, so Wi-Fi connections and
            // losses of the network leave no entry.
            NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                record("MOBILE_DATA", "MOBILE_DATA", "ENABLED");
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            record("PHONE_UNLOCKED", "PHONE", "UNLOCKED");
        } else if ("com.android.deskclock.ALARM_DONE".equals(action)) {
            record("ALARM", "ALARM", "ALARM_DISMISSED");
        } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
            DatabaseHelper.profileChangeThread(this);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // For "package:com.example.alpha" the scheme-specific part is the package name
            // "com.example.alpha".
            DatabaseHelper.deleteActivityLogForUninstalledApp(this, intent.getData().getSchemeSpecificPart());
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            LearnedModel parking = DatabaseHelper.fetchLearnedParkingLocation(this);
            // Parking location is captured when no learned parking row exists (the name is null)
            // or when that row is enabled.
            if (parking.getName() == null || parking.isEnabled()) {
                Intent location = new Intent(this, LocationService.class);
                location.putExtra("LOCATION_SERVICE_FUNCTION_SELECTOR", "parkingLocation");
                ContextCompat.startForegroundService(this, location);
            }
        } else if (action != null && action.startsWith(PREFIX_START)) {
            // Start broadcasts give the first run under "timeOfLearn" or "timeOfexecution", as
            // either a Calendar or a Long. Both become epoch milliseconds. A missing interval
            // defaults to one day.
            Object time = intent.getExtras().get(intent.hasExtra("timeOfLearn") ? "timeOfLearn" : "timeOfexecution");
            long timeOfExecution = time instanceof Calendar ? ((Calendar) time).getTimeInMillis() : (Long) time;
            arm(action.substring(PREFIX_START.length()), timeOfExecution, intent.getLongExtra("interval", AlarmManager.INTERVAL_DAY), intent.getExtras());
        } else if (action != null && action.startsWith(PREFIX_STOP)) {
            // Removing the list means a second stop of the same kind finds nothing left to cancel.
            List<PendingIntent> armed = alarms.remove(action.substring(PREFIX_STOP.length()));
            if (armed != null) {
                for (PendingIntent pendingIntent : armed) {
                    ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(pendingIntent);
                }
            }
        }
    }

    /**
     * The event name fills the first two fields, and the time is the current epoch milliseconds as
     * a string.
     */
    private void record(String name, String actionPerformedOn, String state) {
        DatabaseHelper.insertActivity(this, name, name, actionPerformedOn, state, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * One repeating alarm per reminder: call reminders are told apart by number, vibrate-mode
     * reminders by uniqueString. A first run already past moves on by whole intervals.
     */
    private void arm(String kind, long timeOfExecution, long interval, Bundle extras) {
        String key = CALL_REMINDER.equals(kind) ? extras.getString("number") : PROFILE_REMINDER.equals(kind) ? extras.getString("uniqueString") : "";
        Intent intent = new Intent(this, MyService.class);
        intent.setAction(ACTION_ALARM);
        intent.setData(Uri.parse("alarm://" + kind + "/" + Uri.encode(key)));
        intent.putExtras(extras);
        intent.putExtra("kind", kind);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Example: a first run at 08:00, the time now 09:30 and an interval of one day move the
        // first run to 08:00 on the next day. An interval of 0 or less skips the loop and keeps
        // the past time.
        while (interval > 0 && timeOfExecution < System.currentTimeMillis()) {
            timeOfExecution += interval;
        }
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, timeOfExecution, interval, pendingIntent);
        if (!alarms.containsKey(kind)) {
            alarms.put(kind, new ArrayList<PendingIntent>());
        }
        alarms.get(kind).add(pendingIntent);
    }

    /**
     * The extras are those of the fired intent, which arm filled with the job's data plus "kind".
     */
    private void onAlarm(String kind, Bundle extras) {
        if (CALL_REMINDER.equals(kind)) {
            LearnedModel calls = DatabaseHelper.fetchLearnedCallLogDetails(this);
            // A missing learned call card still lets the reminder through; only a stored card that
            // is switched off silences it.
            if (calls != null && !calls.isEnabled()) {
                return;
            }
            // ACTION_DIAL opens the dialer with the number filled in; tapping the notification
            // does not place the call.
            Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + extras.getString("number")));
            notify(extras.getString("title"), extras.getString("message"), PendingIntent.getActivity(this, 0, dial, PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (PROFILE_REMINDER.equals(kind)) {
            // uniqueString is "DAY::MODE::HOUR"; the slot answers "isDisabled:isAutomated". A
            // switched-off vibrate-mode card keeps all its slots quiet.
            String[] slot = extras.getString("uniqueString").split("::");
            // For "MONDAY::SILENT::9" this looks up the Monday, SILENT, hour 9 slot. An answer of
            // "false:true" means enabled and automated, so the ringer is set to silent.
            String flags = DatabaseHelper.fetchProfileTimeBaseIsDisabledAndIsAutomated(this, slot[0], slot[1], Long.valueOf(slot[2]));
            LearnedModel card = DatabaseHelper.fetchLearnedForProfile(this);
            // Quiet when no slot row exists, when the slot is disabled, or when the vibrate-mode
            // card is switched off.
            if (flags == null || Boolean.parseBoolean(flags.split(":")[0]) || (card != null && !card.isEnabled())) {
                return;
            }
            if (Boolean.parseBoolean(flags.split(":")[1])) {
                // Any mode name other than SILENT or VIBRATE sets the normal ringer.
                int mode = "SILENT".equals(slot[1]) ? AudioManager.RINGER_MODE_SILENT : "VIBRATE".equals(slot[1]) ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL;
                ((AudioManager) getSystemService(AUDIO_SERVICE)).setRingerMode(mode);
            } else {
                notify(extras.getString("title"), extras.getString("message"), null);
            }
        } else if (LEARN_CALL_LOG.equals(kind)) {
            HeavyWorkHandlerIntentService.startActionCallLog(this);
        } else if (AUTO_BACKUP.equals(kind)) {
            // mkdirs is also called when the folder already exists; its result is not checked.
            File folder = new File(Environment.getExternalStorageDirectory(), "Mr.Intelligent/AutoBackup/");
            folder.mkdirs();
            DatabaseHelper.doAutoBackup(this, folder);
        }
    }

    private void notify(String title, String message, PendingIntent contentIntent) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist from Android 8.0 on. Creating the channel on every call is
        // allowed, because an existing id is reused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("reminders", "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(this, "reminders")
                .setSmallIcon(R.drawable.ic_notifications_black_24dp)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        // The id comes from the text, so a reminder with the same title and message replaces its
        // earlier notification, while different texts stack.
        notificationManager.notify((title + message).hashCode(), notification);
    }
}
