/*
 * Pairs local and server ids for a lock and for its lot, all held as strings.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

public class LockServiceVO implements Serializable {
    /**
     * Each id defaults to an empty string, so an unset server id can't be told apart from one
     * explicitly set to empty.
     */
    String mLocalLockId = "", mServerLockId = "", mLocalLotId = "", mServerLotId = "";

    public String getmLocalLockId() {
        return mLocalLockId;
    }

    public void setmLocalLockId(String mLocalLockId) {
        this.mLocalLockId = mLocalLockId;
    }

    public String getmServerLockId() {
        return mServerLockId;
    }

    public void setmServerLockId(String mServerLockId) {
        this.mServerLockId = mServerLockId;
    }

    public String getmLocalLotId() {
        return mLocalLotId;
    }

    public void setmLocalLotId(String mLocalLotId) {
        this.mLocalLotId = mLocalLotId;
    }

    public String getmServerLotId() {
        return mServerLotId;
    }

    public void setmServerLotId(String mServerLotId) {
        this.mServerLotId = mServerLotId;
    }
}
