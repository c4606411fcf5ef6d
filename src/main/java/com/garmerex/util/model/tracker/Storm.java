/*
 * Storm identification fields shared by past and forecast points, with Lombok-generated accessors.
 */
package com.garmerex.util.model.tracker;

import lombok.Data;

@Data
public class Storm {
    protected String name;
    protected String num;
    protected String type;
    protected String src;
}
