/*
 * Serializable holder for the alerts tied to one disaster id and location id pair; Lombok builds
 * the constructor for those two final fields, plus the accessors.
 */
package com.garmerex.arc.model;

import com.garmerex.alerts.model.alert.base.Alert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

@Data
@RequiredArgsConstructor
public class AlertGroup implements Serializable {

    private final int disasterId;
    private final String locationId;

    @Setter
    private List<Alert> alerts = new ArrayList<>();
}
