/*
 * Carries one lot comment along with the credentials: its author, the two visit flags, the text
 * and its date. The flags and the date are strings in whatever form the caller chooses; nothing is
 * checked here. For an add, lot_comment_id keeps "" and is still sent as an empty string.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

/**
 * addLotComment and updateLotComment request. lot_comment_id is set only for an update.
 */
public class VOPutAddLotComment implements Serializable {
    /**
     * The author, flag, text and date keys match those of LotCommentDetail, so a comment read from
     * the lot details can be copied field by field into an update.
     */
    String lot_id = "", email = "", auth_code = "", installer_id = "", is_knockondoor = "",
            is_letterleft = "", comment = "", comment_date = "", lot_comment_id = "";

    public String getLot_id() {
        return lot_id;
    }

    public void setLot_id(String lot_id) {
        this.lot_id = lot_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAuth_code() {
        return auth_code;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }

    public String getInstaller_id() {
        return installer_id;
    }

    public void setInstaller_id(String installer_id) {
        this.installer_id = installer_id;
    }

    public String getIs_knockondoor() {
        return is_knockondoor;
    }

    public void setIs_knockondoor(String is_knockondoor) {
        this.is_knockondoor = is_knockondoor;
    }

    public String getIs_letterleft() {
        return is_letterleft;
    }

    public void setIs_letterleft(String is_letterleft) {
        this.is_letterleft = is_letterleft;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment_date() {
        return comment_date;
    }

    public void setComment_date(String comment_date) {
        this.comment_date = comment_date;
    }

    public String getLot_comment_id() {
        return lot_comment_id;
    }

    public void setLot_comment_id(String lot_comment_id) {
        this.lot_comment_id = lot_comment_id;
    }
}
