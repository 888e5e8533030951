/*
 * Binds LogModel entries to log_item rows. The text colour depends on the static level filter in
 * LogActivity, so rows follow whatever levels that screen last set.
 */
package asd.log.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asd.log.activity.LogActivity;
import asd.log.model.LogModel;
import asd.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One row per log entry: its name, description and time.
 */
public class LogListAdapter extends RecyclerView.Adapter<LogListAdapter.LogViewHolder> {

    /**
     * Stored, but row views are inflated from the parent's context.
     */
    private Context mContext;
    private List<LogModel> logModelList;

    public LogListAdapter(Context context, List<LogModel> logModelList) {
        mContext = context;
        this.logModelList = logModelList;
    }

    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.log_item, parent, false);
        return new LogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LogViewHolder holder, int position) {
        LogModel logModel = logModelList.get(position);
        holder.name.setText(logModel.getName());
        holder.description.setText(logModel.getDescription());
        // Formats epoch milliseconds as day-month-year with a 12-hour clock and AM/PM marker, in
        // the device's default locale and time zone. A new formatter is created for each bound
        // row.
        holder.time.setText(new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa").format(new Date(logModel.getTime())));
        // LogActivity turns the list black when level 3 is shown.
        int textColor = LogActivity.currUserLevel.contains("3") ? Color.WHITE : Color.BLACK;
        holder.name.setTextColor(textColor);
        holder.description.setTextColor(textColor);
        holder.time.setTextColor(textColor);
    }

    @Override
    public int getItemCount() {
        return logModelList.size();
    }

    public class LogViewHolder extends RecyclerView.ViewHolder {

        /**
         * The three text views are looked up once per holder and reused each time the row is
         * rebound.
         */
        private TextView name, description, time;

        public LogViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            description = view.findViewById(R.id.description);
            time = view.findViewById(R.id.time);
        }
    }
}
