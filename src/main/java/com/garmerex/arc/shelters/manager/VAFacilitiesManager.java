/*
 * Loads VAFacility records from a JSON stream and groups them by type. The stream comes from the
 * InputStreamSupplier passed to the constructor, and getFacilities asks it for a new stream on
 * every call, so nothing is cached between calls. getFacilitiesByType runs getFacilities and sorts
 * its result into buckets, so neither method returns null when the source is missing or cannot be
 * parsed.
 */
package com.garmerex.arc.shelters.manager;

import android.content.Context;
import android.text.TextUtils;

import com.garmerex.arc.shelters.model.VAFacility;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class VAFacilitiesManager {

    public interface InputStreamSupplier {
        InputStream get(Context context);
    }

    private InputStreamSupplier facilitiesSupplier;

    public VAFacilitiesManager(InputStreamSupplier facilitiesSupplier) {
        this.facilitiesSupplier = facilitiesSupplier;
    }

    public List<VAFacility> getFacilities(Context context) {
        InputStream inputStream = facilitiesSupplier.get(context);
        InputStreamReader isr = null;
        BufferedReader br = null;
        String json = "";
        try {
            // A null stream from the supplier leaves json as the empty string, which the parse
            // below turns into an empty list.
            if (inputStream != null) {
                isr = new InputStreamReader(inputStream);
                br = new BufferedReader(isr);
                StringBuilder builder = new StringBuilder();
                String line;
                // readLine drops line breaks, so the lines are joined with no separator; JSON
                // needs none between tokens.
                while ((line = br.readLine()) != null) {
                    builder.append(line);
                }
                json = builder.toString();
            }
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }

        Gson gson = new Gson();
        List<VAFacility> facilities = new ArrayList<>();
        try {
            // If parsing throws, this assignment never happens and the empty list made just above
            // is returned.
            facilities = gson.fromJson(json, new TypeToken<List<VAFacility>>() {
            }.getType());
        } catch (JsonParseException jpe) {
            jpe.printStackTrace();
        }

        // Gson yields null for empty input
        if (facilities == null) {
            facilities = new ArrayList<>();
        }

        return facilities;
    }

    public Map<String, List<VAFacility>> getFacilitiesByType(Context context) {
        List<VAFacility> facilities = getFacilities(context);
        Map<String, List<VAFacility>> facilitiesByType = new HashMap<>();
        for (VAFacility facility : facilities) {
            // Null entries and null or empty types are skipped, and the trimmed-length check also
            // drops types made only of whitespace. Types are used as keys as they stand, untrimmed
            // and case-sensitive, so "Clinic" and "clinic " land in separate lists; for types
            // "Clinic", "Clinic", " " the result is {"Clinic": [first, second]}.
            if (facility != null && !TextUtils.isEmpty(facility.getType())) {
                if (TextUtils.getTrimmedLength(facility.getType()) == 0) {
                    continue;
                }

                String type = facility.getType();
                List<VAFacility> typeFacilities = facilitiesByType.get(type);
                if (typeFacilities == null) {
                    typeFacilities = new ArrayList<>();
                }
                typeFacilities.add(facility);
                facilitiesByType.put(type, typeFacilities);
            }
        }
        return facilitiesByType;
    }

}
