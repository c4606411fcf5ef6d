package com.garmerex.alerts.model.disaster;

import com.garmerex.alerts.model.base.Model;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DisasterEvent extends Model {
    protected int id = -1;
    protected Map<String, String> name;
    protected DisasterConfiguration config;
    protected String src;

    /**
     * Returns the name for the given language, mapping legacy language codes to their current ones and
     * falling back to English.
     */
    public String getName(String locale) {
        // Plain substring replacement, so any "in" inside the code is also rewritten.
        locale = locale.replace("iw", "he").replace("in", "id").replace("ji", "yi");
        Object name = getName().get(locale);
        // A missing English entry yields the text "null"; name must be non-null.
        return String.valueOf(name == null ? getName().get("en") : name);
    }
}
