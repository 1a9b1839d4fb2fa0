/*
 * Holds one comment as the lot details reply gives it. It records who wrote it (installer id and
 * name), the text and its date, and two flags for a door knock and a letter left. Every value, the
 * id and date included, is a string, so nothing is parsed here. A key absent from the reply keeps
 * the "" default.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

/**
 * One installer comment of a lot, an element of LotDetails.lot_comment. The is_ flags are text.
 */
public class LotCommentDetail implements Serializable {
    /**
     * comment_date is plain text; no format is checked here.
     */
    String lot_installer_comment_id = "", installer_id = "", installer_name = "", comment = "",
            comment_date = "", is_knockondoor = "", is_letterleft = "";

    public String getLot_installer_comment_id() {
        return lot_installer_comment_id;
    }

    public void setLot_installer_comment_id(String lot_installer_comment_id) {
        this.lot_installer_comment_id = lot_installer_comment_id;
    }

    public String getInstaller_id() {
        return installer_id;
    }

    public void setInstaller_id(String installer_id) {
        this.installer_id = installer_id;
    }

    public String getInstaller_name() {
        return installer_name;
    }

    public void setInstaller_name(String installer_name) {
        this.installer_name = installer_name;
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
}
