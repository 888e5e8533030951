/*
 * Runs as a started foreground service that waits for one location fix from either the network or
 * the GPS provider and then stops itself. Listeners for both providers are registered in onCreate,
 * and onStartCommand sets fuctionSelector from the start intent. The first fix that reaches either
 * listener is copied into that listener, and if the selector is "parkingLocation" it is saved to
 * preferences, the log table and a learned entry. When online, a static map image of the fix is
 * downloaded in the background, written to external storage and shown in a notification; offline,
 * a text notification is posted instead.
 */
package asd.what_to_learn.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import asd.common.database.DatabaseHelper;
import asd.learned.activity.LearnedActivity;
import asd.learned.activity.MapsActivity;
import asd.learned.model.LearnedModel;
import asd.learned.util.Util;
import asd.log.model.LogModel;
import asd.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

public class LocationService extends Service
{
    /**
     * Used only for the map URL debug line; every other log call passes the same literal directly.
     */
    private static final String TAG = "mr_log";
    private LocationManager mLocationManager = null;
    /**
     * Minimum time between updates in milliseconds (1000 = 1 s) for requestLocationUpdates;
     * because the first fix stops the service, it mostly bounds how fast that first fix can be
     * delivered.
     */
    private static final int LOCATION_INTERVAL = 1000;
    /**
     * Minimum movement in metres between updates, passed alongside LOCATION_INTERVAL to both
     * provider registrations.
     */
    private static final float LOCATION_DISTANCE = 10f;
    /**
     * Overwritten by each onStartCommand; only the value "parkingLocation" triggers any work, and
     * any other value or null means a fix just stops the service.
     */
    private String fuctionSelector = null;
    /**
     * STATIC_MAP_API_ENDPOINT is rebuilt for each parking save and then read by the background
     * download task, so the task sees the URL for the fix that started it.
     */
    String STATIC_MAP_API_ENDPOINT,path;

    /**
     * One instance is created per provider; whichever provider delivers a fix first handles it and
     * ends the service.
     */
    private class LocationListener implements android.location.LocationListener
    {
        /**
         * parkingLocation reads its coordinates from this copy rather than from its argument, so
         * the set() in onLocationChanged must run before it.
         */
        Location mLastLocation;

