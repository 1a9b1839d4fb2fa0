/*
 * Walks the installer's end-of-job flow through the real MainActivity under Robolectric: finishing
 * lots with the resident's sign-off, saving the complex, recording an outstanding action, and
 * showing and mailing certificate PDFs. Each test builds its state through the UI with the shared
 * static helpers, then checks three places: the text on screen, local database rows read through
 * TestHost.rows, and what TestHost.server recorded. The helpers must run in the order the screens
 * appear: newInstallation first, then a lot helper that ends on Lot finished, then sign, then Next
 * lot or saveComplex. Some tests cut the network, either by clearing the active network info or by
 * pointing URLCLASS.MAIN_URL at a closed port.
 */
package com.braratro.securewindow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braratro.securewindow.fragment.FragmentAddLots;
import com.braratro.securewindow.fragment.FragmentAddRooms;
import com.braratro.securewindow.fragment.FragmentComplexFinished;
import com.braratro.securewindow.fragment.FragmentDashboard;
import com.braratro.securewindow.fragment.FragmentExportCertificate;
import com.braratro.securewindow.fragment.FragmentLotFinished;
import com.braratro.securewindow.fragment.FragmentOutstandingAction;
import com.braratro.securewindow.fragment.FragmentPDFSend;
import com.braratro.securewindow.fragment.FragmentSaveComplexOptions;
import com.braratro.securewindow.fragment.FragmentStartNewInstallation;
import com.braratro.securewindow.helper.DBHelper;
import com.braratro.securewindow.helper.PreferenceHelper;
import com.braratro.securewindow.helper.URLCLASS;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* Lot sign-off, saving the complex, outstanding action, certificates and PDF mails */
@RunWith(RobolectricTestRunner.class)
public class SignOffTest {

    /**
     * Prefix the PDF screens load in their WebView ahead of the URL-encoded certificate address;
     * expected URLs below are built as VIEWER + Uri.encode(pdf).
     */
    static final String VIEWER = "https://drive.google.com/viewerng/viewer?embedded=true&url=";

    /**
     * The click alone only queues work on the main looper, so TestHost.idle runs it before the
     * caller asserts; without the idle a dialog or fragment switch may not be visible yet.
     */
    static void click(View view) {
        view.performClick();
        TestHost.idle();
    }

    /**
     * Looks the id up in the activity's current view tree, so a view that is not on the shown
     * screen gives null and performClick throws a NullPointerException.
     */
    static void click(MainActivity a, int id) {
        click(a.findViewById(id));
    }

