/*
 * Map screen for one pushed point. onCreate converts the intent's integer coordinates to degrees,
 * then places a marker and zooms to level 16 once the map is ready. Each activity lifecycle
 * callback is forwarded to the MapView, which needs them to run.
 */
package com.brasavel.capsule.ui;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.it.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;

/**
 * Shows one pushed position on the map. The extras "latitude" and "longitude" are integer
 * millionths of a degree.
 */
public class PushMsgDetailGoogleMapActivity extends MyBaseActivity {

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_push_msg_detail_map);
        mapView = (MapView) findViewById(R.id.mapview);
        // MapView needs onCreate with the same bundle before use; the overrides below forward
        // onResume, onPause, onDestroy and onSaveInstanceState.
        mapView.onCreate(savedInstanceState);
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Example: 31230416 becomes 31.230416 degrees. A missing extra reads as 0, which places
        // the point at latitude or longitude zero.
        final LatLng point = new LatLng(getIntent().getIntExtra("latitude", 0) / 1000000.0,
                getIntent().getIntExtra("longitude", 0) / 1000000.0);
        // Sets up the map factories so that CameraUpdateFactory and the marker options work inside
        // the callback.
        MapsInitializer.initialize(this);
        // Runs later, when the map is ready; point is final so the callback can capture it.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.addMarker(new MarkerOptions().position(point));
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
            }
        });
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
