/*
 * Runs the screen where an installer creates or continues one lot of an installation. It takes a
 * lot number, lists the lot's rooms from the local database, and lets the user mark locks as not
 * required, schedule a visit and finish the lot. Shared state lives on MainActivity: the current
 * lot's local id, server id and number, plus the room selection flags. This fragment reads and
 * rewrites that state before it opens the room, comment or finish screens. Schedule values picked
 * in the popup stay in fragment fields until AddLot or UpdateLot sends them and UpdateLotNumber
 * writes them to the local lot row. onResume reloads the lot, from the server when online and from
 * the local tables otherwise.
 */
package com.braratro.securewindow.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daimajia.swipe.SwipeLayout;
import com.braratro.securewindow.MainActivity;
import com.braratro.securewindow.R;
import com.braratro.securewindow.helper.DBHelper;
import com.braratro.securewindow.helper.DataHolder;
import com.braratro.securewindow.helper.PreferenceHelper;
import com.braratro.securewindow.helper.URLCLASS;
import com.braratro.securewindow.helper.Utility;
import com.braratro.securewindow.interfaces.API;
import com.braratro.securewindow.vo.GetLockDetailsVO;
import com.braratro.securewindow.vo.GetLotDetailsVO;
import com.braratro.securewindow.vo.LotCommentDetail;
import com.braratro.securewindow.vo.LotDetails;
import com.braratro.securewindow.vo.LotDetailsVO;
import com.braratro.securewindow.vo.LotListVO;
import com.braratro.securewindow.vo.LotLockDetails;
import com.braratro.securewindow.vo.LotVO;
import com.braratro.securewindow.vo.RoomList;
import com.braratro.securewindow.vo.SaveLotVO;
import com.braratro.securewindow.vo.UpdateLotVO;
import com.braratro.securewindow.vo.VOGetScheduleComment;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Expects MainActivity as its host: onCreate casts getActivity() to it, so any other host fails
 * with a ClassCastException.
 */
public class FragmentStartNewInstallation extends Fragment {
    public MainActivity mActivity;
    public Utility mUtility;
    View createView;

    /**
     * The lot number and installer comment fields are on the main layout. The contact and phone
     * fields belong to the schedule popup and are looked up again each time it is built.
     */
    AppCompatEditText mAppCompatEditTextLotNumber,mAppCompatEditTextInstallerComment,mAppCompatEditTextPOC,mAppCompatEditTextPhoneNumber;
    RecyclerView mRecyclerViewStartNewInstallation,mRecyclerViewScheduleComments;
    TextView mTextViewEmpty,mTextViewHeading,mTextViewAddStartNew,mTextViewScheduleSave,mTextViewScheduleCancel,mTextViewScheduleAddComment,mTextViewScheduleNoComments;
    /**
     * Lot Finished and Schedule are on the main layout. The date and the two time buttons belong
     * to the schedule popup.
     */
    Button mButtonLotFinished,mButtonSchedule,mButtonScheduleDate,mButtonScheduleFromTime,mButtonScheduleToTime;
    StartNewAdapter mStartNewAdapter;
    ScheduleCommentAdapter mScheduleCommentAdapter;
    SwitchCompat mSwitchLockNotRequired;
    CardView mCardViewList;
    ImageView mImageViewSwitch,mImageViewCall;
    /**
     * True when the lot needs locks: AddLot and UpdateLot then send "N" for locks_not_require and
     * the room card stays visible. False sends "Y" and hides the card. It starts true and is set
     * from the server's value in getLotDetailsByService.
     */
    boolean isLockNotRequired = true;

    PreferenceHelper mPreferenceHelper;
    DBHelper mDbHelper;
    /**
     * The schedule popup. It is rebuilt on every Schedule tap and kept here so onResume can show
     * it again and comment rows can dismiss it.
     */
    Dialog openDialog;
    /**
     * Local id, server id and address of the parent installation, copied from MainActivity in
     * onCreate. mFieldLots_LotIDServer starts at "-1" and takes the id returned by a successful
     * addLot call. mFieldLots_LotIDDatabase takes the local row id that AddLotinDB finds.
     */
    String mFieldInstallations_InstallationsDBID,mFieldInstallations_ServerID,mFieldInstallations_BuidingAddress,mFieldLots_LotIDServer="-1",mFieldLots_LotIDDatabase;
    /**
     * Rows behind StartNewAdapter. getLotDetails refills it from the rooms table and a successful
     * delete removes one entry; both then notify the adapter.
     */
    ArrayList<LotDetailsVO> mArrayLotDetails;
    LotDetails mLotDetails;
    /**
     * AddLotinDB reads isWebServiceCalled to mark a new local row as synced. When isFromSchedule
     * is true, a successful AddLot or UpdateLot stays on this screen; the back arrow and the
     * popup's save set it, and Lot Finished clears it. isFromTime tells the shared time listener
     * whether it is filling the from time or the to time.
     */
    boolean isFromServer = false,isWebServiceCalled = false,isFromSchedule = false,isFromTime = true;
    /**
     * These flags record which popup values are set. They decide whether AddLot sends the stored
     * times or empty strings, and whether the popup's save keeps or clears them.
     */
    boolean isScheduleDateSelected = false,isScheduleFromTimeSelected = false,isScheduleToTimeSelected = false;
    /**
     * Both listeners are created while the popup is built. One time listener serves the from
     * button and the to button.
     */
    DatePickerDialog.OnDateSetListener mDatePickerToDate;
    TimePickerDialog.OnTimeSetListener mTimePicker;
    /**
     * myCalendarTo holds the chosen day. myCalendarFromTime and myCalendarToTime hold that day
     * plus the picked hour and minute. All three come from Calendar.getInstance, so they use the
     * device's default time zone, and the formatters below take their zone from them.
     */
    Calendar myCalendarTo = Calendar.getInstance(),myCalendarFromTime = Calendar.getInstance(),myCalendarToTime = Calendar.getInstance();
    /**
     * The display copies use dd-MM-yy for the date and HH:mm for times. The copies ending in UTC
     * use yyyy-MM-dd HH:mm:ss, and those are what the lot requests send. An empty string means no
     * value was chosen, and the popup then shows its placeholder text.
     */
    String mStringPreferredTime="",mStringPreferredTimeUTC="",mStringFromTime="",mStringFromTimeUTC="",mStringToTime="",mStringToTimeUTC="",mStringPOC = "",mStringPhoneNumber = "",mStringScheduleComment = "";
    /**
     * Read directly by ScheduleCommentAdapter. GetCommentsFromDB replaces it with a new list on
     * each reload.
     */
    List<VOGetScheduleComment> mListScheduleComment;
    /**
     * Retrofit proxy built once in onCreate. Every server call in this class goes through it and
     * returns its result through an enqueue callback.
     */
    API service;
    Retrofit retrofit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mDbHelper = new DBHelper(mActivity);
        mPreferenceHelper = new PreferenceHelper(mActivity);
        // The installation ids and address are copied once here, so a later reassignment of these
        // MainActivity fields is not seen by this instance.
        mFieldInstallations_InstallationsDBID = mActivity.mFieldInstallations_InstallationsID;
        mFieldInstallations_ServerID = mActivity.mFieldInstallations_ServerID;
        mFieldInstallations_BuidingAddress = mActivity.mFieldInstallations_BuidingAddress;
        // The base URL and HTTP client come from URLCLASS and Utility. Gson turns the JSON
        // responses into the VO classes the callbacks receive.
        retrofit = new Retrofit.Builder().baseUrl(URLCLASS.MAIN_URL).client(mUtility.getClient()).addConverterFactory(GsonConverterFactory.create()).build();
        service = retrofit.create(API.class);
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        createView = inflater.inflate(R.layout.fragment_start_new_installation, container, false);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mUtility.hideKeyboard();

        // Swaps MainActivity's normal header for the alternate one with a back arrow and no save
        // text. onDestroyView reverses these settings when this view goes away.
        mActivity.mLinearLayoutHeader.setVisibility(View.GONE);
        mActivity.mRelativeLayoutNewHeader.setVisibility(View.VISIBLE);
        mActivity.mToolbarMain.setVisibility(View.GONE);
        mActivity.mTextViewMainTitle.setText(R.string.txt_start_new_installation);
        mActivity.mImageViewBack.setVisibility(View.VISIBLE);
        mActivity.mTextViewSave.setVisibility(View.GONE);

