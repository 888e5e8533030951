/*
 * Shows each LearnedListItemModel entry as one of six card kinds (app trigger, call log, parking
 * location, time-based profile, a dismissible welcome card and an ad), chosen by the entry's view
 * type string. getItemViewType turns that string into an int, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder calls the matching initilize method to fill the
 * views and attach listeners. For app, call log and profile cards, bind then points the shared
 * list and adapter fields at the holder's nested row and calls a prepare method that refills it
 * from the item. Switch, checkbox and radio listeners write the new flags into the item and
 * persist them through DatabaseHelper. The auto-learn checkbox and the welcome card's close icon
 * also change the backing list and rebind every card.
 */
package asd.learned.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asd.common.database.DatabaseHelper;
import asd.learned.activity.MapsActivity;
import asd.learned.model.LearnedListItemModel;
import asd.learned.model.LearnedModel;
import asd.main.R;
import asd.what_to_learn.model.CallLogModel;
import asd.what_to_learn.model.ProfileModel;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of learned cards
 */

public class LearnedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String STATIC_MAP_API_ENDPOINT;
    /**
     * The parking card builds its own local path variable, which shadows this field inside that
     * method.
     */
    String path;
    /**
     * The constructor keeps the caller's list object itself, so the removal done by the welcome
     * card and the replacement done by the auto-learn checkbox change the caller's list as well.
     */
    private List<LearnedListItemModel> learnedList;
    private Context mContext;
    /**
     * Overwritten by each prepareAppCard call with the split CSV of the app card being bound.
     */
    private String[] packageNameList;
    /**
     * Points at the nested row list of the AppViewHolder bound most recently; onBindViewHolder
     * sets it just before prepareAppCard reads it.
     */
    private List<String> appList;
    private AppListAdapter appListAdapter;
    /**
     * Assigned in the CallLogViewHolder and ProfileViewHolder constructors, so it holds the nested
     * row of whichever of those holders was created last.
     */
    private RecyclerView recyclerView;
    private GoogleMap mMap;
    private AdRequest adRequest;
    /**
     * Like appList, these four fields point at the nested list and adapter of the call log or
     * profile holder bound most recently.
     */
    private List<CallLogModel> contactList;
    private ContactListAdapter contactListAdapter;
    private List<ProfileModel> profileList;
    private ProfileListAdapter profileListAdapter;

    /**
     * The context is used to build the nested row adapters, read default preferences, reach
     * DatabaseHelper, send the call log broadcast and start MapsActivity.
     */
    public LearnedListAdapter(Context mContext, List<LearnedListItemModel> learnedList) {
        this.mContext = mContext;
        this.learnedList = learnedList;
    }

    /**
     * Fills the horizontal app row of the holder being bound, whose list and adapter
     * onBindViewHolder has just put into appList and appListAdapter. The row is emptied first.
     * Auto-learn cards read the learned CSV and the others read the custom CSV.
     */
    private void prepareAppCard(int position) {
        try {
            // Cleared first, so a card bound a second time does not keep entries from its earlier
            // bind.
            appList.clear();
            String csv = null;
            LearnedListItemModel learnedListItemModel = learnedList.get(position);
            // The same flag picks the CSV that initilizeAppViewHolder checks for its empty
            // message, so the message and the row agree.
            if (learnedListItemModel.isAutoLearnEnabled())
                csv = learnedListItemModel.getLearnedAppsPackageNamesCSV();
            else
                csv = learnedListItemModel.getCustomAppsPackageNamesCSV();

            Log.d("mr_log_custom_app", "CSV : " + csv);

            // With a null CSV nothing is added, but the adapter is still notified below, so the
            // row shows as empty.
            if (csv != null) {
                // Example: "a.b,c.d" gives two names; a CSV with no comma becomes a one-element
                // array, so an empty string gives one empty entry.
                if (csv.contains(",")) {
                    packageNameList = csv.split(",");
                } else
                    packageNameList = new String[]{csv};

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                // The limit is stored as a string with "10" as the default; a value that is not a
                // number makes parseInt throw, which the catch below handles, leaving the row
                // cleared and the adapter not notified.
                String max_item = preferences.getString("max_app_in_learned_app_bar", "10");
                int max_item_int = Integer.parseInt(max_item);
                // Copies at most max_item_int names in CSV order. Example: with a limit of 3 and
                // five names, the first three are added and the loop breaks on the fourth; a limit
                // of 0 or less adds none.
                int i = 0;
                for (String s : packageNameList) {
                    if (i < max_item_int) {
                        appList.add(s);
                        i++;
                    } else
                        break;
                }
            }

            appListAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the contact row of the CallLogViewHolder being bound with the item's call log entries.
     */
    private void prepareContactCard(int position) {
        contactList.clear();
        LearnedListItemModel learnedListItemModel = learnedList.get(position);
        // Each entry is copied into the holder's own list; a null call log list from the item
        // throws here, since this method has no catch.
        List<CallLogModel> tempList = learnedListItemModel.getCallLogModelList();
        for (CallLogModel model : tempList) {
            contactList.add(model);
        }

        // Notified only after the full refill, so the row redraws once with the item's entries.
        contactListAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the profile row of the ProfileViewHolder being bound with the item's profiles.
     */
    private void prepareProfileCard(int position) {
        profileList.clear();
        LearnedListItemModel learnedListItemModel = learnedList.get(position);
        // As with contacts, a null profile list throws here because nothing catches it.
        List<ProfileModel> tempList = learnedListItemModel.getProfileModelList();
        for (ProfileModel model : tempList) {
            profileList.add(model);
        }

        profileListAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // These ints are the ones onCreateViewHolder and onBindViewHolder switch on as plain
        // literals, so all three places must stay in step.
        int TYPE_APP = 0;
        int TYPE_CALL = 1;
        int TYPE_PARKING_LOCATION = 2;
        int TYPE_PROFILE = 3;
        int TYPE_FIRST_CARD = 4;
        int TYPE_AD = 5;

        LearnedListItemModel learnedListItemModel = learnedList.get(position);
        // Comparing from the literal side means a null view type does not throw; it falls through
        // to -1.
        if ("APP".equals(learnedListItemModel.getViewType()))
            return TYPE_APP;
        else if ("CALL".equals(learnedListItemModel.getViewType()))
            return TYPE_CALL;
        else if ("PARKING_LOCATION".equals(learnedListItemModel.getViewType()))
            return TYPE_PARKING_LOCATION;
        else if ("PROFILE_TIME_BASED".equals(learnedListItemModel.getViewType()))
            return TYPE_PROFILE;
        else if ("FIRST_CARD".equals(learnedListItemModel.getViewType()))
            return TYPE_FIRST_CARD;
        else if ("AD".equals(learnedListItemModel.getViewType()))
            return TYPE_AD;

        // No case in onCreateViewHolder matches -1, so an unknown view type gets a null holder
        // there.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a type with no case below.
        RecyclerView.ViewHolder viewHolder = null;
        View v1;
        switch (viewType) {
            case 0:
                // Inflated with attachToRoot false because the RecyclerView attaches item views
                // itself.
                v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.learned_card, parent, false);
                viewHolder = new AppViewHolder(v1);
                break;
            case 1:
                v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_log_learned_card, parent, false);
                viewHolder = new CallLogViewHolder(v1);
                break;
            case 2:
                v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.parking_location_learned_card, parent, false);
                viewHolder = new ParkingLocationViewHolder(v1);
                break;
            case 3:
                v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_learned_card, parent, false);
                viewHolder = new ProfileViewHolder(v1);
                break;
            case 4:
                v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.welcome_card, parent, false);
                viewHolder = new FirstCardViewHolder(v1);
                break;
            case 5:
                v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_card, parent, false);
                viewHolder = new AdViewHolder(v1);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Holders are kept out of the recycle pool. The nested app, contact and profile rows get
        // their lists and adapters in the holder constructors; each bind hands the holder's own
        // list and adapter to the prepare methods, which refill them.
        holder.setIsRecyclable(false);
        // The holder's own type, the one given to onCreateViewHolder, picks the branch and so
        // decides which holder class the cast expects.
        final int viewType = holder.getItemViewType();
        switch (viewType) {
            case 0:
                AppViewHolder appViewHolder = (AppViewHolder) holder;
                // The field assignments must come before the prepare call, because prepareAppCard
                // reads appList and appListAdapter from the fields, not from the holder.
                initilizeAppViewHolder(appViewHolder, position);
                appList = appViewHolder.appList;
                appListAdapter = appViewHolder.appListAdapter;
                prepareAppCard(position);
                break;
            case 1:
                CallLogViewHolder callLogViewHolder = (CallLogViewHolder) holder;
                initilizeCallLogViewHolder(callLogViewHolder, position);
                contactList = callLogViewHolder.contactList;
                contactListAdapter = callLogViewHolder.contactListAdapter;
                prepareContactCard(position);
                break;
            case 2:
                // Parking cards have no nested row, so only the initilize method runs.
                ParkingLocationViewHolder parkingLocationViewHolder = (ParkingLocationViewHolder) holder;
                initilizeParkingLocationViewHolder(parkingLocationViewHolder, position);
                break;
            case 3:
                ProfileViewHolder profileViewHolder = (ProfileViewHolder) holder;
                initilizeProfileViewHolder(profileViewHolder, position);
                profileList = profileViewHolder.profileList;
                profileListAdapter = profileViewHolder.profileListAdapter;
                prepareProfileCard(position);
                break;
            case 4:
                // Welcome cards have no nested row either; their close icon changes the list
                // itself.
                FirstCardViewHolder firstCardViewHolder = (FirstCardViewHolder) holder;
                initilizeFirstCardViewHolder(firstCardViewHolder, position);
                break;
            case 5:
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                initilizeAdViewHolder(adViewHolder, position);
                break;
        }
    }

    /**
     * Persists whatever flags the caller set on the model; the enabled and automate listeners use
     * it with the item's name as the key.
     */
    public void updateLearned(LearnedModel model) {
        DatabaseHelper.updateLearn(mContext, model);
    }

    @Override
    public int getItemCount() {
        // Counts every entry, welcome and ad entries included, so the welcome card's removal
        // shrinks it by one.
        return learnedList.size();
    }

    public void initilizeAppViewHolder(final AppViewHolder holder, final int position) {
        final LearnedListItemModel item = learnedList.get(position);

        // Auto-learn cards show "No apps learned yet!" when the learned CSV is null or blank after
        // trimming; other cards show the custom-app message when the custom CSV is.
        if (item.isAutoLearnEnabled()) {
            if (item.getLearnedAppsPackageNamesCSV() == null || "".equals(item.getLearnedAppsPackageNamesCSV().trim())) {
                holder.noAppsText.setVisibility(View.VISIBLE);
                if (item.isAutoLearnEnabled())
                    holder.noAppsText.setText("No apps learned yet!");
                else
                    holder.noAppsText.setText("You didn't added any apps to this trigger!");
            } else
                holder.noAppsText.setVisibility(View.GONE);
        } else {
            if (item.getCustomAppsPackageNamesCSV() == null || "".equals(item.getCustomAppsPackageNamesCSV().trim())) {
                holder.noAppsText.setVisibility(View.VISIBLE);
                if (item.isAutoLearnEnabled())
                    holder.noAppsText.setText("No apps learned yet!");
                else
                    holder.noAppsText.setText("You didn't added any apps to this trigger!");
            } else
                holder.noAppsText.setVisibility(View.GONE);
        }


        holder.title.setText(item.getDisplayName());
        // The enabled listener from the last bind is still attached at this point, but its
        // isPressed guard keeps this programmatic change from writing anything.
        holder.enabled.setChecked(item.isEnabled());
        // The previous card's automate listener is cleared first, so these setChecked calls
        // write nothing to that card.
        holder.automate.setOnCheckedChangeListener(null);
        holder.automate.setChecked(item.isAutomate());
        // Notify is always set to the opposite of automate, so the two radio buttons show one
        // choice.
        holder.notify.setChecked(!item.isAutomate());
        // As with enabled, this runs before the checkbox listener is replaced, and the isPressed
        // guard stops it from writing.
        holder.autoLearn.setChecked(item.isAutoLearnEnabled());

        // Unknown display names keep the layout's default icon
        int pos = -1;

        // A null display name throws here, as any switch on a null String does.
        switch (item.getDisplayName()) {

            case "Wifi enabled apps":
                pos = 0;
                break;
            case "Wifi disabled apps":
                pos = 1;
                break;
            case "Headphone plugged apps":
                pos = 2;
                break;
            case "Headphone unplugged apps":
                pos = 3;
                break;
            case "Alarm dismissed apps":
                pos = 4;
                break;
            case "Mobile data enabled apps":
                pos = 5;
                break;
            case "Bluetooth enabled apps":
                pos = 6;
                break;
            case "Bluetooth disabled apps":
                pos = 7;
                break;
            case "Charging apps":
                pos = 8;
                break;
            case "NFC enabled apps":
                pos = 9;
                break;
            case "NFC disabled apps":
                pos = 10;
                break;
            case "Phone unlocked apps":
                pos = 11;
                break;
        }

        // Adding a trigger needs a case in both switches: one mapping the display name to an
        // index, and one mapping that index to a drawable.
        switch (pos) {
            case 0:
                holder.icon.setImageResource(R.drawable.ic_wifi_grey600_24dp);
                break;
            case 1:
                holder.icon.setImageResource(R.drawable.ic_wifi_off_grey600_24dp);
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.ic_headphones_grey600_24dp);
                break;
            case 3:
                holder.icon.setImageResource(R.drawable.ic_headphones_off_grey600_24dp);
                break;
            case 4:
                holder.icon.setImageResource(R.drawable.ic_alarm_off_grey600_24dp);
                break;
            case 5:
                holder.icon.setImageResource(R.drawable.ic_signal_grey600_24dp);
                break;
            case 6:
                holder.icon.setImageResource(R.drawable.ic_bluetooth_grey600_24dp);
                break;
            case 7:
                holder.icon.setImageResource(R.drawable.ic_bluetooth_off_grey600_24dp);
                break;
            case 8:
                holder.icon.setImageResource(R.drawable.ic_battery_charging_grey600_24dp);
                break;
            case 9:
                holder.icon.setImageResource(R.drawable.ic_nfc_grey600_24dp);
                break;
            case 10:
                holder.icon.setImageResource(R.drawable.ic_nfc_variant_grey600_24dp);
                break;
            case 11:
                holder.icon.setImageResource(R.drawable.ic_lock_open_outline_grey600_24dp);
                break;


        }

        holder.autoLearn.setOnCheckedChangeListener(null);
        holder.autoLearn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only react to user taps, not to programmatic setChecked calls
                if (holder.autoLearn.isPressed()) {
                    // Only the auto-learn flag is persisted, through its own DatabaseHelper call,
                    // not through updateLearned.
                    item.setAutoLearnEnabled(b);
                    LearnedModel model = new LearnedModel();
                    model.setName(item.getName());
                    model.setAutoLearnEnabled(b);
                    DatabaseHelper.updateAutoLearn(mContext, model);
                    // Position is the holder's current one. The item is put back at the same
                    // index and the whole list is rebound, so the app row switches between the
                    // learned and the custom CSV.
                    int adapterPosition = holder.getAdapterPosition();
                    LearnedListItemModel t = learnedList.get(adapterPosition);
                    t.setAutoLearnEnabled(item.isAutoLearnEnabled());
                    learnedList.remove(adapterPosition);
                    learnedList.add(adapterPosition, t);
                    notifyDataSetChanged();

                    // appList here is whatever app row was bound last, which after the rebind need
                    // not be this card's row.
                    Log.d("mr_log_custom_app", "appList : " + String.valueOf(appList));
                }
            }
        });

        holder.enabled.setOnCheckedChangeListener(null);
        holder.enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (holder.enabled.isPressed()) {
                    item.setEnabled(b);
                    LearnedModel model = new LearnedModel();
                    model.setName(item.getName());
                    model.setEnabled(b);
                    // The automate choice is read from the radio button, so the stored row carries
                    // both flags the card shows.
                    model.setAutomate(holder.automate.isChecked());
                    updateLearned(model);
                }
            }
        });

        // This listener has no isPressed guard, so any checked change after the bind, a tap on
        // Notify included, writes both flags. The enabled state is taken from the switch; the
        // bound item follows the choice, so a redraw shows it again.
        holder.automate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The item is updated so the choice holds when the card is bound again after
                // notifyDataSetChanged.
                item.setAutomate(b);
                LearnedModel model = new LearnedModel();
                model.setName(item.getName());
                model.setEnabled(holder.enabled.isChecked());
                model.setAutomate(b);
                updateLearned(model);

            }
        });
    }

    /**
     * Fills a call log card's title and switch; its contact row is filled separately by
     * prepareContactCard.
     */
    public void initilizeCallLogViewHolder(final CallLogViewHolder holder, final int position) {
        final LearnedListItemModel item = learnedList.get(position);
        holder.title.setText(item.getDisplayName());
        // Set while the previous listener is still attached; the isPressed guard keeps that
        // listener from firing a write.
        holder.enabled.setChecked(item.isEnabled());
        holder.enabled.setOnCheckedChangeListener(null);
        holder.enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (holder.enabled.isPressed()) {
                    item.setEnabled(b);
                    LearnedModel model = new LearnedModel();
                    model.setName(item.getName());
                    model.setEnabled(b);
                    updateLearned(model);
                    // The scheduler flag follows the switch in both directions.
                    DatabaseHelper.updateScheduler(mContext, b);
                    // Turning the card off also deletes the "CALL LOG" scheduler entry and sends
                    // the stop action, which reaches any receiver registered for it; turning it on
                    // only updates the flags.
                    if (!b) {
                        DatabaseHelper.deleteScheduler(mContext, "CALL LOG");
                        Intent intent = new Intent();
                        intent.setAction("asd.action.stop.repeating.learn.call.log");
                        mContext.sendBroadcast(intent);
                    }
                }
            }
        });
    }

    /**
     * Shows the saved parking map image, if any; a tap on it opens MapsActivity.
     */
    public void initilizeParkingLocationViewHolder(final ParkingLocationViewHolder holder, final int position) {
        final LearnedListItemModel item = learnedList.get(position);
        holder.title.setText(item.getDisplayName());
        Bitmap bitmap;
        // The image is read from a fixed file under the external storage root.
        String path = Environment.getExternalStorageDirectory().toString()
                + "/Mr.Intelligent/Location/Last_parking_location.png";
        File file = new File(path);
        // With no file, the image view keeps whatever the layout gives it.
        if (file.exists()) {
            // decodeFile returns null for a file it cannot decode, and setImageBitmap(null) then
            // leaves the view empty.
            bitmap = BitmapFactory.decodeFile(path);
            holder.mapImage.setImageBitmap(bitmap);
        }
        holder.mapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(mContext, MapsActivity.class);
                mContext.startActivity(i);
            }
        });
        holder.enabled.setChecked(item.isEnabled());
        holder.enabled.setOnCheckedChangeListener(null);
        // Persists only the name and enabled flag; the card has no other settings.
        holder.enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (holder.enabled.isPressed()) {
                    item.setEnabled(b);
                    LearnedModel model = new LearnedModel();
                    model.setName(item.getName());
                    model.setEnabled(b);
                    updateLearned(model);
                }

            }
        });
    }

    /**
     * Every profile card gets the same vibrate icon, whatever its title.
     */
    public void initilizeProfileViewHolder(final ProfileViewHolder holder, final int position) {
        final LearnedListItemModel item = learnedList.get(position);
        holder.title.setText(item.getDisplayName());
        holder.icon.setImageResource(R.drawable.ic_vibrate_white_24dp);
        holder.enabled.setChecked(item.isEnabled());
        holder.enabled.setOnCheckedChangeListener(null);
        // The profile row's contents come from the item, not from this switch; only the enabled
        // flag is written.
        holder.enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (holder.enabled.isPressed()) {
                    item.setEnabled(b);
                    LearnedModel model = new LearnedModel();
                    model.setName(item.getName());
                    model.setEnabled(b);
                    updateLearned(model);
                }
            }
        });


    }

    /**
     * Fills the welcome card and lets its close icon dismiss it for good.
     */
    public void initilizeFirstCardViewHolder(final FirstCardViewHolder holder, final int position) {
        final LearnedListItemModel item = learnedList.get(position);
        holder.title.setText(item.getDisplayName());
        holder.description.setText(item.getDescription());
        holder.icon.setImageResource(R.drawable.ic_white_balance_sunny_grey600_24dp);
        holder.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                // apply writes the preference in the background, so this click does not wait on
                // storage.
                sharedPref.edit().putBoolean("IS_FIRST_LEARNED_CARD_ENABLED", false).apply();


                // The card is hidden in place, its entry is removed from the backing list and the
                // list is told, so every card is bound again at its new position.
                holder.relativeLayout.setVisibility(View.GONE);
                // Removes the entry at the position captured when this card was bound.
                learnedList.remove(position);
                notifyDataSetChanged();

            }
        });
    }

    public void initilizeAdViewHolder(AdViewHolder holder, int position) {
        LearnedListItemModel learnedListItemModel = learnedList.get(position);
        // The item's object must be a NativeExpressAdView; any other object makes this cast throw.
        NativeExpressAdView adView = (NativeExpressAdView) learnedListItemModel.getObject();

        ViewGroup viewGroup = (ViewGroup) holder.itemView;

        // Everything is detached from the item view, the card view included, so it can be added
        // back holding only the ad.
        viewGroup.removeAllViews();
        // The ad view may still be attached to a previous card
        if (adView.getParent() != null)
            ((ViewGroup) adView.getParent()).removeView(adView);
        holder.cardView.addView(adView);

        // Added back only after removeAllViews, because a view that still has a parent cannot be
        // added again.
        viewGroup.addView(holder.cardView);
        // Shows the ad layout once the ad view is in place.
        holder.linearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the views of learned_card, including the switch, the two radio buttons, the auto-learn
     * checkbox and a horizontal row of apps.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {

        private Switch enabled;
        private RadioButton automate;
        private RadioButton notify;
        private CheckBox autoLearn;
        private TextView title;
        private TextView description;
        private TextView noAppsText;
        private ImageView icon;
        private RecyclerView appRecyclerView;
        private RelativeLayout relativeLayout;
        private List<String> appList;
        private AppListAdapter appListAdapter;

        public AppViewHolder(View convertView) {
            super(convertView);
            title = (TextView) convertView.findViewById(R.id.gridTitle);
            description = (TextView) convertView.findViewById(R.id.gridDescription);
            enabled = (Switch) convertView.findViewById(R.id.gridEnableSwitch);
            automate = (RadioButton) convertView.findViewById(R.id.radioButtonAutomate);
            notify = (RadioButton) convertView.findViewById(R.id.radioButtonNotify);
            autoLearn = (CheckBox) convertView.findViewById(R.id.checkBox);
            noAppsText = (TextView) convertView.findViewById(R.id.noAppsText);
            icon = (ImageView) convertView.findViewById(R.id.imageView3);

            appRecyclerView = (RecyclerView) convertView.findViewById(R.id.app_recycler_view);
            // This holder's own row list and adapter, handed to prepareAppCard on each bind.
            appList = new ArrayList<>();
            // The row adapter is built over this holder's list object, so clearing and filling
            // that list in prepareAppCard changes what the row shows.
            appListAdapter = new AppListAdapter(mContext, 1, appList);
            // Horizontal and not reversed, so the app row scrolls sideways from the first CSV
            // entry.
            LinearLayoutManager mLayoutManager
                    = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            appRecyclerView.setLayoutManager(mLayoutManager);
            appRecyclerView.setItemAnimator(new DefaultItemAnimator());
            appRecyclerView.setAdapter(appListAdapter);
            relativeLayout = (RelativeLayout) convertView.findViewById(R.id.cardRelativeLayout);
        }
    }

    /**
     * Holds the views of call_log_learned_card and its horizontal contact row.
     */
    public class CallLogViewHolder extends RecyclerView.ViewHolder {

        private Switch enabled;
        private TextView title;
        private TextView description;
        private ImageView icon;
        private List<CallLogModel> contactList;
        private ContactListAdapter contactListAdapter;

        public CallLogViewHolder(View convertView) {
            super(convertView);
            title = (TextView) convertView.findViewById(R.id.gridTitle);
            description = (TextView) convertView.findViewById(R.id.gridDescription);
            enabled = (Switch) convertView.findViewById(R.id.gridEnableSwitch);

            // Replaces the shared recyclerView field. The contact list and adapter are this
            // holder's own, handed to prepareContactCard on each bind.
            recyclerView = (RecyclerView) convertView.findViewById(R.id.contact_recycler_view);
            contactList = new ArrayList<>();
            contactListAdapter = new ContactListAdapter(mContext, contactList);
            // Each holder gets its own layout manager, since a RecyclerView needs one of its own.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(contactListAdapter);
        }
    }

    /**
     * Holds the title, map image and switch of parking_location_learned_card.
     */
    public class ParkingLocationViewHolder extends RecyclerView.ViewHolder {

        private Switch enabled;
        private TextView title;
        private ImageView icon;
        private ImageView mapImage;

        public ParkingLocationViewHolder(View convertView) {
            super(convertView);
            title = (TextView) convertView.findViewById(R.id.gridTitle);
            mapImage = (ImageView) convertView.findViewById(R.id.mapImage);
            enabled = (Switch) convertView.findViewById(R.id.gridEnableSwitch);
        }
    }

    /**
     * Holds the views of profile_learned_card and its horizontal profile row.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder {

        private Switch enabled;
        private TextView title;
        private TextView description;
        private ImageView icon;
        private List<ProfileModel> profileList;
        private ProfileListAdapter profileListAdapter;

        public ProfileViewHolder(View convertView) {
            super(convertView);
            title = (TextView) convertView.findViewById(R.id.gridTitle);
            description = (TextView) convertView.findViewById(R.id.gridDescription);
            enabled = (Switch) convertView.findViewById(R.id.gridEnableSwitch);
            icon = (ImageView) convertView.findViewById(R.id.imageView3);

            // Reuses the same recyclerView field as the call log holder. The profile list and
            // adapter are this holder's own, handed to prepareProfileCard on each bind.
            recyclerView = (RecyclerView) convertView.findViewById(R.id.profile_recycler_view);
            profileList = new ArrayList<>();
            // Built over this holder's list object, so prepareProfileCard's refill is what the row
            // shows.
            profileListAdapter = new ProfileListAdapter(mContext, profileList);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(profileListAdapter);
        }
    }

    /**
     * Holds the welcome card views; relativeLayout is the part hidden when the close icon is
     * tapped.
     */
    public class FirstCardViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView description;
        private ImageView closeIcon;
        private ImageView icon;
        private RelativeLayout relativeLayout;

        public FirstCardViewHolder(View convertView) {
            super(convertView);
            title = (TextView) convertView.findViewById(R.id.gridTitle);
            description = (TextView) convertView.findViewById(R.id.gridDescription);
            closeIcon = (ImageView) convertView.findViewById(R.id.imageView2);
            relativeLayout = (RelativeLayout) convertView.findViewById(R.id.cardRelativeLayout);
            icon = (ImageView) convertView.findViewById(R.id.imageView3);
        }
    }

    /**
     * Holds the ad card's layout and the CardView that initilizeAdViewHolder fills with the ad.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linearLayout;
        private CardView cardView;

        public AdViewHolder(View convertView) {
            super(convertView);
            // The generic findViewById infers the target type, so no cast is needed here.
            linearLayout = convertView.findViewById(R.id.adLinearLayout);
            cardView = convertView.findViewById(R.id.card_view);
        }
    }

}
