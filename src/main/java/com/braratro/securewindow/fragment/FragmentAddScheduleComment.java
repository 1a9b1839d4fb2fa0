/*
 * Collects one lot comment (a date and time picked through chained dialogs, free text, and two
 * tick toggles), sends it to the server with Retrofit, then writes the result to the local
 * lot-comments table and leaves the screen. onCreate builds the API service and reads the add or
 * edit arguments. onCreateView wires the views and takes over the activity's shared header (title,
 * back and Save). When editing, it fills the form and makes it read-only if another installer owns
 * the comment. Save runs isValid, then AddLotComment or UpdateLotComment. On a success flag of "1"
 * with data, the matching local-DB method writes the row and navigates back. The toggle booleans
 * and the text fields are shared state, read by both the network payload and the local row.
 */
package com.braratro.securewindow.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.braratro.securewindow.MainActivity;
import com.braratro.securewindow.R;
import com.braratro.securewindow.helper.DBHelper;
import com.braratro.securewindow.helper.PreferenceHelper;
import com.braratro.securewindow.helper.URLCLASS;
import com.braratro.securewindow.helper.Utility;
import com.braratro.securewindow.interfaces.API;
import com.braratro.securewindow.vo.VOGetAddLotComment;
import com.braratro.securewindow.vo.VOGetScheduleComment;
import com.braratro.securewindow.vo.VOPutAddLotComment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This Fragment class is for Add and Edit comment,
 * if flag {@code isFromAddComment} is true then its for adding comment
 * else it will for Edit comment
 */
public class FragmentAddScheduleComment extends Fragment {

    /**
     * Root view inflated in onCreateView; all findViewById lookups go through it.
     */
    View createView;
    MainActivity mActivity;
    RelativeLayout mRelativeLayoutKnockedOnDoor, mRelativeLayoutLetterLeft;
    Utility mUtility;
    /**
     * Holds the picked date and time. It starts at the moment the fragment is created, so the
     * first date dialog opens on today; each pick overwrites only the fields the listeners set.
     */
    Calendar mCalendarDate = Calendar.getInstance();
    /**
     * Toggle state for the two tick rows. It is sent to the server and stored locally as "1" or
     * "0".
     */
    boolean isKnockedOnDoorSelected = false, isLetterLeftSelected = false;
    Retrofit retrofit;
    API service;
    /**
     * Pattern shared by the formatter below: zero-padded year, month and day, then a 24-hour hour
     * and minute, so 9:05 in the evening shows as "21:05".
     */
    String mStringDateFormat = "yyyy-MM-dd HH:mm";
    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(mStringDateFormat, Locale.getDefault());
    /**
     * Stays false when no arguments are given. With no comment object, Save then falls through to
     * adding.
     */
    boolean isFromAddComment = false;
    PreferenceHelper mPreferenceHelper;

    AppCompatEditText mEditTextDateAndTime, mEditTextComment;
    /**
     * Only assigned when the arguments mark the screen as editing; it supplies the form values and
     * the server comment id used by UpdateLotComment.
     */
    VOGetScheduleComment mVoGetScheduleComment;
    DBHelper mDbHelper;
    ImageView mImageViewKnockedOnDoor, mImageViewLetterLeft;
    /**
     * Both listeners are assigned in onCreateView after the date field's click listener is
     * registered. That works because the click handler reads the field only when a click happens.
     */
    DatePickerDialog.OnDateSetListener mDatePickerToDate;
    TimePickerDialog.OnTimeSetListener mTimePicker;

