/*
 * Carries one room in both directions. The request names the room's lot, installation, installer
 * and room type together with the email and auth_code credentials, and the reply fills success and
 * message. Every id is a string, so the caller converts any numeric id before setting it. Nothing
 * here checks that an id is present.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

/**
 * addRoom request and reply. Every field defaults to "".
 */
public class RoomVO implements Serializable {
    /**
     * The credentials sit beside the room's own fields, so this one object is the whole request
     * body.
     */
    String room_id = "", lot_id = "", installation_id = "", installer_id = "", room_type_id = "",
            status = "", email = "", auth_code = "", success = "", message = "";

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getLot_id() {
        return lot_id;
    }

    public void setLot_id(String lot_id) {
        this.lot_id = lot_id;
    }

    public String getInstallation_id() {
        return installation_id;
    }

    public void setInstallation_id(String installation_id) {
        this.installation_id = installation_id;
    }

    public String getInstaller_id() {
        return installer_id;
    }

    public void setInstaller_id(String installer_id) {
        this.installer_id = installer_id;
    }

    public String getRoom_type_id() {
        return room_type_id;
    }

    public void setRoom_type_id(String room_type_id) {
        this.room_type_id = room_type_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAuth_code() {
        return auth_code;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
