/*
 * Drives MainActivity under Robolectric through TestHost. The first test launches it, checks that
 * the dashboard fragment shows first with its four new-installation fields visible, then clicks
 * the current and completed tabs and checks each fragment's empty-list text and the toolbar title.
 * The second test waits until the room-type table holds four rows and then reads the lock-type
 * table through DBHelper.
 */
package com.braratro.securewindow;

import android.view.View;

import com.braratro.securewindow.fragment.FragmentCompleteInstallation;
import com.braratro.securewindow.fragment.FragmentCurrentInstallation;
import com.braratro.securewindow.fragment.FragmentDashboard;
import com.braratro.securewindow.helper.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void startsOnTheNewInstallationScreenAndOpensEachTab() throws Exception {
        final MainActivity activity = TestHost.launch();
        assertTrue(TestHost.shown(activity) instanceof FragmentDashboard);
        String screen = TestHost.screenText(activity.getWindow().getDecorView());
        assertTrue(screen, screen.contains("New Installation\n"));
        assertTrue(screen, screen.contains("Start New Installation"));
        // All four entry fields of the form must be visible on first launch, not only the title
        // and the start button.
        for (int id : new int[]{R.id.fragment_dashboard_building_address, R.id.fragment_dashboard_start_plan,
                R.id.fragment_dashboard_installer, R.id.fragment_dashboard_date}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }

        activity.mRelativeLayoutCurrentInstallation.performClick();
        // The empty-list text is used as the wait condition, so the fragment type and the title
        // are checked only once the current-installation screen has loaded.
        TestHost.waitFor(() -> activity.findViewById(R.id.fragment_current_installation_txt_empty).getVisibility() == View.VISIBLE);
        assertTrue(TestHost.shown(activity) instanceof FragmentCurrentInstallation);
        assertEquals(activity.getString(R.string.txt_current), activity.mTextViewTitle.getText().toString());

        activity.mRelativeLayoutCompleteInstallation.performClick();
        // The fragment transaction is let run before the shown fragment is checked; the empty-list
        // text is then awaited on its own.
        TestHost.idle();
        assertTrue(TestHost.shown(activity) instanceof FragmentCompleteInstallation);
        TestHost.waitFor(() -> activity.findViewById(R.id.fragment_complete_installation_txt_empty).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.txt_completed), activity.mTextViewTitle.getText().toString());
    }

    @Test
    public void theNewInstallationScreenStoresTheTypesFromTheWebService() throws Exception {
        MainActivity activity = TestHost.launch();
        final DBHelper db = new DBHelper(activity);
        // The room-type count is the wait condition, so the lock-type reads below happen only
        // after the table reaches four rows; lock types are expected to be exactly three, with id
        // 1 named Keyed lock.
        TestHost.waitFor(() -> db.read("SELECT * FROM " + DBHelper.mTableRoomTypes).get_Listholder().size() == 4);
        assertEquals("Keyed lock", db.read("SELECT * FROM " + DBHelper.mTableLockTypes + " WHERE lock_type_id = '1'")
                .get_Listholder().get(0).get(DBHelper.mFieldLockTypes_Name));
        assertEquals(3, db.read("SELECT * FROM " + DBHelper.mTableLockTypes).get_Listholder().size());
    }
}