        public LocationListener(String provider)
        {
            Log.e("mr_log", "LocationListener " + provider);
            // Starts as an empty Location tagged with the provider name so set() has an object to
            // copy into.
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location)
        {
            mLastLocation.set(location);

            // Putting the constant first keeps the comparison valid when the selector is null
            // after a sticky restart.
            if("parkingLocation".equals(fuctionSelector)) {
                parkingLocation(location);
            }
            // Stopping here makes each start one-shot, and onDestroy then unregisters both
            // listeners.
            LocationService.this.stopSelf();
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            Log.e("mr_log", "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            Log.e("mr_log", "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            Log.e("mr_log", "onStatusChanged: " + provider);
        }

        public void parkingLocation(Location location)
        {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Stored as "latitude:longitude", e.g. a fix at 52.5, 13.4 becomes "52.5:13.4".
            defaultSharedPreferences.edit().putString("LAST_PARKING_LOCATION", mLastLocation.getLatitude() + ":" + mLastLocation.getLongitude()).apply();

            DatabaseHelper.insertLog(new LogModel("LOCATION_SERVICE", "Last Parking location : " + mLastLocation.getLatitude() + ":" + mLastLocation.getLongitude(), System.currentTimeMillis(), "3"));
            try {
                LearnedModel learnedModel = new LearnedModel();
                learnedModel.setDisplayName("Parking location");
                learnedModel.setName("PARKING_LOCATION");
                learnedModel.setAction_performed("PARKED");
                learnedModel.setAction_performed_on("CAR");
                learnedModel.setLearn_date(String.valueOf(System.currentTimeMillis()));
                learnedModel.setEnabled(true);
                learnedModel.setAutoLearnEnabled(false);
                learnedModel.setDescription("When you undock/disconnect the bluetooth of your car it will automatically saves this location as last parking location.");
                // Deleting before inserting keeps a single PARKING_LOCATION row, so each new
                // parking fix replaces the previous one.
                DatabaseHelper.deleteLearned(getApplicationContext(), "PARKING_LOCATION");
                DatabaseHelper.insertLearned(getApplicationContext(), learnedModel);

                // Connectivity picks the branch: online fetches and shows a map image, offline
                // posts a text-only notification.
                if (Util.Operations.isOnline(getApplicationContext())) {
                    STATIC_MAP_API_ENDPOINT = "http://maps.googleapis.com/maps/api/staticmap?size=2560x1600&";
                    // The whole marker spec is encoded at once, so ':' becomes %3A, '|' becomes
                    // %7C and ',' becomes %2C; a fix at 52.5, 13.4 gives
                    // "color%3Ared%7Clabel%3AP%7C52.5%2C13.4".
                    String markerProperties = URLEncoder.encode("color:red" + "|label:" + "P" + "|" + mLastLocation.getLatitude() + "," + mLastLocation.getLongitude(), "UTF-8");
                    STATIC_MAP_API_ENDPOINT += "markers=" + markerProperties;
                    Log.d(TAG, STATIC_MAP_API_ENDPOINT);
                    // doInBackground runs the network fetch off the main thread, and onPostExecute
                    // then runs on the main thread to save the file and post the notification.
                    AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            // Stays null on any failure, and onPostExecute uses null to choose the
                            // download-error log entry.
                            Bitmap bmp = null;
                            try{
                                URL url = new URL(STATIC_MAP_API_ENDPOINT);
                                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                                InputStream stream = http.getInputStream();
                                // decodeStream also yields null when the response is not a
                                // decodable image, which leads to the same error path as a failed
                                // connection.
                                bmp = BitmapFactory.decodeStream(stream);
                                stream.close();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            return bmp;
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            if (result != null) {
                                boolean saved = false;
                                // mkdir creates only one level, so the parent folder is made
                                // before the Location subfolder. A failed mkdir returns false
                                // instead of throwing, and the failure then appears as an
                                // exception when the file is opened.
                                File rootDir = new File(Environment.getExternalStorageDirectory().toString() + "/Mr.Intelligent/");
                                if(!rootDir.exists()){
                                    try {
                                        rootDir.mkdir();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                File directory = new File(Environment.getExternalStorageDirectory().toString() + "/Mr.Intelligent/Location/");
                                if (!directory.exists()) {
                                    try {
                                        directory.mkdir();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A fixed file name means each saved map overwrites the previous
                                // one.
                                File f = new File(directory, "Last_parking_location.png");
                                try {
                                    FileOutputStream fos = new FileOutputStream(f);
                                    // PNG is lossless, so the quality value 100 has no effect on
                                    // the output.
                                    result.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    fos.flush();
                                    fos.close();
                                    saved = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The notification is posted only after the image file was
                                // written; otherwise a save error is logged.
                                if(saved) {
                                    // The notification preference defaults to true, so
                                    // notifications are shown until the user turns them off.
                                    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("notifications_new_message", true)) {
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        // Notification channels exist only from API 26. Creating a
                                        // channel whose id already exists does not change its
                                        // sound or vibration, so later ringtone or vibrate
                                        // preference changes do not reach this channel.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            AudioAttributes att = new AudioAttributes.Builder()
                                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                                    .build();
                                            NotificationChannel mChannel = new NotificationChannel("this_is_my_channel", "channel_name", NotificationManager.IMPORTANCE_LOW);
                                            mChannel.enableLights(true);
                                            mChannel.setLightColor(Color.BLUE);
                                            mChannel.setShowBadge(true);
                                            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                                            mChannel.setSound(Uri.parse(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("notifications_new_message_ringtone", "content://settings/system/notification_sound")), att);
                                            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("notifications_new_message_vibrate", true)) {
                                                mChannel.enableVibration(true);
                                            }
                                            notificationManager.createNotificationChannel(mChannel);
                                        }

                                        // The big picture style puts the downloaded map in the
                                        // expanded notification.
                                        NotificationCompat.Builder mBuilder =
                                                new NotificationCompat.Builder(LocationService.this.getApplicationContext(), "this_is_my_channel")
                                                        .setSmallIcon(R.drawable.ic_sunglasses_grey600_24dp)
                                                        .setContentTitle("Parking Location saved.")
                                                        .setChannelId("this_is_my_channel").setStyle(new NotificationCompat.BigPictureStyle().bigPicture(result));
                                        // Builder sound and vibration are applied below API 26;
                                        // from API 26 the channel settings govern instead.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                            mBuilder.setSound(Uri.parse(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("notifications_new_message_ringtone", "content://settings/system/notification_sound")));
                                        }
                                        // Vibration follows the same preference as the channel,
                                        // but is applied on the builder only below API 26.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("notifications_new_message_vibrate", true)) {
                                            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                                        }

                                        // MapsActivity is placed on top of the parent chain
                                        // declared for LearnedActivity, so leaving the map goes
                                        // back through that chain.
                                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                                        stackBuilder.addParentStack(LearnedActivity.class);
                                        stackBuilder.addNextIntent(new Intent(getApplicationContext(), MapsActivity.class));
                                        // Request code 0 with FLAG_UPDATE_CURRENT makes every
                                        // parking notification share one PendingIntent, which each
                                        // new one updates.
                                        PendingIntent resultIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                                        mBuilder.setContentIntent(resultIntent);

                                        // A random id lets each parking notification appear
                                        // separately instead of replacing the last one, unless two
                                        // ids happen to match.
                                        notificationManager.notify(new Random().nextInt(), mBuilder.build());
                                    }
                                }else {
                                    DatabaseHelper.insertLog(new LogModel("EXCEPTION", "LocationServices:195" + " : Error during saving parking location image.", System.currentTimeMillis(), "3"));
                                }
                            } else {
                                // Reached when doInBackground returned null, whether from a
                                // connection failure or an undecodable response.
                                DatabaseHelper.insertLog(new LogModel("EXCEPTION", "LocationServices : Error during downloading parking location image.", System.currentTimeMillis(), "3"));
                            }
                        }
                    };
                    task.execute();
                } else {
                    // The offline branch builds the same channel and sound setup as the online
                    // branch, but with a text message and no image.
                    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("notifications_new_message", true)) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            AudioAttributes att = new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .build();
                            NotificationChannel mChannel = new NotificationChannel("this_is_my_channel", "channel_name", NotificationManager.IMPORTANCE_LOW);
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.BLUE);
                            mChannel.setShowBadge(true);
                            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                            mChannel.setSound(Uri.parse(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("notifications_new_message_ringtone", "content://settings/system/notification_sound")), att);
                            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("notifications_new_message_vibrate", true)) {
                                mChannel.enableVibration(true);
                            }
                            notificationManager.createNotificationChannel(mChannel);
                        }

