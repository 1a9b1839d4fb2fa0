package com.braratro.securewindow.vo;

import java.io.Serializable;

/**
 * Reply to getLockDetails. data has no initial value, so getData returns null until set.
 */
public class LockDetailsVO implements Serializable {
    String success = "", message = "";
    LockDetails data;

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

    public LockDetails getData() {
        return data;
    }

    public void setData(LockDetails data) {
        this.data = data;
    }
}
