/*
 * Four calls share this type, so a field that a given reply never contains simply keeps its ""
 * default. installation_lock_types is a single string, not a list; any structure inside it is left
 * to whoever reads it.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

/**
 * Reply to saveLot, saveInstallation, updateLot and sendPDF. Every field defaults to "".
 */
public class SaveLotVO implements Serializable {
    String success = "", message = "", pdf_url = "", installation_lock_types = "";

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

    public String getPdf_url() {
        return pdf_url;
    }

    public void setPdf_url(String pdf_url) {
        this.pdf_url = pdf_url;
    }

    public String getInstallation_lock_types() {
        return installation_lock_types;
    }

    public void setInstallation_lock_types(String installation_lock_types) {
        this.installation_lock_types = installation_lock_types;
    }
}
