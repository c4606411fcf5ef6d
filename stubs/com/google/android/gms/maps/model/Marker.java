// Stand-in for the Google Maps SDK's Marker (play-services-maps): a marker on the stand-in map, with its tag.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> owner;
	private final LatLng position;
	private String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private Object tag;

	/**
	 * Position, snippet and icon are fixed here, unlike the SDK's Marker, which has setters for
	 * them.
	 */
	public Marker(List<Marker> owner, MarkerOptions options) {
		this.owner = owner;
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
		icon = options.getIcon();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void remove() {
		owner.remove(this);
	}
}