                        // BigTextStyle lets the two-line message expand, and the notification
                        // still opens the map screen through the same back stack.
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(LocationService.this.getApplicationContext(), "this_is_my_channel")
                                        .setSmallIcon(R.drawable.ic_sunglasses_grey600_24dp)
                                        .setContentTitle("Parking Location saved.")
                                        .setStyle(new NotificationCompat.BigTextStyle().bigText("Parking location is saved.\nMap image is not updated due to no internet !!!"));
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            mBuilder.setSound(Uri.parse(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("notifications_new_message_ringtone", "content://settings/system/notification_sound")));
                        }
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O && PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("notifications_new_message_vibrate", true)){
                            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                        }

                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                        stackBuilder.addParentStack(LearnedActivity.class);
                        stackBuilder.addNextIntent(new Intent(getApplicationContext(), MapsActivity.class));
                        PendingIntent resultIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.setContentIntent(resultIntent);

                        notificationManager.notify(new Random().nextInt(), mBuilder.build());
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Index 0 is GPS and index 1 is network; onCreate registers by these indices, so the order
     * must not change.
     */
    LocationListener[] mLocationListeners = new LocationListener[]{ new LocationListener(LocationManager.GPS_PROVIDER), new LocationListener(LocationManager.NETWORK_PROVIDER) };

    @Override
    public IBinder onBind(Intent arg0)
    {
        // Returning null means clients cannot bind; the service is used only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A sticky restart delivers a null intent
        fuctionSelector = intent != null ? intent.getStringExtra("LOCATION_SERVICE_FUNCTION_SELECTOR") : null;
        Log.e("mr_log", "onStartCommand");
        // Runs the service in the foreground with the notification built by startMyOwnForeground,
        // which also calls startForeground itself under id 24235.
        startForeground(11223344, startMyOwnForeground());
        super.onStartCommand(intent, flags, startId);
        // START_STICKY lets the system recreate the service after it is killed, and then the
        // intent is null and the selector becomes null.
        return START_STICKY;
    }

    @Override
    public void onCreate()
    {
        Log.e("mr_log", "onCreate");
        // Must run before the requests below, because they call the manager this sets.
        initializeLocationManager();
        try {
            // Each provider is requested in its own try, so a missing permission
            // (SecurityException) or an absent provider (IllegalArgumentException) on one still
            // lets the other register.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,mLocationListeners[1]);
        } catch (SecurityException ex) {
            Log.i("mr_log", "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d("mr_log", "network provider does not exist, " + ex.getMessage());
        }
        try {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,mLocationListeners[0]);
        } catch (SecurityException ex) {
            Log.i("mr_log", "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d("mr_log", "gps provider does not exist " + ex.getMessage());
        }
    }

    @Override
    public void onDestroy()
    {
        Log.e("mr_log", "onDestroy");
        super.onDestroy();
        // The manager is null only if onCreate never set it, and then there is nothing to
        // unregister.
        if (mLocationManager != null) {
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    // Each removal has its own try, so a failure for one listener does not skip
                    // the other.
                    mLocationManager.removeUpdates(mLocationListeners[i]);
                } catch (Exception ex) {
                    Log.i("mr_log", "fail to remove location listners, ignore", ex);
                }
            }
        }
    }

    private void initializeLocationManager() {
        Log.e("mr_log", "initializeLocationManager");
        // The manager is fetched once and reused for later calls.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }
    /**
     * Builds the ongoing, minimum-priority notification that keeps the service in the foreground.
     * From API 26 it goes on its own channel with IMPORTANCE_NONE, so it stays as quiet as the
     * system allows.
     */
    private Notification startMyOwnForeground(){
        NotificationChannel chan = null;
        String NOTIFICATION_CHANNEL_ID = "com.example.simpleapp1";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "My Background Service1";
            chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_notifications_black_24dp)
                .setContentTitle("App is running in background")
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
        // Puts the service in the foreground with id 24235 before returning the notification,
        // which onStartCommand then passes to startForeground again under id 11223344.
        startForeground(24235, notification);
        return notification;
    }
}