    /**
     * This method is part of the fragment life cycle. This method initialises
     * Utility, database and preference helpers, the API service and reads the arguments
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast once here and reused by every later callback, including the asynchronous Retrofit
        // responses.
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mDbHelper = new DBHelper(mActivity);
        mPreferenceHelper = new PreferenceHelper(mActivity);
        // The API service uses URLCLASS.MAIN_URL as its base, the HTTP client supplied by Utility,
        // and Gson to convert the request and response objects to and from JSON.
        retrofit = new Retrofit.Builder()
                .baseUrl(URLCLASS.MAIN_URL)
                .client(mUtility.getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(API.class);
        // Editing needs the serialized comment under "VOGetScheduleComment"; for adding, only the
        // boolean is read.
        if (getArguments() != null) {
            isFromAddComment = getArguments().getBoolean("isFromAddComment");
            if (!isFromAddComment) {
                mVoGetScheduleComment = (VOGetScheduleComment) getArguments().getSerializable("VOGetScheduleComment");
            }
        }
    }

    /**
     * This method is part of the fragment life cycle. This method initialises
     * the views, Header and click listeners, and fills in the comment being edited
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        createView = inflater.inflate(R.layout.fragment_add_schedule_comment, container, false);
        // Keeps the soft keyboard hidden when the screen opens, since the date field is driven by
        // dialogs, not typing.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The header views belong to the activity, so this screen swaps the main header and
        // toolbar for the simpler header with back and Save.
        mActivity.mLinearLayoutHeader.setVisibility(View.GONE);
        mActivity.mRelativeLayoutNewHeader.setVisibility(View.VISIBLE);
        mActivity.mToolbarMain.setVisibility(View.GONE);
        mActivity.mTextViewMainTitle.setText("Enter Comment");
        mActivity.mImageViewBack.setVisibility(View.VISIBLE);
        mActivity.mTextViewSave.setVisibility(View.VISIBLE);
        mEditTextDateAndTime = (AppCompatEditText) createView.findViewById(R.id.fragment_add_schedule_comment_edittext_date_and_time);
        mEditTextComment = (AppCompatEditText) createView.findViewById(R.id.fragment_add_schedule_comment_edittext_comment);
        mRelativeLayoutKnockedOnDoor = (RelativeLayout) createView.findViewById(R.id.fragment_add_schedule_comment_relative_knocked_ondoor);
        mRelativeLayoutLetterLeft = (RelativeLayout) createView.findViewById(R.id.fragment_add_schedule_comment_relative_letter_left);
        mImageViewKnockedOnDoor = (ImageView) createView.findViewById(R.id.fragment_add_schedule_comment_knocked_ondoor_imageview);
        mImageViewLetterLeft = (ImageView) createView.findViewById(R.id.fragment_add_schedule_comment_letter_left_imageview);

        // Tapping the date field opens a date dialog seeded from mCalendarDate, so reopening it
        // shows the last pick.
        mEditTextDateAndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUtility.hideKeyboard();
                DatePickerDialog datepickerdialog = new DatePickerDialog(mActivity, mDatePickerToDate,
                        mCalendarDate.get(Calendar.YEAR), mCalendarDate.get(Calendar.MONTH),
                        mCalendarDate.get(Calendar.DAY_OF_MONTH));
                datepickerdialog.show();
            }
        });

        // Writes the chosen day into mCalendarDate, then immediately opens the time dialog; the
        // field text changes only after a time is also chosen. The month arrives zero-based, which
        // is what Calendar.MONTH expects.
        mDatePickerToDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mCalendarDate.set(Calendar.YEAR, year);
                mCalendarDate.set(Calendar.MONTH, monthOfYear);
                mCalendarDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                TimePickerDialog timepickerdialog = new TimePickerDialog(mActivity, mTimePicker,
                        mCalendarDate.get(Calendar.HOUR_OF_DAY), mCalendarDate.get(Calendar.MINUTE), false);
                timepickerdialog.show();
            }
        };

        mTimePicker = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Once the time is chosen, the whole calendar is formatted into the field. That
                // text, not the calendar, is what validation, the payload and the local row read.
                mCalendarDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mCalendarDate.set(Calendar.MINUTE, minute);
                mEditTextDateAndTime.setText(mSimpleDateFormat.format(mCalendarDate.getTime()));
            }

        };
        /**
         * Click listener for toggling the knocked-on-door flag
         */
        mRelativeLayoutKnockedOnDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag and swaps the icon so the two always match.
                if (isKnockedOnDoorSelected) {
                    isKnockedOnDoorSelected = false;
                    mImageViewKnockedOnDoor.setImageResource(R.drawable.icon_unticked_button);
                } else {
                    isKnockedOnDoorSelected = true;
                    mImageViewKnockedOnDoor.setImageResource(R.drawable.icon_ticked_button);
                }
            }
        });

        mRelativeLayoutLetterLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLetterLeftSelected) {
                    isLetterLeftSelected = false;
                    mImageViewLetterLeft.setImageResource(R.drawable.icon_unticked_button);
                } else {
                    isLetterLeftSelected = true;
                    mImageViewLetterLeft.setImageResource(R.drawable.icon_ticked_button);
                }
            }
        });

        // Save lives on the activity's shared header, so setting this listener replaces whatever
        // handler another screen left on it.
        mActivity.mTextViewSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Connectivity is checked before validation, so with no network the user sees the
                // connection message even if the form is empty.
                if (mUtility.haveInternet()) {
                    if (isValid()) {
                        // The add/edit flag from the arguments picks the endpoint. Both send the
                        // same payload, except that update also carries the comment id; without
                        // a comment to edit, the comment is added.
                        if (!isFromAddComment && mVoGetScheduleComment != null) {
                            /**
                             * This method is for updating Comment
                             */
                            UpdateLotComment();
                        } else {
                            /**
                             * This method is for Adding Comment
                             */
                            AddLotComment();
                        }
                    }
                } else {
                    // The same message is used for a failed request in both network callbacks.
                    mUtility.errorDialog("There is no internet connection. Please try again later.");
                }
            }
        });

        /**
         * Binding click listener to view back button on Header
         */
        mActivity.mImageViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The activity flag is set before going back; the local-DB methods set it the same
                // way after a write.
                mActivity.isBackFromAddComment = true;
                mActivity.onBackPressed();
            }
        });
        // The form is filled only when editing with a comment object. If the argument was missing,
        // the fields stay empty and Save adds a new comment.
        if (!isFromAddComment && mVoGetScheduleComment != null) {
            // Installer ids are compared ignoring case against the logged-in user. A comment owned
            // by someone else opens read-only, with Save hidden and every input disabled.
            if (!mVoGetScheduleComment.getInstaller_id().equalsIgnoreCase(mPreferenceHelper.getUserId())) {
                mActivity.mTextViewSave.setVisibility(View.GONE);
                mEditTextComment.setEnabled(false);
                mEditTextDateAndTime.setEnabled(false);
                mRelativeLayoutKnockedOnDoor.setEnabled(false);
                mRelativeLayoutKnockedOnDoor.setClickable(false);
                mRelativeLayoutLetterLeft.setEnabled(false);
                mRelativeLayoutLetterLeft.setClickable(false);
            } else {
                // Save is shown again explicitly because the header view is shared, and an earlier
                // read-only visit may have hidden it.
                mActivity.mTextViewSave.setVisibility(View.VISIBLE);
                mEditTextComment.setEnabled(true);
                mEditTextDateAndTime.setEnabled(true);
                mRelativeLayoutKnockedOnDoor.setEnabled(true);
                mRelativeLayoutKnockedOnDoor.setClickable(true);
                mRelativeLayoutLetterLeft.setEnabled(true);
                mRelativeLayoutLetterLeft.setClickable(true);
            }
            // The stored date string is put straight into the field without parsing. mCalendarDate
            // keeps its initial value, so the date dialog still opens on the current day rather
            // than the stored one.
            mEditTextDateAndTime.setText(mVoGetScheduleComment.getDate());
            mEditTextComment.setText(mVoGetScheduleComment.getComments());
            // Only "1" (any case) counts as ticked; any other value leaves the toggle off.
            if (mVoGetScheduleComment.getIs_knocked_on_door().equalsIgnoreCase("1")) {
                isKnockedOnDoorSelected = true;
                mImageViewKnockedOnDoor.setImageResource(R.drawable.icon_ticked_button);
            } else {
                isKnockedOnDoorSelected = false;
                mImageViewKnockedOnDoor.setImageResource(R.drawable.icon_unticked_button);
            }
            if (mVoGetScheduleComment.getIs_Letter_left().equalsIgnoreCase("1")) {
                isLetterLeftSelected = true;
                mImageViewLetterLeft.setImageResource(R.drawable.icon_ticked_button);
            } else {
                isLetterLeftSelected = false;
                mImageViewLetterLeft.setImageResource(R.drawable.icon_unticked_button);
            }
        }
        return createView;
    }

    /**
     * This method is for validating user entered details
     *
     * @return This method returns boolean value i.e. false i.e. all parameters are not filled,
     * returns true is all the mandatory parameters are filled
     */
    public boolean isValid() {
        // Fields are trimmed, so text made only of spaces counts as empty. The date is checked
        // before the comment, so only one error dialog appears per tap.
        if (mEditTextDateAndTime.getText().toString().trim().equalsIgnoreCase("")) {
            mUtility.errorDialog("Please select date and time.");
            return false;
        } else if (mEditTextComment.getText().toString().trim().equalsIgnoreCase("")) {
            mUtility.errorDialog("Please enter comment.");
            return false;
        }
        return true;
    }

    /**
     * This method is Adding Comment with server
     */
    public void AddLotComment() {
        // The progress indicator stays up until one of the two callbacks hides it.
        mUtility.ShowProgress(false);
        VOPutAddLotComment voPutAddLotComment = new VOPutAddLotComment();
        // The lot comes from the activity's current server lot id, and the credentials and
        // installer id come from stored preferences.
        voPutAddLotComment.setLot_id(mActivity.mFieldLots_ServerLotID);
        voPutAddLotComment.setEmail(mPreferenceHelper.getEmail());
        voPutAddLotComment.setAuth_code(mPreferenceHelper.getAuthCode());
        voPutAddLotComment.setInstaller_id(mPreferenceHelper.getUserId());
        // Booleans are sent as the strings "1" and "0", matching how stored comments are read back
        // in onCreateView.
        if (isKnockedOnDoorSelected) {
            voPutAddLotComment.setIs_knockondoor("1");
        } else {
            voPutAddLotComment.setIs_knockondoor("0");
        }
        if (isLetterLeftSelected) {
            voPutAddLotComment.setIs_letterleft("1");
        } else {
            voPutAddLotComment.setIs_letterleft("0");
        }
        voPutAddLotComment.setComment(mEditTextComment.getText().toString().trim());
        voPutAddLotComment.setComment_date(mEditTextDateAndTime.getText().toString().trim());
        // The request runs asynchronously; Retrofit on Android delivers the callbacks on the main
        // thread, so they can touch views and dialogs directly.
        Call<VOGetAddLotComment> voCall = service.addLotComment(voPutAddLotComment);
        voCall.enqueue(new Callback<VOGetAddLotComment>() {

            @Override
            public void onResponse(Call<VOGetAddLotComment> call, Response<VOGetAddLotComment> response) {
                // Progress is hidden before the body is inspected, so it also goes away when the
                // response is empty or unsuccessful.
                mUtility.HideProgress();
                VOGetAddLotComment voGetUpdateInstallationComments = response.body();
                // Each level may be null. If anything is missing, or success is not "1", nothing
                // else happens: no message is shown and the form stays open.
                if (voGetUpdateInstallationComments != null) {
                    if (voGetUpdateInstallationComments.getSuccess() != null) {
                        if (voGetUpdateInstallationComments.getSuccess().equalsIgnoreCase("1")) {
                            if (voGetUpdateInstallationComments.getData() != null) {
                                // The id the server assigned to the new comment becomes the key
                                // the local row is stored under.
                                AddCommentInLocalDB(voGetUpdateInstallationComments.getData().getLot_comment_id());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<VOGetAddLotComment> call, Throwable t) {
                // Any failure to complete the call reaches this callback and shows the no-internet
                // message, whatever the real cause.
                mUtility.HideProgress();
                t.printStackTrace();
                mUtility.errorDialog("There is no internet connection. Please try again later.");
            }
        });
    }

    /**
     * This method is Updating Comment with server
     */
    public void UpdateLotComment() {
        // Same payload as AddLotComment, plus the edited comment's server id, sent to the update
        // endpoint.
        mUtility.ShowProgress(false);
        VOPutAddLotComment voPutAddLotComment = new VOPutAddLotComment();
        voPutAddLotComment.setLot_id(mActivity.mFieldLots_ServerLotID);
        voPutAddLotComment.setEmail(mPreferenceHelper.getEmail());
        voPutAddLotComment.setAuth_code(mPreferenceHelper.getAuthCode());
        voPutAddLotComment.setInstaller_id(mPreferenceHelper.getUserId());
        if (isKnockedOnDoorSelected) {
            voPutAddLotComment.setIs_knockondoor("1");
        } else {
            voPutAddLotComment.setIs_knockondoor("0");
        }
        if (isLetterLeftSelected) {
            voPutAddLotComment.setIs_letterleft("1");
        } else {
            voPutAddLotComment.setIs_letterleft("0");
        }
        voPutAddLotComment.setComment(mEditTextComment.getText().toString().trim());
        voPutAddLotComment.setComment_date(mEditTextDateAndTime.getText().toString().trim());
        // mVoGetScheduleComment is non-null here because Save only picks this method after
        // checking it.
        voPutAddLotComment.setLot_comment_id(mVoGetScheduleComment.getServer_lot_comment_id());
        Call<VOGetAddLotComment> voCall = service.updateLotComment(voPutAddLotComment);
        voCall.enqueue(new Callback<VOGetAddLotComment>() {

            @Override
            public void onResponse(Call<VOGetAddLotComment> call, Response<VOGetAddLotComment> response) {
                mUtility.HideProgress();
                VOGetAddLotComment voGetUpdateInstallationComments = response.body();
                if (voGetUpdateInstallationComments != null) {
                    if (voGetUpdateInstallationComments.getSuccess() != null) {
                        if (voGetUpdateInstallationComments.getSuccess().equalsIgnoreCase("1")) {
                            if (voGetUpdateInstallationComments.getData() != null) {
                                /**
                                 * Updating Comment in local database
                                 */
                                UpdateCommentInLocalDB(voGetUpdateInstallationComments.getData().getLot_comment_id());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<VOGetAddLotComment> call, Throwable t) {
                mUtility.HideProgress();
                t.printStackTrace();
                mUtility.errorDialog("There is no internet connection. Please try again later.");
            }
        });
    }

    /**
     * This method insert comment in local {@link android.database} for future reference.
     */
    public boolean AddCommentInLocalDB(String lot_comment_id) {
        // The row joins the comment to both the local and server ids of the current lot and
        // installation, read from the activity at the time of the write.
        ContentValues contentValues = new ContentValues();
        // Stored so a later edit can find this row through its server comment id in
        // UpdateCommentInLocalDB.
        contentValues.put(mDbHelper.mFieldComments_ServerLotCommenId, lot_comment_id);
        contentValues.put(mDbHelper.mFieldComments_LotNumber, mActivity.mFieldLots_LotNumber);
        contentValues.put(mDbHelper.mFieldComments_InstallerId, mPreferenceHelper.getUserId());
        // The installer name is first and last name joined by one space.
        contentValues.put(mDbHelper.mFieldComments_InstallerName, mPreferenceHelper.getFirstName() + " " + mPreferenceHelper.getLastName());
        contentValues.put(mDbHelper.mFieldComments_LocalLotId, mActivity.mFieldLots_LotID);
        contentValues.put(mDbHelper.mFieldComments_ServerLotId, mActivity.mFieldLots_ServerLotID);
        contentValues.put(mDbHelper.mFieldComments_LocalInstallationId, mActivity.mFieldInstallations_InstallationsID);
        contentValues.put(mDbHelper.mFieldComments_ServerInstallatonId, mActivity.mFieldInstallations_ServerID);
        contentValues.put(mDbHelper.mFieldComments_Comments, mEditTextComment.getText().toString().trim());
        contentValues.put(mDbHelper.mFieldComments_Date, mEditTextDateAndTime.getText().toString().trim());
        if (isKnockedOnDoorSelected) {
            contentValues.put(mDbHelper.mFieldComments_IsKnockedOnDoor, "1");
        } else {
            contentValues.put(mDbHelper.mFieldComments_IsKnockedOnDoor, "0");
        }
        if (isLetterLeftSelected) {
            contentValues.put(mDbHelper.mFieldComments_IsLetterLeft, "1");
        } else {
            contentValues.put(mDbHelper.mFieldComments_IsLetterLeft, "0");
        }
        // Both status columns start at "0" for every write from this screen, including updates.
        contentValues.put(mDbHelper.mFieldComments_IsSynced, "0");
        contentValues.put(mDbHelper.mFieldComments_IsSaved, "0");
        // A result of -1 counts as a failed insert.
        long isLotCommentAdded = mDbHelper.insertRecord(mDbHelper.mTableLotComments, contentValues);
        // Only a successful insert leaves the screen. On failure it returns false and stays open,
        // with no message.
        if (isLotCommentAdded != -1) {
            mActivity.isBackFromAddComment = true;
            mActivity.onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * This method update Comment in local {@link android.database} for future reference.
     */
    public void UpdateCommentInLocalDB(String lot_comment_id) {
        // The server comment id is bound as a query argument rather than concatenated into the
        // clause.
        String where = mDbHelper.mFieldComments_ServerLotCommenId + "=?";
        String whereArgs[] = {lot_comment_id};
        ContentValues contentValues = new ContentValues();
        // The same columns as the insert are written, except the server comment id, which stays as
        // the match key.
        contentValues.put(mDbHelper.mFieldComments_LotNumber, mActivity.mFieldLots_LotNumber);
        contentValues.put(mDbHelper.mFieldComments_InstallerId, mPreferenceHelper.getUserId());
        contentValues.put(mDbHelper.mFieldComments_InstallerName, mPreferenceHelper.getFirstName() + " " + mPreferenceHelper.getLastName());
        contentValues.put(mDbHelper.mFieldComments_LocalLotId, mActivity.mFieldLots_LotID);
        contentValues.put(mDbHelper.mFieldComments_ServerLotId, mActivity.mFieldLots_ServerLotID);
        contentValues.put(mDbHelper.mFieldComments_LocalInstallationId, mActivity.mFieldInstallations_InstallationsID);
        contentValues.put(mDbHelper.mFieldComments_ServerInstallatonId, mActivity.mFieldInstallations_ServerID);
        contentValues.put(mDbHelper.mFieldComments_Comments, mEditTextComment.getText().toString().trim());
        contentValues.put(mDbHelper.mFieldComments_Date, mEditTextDateAndTime.getText().toString().trim());
        if (isKnockedOnDoorSelected) {
            contentValues.put(mDbHelper.mFieldComments_IsKnockedOnDoor, "1");
        } else {
            contentValues.put(mDbHelper.mFieldComments_IsKnockedOnDoor, "0");
        }
        if (isLetterLeftSelected) {
            contentValues.put(mDbHelper.mFieldComments_IsLetterLeft, "1");
        } else {
            contentValues.put(mDbHelper.mFieldComments_IsLetterLeft, "0");
        }
        contentValues.put(mDbHelper.mFieldComments_IsSynced, "0");
        contentValues.put(mDbHelper.mFieldComments_IsSaved, "0");
        // The number of rows changed is not checked, so the screen goes back even when no row
        // matched the id.
        mDbHelper.updateRecord(mDbHelper.mTableLotComments, contentValues, where, whereArgs);
        mActivity.isBackFromAddComment = true;
        mActivity.onBackPressed();
    }
}
