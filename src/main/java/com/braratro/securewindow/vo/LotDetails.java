/*
 * Groups the parts of a lot result: success and message text, a lock count, the rooms, the lot's
 * lock and scheduling details, and its comments.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;
import java.util.List;

public class LotDetails implements Serializable {
    String success = "", message = "", locks_count = "";
    /**
     * Unlike the string fields, rooms, lot and lot_comment have no initializer. They stay null
     * until set, so callers need a null check before iterating or reading them.
     */
    List<RoomList> rooms;
    LotLockDetails lot;
    List<LotCommentDetail> lot_comment;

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

    public List<RoomList> getRooms() {
        return rooms;
    }

    public void setRooms(List<RoomList> rooms) {
        this.rooms = rooms;
    }

    public String getLocks_count() {
        return locks_count;
    }

    public void setLocks_count(String locks_count) {
        this.locks_count = locks_count;
    }

    public LotLockDetails getLot() {
        return lot;
    }

    public void setLot(LotLockDetails lot) {
        this.lot = lot;
    }

    public List<LotCommentDetail> getLot_comment() {
        return lot_comment;
    }

    public void setLot_comment(List<LotCommentDetail> lot_comment) {
        this.lot_comment = lot_comment;
    }
}
