/*
 * Groups the string parameters for fetching installation records. These are completion and
 * user-only filters, a record count, a start point and a direction, a search term, and the
 * caller's auth code and email.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

public class GetInstallationDetailsVO implements Serializable {
    /**
     * Each field starts as an empty string, so an unset value reads back as empty rather than
     * null. Numeric-looking values such as n_records and start_from are kept as text and are
     * neither parsed nor checked here.
     */
    String is_completed = "", is_user_installations_only = "", n_records = "", start_from = "", direction = "", auth_code = "", email = "", search_installation = "";
    
    public String getSearch_installation() {
        return search_installation;
    }
    
    public void setSearch_installation(String search_installation) {
        this.search_installation = search_installation;
    }
    
    public String getIs_completed() {
        return is_completed;
    }
    
    public void setIs_completed(String is_completed) {
        this.is_completed = is_completed;
    }
    
    public String getIs_user_installations_only() {
        return is_user_installations_only;
    }
    
    public void setIs_user_installations_only(String is_user_installations_only) {
        this.is_user_installations_only = is_user_installations_only;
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
