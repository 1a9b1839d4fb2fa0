/*
 * Lets an installer pick a room type, create the room on the server and in the local SQLite store,
 * then list, open, delete and sync the locks recorded for that room. Lot, installation and room
 * identifiers are read from and written back to fields on the hosting MainActivity, which is the
 * state this screen shares with the lock screen it opens. Creating a room runs AddRoom, then the
 * server reply, then AddRoomInLocalDB, then opens FragmentAddLockNew. Saving runs SaveRoom, then
 * the reply, then SaveRoominDB, then pops the screen. onResume rebuilds the lock list from the
 * local database, first refreshing it from the server when coming from current installations with
 * a connection.
 */
package com.braratro.securewindow.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.braratro.securewindow.MainActivity;
import com.braratro.securewindow.R;
import com.braratro.securewindow.helper.Constant;
import com.braratro.securewindow.helper.DBHelper;
import com.braratro.securewindow.helper.DataHolder;
import com.braratro.securewindow.helper.PreferenceHelper;
import com.braratro.securewindow.helper.URLCLASS;
import com.braratro.securewindow.helper.Utility;
import com.braratro.securewindow.interfaces.API;
import com.braratro.securewindow.vo.GetLockDetailsVO;
import com.braratro.securewindow.vo.LockDetailsVO;
import com.braratro.securewindow.vo.LockImagesVO;
import com.braratro.securewindow.vo.LotListVO;
import com.braratro.securewindow.vo.RoomDetailsVO;
import com.braratro.securewindow.vo.RoomVO;
import com.braratro.securewindow.vo.WindowDetails;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements AnimationListener so the room-type panel is hidden only after its slide-down
 * animation has finished, not when it starts.
 */
