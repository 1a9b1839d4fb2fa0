package com.braratro.securewindow.vo;

import java.io.Serializable;

/**
 * One image of a lock, an element of WindowDetails.lockImages.
 */
public class LockImagesVO implements Serializable {
    String imageUrl = "";

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
