package asd.what_to_learn.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import asd.common.database.DatabaseHelper;
import asd.log.model.LogModel;
import asd.main.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class WhatToLearnTrackAppLaunches extends AccessibilityService {
    public static int isFirstRequest;
    private static String lastActivity;
    DatabaseHelper databaseHelper;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // FLAG_INCLUDE_NOT_IMPORTANT_VIEWS exists only from API 16, so older devices keep no
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }
        setServiceInfo(info);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Intent intent = new Intent(this.getApplicationContext(), MyService.class);
        this.getApplicationContext().startService(intent);

        databaseHelper = new DatabaseHelper(getApplicationContext());

        DatabaseHelper.insertLog(new LogModel("SERVICE", "App tracking Service enabled.", System.currentTimeMillis(), "3"));
        DatabaseHelper.insertLog(new LogModel("APP", "App started.", System.currentTimeMillis(), "1"));
        DatabaseHelper.insertLog(new LogModel("APP", "App service started.", System.currentTimeMillis(), "2"));
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        PackageManager pm = getApplicationContext().getPackageManager();
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null && event.getClassName() != null) {
            // Only packages with a launcher intent or a home screen are tracked, so system windows
            // and background-only packages are dropped early.
            if (pm.getLaunchIntentForPackage(event.getPackageName().toString()) == null && pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(event.getPackageName().toString()), 0).isEmpty()) {
                return;
            }
            ComponentName componentName = new ComponentName(event.getPackageName().toString(), event.getClassName().toString());
            // Window state changes also come from dialogs and other windows whose class is not a
            // registered activity; those resolve to null and are ignored.
            boolean isactivity = tryGetActivity(componentName) != null;
            if (isactivity) {
                // This holds the package name, not the activity class; every comparison below is
                // by package.
                String currentActivityName = componentName.getPackageName();
                MyService.currentActivityName = currentActivityName;
                long currentTime = System.currentTimeMillis();
                Log.i("mr_log", componentName.flattenToShortString());
                final PackageManager myPm = getPackageManager();
                // Collect the packages of the installed home screen launchers
                Intent Iscreen = new Intent(Intent.ACTION_MAIN);
                Iscreen.addCategory(Intent.CATEGORY_HOME);
                final List<ResolveInfo> pkgAppsList = myPm.queryIntentActivities(Iscreen, 0);

                List<String> homeScreens = new ArrayList<String>();
                if (pkgAppsList != null) {
                    for (ResolveInfo ri : pkgAppsList) {
                        // This app's own package is left out, so it is never treated as a home
                        // screen even if it offers a home activity.
                        if (!getPackageName().equals(ri.activityInfo.packageName)) {
                            homeScreens.add(ri.activityInfo.packageName);
                        }
                    }
                }
                List<String> ignoredActivityList = new ArrayList<>();
                ignoredActivityList.add("com.android.systemui");
                ignoredActivityList.add("asd.mrintelligent");
                ignoredActivityList.add("com.android.packageinstaller");
                ignoredActivityList.add("com.google.android.packageinstaller");
                ignoredActivityList.add("android");
                ignoredActivityList.add("com.android.musicfx");
                ignoredActivityList.add("org.cyanogenmod.cmparts");
                ignoredActivityList.add("org.omnirom.omnijaws");
                ignoredActivityList.add("com.resurrection.ota");
                ignoredActivityList.add("com.google.android.gms");
                ignoredActivityList.add("com.lenovo.anyshare.gps");
                ignoredActivityList.add("com.avast.android.at_play");
                ignoredActivityList.add("com.oneplus.applocker");
                ignoredActivityList.add("com.lenovo.security");

                String learnedValue;
                // Launchers and ignored packages are never recorded. The dummy value carries count
                // 0 so the parsing below still works and the notification branch is skipped.
                if (!(homeScreens.contains(currentActivityName)) && !(ignoredActivityList.contains(currentActivityName))) {
                    learnedValue = DatabaseHelper.insertActivity(getApplicationContext(), "APP", "LAUNCH", currentActivityName, "LAUNCHED", String.valueOf(currentTime));
                } else {
                    learnedValue = "DummyName:0:DummyName";
                }

                String appLabel = "DummyName";
                try {
                    // Switching to a launcher logs the previous app as closed, then the home
                    // screen. The same package again logs nothing. Any other package logs the
                    // previous one closed and the new one opened.
                    if (homeScreens.contains(currentActivityName) && !(currentActivityName.equals(lastActivity))) {
                        if (lastActivity != null) {
                            // If the previous package can no longer be resolved, the exception
                            // jumps to the catch. The remaining logs are skipped, and the catch
                            // moves lastActivity on to the current package.
                            ApplicationInfo appInfo = pm.getApplicationInfo(lastActivity, PackageManager.GET_META_DATA);
                            appLabel = (String) pm.getApplicationLabel(appInfo);
                            DatabaseHelper.insertLog(new LogModel("APP", appLabel + " closed.", System.currentTimeMillis(), "2"));
                            DatabaseHelper.insertLog(new LogModel("APP", appLabel + " closed.", System.currentTimeMillis(), "1"));
                        }
                        DatabaseHelper.insertLog(new LogModel("APP", "On HomeScreen.", System.currentTimeMillis(), "2"));
                        DatabaseHelper.insertLog(new LogModel("APP", "On HomeScreen.", System.currentTimeMillis(), "1"));
                        lastActivity = currentActivityName;
                    } else if (currentActivityName.equals(lastActivity)) {
                        lastActivity = currentActivityName;
                    } else {
                        if (lastActivity != null) {
                            ApplicationInfo appInfo = pm.getApplicationInfo(lastActivity, PackageManager.GET_META_DATA);
                            appLabel = (String) pm.getApplicationLabel(appInfo);
                            DatabaseHelper.insertLog(new LogModel("APP", appLabel + " closed.", System.currentTimeMillis(), "2"));
                            DatabaseHelper.insertLog(new LogModel("APP", appLabel + " closed.", System.currentTimeMillis(), "1"));
                        }
                        ApplicationInfo appInfo = pm.getApplicationInfo(currentActivityName, PackageManager.GET_META_DATA);
                        appLabel = (String) pm.getApplicationLabel(appInfo);
                        DatabaseHelper.insertLog(new LogModel("APP", appLabel + " opened.", System.currentTimeMillis(), "2"));
                        DatabaseHelper.insertLog(new LogModel("APP", appLabel + " opened.", System.currentTimeMillis(), "1"));
                        lastActivity = currentActivityName;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    lastActivity = currentActivityName;
                }

                // learnedValue is parsed as "for:count:package", e.g.
                // "WIFI_ENABLED:3:com.example.app" gives learnedFor WIFI_ENABLED, count 3 and that
                // package. It needs at least three colon-separated parts with a numeric middle
                // part, or split indexing or parseInt throws here, outside any try.
                String[] splitValue = learnedValue.split(":");
                String learnedFor = splitValue[0];
                int learnedCount = Integer.parseInt(splitValue[1]);
                String activityName = splitValue[2];

                if (learnedCount != 0 && !("DummyName".equals(learnedFor))) {
                    // The default of 9999 makes the first non-zero count for a trigger differ, so
                    // it always notifies. After that, only a changed count notifies, because
                    // learnedNotification stores the count it was given.
                    if (learnedCount != PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(learnedFor + "_LEARNED_COUNT", 9999)) {
                        try {
                            PackageManager packageManager = getApplicationContext().getPackageManager();
                            // If this lookup fails, appLabel keeps whatever the open/close logging
                            // above last set.
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activityName, PackageManager.GET_META_DATA);
                            appLabel = (String) packageManager.getApplicationLabel(applicationInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String triggerName = getTriggerByActivityName(learnedFor);
                        learnedNotification(learnedFor, triggerName, learnedCount, appLabel, activityName);
                    }
                }
            }
        }
    }

    /**
     * Returns null when the component is not a registered activity.
     */
    private ActivityInfo tryGetActivity(ComponentName componentName) {

        try {
            return getPackageManager().getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void learnedNotification(String activityName, String triggerName, int learnedCount, String appLabel, String currentActivityName) {
        // The count is stored before the toast, so later events with the same count stay silent.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(activityName + "_LEARNED_COUNT", learnedCount).apply();
        DatabaseHelper.insertLog(new LogModel("LEARNED", appLabel + " added in " + triggerName, System.currentTimeMillis(), "1"));
        DatabaseHelper.insertLog(new LogModel("LEARNED", appLabel + " added in " + triggerName, System.currentTimeMillis(), "2"));
        DatabaseHelper.insertLog(new LogModel("LEARNED", appLabel + " added in " + triggerName, System.currentTimeMillis(), "3"));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An unset preference counts as enabled.
        boolean isNotificationEnabled = preferences.getBoolean("is_learned_notification_enabled", true);
        if (isNotificationEnabled) {
            Toasty.Config.getInstance().tintIcon(false).apply();
            Toasty.custom(this, getFormattedMessage(appLabel, triggerName), getIcon(currentActivityName), getResources().getColor(R.color.toasty_info_color), Toast.LENGTH_SHORT, true, true).show();
        }

    }

    private Drawable getIcon(String packageName) {
        // Null is returned when the package's icon cannot be loaded, and it is passed on to the
        // toast as is.
        Drawable icon = null;
        try {
            icon = getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icon;
    }

    private CharSequence getFormattedMessage(String appLabel, String triggerName) {

        String message = " added in " + triggerName + ".";
        // Lowercasing lets the trigger read mid-sentence: "Wifi enabled apps" becomes "wifi
        // enabled apps".
        message = message.toLowerCase();

        SpannableStringBuilder builder = new SpannableStringBuilder("");
        builder.append(appLabel);
        builder.append(message);
        // Only the label is bold-italic. For "Maps" + " added in wifi enabled apps.", characters 0
        // to 4 get the span.
        builder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, appLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Maps a learned trigger key to its display text; unknown keys give "Default".
     */
    private String getTriggerByActivityName(String activityName) {

        switch (activityName) {
            case "WIFI_ENABLED":
                return "Wifi enabled apps";
            case "WIFI_DISABLED":
                return "Wifi disabled apps";
            case "HEADPHONE_PLUGGED":
                return "Headphone plugged apps";
            case "HEADPHONE_UNPLUGGED":
                return "Headphone unplugged apps";
            case "ALARM":
                return "Alarm dismissed apps";
            case "MOBILE_DATA":
                return "Mobile data enabled apps";
            case "BLUETOOTH_ENABLED":
                return "Bluetooth enabled apps";
            case "BLUETOOTH_DISABLED":
                return "Bluetooth disabled apps";
            case "CHARGING":
                return "Charging apps";
            case "NFC_ENABLED":
                return "NFC enabled apps";
            case "NFC_DISABLED":
                return "NFC disabled apps";
            case "PHONE_UNLOCKED":
                return "Phone unlocked apps";
            default:
                return "Default";
        }
    }

    @Override
    public void onInterrupt() {

    }
}
