/*
 * main passes the activity name through a system property and runs the nested Screen class with
 * JUnit, since the Robolectric runner sets up Android only for a test class; the exit code is 0 on
 * success and 1 otherwise. Screen.show can first capture a parking location (start.parked) and put
 * a picture at the parking snapshot path (start.snapshot). It then finds the activity class by its
 * simple name, launches it and lays its window out. Last, it prints the visible texts and draws
 * the window to a PNG.
 */
package asd.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import asd.what_to_learn.services.LocationService;
import asd.what_to_learn.services.MyService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: opens the app's launcher activity (or the activity named by the first argument) as
 * Android would, with Robolectric as the host, prints the texts on the screen in order and writes
 * a PNG of the screen to target/screen-NAME.png. Not a test: surefire leaves it out.
 */
public class StartApp {

    public static void main(String[] args) {
        // With no argument the learned-cards screen is shown.
        System.setProperty("start.activity", args.length > 0 ? args[0] : "LearnedActivity");
        Result result = new JUnitCore().run(Screen.class);
        // Each failure's full trace goes to standard error.
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes draw produce real pixels, so the PNG shows the screen.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {

        @Test
        public void show() throws Exception {
            String name = System.getProperty("start.activity");
            android.content.Context context = RuntimeEnvironment.getApplication();
            // start.parked holds latitude,longitude; an absent or empty property skips the
            // capture.
            if (!System.getProperty("start.parked", "").isEmpty()) {
                park(RuntimeEnvironment.getApplication(), System.getProperty("start.parked").split(","));
            }
            if (!System.getProperty("start.snapshot", "").isEmpty()) {
                // The picture replaces any earlier file at the path the learned screen reads its
                // parking snapshot from.
                File target = new File(Environment.getExternalStorageDirectory(), "Mr.Intelligent/Location/Last_parking_location.png");
                target.getParentFile().mkdirs();
                Files.copy(Paths.get(System.getProperty("start.snapshot")), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            PackageManager pm = context.getPackageManager();
            String className = null;
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            // Names are matched by the suffix "." + name, so LearnedActivity matches
            // asd.learned.activity.LearnedActivity but not a class named XLearnedActivity; among
            // launcher activities the last match wins.
            for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
                if (info.activityInfo.name.endsWith("." + name)) {
                    className = info.activityInfo.name;
                }
            }
            for (ActivityInfo info : pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                // Other manifest activities are only used when no launcher activity matched, and
                // there the first match is kept.
                if (className == null && info.name.endsWith("." + name)) {
                    className = info.name;
                }
            }
            if (className == null) {
                throw new IllegalArgumentException("No activity " + name + " in the manifest");
            }
            Intent intent = new Intent().setClassName(context, className);
            // setup runs create, start and resume and makes the window visible; idling the main
            // looper then runs the work the activity posted.
            Activity activity = Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View decor = activity.getWindow().getDecorView();
            // 720 by 1280 pixels is 360 by 640 dp at xhdpi's factor of 2, the screen the config
            // qualifier sets.
            decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 720, 1280);
            System.out.println("== " + className);
            printTexts(decor);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            String file = "target/screen-" + name + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen written to " + file);
        }

        /**
         * The app's parking capture at the given "latitude,longitude": a bluetooth device
         * disconnects while MyService runs, offline, so no map picture is fetched.
         */
        private static void park(Application app, String[] latLng) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            LocationManager locationManager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            // MyService is started before the disconnect broadcast, so that it is running when the
            // device disconnects.
            Robolectric.buildService(MyService.class).create().startCommand(0, 1);
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
            shadowOf(Looper.getMainLooper()).idle();
            // The disconnect is expected to start LocationService; Robolectric only records
            // started services, so the service is built from that intent and started here.
            Intent intent = shadowOf(app).getNextStartedService();
            Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(latLng[0]));
            location.setLongitude(Double.parseDouble(latLng[1]));
            location.setTime(System.currentTimeMillis());
            // The simulated GPS fix carries the given latitude and longitude and the current time.
            shadowOf(locationManager).simulateLocation(location);
            // Idling delivers the fix and runs the work it posts.
            shadowOf(Looper.getMainLooper()).idle();
        }

        private static void printTexts(View view) {
            // A view that is not visible is skipped along with all its children, so only texts a
            // user could see are printed, in depth-first order.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Empty texts are left out.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
