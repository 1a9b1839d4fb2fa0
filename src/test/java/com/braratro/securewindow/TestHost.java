package com.braratro.securewindow;

import java.io.File;

/* what runs the app here plays the device's part: DBHelper's fixed folder exists and starts empty */
public class TestHost {

    public static final File DATABASES = new File("/data/data/com.braratro.securewindow/databases");

    public static void prepareDevice() {
        DATABASES.mkdirs();
        File[] old = DATABASES.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
    }
}
