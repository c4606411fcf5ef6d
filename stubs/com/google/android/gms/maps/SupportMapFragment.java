// Stand-in for the Google Maps SDK's SupportMapFragment (play-services-maps): shows a plain view and hands out the stand-in GoogleMap once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A plain coloured view; the SDK's fragment draws map tiles.
		View view = new View(inflater.getContext());
		view.setBackgroundColor(0xffaad3df);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		map.setReady();
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		map.getMapAsync(callback);
	}

	/** The stand-in map, for a run to read back what was drawn. */
	public GoogleMap getMap() {
		return map;
	}
}
