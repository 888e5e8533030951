/*
 * Shows apps as selectable tiles from a list of package names and keeps a list of the packages the
 * user has picked. A tap on a tile toggles its package in that selected list and flips the tile's
 * selected state. It then assigns the list to the static field
 * SelectCustomAppDialogActivity.selectedPackageList. Binding first restores the highlight from
 * list membership, then loads the label and icon from the package manager. The name text colour is
 * fixed once per holder, from the flag passed to the constructor.
 */
package asd.learned.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asd.learned.activity.SelectCustomAppDialogActivity;
import asd.main.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Intent launchIntent = null;
    Integer appNameTextColor = 0;
    Integer prevPosition = -1;
    AppViewHolder prevAppViewHolder = null;
    private List<String> packageList;
    /**
     * Replaced in the constructor by the caller's list, so taps add to and remove from that list
     * object rather than this empty one.
     */
    private List<String> selectedPackageList = new ArrayList<>();
    private String categoryName;
    private Context mContext;

    public SelectAppListAdapter(Context context, Integer appNameTextColor, List<String> packageList, List<String> selectedPackageList) {
        mContext = context;
        this.packageList = packageList;
        this.appNameTextColor = appNameTextColor;
        this.selectedPackageList = selectedPackageList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_app_bar_item, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final String item = packageList.get(position);
        final AppViewHolder itemHolder = (AppViewHolder) holder;
        // A fresh listener per bind captures this position's package, replacing whatever package a
        // recycled tile's earlier listener held.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps never add a second copy of a package, since add only runs when contains is
                // false.
                if (selectedPackageList.contains(item)) {
                    selectedPackageList.remove(item);
                    itemHolder.app.setSelected(false);
                } else {
                    selectedPackageList.add(item);
                    itemHolder.app.setSelected(true);
                }
                // Reassigned on every tap so the static field always points at this same list
                // object after any toggle.
                SelectCustomAppDialogActivity.selectedPackageList = selectedPackageList;
                Log.d("mr_log", "Selected List : " + String.valueOf(selectedPackageList));
            }
        };

        itemHolder.app.setOnClickListener(onClickListener);
        initilizeAppViewHolder(itemHolder, position);
    }

    @Override
    public int getItemCount() {
        return packageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void initilizeAppViewHolder(final AppViewHolder holder, int position) {
        String packageName = packageList.get(position);
        try {
            // Selection is restored before the package lookup, so a tile keeps the right highlight
            // even when the lookup below throws.
            if (selectedPackageList.contains(packageName)) {
                holder.app.setSelected(true);
            } else {
                holder.app.setSelected(false);
            }
            // An uninstalled package makes getApplicationInfo throw. The catch below then hides
            // the icon and name, so the recycled holder shows no earlier app.
            PackageManager pManager = mContext.getApplicationContext().getPackageManager();
            Drawable launchApp = mContext.getPackageManager().getApplicationIcon(packageName);
            String appName = pManager.getApplicationLabel(pManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA))
                    .toString();
            // Truncate long labels to keep the grid tidy
            if (appName.length() > 10) {
                // A 14-character label such as Calculator Pro becomes Calculator...; a label of
                // exactly 10 characters is shown whole.
                appName = appName.substring(0, 10) + "...";
            }
            holder.appName.setText(appName);
            holder.appIcon.setImageDrawable(launchApp);
            // Visibility is reset here because the catch may have hidden these views when this
            // holder last showed a package that could not be found.
            holder.appIcon.setVisibility(View.VISIBLE);
            holder.appName.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            holder.appIcon.setVisibility(View.GONE);
            holder.appName.setVisibility(View.GONE);
        }
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {

        private ImageView appIcon;
        private LinearLayout app;
        private TextView appName;

        public AppViewHolder(View view) {
            super(view);
            appIcon = (ImageView) view.findViewById(R.id.imageView);
            appName = (TextView) view.findViewById(R.id.appName);
            app = (LinearLayout) view.findViewById(R.id.app);

            // A flag of 1 selects the secondary card text colour, and any other value gives white
            // names. The holder is an inner class so it can read the adapter's flag and context.
            if (appNameTextColor != 1) {
                appName.setTextColor(Color.WHITE);
            } else {
                appName.setTextColor(mContext.getResources().getColor(R.color.learnedContactCardSecondaryText));
            }
        }
    }
}
