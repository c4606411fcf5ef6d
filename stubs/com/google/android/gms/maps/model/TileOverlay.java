// Stand-in for the Google Maps SDK's TileOverlay (play-services-maps): a tile layer on the stand-in map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
	private final List<TileOverlay> owner;
	private final TileProvider tileProvider;

	public TileOverlay(List<TileOverlay> owner, TileOverlayOptions options) {
		this.owner = owner;
		this.tileProvider = options.getTileProvider();
	}

	public TileProvider getTileProvider() {
		return tileProvider;
	}

	public void remove() {
		owner.remove(this);
	}
}
