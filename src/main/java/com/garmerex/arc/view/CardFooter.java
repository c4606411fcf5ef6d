/*
 * A list item with class name "_CardFooter" that carries no data, so parcelling writes nothing.
 */
package com.garmerex.arc.view;

import android.os.Parcel;

import com.garmerex.storm.ui.model.list.ListItem;

public class CardFooter extends ListItem {
	@Override
	public String getClassName() {
		return "_CardFooter";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
