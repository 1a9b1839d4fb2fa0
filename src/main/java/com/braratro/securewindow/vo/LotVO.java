/*
 * Holds one lot as strings, combining several groups in one object. These are its number, id and
 * status; the installation and installer ids; the auth code and email; success and message values;
 * and the scheduling and lock fields that LotLockDetails also holds.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

public class LotVO implements Serializable {
    /**
     * All sixteen fields start as empty strings, so a getter returns null only after a setter was
     * given null. Ids and the lot number are kept as text, so comparisons between them are string
     * comparisons, not numeric ones.
     */
    String lot_number = "", installation_id = "", installer_id = "",
            email = "", auth_code = "", success = "", message = "", lot_id = "",
            lot_status = "", locks_not_require = "", lock_comment = "",
            preferred_time = "", person_of_contact = "", phone_number = "",
            schedule_comment = "", to_datetime = "";

    public String getLot_number() {
        return lot_number;
    }

    public void setLot_number(String lot_number) {
        this.lot_number = lot_number;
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

    public String getLot_id() {
        return lot_id;
    }

    public void setLot_id(String lot_id) {
        this.lot_id = lot_id;
    }

    public String getLot_status() {
        return lot_status;
    }

    public void setLot_status(String lot_status) {
        this.lot_status = lot_status;
    }

    /**
     * locks_not_require is stored as a string, and no accepted values are checked here.
     */
    public String getLocks_not_require() {
        return locks_not_require;
    }

    public void setLocks_not_require(String locks_not_require) {
        this.locks_not_require = locks_not_require;
    }

    public String getLock_comment() {
        return lock_comment;
    }

    public void setLock_comment(String lock_comment) {
        this.lock_comment = lock_comment;
    }

    /**
     * preferred_time and to_datetime are independent text fields, and nothing here checks their
     * format or their order relative to each other.
     */
    public String getPreferred_time() {
        return preferred_time;
    }

    public void setPreferred_time(String preferred_time) {
        this.preferred_time = preferred_time;
    }

    public String getPerson_of_contact() {
        return person_of_contact;
    }

    public void setPerson_of_contact(String person_of_contact) {
        this.person_of_contact = person_of_contact;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getSchedule_comment() {
        return schedule_comment;
    }

    public void setSchedule_comment(String schedule_comment) {
        this.schedule_comment = schedule_comment;
    }

    /**
     * Holds the same named value as LotLockDetails.to_datetime, but the two objects do not share
     * state, so copying between them is the caller's job.
     */
    public String getTo_datetime() {
        return to_datetime;
    }

    public void setTo_datetime(String to_datetime) {
        this.to_datetime = to_datetime;
    }
}
