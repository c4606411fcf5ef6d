/*
 * Stores a user's class tag, id, devices and monitored locations both as an ORMLite row in
 * "user_table" and as a Java-serialized byte array. The User-based constructor copies those four
 * values, and the no-arg constructor supplies defaults for ORMLite. getBytesArray and setByteArray
 * form the same serialization round trip as the alert model, returning an empty array or null on
 * failure.
 */
package com.garmerex.sharedclasses.model;

import com.garmerex.alerts.model.Device;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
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
import java.util.Arrays;

@DatabaseTable(tableName = "user_table")
public class SmartWatchUser implements Serializable {

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    @DatabaseField(columnName = "cls")
    private String cls;

    @DatabaseField(columnName = "user_id")
    private String userId;

    /**
     * Devices and locations are each stored whole in one serialized column, so Device and
     * MonitoredLocation must be Serializable to save the row or to produce bytes from
     * getBytesArray.
     */
    @DatabaseField(columnName = "devices",
            dataType = DataType.SERIALIZABLE)
    private Device[] devices;

    @DatabaseField(columnName = "locations",
            dataType = DataType.SERIALIZABLE)
    private MonitoredLocation[] locations;

    /**
     * Defaults give empty arrays rather than null, so toString and callers iterating the arrays
     * see zero entries on a fresh object.
     */
    public SmartWatchUser() {
        cls = "User";
        userId = "";
        devices = new Device[0];
        locations = new MonitoredLocation[0];
    }

    /**
     * Takes the arrays as the User getters return them; a null array from User stays null here,
     * unlike the no-arg defaults.
     */
    public SmartWatchUser(User user) {
        this.cls = user.getCls();
        this.userId = user.getId();
        this.devices = user.getDevices();
        this.locations = user.getLocations();
    }

    public int getId() {
        return id;
    }

    public String getCls() {
        return cls;
    }

    public void setCls(String cls) {
        this.cls = cls;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Device[] getDevices() {
        return devices;
    }

    public void setDevices(Device[] devices) {
        this.devices = devices;
    }

    public MonitoredLocation[] getLocations() {
        return locations;
    }

    public void setLocations(
            MonitoredLocation[] locations) {
        this.locations = locations;
    }

    /**
     * Serializes the whole object, including the generated id. On IOException it returns a
     * zero-length array rather than null.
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
     * Any read, class or cast failure is printed and yields null, and an empty input array fails
     * at the stream header.
     */
    public static SmartWatchUser setByteArray(byte[] arr) {

        ByteArrayInputStream bis = new ByteArrayInputStream(arr);
        ObjectInput in = null;
        try {
            in = new ObjectInputStream(bis);

            try {
                return (SmartWatchUser) in.readObject();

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

    /**
     * A Method that formats Object as String
     *
     * @return: String of Object data
     */
    @Override
    public String toString() {
        // Arrays.toString prints each element's own toString, or "null" when an array is null.
        return "SmartWatchUser{" +
                "id=" + id +
                ", cls='" + cls + '\'' +
                ", userId='" + userId + '\'' +
                ", devices=" + Arrays.toString(devices) +
                ", locations=" + Arrays.toString(locations) +
                '}';
    }

}
