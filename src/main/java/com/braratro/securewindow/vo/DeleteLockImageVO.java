/*
 * Carries the string values for deleting a lock image: the lock id, an auth code and email, a
 * delete-existing flag, the URL to delete and a window type name.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

public class DeleteLockImageVO implements Serializable {
    /**
     * Unlike most value objects here, these fields have no initializer. Each getter therefore
     * returns null until its setter has been called.
     */
    String lock_id, auth_code, email, delete_existing_images,
            url_to_delete, window_type_name;
    
    public String getLock_id() {
        return lock_id;
    }
    
    public void setLock_id(String lock_id) {
        this.lock_id = lock_id;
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
    
    public String getDelete_existing_images() {
        return delete_existing_images;
    }
    
    public void setDelete_existing_images(String delete_existing_images) {
        this.delete_existing_images = delete_existing_images;
    }
    
    public String getUrl_to_delete() {
        return url_to_delete;
    }
    
    public void setUrl_to_delete(String url_to_delete) {
        this.url_to_delete = url_to_delete;
    }
    
    public String getWindow_type_name() {
        return window_type_name;
    }
    
    public void setWindow_type_name(String window_type_name) {
        this.window_type_name = window_type_name;
    }
}
