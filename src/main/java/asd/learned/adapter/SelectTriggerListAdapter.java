/*
 * Lists trigger options as cards and reacts to taps on them. Each card's icon and tap action are
 * chosen by exact match on the trigger's name. Most names open SelectCustomAppDialogActivity so
 * the user can attach apps to that trigger. Call reminder registers a daily CALL LOG scheduler
 * entry if none exists, broadcasts the repeating-learn action and starts the call log work in
 * HeavyWorkHandlerIntentService. Parking location and Vibrate mode(Experimental) only show a
 * snackbar. The activity passed in supplies the content view for the snackbars, while the context
 * starts activities, sends broadcasts and is handed to the database calls.
 */
package asd.learned.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import asd.common.database.DatabaseHelper;
import asd.learned.activity.SelectCustomAppDialogActivity;
import asd.learned.model.TriggerModel;
import asd.main.R;
import asd.what_to_learn.model.SchedulerModel;
import asd.what_to_learn.services.HeavyWorkHandlerIntentService;

import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;
import java.util.List;

public class SelectTriggerListAdapter extends RecyclerView.Adapter<SelectTriggerListAdapter.MyViewHolder> {
    public CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private List<TriggerModel> triggerList;
    private Context mContext;
    private Activity mActivity;

    public SelectTriggerListAdapter(Context context, List<TriggerModel> triggerList, Activity activity) {
        mContext = context;
        this.triggerList = triggerList;
        mActivity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_app_category_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Both the icon choice and the tap listener key off trigger.getName(), so these strings
        // must match the trigger names exactly, including case and the (Experimental) suffix.
        final TriggerModel trigger = triggerList.get(position);
        holder.title.setText(trigger.getName());
        holder.description.setText(trigger.getDescription());
        // A name outside these fifteen leaves the icon untouched, so a recycled card keeps the
        // previous trigger's icon or the layout's default.
        if ("Wifi enabled apps".equals(trigger.getName())) {
            holder.icon.setImageResource(R.drawable.ic_wifi_grey600_24dp);
        } else if ("Wifi disabled apps".equals(trigger.getName())) {
            holder.icon.setImageResource(R.drawable.ic_wifi_off_grey600_24dp);
        } else if ("Headphone plugged apps".equals(trigger.getName())) {
            holder.icon.setImageResource(R.drawable.ic_headphones_grey600_24dp);
        } else if ("Headphone unplugged apps".equals(trigger.getName())) {
            holder.icon.setImageResource(R.drawable.ic_headphones_off_grey600_24dp);
        } else if ("Alarm dismissed apps".equals(trigger.getName())) {
            holder.icon.setImageResource(R.drawable.ic_alarm_off_grey600_24dp);
        } else if ("Mobile data enabled apps".equals(trigger.getName())) {
            holder.icon.setImageResource(R.drawable.ic_signal_grey600_24dp);
        } else if ("Bluetooth enabled apps".equals(trigger.getName())) {
            holder.icon.setImageResource(R.drawable.ic_bluetooth_grey600_24dp);
        } else if ("Bluetooth disabled apps".equals(trigger.getName())) {
            holder.icon.setImageResource(R.drawable.ic_bluetooth_off_grey600_24dp);
        } else if ("Charging apps".equals(trigger.getName())) {
            holder.icon.setImageResource(R.drawable.ic_battery_charging_grey600_24dp);
        } else if ("NFC enabled apps".equals(trigger.getName())) {
            holder.icon.setImageResource(R.drawable.ic_nfc_grey600_24dp);
        } else if ("NFC disabled apps".equals(trigger.getName())) {
            holder.icon.setImageResource(R.drawable.ic_nfc_variant_grey600_24dp);
        } else if ("Phone unlocked apps".equals(trigger.getName())) {
            holder.icon.setImageResource(R.drawable.ic_lock_open_outline_grey600_24dp);
        } else if ("Call reminder".equals(trigger.getName())) {
            holder.icon.setImageResource(R.drawable.ic_phone_grey600_24dp);
        } else if ("Parking location".equals(trigger.getName())) {
            holder.icon.setImageResource(R.drawable.ic_parking_grey600_24dp);
        } else if ("Vibrate mode(Experimental)".equals(trigger.getName())) {
            holder.icon.setImageResource(R.drawable.ic_vibrate_grey600_24dp);
        }


        // The listener is rebuilt on each bind so it captures the trigger for this position, not
        // one from the card's earlier use.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!"Call reminder".equals(trigger.getName()) && !"Parking location".equals(trigger.getName()) && !"Vibrate mode(Experimental)".equals(trigger.getName())) {
                    // Every name other than the three special ones lands here, including names
                    // with no icon above. The dialog receives the trigger name and the type
                    // AddCustomApp as extras.
                    Intent intent = new Intent(mContext, SelectCustomAppDialogActivity.class);
                    intent.putExtra("triggerName", trigger.getName());
                    intent.putExtra("type", "AddCustomApp");
                    mContext.startActivity(intent);
                } else if ("Call reminder".equals(trigger.getName())) {
                    // The message is shown before any scheduling work starts, so it appears at
                    // once while the analysis has only been requested.
                    Snackbar snackbar = Snackbar.make(mActivity.findViewById(android.R.id.content), "Analysing your call logs...will be available in learned cards when complete.", Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.timelineTile));
                    snackbar.show();
                    Log.d("mr_log", "Call reminder");
                    // First run at midnight tomorrow
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    // Adding one day rolls over month and year ends, so a tap on a month's last
                    // day gives midnight on the first of the next month. Milliseconds are not set,
                    // so a tap at 15:30:12.345 yields 00:00:00.345 of the next day.
                    calendar.set(Calendar.SECOND, 0);
                    // Checking the name CALL LOG stops repeated taps from inserting duplicate
                    // scheduler rows. An existing row is left unchanged, with its own time and
                    // enabled flag.
                    if (!DatabaseHelper.isSchedulerPresent(mContext, "CALL LOG")) {
                        SchedulerModel schedulerModel = new SchedulerModel();
                        schedulerModel.setName("CALL LOG");
                        schedulerModel.setAction_name("asd.action.start.repeating.learn.call.log");
                        // 86400000 ms is 24 hours, so the entry repeats daily from the first
                        // execution time.
                        schedulerModel.setInterval(86400000L);
                        schedulerModel.setDescription("Sync new call logs for call reminder.");
                        schedulerModel.setIsEnabled("true");
                        schedulerModel.setTime_of_execution(calendar.getTimeInMillis());
                        DatabaseHelper.insertScheduler(mContext, schedulerModel);
                    }
                    // The broadcast goes out on every tap, even when the scheduler row already
                    // existed. It uses the row's action string, the 24-hour interval and the
                    // Calendar object itself as timeOfLearn.
                    Intent intent = new Intent();
                    intent.putExtra("interval", 86400000L);
                    intent.putExtra("timeOfLearn", calendar);
                    intent.setAction("asd.action.start.repeating.learn.call.log");
                    mContext.sendBroadcast(intent);
                    // Check for old call logs.
                    HeavyWorkHandlerIntentService.startActionCallLog(mContext);
                } else if ("Parking location".equals(trigger.getName())) {
                    // Parking location and vibrate mode only show a message here; this listener
                    // makes no scheduler row, broadcast or service call for them.
                    Snackbar snackbar = Snackbar.make(mActivity.findViewById(android.R.id.content), "We will notify you when parking location captured.", Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.timelineTile));
                    snackbar.show();
                } else if ("Vibrate mode(Experimental)".equals(trigger.getName())) {
                    Snackbar snackbar = Snackbar.make(mActivity.findViewById(android.R.id.content), "Vibrate mode tracker enabled.", Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.timelineTile));
                    snackbar.show();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return triggerList.size();
    }

    /**
     * Caches the card's title, description, icon and clickable layout. The inner RelativeLayout,
     * rather than the whole card view, receives the tap listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, description;
        public RelativeLayout relativeLayout;
        private ImageView icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.gridTitle);
            description = (TextView) itemView.findViewById(R.id.gridDescription);
            icon = (ImageView) itemView.findViewById(R.id.imageView3);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.cardRelativeLayout);
        }
    }
}
