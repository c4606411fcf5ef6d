/*
 * Maps an alert category id to its visual assets: a list icon, a legend icon, a map marker bitmap
 * scaled to a fixed size, and a colour. Each lookup first turns the id into a category name
 * through AlertConstants.getCategories(), then switches on that name, and a null name shares the
 * fallback used for unlisted names.
 */
package com.garmerex.arc.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.garmerex.alerts.constant.AlertConstants;
import com.garmerex.arc.hfa.R;

public class AlertMedia {
    /**
     * Marker bitmaps are always scaled to 120 x 136 pixels, whatever the source drawable's size or
     * aspect ratio.
     */
    private static int MAP_MARKER_WIDTH = 120;
    private static int MAP_MARKER_HEIGHT = 136;

    public static int getIconForAlertCategory(final int category) {
        // When this lookup gives null, no switch runs and the generic icon is returned at once.
        String cat = AlertConstants.getCategories().get(category);
        if (cat == null) {
            return R.drawable.ic_generic;
        }

        switch (cat) {
            // "nuclear" maps to the chemical icon, not a nuclear-specific one.
            case "earthquake":
                return R.drawable.disaster_ic_earthquake;

            case "flood":
                return R.drawable.disaster_ic_flood;

            case "heatwave":
                return R.drawable.disaster_ic_severe_heat;

            case "hurricane":
                return R.drawable.disaster_ic_hurricane;

            case "nuclear":
                return R.drawable.disaster_ic_chemical;

            case "storm":
                return R.drawable.disaster_ic_storm;

            case "tornado":
                return R.drawable.disaster_ic_tornado;

            case "tsunami":
                return R.drawable.disaster_ic_tsunami;

            case "volcano":
                return R.drawable.disaster_ic_volcano;

            case "wildfire":
                return R.drawable.disaster_ic_wildfire;

            case "winter":
                return R.drawable.disaster_ic_winter_storm;

            default:
                return R.drawable.ic_generic;
        }
    }

    /**
     * There is no "hurricane" case, so hurricane, null and unknown names all reach the hurricane
     * legend icon through the fallback.
     */
    public static int getLegendIconForAlertCategory(final int category) {
        String cat = AlertConstants.getCategories().get(category);
        if (cat == null) {
            return R.drawable.disaster_legend_hurricane;
        }

        switch (cat) {
            case "earthquake":
                return R.drawable.disaster_legend_earthquake;

            case "flood":
                return R.drawable.disaster_legend_flood;

            case "heatwave":
                return R.drawable.disaster_legend_severe_heat;

            case "nuclear":
                return R.drawable.disaster_legend_chemical;

            case "storm":
                return R.drawable.disaster_legend_storm;

            case "tornado":
                return R.drawable.disaster_legend_tornado;

            case "tsunami":
                return R.drawable.disaster_legend_tsunami;

            case "volcano":
                return R.drawable.disaster_legend_volcano;

            case "wildfire":
                return R.drawable.disaster_legend_wildfire;

            case "winter":
                return R.drawable.disaster_legend_winter_storm;

            default:
                return R.drawable.disaster_legend_hurricane;
        }
    }

    /**
     * Resolves the category's marker drawable, then loads and scales it through
     * getScaledMapMarker, so the bitmap returned is 120 x 136.
     */
    public static Bitmap getMapMarkerForAlertCategory(final int category, Context ctx) {
        return getScaledMapMarker(getMapMarkerDrawableForAlertCategory(category), ctx);
    }

    /**
     * Null and unknown names fall back to the general marker; "nuclear" uses the chemical marker.
     */
    private static int getMapMarkerDrawableForAlertCategory(final int category) {
        String cat = AlertConstants.getCategories().get(category);
        if (cat == null) {
            return R.drawable.disaster_marker_general;
        }

        switch (cat) {
            case "earthquake":
                return R.drawable.disaster_marker_earthquake;

            case "flood":
                return R.drawable.disaster_marker_flood;

            case "heatwave":
                return R.drawable.disaster_marker_severe_heat;

            case "hurricane":
                return R.drawable.disaster_marker_hurricane;

            case "nuclear":
                return R.drawable.disaster_marker_chemical;

            case "storm":
                return R.drawable.disaster_marker_storm;

            case "tornado":
                return R.drawable.disaster_marker_tornado;

            case "tsunami":
                return R.drawable.disaster_marker_tsunami;

            case "volcano":
                return R.drawable.disaster_marker_volcano;

            case "wildfire":
                return R.drawable.disaster_marker_wildfire;

            case "winter":
                return R.drawable.disaster_marker_winter_storm;

            default:
                return R.drawable.disaster_marker_general;
        }
    }

    /**
     * Returns packed colour ints from Color.rgb, which sets alpha to 255. Grey rgb(159, 160, 164)
     * serves null names, unknown names and "nuclear" alike, so those three cannot be told apart by
     * colour.
     */
    public static int getColorIntForAlertCategory(final int category)
    {
        String cat = AlertConstants.getCategories().get(category);
        if (cat == null)
        {
            return Color.rgb(159, 160, 164);
        }

        switch (cat)
        {
            case "earthquake":
                return Color.rgb(253, 185, 15);

            case "flood":
                return Color.rgb(82, 159, 215);

            case "heatwave":
                return Color.rgb(248, 231, 28);

            case "hurricane":
                return Color.rgb(26, 146, 211);

            case "nuclear":
                return Color.rgb(159, 160, 164);

            case "storm":
                return Color.rgb(0, 93, 233);

            case "tornado":
                return Color.rgb(184, 171, 148);

            case "tsunami":
                return Color.rgb(0, 179, 135);

            case "volcano":
                return Color.rgb(185, 0, 6);

            case "wildfire":
                return Color.rgb(159, 0, 0);

            case "winter":
                return Color.rgb(184, 225, 248);

            default:
                return Color.rgb(159, 160, 164);
        }
    }

    public static Bitmap getScaledMapMarker(int drawableId, Context ctx) {
        // The cast requires the resource to be a bitmap drawable; any other drawable type would
        // throw ClassCastException here.
        Bitmap tempBitmap = ((BitmapDrawable)ctx.getResources().getDrawable(drawableId)).getBitmap();
        // With filter false the bitmap is resized without bilinear filtering, using
        // nearest-neighbour sampling.
        return Bitmap.createScaledBitmap(tempBitmap, MAP_MARKER_WIDTH, MAP_MARKER_HEIGHT, false);
    }
}
