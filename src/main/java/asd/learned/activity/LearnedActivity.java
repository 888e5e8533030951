/*
 * Builds the home screen list of learned cards in a RecyclerView. On each onResume,
 * prepareLearnedCards clears the shared list and refills it from DatabaseHelper queries and one
 * preference, converting records through fromLearned. It then tells the adapter to redraw. The
 * options menu opens the trigger picker or the log screen.
 */
package asd.learned.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asd.common.database.DatabaseHelper;
import asd.learned.adapter.LearnedListAdapter;
import asd.learned.model.LearnedListItemModel;
import asd.learned.model.LearnedModel;
import asd.log.activity.LogActivity;
import asd.main.R;

import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: the learned cards, rebuilt from the database each time the screen comes to the
 * front.
 */
public class LearnedActivity extends AppCompatActivity {

    /**
     * The same list instance is handed to LearnedListAdapter, so it must be changed in place and
     * never reassigned, or the adapter would keep showing the old list.
     */
    private List<LearnedListItemModel> learnedList;
    private LearnedListAdapter adapter;
    /**
     * Created once per activity instance and reused by every rebuild, so returning to the screen
     * does not create a new ad view.
     */
    private NativeExpressAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learned);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        learnedList = new ArrayList<>();
        adapter = new LearnedListAdapter(this, learnedList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adView = new NativeExpressAdView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt here rather than in onCreate, so changes made on screens opened from
        // this one show when the user comes back.
        prepareLearnedCards();
    }

    /**
     * Welcome card while it is not closed, a card per learned trigger, then the calls, parking,
     * vibrate-mode and ad cards.
     */
    private void prepareLearnedCards() {
        learnedList.clear();
        // Opens the database that fetchLearned and the call-log fetchers rely on.
        new DatabaseHelper(this);
        // The preference defaults to true, so the welcome card shows until something stores false
        // under this key.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("IS_FIRST_LEARNED_CARD_ENABLED", true)) {
            LearnedListItemModel firstCard = new LearnedListItemModel();
            firstCard.setViewType("FIRST_CARD");
            firstCard.setDisplayName(getString(R.string.welcome_title));
            firstCard.setDescription(getString(R.string.welcome_text));
            learnedList.add(firstCard);
        }
        // Each learned app trigger becomes an APP card; besides the common fields, it carries the
        // automation flags and both package lists as comma-separated text.
        for (LearnedModel learnedModel : DatabaseHelper.fetchLearned(this)) {
            LearnedListItemModel item = fromLearned("APP", learnedModel);
            item.setAutomate(learnedModel.isAutomate());
            item.setAutoLearnEnabled(learnedModel.isAutoLearnEnabled());
            item.setLearnedAppsPackageNamesCSV(learnedModel.getAction_performed_on());
            item.setCustomAppsPackageNamesCSV(learnedModel.getCustomApps());
            learnedList.add(item);
        }
        LearnedModel calls = DatabaseHelper.fetchLearnedCallLogDetails(this);
        // The call card is added only when a learned call-log record exists. The profile card at
        // the next check follows the same rule.
        if (calls != null) {
            LearnedListItemModel item = fromLearned("CALL", calls);
            item.setCallLogModelList(DatabaseHelper.fetchLearnedCallLogContacts(this));
            learnedList.add(item);
        }
        LearnedModel parking = DatabaseHelper.fetchLearnedParkingLocation(this);
        // Unlike the call and profile checks, this expects a non-null record and uses a null name
        // to mean no parking location is stored.
        if (parking.getName() != null) {
            learnedList.add(fromLearned("PARKING_LOCATION", parking));
        }
        LearnedModel profile = DatabaseHelper.fetchLearnedForProfile(this);
        if (profile != null) {
            LearnedListItemModel item = fromLearned("PROFILE_TIME_BASED", profile);
            item.setProfileModelList(DatabaseHelper.fetchLearnedProfile(this));
            learnedList.add(item);
        }
        LearnedListItemModel ad = new LearnedListItemModel();
        ad.setViewType("AD");
        ad.setObject(adView);
        // The ad card is always added, last, even when every other query returned nothing.
        learnedList.add(ad);
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies only the fields every learned card shares; callers set the type-specific fields
     * afterwards.
     */
    private LearnedListItemModel fromLearned(String viewType, LearnedModel learnedModel) {
        LearnedListItemModel item = new LearnedListItemModel();
        item.setViewType(viewType);
        item.setName(learnedModel.getName());
        item.setDisplayName(learnedModel.getDisplayName());
        item.setDescription(learnedModel.getDescription());
        item.setEnabled(learnedModel.isEnabled());
        return item;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_learned, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // SelectTriggerActivity is in this package, so it needs no import.
        if (item.getItemId() == R.id.action_add) {
            startActivity(new Intent(this, SelectTriggerActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_log) {
            startActivity(new Intent(this, LogActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
