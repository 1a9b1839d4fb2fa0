/*
 * Carries the email and auth_code credentials with one or both ids. An id that is never set keeps
 * its "" default, so Gson writes it as an empty string rather than leaving it out.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

/**
 * Request keyed by room_id or lock_id, for getLockDetails and the room and lock deletes.
 */
public class GetLockDetailsVO implements Serializable {
    String auth_code = "", email = "", room_id = "", lock_id = "";

    public String getAuth_code() {
        return auth_code;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getLock_id() {
        return lock_id;
    }

    public void setLock_id(String lock_id) {
        this.lock_id = lock_id;
    }
}
