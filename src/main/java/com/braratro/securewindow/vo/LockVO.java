/*
 * Carries one lock's values in both directions. The request fields describe the lock and the room
 * it belongs to, and the reply fills success and message. Every value is a string, including flags
 * and counts such as is_existing, n_lock_installed and is_pressure_test_passed, so numbers and
 * yes/no values travel as text. The caller must convert them before use.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

/**
 * addLock request and reply. Every field defaults to "". The message accessors are spelled
 * getmessage/setmessage, as the caller calls them.
 */
public class LockVO implements Serializable {
    /**
     * With the Gson converter the test builds Retrofit with, these field names are the JSON keys,
     * so renaming a field changes the key that is sent and read.
     */
    String room_id = "", lock_type_id = "", is_existing = "", window_type = "",
            n_lock_installed = "", auth_code = "", email = "", status = "", update_count_flag = "",
            lock_color = "", lock_id = "", comment = "", is_pressure_test_passed = "", success = "",
            message = "";

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getLock_type_id() {
        return lock_type_id;
    }

    public void setLock_type_id(String lock_type_id) {
        this.lock_type_id = lock_type_id;
    }

    public String getIs_existing() {
        return is_existing;
    }

    public void setIs_existing(String is_existing) {
        this.is_existing = is_existing;
    }

    public String getWindow_type() {
        return window_type;
    }

    public void setWindow_type(String window_type) {
        this.window_type = window_type;
    }

    public String getN_lock_installed() {
        return n_lock_installed;
    }

    public void setN_lock_installed(String n_lock_installed) {
        this.n_lock_installed = n_lock_installed;
    }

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpdate_count_flag() {
        return update_count_flag;
    }

    public void setUpdate_count_flag(String update_count_flag) {
        this.update_count_flag = update_count_flag;
    }

    public String getLock_color() {
        return lock_color;
    }

    public void setLock_color(String lock_color) {
        this.lock_color = lock_color;
    }

    public String getLock_id() {
        return lock_id;
    }

    public void setLock_id(String lock_id) {
        this.lock_id = lock_id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getIs_pressure_test_passed() {
        return is_pressure_test_passed;
    }

    public void setIs_pressure_test_passed(String is_pressure_test_passed) {
        this.is_pressure_test_passed = is_pressure_test_passed;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    /**
     * Gson reads and writes the message field directly, so the spelling of this accessor has no
     * effect on the JSON key.
     */
    public String getmessage() {
        return message;
    }

    public void setmessage(String message) {
        this.message = message;
    }
}
