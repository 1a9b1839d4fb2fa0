/*
 * Holds one installation record as strings: building address, strata plan number, dates, installer
 * and server ids, three document URLs and a lock count. Auth code, email, success and message
 * fields sit alongside that data in the same object.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

public class InstallationVO implements Serializable {
    /**
     * All sixteen fields start as empty strings, so no getter returns null unless a setter was
     * given null. locks_count is text, so a caller must parse it before doing arithmetic.
     */
    String building_address = "", strata_plan_number = "", installed_date = "", installer_id = "", auth_code = "", email = "", success = "",
            message = "", installation_id = "", name = "", date = "", server_installation_id = "", pdf_url = "", installation_certificate_url = "",
            summary_pdf_url = "", locks_count = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads the same date field as getDate, and setInstallationDate writes it just as setDate
     * does. For example, after setDate("x"), getInstallationDate also returns "x".
     */
    public String getInstallationDate() {
        return date;
    }

    public void setInstallationDate(String date) {
        this.date = date;
    }

    public String getInstallation_id() {
        return installation_id;
    }

    public void setInstallation_id(String installation_id) {
        this.installation_id = installation_id;
    }

    public String getStrata_plan_numer() {
        return strata_plan_number;
    }

    public void setStrata_plan_numer(String strata_plan_number) {
        this.strata_plan_number = strata_plan_number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getInstaller_id() {
        return installer_id;
    }

    public void setInstaller_id(String installer_id) {
        this.installer_id = installer_id;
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

    public String getBuilding_address() {
        return building_address;
    }

    public void setBuilding_address(String building_address) {
        this.building_address = building_address;
    }

    /**
     * installed_date is a separate field from date, so setting one leaves the other unchanged.
     */
    public String getInstalled_date() {
        return installed_date;
    }

    public void setInstalled_date(String installed_date) {
        this.installed_date = installed_date;
    }

    public String getServer_installation_id() {
        return server_installation_id;
    }

    public void setServer_installation_id(String server_installation_id) {
        this.server_installation_id = server_installation_id;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public void setPdf_url(String pdf_url) {
        this.pdf_url = pdf_url;
    }

    public String getInstallation_certificate_url() {
        return installation_certificate_url;
    }

    public void setInstallation_certificate_url(String installation_certificate_url) {
        this.installation_certificate_url = installation_certificate_url;
    }

    public String getLocks_count() {
        return locks_count;
    }

    public void setLocks_count(String locks_count) {
        this.locks_count = locks_count;
    }

    public String getSummary_pdf_url() {
        return summary_pdf_url;
    }

    public void setSummary_pdf_url(String summary_pdf_url) {
        this.summary_pdf_url = summary_pdf_url;
    }
}
