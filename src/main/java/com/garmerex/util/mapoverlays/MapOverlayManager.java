/*
 * Holds one process-wide list of map overlay adapters, reached through getInstance. Callers fill
 * it with addOverlay or setOverlays and then query it by count, by name or by type. The list
 * starts null: getSize and addOverlay handle that, but getOverlayNames and getOverlay need a list
 * set first.
 */
package com.garmerex.util.mapoverlays;

import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MapOverlayManager {
    private static final AtomicReference<MapOverlayManager> instance = new AtomicReference<MapOverlayManager>();
	private List<MapOverlayAdapter> overlays;

    /**
     * Double-checked creation: the second get inside the lock stops two threads that both saw null
     * from each building a manager.
     */
    public static MapOverlayManager getInstance() {
        MapOverlayManager manager = instance.get();
        if (manager == null) {
            synchronized (instance) {
                manager = instance.get();
                if (manager == null) {
                    manager = new MapOverlayManager();
                    instance.set(manager);
                }
            }
        }
        return manager;
    }
	
	protected MapOverlayManager() {}
	
	public List<MapOverlayAdapter> getOverlays() {
		return overlays;
	}
	
	/**
	 * Keeps the given list itself, so later changes the caller makes to it show here too.
	 */
	public void setOverlays(List<MapOverlayAdapter> overlays) {
		this.overlays = overlays;
	}
	
	public String[] getOverlayNames() {
		String[] overlayNames = new String[overlays.size()];
		for (int i = 0; i < overlays.size(); i++) {
			overlayNames[i] = overlays.get(i).getOverlayName();
		}
		return overlayNames;
	}
	
	public int getSize() {
		return overlays == null ? 0 : overlays.size();
	}
	
	public void addOverlay(MapOverlayAdapter adapter) {
		if (overlays == null) {
			overlays = new ArrayList<MapOverlayAdapter>();
		}
		overlays.add(adapter);
	}
	
	/**
	 * Returns the first overlay in list order whose class is clazz or a subclass of it, so asking
	 * for a base type returns its earliest implementer; null when none match.
	 */
	public <T> T getOverlay(Class<T> clazz) {
		for (MapOverlayAdapter overlay : overlays) {
			if (clazz.isAssignableFrom(overlay.getClass())) {
				return clazz.cast(overlay);
			}
		}
		return null;
	}
}