    /**
     * Only sets the text and does not idle; the value is read when a later click submits the
     * screen.
     */
    static void type(MainActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads the whole decor view, so the toolbar title is part of the returned text as well as the
     * fragment.
     */
    static String screen(MainActivity a) {
        return TestHost.screenText(a.getWindow().getDecorView());
    }

    /**
     * Polls until TestHost.shown reports a fragment that is an instance of screen, so a subclass
     * also ends the wait.
     */
    static void waitFor(final MainActivity a, final Class<?> screen) throws Exception {
        TestHost.waitFor(() -> screen.isInstance(TestHost.shown(a)));
    }

    /* the latest alert's message, then its button */
    static String alert(int button) {
        // The latest alert may be one that was shown earlier, so callers must make sure the step
        // they just took raised a new one; otherwise that older dialog's button is clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the click, which closes the dialog; String.valueOf turns a
        // null message into "null".
        String message = String.valueOf(shadowOf(dialog).getMessage());
        click(dialog.getButton(button));
        return message;
    }

    static Map<String, String> row(MainActivity a, String table) {
        // Takes only the first row; the tests that call it have one installation and one lot
        // locally, so row 0 is the one under test. An empty table throws an
        // IndexOutOfBoundsException.
        return TestHost.rows(a, "SELECT * FROM " + table).get(0);
    }

    /* lays the list out and returns the row's view */
    static View rowOf(RecyclerView list, int position) {
        // A RecyclerView binds no rows until it is measured and laid out; the exact 480 px width
        // and a height of at most 800 px bind the rows that fit. A position beyond that height has
        // no holder, so the .itemView that follows would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /* the rows a list of the shown screen holds, laid out */
    static String rows(MainActivity a, int listId) {
        RecyclerView list = a.findViewById(listId);
        // Gives "" when the list is not on the shown screen or has no items, so a polling caller
        // keeps waiting instead of throwing. The parent of row 0 is the list itself, so the text
        // covers every laid-out row.
        return list == null || list.getAdapter().getItemCount() == 0 ? "" : TestHost.screenText((View) rowOf(list, 0).getParent());
    }

    static String lots(MainActivity a) {
        return rows(a, R.id.fragment_add_lots_recycler);
    }

    /* a signed-in installer starts an installation from the New installation screen; the Lots screen opens */
    static MainActivity newInstallation() throws Exception {
        // The name and email are stored before launch so the app opens signed in; "Ann Fitter" is
        // later asserted on screen, and the same email is used when another installation is posted
        // for this installer.
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.setFirstName("Ann");
        prefs.setLastName("Fitter");
        prefs.setEmail("ann@fitters.test");
        final MainActivity a = TestHost.launch();
        // The address and plan number typed here come back in the screen text and as the PDF
        // screen's title.
        type(a, R.id.fragment_dashboard_building_address, "12 Harbour St");
        type(a, R.id.fragment_dashboard_start_plan, "SP 4411");
        click(a, R.id.fragment_dashboard_btn_start_new_installation);
        waitFor(a, FragmentAddLots.class);
        return a;
    }

    /* Add new lot, its number, locks switched off, Lot finished */
    static void lotWithoutLocks(MainActivity a, String number) throws Exception {
        // Add new lot opens the lot's own screen, which is where the number, the switch and the
        // comment live.
        click(a, R.id.fragment_add_lots_txt_lots);
        waitFor(a, FragmentStartNewInstallation.class);
        type(a, R.id.fragment_start_new_installation_txt_lotnumber, number);
        // Switching locks off raises a confirmation alert, which is answered with its positive
        // button.
        click(a, R.id.fragment_start_new_installation_imageview_switch);
        alert(AlertDialog.BUTTON_POSITIVE);
        // One test later reads this text back from the server as the lot's lock_comment.
        type(a, R.id.fragment_start_new_installation_txt_comment, "Owner has own locks fitted");
        click(a, R.id.fragment_start_new_installation_btn_lotfinished);
        waitFor(a, FragmentLotFinished.class);
    }

    /* Add new lot, its number, Add room; its room and 2 keyed locks (the Rooms and Lock screens) go to the stand-in;
     * back on the lot, Lot finished */
    static void lotWithLocks(final MainActivity a, String number) throws Exception {
        click(a, R.id.fragment_add_lots_txt_lots);
        waitFor(a, FragmentStartNewInstallation.class);
        type(a, R.id.fragment_start_new_installation_txt_lotnumber, number);
        click(a, R.id.fragment_start_new_installation_txt_room);
        waitFor(a, FragmentAddRooms.class);
        // The room is created directly through TestHost.post using the server lot id the activity
        // holds, and the returned room_id links the lock. Lock type 1 with 2 installed later shows
        // as "2 X Keyed lock".
        String room = TestHost.post("addRoom", "lot_id", a.mFieldLots_ServerLotID, "room_type_id", "1", "status", "1").get("room_id").getAsString();
        TestHost.post("addLock", "room_id", room, "lock_type_id", "1", "n_lock_installed", "2", "is_existing", "0", "status", "1");
        // Back on the lot screen the room list is read again; the wait lasts until that room's row
        // shows Completed, because Lot finished needs it.
        click(a.mImageViewBack);
        TestHost.waitFor(() -> rows(a, R.id.fragment_start_new_installation_recycler).contains("Completed\n"));
        click(a, R.id.fragment_start_new_installation_btn_lotfinished);
        waitFor(a, FragmentLotFinished.class);
    }

    /* taps the signature image, draws a stroke on the dialog's pad and saves it; answers the dialog */
    static Dialog drawAndSave(MainActivity a, int imageId) {
        click(a, imageId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View pad = dialog.findViewById(R.id.raw_singature_popup_signature_pad);
        // Every event shares downTime t, and the event time steps 10 ms per move. For i = 5 the
        // move lands at (20 + 75, 20 + 35) = (95, 55) at t + 50, so ACTION_UP at t + 60 ends where
        // the stroke already is.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 5; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 20 + 15 * i, 20 + 7 * i, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 95, 55, 0));
        // The dialog is returned because it stays showing when the save is waiting for the storage
        // permission answer.
        click(dialog.findViewById(R.id.raw_singature_popup_save_button));
        return dialog;
    }

    /* signs; a screen that asks for storage first gets the user's Allow */
    static void sign(MainActivity a, int imageId) {
        // A dialog still showing means the save waited for the permission prompt; granting lets it
        // finish. The check then needs a BitmapDrawable thumbnail on the image.
        if (drawAndSave(a, imageId).isShowing()) allowStorage(a);
        assertTrue(((ImageView) a.findViewById(imageId)).getDrawable() instanceof BitmapDrawable);
    }

    /* the user allows the permissions the app asked for last; the answer goes back to the activity */
    static void allowStorage(MainActivity a) {
        // If no permission was requested, this is null and the next line throws.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        TestHost.idle();
    }

    /* a file where the signature folder goes: a signature can't be written there */
    static void blockFolder(String album) throws Exception {
        // A plain file at the album's path makes creating the folder there fail; createNewFile
        // must return true, so the path must not exist yet. The file stays until it is deleted, as
        // one test does before it signs again.
        File folder = new File(Environment.getExternalStorageDirectory(), "SecureWindow/" + album);
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
    }

    /* the installer signs where the signature folder can't be made: the save first waits for the storage
     * answer, then writes nothing and leaves no thumbnail */
    static void signWhereNothingIsWritten(MainActivity a, int imageId) throws Exception {
        // The folder is blocked before drawing, so the first save meets the blocked path as soon
        // as storage is allowed.
        blockFolder("ComplexFinished");
        Dialog pad = drawAndSave(a, imageId);
        // Still showing means the save has not written anything yet and is waiting for the
        // permission answer.
        assertTrue(pad.isShowing());
        allowStorage(a);
        // After the grant the pad closes but the image gets no drawable, which is how a failed
        // write shows.
        assertFalse(pad.isShowing());
        assertNull(((ImageView) a.findViewById(imageId)).getDrawable());
    }

    /* a new installation whose one lot, without locks, is signed and sent: the Lots screen shows it Completed */
    static MainActivity lotCompleted() throws Exception {
        // Lot number 7 without locks gets the resident signature only, and then Next lot sends it.
        final MainActivity a = newInstallation();
        lotWithoutLocks(a, "7");
        sign(a, R.id.fragment_lot_finished_signature_image_resident);
        click(a, R.id.fragment_lot_finished_btn_nextlot);
        // Polls because the Lots screen is refilled in the background once the send returns.
        TestHost.waitFor(() -> lots(a).contains("Completed\n"));
        return a;
    }

    /* a new installation whose one lot, without locks, is signed: Save complex options */
    static MainActivity complexOptions() throws Exception {
        // Same lot as lotCompleted, but it goes to Save complex instead of Next lot, so the lot is
        // never sent through Lot finished.
        MainActivity a = newInstallation();
        lotWithoutLocks(a, "7");
        sign(a, R.id.fragment_lot_finished_signature_image_resident);
        saveComplex(a);
        return a;
    }

    /* the saved installation opens the dashboard; its local row has this status and no signature path */
    static void savedWithoutSignature(MainActivity a, String status) throws Exception {
        waitFor(a, FragmentDashboard.class);
        Map<String, String> local = row(a, DBHelper.mTableInstallations);
        // Installation status is "1" after Complex finished and "2" after an outstanding action,
        // as the callers pass.
        assertEquals(status, local.get(DBHelper.mFieldInstallations_InstallationStatus));
        // An unwritten signature is stored as an empty string, not as null.
        assertEquals("", local.get(DBHelper.mFieldInstallations_InstallerSignatureURL));
    }

    /* screens opened from now on reach no web service, as when the network is down */
    static void unreachable() throws Exception {
        // Port 0 asks the system for any free loopback port; the socket closes when the try block
        // ends, so later connections to that port are refused and surface as
        // java.net.ConnectException. MAIN_URL is a static field, so it stays set for later code in
        // this process unless something resets it.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            URLCLASS.MAIN_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/ws/";
        }
    }

    /* waits for an alert whose message starts so, and closes it */
    static void alertShown(String start) throws Exception {
        // Polls because the network error comes back asynchronously; the isShowing check keeps an
        // earlier, dismissed alert from matching.
        TestHost.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && String.valueOf(shadowOf(dialog).getMessage()).startsWith(start);
        });
        alert(AlertDialog.BUTTON_POSITIVE);
    }

