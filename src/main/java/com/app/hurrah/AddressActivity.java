/*
 * Hosts a map fragment and uses the platform Geocoder in both directions: "lat"/"lng" extras are
 * turned into an address in setValues, and the search button turns the typed text into an address.
 * Both paths pass the result list to showAddress, which keeps the first match in the address field
 * and shows its first address line. Only a successful search also calls markOnMap to drop a marker
 * and centre the camera. Done reads the kept address, so it works only after one of these paths
 * has set it.
 */
package com.app.hurrah;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;

import com.app.hurrah.fragments.MapViewFragment;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.UIUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

/**
 * lets the user find a place, shows it on the map and returns address, city, country, latitude and longitude
 */
public class AddressActivity extends ParentActivity {

    /**
     * Created together with the activity. markOnMap finds the map inside this fragment's child
     * fragment manager, so it must be the same instance that setViews places in mapContainer.
     */
    MapViewFragment mapViewFragment = new MapViewFragment();
    /**
     * The last geocoding match. It stays null until a lookup returns at least one result, and Done
     * refuses to close the screen while it is null.
     */
    Address address;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_address;
    }

    @Override
    protected void setViews() {
        getSupportFragmentManager().beginTransaction().replace(R.id.mapContainer, mapViewFragment).commit();
    }

    @Override
    protected void setValues() {
        // Both extras must be present, so the 0 defaults below are never used in practice.
        if (getIntent().hasExtra("lat") && getIntent().hasExtra("lng")) {
            try {
                // Asks for at most one result. An IOException from the Geocoder is only logged, so
                // the screen opens with no address selected.
                showAddress(new Geocoder(this).getFromLocation(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0), 1));
            } catch (IOException e) {
                Logger.debug("geocoder " + e);
            }
        }
    }

    @Override
    protected void setActions() {
        getImageView(R.id.imgBack).setOnClickListener(this);
        getButtonView(R.id.btnSearch).setOnClickListener(this);
        getButtonView(R.id.btnDone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btnSearch:
                try {
                    // An empty or null result list and an IOException both end in the same
                    // no_address_found message, and the previous address is kept.
                    List<Address> addresses = new Geocoder(this).getFromLocationName(getEditText(R.id.txtSearch).getText().toString(), 1);
                    if (addresses == null || addresses.isEmpty()) {
                        UIUtils.showErrorMessage(this, getString(R.string.no_address_found));
                    } else {
                        showAddress(addresses);
                        // Runs after showAddress because the map callback reads the address field
                        // when it fires.
                        markOnMap();
                    }
                } catch (IOException e) {
                    UIUtils.showErrorMessage(this, getString(R.string.no_address_found));
                }
                break;
            case R.id.btnDone:
                if (address == null) {
                    UIUtils.showErrorMessage(this, getString(R.string.location_empty));
                    // This break skips setResult and finish, so the screen stays open.
                    break;
                }
                // The text values come straight from the Address, and an Address may hold null for
                // an unknown locality or country. Latitude and longitude are stored as doubles.
                setResult(RESULT_OK, new Intent()
                        .putExtra("address", address.getAddressLine(0))
                        .putExtra("city", address.getLocality())
                        .putExtra("country", address.getCountryName())
                        .putExtra("latitude", address.getLatitude())
                        .putExtra("longitude", address.getLongitude()));
                finish();
                break;
        }
    }

    private void showAddress(List<Address> addresses) {
        if (addresses != null && !addresses.isEmpty()) {
            // Only the first element is kept; every caller asks the Geocoder for at most one
            // result.
            address = addresses.get(0);
            getTextView(R.id.txtAddress).setText(address.getAddressLine(0));
        }
    }

    private void markOnMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) mapViewFragment.getChildFragmentManager().findFragmentById(R.id.frg);
        // getMapAsync calls back once the map is ready. The callback reads address at that moment,
        // not at the moment markOnMap was called.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                googleMap.addMarker(new MarkerOptions().position(latLng).title(address.getAddressLine(0)));
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        });
    }
}
