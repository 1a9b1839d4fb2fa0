/*
 * Drives MainActivity under Robolectric against the test web server held by TestHost, checking the
 * installation flows from screen to server and local database. It covers starting an installation,
 * the current and completed lists with paging, search and pull-to-refresh, stored rows when
 * offline, tab highlighting, back and exit, logout, and the database copy on close. Each test
 * seeds the server through addInstallations and TestHost.post, then acts on real views. It waits
 * with TestHost.waitFor until the lists, dialogs or fragments reach the expected state. The static
 * helpers lay out lists, read rows, click dialog buttons, pick dates, cut the network and trigger
 * refreshes.
 */
package com.braratro.securewindow;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braratro.securewindow.fragment.FragmentAddLots;
import com.braratro.securewindow.fragment.FragmentCurrentInstallation;
import com.braratro.securewindow.fragment.FragmentDashboard;
import com.braratro.securewindow.fragment.FragmentPDFSend;
import com.braratro.securewindow.helper.Constant;
import com.braratro.securewindow.helper.DBHelper;
import com.braratro.securewindow.interfaces.API;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the Android framework on the JVM, so activities, dialogs and the main
 * looper run in the test process.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallationsTest {

    /**
     * Posts one addInstallation per address with a fixed date. The plan is "SP " plus the address
     * length, so "A12 St" (6 characters) gets "SP 6", which the list test expects in its first
     * row.
     */
    static void addInstallations(String... addresses) throws Exception {
        for (String address : addresses) {
            TestHost.post("addInstallation", "building_address", address, "strata_plan_number", "SP " + address.length(),
                    "installed_date", "2030-01-02", "installer_id", "");
        }
    }

    /**
     * Measures and lays out the list at a fixed 480 x 800 so the rows inside that area get view
     * holders. findViewHolderForAdapterPosition returns null for any row that has none.
     */
    static RecyclerView list(MainActivity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /* the addresses the list shows, top to bottom */
    static List<String> addresses(MainActivity activity, int listId, int addressId) {
        RecyclerView list = list(activity, listId);
        List<String> shown = new ArrayList<>();
        // Scrolls to each row and lays out again before reading it, so rows beyond the first
        // screen have a bound holder.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list(activity, listId);
            shown.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(addressId)).getText().toString());
        }
        // Returns to the top afterwards so later reads of position 0 find its holder.
        list.scrollToPosition(0);
        list(activity, listId);
        return shown;
    }

    static void openCurrent(MainActivity activity, int rows) throws Exception {
        activity.mRelativeLayoutCurrentInstallation.performClick();
        // Waits for both the fragment and the row count, since the rows arrive after the fragment
        // shows. rows is the count expected from the first load.
        TestHost.waitFor(() -> TestHost.shown(activity) instanceof FragmentCurrentInstallation && activity.mArrayListCurrentInstallations.size() == rows);
    }

    /**
     * Clicks a button on the most recent alert, then idles, as the other steps do after a click.
     */
    static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        TestHost.idle();
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Opens the dashboard's date picker, sets the date and confirms. Whether the label changes
     * depends on the dashboard's own check, which the tests assert.
     */
    static void pickDate(MainActivity activity, Calendar date) {
        activity.findViewById(R.id.fragment_dashboard_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
    }

    static void goOffline(MainActivity activity) {
        // A null active network is exactly what Utility.haveInternet treats as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void startsANewInstallationAndOpensItsLots() throws Exception {
        final MainActivity activity = TestHost.launch();
        // A date one week ahead, which the dashboard accepts, unlike the past date in the next
        // test.
        Calendar nextWeek = Calendar.getInstance();
        nextWeek.add(Calendar.DAY_OF_MONTH, 7);
        pickDate(activity, nextWeek);
        // The yyyy-MM-dd form that both the label and the posted request are compared against.
        // Locale.US keeps the digits ASCII.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(nextWeek.getTime());
        TextView label = activity.findViewById(R.id.fragment_dashboard_date);
        assertEquals(date, label.getText().toString());

        ((EditText) activity.findViewById(R.id.fragment_dashboard_building_address)).setText("1 Harbour St");
        ((EditText) activity.findViewById(R.id.fragment_dashboard_start_plan)).setText("SP 4411");
        activity.findViewById(R.id.fragment_dashboard_btn_start_new_installation).performClick();
        // Waits for the lots screen, which opens only after the server answers.
        TestHost.waitFor(() -> TestHost.shown(activity) instanceof FragmentAddLots);

        // The server's record of the first installation posted. Its installation_id must reappear
        // as the server id in the local row.
        JsonObject sent = TestHost.server.installations().get(0);
        assertEquals("1 Harbour St", sent.get("building_address").getAsString());
        assertEquals("SP 4411", sent.get("strata_plan_number").getAsString());
        assertEquals(date, sent.get("installed_date").getAsString());
        // The local row must hold the server's id and the address, and its local id must be the
        // one the activity now holds as current.
        LinkedHashMap<String, String> row = TestHost.rows(activity, "SELECT * FROM " + DBHelper.mTableInstallations).get(0);
        assertEquals(sent.get("installation_id").getAsString(), row.get(DBHelper.mFieldInstallations_ServerID));
        assertEquals("1 Harbour St", row.get(DBHelper.mFieldInstallations_BuidingAddress));
        assertEquals(row.get(DBHelper.mFieldInstallations_InstallationsID), activity.mFieldInstallations_InstallationsID);
        String head = ((TextView) activity.findViewById(R.id.fragment_add_lots_txt_head)).getText().toString();
        // startsWith, since the header may show more after the address.
        assertTrue(head, head.startsWith("1 Harbour St"));
    }

    @Test
    public void refusesAnEmptyAddressAndAPastDate() throws Exception {
        MainActivity activity = TestHost.launch();
        TextView label = activity.findViewById(R.id.fragment_dashboard_date);
        // The label's date before the attempt; picking last week must leave it unchanged.
        String today = label.getText().toString();
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.add(Calendar.DAY_OF_MONTH, -7);
        pickDate(activity, lastWeek);
        assertEquals(today, label.getText().toString());

        ((EditText) activity.findViewById(R.id.fragment_dashboard_start_plan)).setText("SP 4411");
        // The address is left empty while the plan is filled, so only the address check can stop
        // the start.
        activity.findViewById(R.id.fragment_dashboard_btn_start_new_installation).performClick();
        TestHost.idle();
        assertEquals("Please enter address.", dialogMessage());
        // Gives any request that was still sent time to reach the server before checking that none
        // arrived.
        Thread.sleep(200);
        TestHost.idle();
        assertTrue(TestHost.server.installations().isEmpty());
        assertTrue(TestHost.shown(activity) instanceof FragmentDashboard);
    }

    @Test
    public void listsCurrentInstallationsTenPerPageRefreshesAndShowsStoredOnesOffline() throws Exception {
        final MainActivity activity = TestHost.launch();
        // Twelve installations, two more than the first page of ten holds.
        addInstallations("A1 St", "A2 St", "A3 St", "A4 St", "A5 St", "A6 St", "A7 St", "A8 St", "A9 St", "A10 St", "A11 St", "A12 St");
        openCurrent(activity, 10);
        List<String> shown = addresses(activity, R.id.fragment_current_installation_recycler, R.id.raw_current_txt_address);
        // Newest first: A12 heads the page and A3 is tenth, so A2 and A1 must wait for page two.
        assertEquals("A12 St", shown.get(0));
        assertEquals("A3 St", shown.get(9));
        String firstRow = TestHost.screenText(list(activity, R.id.fragment_current_installation_recycler).findViewHolderForAdapterPosition(0).itemView);
        // The row text joins the address, the plan "SP 6" from addInstallations, and the install
        // date.
        assertTrue(firstRow, firstRow.contains("A12 St\nSP 6\n") && firstRow.contains("2030-01-02"));
        // Only the ten rows received so far are stored locally.
        assertEquals(10, TestHost.rows(activity, "SELECT * FROM " + DBHelper.mTableInstallations).size());

        RecyclerView list = list(activity, R.id.fragment_current_installation_recycler);
        // Scrolling to the tenth row asks for the next page. The loop allows 50 rounds of 100 ms
        // looper time plus a 20 ms real sleep for the two rows to arrive.
        list.smoothScrollToPosition(9);
        for (int i = 0; i < 50 && activity.mArrayListCurrentInstallations.size() < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(12, activity.mArrayListCurrentInstallations.size());
        assertEquals("A1 St", addresses(activity, R.id.fragment_current_installation_recycler, R.id.raw_current_txt_address).get(11));
        // Page two's rows are stored as well, twelve in all.
        assertEquals(12, TestHost.rows(activity, "SELECT * FROM " + DBHelper.mTableInstallations).size());

        // One more installation, which only a refresh brings in.
        addInstallations("A13 St");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.fragment_current_installation_swipetorefresh);
        pull(swipe);
        TestHost.waitFor(() -> activity.mArrayListCurrentInstallations.size() == 13);
        // The refreshed list starts over, with the newest, A13, on top.
        assertEquals("A13 St", addresses(activity, R.id.fragment_current_installation_recycler, R.id.raw_current_txt_address).get(0));

        // With the network cut, leaving the tab and reopening it must still show all thirteen,
        // which can only come from the stored rows.
        goOffline(activity);
        activity.mRelativeLayoutNewInstallation.performClick();
        TestHost.idle();
        openCurrent(activity, 13);
        assertEquals(13, addresses(activity, R.id.fragment_current_installation_recycler, R.id.raw_current_txt_address).size());
    }

    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Reads SwipeRefreshLayout's private mListener field by reflection and calls onRefresh
        // directly instead of simulating a drag. getDeclaredField throws NoSuchFieldException if
        // the support library renames the field. The spinner state is left as it was.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /* pulls the list down and lets the answer arrive */
    static void refresh(MainActivity activity, int swipeId) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(swipeId);
        // Sets the spinner first, so the wait below can tell that the refresh ended when the
        // spinner is turned off again.
        swipe.setRefreshing(true);
        pull(swipe);
        TestHost.waitFor(() -> !swipe.isRefreshing());
    }

    /* swipes the list from its top down to its last row */
    static void scrollToEnd(MainActivity activity, int listId) {
        RecyclerView list = list(activity, listId);
        // Starts from the top so the smooth scroll always travels to the last row and passes it.
        // The two seconds of looper time let the scroll run and the page request it causes begin.
        list.scrollToPosition(0);
        list(activity, listId).smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /* a pull that brings nothing new, or one that fails, leaves the next page to come at the list's end */
    static void pagesOnAfterAnEmptyAndAFailedRefresh(MainActivity activity, int swipeId, int listId, Callable<Boolean> moreShown) throws Exception {
        // Nothing new is on the server, so this refresh brings no rows; the next page must still
        // load at the list's end.
        refresh(activity, swipeId);
        scrollToEnd(activity, listId);
        TestHost.waitFor(moreShown);

        // With the server stopped, the refresh fails and shows the connection alert.
        TestHost.server.stop();
        refresh(activity, swipeId);
        assertEquals("Problem connecting to server, please wait for sometime and try again.", dialogMessage());
        // Kept and dismissed so the wait below can tell a newer alert apart. A second failure at
        // the end shows that a page request was still made after the failed refresh.
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        failed.dismiss();
        scrollToEnd(activity, listId);
        TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != failed);
    }

    @Test
    public void currentInstallationsEmptyWhenNoneIsLeftAndPageOnAfterAnEmptyAndAFailedRefresh() throws Exception {
        final MainActivity activity = TestHost.launch();
        addInstallations("1 Done St");
        openCurrent(activity, 1);
        // Saving installation 1 on the server takes it out of the current list.
        TestHost.post("saveInstallation", "id", "1");
        // Switching tabs and back reloads the list.
        activity.mRelativeLayoutNewInstallation.performClick();
        TestHost.idle();
        openCurrent(activity, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_current_installation_txt_empty).getVisibility());

        // Twelve more give a first page of ten and two left for the paging check.
        addInstallations("A1 St", "A2 St", "A3 St", "A4 St", "A5 St", "A6 St", "A7 St", "A8 St", "A9 St", "A10 St", "A11 St", "A12 St");
        activity.mRelativeLayoutNewInstallation.performClick();
        TestHost.idle();
        openCurrent(activity, 10);
        pagesOnAfterAnEmptyAndAFailedRefresh(activity, R.id.fragment_current_installation_swipetorefresh,
                R.id.fragment_current_installation_recycler, () -> activity.mArrayListCurrentInstallations.size() > 10);
    }

    @Test
    public void completedInstallationsPageOnAfterAnEmptyAndAFailedRefresh() throws Exception {
        final MainActivity activity = TestHost.launch();
        // 21 saved installations, one more than the completed list's first page of 20.
        for (int i = 1; i <= 21; i++) {
            addInstallations("C" + i + " St");
            TestHost.post("saveInstallation", "id", "" + i);
        }
        activity.mRelativeLayoutCompleteInstallation.performClick();
        TestHost.waitFor(() -> activity.mArrayListCompleteInstallations.size() == 20);
        pagesOnAfterAnEmptyAndAFailedRefresh(activity, R.id.fragment_complete_installation_swipetorefresh,
                R.id.fragment_complete_installation_recycler, () -> activity.mArrayListCompleteInstallations.size() == 21);
    }

    @Test
    public void searchesCurrentInstallationsAndListsAllAgainWhenCleared() throws Exception {
        final MainActivity activity = TestHost.launch();
        addInstallations("12 Oak St", "3 Elm Rd", "7 Oak Ave");
        openCurrent(activity, 3);
        EditText search = activity.findViewById(R.id.fragment_current_installation_search);
        search.setText("oak");
        // The search runs on the keyboard's search action. "oak" finds "Oak", so case is ignored.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestHost.waitFor(() -> activity.mArrayListCurrentInstallations.size() == 2);
        // Newest first: 7 Oak Ave was posted after 12 Oak St.
        assertEquals("[7 Oak Ave, 12 Oak St]", addresses(activity, R.id.fragment_current_installation_recycler, R.id.raw_current_txt_address).toString());

        // Emptying the field lists all three again without any search action.
        search.setText("");
        TestHost.waitFor(() -> activity.mArrayListCurrentInstallations.size() == 3);
        assertEquals("[7 Oak Ave, 3 Elm Rd, 12 Oak St]", addresses(activity, R.id.fragment_current_installation_recycler, R.id.raw_current_txt_address).toString());
    }

    @Test
    public void clearingAPagedSearchListsTheFirstPageAgainAndASearchPageTriesAgainAfterFailing() throws Exception {
        final MainActivity activity = TestHost.launch();
        for (int i = 1; i <= 22; i++) {
            // Oak 1 to Oak 11 and Elm 12 to Elm 22, so the oak search has one match more than a
            // page of ten.
            addInstallations((i <= 11 ? "Oak " : "Elm ") + i);
        }
        openCurrent(activity, 10);
        EditText search = activity.findViewById(R.id.fragment_current_installation_search);
        search.setText("oak");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestHost.waitFor(() -> activity.mArrayListCurrentInstallations.size() == 10);
        scrollToEnd(activity, R.id.fragment_current_installation_recycler);
        // Reaching the end loads the eleventh match.
        TestHost.waitFor(() -> activity.mArrayListCurrentInstallations.size() == 11);

        search.setText("");
        // Clearing must bring back the unfiltered first page, with Elm 22 on top and Elm 13 tenth,
        // not the search pages.
        TestHost.waitFor(() -> addresses(activity, R.id.fragment_current_installation_recycler, R.id.raw_current_txt_address).get(0).equals("Elm 22"));
        assertEquals(10, activity.mArrayListCurrentInstallations.size());
        assertEquals("Elm 13", activity.mArrayListCurrentInstallations.get(9).getBuilding_address());

        search.setText("oak");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestHost.waitFor(() -> activity.mArrayListCurrentInstallations.size() == 10);
        // The server is stopped after the first search page, so the next page request fails with
        // an alert.
        TestHost.server.stop();
        scrollToEnd(activity, R.id.fragment_current_installation_recycler);
        TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A second scroll to the end must retry the failed page, which shows as a newer alert.
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        scrollToEnd(activity, R.id.fragment_current_installation_recycler);
        TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != failed);
    }

    @Test
    public void opensACurrentInstallationsLots() throws Exception {
        final MainActivity activity = TestHost.launch();
        addInstallations("12 Oak St", "3 Elm Rd");
        openCurrent(activity, 2);
        // Row 1 is the older installation, 12 Oak St, which has server id 1.
        list(activity, R.id.fragment_current_installation_recycler).findViewHolderForAdapterPosition(1).itemView.performClick();
        TestHost.waitFor(() -> TestHost.shown(activity) instanceof FragmentAddLots);
        LinkedHashMap<String, String> row = TestHost.rows(activity, "SELECT * FROM " + DBHelper.mTableInstallations + " WHERE " + DBHelper.mFieldInstallations_ServerID + " = 1").get(0);
        assertEquals(row.get(DBHelper.mFieldInstallations_InstallationsID), activity.mFieldInstallations_InstallationsID);
        assertEquals("1", activity.mFieldInstallations_ServerID);
        assertEquals("12 Oak St", activity.mFieldInstallations_BuidingAddress);
        assertTrue(((TextView) activity.findViewById(R.id.fragment_add_lots_txt_head)).getText().toString().startsWith("12 Oak St"));
    }

    @Test
    public void listsCompletedInstallationsFiltersThemAndOpensTheirPdfs() throws Exception {
        final MainActivity activity = TestHost.launch();
        addInstallations("12 Oak St", "3 Elm Rd", "7 Oak Ave");
        // Saving ids 1 and 2 completes 12 Oak St and 3 Elm Rd; 7 Oak Ave stays current.
        TestHost.post("saveInstallation", "id", "1");
        TestHost.post("saveInstallation", "id", "2");
        activity.mRelativeLayoutCompleteInstallation.performClick();
        TestHost.waitFor(() -> activity.mArrayListCompleteInstallations.size() == 2);
        assertEquals("[3 Elm Rd, 12 Oak St]", addresses(activity, R.id.fragment_complete_installation_recycler, R.id.raw_complete_txt_address).toString());
        // Local rows of completed installations carry status '1'.
        assertEquals(2, TestHost.rows(activity, "SELECT * FROM " + DBHelper.mTableInstallations + " WHERE " + DBHelper.mFieldInstallations_InstallationStatus + " = '1'").size());

        // The server record of 12 Oak St, which sits at row 1. Its PDF addresses are what the
        // buttons must pass on.
        JsonObject saved = TestHost.server.installations().get(0);
        // Each pair is a button id, held as text, and the server field that its pdf_url argument
        // must equal.
        String[][] buttons = {{"" + R.id.raw_complete_installation_list_button_viewpdf, "installation_certificate_url"},
                {"" + R.id.raw_complete_installation_list_button_summery, "summary_pdf_url"}};
        for (String[] button : buttons) {
            list(activity, R.id.fragment_complete_installation_recycler).findViewHolderForAdapterPosition(1).itemView
                    .findViewById(Integer.parseInt(button[0])).performClick();
            TestHost.idle();
            assertTrue(TestHost.shown(activity) instanceof FragmentPDFSend);
            assertEquals(saved.get(button[1]).getAsString(), TestHost.shown(activity).getArguments().getString("pdf_url"));
            // Back returns to the list, which loads its two rows again.
            activity.onBackPressed();
            TestHost.waitFor(() -> activity.mArrayListCompleteInstallations.size() == 2);
        }

        EditText search = activity.findViewById(R.id.fragment_complete_installation_search);
        // No search action is sent: typing alone filters the completed list, unlike the current
        // one.
        search.setText("oak");
        TestHost.waitFor(() -> activity.mArrayListCompleteInstallations.size() == 1);
        assertEquals("[12 Oak St]", addresses(activity, R.id.fragment_complete_installation_recycler, R.id.raw_complete_txt_address).toString());

        // A newly completed installation appears only after the refresh below.
        addInstallations("9 Oak Ln");
        TestHost.post("saveInstallation", "id", "4");
        pull(activity.findViewById(R.id.fragment_complete_installation_swipetorefresh));
        TestHost.waitFor(() -> activity.mArrayListCompleteInstallations.size() == 3);
        // The filter applies to the refreshed rows: "oa" matches both Oak rows, with 9 Oak Ln
        // first as the newest.
        search.setText("oa");
        TestHost.waitFor(() -> activity.mArrayListCompleteInstallations.size() == 2);
        assertEquals("[9 Oak Ln, 12 Oak St]", addresses(activity, R.id.fragment_complete_installation_recycler, R.id.raw_complete_txt_address).toString());
    }

    @Test
    public void aRefusalAnsweredAfterLeavingTheNewInstallationScreenIsDropped() throws Exception {
        final MainActivity activity = TestHost.launch();
        // A one-off server on a free loopback port that answers every request with success "0" and
        // a message.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"success\":\"0\",\"message\":\"Plan already started.\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        // Points the activity's API at that server for this test only.
        activity.mApiService = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + refusing.getAddress().getPort() + "/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(API.class);
        ((EditText) activity.findViewById(R.id.fragment_dashboard_building_address)).setText("1 Harbour St");
        ((EditText) activity.findViewById(R.id.fragment_dashboard_start_plan)).setText("SP 4411");
        activity.findViewById(R.id.fragment_dashboard_btn_start_new_installation).performClick();
        // The progress dialog opened by the start request.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Leaves for the current tab before the refusal arrives.
        activity.mRelativeLayoutCurrentInstallation.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Once the progress dialog closes, the reply has been handled, and the screen must still
        // be the current list rather than changed by the refusal.
        TestHost.waitFor(() -> !progress.isShowing());
        // A zero delay closes the server at once.
        refusing.stop(0);
        assertTrue(TestHost.shown(activity) instanceof FragmentCurrentInstallation);
    }

    @Test
    public void tabsHighlightThemselvesAndBackReturnsToNewThenAsksToExit() throws Exception {
        final MainActivity activity = TestHost.launch();
        // The selected tab's label is white; the others use tab_bar_text.
        int white = activity.getResources().getColor(R.color.white), plain = activity.getResources().getColor(R.color.tab_bar_text);
        TextView[] labels = {activity.mTextViewNewInstallation, activity.mTextViewCurrentInstallation, activity.mTextViewCompleteInstallation};
        View[] tabs = {activity.mRelativeLayoutCurrentInstallation, activity.mRelativeLayoutCompleteInstallation};
        for (int t = 0; t < tabs.length; t++) {
            tabs[t].performClick();
            TestHost.idle();
            for (int i = 0; i < labels.length; i++) {
                // Label t + 1 belongs to tab t, since the tabs array leaves out the New tab, which
                // is label 0.
                assertEquals(i == t + 1 ? white : plain, labels[i].getCurrentTextColor());
            }
            // Back from either tab goes to the dashboard and moves the highlight to New.
            activity.onBackPressed();
            TestHost.idle();
            assertTrue(TestHost.shown(activity) instanceof FragmentDashboard);
            assertEquals(white, labels[0].getCurrentTextColor());
            assertEquals(plain, labels[t + 1].getCurrentTextColor());
        }

        // Back on the dashboard asks to exit instead; Yes finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.alert_exit), dialogMessage());
        assertFalse(activity.isFinishing());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutEmptiesTheInstallationsClearsThePreferencesAndShowsTheSplash() throws Exception {
        MainActivity activity = TestHost.launch();
        addInstallations("12 Oak St");
        openCurrent(activity, 1);
        activity.mRelativeLayoutNewInstallation.performClick();
        TestHost.idle();
        // A stored value, so that the clear can be seen.
        activity.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(Constant.PREFS_FIRST_NAME, "Ann").commit();

        // Logout asks first. Yes empties the installations table, clears the preferences and
        // starts the splash.
        activity.mTextViewLogout.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(TestHost.rows(activity, "SELECT * FROM " + DBHelper.mTableInstallations).isEmpty());
        assertTrue(activity.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
        activity = fromSplash(shadowOf(activity).getNextStartedActivity());
        assertTrue(TestHost.shown(activity) instanceof FragmentDashboard);

        // Both menu items, 0 and 1, must clear the default preferences, finish the activity and
        // start the splash again.
        for (int item = 0; item < 2; item++) {
            // These items must clear the default shared preferences, not the PREFS_NAME file.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("FirstName", "Ann").commit();
            activity.mImageViewOptions.performClick();
            // The menu is the latest popup's content list, so item clicks go straight to it.
            PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
            ListView menu = (ListView) popup.getContentView();
            menu.performItemClick(null, item, item);
            TestHost.idle();
            assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getAll().isEmpty());
            assertTrue(activity.isFinishing());
            activity = fromSplash(shadowOf(activity).getNextStartedActivity());
        }
    }

    /* plays the launcher: the splash opens the main screen */
    static MainActivity fromSplash(Intent intent) {
        // The screen being left must start the splash, not the main screen directly.
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // SplashActivity finishes in onCreate after starting MainActivity, so its next started
        // activity carries the main screen's intent.
        assertTrue(splash.isFinishing());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        TestHost.idle();
        return activity;
    }

    @Test
    public void copiesTheDatabaseToTheAppsOwnExternalFolderWhenClosed() throws Exception {
        // This test builds the activity itself, so the device and server setup are done here.
        TestHost.prepareDevice();
        TestHost.startServer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.idle();
        File copy = new File(controller.get().getExternalFilesDir(null), "Secure_Window.sqlite");
        assertFalse(copy.exists());
        // The copy exists only after the activity has gone through pause, stop and destroy.
        controller.pause().stop().destroy();
        assertTrue(copy.exists());
        // Nothing is written to the root of shared external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Secure_Window.sqlite").exists());
        // The same length as the live database, a quick check that the whole file was copied.
        assertEquals(new File(TestHost.DATABASES, "Secure_Window.sqlite").length(), copy.length());
    }
}
