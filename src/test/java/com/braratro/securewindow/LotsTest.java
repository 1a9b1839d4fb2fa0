/*
 * Runs the Lots flow of MainActivity under Robolectric against the HTTP server that TestHost runs.
 * Each test starts a new installation from the dashboard and seeds lots, rooms, locks and comments
 * straight on that server through TestHost.post. It then refreshes and drives the screens with
 * clicks, swipes and dialog buttons. Assertions compare what the screens show, what the server
 * received and what DBHelper's tables hold. startInstallation sets the static activity field,
 * which most helpers read, so openLots or startInstallation has to run first in a test; settle
 * joins the steps by waiting for the wanted fragment and for no progress HUD.
 */
package com.braratro.securewindow;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braratro.securewindow.fragment.FragmentAddLots;
import com.braratro.securewindow.fragment.FragmentAddRooms;
import com.braratro.securewindow.fragment.FragmentAddScheduleComment;
import com.braratro.securewindow.fragment.FragmentExportCertificate;
import com.braratro.securewindow.fragment.FragmentLotFinished;
import com.braratro.securewindow.fragment.FragmentPDFSend;
import com.braratro.securewindow.fragment.FragmentSaveComplexOptions;
import com.braratro.securewindow.fragment.FragmentStartNewInstallation;
import com.braratro.securewindow.helper.DBHelper;
import com.braratro.securewindow.helper.PreferenceHelper;
import com.braratro.securewindow.view.ProgressHUD;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/* the Lots screen, the lot editor, its schedule popup and the comment screen; a tall
 * screen, so that every row of the room lists is laid out */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class LotsTest {

    /**
     * Helpers that touch screens, tables or the open installation read this field, so it has to be
     * set by startInstallation before any of them runs in a test.
     */
    static MainActivity activity;

    /**
     * A call counts as pending while any ProgressHUD is still showing; dialogs that were shown and
     * later dismissed stay in Robolectric's list but fail isShowing, so they do not count.
     */
    static boolean busy() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressHUD && dialog.isShowing()) return true;
        return false;
    }

    /* waits until that screen is shown and its calls have been answered */
    static <T extends Fragment> T settle(Class<T> screen) throws Exception {
        // Both conditions are needed: the fragment can be in place while its own web calls are
        // still running, and a HUD can close before the next screen's transaction has run.
        TestHost.waitFor(() -> screen.isInstance(TestHost.shown(activity)) && !busy());
        return screen.cast(TestHost.shown(activity));
    }

    static String s(JsonObject o, String key) {
        // A missing key reads as an empty string, so a check on an absent field fails on its value
        // instead of throwing.
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /* a lot of that installation on the stand-in; answers its lot_id */
    static String lot(String installation, String number, String from, String to) throws IOException {
        // The times go to the server as given; lot(String) passes empty strings for both.
        // locks_not_require is always N here, so each seeded lot starts out needing locks.
        return s(TestHost.post("addLot", "installation_id", installation, "lot_number", number, "preferred_time", from,
                "to_datetime", to, "locks_not_require", "N"), "lot_id");
    }

    static String lot(String number) throws IOException {
        // Uses the server id of the installation the activity has open, so it only works after
        // startInstallation has created that installation.
        return lot(activity.mFieldInstallations_ServerID, number, "", "");
    }

    static void complete(String lotId) throws IOException {
        // Saves the lot with a resident email and zero locks, which the Lots list then shows as
        // Completed; the app sees the change only after a refresh.
        TestHost.post("saveLot", "lot_id", lotId, "resident_email", "owner@fit.test", "installer_comment", "", "lock_count", "0");
    }

    static String room(String lotId, String typeId, String status) throws IOException {
        return s(TestHost.post("addRoom", "lot_id", lotId, "room_type_id", typeId, "status", status), "room_id");
    }

    /* lot 12 with a completed Bedroom of two locks and a Kitchen in progress; answers lot, bedroom, kitchen ids */
    static String[] lotWithRooms() throws IOException {
        String lotId = lot("12");
        // Room type 1 shows as Bedroom and 3 as Kitchen, and status 1 as Completed and 0 as In
        // Progress, as the row texts in the tests below confirm.
        String bedroom = room(lotId, "1", "1"), kitchen = room(lotId, "3", "0");
        // Two locks of type 1 on the bedroom give the Number of Locks : 2 that its row shows; the
        // kitchen has no lock, so it shows 0.
        TestHost.post("addLock", "room_id", bedroom, "lock_type_id", "1", "n_lock_installed", "2", "status", "1");
        return new String[]{lotId, bedroom, kitchen};
    }

    static List<LinkedHashMap<String, String>> table(String name) {
        // Reads the app's own database through TestHost.rows, each row a map from column name to
        // stored value.
        return TestHost.rows(activity, "SELECT * FROM " + name);
    }

    /**
     * Sets the text directly rather than sending key events.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /**
     * The decor view holds every view of the activity window, so an id can be found in whichever
     * fragment is shown.
     */
    static View screen() {
        return activity.getWindow().getDecorView();
    }

    /* starts the app and a new installation from the New installation screen: the Lots screen opens */
    static void startInstallation() throws Exception {
        activity = TestHost.launch();
        // The room types are awaited first, so their download is stored before the form is
        // submitted.
        TestHost.waitFor(() -> table(DBHelper.mTableRoomTypes).size() == 4);
        type(screen(), R.id.fragment_dashboard_building_address, "12 Harbour St");
        type(screen(), R.id.fragment_dashboard_start_plan, "SP 4411");
        // Submitting with an address and a plan creates the installation on the server and opens
        // the Lots screen, which openLots then awaits.
        click(screen(), R.id.fragment_dashboard_btn_start_new_installation);
    }

    static FragmentAddLots openLots() throws Exception {
        startInstallation();
        return settle(FragmentAddLots.class);
    }

    static FragmentAddLots refresh() throws Exception {
        // The toolbar refresh icon reloads the Lots list; settle waits for the reload to finish
        // before the caller reads rows.
        activity.mImageViewRefresh.performClick();
        return settle(FragmentAddLots.class);
    }

    /* the rows a list shows */
    static List<View> rows(RecyclerView list) {
        // Pending layout and posted work are run first, so rows bound by the last change have
        // their holders.
        TestHost.idle();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Positions with no view holder are left out, so the result can be shorter than the
            // adapter's item count.
            if (holder != null) rows.add(holder.itemView);
        }
        return rows;
    }

    static List<View> rows(View root, int listId) {
        return rows((RecyclerView) root.findViewById(listId));
    }

    static List<String> texts(List<View> rows) {
        List<String> texts = new ArrayList<>();
        // Newlines become spaces so that a row reads as one line, for example a lot row as 1
        // (01-05-30 09:00 - 10:30) In Progress.
        for (View row : rows) texts.add(TestHost.screenText(row).trim().replace('\n', ' '));
        return texts;
    }

    static View row(View root, int listId, String text) {
        for (View row : rows(root, listId))
            if (TestHost.screenText(row).startsWith(text + "\n")) return row;
        // The failure lists the texts of all rows, so a wrong label shows what the list held
        // instead.
        throw new AssertionError("no row " + text + " in " + texts(rows(root, listId)));
    }

    static View lotRow(String number) {
        return row(screen(), R.id.fragment_add_lots_recycler, number);
    }

    static FragmentStartNewInstallation openLot(String number) throws Exception {
        // Clicks the row's clickable area; for an in-progress lot this opens the lot editor, while
        // a completed lot opens its certificate instead.
        click(lotRow(number), R.id.raw_lots_relative);
        return settle(FragmentStartNewInstallation.class);
    }

    static AlertDialog alert() {
        // Robolectric keeps the most recently created alert even after it is dismissed, so message
        // reads the last alert the app built.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message() {
        return Shadows.shadowOf(alert()).getMessage().toString();
    }

    static void answerYes() {
        // The positive button confirms; idling afterwards runs whatever the answer posts before
        // the test goes on.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
    }

    /* drags the row's surface to the left, as a finger does, to show its delete button */
    static void swipe(View row) {
        // The drag starts 10px in from the right edge at mid-height and moves left 60px a step,
        // 240px in all by the up event; on a 400px wide row it goes from x 390 to x 150.
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() - 10, y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++)
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x - step * 60, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - 240, y, 0));
    }

    static void pickDate(int year, int month, int day) {
        // The month is zero-based as DatePickerDialog takes it: pickDate(2030, 4, 1) is 1 May
        // 2030, which the screens show as 01-05-30 and send as 2030-05-01.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
    }

    static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hours are on the 24-hour clock: pickTime(17, 45) gives 17:45.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
    }

    static Dialog openSchedule() {
        click(screen(), R.id.fragment_start_new_installation_btn_schedule);
        // The popup is the latest dialog right after the click; the pickers it opens become the
        // latest in turn, so callers keep the returned reference to reach the popup again.
        return ShadowDialog.getLatestDialog();
    }

    static View of(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    static int iconOf(View row) {
        // Compares the resource id the drawable was created from, which lets a test tell
        // R.drawable.icon_error from R.drawable.arrow on a lot row.
        return Shadows.shadowOf(((ImageView) row.findViewById(R.id.raw_lots_img_arrow)).getDrawable()).getCreatedFromResId();
    }

    /* lot number's lot on the stand-in with a lock whose photo waits on the device for its upload */
    static void pendingPhoto(String number) throws IOException {
        String lotId = lot(number);
        // A completed room of type 2 with one lock of type 2; the server's lock_id is kept for the
        // image row below.
        String lockId = s(TestHost.post("addLock", "room_id", room(lotId, "2", "1"), "lock_type_id", "2", "n_lock_installed", "1"), "lock_id");
        File photo = new File(activity.getCacheDir(), "window.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A few bytes are enough: the file only has to exist for the upload to read it.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        ContentValues image = new ContentValues();
        // The image row carries the server lock and lot ids, so the upload can be matched to the
        // lot whose row is tapped.
        image.put(DBHelper.mFieldLockImages_FkLockId, "1");
        image.put(DBHelper.mFieldLockImages_ServerLockId, lockId);
        image.put(DBHelper.mFieldLockImages_ServerLotId, lotId);
        // The url column holds a local file path, that of the file just written to the cache
        // directory.
        image.put(DBHelper.mFieldLockImages_LockImageURL, photo.getPath());
        // SyncDone 0 keeps the photo waiting; the upload test waits for it to turn to 1, and the
        // failure test checks that it stays 0.
        image.put(DBHelper.mFieldLockImages_SyncDone, "0");
        new DBHelper(activity).insertRecord(DBHelper.mTableLockImages, image);
    }

    /* a lot of the open installation that only the device holds */
    static void storeLot(String number) {
        // The row goes only into the device's lots table, with no server lot id, so it can appear
        // in the list only when the Lots screen reads the device.
        ContentValues lot = new ContentValues();
        lot.put(DBHelper.mFieldLots_LotNumber, number);
        lot.put(DBHelper.mFieldLots_ServerInstallationID, activity.mFieldInstallations_ServerID);
        lot.put(DBHelper.mFieldLots_LotStatus, "0");
        lot.put(DBHelper.mFieldLots_PreferredTime, "");
        new DBHelper(activity).insertRecord(DBHelper.mTableLots, lot);
    }

    /* the service out of order: its port answers every call with 503 until the returned server stops */
    static HttpServer outOfService() throws IOException {
        // The new server takes the port of TestHost.server so the app's base url reaches it; the
        // old server is stopped first to free that port.
        int port = URI.create(TestHost.server.baseUrl()).getPort();
        TestHost.server.stop();
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        down.createContext("/", exchange -> {
            // A length of -1 sends the 503 status with no body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        return down;
    }

    static ConnectivityManager network() {
        // Its Robolectric shadow lets a test clear the active network so that the app works as
        // offline.
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void listsTheLotsOnFirstOpenInPreferredTimeOrderAndReloadsOnRefresh() throws Exception {
        startInstallation();
        // the lots arrive on the stand-in while its answer to the new installation waits on the main looper
        for (int i = 0; i < 500 && TestHost.server.installations().isEmpty(); i++) Thread.sleep(20);
        // The lots have to be added to the installation id that the server assigned, read back
        // from its record.
        String installation = s(TestHost.server.installations().get(0), "installation_id");
        // Added in the order 3, 1, 2, so that the list's order 1, 2, 3 can only come from sorting
        // by preferred time.
        lot(installation, "3", "2030-05-03 08:00:00", "2030-05-03 09:00:00");
        lot(installation, "1", "2030-05-01 09:00:00", "2030-05-01 10:30:00");
        complete(lot(installation, "2", "2030-05-02 13:00:00", ""));

        settle(FragmentAddLots.class);
        // Times show as dd-MM-yy HH:mm and an empty end as NA: lot 2 at 2030-05-02 13:00 with no
        // end becomes 02-05-30 13:00 - NA.
        assertEquals(Arrays.asList("1 (01-05-30 09:00 - 10:30) In Progress", "2 (02-05-30 13:00 - NA) Completed",
                "3 (03-05-30 08:00 - 09:00) In Progress"), texts(rows(screen(), R.id.fragment_add_lots_recycler)));
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_add_lots_txt_lots_empty).getVisibility());
        // the number and time column ends where the status begins; Robolectric gives a text a pixel a
        // character, so a narrow row is where the two would meet
        View row = lotRow("1");
        // Width fixed at 100px, height left unspecified, so the row takes the height its content
        // needs at that width.
        row.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 100, row.getMeasuredHeight());
        int status = row.findViewById(R.id.raw_lots_txt_status).getLeft();
        assertTrue(row.findViewById(R.id.raw_lots_txt_lotnumber).getRight() <= status);
        assertTrue(row.findViewById(R.id.raw_lots_txt_name).getRight() <= status);
        assertEquals(3, table(DBHelper.mTableLots).size());
        // The templates load apart from the lot list, so they are awaited before their list is
        // checked.
        TestHost.waitFor(() -> activity.mVoGetTemplate != null);
        assertFalse(activity.mVoGetTemplate.getTemplates().isEmpty());

        // Lot 0, earlier than all the others, must come first after the refresh, which shows that
        // the reloaded list is sorted too.
        lot(installation, "0", "2030-04-30 07:00:00", "");
        refresh();
        assertEquals("0 (30-04-30 07:00 - NA) In Progress", texts(rows(screen(), R.id.fragment_add_lots_recycler)).get(0));
        assertEquals(4, rows(screen(), R.id.fragment_add_lots_recycler).size());
    }

    @Test
    public void addsALotAndOpensItsRoomsScreen() throws Exception {
        openLots();
        click(screen(), R.id.fragment_add_lots_txt_lots);
        settle(FragmentStartNewInstallation.class);
        click(screen(), R.id.fragment_start_new_installation_txt_room);
        // Without a lot number the Rooms button is refused with this alert.
        assertEquals("Please enter lot number", message());

        type(screen(), R.id.fragment_start_new_installation_txt_lotnumber, "14B");
        click(screen(), R.id.fragment_start_new_installation_txt_room);
        settle(FragmentAddRooms.class);
        // Opening the rooms screen creates the lot on the server first; its lot_id then sits both
        // on the activity and in the device's lots table.
        JsonObject lot = TestHost.server.lots().get(0);
        assertEquals("14B", s(lot, "lot_number"));
        assertEquals(activity.mFieldInstallations_ServerID, s(lot, "installation_id"));
        assertEquals(s(lot, "lot_id"), activity.mFieldLots_ServerLotID);
        LinkedHashMap<String, String> row = table(DBHelper.mTableLots).get(0);
        assertEquals("14B", row.get(DBHelper.mFieldLots_LotNumber));
        assertEquals(s(lot, "lot_id"), row.get(DBHelper.mFieldLots_ServerLotID));
        // mFieldLots_LotID holds the device row id, unlike mFieldLots_ServerLotID.
        assertEquals(row.get(DBHelper.mFieldLots_LotID), activity.mFieldLots_LotID);
    }

    @Test
    public void addsANewLotBeforeItsRoomsAfterTheLocksSwitchWasAnswered() throws Exception {
        openLots();
        click(screen(), R.id.fragment_add_lots_txt_lots);
        settle(FragmentStartNewInstallation.class);
        type(screen(), R.id.fragment_start_new_installation_txt_lotnumber, "8");
        // The locks switch asks whether locks are not required; the negative answer keeps them
        // required, and the lot still has to be created when the rooms screen opens.
        click(screen(), R.id.fragment_start_new_installation_imageview_switch);
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        click(screen(), R.id.fragment_start_new_installation_txt_room);
        settle(FragmentAddRooms.class);
        assertEquals(s(TestHost.server.lots().get(0), "lot_id"), activity.mFieldLots_ServerLotID);
    }

    @Test
    public void opensALotWithItsRoomsAndCommentsAndARoomFromIt() throws Exception {
        openLots();
        String[] ids = lotWithRooms();
        // A comment seeded on the server must reach the device's comments table when the lot
        // opens, with its email in the installer name column.
        TestHost.post("addLotComment", "lot_id", ids[0], "installer_id", "99", "email", "bob@fit.test", "comment", "Nobody home",
                "comment_date", "2030-04-20 10:00", "is_knockondoor", "1", "is_letterleft", "0");
        refresh();
        openLot("12");

        View rooms = screen();
        // Each room row shows its type name, its lock count and its status.
        assertEquals(Arrays.asList("Bedroom Number of Locks : 2 Completed", "Kitchen Number of Locks : 0 In Progress"),
                texts(rows(rooms, R.id.fragment_start_new_installation_recycler)));
        List<LinkedHashMap<String, String>> stored = table(DBHelper.mTableRooms);
        assertEquals(2, stored.size());
        assertEquals(ids[1], stored.get(0).get(DBHelper.mFieldRooms_ServerRoomID));
        // Stored rooms point at the device lot id that the activity holds, not at the server lot
        // id.
        assertEquals(activity.mFieldLots_LotID, stored.get(0).get(DBHelper.mFieldRooms_FkLotID));
        LinkedHashMap<String, String> comment = table(DBHelper.mTableLotComments).get(0);
        assertEquals("Nobody home", comment.get(DBHelper.mFieldComments_Comments));
        assertEquals("bob@fit.test", comment.get(DBHelper.mFieldComments_InstallerName));

        // Tapping a room row opens that room on the rooms screen, with its server id and type name
        // set on the activity.
        click(row(rooms, R.id.fragment_start_new_installation_recycler, "Bedroom"), R.id.raw_rooms_relative);
        settle(FragmentAddRooms.class);
        assertEquals(ids[1], activity.mFieldRooms_ServerRoomID);
        assertEquals("Bedroom", activity.mFieldRoomTypes_Name);
        assertTrue(activity.isFromLock);
    }

    @Test
    public void schedulesAVisitForANewLotThenChangesItAndCallsTheContact() throws Exception {
        openLots();
        click(screen(), R.id.fragment_add_lots_txt_lots);
        settle(FragmentStartNewInstallation.class);
        type(screen(), R.id.fragment_start_new_installation_txt_lotnumber, "7A");
        // The schedule popup is used on a lot that has only a number on the screen so far, with
        // nothing on the server yet.
        Dialog schedule = openSchedule();
        click(of(schedule), R.id.raw_schedule_popup_button_date);
        pickDate(2030, 4, 1);
        click(of(schedule), R.id.raw_schedule_popup_button_from_time);
        pickTime(9, 30);
        click(of(schedule), R.id.raw_schedule_popup_button_to_time);
        pickTime(11, 15);
        type(of(schedule), R.id.raw_schedule_popup_edittext_poc, "Mrs Lee");
        type(of(schedule), R.id.raw_schedule_popup_edittext_phone_number, "0400111222");
        click(of(schedule), R.id.raw_schedule_popup_save);
        // Saving the schedule of a new lot creates it on the server, carrying the times, the
        // contact and the phone.
        TestHost.waitFor(() -> !busy() && !TestHost.server.lots().isEmpty());
        JsonObject lot = TestHost.server.lots().get(0);
        assertEquals("7A", s(lot, "lot_number"));
        // startsWith lets the sent value carry seconds after the minutes.
        assertTrue(s(lot, "preferred_time"), s(lot, "preferred_time").startsWith("2030-05-01 09:30"));
        assertTrue(s(lot, "to_datetime").startsWith("2030-05-01 11:15"));
        assertEquals("Mrs Lee", s(lot, "person_of_contact"));
        assertEquals("0400111222", s(lot, "phone_number"));
        assertTrue(TestHost.shown(activity) instanceof FragmentStartNewInstallation);

        // opened again in the same visit, the popup keeps the date, and Save sends it again
        schedule = openSchedule();
        assertEquals("01-05-30", text(of(schedule), R.id.raw_schedule_popup_button_date));
        click(of(schedule), R.id.raw_schedule_popup_save);
        TestHost.waitFor(() -> !busy());
        assertTrue(s(TestHost.server.lots().get(0), "preferred_time").startsWith("2030-05-01 09:30"));

        // Going back and reopening the lot makes the popup fill its fields from the lot as stored,
        // not from values left over from the first visit.
        activity.mImageViewBack.performClick();
        settle(FragmentAddLots.class);
        openLot("7A");
        schedule = openSchedule();
        View popup = of(schedule);
        assertEquals("01-05-30", text(popup, R.id.raw_schedule_popup_button_date));
        assertEquals("09:30", text(popup, R.id.raw_schedule_popup_button_from_time));
        assertEquals("11:15", text(popup, R.id.raw_schedule_popup_button_to_time));
        assertEquals("Mrs Lee", text(popup, R.id.raw_schedule_popup_edittext_poc));
        assertEquals("0400111222", text(popup, R.id.raw_schedule_popup_edittext_phone_number));
        click(of(schedule), R.id.raw_schedule_popup_button_to_time);
        pickTime(12, 0);
        type(of(schedule), R.id.raw_schedule_popup_edittext_phone_number, "0400999888");
        // The call icon dials the number now in the phone field, the edited one, before any save.
        click(of(schedule), R.id.raw_schedule_popup_imageview_call);
        Intent dial = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0400999888", dial.getDataString());

        click(of(schedule), R.id.raw_schedule_popup_save);
        // Waiting on the new phone number at the server tells this save apart from the two earlier
        // ones.
        TestHost.waitFor(() -> !busy() && s(TestHost.server.lots().get(0), "phone_number").equals("0400999888"));
        lot = TestHost.server.lots().get(0);
        // The start time stays at 09:30 while only the end time moves to 12:00.
        assertTrue(s(lot, "preferred_time").startsWith("2030-05-01 09:30"));
        assertTrue(s(lot, "to_datetime").startsWith("2030-05-01 12:00"));
    }

    @Test
    public void addsEditsAndReadsTheCommentsOfALot() throws Exception {
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setEmail("ann@fit.test");
        openLots();
        String lotId = lot("12");
        TestHost.post("addLotComment", "lot_id", lotId, "installer_id", "99", "email", "bob@fit.test", "comment", "Nobody home",
                "comment_date", "2030-04-20 10:00", "is_knockondoor", "1", "is_letterleft", "0");
        refresh();
        openLot("12");
        Dialog schedule = openSchedule();
        // Each comment row shows its author's email.
        assertEquals(Arrays.asList("bob@fit.test's comment"), texts(rows(of(schedule), R.id.raw_schedule_popup_recycler)));

        click(of(schedule), R.id.raw_schedule_popup_txt_comment);
        settle(FragmentAddScheduleComment.class);
        // The date field opens a date picker and then a time picker, and writes the result as
        // yyyy-MM-dd HH:mm.
        click(screen(), R.id.fragment_add_schedule_comment_edittext_date_and_time);
        pickDate(2030, 4, 2);
        pickTime(17, 45);
        assertEquals("2030-05-02 17:45", text(screen(), R.id.fragment_add_schedule_comment_edittext_date_and_time));
        // Save with no comment text is refused, and the server still holds only the seeded
        // comment.
        activity.mTextViewSave.performClick();
        assertEquals("Please enter comment.", message());
        assertEquals(1, TestHost.server.comments().size());

        // The knocked-on-door toggle sends is_knockondoor as 1; the letter-left toggle is
        // untouched, so it goes as 0.
        click(screen(), R.id.fragment_add_schedule_comment_relative_knocked_ondoor);
        type(screen(), R.id.fragment_add_schedule_comment_edittext_comment, "No answer, card left");
        activity.mTextViewSave.performClick();
        settle(FragmentStartNewInstallation.class);
        JsonObject added = TestHost.server.comments().get(1);
        assertEquals("No answer, card left", s(added, "comment"));
        assertEquals("2030-05-02 17:45", s(added, "comment_date"));
        assertEquals("1", s(added, "is_knockondoor"));
        assertEquals("0", s(added, "is_letterleft"));
        assertEquals("No answer, card left", table(DBHelper.mTableLotComments).get(1).get(DBHelper.mFieldComments_Comments));
        // The popup stays open under the comment screen, and on return its list holds the new
        // comment.
        assertTrue(schedule.isShowing());
        View popup = of(schedule);
        assertEquals(Arrays.asList("bob@fit.test's comment", "ann@fit.test's comment"), texts(rows(popup, R.id.raw_schedule_popup_recycler)));

        // A comment of the device user opens for editing, with Save shown and the text filled in.
        rows(popup, R.id.raw_schedule_popup_recycler).get(1).performClick();
        settle(FragmentAddScheduleComment.class);
        assertEquals(View.VISIBLE, activity.mTextViewSave.getVisibility());
        assertEquals("No answer, card left", text(screen(), R.id.fragment_add_schedule_comment_edittext_comment));
        type(screen(), R.id.fragment_add_schedule_comment_edittext_comment, "No answer, letter left");
        click(screen(), R.id.fragment_add_schedule_comment_relative_letter_left);
        activity.mTextViewSave.performClick();
        settle(FragmentStartNewInstallation.class);
        // The edit replaces the comment on the server: the count stays at two and the second now
        // has the new text and is_letterleft 1.
        assertEquals(2, TestHost.server.comments().size());
        assertEquals("No answer, letter left", s(TestHost.server.comments().get(1), "comment"));
        assertEquals("1", s(TestHost.server.comments().get(1), "is_letterleft"));

        // The comment written by another email opens read-only: Save hidden and the text field
        // disabled.
        rows(of(schedule), R.id.raw_schedule_popup_recycler).get(0).performClick();
        settle(FragmentAddScheduleComment.class);
        assertEquals(View.GONE, activity.mTextViewSave.getVisibility());
        assertFalse(activity.findViewById(R.id.fragment_add_schedule_comment_edittext_comment).isEnabled());
        assertEquals("Nobody home", text(screen(), R.id.fragment_add_schedule_comment_edittext_comment));
    }

    @Test
    public void deletesASwipedRoom() throws Exception {
        openLots();
        String[] ids = lotWithRooms();
        refresh();
        openLot("12");
        View kitchen = row(screen(), R.id.fragment_start_new_installation_recycler, "Kitchen");
        // The delete button lies under the row's surface until the swipe moves the surface aside.
        swipe(kitchen);
        assertTrue(kitchen.findViewById(R.id.row_lots_list_btn_delete).isShown());
        click(kitchen, R.id.row_lots_list_btn_delete);
        assertEquals("Are you sure want to delete this room ?", message());
        answerYes();
        // Waits until the server holds one room, so only the bedroom is left after the kitchen's
        // deletion.
        TestHost.waitFor(() -> !busy() && TestHost.server.rooms().size() == 1);
        assertEquals(ids[1], s(TestHost.server.rooms().get(0), "room_id"));
        assertEquals(Arrays.asList("Bedroom Number of Locks : 2 Completed"), texts(rows(screen(), R.id.fragment_start_new_installation_recycler)));
        assertEquals(1, table(DBHelper.mTableRooms).size());
        // The device's rooms table drops the kitchen too, keeping only the bedroom's server id.
        assertEquals(ids[1], table(DBHelper.mTableRooms).get(0).get(DBHelper.mFieldRooms_ServerRoomID));
    }

    @Test
    public void finishesALotWithoutLocksWithItsCommentAndRefusesPendingOrMissingRooms() throws Exception {
        openLots();
        lotWithRooms();
        String lotId = lot("15");
        refresh();
        openLot("12");
        // Lot 12 still has a kitchen in progress, so finishing it is refused.
        click(screen(), R.id.fragment_start_new_installation_btn_lotfinished);
        assertEquals("Please complete pending Rooms.", message());

        activity.mImageViewBack.performClick();
        settle(FragmentAddLots.class);
        openLot("15");
        // Lot 15 has no rooms: finishing is refused until locks are marked as not required.
        click(screen(), R.id.fragment_start_new_installation_btn_lotfinished);
        assertEquals("Please enter atleast one room to save lot.", message());
        click(screen(), R.id.fragment_start_new_installation_imageview_switch);
        assertEquals("Are you sure locks not required for this lot ?", message());
        answerYes();
        // Answering yes hides the room list and shows the comment field in its place.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_start_new_installation_card_list).getVisibility());
        assertTrue(activity.findViewById(R.id.fragment_start_new_installation_txt_comment).isShown());
        type(screen(), R.id.fragment_start_new_installation_txt_comment, "Owner declined locks");
        click(screen(), R.id.fragment_start_new_installation_btn_lotfinished);

        FragmentLotFinished finished = settle(FragmentLotFinished.class);
        // The finished screen gets LockNotRequired Y in its arguments, and the lot is saved on the
        // server with Y and the typed comment.
        assertEquals("Y", finished.getArguments().getString("LockNotRequired"));
        JsonObject lot = TestHost.server.lots().get(1);
        assertEquals(lotId, s(lot, "lot_id"));
        assertEquals("Y", s(lot, "locks_not_require"));
        assertEquals("Owner declined locks", s(lot, "lock_comment"));

        // none is required there: the app sends its blank image, kept in the device's media store
        click(screen(), R.id.fragment_lot_finished_txt_save_complex);
        settle(FragmentSaveComplexOptions.class);
        lot = TestHost.server.lots().get(1);
        // Saving the complex from the finished screen sets the lot's status to 1 on the server.
        assertEquals("1", s(lot, "lot_status"));
        // The signature url must serve a file with at least one byte from the server.
        try (InputStream signature = new URL(s(lot, "resident_signature_url")).openStream()) {
            assertTrue(signature.read(new byte[64]) > 0);
        }
    }

    @Test
    public void deletesASwipedLot() throws Exception {
        openLots();
        String keep = lot("1");
        lot("2");
        refresh();
        View second = lotRow("2");
        swipe(second);
        assertTrue(second.findViewById(R.id.row_lots_list_btn_delete).isShown());
        // The swiped second lot's delete button asks for confirmation before anything is sent.
        click(second, R.id.row_lots_list_btn_delete);
        assertEquals("Are you sure want to delete this lot ?", message());
        answerYes();
        // Waits until the server holds one lot; the one kept has to be the first, and the list and
        // device table must both have dropped the second.
        TestHost.waitFor(() -> !busy() && TestHost.server.lots().size() == 1);
        assertEquals(keep, s(TestHost.server.lots().get(0), "lot_id"));
        assertEquals(1, rows(screen(), R.id.fragment_add_lots_recycler).size());
        assertEquals(keep, table(DBHelper.mTableLots).get(0).get(DBHelper.mFieldLots_ServerLotID));
        assertEquals(1, table(DBHelper.mTableLots).size());
    }

    @Test
    public void opensTheCertificateOfACompletedLotMakingItWhenNoneIsStored() throws Exception {
        openLots();
        String lotId = lot("9");
        complete(lotId);
        refresh();
        // The certificate url comes from the server's record of the completed lot, after the
        // refresh.
        String url = s(TestHost.server.lots().get(0), "lot_certificate_url");
        // A completed lot opens the PDF screen with that url instead of the lot editor.
        click(lotRow("9"), R.id.raw_lots_relative);
        FragmentPDFSend pdf = settle(FragmentPDFSend.class);
        assertEquals(url, pdf.getArguments().getString("pdf_url"));
        assertTrue(pdf.getArguments().getBoolean("isFromLot"));
        assertEquals(lotId, activity.mFieldLots_ServerLotID);

        // the Lots screen read while offline from a lot stored without its certificate url
        activity.onBackPressed();
        settle(FragmentAddLots.class);
        ContentValues none = new ContentValues();
        none.put(DBHelper.mFieldLots_CertificateURL, "");
        // Blanks the certificate url of the stored lot; the refresh below runs offline, so the
        // server cannot fill it in again.
        new DBHelper(activity).updateRecord(DBHelper.mTableLots, none, null, null);
        NetworkInfo wifi = network().getActiveNetworkInfo();
        // With no active network the refresh reads the device's lots; the network comes back
        // before the tap, so the app can fetch the missing url.
        Shadows.shadowOf(network()).setActiveNetworkInfo(null);
        refresh();
        Shadows.shadowOf(network()).setActiveNetworkInfo(wifi);
        click(lotRow("9"), R.id.raw_lots_relative);
        pdf = settle(FragmentPDFSend.class);
        assertEquals(url, pdf.getArguments().getString("pdf_url"));
        // The url fetched on the tap is written back into the device's lot row.
        assertEquals(url, table(DBHelper.mTableLots).get(0).get(DBHelper.mFieldLots_CertificateURL));
    }

    @Test
    public void uploadsTheLotsPendingLockPhotosOnTap() throws Exception {
        openLots();
        pendingPhoto("4");
        refresh();
        // A lot with a photo still waiting for upload shows the error icon on its row.
        assertEquals(R.drawable.icon_error, iconOf(lotRow("4")));

        // Tapping such a lot uploads its waiting photos instead of opening it, so the Lots screen
        // stays.
        click(lotRow("4"), R.id.raw_lots_relative);
        TestHost.waitFor(() -> "1".equals(table(DBHelper.mTableLockImages).get(0).get(DBHelper.mFieldLockImages_SyncDone)));
        settle(FragmentAddLots.class);
        // The server's lock record lists the uploaded image url, which must match the lock image's
        // server url on the device; with nothing left waiting the row shows the arrow again.
        String url = TestHost.server.locks().get(0).getAsJsonArray("images").get(0).getAsString();
        assertEquals(url, table(DBHelper.mTableLockImages).get(0).get(DBHelper.mFieldLockImages_ServerLockImageURL));
        assertEquals(R.drawable.arrow, iconOf(lotRow("4")));
    }

    @Test
    public void savesTheComplexOnlyWithEveryLotCompletedAndOpensExport() throws Exception {
        openLots();
        click(screen(), R.id.fragment_add_lots_btn_save);
        // With no lots the save is refused.
        assertEquals("Please add at least one Lot to Save Complex.", message());
        complete(lot("1"));
        String pending = lot("2");
        refresh();
        click(screen(), R.id.fragment_add_lots_btn_save);
        // One lot still in progress refuses the save as well.
        assertEquals("To Save Complex, Please finish pending lot.", message());

        complete(pending);
        refresh();
        click(screen(), R.id.fragment_add_lots_btn_save);
        settle(FragmentSaveComplexOptions.class);
        // Back from the save options returns to Lots, where the export button opens the
        // certificate export.
        activity.onBackPressed();
        settle(FragmentAddLots.class);
        click(screen(), R.id.fragment_add_lots_btn_export_pdf);
        settle(FragmentExportCertificate.class);
    }

    @Test
    public void keepsAPendingLockPhotoWhoseUploadFailsAndFreesTheScreen() throws Exception {
        openLots();
        pendingPhoto("4");
        refresh();
        // the service out of order, then out of reach: the photo waits for the next tap each time
        HttpServer down = outOfService();
        click(lotRow("4"), R.id.raw_lots_relative);
        TestHost.waitFor(() -> !busy());
        // The failed upload leaves SyncDone at 0, and the HUD closes, so the screen can be used
        // again.
        assertEquals("0", table(DBHelper.mTableLockImages).get(0).get(DBHelper.mFieldLockImages_SyncDone));

        // With the 503 server stopped nothing listens on the port, so the next tap meets a refused
        // connection.
        down.stop(0);
        click(lotRow("4"), R.id.raw_lots_relative);
        TestHost.waitFor(() -> !busy());
        assertEquals("0", table(DBHelper.mTableLockImages).get(0).get(DBHelper.mFieldLockImages_SyncDone));
        assertEquals(R.drawable.icon_error, iconOf(lotRow("4")));
    }

    @Test
    public void listsTheLotsOnTheDeviceWhenTheServerListsNoneOrCannotBeReached() throws Exception {
        openLots();
        storeLot("5");
        // The server has no lots for this installation, so lot 5 can only come from the device.
        refresh();
        lotRow("5");
        storeLot("6");
        // With the server stopped the refresh cannot reach it, and both device-only lots are
        // listed.
        TestHost.server.stop();
        refresh();
        lotRow("5");
        lotRow("6");
    }

    @Test
    public void tellsWhyALotWasNotFinished() throws Exception {
        openLots();
        String lotId = lot("15");
        refresh();
        openLot("15");
        click(screen(), R.id.fragment_start_new_installation_imageview_switch);
        // Marking locks as not required lets lot 15 be finished without rooms, so the finish
        // reaches the server.
        answerYes();
        // another installer has removed the lot meanwhile; then the service is out of reach
        TestHost.post("deleteLotItem", "lot_id", lotId);
        click(screen(), R.id.fragment_start_new_installation_btn_lotfinished);
        TestHost.waitFor(() -> !busy());
        // The server's answer for the removed lot is shown to the user as an alert.
        assertEquals("No lot found.", message());

        TestHost.server.stop();
        click(screen(), R.id.fragment_start_new_installation_btn_lotfinished);
        TestHost.waitFor(() -> !busy());
        // The alert text carries the name of the connection exception, and the lot editor stays
        // open.
        assertTrue(message(), message().contains("ConnectException"));
        assertTrue(TestHost.shown(activity) instanceof FragmentStartNewInstallation);
    }

    @Test
    public void addsTheCommentOfACommentScreenOpenedToEditWithoutOne() throws Exception {
        openLots();
        lot("12");
        refresh();
        openLot("12");
        // opened to edit, but with no comment to edit
        Bundle edit = new Bundle();
        edit.putBoolean("isFromAddComment", false);
        // isFromAddComment false opens the comment screen in edit mode, yet no comment is handed
        // over; saving must still add one.
        activity.replacesFragment(new FragmentAddScheduleComment(), true, edit, 1);
        settle(FragmentAddScheduleComment.class);
        // Typed straight into the date field, skipping the pickers.
        type(screen(), R.id.fragment_add_schedule_comment_edittext_date_and_time, "2030-05-02 17:45");
        type(screen(), R.id.fragment_add_schedule_comment_edittext_comment, "Back at five");
        activity.mTextViewSave.performClick();
        settle(FragmentStartNewInstallation.class);
        assertEquals("Back at five", s(TestHost.server.comments().get(0), "comment"));
    }

    @Test
    public void openingALotKeepsTheLotOfAnotherInstallationWithItsNumber() throws Exception {
        // two buildings each with a lot 1
        openLots();
        String first = lot("1");
        refresh();
        // Back from Lots asks whether to leave the installation; yes returns to the dashboard.
        activity.mImageViewBack.performClick();
        answerYes();
        type(screen(), R.id.fragment_dashboard_building_address, "3 Bay Rd");
        type(screen(), R.id.fragment_dashboard_start_plan, "SP 5");
        click(screen(), R.id.fragment_dashboard_btn_start_new_installation);
        settle(FragmentAddLots.class);
        lot("1");
        refresh();
        openLot("1");
        // Opening lot 1 of the second building must leave the first building's lot 1 row with its
        // own server id.
        assertEquals(first, table(DBHelper.mTableLots).get(0).get(DBHelper.mFieldLots_ServerLotID));
    }
}
