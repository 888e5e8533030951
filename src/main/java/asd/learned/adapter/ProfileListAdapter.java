/*
 * Binds a list of ProfileModel entries to cards that show a mode, an hour of day and a weekday. On
 * each card the user can switch the entry on or off and choose between automate and notify. Each
 * bind reads one model from the list given at construction and sets the card's texts and controls
 * from it. Both listeners edit that bound model in place, then send a freshly built ProfileModel
 * copy through DatabaseHelper.updateLearnProfile, so the in-memory list and the stored row change
 * together. A recycled card is filled without writing stale values: for automate, the listener is
 * cleared first; for the enable switch, a press check guards it.
 */
package asd.learned.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asd.common.database.DatabaseHelper;
import asd.main.R;
import asd.what_to_learn.model.ProfileModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProfileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Intent launchIntent = null;
    /**
     * The adapter keeps the caller's list object itself, so item edits made by the listeners below
     * are visible to whoever owns that list.
     */
    private List<ProfileModel> profileModelList;
    private Context mContext;

    public ProfileListAdapter(Context context, List<ProfileModel> profileModelList) {
        mContext = context;
        this.profileModelList = profileModelList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_bar_item, parent, false);
        return new ProfileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ProfileViewHolder itemHolder = (ProfileViewHolder) holder;
        initilizeProfileViewHolder(itemHolder, position);
    }

    @Override
    public int getItemCount() {
        return profileModelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single profile_bar_item layout, which is why onBindViewHolder can
        // cast each holder to ProfileViewHolder.
        return 0;
    }

    public void initilizeProfileViewHolder(final ProfileViewHolder holder, int position) {
        final ProfileModel item = profileModelList.get(position);
        try {
            // Only the hour comes from the model: the minute is forced to zero, and the date part
            // is today, which the pattern never prints. For hour 14 the card reads ON 02:00 PM;
            // for hour 0 it reads ON 12:00 AM.
            Date date = new Date(System.currentTimeMillis());
            date.setHours(item.getHourOfDay());
            date.setMinutes(0);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
            holder.mode.setText(item.getMode() + " MODE");
            holder.hourText.setText("ON " + simpleDateFormat.format(date));
            holder.dayText.setText("EVERY " + item.getDayOfWeek());
            // The previous item's automate listener is cleared first, so these setChecked calls
            // write nothing to that item's slot.
            holder.automate.setOnCheckedChangeListener(null);
            holder.automate.setChecked(item.getAutomated());
            // Notify is shown as the opposite of automate and gets no listener here, so the stored
            // choice follows only the automate button's changes.
            holder.notify.setChecked(!item.getAutomated());
            // This runs while the previous item's enable listener is still attached; that
            // listener's press check is what keeps this programmatic change from writing to the
            // database.
            holder.enabled.setChecked(!item.isDisabled());
            holder.enabled.setOnCheckedChangeListener(null);
            holder.enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only react to user toggles, not to programmatic setChecked calls
                    if (holder.enabled.isPressed()) {
                        item.setDisabled(!isChecked);
                        // A new model is built instead of passing item; it carries every field of
                        // item with the new disabled value.
                        ProfileModel model = new ProfileModel();
                        model.setDisabled(!isChecked);
                        model.setMode(item.getMode());
                        model.setHourOfDay(item.getHourOfDay());
                        model.setDayOfWeek(item.getDayOfWeek());
                        model.setAutomated(item.getAutomated());
                        DatabaseHelper.updateLearnProfile(mContext, model);
                    }
                }
            });
            holder.automate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The bound item follows the choice, so a later enable-switch write carries
                    // it; the slot's disabled flag is kept as it is.
                    item.setAutomated(isChecked);
                    // The write uses isChecked directly, so switching automate off stores
                    // automated false with the other fields copied from item.
                    ProfileModel model = new ProfileModel();
                    model.setDisabled(item.isDisabled());
                    model.setMode(item.getMode());
                    model.setHourOfDay(item.getHourOfDay());
                    model.setDayOfWeek(item.getDayOfWeek());
                    model.setAutomated(isChecked);
                    DatabaseHelper.updateLearnProfile(mContext, model);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the card's six views once per inflated layout so each later bind reuses them.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder {

        private RadioButton notify, automate;
        private TextView mode, hourText, dayText;
        private Switch enabled;

        public ProfileViewHolder(View view) {
            super(view);
            mode = (TextView) view.findViewById(R.id.mode);
            hourText = (TextView) view.findViewById(R.id.hourText);
            dayText = (TextView) view.findViewById(R.id.dayText);
            enabled = (Switch) view.findViewById(R.id.gridEnableSwitch);
            automate = (RadioButton) view.findViewById(R.id.radioButtonAutomate);
            notify = (RadioButton) view.findViewById(R.id.radioButtonNotify);
        }
    }
}
