// Stand-in for the AMap SDK's com.amap.api.maps.SupportMapFragment (own code, called members only).
// Its view is the plain view of the fragment's AMap.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private AMap map;

    public AMap getMap() {
        if (map == null) {
            map = new AMap();
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getMap().attach(inflater.getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getMap().attach(null);
    }
}
