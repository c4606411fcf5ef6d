/*
 * Serializable base for the model classes; getVersion returns 0 unless overridden.
 */
package com.garmerex.alerts.model.base;

import java.io.Serializable;

import lombok.Data;

@Data
public abstract class Model implements Serializable {
    protected int getVersion() {
        return 0;
    }
}
