/*
 * Abstract alert model filled from feed data: timestamps, severity, certainty, location, GeoJSON
 * region and marker, and free-form data. The expired and active flags stay false until
 * finishInflate is called after the fields are populated, which compares the timestamp strings
 * with the current time. Subclasses supply icons and the first two display lines, while the third
 * line is built here from the effective time and the feed.
 */
package com.garmerex.alerts.model.alert.base;

import com.garmerex.alerts.manager.DateManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.Timestamp;
import com.garmerex.alerts.model.alert.AlertOption;
import com.garmerex.alerts.model.base.Model;
import com.garmerex.geojson.GeoJsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public abstract class Alert extends Model {
    protected String id;
    protected Timestamp timestamps;
    protected int event;
    protected int category;
    protected String feed;
    protected String description;
    protected int severity = -1;
    protected int certainty = -1;
    protected AlertOption options;
    protected MonitoredLocation location;
    protected GeoJsonObject region;
    protected GeoJsonObject marker;
    protected Map<String, Object> data;
    protected boolean active = false;
    protected boolean expired = false;

    /**
     * Derives the expired and active flags from the expiry and effective timestamps.
     */
    public void finishInflate() {
        try {
            // If expires parses but effective does not, expired is updated while active keeps its
            // previous value.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");

            if (timestamps.getExpires() != null) {
                Date exp = df.parse(timestamps.getExpires());
                // The comparison is strict, so an expiry equal to the current millisecond does not
                // yet count as expired.
                expired = exp.getTime() < System.currentTimeMillis();
            }

            if (timestamps.getEffective() != null) {
                Date effective = df.parse(timestamps.getEffective());
                active = effective.getTime() < System.currentTimeMillis();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public String getDisplayLine1() {
        return null;
    }

    public String getDisplayLine2() {
        return null;
    }

    public String getDisplayLine3() {
        try {
            if (timestamps.getEffective() != null) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
                Date effective = df.parse(timestamps.getEffective());

                // Yields text such as "Issued <long formatted date> by <feed>", with the date
                // taken from DateManager's timeAgo result.
                return String.format("Issued %s by %s", DateManager.getInstance().timeAgo(effective.getTime()).longFormattedDate, feed);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reached when there is no effective timestamp or it fails to parse.
        return null;
    }

    /**
     * -1 means no icon; subclasses such as DefaultAlert override it.
     */
    public int getActiveIcon() {
        return -1;
    }

    public int getExpiredIcon() {
        return -1;
    }
}
