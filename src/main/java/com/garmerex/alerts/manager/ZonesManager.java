/*
 * Loads zone definitions from JSON and decides which event type ids are allowed at a point. One
 * lazily created instance keeps the last parsed Zone array. Until parse has run, the lookups that
 * take no array see no zones and return the given types unchanged. The zones whose Polygon or
 * MultiPolygon contains the point either supply their whitelists as the result or have their
 * blacklists stripped from the given types.
 */
package com.garmerex.alerts.manager;

import com.garmerex.alerts.model.regions.Zone;
import com.garmerex.geojson.GeoJson;
import com.garmerex.geojson.MultiPolygon;
import com.garmerex.geojson.Point;
import com.garmerex.geojson.Polygon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ZonesManager {
  private static final AtomicReference<Object> instance = new AtomicReference<Object>();
  private Zone[] zones;

  public static ZonesManager getInstance() {
    Object value = instance.get();
    if (value == null) {
      // Reading again under the lock stops two threads that both saw null from each creating an
      // instance.
      synchronized (instance) {
        value = instance.get();
        if (value == null) {
          value = new ZonesManager();
          instance.set(value);
        }
      }
    }
    // the reference itself stands for a cached null value
    return (ZonesManager)((value == instance) ? null : value);
  }

  public Zone[] getZones() {
    return this.zones;
  }

  /**
   * Replaces the stored zones with the parsed array and returns it; Gson yields null for empty
   * input, which the lookups treat as no zones.
   */
  public Zone[] parse(String json) {
    return this.zones = this.getGsonParser().fromJson(json, Zone[].class);
  }

  public Zone[] parse(InputStream inputStream) {
    return this.zones = this.getGsonParser().fromJson(new InputStreamReader(inputStream), Zone[].class);
  }

  protected Gson getGsonParser() {
    GsonBuilder gsonBuilder = new GsonBuilder();
    GeoJson.registerAdapters(gsonBuilder);
    return gsonBuilder.create();
  }

  /**
   * Regions of any other geometry type never match, and a null array gives an empty list.
   */
  public List<Zone> getApplicableZones(Zone[] zones, Point point) {
    List<Zone> applicableZones = new ArrayList<Zone>();
    if (zones != null) {
      for (Zone zone : zones) {
        if (zone.getRegion() instanceof Polygon) {
          if (((Polygon) zone.getRegion()).contains(point)) {
            applicableZones.add(zone);
          }
        } else if (zone.getRegion() instanceof MultiPolygon) {
          if (((MultiPolygon) zone.getRegion()).contains(point)) {
            applicableZones.add(zone);
          }
        }
      }
    }
    return applicableZones;
  }

  public List<Zone> getApplicableZones(Point point) {
    return getApplicableZones(zones, point);
  }

  public List<Integer> getAllowedTypesAtPoint(Point point) {
    // The list returned here is the starting set of types, and the blacklist branch edits that
    // same list in place.
    return getAllowedTypesAtPoint(point, DisasterManager.getInstance().getAllEventIds());
  }

  public List<Integer> getAllowedTypesAtPoint(Point point, List<Integer> types) {
    return getAllowedTypesAtPoint(point, types, zones);
  }

  public List<Integer> getAllowedTypesAtPoint(Point point, List<Integer> types, Zone[] zones) {
    List<Zone> applicableZones = getApplicableZones(zones, point);
    if (applicableZones.size() > 0) {
      // If any applicable zone has a whitelist, all blacklists are ignored and the result is every
      // whitelist joined with duplicates kept, e.g. [1,2] and [2] give [1,2,2].
      if (hasWhiteList(applicableZones)) {
        types = new ArrayList<Integer>();
        for (Zone zone : applicableZones) {
          if (zone.hasWhiteList() && zone.getWhitelist().length > 0) {
            for (int type : zone.getWhitelist()) {
              types.add(type);
            }
          }
        }
      } else {
        // Otherwise the given list itself is changed, e.g. [1,2,3] with blacklist [2] leaves
        // [1,3].
        for (Zone zone : applicableZones) {
          if (zone.getBlacklist() != null && zone.getBlacklist().length > 0) {
            for (int type : zone.getBlacklist()) {
              // Removes by value, not by index, and only the first occurrence of each id.
              types.remove(Integer.valueOf(type));
            }
          }
        }
      }
    }
    return types;
  }

  private boolean hasWhiteList(List<Zone> zones) {
    for (Zone zone : zones) {
      if (zone.hasWhiteList()) {
        return true;
      }
    }
    return false;
  }

}
