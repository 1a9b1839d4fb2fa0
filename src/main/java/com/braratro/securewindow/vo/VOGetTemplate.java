/*
 * Holds only the template list, with no success or message fields. A reply without a templates key
 * leaves the empty list in place.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply to getTemplate. templates starts empty, not null.
 */
public class VOGetTemplate implements Serializable {
    ArrayList<VOGetTemplateItem> templates = new ArrayList<>();

    public ArrayList<VOGetTemplateItem> getTemplates() {
        return templates;
    }

    public void setTemplates(ArrayList<VOGetTemplateItem> templates) {
        this.templates = templates;
    }
}
