/*
 * Shows a list of package names as rows with an app icon and a shortened app label. Each package
 * name is resolved through PackageManager into its icon and label when bound, and tapping the icon
 * opens that app. The color code given to the constructor picks the label color for every holder
 * created afterwards. onCreateViewHolder inflates a row, and onBindViewHolder attaches the click
 * listener and then delegates to initilizeAppViewHolder.
 */
package asd.learned.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asd.main.R;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {




    private Context mContext;
    private List<String> packageList;
    /**
     * Holds the launch intent from the most recent click only; each click overwrites it.
     */
    Intent launchIntent = null;
    /**
     * A value of 1 selects the learnedCardSecondaryText color, and any other value selects white.
     * The comparison unboxes the Integer, so a null colorCode throws NullPointerException when the
     * first holder is created.
     */
    Integer appNameTextColor = 0;

    public class AppViewHolder extends RecyclerView.ViewHolder {


        private ImageView appIcon;
        private TextView appName;

        public AppViewHolder(View view) {
            super(view);

            appIcon = (ImageView) view.findViewById(R.id.imageView);
            appName = (TextView) view.findViewById(R.id.appName);

            // The color is decided once, when the holder is created, not on each bind.
            if(appNameTextColor != 1){
                appName.setTextColor(Color.WHITE);
            }else {
                appName.setTextColor(mContext.getResources().getColor(R.color.learnedCardSecondaryText));
            }



        }
    }



    public AppListAdapter(Context mContext,Integer colorCode,List<String> packageList) {
        this.mContext = mContext;
        this.packageList = packageList;
        this.appNameTextColor = colorCode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {




        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_bar_item, parent, false);
        return new AppViewHolder(itemView);


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        final String item = packageList.get(position);



            AppViewHolder appViewHolder = (AppViewHolder) holder;


            // The listener is reattached on every bind, so a recycled holder launches the package
            // at its current position through the captured final item.
            appViewHolder.appIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // getLaunchIntentForPackage returns null for a package that is not installed or
                // has no launcher activity; the check skips the start call in that case.
                launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(item);
                if (launchIntent != null) {
                    mContext.startActivity(launchIntent);//null pointer check in case package name was not found
                }
            }
        });


            initilizeAppViewHolder(appViewHolder, position);


    }



    @Override
    public int getItemCount() {
        return packageList.size() ;
    }



    /**
     * Labels longer than 10 characters are cut. For example, "Calculator Pro" (14 characters)
     * becomes "Calculator...", the first 10 characters followed by three dots. A label of exactly
     * 10 characters is kept as is.
     */
    public void initilizeAppViewHolder(AppViewHolder homeHolder, int position ) {


        final String item = packageList.get(position);

        Drawable icon;
        String appName;
        try {



                PackageManager pm = mContext.getApplicationContext().getPackageManager();
                icon = mContext.getPackageManager().getApplicationIcon(item);
                ApplicationInfo ai;
                // Throws PackageManager.NameNotFoundException for an unknown package, which jumps
                // to the catch below before any view is changed.
                ai = pm.getApplicationInfo(item, PackageManager.GET_META_DATA);
                appName = pm.getApplicationLabel(ai).toString();
                if(appName.length()>10){
                    appName=appName.substring(0,10)+"...";
                }
                homeHolder.appName.setText(appName);
                homeHolder.appIcon.setImageDrawable(icon);
                // Both views are made visible again, because a recycled holder may have been
                // hidden by the catch branch for an earlier package.
                homeHolder.appIcon.setVisibility(View.VISIBLE);
                homeHolder.appName.setVisibility(View.VISIBLE);



        } catch (Exception e) {
            e.printStackTrace();
            // A package that cannot be looked up shows nothing, not the previous app of the holder.
            homeHolder.appIcon.setVisibility(View.GONE);
            homeHolder.appName.setVisibility(View.GONE);
        }
    }
    /**
     * There is only one view type, so onCreateViewHolder always returns an AppViewHolder and the
     * cast in onBindViewHolder always matches.
     */
    @Override
    public int getItemViewType(int position) {

        return 0;
    }


}
