/*
 * Wraps a list of WindowDetails. The list has no initializer, so it is null until setWindowDetails
 * runs, and the getter returns the stored list itself.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;
import java.util.List;

public class LockDetails implements Serializable {

    List<WindowDetails> windowDetails;

    public List<WindowDetails> getWindowDetails() {
        return windowDetails;
    }

    public void setWindowDetails(List<WindowDetails> windowDetails) {
        this.windowDetails = windowDetails;
    }
}
