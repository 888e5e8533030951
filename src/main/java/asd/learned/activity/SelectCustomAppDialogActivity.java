/*
 * Shows every launchable app in a four-column grid and lets the user tick apps for one trigger.
 * The starting selection comes from the database and is shared with the adapter through the static
 * selectedPackageList. The done button stores the selection and closes the dialog.
 */
package asd.learned.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asd.common.database.DatabaseHelper;
import asd.learned.adapter.SelectAppListAdapter;
import asd.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for choosing the apps of one trigger, named by the extra triggerName (its display
 * name).
 */
public class SelectCustomAppDialogActivity extends AppCompatActivity {

    /**
     * The packages ticked so far; SelectAppListAdapter publishes its selection here.
     */
    public static List<String> selectedPackageList = new ArrayList<>();
    /**
     * The display name from the intent extra; it is used as the title, as the lookup key and as
     * the key when saving.
     */
    private String triggerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_custom_app_dialog);
        triggerName = getIntent().getStringExtra("triggerName");
        setTitle(triggerName);

        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> packageList = new ArrayList<>();
        for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(launcher, 0)) {
            // Apps with several launcher activities resolve to the same package, so each package
            // is kept once, in first-found order.
            if (!packageList.contains(resolveInfo.activityInfo.packageName)) {
                packageList.add(resolveInfo.activityInfo.packageName);
            }
        }
        // A fresh list on every open, so ticks from an earlier dialog do not carry over into this
        // one.
        selectedPackageList = new ArrayList<>();
        for (String packageName : DatabaseHelper.fetchLearnedCustomApps(this, triggerName)) {
            // Blank stored entries are skipped, so a saved empty value starts with nothing ticked.
            if (!packageName.trim().isEmpty()) {
                selectedPackageList.add(packageName);
            }
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // The adapter receives this very list instance, so its ticks are what the done button
        // saves.
        recyclerView.setAdapter(new SelectAppListAdapter(this, 1, packageList, selectedPackageList));

        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No ticks saves null instead of an empty string; two ticks save "a.b,c.d".
                DatabaseHelper.addCustomApp(SelectCustomAppDialogActivity.this, triggerName, selectedPackageList.isEmpty() ? null : TextUtils.join(",", selectedPackageList));
                finish();
            }
        });
    }
}
