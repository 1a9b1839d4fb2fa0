/*
 * Holds the reply to an image upload as plain strings. success is kept as text rather than a
 * boolean, and image_url stays empty unless the reply sets it.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

/**
 * Reply to addLockImage. Every field defaults to "".
 */
public class AddLockImageVO implements Serializable {
    String success = "", message = "", image_url = "";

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

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
