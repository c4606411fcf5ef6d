package com.garmerex.storm.ui.model;

import com.google.gson.annotations.SerializedName;

/**
 * Base of every content object; {@code class} in the JSON names its kind and picks its view.
 */
public class Model {
    /**
     * Gson reads the JSON key "class" into this field, since class is a Java keyword.
     */
    @SerializedName("class")
    protected String className;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
