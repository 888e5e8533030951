/*
 * Shows a single-column list of fixed trigger choices, each with a name and a short description.
 * onCreate sets up the up arrow in the action bar. It then binds a RecyclerView to an adapter over
 * the still-empty gridList, and prepareGridCard fills that list and notifies the adapter. The
 * adapter receives the activity itself as its third argument. showInterstitial shows a loaded
 * interstitial ad or closes the screen, and the up arrow also closes it.
 */
package asd.learned.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asd.learned.adapter.SelectTriggerListAdapter;
import asd.learned.model.TriggerModel;
import asd.main.R;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

public class SelectTriggerActivity extends AppCompatActivity {


    /**
     * The adapter is built over this same list instance while it is still empty; rows appear only
     * after prepareGridCard appends to it and notifies the adapter.
     */
    private List<TriggerModel> gridList;
    private SelectTriggerListAdapter adapter;
    private RecyclerView recyclerView;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    int shocaseId = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_trigger);
        setupActionBar();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The list must exist before the adapter is constructed on the next line, because the
        // adapter is handed this reference.
        gridList = new ArrayList<>();
        adapter = new SelectTriggerListAdapter(this, gridList,this);
        // A span count of 1 puts one item in each row, so the grid behaves as a plain vertical
        // list.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        // Tells the RecyclerView that changes to its contents don't change its own size, so it can
        // skip re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Runs after setAdapter, so the final notifyDataSetChanged inside it is what makes the
        // rows show up.
        prepareGridCard();
    }


    /**
     * Appends fifteen entries in a fixed order, and each entry's position is its index in
     * gridList. Nothing clears the list first, so a second call would append all fifteen again as
     * duplicates; onCreate calls it once.
     */
    private void prepareGridCard() {
        TriggerModel wifiEnabled = new TriggerModel();
        wifiEnabled.setName("Wifi enabled apps");
        wifiEnabled.setDescription("When wifi is enabled");
        gridList.add(wifiEnabled);

        TriggerModel wifiDisabled = new TriggerModel();
        wifiDisabled.setName("Wifi disabled apps");
        wifiDisabled.setDescription("When wifi is disabled");
        gridList.add(wifiDisabled);

        TriggerModel headphonePlugged = new TriggerModel();
        headphonePlugged.setName("Headphone plugged apps");
        headphonePlugged.setDescription("When headphone is plugged");
        gridList.add(headphonePlugged);

        TriggerModel headphoneUnplugged = new TriggerModel();
        headphoneUnplugged.setName("Headphone unplugged apps");
        headphoneUnplugged.setDescription("When headphone is unplugged");
        gridList.add(headphoneUnplugged);

        TriggerModel alarmDismissed = new TriggerModel();
        alarmDismissed.setName("Alarm dismissed apps");
        alarmDismissed.setDescription("When alarm is dismissed");
        gridList.add(alarmDismissed);

        TriggerModel mobileDataEnabled = new TriggerModel();
        mobileDataEnabled.setName("Mobile data enabled apps");
        mobileDataEnabled.setDescription("When mobile data is enabled");
        gridList.add(mobileDataEnabled);

        TriggerModel bluetoothEnabled = new TriggerModel();
        bluetoothEnabled.setName("Bluetooth enabled apps");
        bluetoothEnabled.setDescription("When bluetooth is enabled");
        gridList.add(bluetoothEnabled);


        TriggerModel bluetoothDisabled = new TriggerModel();
        bluetoothDisabled.setName("Bluetooth disabled apps");
        bluetoothDisabled.setDescription("When bluetooth is disabled");
        gridList.add(bluetoothDisabled);

        TriggerModel charging = new TriggerModel();
        charging.setName("Charging apps");
        charging.setDescription("When charger connected");
        gridList.add(charging);

        TriggerModel nfcEnabled = new TriggerModel();
        nfcEnabled.setName("NFC enabled apps");
        nfcEnabled.setDescription("When NFC is enabled");
        gridList.add(nfcEnabled);

        TriggerModel nfcDisabled = new TriggerModel();
        nfcDisabled.setName("NFC disabled apps");
        nfcDisabled.setDescription("When NFC is disabled");
        gridList.add(nfcDisabled);

        TriggerModel phoneUnlocked = new TriggerModel();
        phoneUnlocked.setName("Phone unlocked apps");
        phoneUnlocked.setDescription("When phone is unlocked");
        gridList.add(phoneUnlocked);

        TriggerModel callReminder = new TriggerModel();
        callReminder.setName("Call reminder");
        callReminder.setDescription("Reminds you to call the people you talk to regularly");
        gridList.add(callReminder);

        TriggerModel parkingLocation = new TriggerModel();
        parkingLocation.setName("Parking location");
        parkingLocation.setDescription("When your car's bluetooth disconnects");
        gridList.add(parkingLocation);

        TriggerModel vibrateMode = new TriggerModel();
        vibrateMode.setName("Vibrate mode(Experimental)");
        vibrateMode.setDescription("Learns when you change the ringer mode");
        gridList.add(vibrateMode);

        // A single full-data notification after all fifteen adds, instead of one notification per
        // insert.
        adapter.notifyDataSetChanged();
    }

    /**
     * The null test comes first so isLoaded is only called on an existing ad object. When the ad
     * is shown, this method leaves the activity open.
     */
    public void showInterstitial() {
        // Show the ad if it's ready, otherwise close the screen.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else{
            finish();
        }
    }

    /**
     * Set up the support action bar.
     */
    private void setupActionBar() {
        // getSupportActionBar returns null when the theme provides no action bar; the check skips
        // the up-arrow setup in that case.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up arrow enabled in setupActionBar. Finishing here returns to
        // the previous screen, and returning true marks the event as handled.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Any other menu item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
