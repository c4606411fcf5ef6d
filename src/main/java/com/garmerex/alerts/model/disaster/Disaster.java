package com.garmerex.alerts.model.disaster;

import com.garmerex.alerts.model.base.Model;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class Disaster extends Model {
    protected int id = -1;
    protected Map<String, String> name;
    protected DisasterEvent[] events;
    protected String src;
    protected String image;

    /**
     * Returns the name for the given language, mapping legacy language codes to their current ones and
     * falling back to English.
     */
    public String getName(String locale) {
        // Plain substring replacement, so any "in" inside the code is also rewritten, e.g. "iw-IN"
        // stays "he-IN".
        locale = locale.replace("iw", "he").replace("in", "id").replace("ji", "yi");
        Object name = getName().get(locale);
        // String.valueOf turns a missing English entry into the text "null"; the name map itself
        // must be non-null.
        return String.valueOf(name == null ? getName().get("en") : name);
    }
}