    /* the resident's name, acknowledgement and signature on Lot finished */
    static void residentSigns(MainActivity a) {
        // Name, acknowledgement, then signature: the three things Next lot checks, in the order it
        // reports them missing.
        type(a, R.id.fragment_lot_finished_txt_resident_name, "Rita Resident");
        click(a, R.id.fragment_lot_finished_info_residence);
        // Tapping the acknowledgement opens a popup, and its agree text confirms.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.agree_popup_txt_agree));
        sign(a, R.id.fragment_lot_finished_signature_image_resident);
    }

    /* Lot finished, Save complex: Save complex options opens */
    static void saveComplex(MainActivity a) throws Exception {
        click(a, R.id.fragment_lot_finished_txt_save_complex);
        waitFor(a, FragmentSaveComplexOptions.class);
    }

    /* the mail icon's dialog: each address typed with a trailing comma, then Send */
    static void mail(MainActivity a, String... addresses) {
        click(a.mImageViewMail);
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (String address : addresses)
            ((EditText) dialog.findViewById(R.id.pdf_send_popup_email_input)).setText(address + ",");
        click(dialog.findViewById(R.id.pdf_send_popup_send));
    }

    static String webUrl(MainActivity a, int id) {
        // Null until the screen loads a URL, which is why callers poll for it.
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    @Test
    public void aSignedLotIsSentAndTheLotsScreenShowsItCompleted() throws Exception {
        final MainActivity a = newInstallation();
        lotWithLocks(a, "7");
        // Lot finished shows the installer, the address, the plan, the lot number and the lock
        // summary built from the two locks added above.
        String shownText = screen(a);
        for (String part : new String[]{"Ann Fitter\n", "12 Harbour St\n", "SP 4411\n", "7\n", "2 X Keyed lock\n"})
            assertTrue(shownText, shownText.contains(part));

        residentSigns(a);
        // The signature is written to external storage under SecureWindow/LotFinished, and a
        // non-empty file proves the bitmap was saved.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SecureWindow/LotFinished/1-1-residentsign.jpg").length() > 0);
        click(a, R.id.fragment_lot_finished_txt_installer_comment);
        ListView templates = a.findViewById(R.id.fragment_lot_finished_list_listview_roomtype);
        // A ListView creates no child views before layout, so getChildAt would return null without
        // this measure and layout.
        templates.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        templates.layout(0, 0, 480, 800);
        assertEquals(2, templates.getCount());
        // The second of the two templates; its text is what the server later records as
        // installer_comment.
        click(templates.getChildAt(1));
        click(a, R.id.fragment_lot_finished_list_txt_done);

        click(a, R.id.fragment_lot_finished_btn_nextlot);
        waitFor(a, FragmentAddLots.class);
        // TestHost.server.lots() holds what the server recorded for the lot that Next lot sent.
        JsonObject lot = TestHost.server.lots().get(0);
        assertEquals("1", lot.get("lot_status").getAsString());
        assertEquals("Rita Resident", lot.get("resident_name").getAsString());
        assertEquals("Resident not home, letter left at the door.", lot.get("installer_comment").getAsString());
        assertTrue(lot.get("resident_signature_url").getAsString().endsWith("1-1-residentsign.jpg"));
        Map<String, String> local = row(a, DBHelper.mTableLots);
        assertEquals("1", local.get(DBHelper.mFieldLots_LotStatus));
        // The certificate URL the server returned is copied into the local lot row unchanged.
        assertEquals(lot.get("lot_certificate_url").getAsString(), local.get(DBHelper.mFieldLots_CertificateURL));
        assertEquals("2 X Keyed lock", row(a, DBHelper.mTableInstallations).get(DBHelper.mFieldInstallations_LocksCount));
        // An exact match pins the whole row text, not just its status.
        TestHost.waitFor(() -> lots(a).equals("7\n(NA NA - NA)\nCompleted\n"));
    }

    @Test
    public void lotFinishedRefusesMissingResidentDetailsAndKeepsTheLotOffline() throws Exception {
        final MainActivity a = newInstallation();
        lotWithLocks(a, "7");
        // Validation runs in a fixed order: resident name, then acknowledgement, then signature,
        // each with its own alert.
        click(a, R.id.fragment_lot_finished_btn_nextlot);
        assertEquals("Please enter resident name.", alert(AlertDialog.BUTTON_POSITIVE));
        type(a, R.id.fragment_lot_finished_txt_resident_name, "Rita Resident");
        click(a, R.id.fragment_lot_finished_btn_nextlot);
        assertEquals("Please agree resident acknowledgement.", alert(AlertDialog.BUTTON_POSITIVE));
        click(a, R.id.fragment_lot_finished_info_residence);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.agree_popup_txt_agree));
        // Blocking the folder makes the signature save fail, so Next lot below treats the
        // signature as missing.
        blockFolder("LotFinished");
        drawAndSave(a, R.id.fragment_lot_finished_signature_image_resident);
        assertNull(((ImageView) a.findViewById(R.id.fragment_lot_finished_signature_image_resident)).getDrawable());
        click(a, R.id.fragment_lot_finished_btn_nextlot);
        assertEquals("Please fill up resident sign.", alert(AlertDialog.BUTTON_POSITIVE));
        // Deleting the plain file unblocks the path so the next signature can be written.
        new File(Environment.getExternalStorageDirectory(), "SecureWindow/LotFinished").delete();
        sign(a, R.id.fragment_lot_finished_signature_image_resident);

