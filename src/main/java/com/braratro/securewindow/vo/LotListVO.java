package com.braratro.securewindow.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply to getLotList and to the lot, room and lock deletes. lots starts empty, not null.
 */
public class LotListVO implements Serializable {
    String success = "", message = "";
    List<LotList> lots = new ArrayList<>();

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

    public List<LotList> getLots() {
        return lots;
    }

    public void setLots(List<LotList> lots) {
        this.lots = lots;
    }
}
