/*
 * Shows a Google map centred on the device's last known position and turns the map to follow the
 * device's compass heading. onCreateView gets the sensor and location services and returns the
 * bare layout when location permission is missing or no fix is known. Otherwise it asks the child
 * map fragment for the map asynchronously. onMapReady stores the map in mGoogleMap and places a
 * marker and the camera. The orientation listener, registered in onResume and removed in onPause,
 * then rotates that map on each reading, but only once mGoogleMap has been set.
 */
package com.app.hurrah.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.app.hurrah.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class MapViewFragment extends Fragment implements SensorEventListener {
    ListView maplistview;
    Button goBackBtn;
    /**
     * longitude and lattitude hold the last known fix; onMapReady reads them after onCreateView
     * has set them.
     */
    double longitude;
    public static String TAG = "TAG";
    double lattitude;
    protected LocationManager locationManager;
    protected LocationListener locationListener;
    /**
     * Stays null until onMapReady runs, which never happens when permission or a fix is missing,
     * so sensor readings are ignored in those cases.
     */
    GoogleMap mGoogleMap;
    CameraPosition cameraPosition;
    Sensor mAccelerometer;
    SensorManager mSensorManager;
    private MarkerOptions options = new MarkerOptions();
    private ArrayList<LatLng> latlngs = new ArrayList<>();
    Marker marker;
    boolean permissionGranted = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prepares the maps library so factory classes such as BitmapDescriptorFactory can be used
        // later in onMapReady.
        MapsInitializer.initialize(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_view, container, false);
// initialize your android device sensor capabilities
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Log.e("TAG", "onCreateView:location ");
        // Either fine or coarse permission is enough to continue. With neither, the method returns
        // early and the map fragment is never asked for its map.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "onCreateView: not granted");
            return view;
        }
        // The passive provider only reports fixes that other providers or apps already obtained,
        // so it returns null on a device that has none yet.
        Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        // no location fix known yet
        if (location == null) {
            return view;
        }
        longitude = location.getLongitude();
        lattitude = location.getLatitude();
        Log.e("TAGG", "onCreateView: current:" + lattitude + "current long:" + longitude);
        // The map fragment sits inside this fragment's own layout, so it is found through the
        // child fragment manager.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.frg);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;

                LatLng latLng = new LatLng(lattitude, longitude);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.title("Current Position");
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
                markerOptions.position(latLng);
                googleMap.addMarker(markerOptions);
                googleMap.getUiSettings().setCompassEnabled(true);
                //Move the camera to the user's location and zoom in!
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                // Each animateCamera call starts a new animation, so the last one, to zoom 17 and
                // tilt 40 around the fix, decides where the camera ends.
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(30.0f));
                googleMap.animateCamera(CameraUpdateFactory.zoomIn());
                googleMap.getUiSettings().setRotateGesturesEnabled(true);
                googleMap.animateCamera(CameraUpdateFactory.zoomOut());
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(lattitude, longitude))      // Sets the center of the map to location user
                        .zoom(17)                   // Sets the zoom
                        .tilt(40)
                        .build();                   // Creates a CameraPosition from the builder
                markerOptions.position(cameraPosition.target);
                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));


            }
        });
        Log.e("TAG", "onCreateView:location 2");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSensorManager != null) {
            // Registered here and removed in onPause, so readings arrive only while the fragment
            // is in the foreground. SENSOR_DELAY_GAME delivers frequent updates for smooth
            // rotation.
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Pops the host activity's fragment back stack, not the child fragment manager's.
     */
    public void goBackHandler(View view) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * values[0] is the azimuth in degrees and is rounded before use: 87.6 becomes 88.0, which
     * becomes the camera bearing.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // angle between the magnetic north direction
// 0=North, 90=East, 180=South, 270=West
        float degree = Math.round(event.values[0]);

        Log.d("TAG", "Degree ---------- " + degree);

        if (mGoogleMap != null) {

            updateCamera(degree);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Copies the current camera (target, zoom and tilt) and changes only the bearing, so rotating
     * neither moves nor rezooms the map. moveCamera applies each reading immediately, without
     * animation.
     */
    private void updateCamera(float bearing) {
        CameraPosition currentPlace = new CameraPosition.Builder(mGoogleMap.getCameraPosition()).bearing(bearing).build();
        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
    }
}
