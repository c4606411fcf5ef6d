/*
 * Gson-mapped disaster settings grouping notify, sound and severity configurations, plus a flag
 * read from the JSON key "default", which is reserved in Java.
 */
package com.garmerex.alerts.model.disaster;

import com.garmerex.alerts.model.base.Model;
import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DisasterConfiguration extends Model {
    protected DisasterEventConfiguration notify;
    protected DisasterEventConfiguration sound;
    protected DisasterEventConfiguration severity;
    /**
     * Stays true when the JSON lacks the key, since the no-argument constructor runs this
     * initializer.
     */
    @SerializedName("default")
    protected Boolean defaultValue = true;
}
