/*
 * Holds one lot entry as strings: its number, status, id, certificate URL and three time values.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

public class LotList implements Serializable {
    /**
     * preferred_time, to_datetime and to_time are stored separately with no format enforced, so a
     * caller that needs a combined date and time must build it. Unlike InstallationDetailsVO, this
     * class has a certificate URL and to_time but no server ids. Every field starts as an empty
     * string.
     */
    String lot_number = "", lot_status = "", lot_id = "", lot_certificate_url = "",
            preferred_time = "", to_datetime = "", to_time = "";

    public String getLot_number() {
        return lot_number;
    }

    public void setLot_number(String lot_number) {
        this.lot_number = lot_number;
    }

    public String getLot_status() {
        return lot_status;
    }

    public void setLot_status(String lot_status) {
        this.lot_status = lot_status;
    }

    public String getLot_id() {
        return lot_id;
    }

    public void setLot_id(String lot_id) {
        this.lot_id = lot_id;
    }

    public String getLot_certificate_url() {
        return lot_certificate_url;
    }

    public void setLot_certificate_url(String lot_certificate_url) {
        this.lot_certificate_url = lot_certificate_url;
    }

    public String getPreferred_time() {
        return preferred_time;
    }

    public void setPreferred_time(String preferred_time) {
        this.preferred_time = preferred_time;
    }

    public String getTo_datetime() {
        return to_datetime;
    }

    public void setTo_datetime(String to_datetime) {
        this.to_datetime = to_datetime;
    }

    public String getTo_time() {
        return to_time;
    }

    public void setTo_time(String to_time) {
        this.to_time = to_time;
    }
}
