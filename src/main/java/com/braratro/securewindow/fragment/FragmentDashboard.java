/*
 * Screen for starting a new installation: it collects building address, strata plan number,
 * installer name and date. On a tap of the start button it checks the fields, posts them to the
 * server, writes the returned installation into the local database and moves on to the lot screen.
 * Each resume refreshes the lock and room type tables from the server. While its view exists the
 * fragment takes over the activity's shared header, and its logout confirmation wipes the
 * installation tables and stored preferences before opening the splash screen. Results arrive
 * through Retrofit callbacks, so fragment fields such as the server and database installation IDs
 * carry state between the request, the database write and the navigation.
 */
package com.braratro.securewindow.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.braratro.securewindow.MainActivity;
import com.braratro.securewindow.R;
import com.braratro.securewindow.SplashActivity;
import com.braratro.securewindow.helper.Constant;
import com.braratro.securewindow.helper.DBHelper;
import com.braratro.securewindow.helper.DataHolder;
import com.braratro.securewindow.vo.InstallationVO;
import com.braratro.securewindow.vo.TypesVO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be hosted by MainActivity: onCreate casts the host, and most methods reach the activity's
 * utility, API service and header views through that reference.
 */
public class FragmentDashboard extends Fragment {

    private MainActivity mActivity;
    View createView;
    AppCompatEditText mEditTextBuildingAddress;
    AppCompatEditText mEditTextStrataPlanNumber;
    AppCompatEditText mEditTextInstallerName;
    TextView mTextViewDate;
    Button mButtonStartNewInstallation;
    DBHelper mDbHelper;

    /**
     * Holds the date shown in the date field and is where the picker opens; the picker changes
     * only year, month and day, so it keeps the time of day from when the fragment was built.
     */
    Calendar myCalendarTo = Calendar.getInstance();
    /**
     * Never changed here, so it stays at the instant the fragment was constructed and serves as
     * the earliest moment the picker accepts.
     */
    final Calendar myCalendarFrom = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener mToDate;

    /**
     * Stays "-1" until a successful add response supplies the server's installation ID.
     */
    String mInstallationIDServer = "-1";
    /**
     * mInstallationIDDatabase is filled by AddInstallationInLocalDB and read by the add callback
     * right after, so that call must come first.
     */
    String mInstallationIDDatabase, mInstallationBuildingAddress;

    /**
     * Set just before the add request and read when the local row is written, to choose the
     * SyncDone flag.
     */
    boolean isWebServiceCalled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later use of mActivity depends on this cast; another host activity would make it
        // throw.
        mActivity = (MainActivity) getActivity();

        // Drawer highlight failures are printed and ignored so the screen still opens.
        try {
            mActivity.DrawerItemSelector(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mDbHelper = new DBHelper(mActivity);
        // Database errors are only printed, so later reads and inserts run against whatever state
        // the helper is left in.
        try {
            mDbHelper.createDataBase();
            mDbHelper.openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Method is used to init fragment.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        mActivity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // Hide Keyboard Auto.

        // Initialise header.
        mActivity.mLinearLayoutHeader.setVisibility(View.VISIBLE);
        mActivity.mToolbarMain.setVisibility(View.VISIBLE);
        mActivity.mTextViewTitle.setVisibility(View.VISIBLE);
        mActivity.mTextViewTitle.setText(R.string.txt_new);
        mActivity.mImageViewOptions.setVisibility(View.GONE);
        mActivity.mTextViewLogout.setVisibility(View.VISIBLE);

        // Marks the New installation entry of the activity as selected; onDestroyView undoes only
        // visibility changes, not this image or these colours.
        mActivity.mImageViewSynchronise.setVisibility(View.INVISIBLE);
        mActivity.mImageViewNew.setImageResource(R.drawable.selected_new);
        mActivity.mRelativeLayoutNewInstallation.setBackgroundColor(getResources().getColor(R.color.blue));
        mActivity.mTextViewNewInstallation.setTextColor(getResources().getColor(R.color.white));

        mEditTextBuildingAddress = createView.findViewById(R.id.fragment_dashboard_building_address);
        mEditTextStrataPlanNumber = createView.findViewById(R.id.fragment_dashboard_start_plan);
        mEditTextInstallerName = createView.findViewById(R.id.fragment_dashboard_installer);
        mTextViewDate = createView.findViewById(R.id.fragment_dashboard_date);
        mButtonStartNewInstallation = createView.findViewById(R.id.fragment_dashboard_btn_start_new_installation);

        // Default Data.
        mEditTextBuildingAddress.setText("");
        mEditTextStrataPlanNumber.setText("");

        // The initial text uses unpadded month and day, while selectToDate writes zero-padded
        // ones, so month 3 shows as 3 here but as 03 after a pick; whichever text is shown is sent
        // to the server and stored locally.
        SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
        String strTo = sdfSource.format(myCalendarTo.getTime());
        mTextViewDate.setText(strTo);
        // Joins the stored first and last names with a space, so with both names empty the field
        // holds one space and still passes the empty check in isValid.
        mEditTextInstallerName.setText(mActivity.mUtility.getAppPrefString(Constant.PREFS_FIRST_NAME) + " " + mActivity.mUtility.getAppPrefString(Constant.PREFS_LAST_NAME));

        // Add new Installation.
        mButtonStartNewInstallation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first invalid field, which isValid reports in a dialog.
                if (isValid()) {
                    if (mActivity.mUtility.haveInternet()) {
                        // The flag is set before the request, so a row written after a successful
                        // response is marked as synced.
                        isWebServiceCalled = true;
                        AddInstallation();
                    } else {
                        mActivity.mUtility.errorDialogWithTitle(getResources().getString(R.string.app_name), "There is no internet connection. Please try again later.");
                    }
                }
            }
        });

        mToDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendarTo.set(Calendar.YEAR, year);
                myCalendarTo.set(Calendar.MONTH, monthOfYear);
                myCalendarTo.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Order matters: the creation instant is the first argument, so only a picked
                // moment at or after it passes. A rejected pick leaves the label unchanged, but
                // myCalendarTo keeps the rejected values, so the next picker opens on them.
                boolean isAllowed = compareDate(myCalendarFrom.getTime(), myCalendarTo.getTime());

                if (isAllowed) {
                    selectToDate();
                }
            }
        };
        mTextViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date held in myCalendarTo, not on the label text.
                new DatePickerDialog(mActivity, mToDate, myCalendarTo.get(Calendar.YEAR), myCalendarTo.get(Calendar.MONTH), myCalendarTo.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Sets the handler on the shared activity view each time this view is created, replacing
        // whatever handler was there.
        mActivity.mTextViewLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage("Are you sure you want to Logout ?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });

        return createView;
    }

    /**
     * Initialised with the fragment, so it exists before onCreateView hands it to the logout
     * dialog.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {

                case DialogInterface.BUTTON_POSITIVE:
                    // Tables are emptied and preferences cleared before the splash screen starts;
                    // the current activity is not finished here.
                    ClearLocalDatabase();
                    mActivity.mUtility.clearAllPrefData();
                    Intent intent = new Intent(mActivity, SplashActivity.class);
                    startActivity(intent);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * Empties the five installation-related tables by passing DELETE statements to the helper's
     * read method; the lock and room type tables are left alone.
     */
    public void ClearLocalDatabase() {
        mDbHelper.read("DELETE FROM " + DBHelper.mTableInstallations);
        mDbHelper.read("DELETE FROM " + DBHelper.mTableLots);
        mDbHelper.read("DELETE FROM " + DBHelper.mTableRooms);
        mDbHelper.read("DELETE FROM " + DBHelper.mTableLocks);
        mDbHelper.read("DELETE FROM " + DBHelper.mTableLockImages);

    }

    // Method is used to comapre the date.
    public static boolean compareDate(Date enteredDate, Date selectedDate) {

        // Returns true when enteredDate is earlier than or equal to selectedDate, comparing full
        // instants down to the millisecond; a null argument throws inside the try and yields
        // false.
        boolean isValid = false;

        SimpleDateFormat sdTime = new SimpleDateFormat("yyyy-MM-dd");

        try {
            if (enteredDate.before(selectedDate) || enteredDate.equals(selectedDate)) {
                isValid = true;
            } else {
                isValid = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * Writes myCalendarTo into the date field as zero-padded year-month-day, with US locale
     * formatting.
     */
    private void selectToDate() {

        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdfTo = new SimpleDateFormat(myFormat, Locale.US);

        mTextViewDate.setText(sdfTo.format(myCalendarTo.getTime()));
    }

    // Method is used to check validations of all views.
    public boolean isValid() {

        // Checks address, plan number, installer and date in that order and reports only the first
        // failure; comparing with an empty string is an exact empty test, so whitespace-only input
        // passes.
        boolean isValid = true;
        if (mEditTextBuildingAddress.getText().toString().equalsIgnoreCase("")) {
            mActivity.mUtility.errorDialogWithTitle(getResources().getString(R.string.app_name), "Please enter address.");
            isValid = false;
        } else if (mEditTextStrataPlanNumber.getText().toString().equalsIgnoreCase("")) {
            mActivity.mUtility.errorDialogWithTitle(getResources().getString(R.string.app_name), "Please enter plan number.");
            isValid = false;
        } else if (mEditTextInstallerName.getText().toString().equalsIgnoreCase("")) {
            mActivity.mUtility.errorDialogWithTitle(getResources().getString(R.string.app_name), "Please enter installer name.");
            isValid = false;
        } else if (mTextViewDate.getText().toString().equalsIgnoreCase("")) {
            mActivity.mUtility.errorDialogWithTitle(getResources().getString(R.string.app_name), "Please enter date.");
            isValid = false;
        }
        return isValid;
    }

    // Method is used to validate entered data and redirect to Lot screen.
    public boolean AddInstallation() {
        // Progress is shown before the request and hidden in both callbacks.
        mActivity.mUtility.ShowProgress(false);

        InstallationVO vo = new InstallationVO();
        // User ID, auth token and email come from stored preferences; the text fields supply
        // address, plan number and date.
        vo.setInstaller_id(mActivity.mUtility.getAppPrefString(Constant.PREFS_USER_ID));
        vo.setBuilding_address(mEditTextBuildingAddress.getText().toString());
        vo.setStrata_plan_numer(mEditTextStrataPlanNumber.getText().toString());
        vo.setInstalled_date(mTextViewDate.getText().toString());
        vo.setAuth_code(mActivity.mUtility.getAppPrefString(Constant.PREFS_AUTH_TOKEN));
        vo.setEmail(mActivity.mUtility.getAppPrefString(Constant.PREFS_EMAIL));

        mInstallationBuildingAddress = vo.getBuilding_address();

        // The request runs asynchronously: this method returns true at once, and navigation
        // happens only inside onResponse.
        mActivity.mApiService.addInstallation(vo).enqueue(new Callback<InstallationVO>() {
            @Override
            public void onResponse(Call<InstallationVO> call, Response<InstallationVO> response) {
                mActivity.mUtility.HideProgress();

                // A null body, which Retrofit gives for non-2xx responses, ends the callback with
                // only the progress hidden.
                InstallationVO vo = response.body();

                if (vo != null) {

                    // Only a success value of "1" counts. Any other value shows the server message
                    // if one is present and the screen is still shown, and otherwise nothing at all.
                    if (vo.getSuccess()!= null && vo.getSuccess().equalsIgnoreCase("1")) {
                        mInstallationIDServer = vo.getInstallation_id();
                        // Writes the local row first so mInstallationIDDatabase is set before it
                        // is copied to the activity.
                        if (AddInstallationInLocalDB(mInstallationIDServer)) {

                            // These activity fields hand the new installation's local ID, server
                            // ID and address to the lot screen.
                            mActivity.mFieldInstallations_InstallationsID = mInstallationIDDatabase;
                            mActivity.mFieldInstallations_ServerID = mInstallationIDServer;
                            mActivity.mFieldInstallations_BuidingAddress = mEditTextBuildingAddress.getText().toString();

                            mActivity.isFromLotFinished = false;
                            mActivity.isFromCurrentInstallations = false;
                            FragmentAddLots mFragmentAddLots = new FragmentAddLots();
                            mActivity.replacesFragment(mFragmentAddLots, true, null, 0);
                        }
                    } else if (isAdded() && vo.getMessage() != null && !vo.getMessage().equalsIgnoreCase("")){
                        mActivity.mUtility.errorDialogWithTitle(getResources().getString(R.string.app_name), vo.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<InstallationVO> call, Throwable t) {
                mActivity.mUtility.HideProgress();
                // isAdded guards getResources, which needs the fragment to be attached.
                if (isAdded()) {
                    mActivity.mUtility.errorDialogWithTitle(getResources().getString(R.string.app_name), "Problem connecting to server, please wait for sometime and try again.");
                }
            }
        });
        return true;
    }

    // Method is used to add new installation in DB.
    public boolean AddInstallationInLocalDB(String ServerID) {
        // Builds the row from the field values at callback time rather than from the object sent
        // to the server, so edits made while the request is pending are what gets stored.
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(mDbHelper.mFieldInstallations_ServerID, ServerID);
        mContentValues.put(mDbHelper.mFieldInstallations_FkInstallerID, mActivity.mUtility.getAppPrefString(Constant.PREFS_USER_ID));
        mContentValues.put(mDbHelper.mFieldInstallations_BuidingAddress, mEditTextBuildingAddress.getText().toString());
        mContentValues.put(mDbHelper.mFieldInstallations_StrataPlanNumber, mEditTextStrataPlanNumber.getText().toString());
        mContentValues.put(mDbHelper.mFieldInstallations_CreatedDate, mTextViewDate.getText().toString());
        // New rows are marked as the user's own with status 0 and empty signature URL, pending
        // lots and comment.
        mContentValues.put(mDbHelper.mFieldInstallations_IsUserInstallation, "1");
        mContentValues.put(mDbHelper.mFieldInstallations_InstallationStatus, "0");
        mContentValues.put(mDbHelper.mFieldInstallations_InstallerSignatureURL, "");
        mContentValues.put(mDbHelper.mFieldInstallations_NoPendingLots, "");
        mContentValues.put(mDbHelper.mFieldInstallations_Comment, "");
        if(isWebServiceCalled) {
            mContentValues.put(mDbHelper.mFieldInstallations_SyncDone, "1");
        }else{
            mContentValues.put(mDbHelper.mFieldInstallations_SyncDone, "0");
        }
        mDbHelper.insertRecord(DBHelper.mTableInstallations, mContentValues);

        try {

            // Reads every installation row and keeps the ID and address of the last row returned;
            // with no rows both fields keep their earlier values.
            DataHolder installationHolder = mDbHelper.read("select * from " + DBHelper.mTableInstallations);
            if (installationHolder != null) {

                for (int i = 0; i < installationHolder.get_Listholder().size(); i++) {
                    mInstallationIDDatabase = installationHolder.get_Listholder().get(i).
                            get(mDbHelper.mFieldInstallations_InstallationsID);

                    mInstallationBuildingAddress = installationHolder.get_Listholder().get(i).
                            get(mDbHelper.mFieldInstallations_BuidingAddress);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true whether or not the insert or read succeeded.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, including right after the first onCreateView, so returning from the
        // lot screen shows empty address and plan fields while installer name and date keep their
        // values.
        mEditTextBuildingAddress.setText("");
        mEditTextStrataPlanNumber.setText("");

        // Type lists are fetched again on every resume.
        GetTypes();
    }

    // Method is used to fetch types list from server.
    public void GetTypes() {

        mActivity.mApiService.getTypes().enqueue(new Callback<TypesVO>() {
            @Override
            public void onResponse(Call<TypesVO> call, Response<TypesVO> response) {

                TypesVO vo = response.body();
                if (vo != null) {
                    // Writes only while the fragment is attached; a failed request is just printed
                    // and leaves the existing type tables in place.
                    if (isAdded()) {
                        addTypesinDB(vo);
                    }
                }
            }

            @Override
            public void onFailure(Call<TypesVO> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Replaces both type tables: each is emptied first, then filled with one row per item from the
     * response, with IsActive and CreatedDate left empty.
     */
    public boolean addTypesinDB(TypesVO vo) {
        mDbHelper.read("DELETE FROM " + DBHelper.mTableLockTypes);

        mDbHelper.read("DELETE FROM " + DBHelper.mTableRoomTypes);

        for (int i = 0; i < vo.getLock_types().size(); i++) {
            ContentValues mContentValues = new ContentValues();
            mContentValues.put(mDbHelper.mFieldLockTypes_LockTypeID, vo.getLock_types().get(i).getLock_type_id());
            mContentValues.put(mDbHelper.mFieldLockTypes_Name, vo.getLock_types().get(i).getName());
            mContentValues.put(mDbHelper.mFieldLockTypes_IsActive, "");
            mContentValues.put(mDbHelper.mFieldLockTypes_CreatedDate, "");

            mDbHelper.insertRecord(DBHelper.mTableLockTypes, mContentValues);
        }

        for (int i = 0; i < vo.getRoom_types().size(); i++) {
            ContentValues mContentValues = new ContentValues();
            mContentValues.put(mDbHelper.mFieldRoomTypes_RoomTypeID, vo.getRoom_types().get(i).getRoom_type_id());
            mContentValues.put(mDbHelper.mFieldRoomTypes_Name, vo.getRoom_types().get(i).getName());
            mContentValues.put(mDbHelper.mFieldRoomTypes_IsActive, "");
            mContentValues.put(mDbHelper.mFieldRoomTypes_CreatedDate, "");

            mDbHelper.insertRecord(DBHelper.mTableRoomTypes, mContentValues);
        }

        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the header visibility set in onCreateView, so the next screen starts with the
        // header hidden and the synchronise icon visible.
        mActivity.mLinearLayoutHeader.setVisibility(View.GONE);
        mActivity.mToolbarMain.setVisibility(View.GONE);
        mActivity.mTextViewTitle.setVisibility(View.GONE);
        mActivity.mImageViewOptions.setVisibility(View.GONE);
        mActivity.mImageViewSynchronise.setVisibility(View.VISIBLE);
    }
}
