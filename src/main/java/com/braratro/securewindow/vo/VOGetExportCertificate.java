/*
 * A flat reply: the certificate PDF's address arrives as a top-level string beside success and
 * message. It is not nested in a data object as it is in the createLotPDF reply.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

/**
 * exportCertificate reply. installation_schdule_pdf keeps the web service's spelling.
 */
public class VOGetExportCertificate implements Serializable {
    String success = "", message = "", installation_schdule_pdf = "";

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

    public String getInstallation_schdule_pdf() {
        return installation_schdule_pdf;
    }

    public void setInstallation_schdule_pdf(String installation_schdule_pdf) {
        this.installation_schdule_pdf = installation_schdule_pdf;
    }
}
