/*
 * Holds the string parameters for listing the lots of one installation, keyed by installation_id.
 * It also carries a record count, start, direction, auth code and email.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

public class GetLotListVO implements Serializable {
    /**
     * Uses the same empty-string defaults as the other request objects. It differs from
     * GetLotDetailsVO only by carrying installation_id where that class has lot_id.
     */
    String installation_id = "", n_records = "", start_from = "", direction = "", auth_code = "", email = "";
    
    public String getInstallation_id() {
        return installation_id;
    }
    
    public void setInstallation_id(String installation_id) {
        this.installation_id = installation_id;
    }
    
    public String getN_records() {
        return n_records;
    }
    
    public void setN_records(String n_records) {
        this.n_records = n_records;
    }
    
    public String getStart_from() {
        return start_from;
    }
    
    public void setStart_from(String start_from) {
        this.start_from = start_from;
    }
    
    public String getDirection() {
        return direction;
    }
    
    public void setDirection(String direction) {
        this.direction = direction;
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
}
