/*
 * Holds a list row's content fields and makes the row Parcelable.
 */
package com.garmerex.storm.ui.model.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.property.ImageProperty;
import com.garmerex.storm.ui.model.property.LinkProperty;
import com.garmerex.storm.ui.model.property.TextProperty;

import java.util.ArrayList;

import lombok.Getter;

/**
 * A row of a list: title, description, image and the link it opens.
 */
@Getter
public class ListItem extends Model implements Parcelable {
    protected TextProperty title;
    protected TextProperty description;
    protected ArrayList<ImageProperty> image;
    protected LinkProperty link;

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the class name goes into the parcel, so a Divider without one writes "_Divider".
        // Title, description, image and link are not written.
        dest.writeString(getClassName());
    }
}
