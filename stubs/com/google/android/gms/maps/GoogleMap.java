// Stand-in for the Google Maps SDK's GoogleMap (play-services-maps): draws nothing; keeps what the code adds, the camera, padding and listeners for a run to read back.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<>();
	private final List<Polygon> polygons = new ArrayList<>();
	private final List<Circle> circles = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	private final List<TileOverlay> tileOverlays = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
	private LatLngBounds fittedBounds;
	private final int[] padding = new int[4];
	private boolean myLocationEnabled;
	private OnMapLoadedCallback onMapLoadedCallback;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	// Callbacks wait until the hosting fragment's view exists, then run in order on the main thread.
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<OnMapReadyCallback> pending = new ArrayList<>();
	private boolean ready;

	void getMapAsync(OnMapReadyCallback callback) {
		if (ready) handler.post(() -> callback.onMapReady(this));
		else pending.add(callback);
	}

	void setReady() {
		ready = true;
		for (OnMapReadyCallback callback : pending) getMapAsync(callback);
		pending.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(polygons, options);
		polygons.add(polygon);
		return polygon;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(circles, options);
		circles.add(circle);
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(polylines, options);
		polylines.add(polyline);
		return polyline;
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay overlay = new TileOverlay(tileOverlays, options);
		tileOverlays.add(overlay);
		return overlay;
	}

	public void clear() {
		markers.clear();
		polygons.clear();
		circles.clear();
		polylines.clear();
		tileOverlays.clear();
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.apply();
		fittedBounds = update.bounds;
	}

	/**
	 * Jumps straight to the end position, unlike the SDK, which animates the camera there over
	 * time.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** The bounds the last camera update fitted, or null when it went to a point. */
	public LatLngBounds getFittedBounds() {
		return fittedBounds;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		padding[0] = left;
		padding[1] = top;
		padding[2] = right;
		padding[3] = bottom;
	}

	public int[] getPadding() {
		return padding.clone();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Only records the flag, unlike the SDK, which throws SecurityException when location
	 * permission has not been granted.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/**
	 * Stored but never called here, unlike the SDK, which calls it once the map has finished
	 * rendering.
	 */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		onMapLoadedCallback = callback;
	}

	/**
	 * Stored but never called, since nothing here can be tapped; the getters for these listeners
	 * exist only in this stub.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public OnMapLoadedCallback getOnMapLoadedCallback() {
		return onMapLoadedCallback;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}

	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return onInfoWindowClickListener;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<>(markers);
	}

	public List<Polygon> getPolygons() {
		return new ArrayList<>(polygons);
	}

	public List<Circle> getCircles() {
		return new ArrayList<>(circles);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<>(polylines);
	}

	public List<TileOverlay> getTileOverlays() {
		return new ArrayList<>(tileOverlays);
	}
}
