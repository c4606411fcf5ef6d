/*
 * A Gson deserializer that turns each accepted image form into an ArrayList of ImageProperty.
 * deserialize unwraps an array, and add handles one element at a time. An element of any other
 * shape adds nothing, for example a nested array, or an object without src or with a null src. The
 * result can be empty but is never null.
 */
package com.garmerex.storm.ui.lib.migration;

import com.garmerex.storm.ui.model.property.ImageProperty;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * Reads an image list in any of its forms: a list of {src, width, height}, a single such object,
 * a bare source string, or the older {"src": {"x1.0": "...", "x2.0": "..."}} density map.
 */
public class LegacyImageViewProcessor implements JsonDeserializer<ArrayList<ImageProperty>> {
    @Override
    public ArrayList<ImageProperty> deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        ArrayList<ImageProperty> images = new ArrayList<>();
        if (json.isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray()) add(images, element);
        } else {
            add(images, json);
        }
        return images;
    }

    private void add(ArrayList<ImageProperty> images, JsonElement element) {
        if (element.isJsonPrimitive()) {
            // A bare source string has no known size and is stored as 0 by 0.
            images.add(new ImageProperty(element.getAsString(), 0, 0));
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            JsonElement src = object.get("src");
            if (src != null && src.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : src.getAsJsonObject().entrySet()) {
                    // Only the digits and dots of the density key are kept, then multiplied by 48.
                    // For example, "x2.0" gives 2.0 and then 96, used as both width and height. A
                    // key with no digits makes parseFloat throw NumberFormatException.
                    int scale = (int) (48 * Float.parseFloat(entry.getKey().replaceAll("[^0-9.]", "")));
                    images.add(new ImageProperty(entry.getValue().getAsString(), scale, scale));
                }
            } else if (src != null) {
                images.add(new ImageProperty(src.getAsString(), size(object, "width"), size(object, "height")));
            }
        }
    }

    private int size(JsonObject object, String key) {
        // A missing width or height reads as 0.
        return object.has(key) ? object.get(key).getAsInt() : 0;
    }
}
