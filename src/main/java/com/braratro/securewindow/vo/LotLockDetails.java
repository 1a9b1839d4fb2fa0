/*
 * Holds a lot's lock and scheduling details as strings. These are a locks-not-required value, a
 * lock comment, a preferred time and an end datetime, a contact person, a phone number and a
 * schedule comment.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

public class LotLockDetails implements Serializable {
    /**
     * Each field starts empty. locks_not_require is a string rather than a boolean, so this class
     * sets no range for its values. LotVO repeats all seven fields next to its ids, credentials
     * and status values.
     */
    String locks_not_require = "", lock_comment = "", preferred_time = "", to_datetime = "",
            person_of_contact = "", phone_number = "", schedule_comment = "";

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

    public String getTo_datetime() {
        return to_datetime;
    }

    public void setTo_datetime(String to_datetime) {
        this.to_datetime = to_datetime;
    }
}
