/*
 * Holds the reply status and, nested in Data, the address of the generated lot PDF. Read it as
 * getData().getUrl(), after checking data for null.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

/**
 * createLotPDF reply. data has no initial value, so getData returns null until set.
 */
public class VOGetCreateLotPDF implements Serializable {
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
     * Static, so it can be built on its own when the reply is parsed.
     */
    public static class Data implements Serializable {
        String url = "";

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
