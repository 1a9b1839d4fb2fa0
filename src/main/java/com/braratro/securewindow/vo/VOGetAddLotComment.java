/*
 * Holds the reply status plus a nested Data object with the comment's id. Read the id as
 * getData().getLot_comment_id(), and check data for null first.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

/**
 * addLotComment and updateLotComment reply. data has no initial value, so getData returns null
 * until set.
 */
public class VOGetAddLotComment implements Serializable {
    String success = "", message = "";
    Data data;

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

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Static, so it can be created on its own without an outer instance when the reply is parsed.
     * Its id defaults to "".
     */
    public static class Data implements Serializable {
        String lot_comment_id = "";

        public String getLot_comment_id() {
            return lot_comment_id;
        }

        public void setLot_comment_id(String lot_comment_id) {
            this.lot_comment_id = lot_comment_id;
        }
    }
}
