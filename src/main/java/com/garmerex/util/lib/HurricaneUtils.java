package com.garmerex.util.lib;

import com.garmerex.geojson.GeoJson;
import com.garmerex.util.model.tracker.HurricaneTracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.StringReader;
import java.util.List;

/**
 * Saffir-Simpson style category helpers and parsing of the tracker API response.
 */
public class HurricaneUtils {
	/** the m/s to mph conversion factor **/
	public static double MPS_TO_MPH = 2.23694;
	
	/** hurricane categories **/
	public static int CATEGORY_1 = 1;
	public static int CATEGORY_2 = 2;
	public static int CATEGORY_3 = 3;
	public static int CATEGORY_4 = 4;
	public static int CATEGORY_5 = 5;
	
	/** tropical Storm **/
	public static int CATEGORY_TROPICAL_STORM = 0;
	
	/** tropical depression **/
	public static int CATEGORY_TROPICAL_DEPRESSION = -1;

	/**
	 * get the hurricane category for a certain intensity in mph
	 *
	 * @param intensityMph
	 *            to calculate its category for
	 *
	 * @return the integer category value
	 */
	public static int getCategoryForIntensityMph(double intensityMph) {
		// Thresholds are checked from highest down, so each branch only needs a lower bound; for
		// example 120 mph fails 156 and 130 and then returns CATEGORY_3.
		if (intensityMph >= 156) {
			return CATEGORY_5;
		} else if (intensityMph >= 130) {
			return CATEGORY_4;
		} else if (intensityMph >= 111) {
			return CATEGORY_3;
		} else if (intensityMph >= 96) {
			return CATEGORY_2;
		} else if (intensityMph >= 74) {
			return CATEGORY_1;
		} else if (intensityMph >= 39) {
			return CATEGORY_TROPICAL_STORM;
		} else {
			return CATEGORY_TROPICAL_DEPRESSION;
		}
	}
	
	/**
	 * get the hurricane category for a certain intensity in m/s
	 *
	 * @param intensityMps
	 *            to calculate its category for
	 *
	 * @return the integer category value
	 */
	public static int getCategoryForIntensityMps(double intensityMps) {
		// Converts to mph first, so 50 m/s becomes about 111.8 mph, which is category 3.
		return getCategoryForIntensityMph(intensityMps * MPS_TO_MPH);
	}
	
	/**
	 * create the tracker model objects from a JSON response
	 *
	 * @param response
	 *            the JSON string to parse
	 *
	 * @return the list of trackers
	 */
	public static List<HurricaneTracker> getTrackerDataFromApiResponse(String response) {
		// build the gson parser
		GsonBuilder gsonBuilder = new GsonBuilder();
        // Adapters must be registered before create(), because the built Gson does not see later
        // builder changes.
        GeoJson.registerAdapters(gsonBuilder);

        StringReader reader = new StringReader(response);

        Gson gson = gsonBuilder.create();

		// create the object from the response json
		 return gson.fromJson(reader, new TypeToken<List<HurricaneTracker>>() {
		 }.getType());
	}
}
