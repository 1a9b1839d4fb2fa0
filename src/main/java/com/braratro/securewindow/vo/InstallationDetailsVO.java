/*
 * Describes a lot within an installation as plain strings. It holds the lot's number and status,
 * local and server ids for both the installation and the lot, a server PDF URL, and two time
 * values.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

public class InstallationDetailsVO implements Serializable {
    /**
     * Local and server ids sit side by side: installation_id with server_installation_id, and
     * lot_id with server_lot_id. Code that compares records must read the matching kind. All
     * fields start as empty strings.
     */
    String lot_number = "", lot_status = "", installation_id = "", server_installation_id = "",
            lot_id = "", server_lot_id = "", server_pdf_url = "", preferred_time = "", to_datetime = "";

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

    public String getInstallation_id() {
        return installation_id;
    }

    public void setInstallation_id(String installation_id) {
        this.installation_id = installation_id;
    }

    public String getLot_id() {
        return lot_id;
    }

    public void setLot_id(String lot_id) {
        this.lot_id = lot_id;
    }

    public String getServer_lot_id() {
        return server_lot_id;
    }

    public void setServer_lot_id(String server_lot_id) {
        this.server_lot_id = server_lot_id;
    }

    public String getServer_installation_id() {
        return server_installation_id;
    }

    public void setServer_installation_id(String server_installation_id) {
        this.server_installation_id = server_installation_id;
    }

    public String getServer_pdf_url() {
        return server_pdf_url;
    }

    public void setServer_pdf_url(String server_pdf_url) {
        this.server_pdf_url = server_pdf_url;
    }

    public String getPreferred_time() {
        return preferred_time;
    }

    public void setPreferred_time(String preferred_time) {
        this.preferred_time = preferred_time;
    }

    /**
     * to_datetime is free text; this class imposes no format on it and does no parsing.
     */
    public String getTo_datetime() {
        return to_datetime;
    }

    public void setTo_datetime(String to_datetime) {
        this.to_datetime = to_datetime;
    }
}
