/*
 * Lombok data holder for two string-to-string maps, android and name.
 */
package com.garmerex.arc.model;

import java.util.HashMap;

import lombok.Data;

@Data
public class AppIdentifier {
    protected HashMap<String, String> android;
    protected HashMap<String, String> name;
}
