/*
 * Holds a result made of string success and message values plus a list of installations.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class CurrentInstallationDataVO implements Serializable {
    String success = "";
    String message = "";
    /**
     * Starts as an empty list, so getInstallations returns null only after setInstallations(null).
     * The getter returns the stored list itself, so callers who edit it change this object.
     */
    ArrayList<InstallationVO> installations = new ArrayList<>();

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public ArrayList<InstallationVO> getInstallations() {
        return installations;
    }

    public void setInstallations(ArrayList<InstallationVO> installations) {
        this.installations = installations;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
