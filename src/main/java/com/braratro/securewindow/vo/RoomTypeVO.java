package com.braratro.securewindow.vo;

import java.io.Serializable;

/**
 * One room type: its id and name, both defaulting to an empty string.
 */
public class RoomTypeVO implements Serializable {
    String room_type_id = "", name = "";

    public String getRoom_type_id() {
        return room_type_id;
    }

    public void setRoom_type_id(String room_type_id) {
        this.room_type_id = room_type_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