        // With no active network info the app sees no connection. The lot is then kept locally
        // rather than sent, and the offline alert is a support-library dialog, so it is cast and
        // read through its message view.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(a, R.id.fragment_lot_finished_btn_nextlot);
        android.support.v7.app.AlertDialog offline = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offline.findViewById(android.R.id.message)).getText().toString().startsWith("No Internet connection."));
        Map<String, String> local = row(a, DBHelper.mTableLots);
        // SyncDone 0 marks the lot as not yet sent, while the server still shows lot_status 0.
        assertEquals("0", local.get(DBHelper.mFieldLots_SyncDone));
        assertEquals("Rita Resident", local.get(DBHelper.mFieldLots_ResidentName));
        assertTrue(local.get(DBHelper.mFieldLots_OwnerSignatureURL).endsWith("residentsign.jpg"));
        assertEquals("0", TestHost.server.lots().get(0).get("lot_status").getAsString());
        click(offline.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(a, FragmentAddLots.class);
    }

    @Test
    public void saveComplexOptionsNamesWhatIsPendingAndOpensComplexFinishedWhenAllIsDone() throws Exception {
        final MainActivity a = newInstallation();
        // Lot 8 is created only on the server; the refresh below loads it into the Lots screen
        // while it stays unfinished.
        String pending = TestHost.post("addLot", "installation_id", a.mFieldInstallations_ServerID, "lot_number", "8").get("lot_id").getAsString();
        click(a.mImageViewRefresh);
        TestHost.waitFor(() -> lots(a).contains("8\n"));
        lotWithoutLocks(a, "7");
        sign(a, R.id.fragment_lot_finished_signature_image_resident);
        saveComplex(a);

        click(a.mImageViewBack);
        // The negative button keeps the user on Save complex options, as the next assertion
        // checks.
        assertEquals("Are you sure, You want to go back without saving infromation ?", alert(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(TestHost.shown(a) instanceof FragmentSaveComplexOptions);

        click(a, R.id.fragment_complex_options_btn_completed);
        // The server marks lot 8 saved while the alert is still open, so once it is closed and the
        // Lots screen reloads, 8 no longer shows In Progress.
        TestHost.post("saveLot", "lot_id", pending);
        assertEquals("To save complex, Please finish pending lot : 8 ", alert(AlertDialog.BUTTON_POSITIVE));
        waitFor(a, FragmentAddLots.class);
        TestHost.waitFor(() -> lots(a).contains("8\n") && !lots(a).contains("In Progress"));

        // DBHelper.read runs this INSERT: a lock image row for lot 7 with SyncDone '0' stands for
        // an image that has not been uploaded, and Completed then refuses to go on.
        new DBHelper(a).read("INSERT INTO " + DBHelper.mTableLockImages + " (" + DBHelper.mFieldLockImages_ServerLotId + ", "
                + DBHelper.mFieldLockImages_SyncDone + ") VALUES ('" + a.mFieldLots_ServerLotID + "', '0')");
        click(a, R.id.fragment_add_lots_btn_save);
        waitFor(a, FragmentSaveComplexOptions.class);
        click(a, R.id.fragment_complex_options_btn_completed);
        assertEquals("Lock Images are Uploading. Please wait!", alert(AlertDialog.BUTTON_POSITIVE));
        waitFor(a, FragmentAddLots.class);
        TestHost.waitFor(() -> lots(a).contains("8\n"));

        // With every lock image marked synced, nothing is pending, and Completed opens Complex
        // finished.
        new DBHelper(a).read("UPDATE " + DBHelper.mTableLockImages + " SET " + DBHelper.mFieldLockImages_SyncDone + " = '1'");
        click(a, R.id.fragment_add_lots_btn_save);
        waitFor(a, FragmentSaveComplexOptions.class);
        click(a, R.id.fragment_complex_options_btn_completed);
        waitFor(a, FragmentComplexFinished.class);
    }

    @Test
    public void complexFinishedSendsTheSignedInstallationAndMarksItCompleted() throws Exception {
        final MainActivity a = newInstallation();
        lotWithLocks(a, "7");
        residentSigns(a);
        saveComplex(a);
        click(a, R.id.fragment_complex_options_btn_completed);
        waitFor(a, FragmentComplexFinished.class);
        String shownText = screen(a);
        // Complex finished repeats the installer, address, plan and the installation's lock
        // summary.
        for (String part : new String[]{"Ann Fitter\n", "12 Harbour St\n", "SP 4411\n", "2 X Keyed lock\n"})
            assertTrue(shownText, shownText.contains(part));

        sign(a, R.id.fragment_complex_finished_signature_image_installer);
        type(a, R.id.fragment_complex_finished_txt_comment, "All lots fitted.");
        click(a, R.id.fragment_complex_finished_txt_save_complex);
        waitFor(a, FragmentDashboard.class);
        JsonObject installation = TestHost.server.installations().get(0);
        assertEquals("1", installation.get("status").getAsString());
        // The technician comment sits inside the save_installation object the server recorded.
        assertEquals("All lots fitted.", installation.getAsJsonObject("save_installation").get("technician_comment").getAsString());
        Map<String, String> local = row(a, DBHelper.mTableInstallations);
        assertEquals("1", local.get(DBHelper.mFieldInstallations_InstallationStatus));
        assertEquals(installation.get("installation_certificate_url").getAsString(), local.get(DBHelper.mFieldInstallations_CertificateURL));
        // The installer signature is stored under SecureWindow/ComplexFinished on the device.
        assertTrue(local.get(DBHelper.mFieldInstallations_InstallerSignatureURL).endsWith("ComplexFinished/1-installersign.jpg"));
    }

    @Test
    public void actionRequiredOpensOutstandingActionWhichSavesThePendingApartment() throws Exception {
        final MainActivity a = newInstallation();
        lotWithoutLocks(a, "7");
        // The lot's lock comment has already reached the server once Lot finished opens, before
        // any signature.
        assertEquals("Owner has own locks fitted", TestHost.server.lots().get(0).get("lock_comment").getAsString());
        sign(a, R.id.fragment_lot_finished_signature_image_resident);
        saveComplex(a);
        click(a, R.id.fragment_complex_complex_txt_save_action);
        waitFor(a, FragmentOutstandingAction.class);

        click(a, R.id.fragment_outstanding_action_btn_save);
        // The outstanding action checks the apartment number first, then the comment.
        assertEquals("Please enter pending Appartment Number.", alert(AlertDialog.BUTTON_POSITIVE));
        type(a, R.id.fragment_outstanding_action_txt_lotnumber, "12B");
        click(a, R.id.fragment_outstanding_action_btn_save);
        assertEquals("Please enter Comment.", alert(AlertDialog.BUTTON_POSITIVE));
        type(a, R.id.fragment_outstanding_action_txt_comment, "Resident away until May.");
        sign(a, R.id.fragment_outstanding_action_signature_image_installer);
        click(a, R.id.fragment_outstanding_action_btn_save);
        waitFor(a, FragmentDashboard.class);
        JsonObject saved = TestHost.server.installations().get(0).getAsJsonObject("save_installation");
        assertNotNull(saved);
        assertEquals("Resident away until May.", saved.get("technician_comment").getAsString());
        Map<String, String> local = row(a, DBHelper.mTableInstallations);
        // Status "2" marks an installation saved with an outstanding action; Complex finished
        // gives "1".
        assertEquals("2", local.get(DBHelper.mFieldInstallations_InstallationStatus));
        // The pending apartment text is stored as typed in the NoPendingLots column.
        assertEquals("12B", local.get(DBHelper.mFieldInstallations_NoPendingLots));
        assertEquals("Resident away until May.", local.get(DBHelper.mFieldInstallations_Comment));
    }

    @Test
    public void exportShowsTheCertificateAndMailsItToTheAddedAddresses() throws Exception {
        final MainActivity a = newInstallation();
        // Export works on the Lots screen before any lot has been added.
        click(a, R.id.fragment_add_lots_btn_export_pdf);
        waitFor(a, FragmentExportCertificate.class);
        TestHost.waitFor(() -> webUrl(a, R.id.fragment_export_certificate_webview) != null);
        String pdf = TestHost.server.installations().get(0).get("schedule_pdf_url").getAsString();
        assertEquals(VIEWER + Uri.encode(pdf), webUrl(a, R.id.fragment_export_certificate_webview));
        // The schedule PDF URL the server gave is kept locally as the exported certificate URL.
        assertEquals(pdf, row(a, DBHelper.mTableInstallations).get(DBHelper.mFieldInstallations_ExportedCertificateURL));

        click(a.mImageViewMail);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.pdf_send_popup_email_input);
        input.setText("not-an-address");
        click(dialog.findViewById(R.id.pdf_send_popup_addemail));
        // Add email rejects text that is not a valid address.
        assertEquals("Please enter valid email id.", alert(AlertDialog.BUTTON_POSITIVE));
        // The trailing comma adds "strata" to the list; "agent" is then added by the Add button
        // and "board" by its comma, giving three entries.
        input.setText("strata@owners.test,");
        input.setText("agent@owners.test");
        click(dialog.findViewById(R.id.pdf_send_popup_addemail));
        input.setText("board@owners.test,");
        RecyclerView list = dialog.findViewById(R.id.pdf_send_popup_recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 1 is "agent", so after deleting it only strata and board are sent, in the order they
        // were added.
        click(rowOf(list, 1).findViewById(R.id.row_email_list_delete));
        click(dialog.findViewById(R.id.pdf_send_popup_send));
        TestHost.waitFor(() -> TestHost.server.outbox().size() == 1);
        JsonObject sent = TestHost.server.outbox().get(0);
        assertEquals("[\"strata@owners.test\",\"board@owners.test\"]", sent.get("to").toString());
        assertEquals(a.mFieldInstallations_ServerID, sent.get("id").getAsString());
        // is_installation "1" with the server installation id means the whole installation's
        // certificate; a lot sends "0" with its server lot id.
        assertEquals("1", sent.get("is_installation").getAsString());
    }

    @Test
    public void thePdfScreenShowsAndMailsALotsOrAnInstallationsCertificate() throws Exception {
        final MainActivity a = lotCompleted();
        // Tapping the lot's row opens the PDF screen for that lot, titled with its number.
        click(rowOf((RecyclerView) a.findViewById(R.id.fragment_add_lots_recycler), 0).findViewById(R.id.raw_lots_relative));
        waitFor(a, FragmentPDFSend.class);
        assertEquals("7", a.mTextViewMainTitle.getText().toString());
        assertEquals(VIEWER + Uri.encode(TestHost.server.lots().get(0).get("lot_certificate_url").getAsString()), webUrl(a, R.id.fragment_pdf_webview));
        mail(a, "rita@resident.test");
        TestHost.waitFor(() -> TestHost.server.outbox().size() == 1);
        JsonObject sent = TestHost.server.outbox().get(0);
        assertEquals("[\"rita@resident.test\"]", sent.get("to").toString());
        assertEquals("0", sent.get("is_installation").getAsString());
        assertEquals(a.mFieldLots_ServerLotID, sent.get("id").getAsString());

        click(a.mImageViewBack);
        TestHost.waitFor(() -> lots(a).contains("Completed\n"));
        click(a, R.id.fragment_add_lots_btn_save);
        waitFor(a, FragmentSaveComplexOptions.class);
        click(a, R.id.fragment_complex_options_btn_completed);
        waitFor(a, FragmentComplexFinished.class);
        sign(a, R.id.fragment_complex_finished_signature_image_installer);
        // Next lot on Complex finished saves the installation and opens the PDF screen with the
        // installation's certificate, titled with the address.
        click(a, R.id.fragment_complex_finished_btn_nextlot);
        waitFor(a, FragmentPDFSend.class);
        assertEquals("1", row(a, DBHelper.mTableInstallations).get(DBHelper.mFieldInstallations_InstallationStatus));
        assertEquals("12 Harbour St", a.mTextViewMainTitle.getText().toString());
        JsonObject installation = TestHost.server.installations().get(0);
        assertEquals(VIEWER + Uri.encode(installation.get("installation_certificate_url").getAsString()), webUrl(a, R.id.fragment_pdf_webview));
        mail(a, "board@owners.test");
        TestHost.waitFor(() -> TestHost.server.outbox().size() == 2);
        sent = TestHost.server.outbox().get(1);
        assertEquals("[\"board@owners.test\"]", sent.get("to").toString());
        assertEquals("1", sent.get("is_installation").getAsString());
        assertEquals(a.mFieldInstallations_ServerID, sent.get("id").getAsString());

        // Complete installation lists finished installations; its summary button shows the summary
        // PDF.
        click(a.mRelativeLayoutCompleteInstallation);
        TestHost.waitFor(() -> rows(a, R.id.fragment_complete_installation_recycler).contains("12 Harbour St"));
        View completed = rowOf((RecyclerView) a.findViewById(R.id.fragment_complete_installation_recycler), 0);
        click(completed.findViewById(R.id.raw_complete_installation_list_button_summery));
        waitFor(a, FragmentPDFSend.class);
        assertEquals(VIEWER + Uri.encode(installation.get("summary_pdf_url").getAsString()), webUrl(a, R.id.fragment_pdf_webview));
        // The summary PDF screen hides the mail icon, so it cannot be mailed.
        assertEquals(View.INVISIBLE, a.mImageViewMail.getVisibility());
    }

    /* the first save asks for storage and writes nothing before the answer; a signature that can't be
     * written leaves no thumbnail, and the complex is still finished, with no signature path */
    @Test
    public void complexFinishedWaitsForStorageAndFinishesWithoutAWrittenSignature() throws Exception {
        MainActivity a = complexOptions();
        click(a, R.id.fragment_complex_options_btn_completed);
        waitFor(a, FragmentComplexFinished.class);
        // Complex finished is signed where the signature cannot be written.
        signWhereNothingIsWritten(a, R.id.fragment_complex_finished_signature_image_installer);
        click(a, R.id.fragment_complex_finished_txt_save_complex);
        // The complex still saves with status "1" and an empty installer signature path.
        savedWithoutSignature(a, "1");
    }

    /* as on Complex finished: the save waits for the storage answer; a failed write is no signature */
    @Test
    public void outstandingActionWaitsForStorageAndSavesWithoutAWrittenSignature() throws Exception {
        MainActivity a = complexOptions();
        click(a, R.id.fragment_complex_complex_txt_save_action);
        waitFor(a, FragmentOutstandingAction.class);
        type(a, R.id.fragment_outstanding_action_txt_lotnumber, "12B");
        type(a, R.id.fragment_outstanding_action_txt_comment, "Resident away until May.");
        signWhereNothingIsWritten(a, R.id.fragment_outstanding_action_signature_image_installer);
        click(a, R.id.fragment_outstanding_action_btn_save);
        // The outstanding action still saves with status "2", even though no signature was
        // written.
        savedWithoutSignature(a, "2");
    }

    /* a mail send that fails on the network is shown, on the PDF screen and on the export screen */
    @Test
    public void aMailSendThatFailsOnTheNetworkIsShown() throws Exception {
        final MainActivity a = lotCompleted();
        // The network is cut only after the lot is completed, so only the mail sends below fail.
        unreachable();
        click(rowOf((RecyclerView) a.findViewById(R.id.fragment_add_lots_recycler), 0).findViewById(R.id.raw_lots_relative));
        waitFor(a, FragmentPDFSend.class);
        mail(a, "rita@resident.test");
        // The alert text begins with the exception's class name.
        alertShown("java.net.ConnectException");
        click(a.mImageViewBack);
        TestHost.waitFor(() -> lots(a).contains("Completed\n"));
        click(a, R.id.fragment_add_lots_btn_export_pdf);
        waitFor(a, FragmentExportCertificate.class);
        mail(a, "strata@owners.test");
        alertShown("java.net.ConnectException");
    }

    /* Current installations reloads the installations under new local ids; offline, the installation's
     * finished lot is still found by its server id and the complex can be saved */
    @Test
    public void saveComplexFindsTheLotsOfAnInstallationReloadedFromTheServer() throws Exception {
        final MainActivity a = lotCompleted();
        // A second installation for the same email exists only on the server, so Current
        // installations loads two rows.
        TestHost.post("addInstallation", "email", "ann@fitters.test", "building_address", "3 Quay Rd", "strata_plan_number", "SP 12");
        click(a.mRelativeLayoutCurrentInstallation);
        TestHost.waitFor(() -> rows(a, R.id.fragment_current_installation_recycler).contains("12 Harbour St"));
        // Connectivity is dropped after the list has loaded, so opening the installation and
        // saving the complex run offline.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Row 1 is used, and the address check on the next line makes a change in list order fail
        // visibly.
        View harbour = rowOf((RecyclerView) a.findViewById(R.id.fragment_current_installation_recycler), 1);
        assertEquals("12 Harbour St", ((TextView) harbour.findViewById(R.id.raw_current_txt_address)).getText().toString());
        click(harbour);
        waitFor(a, FragmentAddLots.class);
        TestHost.waitFor(() -> lots(a).contains("Completed\n"));
        click(a, R.id.fragment_add_lots_btn_save);
        waitFor(a, FragmentSaveComplexOptions.class);
        click(a, R.id.fragment_complex_options_btn_completed);
        waitFor(a, FragmentComplexFinished.class);
    }
}
