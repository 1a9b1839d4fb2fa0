package com.braratro.securewindow;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braratro.securewindow.helper.Constant;
import com.braratro.securewindow.helper.DBHelper;
import com.braratro.securewindow.helper.URLCLASS;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;

import webstub.WebServiceStub;

/* plays the host's part for tests and the start: the device folder, the web service stand-in and the main looper */
public class TestHost {

    public static final File DATABASES = new File("/data/data/com.braratro.securewindow/databases");
    public static WebServiceStub server;
    /* DBHelper's folder is one for the whole machine, as a device has one: a run holds it until its JVM ends,
     * so that two runs beside each other take turns instead of sharing one database */
    static final FileLock DEVICE = holdDevice();

    /* on a device (a "Dalvik" VM) Retrofit hands its answers to the main looper; it picks its platform once, on first use */
    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
    }

    static FileLock holdDevice() {
        DATABASES.mkdirs();
        try {
            return FileChannel.open(new File(DATABASES.getParentFile(), "device.lock").toPath(),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        } catch (OverlappingFileLockException heldByThisRun) {
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return activity;
    }

    /* plays the device's media store, which Robolectric lacks: each inserted image is a file in Pictures, its row answers the file's path */
    public static class MediaStoreHost extends ContentProvider {
        int next;

        File file(Uri uri) {
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            pictures.mkdirs();
            return new File(pictures, ContentUris.parseId(uri) + ".jpg");
        }

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, ++next); }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return file(uri).exists() ? 1 : 0; }
        @Override public int delete(Uri uri, String where, String[] args) { return file(uri).delete() ? 1 : 0; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            if (file(uri).exists()) row.addRow(new Object[]{file(uri).getAbsolutePath()});
            return row;
        }
    }

    /* the screen shown in MainActivity's container */
    public static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_relative_fragment_container);
    }

    public static List<LinkedHashMap<String, String>> rows(MainActivity activity, String sql) {
        return new DBHelper(activity).read(sql).get_Listholder();
    }

    /* a call of the stand-in's own API, as another installer's device would make it; answers its JSON */
    public static JsonObject post(String call, String... pairs) throws IOException {
        JsonObject body = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) body.addProperty(pairs[i], pairs[i + 1]);
        Request request = new Request.Builder().url(server.baseUrl() + call)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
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
