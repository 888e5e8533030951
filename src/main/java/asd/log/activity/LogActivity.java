/*
 * Shows stored log entries in a list, filtered by a logging level, and lets the user flip the time
 * order and switch advanced logging on or off. onCreate reads the level from preferences (default
 * "1") and widens it to "1,2,3" when a marker file exists. It then builds the adapter around
 * modelList before prepareGridCard fetches entries into logModelList and copies them across.
 * Sorting reorders logModelList and refills modelList, which is the list the adapter displays.
 */
package asd.log.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asd.common.constants.Constants;
import asd.common.database.DatabaseHelper;
import asd.log.adapter.LogListAdapter;
import asd.log.model.LogModel;
import asd.main.R;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.malinskiy.materialicons.IconDrawable;
import com.malinskiy.materialicons.Iconify;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LogActivity extends AppCompatActivity {

    private RecyclerView recyclerView;

    private List<LogModel> modelList;
    DatabaseHelper db;

    /**
     * Starts true, so the first sort tap switches the list to ascending time.
     */
    private boolean isDescOrderActive = true;

    private Comparator<LogModel> timeByascendingOrder;
    private Comparator<LogModel> timeBydescendingOrder;

    private InterstitialAd mInterstitialAd;

    private AdView mAdView;

    /**
     * Holds the list returned by fetchLog; it stays null until prepareGridCard runs, and the sort
     * action reorders it in place.
     */
    private List<LogModel> logModelList;

    private LogListAdapter adapter;

    /**
     * Comma-separated level digits, matched with contains, so "1,2,3" counts as containing level
     * 3.
     */
    public static String currUserLevel = "0";

    /**
     * This class only ever sets it to true, when any fetched entry's level contains "3".
     */
    public static boolean user3 = false;
    
    public static File file;

    DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        setupActionBar();

        databaseHelper = new DatabaseHelper(this);

        recyclerView = findViewById(R.id.recycler_view);

        modelList = new ArrayList<>();
        // The adapter keeps this same list object, so later changes to modelList show up after
        // notifyDataSetChanged.
        adapter = new LogListAdapter(LogActivity.this, modelList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(LogActivity.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        currUserLevel = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(Constants.PREF_LOGGING_LEVEL, "1");

        // Developer logging is unlocked by the presence of this marker file
        file = new File("/sdcard/Mr.Intelligent/Secret/EnableDeveloperLog");
        // The marker file widens the filter to every level, whatever the stored preference says.
        if (file.exists()) {
            currUserLevel = "1,2,3";
        }

        // For example, "1,2,3" gives a black background, while "1" or "2" leaves the default.
        if (currUserLevel.contains("3")) {
            recyclerView.setBackgroundColor(Color.BLACK);
        }

        prepareGridCard();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_log, menu);

        IconDrawable sortIcon =
                new IconDrawable(this, Iconify.IconValue.zmdi_sort).colorRes(R.color.whiteColor).actionBarSize();
        menu.findItem(R.id.action_sort).setIcon(sortIcon);

        // Ticks the second menu item whenever the stored level is anything other than "1", for
        // example "2".
        if (!PreferenceManager.getDefaultSharedPreferences(LogActivity.this).getString(Constants.PREF_LOGGING_LEVEL, "1").equals("1"))
            menu.getItem(1).setChecked(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        db = new DatabaseHelper(this);

        // Both comparators are rebuilt on every menu selection; Long.compare avoids the overflow
        // that subtracting times could cause.
        timeByascendingOrder = new Comparator<LogModel>() {
            @Override
            public int compare(LogModel o1, LogModel o2) {
                return Long.compare(o1.getTime(), o2.getTime());
            }
        };

        timeBydescendingOrder = new Comparator<LogModel>() {
            @Override
            public int compare(LogModel o1, LogModel o2) {
                return Long.compare(o2.getTime(), o1.getTime());
            }
        };


        // Clears the shown list, then refills it from the re-sorted logModelList, so the adapter
        // sees every entry in the new order.
        if (id == R.id.action_sort) {
            modelList.clear();
            if (isDescOrderActive) {
                isDescOrderActive = false;
                Collections.sort(logModelList, timeByascendingOrder);
            } else {
                isDescOrderActive = true;
                Collections.sort(logModelList, timeBydescendingOrder);
            }
            for (LogModel logModel : logModelList) {
                modelList.add(logModel);
            }
            adapter.notifyDataSetChanged();
            return true;
        }

        // The new level is only saved here; currUserLevel and the shown entries change the next
        // time onCreate runs.
        if (id == R.id.action_advance_user) {
            item.setChecked(!item.isChecked());
            if (item.isChecked()) {
                PreferenceManager.getDefaultSharedPreferences(LogActivity.this).edit()
                        .putString(Constants.PREF_LOGGING_LEVEL, "2").apply();
                Toasty.success(this, "Advanced Logging enabled.", Toast.LENGTH_SHORT, true).show();
            } else {
                PreferenceManager.getDefaultSharedPreferences(LogActivity.this).edit()
                        .putString(Constants.PREF_LOGGING_LEVEL, "1").apply();
                Toasty.error(this, "Advanced Logging disabled.", Toast.LENGTH_SHORT, true).show();
            }
            return true;
        }

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void prepareGridCard() {
        // Passes the level string straight to the static fetch, so the query filter matches
        // currUserLevel as worked out in onCreate.
        logModelList = DatabaseHelper.fetchLog(currUserLevel);

        for (LogModel logModel : logModelList) {

            if (logModel.getUserLevel().contains("3")) {
                user3 = true;
            }

            modelList.add(logModel);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the up button in the action bar.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

}
