package com.braratro.securewindow;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braratro.securewindow.helper.Constant;
import com.braratro.securewindow.helper.URLCLASS;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import retrofit2.Retrofit;

import webstub.WebServiceStub;

/* plays the host's part for tests and the start: the device folder, the web service stand-in and the main looper */
public class TestHost {

    public static final File DATABASES = new File("/data/data/com.braratro.securewindow/databases");
    public static WebServiceStub server;

    /* on a device (a "Dalvik" VM) Retrofit hands its answers to the main looper; it picks its platform once, on first use */
    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
    }

    /* DBHelper's fixed folder exists, as on a device, and starts empty */
    public static void prepareDevice() {
        DATABASES.mkdirs();
        File[] old = DATABASES.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
    }

    /* a fresh stand-in, with both of the app's base URLs pointed at it */
    public static WebServiceStub startServer() throws IOException {
        if (server != null) {
            server.stop();
        }
        server = WebServiceStub.start();
        Constant.MAIN_URL = server.baseUrl();
        URLCLASS.MAIN_URL = server.baseUrl();
        return server;
    }

    /* starts the app from its launcher on a clean device against a fresh stand-in */
    public static MainActivity launch() throws IOException {
        prepareDevice();
        startServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /* runs the main looper until the condition holds (answers from the stand-in arrive on it), for ten seconds at most */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    /* the texts a user sees on the screen, one line per shown view */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) {
                text.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(screenText(group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}
