/*
 * Both values are plain strings. template_type is not limited to a fixed set here, so grouping
 * templates by type is left to the code that reads them.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

/**
 * One comment template: its type and text.
 */
public class VOGetTemplateItem implements Serializable {
    String template_type = "", template_text = "";

    public String getTemplate_type() {
        return template_type;
    }

    public void setTemplate_type(String template_type) {
        this.template_type = template_type;
    }

    public String getTemplate_text() {
        return template_text;
    }

    public void setTemplate_text(String template_text) {
        this.template_text = template_text;
    }
}
