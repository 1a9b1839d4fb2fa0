package com.braratro.securewindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* the start (README): runs the app from its launcher against the stand-in and prints its first screen */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = TestHost.launch();
        System.out.println("Web service stand-in at " + TestHost.server.baseUrl());
        System.out.println("First screen:\n" + TestHost.screenText(activity.getWindow().getDecorView()));
    }
}
