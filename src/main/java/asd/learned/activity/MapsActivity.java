/*
 * Shows a single marker on a Google map. onCreate finds the map fragment from the layout and
 * requests the map asynchronously. onMapReady then reads the stored parking preference and places
 * the marker and camera.
 */
package asd.learned.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import asd.main.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Map of the last parking location that LocationService stored as "latitude:longitude".
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The cast expects the layout's R.id.map to be a SupportMapFragment. getMapAsync later
        // calls onMapReady on this activity.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Puts a marker at the stored location and centres on it; without one the map stays as it
     * opens.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        String location = PreferenceManager.getDefaultSharedPreferences(this).getString("LAST_PARKING_LOCATION", null);
        if (location != null) {
            // The stored text needs a number on each side of the first colon, or parsing fails.
            // For example, "52.5:13.4" gives latitude 52.5 and longitude 13.4.
            String[] latLng = location.split(":");
            LatLng parking = new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
            googleMap.addMarker(new MarkerOptions().position(parking).title("Parking location"));
            // Moves the camera straight to the marker at zoom level 16, without animation.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(parking, 16));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen and returns to the previous one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
