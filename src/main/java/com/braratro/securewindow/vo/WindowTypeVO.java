package com.braratro.securewindow.vo;

import java.io.Serializable;

/**
 * One window type: its id and name, both defaulting to an empty string.
 */
public class WindowTypeVO implements Serializable {
    String window_type_id = "", name = "";

    public String getWindow_type_id() {
        return window_type_id;
    }

    public void setWindow_type_id(String window_type_id) {
        this.window_type_id = window_type_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
