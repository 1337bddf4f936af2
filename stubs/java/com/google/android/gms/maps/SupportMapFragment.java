// Plain stand-in for Google Maps (play-services-maps; the served versions are AndroidX-only, so no map renderer here).
// A support-library Fragment whose view is a TextView listing the camera position and the markers.
// getMapAsync hands the GoogleMap over on the main thread once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private TextView text;
    private final GoogleMap map = new GoogleMap(new Runnable() {
        @Override
        public void run() {
            if (text != null) {
                text.setText(map.toString());
            }
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        text = new TextView(inflater.getContext());
        text.setText(map.toString());
        for (OnMapReadyCallback cb : pending) {
            deliver(cb);
        }
        pending.clear();
        return text;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        text = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (text == null) {
            pending.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
