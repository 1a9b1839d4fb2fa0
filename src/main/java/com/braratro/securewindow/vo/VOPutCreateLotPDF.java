/*
 * Names the lot, and the installation it belongs to, that the PDF is built for, beside the email
 * and auth_code credentials. An id that is never set is sent as "" rather than left out.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

/**
 * createLotPDF request.
 */
public class VOPutCreateLotPDF implements Serializable {
    String email = "", auth_code = "", installation_id = "", lot_id = "";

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
}
