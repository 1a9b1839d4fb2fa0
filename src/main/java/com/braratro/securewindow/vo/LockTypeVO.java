/*
 * Holds a lock type's id and name as strings; both are empty until set.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

public class LockTypeVO implements Serializable {
    String lock_type_id = "", name = "";

    public String getLock_type_id() {
        return lock_type_id;
    }

    public void setLock_type_id(String lock_type_id) {
        this.lock_type_id = lock_type_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
