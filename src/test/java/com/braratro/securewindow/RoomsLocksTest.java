/*
 * Drives the app's new-installation screens under Robolectric to check rooms, locks, lock photos
 * and photo upload, asserting both on what the web service in TestHost.server received and on the
 * rows stored in the local database. The helpers chain in a fixed order: openNewRoom ends on the
 * Rooms screen, addRoom on the Lock screen, takePhoto and pickPhoto answer the camera or gallery
 * intent the photo sheet sends, and saveLock returns to the Rooms screen. Robolectric records
 * services the app starts without running them, so runStartedService takes the next recorded
 * intent and runs it by hand. waitForUploads then polls until no photo row is still marked not
 * synced.
 */
package com.braratro.securewindow;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.braratro.securewindow.fragment.FragmentAddLockNew;
import com.braratro.securewindow.fragment.FragmentAddRooms;
import com.braratro.securewindow.fragment.FragmentStartNewInstallation;
import com.braratro.securewindow.helper.DBHelper;
import com.braratro.securewindow.view.ProgressHUD;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* rooms, locks, lock photos and their upload */
@RunWith(RobolectricTestRunner.class)
public class RoomsLocksTest {

    /**
     * Base queries for the lock and lock-photo tables; callers append their own WHERE clause, as
     * waitForUploads does with PHOTOS.
     */
    static final String LOCKS = "SELECT * FROM " + DBHelper.mTableLocks, PHOTOS = "SELECT * FROM " + DBHelper.mTableLockImages;

    /**
     * Collects the text of the whole window through TestHost.screenText, so assertions can look
     * for a label without knowing which view holds it.
     */
    static String screen(MainActivity activity) {
        return TestHost.screenText(activity.getWindow().getDecorView());
    }

