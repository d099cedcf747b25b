/*
 * Holds a flat string map and a map of string maps in public fields. The no-argument constructor
 * leaves both null; the other stores the given references without copying them.
 */
package com.teldefen.adapter.bean;

import java.io.Serializable;
import java.util.Map;

public class ForMap implements Serializable{

    public Map<String, String> map;
    public Map<String,Map<String, String>> all_data_map;

    public ForMap() {
        super();
    }

    public ForMap(Map<String, String> z_map,
            Map<String, Map<String, String>> all_z_map) {
        this.map = z_map;
        this.all_data_map = all_z_map;
    }

}