        mAppCompatEditTextLotNumber = (AppCompatEditText) createView.findViewById(R.id.fragment_start_new_installation_txt_lotnumber);
        mAppCompatEditTextInstallerComment = (AppCompatEditText) createView.findViewById(R.id.fragment_start_new_installation_txt_comment);
        mRecyclerViewStartNewInstallation = (RecyclerView)createView.findViewById(R.id.fragment_start_new_installation_recycler);
        mRecyclerViewStartNewInstallation.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mActivity).build());
        mTextViewEmpty = (TextView)createView.findViewById(R.id.fragment_start_new_installation_txt_empty);
        mTextViewHeading = (TextView)createView.findViewById(R.id.fragment_start_new_installation_txt_head);
        mButtonLotFinished = (Button)createView.findViewById(R.id.fragment_start_new_installation_btn_lotfinished);
        mButtonSchedule = (Button)createView.findViewById(R.id.fragment_start_new_installation_btn_schedule);
        mTextViewAddStartNew = (TextView) createView.findViewById(R.id.fragment_start_new_installation_txt_room);
        mSwitchLockNotRequired = (SwitchCompat) createView.findViewById(R.id.fragment_start_new_installation_simpleSwitch);
        mCardViewList = (CardView) createView.findViewById(R.id.fragment_start_new_installation_card_list);
        mImageViewSwitch = (ImageView) createView.findViewById(R.id.fragment_start_new_installation_imageview_switch);
        // The heading shows the building address followed by " >> ".
        mTextViewHeading.setText(mFieldInstallations_BuidingAddress+" >> ");
        mArrayLotDetails = new ArrayList<>();

        // This listener replaces MainActivity's shared back-arrow listener while this screen is
        // shown. isFromSchedule is set first so the UpdateLot callback does not open the Lot
        // Finished screen after navigating back. The lot is sent to the server and rewritten
        // locally only when MainActivity already holds a lot number, as it does after AddLot
        // succeeds.
        mActivity.mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromSchedule = true;
                mUtility.hideKeyboard();
                mActivity.onBackPressed();
                if(!mActivity.mFieldLots_LotNumber.equalsIgnoreCase("")){
                    UpdateLot();
                    UpdateLotNumber();
                }
            }
        });

        // The lot number is prefilled only when MainActivity says this screen was reached from a
        // room; otherwise the field starts empty.
        if(mActivity.isFromRoom)
            mAppCompatEditTextLotNumber.setText(mActivity.mFieldLots_LotNumber);
        else
            mAppCompatEditTextLotNumber.setText("");

        // Opens the add-room screen for a new room. If no lot exists yet, it first creates the lot
        // on the server.
        mTextViewAddStartNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an existing lot, the typed number and the schedule values are saved to the
                // local lot row before leaving.
                if(!mActivity.mFieldLots_LotNumber.equalsIgnoreCase(""))
                    UpdateLotNumber();

                // A row click sets this flag true when it opens an existing room; the new-room
                // path here sets it false.
                mActivity.isFromCurrentInstallations = false;

                if(mAppCompatEditTextLotNumber.getText().toString().equalsIgnoreCase(""))
                    mUtility.errorDialog("Please enter lot number");
                else{
                    // A row click fills these MainActivity fields with the selected room. Here
                    // they are emptied and isFromLock is false, which is the new-room case.
                    mActivity.isFromLock = false;
                    mActivity.mFieldRooms_RoomID = "";
                    mActivity.mFieldRooms_ServerRoomID = "";
                    mActivity.mFieldRoomTypes_Name = "";
                    mActivity.mFieldRooms_FkRoomTypeID = "";
                    // A lot number on MainActivity means the lot already exists, so only the
                    // connection check remains before FragmentAddRooms opens.
                    if(!mActivity.mFieldLots_LotNumber.equalsIgnoreCase("")) {
                        if (mUtility.haveInternet()) {
                            mActivity.isFromLock = false;
                            mActivity.isBackFromAddComment = false;
                            FragmentAddRooms mFragmentAddRooms = new FragmentAddRooms();
                            mActivity.replacesFragment(mFragmentAddRooms, true, null, 0);
                        } else {
                            mUtility.errorDialog("There is no internet connection. Please try again later.");
                        }
                    }else if (isValid()) {
                        if (mUtility.haveInternet()) {
                            // Set before AddLot so that AddLotinDB stores the new local row with
                            // sync flag "1".
                            isWebServiceCalled = true;
                            AddLot();
                        } else {
                            mUtility.errorDialog("There is no internet connection. Please try again later.");
                        }
                    }
                }
            }
        });

        mButtonLotFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every listed room must have status "1", which the adapter shows as Completed; an
                // empty list passes this check. Example: statuses "1" then "2" stop at the second
                // row, and the pending-rooms message is shown.
                boolean isValid = true;
                for(int i=0;i<mArrayLotDetails.size();i++){
                    if(!mArrayLotDetails.get(i).getStatus().equalsIgnoreCase("1")){
                        isValid = false;
                        break;
                    }
                }
                if(isValid) {
                    // Saves the typed number and schedule values to the local lot row before any
                    // network call.
                    UpdateLotNumber();
                    isFromSchedule = false;
                    // Locks not required: no rooms are needed, so the lot is created if it has no
                    // server id yet and updated otherwise. Both success paths open
                    // FragmentLotFinished with "Y", because isFromSchedule was just cleared.
                    if (!isLockNotRequired) {
                        if (mActivity.mFieldLots_ServerLotID.equalsIgnoreCase(""))
                            AddLot();
                        else if (mUtility.haveInternet())
                            UpdateLot();
                        else
                            mUtility.errorDialog("There is no internet connection. Please try again later.");
                    } else {
                        // Locks required: at least one room must be listed before the lot can be
                        // finished. The message shown depends on whether a lot number was typed.
                        if (mArrayLotDetails == null || mArrayLotDetails.size() == 0) {
                            if (!isValid())
                                mUtility.errorDialog("Please enter lot number.");
                            else
                                mUtility.errorDialog("Please enter atleast one room to save lot.");
                        } else if (mUtility.haveInternet()) {
                            UpdateLot();
                        } else
                            mUtility.errorDialog("There is no internet connection. Please try again later.");
                    }
                }else
                    mUtility.errorDialog("Please complete pending Rooms.");
            }
        });

        // The image works as the switch. Each tap asks for confirmation, and the chosen listener
        // changes isLockNotRequired only when the user answers Yes.
        mImageViewSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLockNotRequired){
                    mUtility.hideKeyboard();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage("Are you sure locks not required for this lot ?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }else{
                    mUtility.hideKeyboard();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage("Are you sure locks required for this lot ?").setPositiveButton("Yes", dialogClickListener2)
                            .setNegativeButton("No", dialogClickListener2).show();
                }
            }
        });

        mButtonSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check trims the number, unlike the room button's check, so a number made
                // only of spaces is refused here.
                if(mAppCompatEditTextLotNumber.getText().toString().trim().equalsIgnoreCase(""))
                    mUtility.errorDialog("Please enter lot number.");
                else{
                    // The popup is rebuilt on every tap, so its views and listeners are looked up
                    // and set again. The three flags start false and are raised only for values
                    // already stored from an earlier save or from the server.
                    isScheduleDateSelected = false;
                    isScheduleFromTimeSelected = false;
                    isScheduleToTimeSelected = false;

                    openDialog = new Dialog(mActivity);
                    openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    openDialog.setContentView(R.layout.raw_schedule_popup);
                    openDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Stretches the popup to full screen width and lets its height follow the
                    // content.
                    openDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mButtonScheduleDate = (Button) openDialog.findViewById(R.id.raw_schedule_popup_button_date);
                    mButtonScheduleFromTime = (Button) openDialog.findViewById(R.id.raw_schedule_popup_button_from_time);
                    mButtonScheduleToTime = (Button) openDialog.findViewById(R.id.raw_schedule_popup_button_to_time);
                    mAppCompatEditTextPOC = (AppCompatEditText) openDialog.findViewById(R.id.raw_schedule_popup_edittext_poc);
                    mAppCompatEditTextPhoneNumber = (AppCompatEditText) openDialog.findViewById(R.id.raw_schedule_popup_edittext_phone_number);
                    mTextViewScheduleSave = (TextView) openDialog.findViewById(R.id.raw_schedule_popup_save);
                    mTextViewScheduleCancel = (TextView) openDialog.findViewById(R.id.raw_schedule_popup_cancel);
                    mImageViewCall = (ImageView) openDialog.findViewById(R.id.raw_schedule_popup_imageview_call);
                    mTextViewScheduleAddComment = (TextView)openDialog.findViewById(R.id.raw_schedule_popup_txt_comment);
                    mTextViewScheduleNoComments = (TextView)openDialog.findViewById(R.id.raw_schedule_popup_txt_empty);
                    mRecyclerViewScheduleComments = (RecyclerView)openDialog.findViewById(R.id.raw_schedule_popup_recycler);

                    // Loads this lot's comments from the local table into the popup list before
                    // the popup is shown.
                    GetCommentsFromDB();

                    if(mStringPreferredTime.equalsIgnoreCase(""))
                        mButtonScheduleDate.setText("Select Date");
                    else {
                        mButtonScheduleDate.setText(mStringPreferredTime);
                        isScheduleDateSelected = true;
                    }
                    // No flag is raised for a restored from time. Save still keeps that time,
                    // because a restored date alone passes its date-or-from-time test.
                    if(mStringFromTime.equalsIgnoreCase(""))
                        mButtonScheduleFromTime.setText("From Time");
                    else
                        mButtonScheduleFromTime.setText(mStringFromTime);
                    if(mStringToTime.equalsIgnoreCase(""))
                        mButtonScheduleToTime.setText("To Time");
                    else {
                        mButtonScheduleToTime.setText(mStringToTime);
                        isScheduleToTimeSelected = true;
                    }
                    // Contact and phone come back from the last save or from the server load.
                    mAppCompatEditTextPOC.setText(mStringPOC);
                    mAppCompatEditTextPhoneNumber.setText(mStringPhoneNumber);

                    mTextViewScheduleAddComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is cleared before leaving. onResume shows this same popup
                            // again only if MainActivity's flag is true on return.
                            mActivity.isBackFromAddComment = false;

                            openDialog.dismiss();
                            FragmentAddScheduleComment mFragmentAddScheduleComment = new FragmentAddScheduleComment();
                            Bundle args = new Bundle();
                            args.putBoolean("isFromAddComment",true);
                            // The Bundle flag is true here. A tap on an existing comment row
                            // passes false together with that comment.
                            mActivity.replacesFragment(mFragmentAddScheduleComment,true,args,1);
                        }
                    });

                    mImageViewCall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dials only when a number is typed. ACTION_DIAL opens the dialer with
                            // "tel:" plus the trimmed text and places no call by itself. Any
                            // failure to start the activity is printed and ignored.
                            if (!mAppCompatEditTextPhoneNumber.getText().toString().trim().equalsIgnoreCase("")) {
                                String strPhone = "tel:" + mAppCompatEditTextPhoneNumber.getText().toString().trim();
                                try {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse(strPhone));
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });

                    // The date picker opens on the day held by myCalendarTo, which starts as today
                    // and then follows the last pick or the server's preferred time.
                    mButtonScheduleDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mUtility.hideKeyboard();
                            new DatePickerDialog(mActivity, mDatePickerToDate, myCalendarTo.get(Calendar.YEAR), myCalendarTo.get(Calendar.MONTH),
                                    myCalendarTo.get(Calendar.DAY_OF_MONTH)).show();
                        }
                    });
                    // This is assigned after the date button's listener is wired, which works
                    // because that listener reads the field only when clicked. The chosen day goes
                    // into all three calendars, so times picked before or after stay on that day.
                    mDatePickerToDate = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                            isScheduleDateSelected = true;
                            myCalendarTo.set(Calendar.YEAR, year);
                            myCalendarTo.set(Calendar.MONTH, monthOfYear);
                            myCalendarTo.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            myCalendarFromTime.set(Calendar.YEAR, year);
                            myCalendarFromTime.set(Calendar.MONTH, monthOfYear);
                            myCalendarFromTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            myCalendarToTime.set(Calendar.YEAR, year);
                            myCalendarToTime.set(Calendar.MONTH, monthOfYear);
                            myCalendarToTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            // DatePicker months start at 0, as Calendar's do. Example: day 5 with
                            // month index 2 gives a label of the form 05-03-yy, with a two-digit
                            // year.
                            mButtonScheduleDate.setText(selectDate());
                        }
                    };

                    // isFromTime routes the shared time listener to the from calendar. The dialog
                    // starts at that calendar's hour and minute and shows a 12-hour clock because
                    // the last argument is false. The button label is still stored as 24-hour
                    // HH:mm.
                    mButtonScheduleFromTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isFromTime = true;
                            Calendar calendar = Calendar.getInstance();
                            if (myCalendarFromTime != null)
                                calendar.setTime(myCalendarFromTime.getTime());

                            TimePickerDialog timePickerDialog = new TimePickerDialog(mActivity, mTimePicker,
                                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                            timePickerDialog.show();
                        }
                    });
                    // Same as the from button, but it routes the listener to the to calendar.
                    mButtonScheduleToTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isFromTime = false;
                            Calendar calendar = Calendar.getInstance();
                            if (myCalendarToTime != null)
                                calendar.setTime(myCalendarToTime.getTime());

                            TimePickerDialog timePickerDialog = new TimePickerDialog(mActivity, mTimePicker,
                                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                            timePickerDialog.show();
                        }
                    });

                    // Copying myCalendarTo first puts the time on the chosen day and carries over
                    // its seconds, which later appear in the stored string. Then hour and minute
                    // are set. Example: a from pick of 2:30 PM sets HOUR_OF_DAY to 14 and MINUTE
                    // to 30, and SelectTime labels the button "14:30".
                    mTimePicker = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            if(isFromTime){
                                isScheduleFromTimeSelected = true;
                                myCalendarFromTime.setTime(myCalendarTo.getTime());
                                myCalendarFromTime.set(Calendar.HOUR_OF_DAY, hour);
                                myCalendarFromTime.set(Calendar.MINUTE, minute);
                                mButtonScheduleFromTime.setText(SelectTime());
                            }else{
                                isScheduleToTimeSelected = true;
                                myCalendarToTime.setTime(myCalendarTo.getTime());
                                myCalendarToTime.set(Calendar.HOUR_OF_DAY, hour);
                                myCalendarToTime.set(Calendar.MINUTE, minute);
                                mButtonScheduleToTime.setText(SelectTime());
                            }
                        }
                    };
                    // Closes the popup and turns the picked calendars into stored strings. It then
                    // sends the whole lot with AddLot when there is no server id yet, or with
                    // UpdateLot otherwise. isFromSchedule is true, so neither callback leaves this
                    // screen.
                    mTextViewScheduleSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isFromSchedule = true;
                            openDialog.dismiss();
                            // Both formatters use the calendar's own zone. Example: a from time of
                            // 9:05 gives mStringFromTime "09:05", and mStringFromTimeUTC of the
                            // form yyyy-MM-dd 09:05:ss.
                            SimpleDateFormat mSimpleDateFormatTime = new SimpleDateFormat("HH:mm",Locale.ENGLISH);
                            mSimpleDateFormatTime.setTimeZone(myCalendarFromTime.getTimeZone());
                            SimpleDateFormat mSimpleDateFormatPreferredTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
                            mSimpleDateFormatPreferredTime.setTimeZone(myCalendarFromTime.getTimeZone());

                            // A from time is kept when the date or the from time was set. With
                            // neither set, both from-time strings are cleared, and the lot then
                            // goes out with an empty preferred time.
                            if(isScheduleDateSelected || isScheduleFromTimeSelected) {
                                // Kept for the next opening of this popup and the local lot row,
                                // in the dd-MM-yy form that loading a lot gives it.
                                mStringPreferredTime = selectDate();
                                mStringFromTime = mSimpleDateFormatTime.format(myCalendarFromTime.getTime());
                                mStringFromTimeUTC = mSimpleDateFormatPreferredTime.format(myCalendarFromTime.getTime());
                            }else {
                                mStringFromTime = "";
                                mStringFromTimeUTC = "";
                            }
                            // The to time is kept only when its own flag is set; a date alone
                            // clears it.
                            if(isScheduleToTimeSelected) {
                                mStringToTime = mSimpleDateFormatTime.format(myCalendarToTime.getTime());
                                mStringToTimeUTC = mSimpleDateFormatPreferredTime.format(myCalendarToTime.getTime());
                            }else {
                                mStringToTime = "";
                                mStringToTimeUTC = "";
                            }
                            // Contact name and phone are trimmed and stored as typed; their form
                            // is not checked here.
                            mStringPOC = mAppCompatEditTextPOC.getText().toString().trim();
                            mStringPhoneNumber = mAppCompatEditTextPhoneNumber.getText().toString().trim();
                            if(mActivity.mFieldLots_ServerLotID.equalsIgnoreCase(""))
                                AddLot();
                            else
                                UpdateLot();
                        }
                    });

                    // Cancel keeps the earlier stored strings, but the calendars keep any new
                    // picks, and the next picker opens on those.
                    mTextViewScheduleCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDialog.dismiss();
                        }
                    });

                    openDialog.show();
                }
            }
        });

        // The adapter is attached with an empty list; onResume fills it.
        mStartNewAdapter = new StartNewAdapter();
        mRecyclerViewStartNewInstallation.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerViewStartNewInstallation.setAdapter(mStartNewAdapter);

        return createView;
    }

    /**
     * Formats the chosen day as dd-MM-yy with English digits, in myCalendarTo's zone. The result
     * is used both as the date button label and as mStringPreferredTime.
     */
    private String selectDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
        sdf.setTimeZone(myCalendarTo.getTimeZone());
        return sdf.format(myCalendarTo.getTime());
    }
    /**
     * Returns HH:mm for the from calendar or the to calendar, whichever isFromTime names. The time
     * listener sets that calendar just before calling.
     */
    public String SelectTime() {
        String myFormat = "dd-MM-yyyy HH:mm:ss";
        SimpleDateFormat sdf1 = new SimpleDateFormat(myFormat,Locale.getDefault());
        sdf1.setTimeZone(myCalendarFromTime.getTimeZone());

        String myFormat1 = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat1, Locale.ENGLISH);
        sdf.setTimeZone(myCalendarToTime.getTimeZone());
        if(isFromTime)
            return sdf.format(myCalendarFromTime.getTime());
        else
            return sdf.format(myCalendarToTime.getTime());
    }

    /**
     * Compares two Dates by calendar day only, ignoring the time of day. It returns 0 for the same
     * year, month and day, 1 when date1 falls on a later day, and -1 when it falls on an earlier
     * one. The deprecated getters count years from 1900 and months from 0, which does not change
     * the order. Example: same year and month with days 12 and 9 gives 1; any date1 in an earlier
     * year gives -1.
     */
    public static int compareDate(Date date1, Date date2) {
        if(date1.getYear()==date2.getYear()&&date1.getMonth()==date2.getMonth()&&date1.getDate()==date2.getDate())
            return 0;
        else if(date1.getYear()>=date2.getYear()&&(date1.getYear()!=date2.getYear()||date1.getMonth()>=date2.getMonth())&&((date1.getYear()!=date2.getYear()||date1.getMonth()!=date2.getMonth())||date1.getDate()>=date2.getDate()))
            return 1;
        else
            return -1;
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal.
    private static String escapeSql(String value) {
        // Null passes through unchanged. Example: it's becomes it''s, so the quote no longer ends
        // the SQL literal.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Binds mArrayLotDetails directly, one row per room of the lot, so callers change that list
     * and then notify this adapter.
     */
    public class StartNewAdapter extends RecyclerView.Adapter<StartNewAdapter.RoomsViewHolder>{

        public class RoomsViewHolder extends RecyclerView.ViewHolder{
            TextView mTextViewBedroom,mTextViewLockNUmber,mTextViewStatus;
            Button mButtonDelete;
            RelativeLayout mRelativeLayoutMain;
            SwipeLayout mSwipeLayout;

            public RoomsViewHolder(View view){
                super(view);
                mTextViewBedroom = (TextView) view.findViewById(R.id.raw_room_txt_bedroom);
                mTextViewLockNUmber = (TextView) view.findViewById(R.id.raw_room_txt_locknumber);
                mTextViewStatus = (TextView)view.findViewById(R.id.raw_room_txt_status);
                mButtonDelete = (Button) view.findViewById(R.id.row_lots_list_btn_delete);
                mRelativeLayoutMain = (RelativeLayout) view.findViewById(R.id.raw_rooms_relative);
                mSwipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            }
        }

        @Override
        public RoomsViewHolder onCreateViewHolder(ViewGroup parent,int position){
            View view = mActivity.getLayoutInflater().inflate(R.layout.raw_rooms_list, parent, false);
            return new RoomsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RoomsViewHolder roomsViewHolder,int position){
            final int pos = position;
            final LotDetailsVO mLotDetailsVO = mArrayLotDetails.get(position);
            roomsViewHolder.mTextViewBedroom.setText(mLotDetailsVO.getRoom_type());
            // The lock label is singular only for exactly "1". Null shows 0, and any other value,
            // including "0", gets the plural label.
            if(mLotDetailsVO.getNo_installed_lock()==null)
                roomsViewHolder.mTextViewLockNUmber.setText("Number of Locks : 0");
            else if(mLotDetailsVO.getNo_installed_lock().equalsIgnoreCase("1"))
                roomsViewHolder.mTextViewLockNUmber.setText("Number of Lock : "+mLotDetailsVO.getNo_installed_lock());
            else
                roomsViewHolder.mTextViewLockNUmber.setText("Number of Locks : "+mLotDetailsVO.getNo_installed_lock());
            // Status "2" shows a red Pending, "1" a green Completed, and any other value an orange
            // In Progress.
            if(mLotDetailsVO.getStatus().equalsIgnoreCase("2")){
                roomsViewHolder.mTextViewStatus.setText("Pending");
                roomsViewHolder.mTextViewStatus.setTextColor(getResources().getColor(R.color.red));
            }else if(mLotDetailsVO.getStatus().equalsIgnoreCase("1")){
                roomsViewHolder.mTextViewStatus.setText("Completed");
                roomsViewHolder.mTextViewStatus.setTextColor(getResources().getColor(R.color.green));
            }else{
                roomsViewHolder.mTextViewStatus.setText("In Progress");
                roomsViewHolder.mTextViewStatus.setTextColor(getResources().getColor(R.color.orange));
            }

            // The delete button's tag holds the position as text, taken at bind time. The notify
            // after a delete rebinds rows, so later taps read the shifted positions.
            roomsViewHolder.mButtonDelete.setTag(""+pos);
            roomsViewHolder.mButtonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int DelPosition = Integer.parseInt(v.getTag().toString());
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setMessage("Are you sure want to delete this room ?").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int id){
                                    // Any exception from the lookup or from starting the delete is
                                    // swallowed, so an out-of-range position does nothing.
                                    try {
                                        DeleteLotDetailsFromService(mArrayLotDetails.get(DelPosition).getServer_room_id(), DelPosition);
                                    }catch (Exception e){}
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int id){
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            // A tap on a row whose swipe is open closes it and opens nothing. Otherwise the lot
            // row is saved locally, and the room's ids, name and type id go onto MainActivity with
            // isFromLock and isFromCurrentInstallations set to true. Then FragmentAddRooms opens.
            roomsViewHolder.mRelativeLayoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(roomsViewHolder.mSwipeLayout.getOpenStatus()== SwipeLayout.Status.Open)
                        roomsViewHolder.mSwipeLayout.close();
                    else {
                        UpdateLotNumber();
                        mActivity.isFromLock = true;
                        mActivity.mFieldRooms_RoomID = mLotDetailsVO.getRoom_id();
                        mActivity.mFieldRooms_ServerRoomID = mLotDetailsVO.getServer_room_id();
                        mActivity.mFieldRoomTypes_Name = mLotDetailsVO.getRoom_type();
                        mActivity.mFieldRooms_FkRoomTypeID = mLotDetailsVO.getRoomtype_id();
                        mActivity.isFromCurrentInstallations = true;
                        mActivity.isBackFromAddComment = false;
                        FragmentAddRooms mFragmentAddRooms = new FragmentAddRooms();
                        mActivity.replacesFragment(mFragmentAddRooms, true,null,0);
                    }
                }
            });
        }

        @Override
        public int getItemCount(){
            return mArrayLotDetails.size();
        }
    }

    /**
     * Creates the lot on the server from the typed number, the installation's server id, the
     * user's credentials, the stored schedule, the lock comment and the lock flag. On success it
     * records the lot through AddLotinDB and copies the local id, server id and number to
     * MainActivity. Unless isFromSchedule is set, it then moves to the next screen. Offline, it
     * only shows the connection error.
     */
    public void AddLot(){
        LotVO addLot = new LotVO();

        // AddLot sends the number untrimmed, while UpdateLot and UpdateLotNumber's MainActivity
        // copy trim it.
        addLot.setLot_number(mAppCompatEditTextLotNumber.getText().toString());
        addLot.setInstallation_id(mFieldInstallations_ServerID);
        addLot.setInstaller_id(mPreferenceHelper.getUserId());
        addLot.setEmail(mPreferenceHelper.getEmail());
        addLot.setAuth_code(mPreferenceHelper.getAuthCode());

        // The flags decide which stored times are sent. With a flag down, the server receives an
        // empty string even if a time string is held.
        if(isScheduleDateSelected || isScheduleFromTimeSelected)
            addLot.setPreferred_time(mStringFromTimeUTC);
        else
            addLot.setPreferred_time("");

        if(isScheduleToTimeSelected)
            addLot.setTo_datetime(mStringToTimeUTC);
        else
            addLot.setTo_datetime("");
        addLot.setPerson_of_contact(mStringPOC);
        addLot.setPhone_number(mStringPhoneNumber);
        addLot.setSchedule_comment(mStringScheduleComment);
        addLot.setLock_comment(mAppCompatEditTextInstallerComment.getText().toString().trim());

        // isLockNotRequired false means locks are not required and is sent as "Y"; true sends "N".
        if(!isLockNotRequired)
            addLot.setLocks_not_require("Y");
        else
            addLot.setLocks_not_require("N");

        if(mUtility.haveInternet()){
            mUtility.ShowProgress(false);
            service.addLot(addLot).enqueue(new Callback<LotVO>() {
                @Override
                public void onResponse(Call<LotVO> call, Response<LotVO> response) {
                    mUtility.HideProgress();
                    // Retrofit gives a null body for a non-success HTTP response. The callback
                    // then only hides the progress and shows nothing.
                    final LotVO mAddLot = response.body();
                    if(mAddLot!=null) {
                        if(mAddLot.getSuccess().equalsIgnoreCase("1")) {
                            mFieldLots_LotIDServer = mAddLot.getLot_id();
                            // If the local insert fails, MainActivity is left unchanged and no
                            // screen opens.
                            if(AddLotinDB(mFieldLots_LotIDServer)){
                                mActivity.mFieldLots_LotID = mFieldLots_LotIDDatabase;
                                mActivity.mFieldLots_ServerLotID = mFieldLots_LotIDServer;
                                mActivity.mFieldLots_LotNumber = mAppCompatEditTextLotNumber.getText().toString();
                                // The args Bundle goes only to FragmentLotFinished. With locks
                                // required, the callback opens FragmentAddRooms instead, with
                                // isFromLock false for a new room.
                                Bundle args = new Bundle();
                                if(!isLockNotRequired)
                                    args.putString("LockNotRequired","Y");
                                else
                                    args.putString("LockNotRequired","N");
                                if(!isFromSchedule) {
                                    if(!isLockNotRequired) {
                                        mActivity.isBackFromAddComment = false;
                                        FragmentLotFinished mFragmentLotFinished = new FragmentLotFinished();
                                        mActivity.replacesFragment(mFragmentLotFinished, true, args, 0);
                                    }else {
                                        mActivity.isFromLock = false;
                                        mActivity.isBackFromAddComment = false;
                                        FragmentAddRooms mFragmentAddRooms = new FragmentAddRooms();
                                        mActivity.replacesFragment(mFragmentAddRooms, true, null, 0);
                                    }
                                }
                            }
                        }else{
                            // Shows the server's message when success is not "1".
                            mUtility.HideProgress();
                            mUtility.errorDialog(mAddLot.getMessage());
                        }
                    }
                }
                @Override
                public void onFailure(Call<LotVO> call, Throwable t) {
                    mUtility.errorDialog(t.toString());
                    mUtility.HideProgress();
                }
            });
        }else
            mUtility.errorDialog("There is no internet connection. Please try again later.");
    }

    /**
     * Inserts a local lot row for the server id just returned, with lot status "0", empty date and
     * signature fields, and the stored schedule values. After a successful insert it reads the
     * installation's lots to find the new row's local id. Errors in that lookup are ignored and
     * the method still returns true. It returns false only when insertRecord reports -1.
     */
    public boolean AddLotinDB(String mServerLotId){
        ContentValues cv = new ContentValues();
        cv.put(mDbHelper.mFieldLots_LotNumber, mAppCompatEditTextLotNumber.getText().toString());
        cv.put(mDbHelper.mFieldLots_ServerLotID, mServerLotId);
        cv.put(mDbHelper.mFieldLots_FkInstallationID, mFieldInstallations_InstallationsDBID);
        cv.put(mDbHelper.mFieldLots_ServerInstallationID, mFieldInstallations_ServerID);
        cv.put(mDbHelper.mFieldLots_FkInstallerID, mPreferenceHelper.getUserId());
        cv.put(mDbHelper.mFieldLots_LotStatus,"0");
        cv.put(mDbHelper.mFieldLots_CreatedDate,"");
        cv.put(mDbHelper.mFieldLots_UpdatedDate,"");
        cv.put(mDbHelper.mFieldLots_CompletedDate,"");
        cv.put(mDbHelper.mFieldLots_OwnerSignatureURL,"");
        cv.put(mDbHelper.mFieldLots_InstallerSignatureURL,"");
        cv.put(mDbHelper.mFieldLots_PreferredTime, mStringPreferredTime);
        cv.put(mDbHelper.mFieldLots_POC, mStringPOC);
        cv.put(mDbHelper.mFieldLots_PhoneNumber, mStringPhoneNumber);
        cv.put(mDbHelper.mFieldLots_ScheduleComment, mStringScheduleComment);

        // The sync flag is "1" only once the room button has raised isWebServiceCalled. The Lot
        // Finished and schedule paths call AddLot without raising it, so their rows get "0" unless
        // it was raised earlier.
        if(isWebServiceCalled)
            cv.put(mDbHelper.mFieldLots_SyncDone,"1");
        else
            cv.put(mDbHelper.mFieldLots_SyncDone,"0");

        long iResult = mDbHelper.insertRecord(mDbHelper.mTableLots, cv);
        if(iResult!=-1){
            try {
                String mSelectQuerry = "select * from "+mDbHelper.mTableLots+" where "+ mDbHelper.mFieldLots_FkInstallationID +" = '"+escapeSql(mFieldInstallations_InstallationsDBID)+"'";
                DataHolder cursor = mDbHelper.read(mSelectQuerry);
                if(cursor != null) {
                    // The last row of this installation is taken as the newly inserted lot.
                    for (int j = 0; j < cursor.get_Listholder().size(); j++) {
                        LinkedHashMap<String, String> data;
                        data = cursor.get_Listholder().get(j);
                        mFieldLots_LotIDDatabase = data.get(mDbHelper.mFieldLots_LotID);
                    }
                }
            }catch (Exception e){
            }
            return true;
        }else
            return false;
    }

    /**
     * Sends the current lot fields to updateLot under MainActivity's server lot id. Unlike AddLot,
     * it has no connection check and sends the stored time strings whatever the popup flags say.
     * The schedule save clears those strings when nothing was picked, and the server load may fill
     * them. On success it opens FragmentLotFinished unless isFromSchedule is set; otherwise a
     * dialog shows the server's message or the error text.
     */
    public void UpdateLot(){
        mUtility.ShowProgress(false);
        UpdateLotVO mUpdateLotVO = new UpdateLotVO();
        mUpdateLotVO.setLot_id(mActivity.mFieldLots_ServerLotID);
        mUpdateLotVO.setAuth_code(mPreferenceHelper.getAuthCode());
        mUpdateLotVO.setEmail(mPreferenceHelper.getEmail());

        mUpdateLotVO.setLot_number(mAppCompatEditTextLotNumber.getText().toString().trim());
        mUpdateLotVO.setPreferred_time(mStringFromTimeUTC);
        mUpdateLotVO.setTo_datetime(mStringToTimeUTC);
        mUpdateLotVO.setPerson_of_contact(mStringPOC);
        mUpdateLotVO.setPhone_number(mStringPhoneNumber);
        mUpdateLotVO.setSchedule_comment(mStringScheduleComment);
        mUpdateLotVO.setLock_comment(mAppCompatEditTextInstallerComment.getText().toString().trim());

        if(!isLockNotRequired)
            mUpdateLotVO.setLocks_not_require("Y");
        else
            mUpdateLotVO.setLocks_not_require("N");

        service.updateLot(mUpdateLotVO).enqueue(new Callback<SaveLotVO>() {
            @Override
            public void onResponse(Call<SaveLotVO> call, Response<SaveLotVO> response) {
                mUtility.HideProgress();
                SaveLotVO mSaveLotVO = response.body();
                if(mSaveLotVO!=null) {
                    if(mSaveLotVO.getSuccess().equalsIgnoreCase("1")) {
                        Bundle args = new Bundle();
                        if(!isLockNotRequired)
                            args.putString("LockNotRequired","Y");
                        else
                            args.putString("LockNotRequired","N");
                        if(!isFromSchedule) {
                            FragmentLotFinished mFragmentLotFinished = new FragmentLotFinished();
                            mActivity.replacesFragment(mFragmentLotFinished, true, args, 0);
                        }
                    }else
                        mUtility.errorDialog(mSaveLotVO.getMessage());
                }
            }
            @Override
            public void onFailure(Call<SaveLotVO> call, Throwable t) {
                mUtility.HideProgress();
                t.printStackTrace();
                mUtility.errorDialog(t.toString());
            }
        });
    }

    /**
     * True when the lot number field is not empty. It does not trim, so a number of spaces counts
     * as valid here.
     */
    public boolean isValid(){
        if(mAppCompatEditTextLotNumber.getText().toString().equalsIgnoreCase(""))
            return false;
        else
            return true;
    }

    /**
     * Writes the typed lot number, MainActivity's server lot id and the stored date, contact,
     * phone and schedule comment into the local lot row with MainActivity's local lot id. If no
     * row has that id, nothing changes. This writes only locally; the server receives these values
     * through AddLot or UpdateLot.
     */
    public void UpdateLotNumber(){
        String[] whereArgs = new String[]{mActivity.mFieldLots_LotID};
        ContentValues cv = new ContentValues();
        cv.put(mDbHelper.mFieldLots_LotNumber, mAppCompatEditTextLotNumber.getText().toString());
        cv.put(mDbHelper.mFieldLots_ServerLotID, mActivity.mFieldLots_ServerLotID);
        cv.put(mDbHelper.mFieldLots_PreferredTime, mStringPreferredTime);
        cv.put(mDbHelper.mFieldLots_POC, mStringPOC);
        cv.put(mDbHelper.mFieldLots_PhoneNumber, mStringPhoneNumber);
        cv.put(mDbHelper.mFieldLots_ScheduleComment, mStringScheduleComment);
        mDbHelper.updateRecord(mDbHelper.mTableLots,cv,mDbHelper.mFieldLots_LotID+"=?",whereArgs);
        // A lot not created yet keeps its empty number, so the room button still creates it first.
        if(!mActivity.mFieldLots_LotID.equalsIgnoreCase(""))
            mActivity.mFieldLots_LotNumber = mAppCompatEditTextLotNumber.getText().toString().trim();
    }

    /**
     * Rebuilds mArrayLotDetails from the local rooms table and switches between the list and the
     * empty text. Rooms are matched by MainActivity's server lot id unless that id is "-1", in
     * which case the local lot id is used. Each room's type id becomes its name through
     * getRoomTypeName, which gives null for an unknown id. It always returns true.
     */
    public boolean getLotDetails(){
        mArrayLotDetails.clear();
        String mSelectQuerry = "";
        if(!mActivity.mFieldLots_ServerLotID.equalsIgnoreCase("-1"))
            mSelectQuerry = "select * from "+mDbHelper.mTableRooms+" where "+ mDbHelper.mFieldRooms_ServerLotID +" = '"+escapeSql(mActivity.mFieldLots_ServerLotID)+"'";
        else
            mSelectQuerry = "select * from "+mDbHelper.mTableRooms+" where "+ mDbHelper.mFieldRooms_FkLotID +" = '"+escapeSql(mActivity.mFieldLots_LotID)+"'";
        DataHolder cursor = mDbHelper.read(mSelectQuerry);
        // The adapter is notified after each added row, so it holds the full list after the last
        // one. In the empty case the cleared list is hidden along with the recycler.
        if(cursor != null && cursor.get_Listholder().size()!= 0){
            mTextViewEmpty.setVisibility(View.GONE);
            mRecyclerViewStartNewInstallation.setVisibility(View.VISIBLE);
            for(int j=0;j<cursor.get_Listholder().size();j++){
                LotDetailsVO mLotDetailsVO = new LotDetailsVO();
                LinkedHashMap<String,String> data;
                data = cursor.get_Listholder().get(j);
                mLotDetailsVO.setRoom_type(getRoomTypeName(data.get(mDbHelper.mFieldRooms_FkRoomTypeID)));
                data = cursor.get_Listholder().get(j);
                mLotDetailsVO.setRoom_id(data.get(mDbHelper.mFieldRooms_RoomID));
                data = cursor.get_Listholder().get(j);
                mLotDetailsVO.setServer_room_id(data.get(mDbHelper.mFieldRooms_ServerRoomID));
                data = cursor.get_Listholder().get(j);
                mLotDetailsVO.setRoomtype_id(data.get(mDbHelper.mFieldRooms_FkRoomTypeID));
                data = cursor.get_Listholder().get(j);
                mLotDetailsVO.setStatus(data.get(mDbHelper.mFieldRooms_RoomStatus));
                data = cursor.get_Listholder().get(j);
                mLotDetailsVO.setNo_installed_lock(data.get(mDbHelper.mFieldRooms_TotalLocks));
                mArrayLotDetails.add(mLotDetailsVO);
                mStartNewAdapter.notifyDataSetChanged();
            }
        }else{
            mTextViewEmpty.setVisibility(View.VISIBLE);
            mRecyclerViewStartNewInstallation.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Fetches the lot, its comments and its rooms from the server, asking for 20 records from
     * offset 0. On success it refreshes the schedule fields, saves them with UpdateLotNumber,
     * replaces the lot's local comments and sets the lock switch. When locks are required it also
     * merges each room into the local table. A failure only hides the progress and prints the
     * error.
     */
    public void getLotDetailsByService(){
        isFromServer = true;
        mUtility.ShowProgress(false);
        GetLotDetailsVO mGetLotDetailsVO = new GetLotDetailsVO();
        mGetLotDetailsVO.setLot_id(mActivity.mFieldLots_ServerLotID);
        mGetLotDetailsVO.setN_records("20");
        mGetLotDetailsVO.setStart_from("0");
        mGetLotDetailsVO.setDirection("0");
        mGetLotDetailsVO.setAuth_code(mPreferenceHelper.getAuthCode());
        mGetLotDetailsVO.setEmail(mPreferenceHelper.getEmail());
        service.getLotDetails(mGetLotDetailsVO).enqueue(new Callback<LotDetails>() {
            @Override
            public void onResponse(Call<LotDetails> call, Response<LotDetails> response) {
                mUtility.HideProgress();
                // Kept in a field, but read only inside this callback.
                mLotDetails = response.body();

                if(mLotDetails!=null)
                {
                    if(mLotDetails.getSuccess().equalsIgnoreCase("1")) {
                        // A null value or "0000-00-00 00:00:00" counts as no preferred time and
                        // clears all four strings. Example: a value of the form yyyy-MM-dd
                        // 14:30:00 sets both date calendars to that moment, mStringFromTime to
                        // "14:30", and mStringPreferredTime to its dd-MM-yy form.
                        if(mLotDetails.getLot().getPreferred_time()!=null && !mLotDetails.getLot().getPreferred_time().equalsIgnoreCase("0000-00-00 00:00:00")){
                            String myFormatDateTime = "yyyy-MM-dd HH:mm:ss";
                            SimpleDateFormat sdfDateTime = new SimpleDateFormat(myFormatDateTime, Locale.ENGLISH);

                            String myFormatDate = "dd-MM-yy";
                            SimpleDateFormat sdfDate = new SimpleDateFormat(myFormatDate, Locale.ENGLISH);

                            String myFormatTime = "HH:mm";
                            SimpleDateFormat sdfTime = new SimpleDateFormat(myFormatTime, Locale.ENGLISH);

                            try {
                                // These formatters set no zone, so parsing uses the device
                                // default. A value that does not parse leaves the earlier strings
                                // in place and only prints the error.
                                Date date = sdfDateTime.parse(mLotDetails.getLot().getPreferred_time());
                                myCalendarTo.setTime(date);
                                myCalendarFromTime.setTime(date);
                                // The strings ending in UTC are the parsed value formatted back in
                                // the same pattern, so they match the server's text whenever it
                                // follows that pattern exactly.
                                mStringPreferredTimeUTC = sdfDateTime.format(date);
                                mStringPreferredTime = sdfDate.format(date);
                                mStringFromTimeUTC = sdfDateTime.format(date);
                                mStringFromTime = sdfTime.format(date);
                            } catch (ParseException ex) {
                                ex.printStackTrace();
                            }
                        }else{
                            mStringPreferredTime = "";
                            mStringPreferredTimeUTC = "";
                            mStringFromTimeUTC = "";
                            mStringFromTime = "";
                        }

                        // The to time follows the same null and all-zero rule. A parse error
                        // leaves the earlier to-time strings unchanged.
                        if(mLotDetails.getLot().getTo_datetime()!=null && !mLotDetails.getLot().getTo_datetime().equalsIgnoreCase("0000-00-00 00:00:00")) {
                            String myFormat = "yyyy-MM-dd HH:mm:ss";
                            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);

                            String myFormat1 = "HH:mm";
                            SimpleDateFormat sdf1 = new SimpleDateFormat(myFormat1, Locale.ENGLISH);

                            try {
                                Date date = sdf.parse(mLotDetails.getLot().getTo_datetime());
                                myCalendarToTime.setTime(date);

                                mStringToTime = sdf1.format(date);
                                mStringToTimeUTC = sdf.format(date);
                            }catch (Exception e){}
                        }else{
                            mStringToTime = "";
                            mStringToTimeUTC = "";
                        }

                        // Contact, phone and schedule comment are replaced only by non-null
                        // values, so a null from the server keeps the value already held.
                        if(mLotDetails.getLot().getPerson_of_contact()!=null)
                            mStringPOC = mLotDetails.getLot().getPerson_of_contact();
                        if(mLotDetails.getLot().getPhone_number()!=null)
                            mStringPhoneNumber = mLotDetails.getLot().getPhone_number();
                        if(mLotDetails.getLot().getSchedule_comment()!=null)
                            mStringScheduleComment = mLotDetails.getLot().getSchedule_comment();

                        // Writes the refreshed schedule to the local lot row before comments and
                        // rooms are stored.
                        UpdateLotNumber();

                        if(mLotDetails.getLot_comment()!=null)
                            AddCommentInLocalDB(mLotDetails.getLot_comment());

                        // "N" from the server means locks are required: the switch shows off and
                        // the room card is visible. Any other value turns the switch on, hides the
                        // card and fills the lock comment field; rooms are not stored in that
                        // case.
                        if(mLotDetails.getLot().getLocks_not_require().equalsIgnoreCase("N")) {
                            isLockNotRequired = true;
                            mImageViewSwitch.setImageResource(R.drawable.switch_off_icon);
                            mCardViewList.setVisibility(View.VISIBLE);

                            // A room whose server id already exists locally is updated; otherwise
                            // it is inserted. getLotDetails runs once, after the last room. With
                            // an empty room list the loop body never runs and the list on screen
                            // stays as it was.
                            for (int i = 0; i < mLotDetails.getRooms().size(); i++) {
                                if(CheckIfRoomIDExistInDatabase(mLotDetails.getRooms().get(i).getRoom_id()))
                                    UpdateRoomInLocalDB(mLotDetails.getRooms().get(i),mLotDetails.getLocks_count(),mLotDetails.getLot());
                                else
                                    AddRoomInLocalDB(mLotDetails.getRooms().get(i),mLotDetails.getLocks_count(),mLotDetails.getLot());
                                if(i == mLotDetails.getRooms().size()-1)
                                    getLotDetails();
                            }
                        }else {
                            isLockNotRequired = false;
                            mImageViewSwitch.setImageResource(R.drawable.switch_on_icon);
                            mCardViewList.setVisibility(View.GONE);
                            mAppCompatEditTextInstallerComment.setText(mLotDetails.getLot().getLock_comment());
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<LotDetails> call, Throwable t) {
                mUtility.HideProgress();
                t.printStackTrace();
            }
        });
    }

    /**
     * True when any local room row has this server room id, whatever its lot.
     */
    public boolean CheckIfRoomIDExistInDatabase(String strServerID){
        DataHolder cursor = new DataHolder();
        cursor = mDbHelper.read("select * from "+mDbHelper.mTableRooms+" where "+mDbHelper.mFieldRooms_ServerRoomID+" ='"+escapeSql(strServerID)+"'");
        if(cursor != null && cursor.get_Listholder().size() != 0)
            return true;
        else
            return false;
    }

    /**
     * Replaces the lot's local comments with the server's list. Every row under MainActivity's
     * server lot id is deleted through read, then each comment is inserted as synced and saved. It
     * returns false at the first failed insert, leaving the later comments unstored. A null or
     * empty list just leaves the table emptied for this lot.
     */
    public boolean AddCommentInLocalDB(List<LotCommentDetail> mLotCommentDetail){
        mDbHelper.read("DELETE FROM "+mDbHelper.mTableLotComments +" where " + mDbHelper.mFieldComments_ServerLotId + " ='" + escapeSql(mActivity.mFieldLots_ServerLotID) +"'");
        if(mLotCommentDetail != null && mLotCommentDetail.size() >0) {
            for(int i=0;i<mLotCommentDetail.size();i++) {
                ContentValues cv = new ContentValues();
                // The lot number comes from MainActivity, which AddLot and UpdateLotNumber keep up
                // to date.
                cv.put(mDbHelper.mFieldComments_LotNumber, mActivity.mFieldLots_LotNumber);
                cv.put(mDbHelper.mFieldComments_ServerLotCommenId, mLotCommentDetail.get(i).getLot_installer_comment_id());
                cv.put(mDbHelper.mFieldComments_InstallerId, mLotCommentDetail.get(i).getInstaller_id());
                cv.put(mDbHelper.mFieldComments_InstallerName, mLotCommentDetail.get(i).getInstaller_name());
                cv.put(mDbHelper.mFieldComments_LocalLotId, mActivity.mFieldLots_LotID);
                cv.put(mDbHelper.mFieldComments_ServerLotId, mActivity.mFieldLots_ServerLotID);
                cv.put(mDbHelper.mFieldComments_LocalInstallationId, mActivity.mFieldInstallations_InstallationsID);
                cv.put(mDbHelper.mFieldComments_ServerInstallatonId, mActivity.mFieldInstallations_ServerID);
                cv.put(mDbHelper.mFieldComments_Comments, mLotCommentDetail.get(i).getComment());
                cv.put(mDbHelper.mFieldComments_Date, mLotCommentDetail.get(i).getComment_date());
                cv.put(mDbHelper.mFieldComments_IsKnockedOnDoor, mLotCommentDetail.get(i).getIs_knockondoor());
                cv.put(mDbHelper.mFieldComments_IsLetterLeft, mLotCommentDetail.get(i).getIs_letterleft());
                cv.put(mDbHelper.mFieldComments_IsSynced, "1");
                cv.put(mDbHelper.mFieldComments_IsSaved, "1");

                long iResult = mDbHelper.insertRecord(mDbHelper.mTableLotComments, cv);
                if (iResult == -1)
                    return false;
            }
            // If the popup views have not been looked up yet, GetCommentsFromDB throws when it
            // finds rows; the catch prints that and the stored comments remain.
            try {
                GetCommentsFromDB();
            }catch (Exception e){e.printStackTrace();}
        }
        return true;
    }

    /**
     * Copies the lock count, lock flag and lock comment onto the local lot row. Then it updates
     * the room row matching the server room id with the lot ids, local room type id, status and
     * lock count, marked synced. The lot-row update repeats with the same values for every room of
     * the response. Exceptions are shown in a dialog, and true is returned anyway.
     */
    public boolean UpdateRoomInLocalDB(RoomList mRoomList,String mTotalLockCount,LotLockDetails mLotLockDetails){
        try {
            ContentValues cv = new ContentValues();
            cv.put(mDbHelper.mFieldLots_LocksCount, mTotalLockCount);
            cv.put(mDbHelper.mFieldLots_LockNotRequired, mLotLockDetails.getLocks_not_require());
            cv.put(mDbHelper.mFieldLots_LockComment, mLotLockDetails.getLock_comment());
            String[] whereArgs = new String[]{mActivity.mFieldLots_LotID};
            mDbHelper.updateRecord(mDbHelper.mTableLots, cv, mDbHelper.mFieldLots_LotID + "=?", whereArgs);

            cv = new ContentValues();
            cv.put(mDbHelper.mFieldRooms_FkLotID, mActivity.mFieldLots_LotID);
            cv.put(mDbHelper.mFieldRooms_ServerLotID, mActivity.mFieldLots_ServerLotID);
            // The server names the room type. getRoomTypeID maps the name to the local id, and
            // null is stored when no local type has that name.
            cv.put(mDbHelper.mFieldRooms_FkRoomTypeID, getRoomTypeID(mRoomList.getRoom_type()));
            cv.put(mDbHelper.mFieldRooms_RoomStatus, mRoomList.getRoom_status());
            cv.put(mDbHelper.mFieldRooms_TotalLocks, mRoomList.getN_of_lock_img());
            cv.put(mDbHelper.mFieldRooms_CompletedDate, "");
            cv.put(mDbHelper.mFieldRooms_SyncDone, "1");

            whereArgs = new String[]{mRoomList.getRoom_id()};
            mDbHelper.updateRecord(mDbHelper.mTableRooms, cv, mDbHelper.mFieldRooms_ServerRoomID + "=?", whereArgs);
        }catch(Exception e){
            mUtility.errorDialog(e.toString());
        }
        return true;
    }

    /**
     * Does the same lot-row update as UpdateRoomInLocalDB, then inserts a new room row keyed by
     * the server room id. It returns false only when insertRecord gives -1; an exception is shown
     * and true is returned.
     */
    public boolean AddRoomInLocalDB(RoomList mRoomList,String mTotalLockCount,LotLockDetails mLotLockDetails){
        try{
            ContentValues cv = new ContentValues();
            cv.put(mDbHelper.mFieldLots_LocksCount, mTotalLockCount);
            cv.put(mDbHelper.mFieldLots_LockNotRequired, mLotLockDetails.getLocks_not_require());
            cv.put(mDbHelper.mFieldLots_LockComment, mLotLockDetails.getLock_comment());
            String[] whereArgs = new String[]{mActivity.mFieldLots_LotID};
            mDbHelper.updateRecord(mDbHelper.mTableLots,cv,mDbHelper.mFieldLots_LotID+"=?",whereArgs);

            cv = new ContentValues();
            cv.put(mDbHelper.mFieldRooms_ServerRoomID, mRoomList.getRoom_id());
            cv.put(mDbHelper.mFieldRooms_FkLotID, mActivity.mFieldLots_LotID);
            cv.put(mDbHelper.mFieldRooms_ServerLotID, mActivity.mFieldLots_ServerLotID);
            cv.put(mDbHelper.mFieldRooms_FkRoomTypeID, getRoomTypeID(mRoomList.getRoom_type()));
            cv.put(mDbHelper.mFieldRooms_TotalLocks, mRoomList.getN_of_lock_img());
            cv.put(mDbHelper.mFieldRooms_RoomStatus, mRoomList.getRoom_status());
            cv.put(mDbHelper.mFieldRooms_CompletedDate, "");
            cv.put(mDbHelper.mFieldRooms_SyncDone, "1");
            long iResult = mDbHelper.insertRecord(mDbHelper.mTableRooms, cv);
            if (iResult == -1)
                return false;
        }catch (Exception e){
            mUtility.errorDialog(e.toString());
        }
        return true;
    }

    /**
     * Looks up a room type by exact name and returns the local id of the first match. It returns
     * null when nothing matches or the read returns null.
     */
    public String getRoomTypeID(String strRoomTypeName){
        DataHolder cursor = new DataHolder();
        cursor = mDbHelper.read("select * from "+mDbHelper.mTableRoomTypes+" where "+mDbHelper.mFieldRoomTypes_Name+" ='"+escapeSql(strRoomTypeName)+"'");
        if(cursor != null && cursor.get_Listholder().size() != 0){
            LinkedHashMap<String,String> data;
            data = cursor.get_Listholder().get(0);
            return data.get(mDbHelper.mFieldRoomTypes_RoomTypeID);
        }else
            return null;
    }

    /**
     * Reverse of getRoomTypeID: returns the name of the first type with this id, or null.
     */
    public String getRoomTypeName(String strRoomTypeID){
        DataHolder cursor = new DataHolder();
        cursor = mDbHelper.read("select * from "+mDbHelper.mTableRoomTypes+" where "+mDbHelper.mFieldRoomTypes_RoomTypeID+" ='"+escapeSql(strRoomTypeID)+"'");
        if(cursor != null && cursor.get_Listholder().size() != 0){
            LinkedHashMap<String,String> data;
            data = cursor.get_Listholder().get(0);
            return data.get(mDbHelper.mFieldRoomTypes_Name);
        }else
            return null;
    }

    /**
     * Reloads mListScheduleComment from the local comments table for MainActivity's server lot id.
     * When rows exist, it shows the recycler with a fresh ScheduleCommentAdapter. That step uses
     * the popup's views, which are looked up only when the Schedule button builds the popup. With
     * no rows, the list stays empty and the popup's views are left as the layout set them.
     */
    public void GetCommentsFromDB(){
        DataHolder cursor = new DataHolder();
        mListScheduleComment = new ArrayList<>();
        mListScheduleComment.clear();
        String mSelectQuerry = "select * from "+mDbHelper.mTableLotComments+" where "+ mDbHelper.mFieldComments_ServerLotId +" ='"+escapeSql(mActivity.mFieldLots_ServerLotID)+"'";
        cursor = mDbHelper.read(mSelectQuerry);
        if(cursor != null && cursor.get_Listholder()!= null && cursor.get_Listholder().size()>0){
            for(int iii=0;iii<cursor.get_Listholder().size();iii++){
                VOGetScheduleComment mVOGetScheduleComment = new VOGetScheduleComment();
                LinkedHashMap<String,String> data;
                data = cursor.get_Listholder().get(iii);
                mVOGetScheduleComment.setServer_lot_comment_id(data.get(mDbHelper.mFieldComments_ServerLotCommenId));
                data = cursor.get_Listholder().get(iii);
                mVOGetScheduleComment.setId(data.get(mDbHelper.mFieldComments_Id));
                data = cursor.get_Listholder().get(iii);
                mVOGetScheduleComment.setInstaller_id(data.get(mDbHelper.mFieldComments_InstallerId));
                data = cursor.get_Listholder().get(iii);
                mVOGetScheduleComment.setLot_number(data.get(mDbHelper.mFieldComments_LotNumber));
                data = cursor.get_Listholder().get(iii);
                mVOGetScheduleComment.setServer_lot_id(data.get(mDbHelper.mFieldComments_ServerLotId));
                data = cursor.get_Listholder().get(iii);
                mVOGetScheduleComment.setLocal_lot_id(data.get(mDbHelper.mFieldComments_LocalLotId));
                data = cursor.get_Listholder().get(iii);
                mVOGetScheduleComment.setServer_installation_id(data.get(mDbHelper.mFieldComments_ServerInstallatonId));
                data = cursor.get_Listholder().get(iii);
                mVOGetScheduleComment.setLocal_installation_id(data.get(mDbHelper.mFieldComments_LocalInstallationId));
                data = cursor.get_Listholder().get(iii);
                mVOGetScheduleComment.setComments(data.get(mDbHelper.mFieldComments_Comments));
                data = cursor.get_Listholder().get(iii);
                mVOGetScheduleComment.setDate(data.get(mDbHelper.mFieldComments_Date));
                data = cursor.get_Listholder().get(iii);
                mVOGetScheduleComment.setIs_knocked_on_door(data.get(mDbHelper.mFieldComments_IsKnockedOnDoor));
                data = cursor.get_Listholder().get(iii);
                mVOGetScheduleComment.setIs_Letter_left(data.get(mDbHelper.mFieldComments_IsLetterLeft));
                data = cursor.get_Listholder().get(iii);
                mVOGetScheduleComment.setSynced(data.get(mDbHelper.mFieldComments_IsSynced));
                data = cursor.get_Listholder().get(iii);
                mVOGetScheduleComment.setSaved(data.get(mDbHelper.mFieldComments_IsSaved));
                data = cursor.get_Listholder().get(iii);
                mVOGetScheduleComment.setInstaller_name(data.get(mDbHelper.mFieldComments_InstallerName));

                mListScheduleComment.add(mVOGetScheduleComment);
            }
            if(mListScheduleComment.size() > 0){
                mTextViewScheduleNoComments.setVisibility(View.GONE);
                mRecyclerViewScheduleComments.setVisibility(View.VISIBLE);
                // A new adapter is attached each time, so the popup shows the rows just read.
                mScheduleCommentAdapter = new ScheduleCommentAdapter();
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL,false);
                mRecyclerViewScheduleComments.setLayoutManager(linearLayoutManager);
                mRecyclerViewScheduleComments.setAdapter(mScheduleCommentAdapter);
            }else{
                mTextViewScheduleNoComments.setVisibility(View.VISIBLE);
                mRecyclerViewScheduleComments.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows mListScheduleComment inside the popup, one row per comment. Example: installer name X
     * gives the label "X's comment".
     */
    public class ScheduleCommentAdapter extends RecyclerView.Adapter<ScheduleCommentAdapter.RoomsViewHolder>{

        public class RoomsViewHolder extends RecyclerView.ViewHolder{
            TextView mTextViewComment;

            public RoomsViewHolder(View view){
                super(view);
                mTextViewComment = (TextView) view.findViewById(R.id.raw_comments_txt_bedroom);
            }
        }

        @Override
        public RoomsViewHolder onCreateViewHolder(ViewGroup parent,int position){
            View view = mActivity.getLayoutInflater().inflate(R.layout.raw_comments_list, parent, false);
            return new RoomsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RoomsViewHolder roomsViewHolder,int position){
            final int pos = position;
            // A row with a null installer name gets no text set.
            if(mListScheduleComment.get(position).getInstaller_name()!=null)
                roomsViewHolder.mTextViewComment.setText(mListScheduleComment.get(position).getInstaller_name()+"'s comment");
            // A tap closes the popup and opens FragmentAddScheduleComment with that comment.
            // onResume shows the popup again if MainActivity's isBackFromAddComment is true on
            // return.
            roomsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDialog.dismiss();
                    mActivity.isBackFromAddComment = false;
                    FragmentAddScheduleComment mFragmentAddScheduleComment = new FragmentAddScheduleComment();
                    Bundle args = new Bundle();
                    args.putBoolean("isFromAddComment",false);
                    args.putSerializable("VOGetScheduleComment",mListScheduleComment.get(pos));
                    mActivity.replacesFragment(mFragmentAddScheduleComment,true,args,1);
                }
            });
        }

        @Override
        public int getItemCount(){
            return mListScheduleComment.size();
        }
    }

    /**
     * Asks the server to delete one room by its server room id. Only on success does it remove the
     * entry at DelPosition, refresh the adapter, delete the local room row with the same server id
     * and update the empty text. DelPosition was read when the delete was confirmed, so the list
     * must not change between the request and the reply.
     */
    public void DeleteLotDetailsFromService(final String strRoomId, final int DelPosition){
        mUtility.ShowProgress(false);
        GetLockDetailsVO mGetLockDetailsVO = new GetLockDetailsVO();
        mGetLockDetailsVO.setAuth_code(mPreferenceHelper.getAuthCode());
        mGetLockDetailsVO.setEmail(mPreferenceHelper.getEmail());
        mGetLockDetailsVO.setRoom_id(strRoomId);
        service.deleteRoomItem(mGetLockDetailsVO).enqueue(new Callback<LotListVO>() {
            @Override
            public void onResponse(Call<LotListVO> call, Response<LotListVO> response) {
                mUtility.HideProgress();
                LotListVO mLotListvo = response.body();
                if(mLotListvo!=null)
                {
                    if(mLotListvo.getSuccess().equalsIgnoreCase("1")) {

                        mArrayLotDetails.remove(DelPosition);
                        mStartNewAdapter.notifyDataSetChanged();
                        // The local delete runs through read with a quoted, escaped server room
                        // id.
                        mDbHelper.read("DELETE FROM "+mDbHelper.mTableRooms +" where " + mDbHelper.mFieldRooms_ServerRoomID + " ='" + escapeSql(strRoomId) +"'");

                        if(mArrayLotDetails.size() > 0){
                            mTextViewEmpty.setVisibility(View.GONE);
                        }else {
                            mTextViewEmpty.setVisibility(View.VISIBLE);
                        }
                    }else if(mLotListvo!=null){
                        mUtility.errorDialog(mLotListvo.getMessage());
                    }
                }
            }
            @Override
            public void onFailure(Call<LotListVO> call, Throwable t) {
                t.printStackTrace();
                mUtility.HideProgress();
                mUtility.errorDialog(t.toString());
            }
        });
    }

    /**
     * Handles the question of whether locks are not required. Yes sets isLockNotRequired false,
     * shows the switch as on and hides the room card. No keeps the current flag, shows the card
     * and reloads rooms from the local table when MainActivity has a server lot id. Both answers
     * save the lot row locally; the server learns the choice on the next AddLot or UpdateLot.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    isLockNotRequired = false;
                    mImageViewSwitch.setImageResource(R.drawable.switch_on_icon);
                    mCardViewList.setVisibility(View.GONE);
                    UpdateLotNumber();
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    mCardViewList.setVisibility(View.VISIBLE);
                    if(!mActivity.mFieldLots_ServerLotID.equalsIgnoreCase(""))
                        getLotDetails();
                    UpdateLotNumber();
                    dialog.dismiss();
                    break;
            }
        }
    };
    /**
     * Handles the question of whether locks are required, mirroring the other listener. Yes shows
     * the card, reloads local rooms when a server lot id exists, and sets isLockNotRequired true
     * with the switch shown off. No hides the card. Both answers save the lot row locally.
     */
    DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    mCardViewList.setVisibility(View.VISIBLE);
                    if(!mActivity.mFieldLots_ServerLotID.equalsIgnoreCase(""))
                        getLotDetails();
                    UpdateLotNumber();
                    isLockNotRequired = true;
                    mImageViewSwitch.setImageResource(R.drawable.switch_off_icon);
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    mCardViewList.setVisibility(View.GONE);
                    UpdateLotNumber();
                    dialog.dismiss();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        mUtility.hideKeyboard();
        if(mActivity.isBackFromAddComment && openDialog!=null)
            openDialog.show();
        if(mUtility.haveInternet())
            getLotDetailsByService();
        else
            getLotDetails();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUtility.hideKeyboard();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mActivity.mLinearLayoutHeader.setVisibility(View.VISIBLE);
        mActivity.mRelativeLayoutNewHeader.setVisibility(View.GONE);
        mActivity.mToolbarMain.setVisibility(View.GONE);
        mActivity.mTextViewTitle.setVisibility(View.GONE);
        mActivity.mImageViewBack.setVisibility(View.GONE);
    }
}
