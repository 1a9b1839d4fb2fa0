/*
 * Describes a room record as strings. It holds local and server ids for the installation and the
 * room, a room type name and a separate room type id, an installed-lock count, a status and a lock
 * count.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

public class LotDetailsVO implements Serializable {
    /**
     * no_installed_lock and locks_count are separate text fields, and nothing here keeps them
     * consistent or parses them. Every field starts as an empty string.
     */
    String installation_id = "", server_installation_id = "", room_type = "", no_installed_lock = "", room_id = "",
            server_room_id = "", roomtype_id = "", status = "", locks_count = "";

    public String getNo_installed_lock() {
        return no_installed_lock;
    }

    public void setNo_installed_lock(String no_installed_lock) {
        this.no_installed_lock = no_installed_lock;
    }

    public String getInstallation_id() {
        return installation_id;
    }

    public void setInstallation_id(String installation_id) {
        this.installation_id = installation_id;
    }

    public String getServer_installation_id() {
        return server_installation_id;
    }

    public void setServer_installation_id(String server_installation_id) {
        this.server_installation_id = server_installation_id;
    }

    /**
     * room_type and roomtype_id are independent fields, so setting one does not update the other.
     */
    public String getRoom_type() {
        return room_type;
    }

    public void setRoom_type(String room_type) {
        this.room_type = room_type;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getServer_room_id() {
        return server_room_id;
    }

    public void setServer_room_id(String server_room_id) {
        this.server_room_id = server_room_id;
    }

    public String getRoomtype_id() {
        return roomtype_id;
    }

    public void setRoomtype_id(String roomtype_id) {
        this.roomtype_id = roomtype_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLocks_count() {
        return locks_count;
    }

    public void setLocks_count(String locks_count) {
        this.locks_count = locks_count;
    }
}