public class FragmentAddRooms extends Fragment implements Animation.AnimationListener {
    private Utility mUtility;
    private MainActivity mActivity;
    PreferenceHelper mPreferenceHelper;
    RecyclerView mRecyclerViewAddRooms;
    TextView mTextViewEmpty;
    TextView mTextViewNavigation;
    TextView mTextViewAddRooms;
    Animation mAnimationBottomToTop, mAnimationTopToBottom;
    AppCompatEditText mEditTextRoomType;
    ListView mListViewRoomType;
    TextView mTextViewDone;
    /**
     * Adapter for the room-type picker; ShowStateList creates a new one each time the panel opens,
     * and row clicks call notifyDataSetChanged on whichever instance is current.
     */
    SateListAdpater mSateListAdpater;
    RelativeLayout mRelativeLayoutRoomType;
    /**
     * Set by Done so that onAnimationEnd can tell the slide-down from the slide-up, since both
     * animations report to the same listener.
     */
    boolean isUptoBootomAnimation = false;
    /**
     * Room type names in the order the local table returns them; an index into this array is what
     * intRoomTypeSelection stores, and getRoomTypeID maps a name back to its ID.
     */
    public String[] mStringRoomTypes = {};
    /**
     * Index of the room type whose radio button is checked; it starts at 0, so the first type
     * shows as selected before the user picks anything.
     */
    int intRoomTypeSelection = 0;
    /**
     * In a multi-name declaration only the last name gets the initializer, so only
     * mFieldLock_LockID starts as "" and the others stay null until onCreate copies them.
     * mFieldLock_LockID then holds the local row ID from the latest AddLockinDB insert.
     */
    String mFieldLots_ServerLotID, mFieldLots_LotID, mFieldLots_LotNumber, mFieldInstallations_InstallationsDBID, mFieldInstallations_ServerID, mFieldInstallations_BuidingAddress, mFieldLock_LockID = "";
    /**
     * Server ID of the room; it is replaced in onCreate by the activity's value and again by the
     * ID the server returns in AddRoom.
     */
    String mRooms_RoomIDServer = "-1";
    /**
     * Local row ID of the room; AddRoomInLocalDB sets it from the insert result before AddRoom
     * copies it to the activity.
     */
    String mRoomIDDatabase = "";
    private AddRoomsAdapter mAddRoomsAdapter;
    /**
     * Lock rows shown in the list, rebuilt by getRoomDetails; a row's index here is the position
     * the delete button passes to DeleteLotDetailsFromService.
     */
    ArrayList<RoomDetailsVO> mArrayRoomDetails;
    /**
     * Tells AddLockImagesinDB which local lock ID to link images to: the existing ID passed in
     * when true, or mFieldLock_LockID from the insert just made when false.
     * getRoomDetailsByService sets it for each server lock before adding images.
     */
    boolean isFromUpdate = false;
    boolean isWebServiceCalled = false;
    ArrayList<String> mStringLocalImageURL;
    DBHelper mDbHelper;
    Retrofit retrofit;
    API service;
    View createView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The identifiers are copied from the activity only once here; code that needs the latest
        // room IDs, such as SaveRoom, reads mActivity directly instead.
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mDbHelper = new DBHelper(mActivity);
        mPreferenceHelper = new PreferenceHelper(mActivity);
        mFieldLots_LotID = mActivity.mFieldLots_LotID;
        mFieldLots_ServerLotID = mActivity.mFieldLots_ServerLotID;
        mFieldLots_LotNumber = mActivity.mFieldLots_LotNumber;
        mFieldInstallations_InstallationsDBID = mActivity.mFieldInstallations_InstallationsID;
        mFieldInstallations_ServerID = mActivity.mFieldInstallations_ServerID;
        mFieldInstallations_BuidingAddress = mActivity.mFieldInstallations_BuidingAddress;
        mRoomIDDatabase = mActivity.mFieldRooms_RoomID;
        mRooms_RoomIDServer = mActivity.mFieldRooms_ServerRoomID;
        // One Retrofit instance per fragment, using Utility's HTTP client and Gson for request and
        // response bodies; service is the API proxy every server call here goes through.
        retrofit = new Retrofit.Builder().baseUrl(URLCLASS.MAIN_URL).client(mUtility.getClient()).addConverterFactory(GsonConverterFactory.create()).build();
        service = retrofit.create(API.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        createView = inflater.inflate(R.layout.fragment_add_rooms_list, container, false);
        // The screen takes over the activity chrome: the old header and toolbar are hidden and the
        // new header with title and back arrow is shown.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mUtility.HideProgress();
        mUtility.hideKeyboard();
        mActivity.mLinearLayoutHeader.setVisibility(View.GONE);
        mActivity.mRelativeLayoutNewHeader.setVisibility(View.VISIBLE);
        mActivity.mToolbarMain.setVisibility(View.GONE);
        mActivity.mTextViewMainTitle.setText(R.string.txt_add_room);
        mActivity.mImageViewBack.setVisibility(View.VISIBLE);
        mActivity.mTextViewSave.setVisibility(View.GONE);
        mActivity.mTextViewSave.setText("Save");
        mRecyclerViewAddRooms = (RecyclerView) createView.findViewById(R.id.fragment_add_rooms_recycler);
        mRecyclerViewAddRooms.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mActivity).build());
        mTextViewEmpty = (TextView) createView.findViewById(R.id.fragment_add_rooms_txt_empty);
        mTextViewNavigation = (TextView) createView.findViewById(R.id.fragment_add_rooms_txt_head);
        mTextViewAddRooms = (TextView) createView.findViewById(R.id.fragment_add_rooms_txt_locktype);
        mEditTextRoomType = (AppCompatEditText) createView.findViewById(R.id.fragment_add_rooms_txt_resident_name);
        mRelativeLayoutRoomType = (RelativeLayout) createView.findViewById(R.id.fragment_add_rooms_list_relative_list_roomtype);
        mTextViewDone = (TextView) createView.findViewById(R.id.fragment_add_rooms_list_txt_done);
        mListViewRoomType = (ListView) createView.findViewById(R.id.fragment_add_rooms_list_listview_roomtype);
        // Breadcrumb of building address then lot number, e.g. address "12 High St" and lot "7"
        // give "12 High St >> 7 >> ".
        mTextViewNavigation.setText(mFieldInstallations_BuidingAddress + " >> " + mFieldLots_LotNumber + " >> ");
        mActivity.setScrollingBehavior(true);
        mArrayRoomDetails = new ArrayList<>();
        mAnimationBottomToTop = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_bottom_to_up_new);
        // Both animations report to this fragment; onAnimationEnd acts only when
        // isUptoBootomAnimation marks the slide-down.
        mAnimationBottomToTop.setAnimationListener(this);
        mAnimationTopToBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_up_to_bottom_new);
        mAnimationTopToBottom.setAnimationListener(this);
        // Room types are loaded before any listener is set, so the picker and getRoomTypeID have
        // names to work with.
        getRoomTypes();
        // Arriving from a lock or from current installations fixes the room type: the field is
        // disabled, so its click listener cannot open the picker, and it shows the activity's
        // stored name when that is non-empty.
        if (mActivity.isFromLock || mActivity.isFromCurrentInstallations) {
            mEditTextRoomType.setEnabled(false);
            if (mActivity.mFieldRoomTypes_Name != null && !mActivity.mFieldRoomTypes_Name.equalsIgnoreCase("")) {
                mEditTextRoomType.setText(mActivity.mFieldRoomTypes_Name);
            }
        } else {
            mEditTextRoomType.setEnabled(true);
        }
        // Tapping the field opens the picker panel instead of taking typed text.
        mEditTextRoomType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowStateList();
            }
        });
        mActivity.mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUtility.hideKeyboard();
                BackPressWork();
            }
        });
        // Add-lock button clears the lock-specific activity state first so the lock screen opens
        // for a new lock rather than the last one viewed.
        mTextViewAddRooms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.isFromCurrentInstallations = false;
                mActivity.isBackFromFullImage = false;
                mActivity.isLockExist = false;
                mActivity.mFieldLocks_WindowType = "";
                mActivity.mFieldLocks_LockID = "";
                mActivity.mFieldLocks_ServerLockID = "";
                mActivity.mImageImageURL.clear();
                // A null or empty local room ID means the room does not exist yet, so a room type
                // must be chosen and AddRoom must succeed before the lock screen opens from its
                // reply.
                if (mActivity.mFieldRooms_RoomID == null || mActivity.mFieldRooms_RoomID.equalsIgnoreCase("")) {
                    if (!mEditTextRoomType.getText().toString().equalsIgnoreCase("")) {
                        if (mUtility.haveInternet()) {
                            isWebServiceCalled = true;
                            AddRoom();
                        } else {
                            mUtility.errorDialog("There is no internet connection. Please try again later.");
                        }
                    } else {
                        mUtility.errorDialog("Please select room type.");
                    }

                } else {
                    // The room already exists, so no server call is made here, but a connection is
                    // still required before the lock screen opens.
                    if (mUtility.haveInternet()) {
                        FragmentAddLockNew mFragmentAddLockNew = new FragmentAddLockNew();
                        mActivity.replacesFragment(mFragmentAddLockNew, true, null, 0);
                    } else {
                        mUtility.errorDialog("There is no internet connection. Please try again later.");
                    }
                }
            }
        });
        // Save needs at least one lock in the list; with an empty list it only shows an error and
        // makes no call.
        mActivity.mTextViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.isFromCurrentInstallations = false;
                if (mArrayRoomDetails != null && mArrayRoomDetails.size() != 0) {
                    if (mUtility.haveInternet()) {
                        isWebServiceCalled = true;
                        SaveRoom();
                    } else {
                        mUtility.errorDialog("There is no internet connection. Please try again later.");
                    }
                } else {
                    mUtility.errorDialog("Please add at least one lock.");
                }
            }
        });
        // Picking a type stores its index, fills the field and redraws the list so only that row
        // is checked; the panel stays open until Done.
        mListViewRoomType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                intRoomTypeSelection = i;
                mEditTextRoomType.setText(mStringRoomTypes[i]);
                mSateListAdpater.notifyDataSetChanged();
            }
        });
        // Done starts the slide-down; the panel is set to GONE only in onAnimationEnd once the
        // animation completes.
        mTextViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isUptoBootomAnimation = true;
                mRelativeLayoutRoomType.startAnimation(mAnimationTopToBottom);
                // If nothing was picked, the first room type becomes the choice, so the field is
                // left empty after Done only when no room types are stored.
                if (mEditTextRoomType.getText().toString().trim().equalsIgnoreCase("") && mStringRoomTypes.length > 0) {
                    intRoomTypeSelection = 0;
                    mEditTextRoomType.setText(mStringRoomTypes[0]);
                }
            }
        });
        // The adapter reads mArrayRoomDetails, which stays empty until onResume fills it.
        mAddRoomsAdapter = new AddRoomsAdapter();
        mRecyclerViewAddRooms.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerViewAddRooms.setAdapter(mAddRoomsAdapter);
        return createView;
    }


    /**
     * Called from the header back arrow; it expects mActivity.mFieldRooms_RoomID to be non-null,
     * empty when no room exists. With locks but no connection, an error is shown and the screen
     * stays.
     */
    public void BackPressWork() {
        mActivity.isFromCurrentInstallations = false;
        // An empty local room ID means nothing was created, so the screen is simply popped.
        // Otherwise the room is saved first when it has locks, and SaveRoom pops the screen once
        // the server has saved it.
        if (mActivity.mFieldRooms_RoomID.equalsIgnoreCase("")) {
            mActivity.removeNumberOfFragmnet(1);
        } else {
            if (mArrayRoomDetails != null && mArrayRoomDetails.size() != 0) {
                if (mUtility.haveInternet()) {
                    isWebServiceCalled = true;
                    SaveRoom();
                } else {
                    mUtility.errorDialog("There is no internet connection. Please try again later.");
                }
            } else {
                mActivity.removeNumberOfFragmnet(1);
            }
        }
    }

    /**
     * Sends the room again through the same addRoom endpoint AddRoom uses, but with the activity's
     * current server room ID and status "1" set, so the server receives an existing room rather
     * than a new one.
     */
    public boolean SaveRoom() {
        // A fresh API proxy is made from the shared Retrofit instance before each save.
        service = retrofit.create(API.class);
        RoomVO mAddRoomVO = new RoomVO();
        mAddRoomVO.setRoom_id(mActivity.mFieldRooms_ServerRoomID);
        mAddRoomVO.setLot_id(mActivity.mFieldLots_ServerLotID);
        mAddRoomVO.setInstallation_id(mFieldInstallations_ServerID);
        mAddRoomVO.setInstaller_id(mPreferenceHelper.getUserId());
        // The type ID is looked up from the field's text; a name missing from the room types table
        // gives null here.
        mAddRoomVO.setRoom_type_id(getRoomTypeID(mEditTextRoomType.getText().toString()));
        mAddRoomVO.setStatus("1");
        mAddRoomVO.setEmail(mPreferenceHelper.getEmail());
        mAddRoomVO.setAuth_code(mPreferenceHelper.getAuthCode());

        // Progress is shown before the call is queued and hidden in both the response and the
        // failure callbacks.
        mUtility.ShowProgress(false);
        service.addRoom(mAddRoomVO).enqueue(new Callback<RoomVO>() {
            @Override
            public void onResponse(Call<RoomVO> call, Response<RoomVO> response) {
                RoomVO mAddRoomVO = response.body();
                mUtility.HideProgress();
                // The room is stored as completed and the screen left only once the server has
                // saved it; a rejection or a failure is shown and the screen stays.
                if (mAddRoomVO != null && mAddRoomVO.getSuccess().equalsIgnoreCase("1")) {
                    if (SaveRoominDB()) {
                        mActivity.isFromRoom = true;
                        mActivity.removeNumberOfFragmnet(1);
                    }
                } else if (mAddRoomVO != null) {
                    mUtility.errorDialog(mAddRoomVO.getMessage());
                }
            }

            @Override
            public void onFailure(Call<RoomVO> call, Throwable t) {
                mUtility.HideProgress();
                mUtility.errorDialog(t.toString());
            }
        });
        // The result does not depend on the server reply, since the request is only queued when
        // this returns; the reply itself saves the room and leaves the screen.
        return true;
    }

    /**
     * Counts the local lock rows linked to the room's local ID and marks the room row completed
     * with that count as text, e.g. three lock rows give TotalLocks "3". It returns false only
     * when the update throws; the read runs outside the try.
     */
    public boolean SaveRoominDB() {
        int totalLocks;
        String strSQLLocks = "select * from " + DBHelper.mTableLocks + " where " + DBHelper.mFieldLocks_FkRoomID
                + " = '" + escapeSql(mActivity.mFieldRooms_RoomID) + "'";
        DataHolder mLocksDataHolder = mDbHelper.read(strSQLLocks);
        totalLocks = mLocksDataHolder.get_Listholder().size();
        try {
            String strWhere2 = mActivity.mFieldRooms_RoomID;
            String[] args2 = new String[]{strWhere2};
            ContentValues cv2 = new ContentValues();
            cv2.put(DBHelper.mFieldRooms_RoomStatus, "1");
            cv2.put(DBHelper.mFieldRooms_TotalLocks, Integer.toString(totalLocks));
            // The update is keyed by the local room ID passed as a bound argument, so only that
            // one room row changes.
            mDbHelper.updateRecord(DBHelper.mTableRooms, cv2, DBHelper.mFieldRooms_RoomID + "=?", args2);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows the panel and attaches the slide-up animation; a new adapter is set each time so the
     * rows match the current selection.
     */
    public void ShowStateList() {
        mRelativeLayoutRoomType.setVisibility(View.VISIBLE);
        mRelativeLayoutRoomType.setAnimation(mAnimationBottomToTop);
        mSateListAdpater = new SateListAdpater();
        mListViewRoomType.setAdapter(mSateListAdpater);
    }

    /**
     * Lists mStringRoomTypes with a radio button that is checked only on the row at
     * intRoomTypeSelection.
     */
    public class SateListAdpater extends BaseAdapter {
        /**
         * Shared holder field, reassigned on every getView call, so it is only meaningful within
         * that call.
         */
        DataHolder mHolder;

        @Override
        public int getCount() {
            return mStringRoomTypes.length;
        }

        @Override
        public Object getItem(int position) {
            return mStringRoomTypes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a row and caches its views in the tag when no recycled view is given;
            // otherwise it reuses the cached views.
            if (convertView == null) {
                mHolder = new DataHolder();
                convertView = mActivity.getLayoutInflater().inflate(R.layout.raw_roomtype_list, parent, false);
                mHolder.mTextViewTitle = (TextView) convertView.findViewById(R.id.raw_state_list_txt_name);
                mHolder.mRadioButton = (RadioButton) convertView.findViewById(R.id.raw_state_list_radio_btn);
                convertView.setTag(mHolder);
            } else {
                mHolder = (DataHolder) convertView.getTag();
            }
            mHolder.mTextViewTitle.setText(mStringRoomTypes[position]);
            // The checked state is set both ways because a recycled row may still carry the state
            // of the row it showed before.
            if (intRoomTypeSelection == position) {
                mHolder.mRadioButton.setChecked(true);
            } else {
                mHolder.mRadioButton.setChecked(false);
            }
            // Row click does the same as the list's item click; the listener is replaced on each
            // bind so it always captures the row's current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intRoomTypeSelection = position;
                    mEditTextRoomType.setText(mStringRoomTypes[position]);
                    mSateListAdpater.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Inside this adapter the name DataHolder refers to this nested holder, not to the
         * database result type used by the rest of the class.
         */
        class DataHolder {
            RadioButton mRadioButton;
            TextView mTextViewTitle;
        }
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Both animations end here; only the slide-down started by Done hides the panel and resets the
     * flag, so after the slide-up the panel stays visible.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (isUptoBootomAnimation) {
            mRelativeLayoutRoomType.setVisibility(View.GONE);
            isUptoBootomAnimation = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // For example "Kid's Room" becomes "Kid''s Room". Null stays null, and concatenating null
        // into a query produces the text 'null'.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Reads every room type row and copies the names in row order; when the read returns null the
     * previous array is kept, which is empty at first, and false is returned.
     */
    public boolean getRoomTypes() {
        DataHolder mDatabaseData = new DataHolder();
        String strSQLRoom = "select * from " + DBHelper.mTableRoomTypes;
        mDatabaseData = mDbHelper.read(strSQLRoom);
        if (mDatabaseData != null) {
            mStringRoomTypes = new String[mDatabaseData.get_Listholder().size()];
            for (int i = 0; i < mDatabaseData.get_Listholder().size(); i++) {
                mStringRoomTypes[i] = mDatabaseData.get_Listholder().get(i).get(DBHelper.mFieldRoomTypes_Name);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the ID of the first room type whose name equals the given text, or null when no row
     * matches.
     */
    public String getRoomTypeID(String strTypeName) {
        String RoomTypeID = null;
        DataHolder mDatabaseData = new DataHolder();
        String strSQLRoom = "select * from " + DBHelper.mTableRoomTypes + " where " + DBHelper.mFieldRoomTypes_Name + " ='" + escapeSql(strTypeName) + "'";
        mDatabaseData = mDbHelper.read(strSQLRoom);
        if (mDatabaseData != null && mDatabaseData.get_Listholder().size() != 0) {
            RoomTypeID = mDatabaseData.get_Listholder().get(0).get(DBHelper.mFieldRoomTypes_RoomTypeID);
            return RoomTypeID;
        }
        return RoomTypeID;
    }


    /**
     * Creates the room on the server without a room ID; on success it stores the returned server
     * ID, inserts the local row, publishes room name, type and both IDs to the activity, then
     * opens the lock screen. AddRoomInLocalDB must run first because it sets mRoomIDDatabase,
     * which is then copied.
     */
    public void AddRoom() {
        mUtility.ShowProgress(false);
        RoomVO mAddRoomVO = new RoomVO();
        mAddRoomVO.setLot_id(mFieldLots_ServerLotID);
        mAddRoomVO.setRoom_type_id(getRoomTypeID(mEditTextRoomType.getText().toString()));
        mAddRoomVO.setInstallation_id(mFieldInstallations_ServerID);
        mAddRoomVO.setInstaller_id(mPreferenceHelper.getUserId());
        mAddRoomVO.setAuth_code(mPreferenceHelper.getAuthCode());
        mAddRoomVO.setEmail(mPreferenceHelper.getEmail());

        // The connection is checked again here although the add-lock button has already checked
        // it.
        if (mUtility.haveInternet()) {
            service.addRoom(mAddRoomVO).enqueue(new Callback<RoomVO>() {
                @Override
                public void onResponse(Call<RoomVO> call, Response<RoomVO> response) {
                    mUtility.HideProgress();
                    RoomVO mAddRoomVO = response.body();
                    if (mAddRoomVO != null) {
                        if (mAddRoomVO.getSuccess().equalsIgnoreCase("1")) {
                            // The server ID is kept in the field before the local insert, so it is
                            // stored even if that insert fails.
                            mRooms_RoomIDServer = mAddRoomVO.getRoom_id();
                            if (AddRoomInLocalDB(mRooms_RoomIDServer)) {
                                mActivity.mFieldRoomTypes_Name = mEditTextRoomType.getText().toString();
                                mActivity.mFieldRooms_FkRoomTypeID = getRoomTypeID(mEditTextRoomType.getText().toString());
                                // mRoomIDDatabase now holds the new local row ID; the lock screen
                                // reads the room's IDs from these activity fields.
                                mActivity.mFieldRooms_RoomID = mRoomIDDatabase;
                                mActivity.mFieldRooms_ServerRoomID = mRooms_RoomIDServer;
                                FragmentAddLockNew mFragmentAddLockNew = new FragmentAddLockNew();
                                mActivity.replacesFragment(mFragmentAddLockNew, true, null, 0);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<RoomVO> call, Throwable t) {
                    mUtility.HideProgress();
                    mUtility.errorDialog(t.toString());
                }
            });
        }
    }

    /**
     * Inserts the room with status "0", an empty completed date and sync flag "1" because the
     * server already holds it. A row ID such as 42 becomes mRoomIDDatabase "42"; an insert result
     * of -1 returns false and leaves the field unchanged.
     */
    public boolean AddRoomInLocalDB(String strServerID) {
        ContentValues mContentValues;
        mContentValues = new ContentValues();
        mContentValues.put(DBHelper.mFieldRooms_ServerRoomID, strServerID);
        mContentValues.put(DBHelper.mFieldRooms_FkLotID, mFieldLots_LotID);
        mContentValues.put(DBHelper.mFieldRooms_ServerLotID, mFieldLots_ServerLotID);
        mContentValues.put(DBHelper.mFieldRooms_FkRoomTypeID, getRoomTypeID(mEditTextRoomType.getText().toString()));
        mContentValues.put(DBHelper.mFieldRooms_RoomStatus, "0");
        mContentValues.put(DBHelper.mFieldRooms_CompletedDate, "");
        mContentValues.put(DBHelper.mFieldRooms_SyncDone, "1");
        int _Id = mDbHelper.insertRecord(DBHelper.mTableRooms, mContentValues);
        if (_Id != -1) {
            mRoomIDDatabase = Integer.toString(_Id);
            return true;
        }
        return false;
    }

    /**
     * Deletes a lock on the server by its server lock ID; only after a success reply does it
     * remove the list item at DelPosition, delete the local lock rows with that server ID and
     * update the empty label.
     */
    public void DeleteLotDetailsFromService(final String strLockId, final int DelPosition) {
        mUtility.ShowProgress(false);
        GetLockDetailsVO mGetLockDetailsVO = new GetLockDetailsVO();
        mGetLockDetailsVO.setAuth_code(mPreferenceHelper.getAuthCode());
        mGetLockDetailsVO.setEmail(mPreferenceHelper.getEmail());
        mGetLockDetailsVO.setLock_id(strLockId);

        service.deleteLockItem(mGetLockDetailsVO).enqueue(new Callback<LotListVO>() {
            @Override
            public void onResponse(Call<LotListVO> call, Response<LotListVO> response) {
                mUtility.HideProgress();
                LotListVO mLotAddVO = response.body();
                if (mLotAddVO != null) {
                    if (mLotAddVO.getSuccess().equalsIgnoreCase("1")) {
                        try {
                            // The position is checked against the current list size; a position of
                            // -1 or past the end skips all local removal even though the server
                            // has already deleted the lock.
                            if (DelPosition != -1 && DelPosition < mArrayRoomDetails.size()) {
                                mArrayRoomDetails.remove(DelPosition);
                                mAddRoomsAdapter.notifyDataSetChanged();
                                // The delete statement is run through the helper's read method,
                                // matching on server lock ID, so every local row with that ID is
                                // removed.
                                String strSQL = "DELETE FROM " + DBHelper.mTableLocks + " where " + DBHelper.mFieldLocks_ServerLockID + " ='" + escapeSql(strLockId) + "'";
                                mDbHelper.read(strSQL);
                                // For example, removing one of three rows leaves two and keeps the
                                // label hidden, while removing the only row leaves none and shows
                                // "empty".
                                if (mArrayRoomDetails.size() > 0) {
                                    mTextViewEmpty.setVisibility(View.GONE);
                                } else {
                                    mTextViewEmpty.setVisibility(View.VISIBLE);
                                }
                            }

                        } catch (Exception e) {
                        }
                    } else {
                        if (mLotAddVO != null) {
                            mUtility.errorDialog(mLotAddVO.getMessage());
                        }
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
     * Clears the list and reloads it from local lock rows, matched by local room ID when the
     * server room ID is "-1" or empty and by server room ID otherwise. It expects the activity's
     * server room ID to be non-null; any exception returns false with the list already cleared.
     */
    public boolean getRoomDetails() {
        mArrayRoomDetails.clear();
        try {
            String strSQL;
            if (mActivity.mFieldRooms_ServerRoomID.equalsIgnoreCase("-1") || mActivity.mFieldRooms_ServerRoomID.equalsIgnoreCase("")) {
                strSQL = "select * from " + DBHelper.mTableLocks + " where " + DBHelper.mFieldLocks_FkRoomID + " = '" + escapeSql(mActivity.mFieldRooms_RoomID) + "'";
            } else {
                strSQL = "select * from " + DBHelper.mTableLocks + " where " + DBHelper.mFieldLocks_ServerRoomID + " = '" + escapeSql(mActivity.mFieldRooms_ServerRoomID) + "'";
            }
            DataHolder mDatabaseData = mDbHelper.read(strSQL);
            if (mDatabaseData != null && mDatabaseData.get_Listholder().size() != 0) {
                mTextViewEmpty.setVisibility(View.GONE);
                mRecyclerViewAddRooms.setVisibility(View.VISIBLE);
                for (int i = 0; i < mDatabaseData.get_Listholder().size(); i++) {
                    RoomDetailsVO mRoomDetailsVO = new RoomDetailsVO();
                    // The lock type name is looked up per row and is null when its type ID is not
                    // in the lock types table.
                    mRoomDetailsVO.setLock_type(getLockTypeName(mDatabaseData.get_Listholder().get(i).get(DBHelper.mFieldLocks_FkLockTypeID)));
                    mRoomDetailsVO.setNo_installed_lock(mDatabaseData.get_Listholder().get(i).get(DBHelper.mFieldLocks_NoLockInstalled));
                    mRoomDetailsVO.setLock_id(mDatabaseData.get_Listholder().get(i).get(DBHelper.mFieldLocks_LockID));
                    mRoomDetailsVO.setServer_lock_id(mDatabaseData.get_Listholder().get(i).get(DBHelper.mFieldLocks_ServerLockID));
                    mArrayRoomDetails.add(mRoomDetailsVO);
                    // Notifying on each row is enough because the adapter reads mArrayRoomDetails
                    // directly when it binds.
                    mAddRoomsAdapter.notifyDataSetChanged();
                }
            } else {
                mTextViewEmpty.setVisibility(View.VISIBLE);
                mRecyclerViewAddRooms.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Binds each lock row with its type and count, a delete button revealed by swiping, and a tap
     * that opens the lock for editing.
     */
    public class AddRoomsAdapter extends RecyclerView.Adapter<AddRoomsAdapter.ContactViewHolder> {

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = mActivity.getLayoutInflater().inflate(R.layout.raw_rooms_lock_list, viewGroup, false);
            return new ContactViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ContactViewHolder contactViewHolder, int i) {
            final RoomDetailsVO mRoomDetailsVO = mArrayRoomDetails.get(i);
            contactViewHolder.mTextViewLockType.setText(mRoomDetailsVO.getLock_type());
            // The count text picks singular only for exactly "1", e.g. "1" gives "Number of Lock :
            // 1" and "3" gives "Number of Locks : 3".
            if (mRoomDetailsVO.getNo_installed_lock().equalsIgnoreCase("1")) {
                contactViewHolder.mTextViewLockNUmber.setText("Number of Lock : " + mRoomDetailsVO.getNo_installed_lock());
            } else {
                contactViewHolder.mTextViewLockNUmber.setText("Number of Locks : " + mRoomDetailsVO.getNo_installed_lock());
            }

            // The bound position is stored as tag text and parsed back on click, e.g. row 2
            // becomes "2" and then 2.
            contactViewHolder.mButtonDelete.setTag("" + i);
            contactViewHolder.mButtonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int position = Integer.parseInt(view.getTag().toString());
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(mActivity);
                    builder1.setTitle(getString(R.string.app_name));
                    // Nothing is deleted until the user confirms with Yes; No just cancels the
                    // dialog.
                    builder1.setMessage("Are you sure want to delete this lock ?")
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                // The list entry is read only when Yes is tapped; an
                                                // exception from that lookup is caught and the
                                                // dialog simply closes.
                                                DeleteLotDetailsFromService(mArrayRoomDetails.get(position).getServer_lock_id(), position);
                                            } catch (Exception e) {

                                            }
                                        }
                                    })
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.cancel();
                                        }
                                    });
                    android.app.AlertDialog alertDialog = builder1.create();
                    alertDialog.show();

                }
            });

            // A tap on a row that is swiped open only closes it; otherwise the lock screen opens
            // for this existing lock.
            contactViewHolder.mRelativeLayoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (contactViewHolder.mSwipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                        contactViewHolder.mSwipeLayout.close();
                    } else {
                        mActivity.mFieldRoomTypes_Name = mEditTextRoomType.getText().toString();
                        mActivity.mFieldRooms_FkRoomTypeID = getRoomTypeID(mEditTextRoomType.getText().toString());
                        // The room IDs come from onCreate's copies or from AddRoom, and the lock
                        // IDs come from the tapped row, so the lock screen opens on this room's
                        // lock with isLockExist set.
                        mActivity.mFieldRooms_RoomID = mRoomIDDatabase;
                        mActivity.mFieldRooms_ServerRoomID = mRooms_RoomIDServer;
                        mActivity.mFieldLocks_LockID = mRoomDetailsVO.getLock_id();
                        mActivity.mFieldLocks_ServerLockID = mRoomDetailsVO.getServer_lock_id();
                        mActivity.isLockExist = true;
                        mActivity.isFromWindowsTypes = false;
                        mActivity.isBackFromFullImage = false;
                        FragmentAddLockNew mFragmentAddLockNew = new FragmentAddLockNew();
                        mActivity.replacesFragment(mFragmentAddLockNew, true, null, 0);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mArrayRoomDetails.size();
        }

        public class ContactViewHolder extends RecyclerView.ViewHolder {
            TextView mTextViewLockType;
            TextView mTextViewLockNUmber;
            ImageView mImageViewarrow;
            Button mButtonDelete;
            RelativeLayout mRelativeLayoutMain;
            SwipeLayout mSwipeLayout;

            public ContactViewHolder(View v) {
                super(v);
                mTextViewLockType = (TextView) v.findViewById(R.id.raw_room_lock_txt_locktype);
                mTextViewLockNUmber = (TextView) v.findViewById(R.id.raw_room_lock_txt_locknumber);
                mImageViewarrow = (ImageView) v.findViewById(R.id.raw_room_lock_img_arrow);
                mButtonDelete = (Button) v.findViewById(R.id.row_lots_list_btn_delete);
                mRelativeLayoutMain = (RelativeLayout) v.findViewById(R.id.raw_room_lock_relative);
                mSwipeLayout = (SwipeLayout) v.findViewById(R.id.swipe);
            }
        }
    }

    /**
     * Dialog listener that goes back through the activity on the positive button and does nothing
     * for any other button.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    mActivity.onBackPressed();
                    break;
            }
        }
    };

    /**
     * Inserts a lock received from the server, linked to the activity's local and server room IDs,
     * with status "1" and sync flag "0". The new row ID goes to mFieldLock_LockID, so it must run
     * before that lock's images are added with isFromUpdate false.
     */
    public boolean AddLockinDB(WindowDetails mWindowDetails) {
        ContentValues mContentValues;
        mContentValues = new ContentValues();
        mContentValues.put(DBHelper.mFieldLocks_ServerLockID, mWindowDetails.getLockId());
        mContentValues.put(DBHelper.mFieldLocks_FkRoomID, mActivity.mFieldRooms_RoomID);
        mContentValues.put(DBHelper.mFieldLocks_ServerRoomID, mActivity.mFieldRooms_ServerRoomID);
        mContentValues.put(DBHelper.mFieldLocks_FkLockTypeID, mWindowDetails.getLockTypeId());
        mContentValues.put(DBHelper.mFieldLocks_NoLockInstalled, mWindowDetails.getNoOfLockInstalled());
        mContentValues.put(DBHelper.mFieldLocks_LockStatus, "1");
        mContentValues.put(DBHelper.mFieldLocks_LockColor, mWindowDetails.getLockColor());
        mContentValues.put(DBHelper.mFieldLocks_IsExisting, mWindowDetails.getIsExisting());
        mContentValues.put(DBHelper.mFieldLocks_SyncDone, "0");
        mContentValues.put(DBHelper.mFieldLocks_Comment, mWindowDetails.getComment());
        mContentValues.put(DBHelper.mFieldLocks_IsPressureTestPassed, mWindowDetails.getIs_pressure_test_passed());
        int _Id = mDbHelper.insertRecord(DBHelper.mTableLocks, mContentValues);
        if (_Id != -1) {
            mFieldLock_LockID = Integer.toString(_Id);
            return true;
        }
        return false;
    }


    /**
     * Fetches the room's locks from the server; each is updated in place when its server lock ID
     * already has a local row, or inserted otherwise, then its images are synced. After the last
     * lock getRoomDetails rebuilds the list; an empty lock list or a failure leaves the list
     * unrebuilt.
     */
    public void getRoomDetailsByService() {
        mUtility.ShowProgress(false);
        GetLockDetailsVO mGetLockDetailsVO = new GetLockDetailsVO();
        mGetLockDetailsVO.setRoom_id(mActivity.mFieldRooms_ServerRoomID);
        mGetLockDetailsVO.setAuth_code(mPreferenceHelper.getAuthCode());

        service.getLockDetails(mGetLockDetailsVO).enqueue(new Callback<LockDetailsVO>() {
            @Override
            public void onResponse(Call<LockDetailsVO> call, Response<LockDetailsVO> response) {
                mUtility.HideProgress();
                LockDetailsVO mLockList = response.body();
                if (mLockList != null) {
                    if (mLockList.getSuccess().equalsIgnoreCase("1")) {
                        for (int i = 0; i < mLockList.getData().getWindowDetails().size(); i++) {
                            // The local ID is found once before any change; "-1" means no local
                            // row has this server lock ID.
                            String mWindowLockLocalID = CheckIfLockIDExistInDatabase(mLockList.getData().getWindowDetails().get(i).getLockId());
                            if (CheckIfLockIDExistInDatabase(mLockList.getData().getWindowDetails().get(i).getLockId()).equalsIgnoreCase("-1")) {
                                isFromUpdate = false;
                                AddLockinDB(mLockList.getData().getWindowDetails().get(i));
                            } else {
                                isFromUpdate = true;
                                UpdateLockInLocalDB(mLockList.getData().getWindowDetails().get(i), mWindowLockLocalID);
                            }
                            if (mLockList.getData().getWindowDetails().get(i).getLockImages() != null && mLockList.getData().getWindowDetails().get(i).getLockImages().size() > 0) {
                                // With images at least as many as installed locks, every image row
                                // for the local lock is deleted and all server URLs re-added; with
                                // fewer, only URLs not yet stored for this server lock are added.
                                // E.g. 2 locks and 3 images replace, 3 locks and 1 image add. The
                                // count must parse as an integer.
                                if (Integer.parseInt(mLockList.getData().getWindowDetails().get(i).getNoOfLockInstalled()) <= mLockList.getData().getWindowDetails().get(i).getLockImages().size()) {
                                    // Image deletion is keyed by the local lock ID looked up
                                    // before the insert or update ran.
                                    String strSQL = "DELETE FROM " + DBHelper.mTableLockImages + " where " + DBHelper.mFieldLockImages_FkLockId + " ='" + escapeSql(mWindowLockLocalID) + "'";
                                    mDbHelper.read(strSQL);
                                    for (int j = 0; j < mLockList.getData().getWindowDetails().get(i).getLockImages().size(); j++) {
                                        AddLockImagesinDB(mLockList.getData().getWindowDetails().get(i), mLockList.getData().getWindowDetails().get(i).getLockImages().get(j).getImageUrl(), mWindowLockLocalID);
                                    }
                                } else {
                                    if (mLockList.getData().getWindowDetails().get(i).getLockImages() != null && mLockList.getData().getWindowDetails().get(i).getLockImages().size() > 0) {
                                        for (int j = 0; j < mLockList.getData().getWindowDetails().get(i).getLockImages().size(); j++) {
                                            String mWindowImageIDLocalURLID = CheckIfServerURLExistInDatabase(mLockList.getData().getWindowDetails().get(i).getLockId(), mLockList.getData().getWindowDetails().get(i).getLockImages().get(j).getImageUrl());
                                            if (mWindowImageIDLocalURLID.equalsIgnoreCase("-1")) {
                                                AddLockImagesinDB(mLockList.getData().getWindowDetails().get(i), mLockList.getData().getWindowDetails().get(i).getLockImages().get(j).getImageUrl(), mWindowLockLocalID);
                                            }
                                        }
                                    }
                                }
                            }
                            // The rebuild runs once, inside the pass for the last server lock,
                            // after every lock and its images are stored.
                            if (i == mLockList.getData().getWindowDetails().size() - 1) {
                                getRoomDetails();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<LockDetailsVO> call, Throwable t) {
                mUtility.HideProgress();
                t.printStackTrace();
            }
        });
    }

    /**
     * Returns the local lock ID of the first row with the given server lock ID, or "-1" when no
     * row has it.
     */
    public String CheckIfLockIDExistInDatabase(String strLockID) {
        String strLockLocalID = "-1";
        DataHolder mDatabaseData = new DataHolder();
        String strSQLLock = "select * from " + DBHelper.mTableLocks + " where " + DBHelper.mFieldLocks_ServerLockID + " ='" + escapeSql(strLockID) + "'";
        mDatabaseData = mDbHelper.read(strSQLLock);
        if (mDatabaseData != null && mDatabaseData.get_Listholder().size() != 0) {
            strLockLocalID = mDatabaseData.get_Listholder().get(0).get(DBHelper.mFieldLocks_LockID);
            return strLockLocalID;
        }
        return strLockLocalID;
    }

    /**
     * Matches on both the server lock ID and the image URL; it returns the stored server URL of
     * the first match, or "-1" when none, and callers only compare the result with "-1".
     */
    public String CheckIfServerURLExistInDatabase(String mLockServerID, String strServerURL) {
        String strServerURLID = "-1";
        DataHolder mDatabaseData = new DataHolder();
        String strSQLLockImages = "select * from " + DBHelper.mTableLockImages + " where " + DBHelper.mFieldLockImages_ServerLockId + " ='" + escapeSql(mLockServerID) + "'" + " AND " + DBHelper.mFieldLockImages_ServerLockImageURL + " ='" + escapeSql(strServerURL) + "'";
        mDatabaseData = mDbHelper.read(strSQLLockImages);
        if (mDatabaseData != null && mDatabaseData.get_Listholder().size() != 0) {
            strServerURLID = mDatabaseData.get_Listholder().get(0).get(DBHelper.mFieldLockImages_ServerLockImageURL);
            return strServerURLID;
        }
        return strServerURLID;
    }

    /**
     * Inserts an image row with local URL "-1"; a non-empty server URL marks it uploaded with sync
     * "1", an empty or null one marks it not uploaded with sync "0". It returns true even when the
     * insert throws, after printing the error.
     */
    public boolean AddLockImagesinDB(WindowDetails mWindowDetails, String mNetworkURL, String mLocalLockID) {
        ContentValues mContentValues;
        try {
            mContentValues = new ContentValues();
            mContentValues.put(DBHelper.mFieldLockImages_LockImageURL, "-1");
            if (mNetworkURL != null && !mNetworkURL.equalsIgnoreCase("")) {
                mContentValues.put(DBHelper.mFieldLockImages_ServerLockImageURL, mNetworkURL);
                mContentValues.put(DBHelper.mFieldLockImages_SyncDone, "1");
                mContentValues.put(DBHelper.mFieldLockImages_ImageState, Constant.IMAGE_UPLOADED);
            } else {
                mContentValues.put(DBHelper.mFieldLockImages_ServerLockImageURL, "");
                mContentValues.put(DBHelper.mFieldLockImages_SyncDone, "0");
                mContentValues.put(DBHelper.mFieldLockImages_ImageState, Constant.IMAGE_NOT_UPLOADED);
            }
            if (isFromUpdate) {
                mContentValues.put(DBHelper.mFieldLockImages_FkLockId, mLocalLockID);
            } else {
                mContentValues.put(DBHelper.mFieldLockImages_FkLockId, mFieldLock_LockID);
            }
            mContentValues.put(DBHelper.mFieldLockImages_ServerLotId, mActivity.mFieldLots_ServerLotID);
            mContentValues.put(DBHelper.mFieldLockImages_ServerLockId, mWindowDetails.getLockId());
            mContentValues.put(DBHelper.mFieldLockImages_WindowTypeName, "");
            int _Id = mDbHelper.insertRecord(DBHelper.mTableLockImages, mContentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Overwrites every lock column of the row with the given local ID using the server's values
     * and the activity's current room IDs, with sync flag "1"; it returns false only when the
     * update throws.
     */
    public boolean UpdateLockInLocalDB(WindowDetails mWindowDetails, String mLocalLockId) {
        try {

            ContentValues mContentValues = new ContentValues();
            mContentValues.put(DBHelper.mFieldLocks_ServerLockID, mWindowDetails.getLockId());
            mContentValues.put(DBHelper.mFieldLocks_FkRoomID, mActivity.mFieldRooms_RoomID);
            mContentValues.put(DBHelper.mFieldLocks_ServerRoomID, mActivity.mFieldRooms_ServerRoomID);
            mContentValues.put(DBHelper.mFieldLocks_FkLockTypeID, mWindowDetails.getLockTypeId());
            mContentValues.put(DBHelper.mFieldLocks_NoLockInstalled, mWindowDetails.getNoOfLockInstalled());
            mContentValues.put(DBHelper.mFieldLocks_LockStatus, "1");
            mContentValues.put(DBHelper.mFieldLocks_LockColor, mWindowDetails.getLockColor());
            mContentValues.put(DBHelper.mFieldLocks_IsExisting, mWindowDetails.getIsExisting());
            mContentValues.put(DBHelper.mFieldLocks_SyncDone, "1");
            mContentValues.put(DBHelper.mFieldLocks_Comment, mWindowDetails.getComment());
            mContentValues.put(DBHelper.mFieldLocks_IsPressureTestPassed, mWindowDetails.getIs_pressure_test_passed());


            String strWhere = mLocalLockId;
            String[] args = new String[]{strWhere};
            mDbHelper.updateRecord(DBHelper.mTableLocks, mContentValues, DBHelper.mFieldLocks_LockID + "=?", args);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns the name of the first lock type with the given ID, or null when the table has no
     * such type.
     */
    public String getLockTypeName(String strLockTypeID) {
        String LockTypeName = null;
        DataHolder mDatabaseData = new DataHolder();
        String strSQL = "select * from " + DBHelper.mTableLockTypes + " where " + DBHelper.mFieldLockTypes_LockTypeID + " ='" + escapeSql(strLockTypeID) + "'";
        mDatabaseData = mDbHelper.read(strSQL);
        if (mDatabaseData != null && mDatabaseData.get_Listholder().size() != 0) {
            LockTypeName = mDatabaseData.get_Listholder().get(0).get(DBHelper.mFieldLockTypes_Name);
            return LockTypeName;
        }
        return LockTypeName;
    }

    /**
     * Runs each time the screen becomes visible, so returning from the lock screen refreshes the
     * list. The server refresh happens only when coming from current installations with a
     * connection; every other case reads the local database.
     */
    @Override
    public void onResume() {
        super.onResume();
        mUtility.hideKeyboard();
        if (mActivity.isFromCurrentInstallations) {
            if (mUtility.haveInternet()) {
                getRoomDetailsByService();
            } else {
                getRoomDetails();
            }
        } else {
            getRoomDetails();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUtility.hideKeyboard();
    }


    /**
     * Restores the activity header that onCreateView hid and hides the new header, title and back
     * arrow; the toolbar stays hidden.
     */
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