    /**
     * The id must name a TextView or a subclass; any other view type fails with a
     * ClassCastException, and an id not on screen fails with a NullPointerException.
     */
    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles after the click so that work the click posts to the main looper, such as a fragment
     * change or a dialog, has run before the next step.
     */
    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        TestHost.idle();
    }

    /**
     * Reads the message of the most recent dialog Robolectric tracked, so it is only meaningful
     * right after the code under test has shown an alert.
     */
    static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Presses the positive button of the latest dialog, which the tests use for every Yes in a
     * confirm dialog.
     */
    static void yes() {
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * The latest dialog must be an AlertDialog; idling afterwards lets the button's handler
     * finish, such as a save or a delete.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestHost.idle();
    }

    /* taps the field that opens a slide-up list, the named row, then Done */
    static void pick(MainActivity activity, int fieldId, int listId, int doneId, String name) {
        // Opens the slide-up list; it has to be on screen before findViewById can find the list
        // view.
        click(activity, fieldId);
        ListView list = activity.findViewById(listId);
        // Every row whose item equals the name is clicked, so duplicates are each clicked; when
        // nothing matches, as with an empty list, no row is clicked and Done is still pressed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(name)) {
                // Builds a fresh row view from the adapter and clicks it, which only selects the
                // row if the adapter sets a click handler on the view it returns.
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        click(activity, doneId);
    }

    /**
     * The Lock screen's pickers share one list view and one Done button; only the field that opens
     * them differs.
     */
    static void pickOnLock(MainActivity activity, int fieldId, String name) {
        pick(activity, fieldId, R.id.fragment_add_locks_list_listview_roomtype, R.id.fragment_add_locks_list_txt_done, name);
    }

    /* lays the list out and answers the row at that position */
    static View row(MainActivity activity, int recyclerId, int position) {
        // A RecyclerView creates no view holders until it is measured and laid out, so this pass
        // is what makes the rows findable.
        RecyclerView list = activity.findViewById(recyclerId);
        // Exactly 1080 wide and at most 1920 tall; positions that fall below that height get no
        // view holder, and the lookup below would then throw a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // The position is an adapter position; callers pass 0 for the first room or lock row and
        // strip - 1 for the photo strip's last tile.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Counts the photo strip's items, which include the add tile at the end: with two photos it is
     * 3, as editsALockKeepingItsSwitches checks, and the add tile sits at strip(activity) - 1.
     */
    static int strip(MainActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.fragment_add_lock_recycler_lock_photo)).getAdapter().getItemCount();
    }

    /* New installation, a lot, Add room: the Rooms screen of a new room; photos may be taken */
    static MainActivity openNewRoom() throws Exception {
        // FileProvider caches its roots in a static map; each test's device has its own external storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it has to be made accessible before it can be read and cleared
        // below.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The application object, and with it the shadow that grants permissions, is only at hand
        // once an activity has launched.
        final MainActivity activity = TestHost.launch();
        // Makes Environment.getExternalStorageState report mounted, so storage checks that the
        // photo code runs pass.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With all three permissions granted, the photo sheet goes straight to the camera or
        // gallery intent; one test denies them again afterwards to reach the prompts.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Polls until four room-type rows are stored, so the room type list has entries before a
        // room is added.
        TestHost.waitFor(() -> TestHost.rows(activity, "SELECT * FROM " + DBHelper.mTableRoomTypes).size() == 4);
        ((TextView) activity.findViewById(R.id.fragment_dashboard_building_address)).setText("12 Harbour St");
        ((TextView) activity.findViewById(R.id.fragment_dashboard_start_plan)).setText("SP 4410");
        // Starts the installation once the address and plan fields are filled, since both are set
        // just above this tap.
        click(activity, R.id.fragment_dashboard_btn_start_new_installation);
        // Navigation happens asynchronously, so the test waits until the lots view exists before
        // tapping it.
        TestHost.waitFor(() -> activity.findViewById(R.id.fragment_add_lots_txt_lots) != null);
        click(activity, R.id.fragment_add_lots_txt_lots);
        ((TextView) activity.findViewById(R.id.fragment_start_new_installation_txt_lotnumber)).setText("7");
        // Opens the Rooms screen for the lot whose number was typed just above.
        click(activity, R.id.fragment_start_new_installation_txt_room);
        // Returns only once the Rooms fragment is the one shown, so every later step in a test
        // starts from that screen.
        TestHost.waitFor(() -> TestHost.shown(activity) instanceof FragmentAddRooms);
        return activity;
    }

    /* picks the room type and taps Add lock: the Lock screen */
    static void addRoom(final MainActivity activity, String roomType) throws Exception {
        // The room type is picked through the field with id fragment_add_rooms_txt_resident_name,
        // whose list holds the room type names.
        pick(activity, R.id.fragment_add_rooms_txt_resident_name, R.id.fragment_add_rooms_list_listview_roomtype,
                R.id.fragment_add_rooms_list_txt_done, roomType);
        // Tapping Add lock sends the room to the web service; addsARoomOfThePickedType finds
        // exactly one room there right after this call.
        click(activity, R.id.fragment_add_rooms_txt_locktype);
        TestHost.waitFor(() -> TestHost.shown(activity) instanceof FragmentAddLockNew);
    }

    /**
     * Produces a blank JPEG at quality 90; only its width and height matter, because the tests
     * compare pixel sizes and raw bytes, never content.
     */
    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /* taps the strip's add tile and one option of the photo sheet: the intent sent to the other app */
    static Intent openPhotoSheet(MainActivity activity, int optionId) {
        // Clears the record of started activities so that the intent read at the end is the one
        // this tap sent and not one from an earlier photo.
        shadowOf(activity).clearNextStartedActivities();
        // Position strip(activity) - 1 is the add tile at the end of the strip.
        row(activity, R.id.fragment_add_lock_recycler_lock_photo, strip(activity) - 1).performClick();
        // The option is looked up on the latest dialog, which is the photo sheet opened by the tap
        // just above.
        ShadowDialog.getLatestDialog().findViewById(optionId).performClick();
        TestHost.idle();
        // Only an intent started for a result is returned here; receiveResult later uses this same
        // intent to route the answer back to the activity.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /* the camera app: writes a photo to the uri it was handed and answers OK */
    static void takePhoto(final MainActivity activity) throws Exception {
        // The count is taken before the sheet opens, so the wait at the end checks for exactly one
        // new tile.
        final int before = strip(activity);
        Intent capture = openPhotoSheet(activity, R.id.dailog_upload_photo_linear_camera);
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The uri must come from the app's FileProvider; its path is mapped back to a file below.
        assertEquals("com.braratro.securewindow.provider", output.getAuthority());
        // the file the provider's uri names (its external_files root is external storage)
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), output.getPath().replace("/external_files/", "")))) {
            // Writes a 1600x1200 JPEG, which addsALockWithAPhotoFromTheCameraAndOneFromTheGallery
            // later expects to find stored at 800x600.
            out.write(jpeg(1600, 1200));
        }
        // The answer carries no data intent, so the app can only find the photo in the file behind
        // the output uri it handed out.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // The photo is handled asynchronously, and the strip gains one tile once it has been
        // processed.
        TestHost.waitFor(() -> strip(activity) == before + 1);
    }

    /* the gallery app: answers with the uri of a picked photo */
    static void pickPhoto(final MainActivity activity) throws Exception {
        final int before = strip(activity);
        Intent pick = openPhotoSheet(activity, R.id.dailog_upload_photo_linear_gallery);
        // The gallery option sends ACTION_PICK, and the answer below carries the picked uri as its
        // data.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/31");
        // Makes the content resolver serve a 300x400 JPEG for that uri, which the app reads as the
        // picked photo.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(300, 400)));
        // Unlike the camera answer, this one carries the uri as the data of the result intent.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        TestHost.waitFor(() -> strip(activity) == before + 1);
    }

    /* Back, Yes on the Lock screen: back on the Rooms screen once the lock is stored */
    static void saveLock(final MainActivity activity) throws Exception {
        // Back on the Lock screen asks for confirmation; Yes saves the lock, sends it to the web
        // service and starts the image uploader service.
        activity.mImageViewBack.performClick();
        yes();
        // Waits for the Rooms fragment, which only appears once the save has finished.
        TestHost.waitFor(() -> TestHost.shown(activity) instanceof FragmentAddRooms);
    }

    /* on the Lock screen: a lock of that type with camera photos, saved */
    static void newLock(MainActivity activity, String lockType, int photos) throws Exception {
        // The lock type is the only field this helper sets; with photos set to 0 the lock is saved
        // with no photo rows.
        pickOnLock(activity, R.id.fragment_add_locks_text_lock_type, lockType);
        for (int i = 0; i < photos; i++) {
            // Each photo is taken in turn, and takePhoto waits for its tile before the next one
            // starts.
            takePhoto(activity);
        }
        saveLock(activity);
    }

    /* plays the system: runs the service the app asked to start */
    static <T extends Service> void runStartedService(MainActivity activity, Class<T> service) {
        // Takes the oldest recorded start intent, so services started earlier and not yet taken
        // would be returned first; some tests clear the record beforehand for that reason.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        // Fails if the next recorded service is not the expected class, for example the uploader
        // when a sync was expected.
        assertEquals(service.getName(), started.getComponent().getClassName());
        // Creates the service with the recorded intent and delivers one start command with flags 0
        // and start id 1.
        Robolectric.buildService(service, started).create().startCommand(0, 1);
    }

    static void waitForUploads(final MainActivity activity) throws Exception {
        // Photo rows are saved with SyncDone '0', so an empty result means every row has been
        // marked synced.
        TestHost.waitFor(() -> TestHost.rows(activity, PHOTOS + " WHERE " + DBHelper.mFieldLockImages_SyncDone + " = '0'").isEmpty());
    }

    /* every photo row holds the url the stand-in serves its file under, marked uploaded */
    static void assertUploaded(MainActivity activity, List<String> localFiles) throws Exception {
        // Compares row i with file i, relying on the photo rows coming back in the same order as
        // when localFiles read them.
        List<LinkedHashMap<String, String>> photos = TestHost.rows(activity, PHOTOS);
        // One photo row per local file is expected; a dropped or duplicated row fails here before
        // any bytes are compared.
        assertEquals(localFiles.size(), photos.size());
        for (int i = 0; i < photos.size(); i++) {
            assertEquals("uploaded", photos.get(i).get(DBHelper.mFieldLockImages_ImageState));
            // Fetches the server URL stored in the row and requires byte-for-byte equality with
            // the local file, which shows the exact saved file was uploaded.
            try (InputStream served = new URL(photos.get(i).get(DBHelper.mFieldLockImages_ServerLockImageURL)).openStream()) {
                assertArrayEquals(Files.readAllBytes(new File(localFiles.get(i)).toPath()), served.readAllBytes());
            }
        }
    }

    /**
     * Reads each photo row's local path; callers take this before running the uploader so the
     * later comparison uses the paths as saved.
     */
    static List<String> localFiles(MainActivity activity) {
        List<String> files = new ArrayList<>();
        for (LinkedHashMap<String, String> photo : TestHost.rows(activity, PHOTOS)) files.add(photo.get(DBHelper.mFieldLockImages_LockImageURL));
        return files;
    }

    @Test
    public void addsARoomOfThePickedType() throws Exception {
        final MainActivity activity = openNewRoom();
        addRoom(activity, "Kitchen");
        // Only addRoom has run, so this checks that tapping Add lock alone sends the room to the
        // web service.
        List<JsonObject> rooms = TestHost.server.rooms();
        assertEquals(1, rooms.size());
        assertEquals("3", rooms.get(0).get("room_type_id").getAsString());
        List<LinkedHashMap<String, String>> stored = TestHost.rows(activity, "SELECT * FROM " + DBHelper.mTableRooms);
        assertEquals(1, stored.size());
        // The local room row keeps the id the web service gave the room, which later edits and
        // lock uploads refer to.
        assertEquals(rooms.get(0).get("room_id").getAsString(), stored.get(0).get(DBHelper.mFieldRooms_ServerRoomID));
        assertEquals("3", stored.get(0).get(DBHelper.mFieldRooms_FkRoomTypeID));
        // The title switches to the add-lock text, confirming that the Lock screen is shown.
        assertEquals(activity.getString(R.string.txt_add_lock), activity.mTextViewMainTitle.getText().toString());
    }

    @Test
    public void refusesARoomWithoutTypeAndALockWithoutTypeOrRemark() throws Exception {
        final MainActivity activity = openNewRoom();
        // Add lock before any room type is picked shows an alert and keeps the Rooms screen.
        click(activity, R.id.fragment_add_rooms_txt_locktype);
        assertEquals("Please select room type.", alert());
        assertTrue(TestHost.shown(activity) instanceof FragmentAddRooms);
        addRoom(activity, "Bathroom");
        // Saving a lock with no type picked is refused with an alert.
        activity.mImageViewBack.performClick();
        yes();
        assertEquals("Please select lock type.", alert());
        pickOnLock(activity, R.id.fragment_add_locks_text_lock_type, "Keyed lock");
        // Turning on the switch with id fragment_add_lock_simpleSwitch makes a remark required:
        // the next save is refused until one is entered.
        click(activity, R.id.fragment_add_lock_simpleSwitch);
        activity.mImageViewBack.performClick();
        yes();
        assertEquals("Please enter existing lock remarks.", alert());
        assertTrue(TestHost.shown(activity) instanceof FragmentAddLockNew);
        // Neither refusal reached the web service or the local lock table.
        assertTrue(TestHost.server.locks().isEmpty());
        assertTrue(TestHost.rows(activity, LOCKS).isEmpty());
    }

    @Test
    public void opensTheLocksOfARoomFromTheWebService() throws Exception {
        final MainActivity activity = openNewRoom();
        addRoom(activity, "Bedroom");
        newLock(activity, "Keyed lock", 1);
        // The uploader has to run so the lock's photo gets a server URL; that URL is what the lock
        // fetched below must carry.
        runStartedService(activity, ImageUploaderService.class);
        waitForUploads(activity);
        // Back from the Rooms screen leads to the installation screen listing the room.
        activity.mImageViewBack.performClick();
        TestHost.waitFor(() -> TestHost.shown(activity) instanceof FragmentStartNewInstallation && screen(activity).contains("Bedroom"));
        // this device holds none of the room's locks, as for an installation another device made
        new DBHelper(activity).read("DELETE FROM " + DBHelper.mTableLocks);
        new DBHelper(activity).read("DELETE FROM " + DBHelper.mTableLockImages);

        // Tapping the room row, with no lock stored locally, makes the app fetch the room's locks
        // from the web service.
        row(activity, R.id.fragment_start_new_installation_recycler, 0).findViewById(R.id.raw_rooms_relative).performClick();
        // Waits until the fetched lock is stored and also shown, since the two may finish at
        // different times.
        TestHost.waitFor(() -> TestHost.rows(activity, LOCKS).size() == 1 && screen(activity).contains("Keyed lock"));
        JsonObject lock = TestHost.server.locks().get(0);
        LinkedHashMap<String, String> stored = TestHost.rows(activity, LOCKS).get(0);
        assertEquals(lock.get("lock_id").getAsString(), stored.get(DBHelper.mFieldLocks_ServerLockID));
        assertEquals(TestHost.server.rooms().get(0).get("room_id").getAsString(), stored.get(DBHelper.mFieldLocks_ServerRoomID));
        assertEquals("1", stored.get(DBHelper.mFieldLocks_FkLockTypeID));
        List<LinkedHashMap<String, String>> photos = TestHost.rows(activity, PHOTOS);
        assertEquals(1, photos.size());
        // The photo row takes its server URL from the first entry of the lock's images array as
        // the web service returned it.
        assertEquals(lock.getAsJsonArray("images").get(0).getAsString(), photos.get(0).get(DBHelper.mFieldLockImages_ServerLockImageURL));
        // The photo row points at the new local lock row's id, not at the id of the deleted row.
        assertEquals(stored.get(DBHelper.mFieldLocks_LockID), photos.get(0).get(DBHelper.mFieldLockImages_FkLockId));
        // With one lock the label reads "Number of Lock" in the singular.
        assertTrue(screen(activity), screen(activity).contains("Keyed lock\nNumber of Lock : 1"));
    }

    @Test
    public void deletesASwipedLock() throws Exception {
        final MainActivity activity = openNewRoom();
        addRoom(activity, "Bedroom");
        // Both locks are saved without photos, so the delete involves no photo rows.
        newLock(activity, "Keyed lock", 0);
        click(activity, R.id.fragment_add_rooms_txt_locktype);
        newLock(activity, "Sliding door lock", 0);
        // Row 0 holds the first lock saved, the keyed one.
        View swipe = row(activity, R.id.fragment_add_rooms_recycler, 0);
        // The touch runs along the row's vertical middle.
        float y = swipe.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Down at x 1000, moves to 600 and 100, up at 100: a 900-pixel leftward swipe, with event
        // times 50 ms apart, that uncovers the row's delete button.
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 1000}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time += 50, move[0], move[1], y, 0));
        }
        View delete = swipe.findViewById(R.id.row_lots_list_btn_delete);
        // isShown is true only when the swipe has revealed the button.
        assertTrue(delete.isShown());
        delete.performClick();
        yes();
        // The delete has to reach both the web service and the local table before the checks run.
        TestHost.waitFor(() -> TestHost.server.locks().size() == 1 && TestHost.rows(activity, LOCKS).size() == 1);
        assertEquals("3", TestHost.server.locks().get(0).get("lock_type_id").getAsString());
        assertEquals(TestHost.server.locks().get(0).get("lock_id").getAsString(), TestHost.rows(activity, LOCKS).get(0).get(DBHelper.mFieldLocks_ServerLockID));
        String rooms = screen(activity);
        // The Rooms screen lists only the remaining lock.
        assertTrue(rooms, rooms.contains("Sliding door lock") && !rooms.contains("Keyed lock"));
    }

    @Test
    public void leavingARoomWithALockCompletesIt() throws Exception {
        final MainActivity activity = openNewRoom();
        addRoom(activity, "Living room");
        newLock(activity, "Keyed lock", 1);
        // Back from the Rooms screen with one lock saved marks the room completed.
        activity.mImageViewBack.performClick();
        TestHost.waitFor(() -> TestHost.shown(activity) instanceof FragmentStartNewInstallation && screen(activity).contains("Completed"));
        JsonObject room = TestHost.server.rooms().get(0);
        // Status "1" appears both on the server and in the local row, together with the stored
        // lock total.
        assertEquals("1", room.get("status").getAsString());
        LinkedHashMap<String, String> stored = TestHost.rows(activity, "SELECT * FROM " + DBHelper.mTableRooms).get(0);
        assertEquals(room.get("room_id").getAsString(), stored.get(DBHelper.mFieldRooms_ServerRoomID));
        assertEquals("1", stored.get(DBHelper.mFieldRooms_RoomStatus));
        assertEquals("1", stored.get(DBHelper.mFieldRooms_TotalLocks));
        assertTrue(screen(activity), screen(activity).contains("Living room\nNumber of Lock : 1\nCompleted"));
    }

    @Test
    public void addsALockWithAPhotoFromTheCameraAndOneFromTheGallery() throws Exception {
        final MainActivity activity = openNewRoom();
        addRoom(activity, "Bedroom");
        pickOnLock(activity, R.id.fragment_add_locks_text_lock_type, "Window restrictor");
        // Picks the lock colour from the same shared list; the web service then receives a colour
        // id, not the name.
        pickOnLock(activity, R.id.fragment_add_locks_text_lock_color, "Primrose");
        click(activity, R.id.fragment_add_lock_simpleSwitch);
        // Both switches are turned on, and both are sent as "1" below.
        click(activity, R.id.fragment_add_lock_pressure_simpleSwitch);
        // The remark is taken from the remarks picker rather than typed.
        pickOnLock(activity, R.id.fragment_add_lock_txt_remarks_head, "Frame too narrow for a second lock.");
        takePhoto(activity);
        pickPhoto(activity);
        // The lock number follows the photo count, two here.
        assertEquals("2", text(activity, R.id.fragment_add_locks_text_lock_number));
        saveLock(activity);

        List<JsonObject> locks = TestHost.server.locks();
        assertEquals(1, locks.size());
        JsonObject sent = locks.get(0);
        assertEquals(TestHost.server.rooms().get(0).get("room_id").getAsString(), sent.get("room_id").getAsString());
        assertEquals("2", sent.get("lock_type_id").getAsString());
        assertEquals("3", sent.get("lock_color").getAsString());
        assertEquals("1", sent.get("is_existing").getAsString());
        assertEquals("1", sent.get("is_pressure_test_passed").getAsString());
        assertEquals("Frame too narrow for a second lock.", sent.get("comment").getAsString());
        // The photo count is sent as n_lock_installed.
        assertEquals("2", sent.get("n_lock_installed").getAsString());

        List<LinkedHashMap<String, String>> stored = TestHost.rows(activity, LOCKS);
        assertEquals(1, stored.size());
        assertEquals(sent.get("lock_id").getAsString(), stored.get(0).get(DBHelper.mFieldLocks_ServerLockID));
        assertEquals("1", stored.get(0).get(DBHelper.mFieldLocks_IsExisting));
        assertEquals("1", stored.get(0).get(DBHelper.mFieldLocks_IsPressureTestPassed));
        assertEquals("3", stored.get(0).get(DBHelper.mFieldLocks_LockColor));
        List<LinkedHashMap<String, String>> photos = TestHost.rows(activity, PHOTOS);
        assertEquals(2, photos.size());
        StringBuilder sizes = new StringBuilder();
        for (LinkedHashMap<String, String> photo : photos) {
            assertEquals(stored.get(0).get(DBHelper.mFieldLocks_LockID), photo.get(DBHelper.mFieldLockImages_FkLockId));
            // No service was run here, so both photo rows are still pending and not uploaded.
            assertEquals("0", photo.get(DBHelper.mFieldLockImages_SyncDone));
            assertEquals("not_uploaded", photo.get(DBHelper.mFieldLockImages_ImageState));
            File file = new File(photo.get(DBHelper.mFieldLockImages_LockImageURL));
            // Both photos are saved under SecureWindow/LockImage on external storage, whichever
            // app they came from.
            assertEquals(new File(Environment.getExternalStorageDirectory(), "SecureWindow/LockImage"), file.getParentFile());
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the image bounds are decoded, which fills outWidth and outHeight without
            // allocating pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            sizes.append(bounds.outWidth).append('x').append(bounds.outHeight).append(' ');
        }
        // the camera's 1600x1200 photo is scaled down to 800 wide; the gallery's 300x400 one keeps its size
        assertEquals("800x600 300x400 ", sizes.toString());
        String rooms = screen(activity);
        // With two locks the label switches to the plural "Locks".
        assertTrue(rooms, rooms.contains("Window restrictor\nNumber of Locks : 2"));
    }

    @Test
    public void editsALockKeepingItsSwitches() throws Exception {
        final MainActivity activity = openNewRoom();
        addRoom(activity, "Bedroom");
        pickOnLock(activity, R.id.fragment_add_locks_text_lock_type, "Keyed lock");
        pickOnLock(activity, R.id.fragment_add_locks_text_lock_color, "White");
        click(activity, R.id.fragment_add_lock_simpleSwitch);
        click(activity, R.id.fragment_add_lock_pressure_simpleSwitch);
        ((TextView) activity.findViewById(R.id.fragment_add_lock_comments)).setText("Old lock left in place.");
        takePhoto(activity);
        takePhoto(activity);
        saveLock(activity);
        // The server id is kept to check that saving the edit updates this lock instead of adding
        // a new one.
        final String lockId = TestHost.server.locks().get(0).get("lock_id").getAsString();

        // Tapping the saved lock's row reopens it on the Lock screen with its stored values.
        row(activity, R.id.fragment_add_rooms_recycler, 0).findViewById(R.id.raw_room_lock_relative).performClick();
        TestHost.waitFor(() -> TestHost.shown(activity) instanceof FragmentAddLockNew);
        assertEquals("Keyed lock", text(activity, R.id.fragment_add_locks_text_lock_type));
        assertEquals("White", text(activity, R.id.fragment_add_locks_text_lock_color));
        assertEquals("Old lock left in place.", text(activity, R.id.fragment_add_lock_comments));
        for (int id : new int[]{R.id.fragment_add_lock_simpleSwitch, R.id.fragment_add_lock_pressure_simpleSwitch}) {
            CompoundButton on = activity.findViewById(id);
            // Both switches must be visible and still on after the reload.
            assertTrue(on.isShown() && on.isChecked());
        }
        // Three tiles: the two photos plus the add tile.
        assertEquals(3, strip(activity));
        // Deletes the first photo; Yes confirms it and the lock number drops to 1.
        row(activity, R.id.fragment_add_lock_recycler_lock_photo, 0).findViewById(R.id.row_lock_picture_imageview_delete).performClick();
        yes();
        assertEquals("1", text(activity, R.id.fragment_add_locks_text_lock_number));
        saveLock(activity);

        List<JsonObject> locks = TestHost.server.locks();
        assertEquals(1, locks.size());
        // The same lock id shows the edit updated the existing lock.
        assertEquals(lockId, locks.get(0).get("lock_id").getAsString());
        assertEquals("1", locks.get(0).get("n_lock_installed").getAsString());
        assertEquals("1", locks.get(0).get("is_existing").getAsString());
        assertEquals("1", locks.get(0).get("is_pressure_test_passed").getAsString());
        assertEquals("Old lock left in place.", locks.get(0).get("comment").getAsString());
        LinkedHashMap<String, String> stored = TestHost.rows(activity, LOCKS).get(0);
        assertEquals("1", stored.get(DBHelper.mFieldLocks_IsExisting));
        assertEquals("1", stored.get(DBHelper.mFieldLocks_IsPressureTestPassed));
        assertEquals("1", stored.get(DBHelper.mFieldLocks_NoLockInstalled));
        // The deleted photo's row is gone, leaving one.
        assertEquals(1, TestHost.rows(activity, PHOTOS).size());
        assertTrue(screen(activity), screen(activity).contains("Keyed lock\nNumber of Lock : 1"));
    }

    @Test
    public void editingALockDownToNoPhotosDropsItsPhotoRows() throws Exception {
        final MainActivity activity = openNewRoom();
        addRoom(activity, "Bedroom");
        // Two photos, so two photo rows, exist before the edit.
        newLock(activity, "Keyed lock", 2);
        row(activity, R.id.fragment_add_rooms_recycler, 0).findViewById(R.id.raw_room_lock_relative).performClick();
        TestHost.waitFor(() -> TestHost.shown(activity) instanceof FragmentAddLockNew);
        // Deleting position 0 twice removes both photos, because the remaining one moves up to
        // position 0 after the first delete.
        for (int i = 0; i < 2; i++) {
            row(activity, R.id.fragment_add_lock_recycler_lock_photo, 0).findViewById(R.id.row_lock_picture_imageview_delete).performClick();
            yes();
        }
        saveLock(activity);
        // With no photos left, the stored count is "0".
        assertEquals("0", TestHost.rows(activity, LOCKS).get(0).get(DBHelper.mFieldLocks_NoLockInstalled));
        assertTrue(TestHost.rows(activity, PHOTOS).isEmpty());
    }

    @Test
    public void thePhotoSheetFirstAsksForThePermissionsThenOffersTheSettings() throws Exception {
        final MainActivity activity = openNewRoom();
        addRoom(activity, "Kitchen");
        // Permissions are denied after the Lock screen is open, so the photo sheet meets them
        // missing.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String shown : new String[]{"system prompt", "settings dialog"}) {
            // Each pass taps the add tile and then the camera option again.
            row(activity, R.id.fragment_add_lock_recycler_lock_photo, strip(activity) - 1).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dailog_upload_photo_linear_camera).performClick();
            TestHost.idle();
            if (shown.equals("system prompt")) {
                // The first try asks the system for the permissions, including the camera.
                assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
            } else {
                // the user refused with "don't ask again": the system gives no rationale
                assertTrue(alert(), alert().contains("Settings > Apps"));
            }
        }
    }

    @Test
    public void aRoomTheServerDoesNotSaveStaysOpenWithTheError() throws Exception {
        final MainActivity activity = openNewRoom();
        addRoom(activity, "Living room");
        newLock(activity, "Keyed lock", 0);
        // another installer's device deleted the room; then the network fails
        TestHost.post("deleteRoomItem", "room_id", TestHost.server.rooms().get(0).get("room_id").getAsString());
        // The first Back meets the server's refusal, the second a failed connection once the
        // server has been stopped.
        for (String error : new String[]{"No room found.", "ConnectException"}) {
            activity.mImageViewBack.performClick();
            // Waits until the progress dialog has given way to the error alert.
            TestHost.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressHUD));
            assertTrue(alert(), alert().contains(error));
            assertTrue(TestHost.shown(activity) instanceof FragmentAddRooms);
            // On failure the room stays open on the Rooms screen and its local status stays "0".
            assertEquals("0", TestHost.rows(activity, "SELECT * FROM " + DBHelper.mTableRooms).get(0).get(DBHelper.mFieldRooms_RoomStatus));
            TestHost.server.stop(); // the next try finds no server
        }
    }

    @Test
    public void closingATypePickerWithNoTypesStoredLeavesTheFieldEmpty() throws Exception {
        final MainActivity activity = openNewRoom();
        addRoom(activity, "Kitchen");
        // the types were never fetched, as when the first fetch failed
        new DBHelper(activity).read("DELETE FROM " + DBHelper.mTableLockTypes);
        new DBHelper(activity).read("DELETE FROM " + DBHelper.mTableRoomTypes);
        // Back on the Lock screen and No returns to the Rooms screen without saving, so Add lock
        // below reopens an empty Lock screen.
        activity.mImageViewBack.performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        click(activity, R.id.fragment_add_rooms_txt_locktype);
        TestHost.waitFor(() -> TestHost.shown(activity) instanceof FragmentAddLockNew);
        // No row matches, so only Done is pressed and the field stays empty.
        pickOnLock(activity, R.id.fragment_add_locks_text_lock_type, "");
        assertEquals("", text(activity, R.id.fragment_add_locks_text_lock_type));
        activity.mImageViewBack.performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Back from the Rooms screen returns to the installation screen, where the room screen is
        // opened again to try the room picker.
        activity.mImageViewBack.performClick();
        TestHost.waitFor(() -> TestHost.shown(activity) instanceof FragmentStartNewInstallation);
        ((TextView) activity.findViewById(R.id.fragment_start_new_installation_txt_lotnumber)).setText("7");
        click(activity, R.id.fragment_start_new_installation_txt_room);
        TestHost.waitFor(() -> TestHost.shown(activity) instanceof FragmentAddRooms);
        // The room picker behaves the same with an empty list: only Done is pressed and the field
        // stays empty.
        pick(activity, R.id.fragment_add_rooms_txt_resident_name, R.id.fragment_add_rooms_list_listview_roomtype, R.id.fragment_add_rooms_list_txt_done, "");
        assertEquals("", text(activity, R.id.fragment_add_rooms_txt_resident_name));
    }

    @Test
    public void uploadsTheSavedLocksPhotos() throws Exception {
        final MainActivity activity = openNewRoom();
        addRoom(activity, "Kitchen");
        pickOnLock(activity, R.id.fragment_add_locks_text_lock_type, "Keyed lock");
        takePhoto(activity);
        pickPhoto(activity);
        saveLock(activity);
        // Local paths are read before the upload runs.
        List<String> files = localFiles(activity);
        runStartedService(activity, ImageUploaderService.class);
        waitForUploads(activity);
        assertUploaded(activity, files);
        // The web service lists both photos for the lock.
        assertEquals(2, TestHost.server.locks().get(0).getAsJsonArray("images").size());
    }

    @Test
    public void theSyncIconUploadsThePendingPhotosOfEveryLock() throws Exception {
        final MainActivity activity = openNewRoom();
        addRoom(activity, "Bedroom");
        newLock(activity, "Keyed lock", 1);
        click(activity, R.id.fragment_add_rooms_txt_locktype);
        // Three photos over two locks, each lock saved separately.
        newLock(activity, "Window restrictor", 2);
        List<String> files = localFiles(activity);
        // The uploader intents started by the saves are cleared, so the next recorded service is
        // the one the sync icon starts.
        shadowOf(activity.getApplication()).clearStartedServices();

        activity.mImageViewSynchronise.performClick();
        runStartedService(activity, ImageSyncService.class);
        waitForUploads(activity);
        assertUploaded(activity, files);
        List<JsonObject> locks = TestHost.server.locks();
        // Each lock gets exactly its own photos: one for the first lock, two for the second.
        assertEquals(1, locks.get(0).getAsJsonArray("images").size());
        assertEquals(2, locks.get(1).getAsJsonArray("images").size());
    }

    /* the running uploader gets the next lock's start command while the first photo is on its way: each photo
     * keeps its own lock's ids, the next lock's photo is sent too, and one the web service refuses stays pending */
    @Test
    public void theUploaderKeepsEachPhotoWithItsLockAndARefusedOnePending() throws Exception {
        final MainActivity activity = openNewRoom();
        addRoom(activity, "Bedroom");
        newLock(activity, "Keyed lock", 1);
        click(activity, R.id.fragment_add_rooms_txt_locktype);
        newLock(activity, "Window restrictor", 1);
        final List<LinkedHashMap<String, String>> locks = TestHost.rows(activity, LOCKS);
        // another device removed the second lock
        TestHost.post("deleteLockItem", "lock_id", locks.get(1).get(DBHelper.mFieldLocks_ServerLockID));
        // The two uploader intents, one per saved lock, in the order they were started.
        Intent first = shadowOf(activity.getApplication()).getNextStartedService(), next = shadowOf(activity.getApplication()).getNextStartedService();
        // The service is only created, so both start commands below reach one instance.
        ImageUploaderService service = Robolectric.buildService(ImageUploaderService.class, first).create().get();
        service.onStartCommand(first, 0, 1);
        service.onStartCommand(next, 0, 2);
        // Waits until both photos reach a final state, either uploaded or refused.
        TestHost.waitFor(() -> TestHost.rows(activity, PHOTOS + " WHERE " + DBHelper.mFieldLockImages_ImageState + " IN ('uploaded', 'upload_error')").size() == 2);
        List<LinkedHashMap<String, String>> photos = TestHost.rows(activity, PHOTOS);
        for (int i = 0; i < 2; i++) {
            assertEquals(locks.get(i).get(DBHelper.mFieldLocks_LockID), photos.get(i).get(DBHelper.mFieldLockImages_FkLockId));
            // Each photo row keeps both ids of its own lock, local and server.
            assertEquals(locks.get(i).get(DBHelper.mFieldLocks_ServerLockID), photos.get(i).get(DBHelper.mFieldLockImages_ServerLockId));
        }
        assertEquals("uploaded 1", photos.get(0).get(DBHelper.mFieldLockImages_ImageState) + " " + photos.get(0).get(DBHelper.mFieldLockImages_SyncDone));
        // The refused photo is marked upload_error and keeps SyncDone "0", so it stays pending.
        assertEquals("upload_error 0", photos.get(1).get(DBHelper.mFieldLockImages_ImageState) + " " + photos.get(1).get(DBHelper.mFieldLockImages_SyncDone));
    }

    /* the sync icon again, after a sync that emptied the queue: the photo of a lock saved since is sent,
     * and as the web service refuses it, it stays pending */
    @Test
    public void theSyncIconSendsAPhotoSavedSinceTheLastSyncAndKeepsItPendingWhenRefused() throws Exception {
        final MainActivity activity = openNewRoom();
        addRoom(activity, "Bedroom");
        newLock(activity, "Keyed lock", 1);
        shadowOf(activity.getApplication()).clearStartedServices();
        activity.mImageViewSynchronise.performClick();
        Intent sync = shadowOf(activity.getApplication()).getNextStartedService();
        // One instance serves both syncs, so the second sync runs after the first emptied the
        // queue.
        ImageSyncService service = Robolectric.buildService(ImageSyncService.class, sync).create().get();
        service.onStartCommand(sync, 0, 1);
        waitForUploads(activity);
        click(activity, R.id.fragment_add_rooms_txt_locktype);
        newLock(activity, "Window restrictor", 1);
        // Removes the new lock on the web service, so its photo is refused.
        TestHost.post("deleteLockItem", "lock_id", TestHost.rows(activity, LOCKS).get(1).get(DBHelper.mFieldLocks_ServerLockID));
        activity.mImageViewSynchronise.performClick();
        // The intent from the second tap is not read; the first sync intent is delivered again
        // with start id 2 to the same instance.
        service.onStartCommand(sync, 0, 2);
        TestHost.waitFor(() -> "upload_error".equals(TestHost.rows(activity, PHOTOS).get(1).get(DBHelper.mFieldLockImages_ImageState)));
        assertEquals("0", TestHost.rows(activity, PHOTOS).get(1).get(DBHelper.mFieldLockImages_SyncDone));
        // The first lock's photo, already uploaded, is not sent again.
        assertEquals(1, TestHost.server.locks().get(0).getAsJsonArray("images").size());
    }
}
