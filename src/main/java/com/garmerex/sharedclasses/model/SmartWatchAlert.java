/*
 * Stores one alert both as an ORMLite row in "alert_table" and as a Java-serialized byte array.
 * The Alert-based constructor copies the alert's id, description, marker and region, and looks up
 * a category name. It also sets the expiry to the alert's parsed expiry time plus one day.
 * getBytesArray and setByteArray form a round trip through ObjectOutputStream and
 * ObjectInputStream. isActive compares the stored expiry with the current clock.
 */
package com.garmerex.sharedclasses.model;

import android.text.format.DateUtils;

import com.garmerex.alerts.constant.AlertConstants;
import com.garmerex.alerts.manager.DisasterManager;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.sharedclasses.helper.CategoryHelper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;

@DatabaseTable(tableName = "alert_table")
public class SmartWatchAlert implements Serializable{
    /**
     * Primary key that ORMLite fills in on first insert. It stays 0 on objects that were never
     * saved, and getBytesArray carries it along with the other fields.
     */
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    @DatabaseField(columnName = "body")
    String body;

    @DatabaseField(columnName = "identifier")
    String identifier;

    @DatabaseField(columnName = "title")
    String title;

    @DatabaseField(columnName = "icon_path")
    String iconPath;

    @DatabaseField(columnName = "notification_id")
    int notificationId;

    @DatabaseField(columnName = "expires")
    long expires;

    @DatabaseField(columnName = "created")
    long created;

    /**
     * Marker and region are stored as serialized blobs, so GeoJsonObject must be Serializable for
     * both the database column and getBytesArray.
     */
    @DatabaseField(columnName = "marker", dataType = DataType.SERIALIZABLE)
    GeoJsonObject marker;

    @DatabaseField(columnName = "region", dataType = DataType.SERIALIZABLE)
    GeoJsonObject region;

    /**
     * ORMLite uses this no-arg constructor to rebuild rows. Strings start empty rather than null,
     * while marker and region start null.
     */
    public SmartWatchAlert() {
        body = "";
        identifier = "";
        title = "";
        iconPath = "";
        notificationId = 0;
        expires = 0;
        created = 0;
    }

    public SmartWatchAlert(Alert alert, DisasterManager manager){

        identifier = "";
        body = "";
        title = "";
        iconPath = "";
        notificationId = 0;
        expires = 0;
        created = 0;

        this.identifier = alert.getId();
        this.body = alert.getDescription();
        // The category name is looked up with "Unknown alerts" as the fallback value, and the next
        // line fills iconPath from the same lookup.
        this.title = AlertConstants.getCategories().get(CategoryHelper.getCategoryId(alert, manager), "Unknown alerts");
        this.iconPath = AlertConstants.getCategories().get(CategoryHelper.getCategoryId(alert, manager), "Unknown alerts");
        this.expires = getExpiry(alert);
        this.created = System.currentTimeMillis();
        this.marker = alert.getMarker();
        this.region = alert.getRegion();
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Marker and region stay null and expires stays 0, so isActive returns false until setExpires
     * gives a future time.
     */
    public SmartWatchAlert(String body, String title, String iconPath, int notificationId){
        identifier = "";
        this.expires = 0;
        this.created = 0;
        this.body = body;
        this.title = title;
        this.iconPath = iconPath;
        this.notificationId = notificationId;
        this.created = System.currentTimeMillis();
    }

    public int getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public GeoJsonObject getMarker() {
        return marker;
    }

    public void setMarker(GeoJsonObject marker) {
        this.marker = marker;
    }

    public GeoJsonObject getRegion() {
        return region;
    }

    public void setRegion(GeoJsonObject region) {
        this.region = region;
    }

    public long getCreated() {
        return created;
    }

    /**
     * On IOException, such as a field that can't be serialized, this returns a zero-length array
     * rather than null. setByteArray turns that empty input into null, because ObjectInputStream
     * cannot read a stream header from it.
     */
    public byte[] getBytesArray() {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(this);
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (Exception e) {
            }
        }

        return ("").getBytes();
    }

    /**
     * Returns null on any failure: unreadable bytes, an unknown class, or an object of another
     * type failing the cast in the inner try.
     */
    public static SmartWatchAlert setByteArray(byte[] arr) {

        ByteArrayInputStream bis = new ByteArrayInputStream(arr);
        ObjectInput in = null;
        try {
            in = new ObjectInputStream(bis);

            try {
                return (SmartWatchAlert) in.readObject();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    public boolean isActive() {
        // With expires = now + 86,400,000 this is true for the next day, while the default expires
        // of 0 always gives false.
        return getExpires() > System.currentTimeMillis();
    }

    private long getExpiry(Alert alert) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
        try {
            // A parsed expiry of T ms yields T + 86,400,000 (DateUtils.DAY_IN_MILLIS). A null
            // timestamp object, a null string or text not matching the pattern throws and drops to
            // the fallback below.
            return dateFormat.parse(alert.getTimestamps().getExpires()).getTime() + (DateUtils.DAY_IN_MILLIS);
        } catch (Exception e) {
        }
        // Fallback of now plus one day, so an alert whose expiry can't be read stays active for 24
        // hours after creation.
        return System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS);
    }

}
