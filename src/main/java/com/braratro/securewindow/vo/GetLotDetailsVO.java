/*
 * Holds the string parameters for fetching one lot by lot_id. It has the same record count, start,
 * direction, auth code and email fields as the other Get request objects.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

public class GetLotDetailsVO implements Serializable {
    /**
     * All six fields default to empty strings, so a getter returns null only after a setter was
     * given null.
     */
    String lot_id = "", n_records = "", start_from = "", direction = "", auth_code = "", email = "";
    
    public String getLot_id() {
        return lot_id;
    }
    
    public void setLot_id(String lot_id) {
        this.lot_id = lot_id;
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
