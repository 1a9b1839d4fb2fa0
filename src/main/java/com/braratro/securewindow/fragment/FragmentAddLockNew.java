/*
 * Runs the screen where a lock in a room is added or edited. The user picks a lock type, colour
 * and remark from a list panel that slides up, sets the existing-lock and pressure-test switches,
 * and attaches photos from the camera or the gallery. onCreate prepares the remark templates, the
 * temporary photo file, the Retrofit service and the image loader. onCreateView binds the views
 * and, for a lock the activity marks as existing, fills them from the local database. Saving,
 * confirmed from the back button, posts the lock to the server, writes the lock and image rows
 * locally, may start ImageUploaderService and then removes this fragment.
 */
package com.braratro.securewindow.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.braratro.securewindow.ImageUploaderService;
import com.braratro.securewindow.InternalStorageContentProvider;
import com.braratro.securewindow.MainActivity;
import com.braratro.securewindow.R;
import com.braratro.securewindow.helper.Constant;
import com.braratro.securewindow.helper.DBHelper;
import com.braratro.securewindow.helper.DataHolder;
import com.braratro.securewindow.helper.ImageLoadingUtils;
import com.braratro.securewindow.helper.PreferenceHelper;
import com.braratro.securewindow.helper.Utility;
import com.braratro.securewindow.interfaces.API;
import com.braratro.securewindow.vo.LockServiceVO;
import com.braratro.securewindow.vo.LockVO;
import com.braratro.securewindow.vo.VOGetTemplateItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Listens to its own slide-up and slide-down animations, so that the choice panel is hidden only
 * when the slide-down started by Done has finished.
 */
public class FragmentAddLockNew extends Fragment implements Animation.AnimationListener {
    /**
     * Name of the scratch file that the camera writes into and that a gallery pick is copied into,
     * before compression overwrites it in place.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Request code for the gallery pick, matched in onActivityResult to tell it apart from
     * CAMERA_REQUEST.
     */
    public static int PICTURE_TAKEN_FROM_GALLERY = 40;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Results of getPermissionStatus; VerifyPermission requests the permissions for DENIED and
     * shows a settings dialog for BLOCKED_OR_NEVER_ASKED.
     */
    public static final int GRANTED = 0;
    public static final int DENIED = 1;
    public static final int BLOCKED_OR_NEVER_ASKED = 2;
    /**
     * All three permissions are requested together, whichever one was checked, and each one is
     * flagged as asked in the activity preferences.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Request code for the camera capture started in popUpCamera.
     */
    private static final int CAMERA_REQUEST = 158;
    /**
     * Hosting activity, whose public fields carry the room, lot and lock ids and the header views
     * that this screen reuses.
     */
    MainActivity mActivity;
    View createView;
    Utility mUtility;
    RecyclerView mRecyclerViewSelectPicture;
    /**
     * Templates whose type is "2", taken from the activity in onCreate; their texts become the
     * remark choices.
     */
    ArrayList<VOGetTemplateItem> mVoGetTemplateItems;
    ArrayList<String> mArrayListLockImages;
    /**
     * Content URI handed to the camera as EXTRA_OUTPUT, so that the full-size picture lands in
     * photoOfLockImage.
     */
    Uri mImageCaptureUri = null;
    TextView mTextViewHeader, mTextViewDone, mTextViewLockNumber, mTextViewLockRemarks;
    CardView mCardViewComment, mCardViewWindowPressure;
    RelativeLayout mRelativeLayoutLockType;
    ListView mListViewLocks;
    Animation mAnimationBottomToTop, mAnimationTopToBottom;
    /**
     * isUptoBootomAnimation marks the slide-down started by Done, so that onAnimationEnd hides the
     * panel only then. isAddCommentSelected tells Done whether to fill the remark or the type,
     * count and colour fields.
     */
    boolean isUptoBootomAnimation = false, isAddCommentSelected = false, isLockColorSelected = false;
    AppCompatEditText mAppCompatEditTextComments, mEditTextLockType, mEditTextNoofLock, mEditTextLockColor;
    LockImageAdapter mLockImageAdapter;
    DBHelper mDbHelper;
    PreferenceHelper mPreferenceHelper;
    ImageView mImageViewWindowType;
    LockTypeAdpater mLockTypeAdpater;
    Spinner mSpinnerLockType, mSpinnerLockNumber;
    Switch mSwitchWindow, mSwitchWindowPressure;
    /**
     * mIntClickedPosition is the tile a new lock's photo should replace, or -1 to insert the photo
     * before the placeholder. The four selection indexes drive the radio buttons of the matching
     * list and start at 0.
     */
    int mIntClickedPosition = -1, intLockTypeSelection = 0, intNoOfLockSelection = 0, intLockColorSelection = 0, intLockCommentSelection = 0;
    /**
     * Goes into the saved photo's file name in addJpgSignatureToGallery.
     */
    int mPosition;
    /**
     * Local and server lock and lot ids passed to ImageUploaderService in a Bundle after a save
     * that changed the photos.
     */
    LockServiceVO mLockServiceVo;
    /**
     * The "0"/"1" flags are sent to the server and stored locally. mLockIDDatabase receives the
     * local lock row id in AddLockinDB. mStringIsNumberofLockChanged becomes "1" when a photo is
     * added or deleted, and then goes out as update_count_flag and starts the uploader.
     */
    String isPassed150NTest = "0", isExistingLock = "0", mLockIDDatabase = "", mStringIsNumberofLockChanged = "0";
    //Retrofit Code Starts Here
    Retrofit retrofit;
    /**
     * Retrofit interface built in onCreate; AddLock uses it to post the lock.
     */
    API service;
    //Retrofit Code Ends Here
    ImageLoader imageLoader;
    /**
     * Photo source sheet from captureImage; its dismiss listener sets it back to null.
     */
    private BottomSheetDialog mBottomSheetDialog;
    DisplayImageOptions options;
    /**
     * Holds the scratch capture file until a compressed photo is saved, and then the album file
     * written by addJpgSignatureToGallery. popUpCamera and openGallery therefore reset it before
     * each capture.
     */
    File photoOfLockImage;
    /**
     * Lock type names read from the database by getLockTypes; empty until that runs in
     * onCreateView.
     */
    private String[] mStringLockType = new String[0];
    /**
     * Choices for list place 2, the number of locks.
     */
    private String[] mStringLockNumber = new String[]{"1", "2", "3", "4",};
    /**
     * Colour names whose index plus one is the stored code: Black 1, White 2, Primrose 3, as
     * mapped in AddLock, AddLockinDB and onCreateView.
     */
    private String[] mStringLockColor = new String[]{"Black", "White", "Primrose",};
    /**
     * Remark texts copied from mVoGetTemplateItems in onCreate, in the same order.
     */
    private String[] mStringLockComment = new String[0];
    /**
     * Behavior of the photo sheet, set in captureImage; setting it to STATE_HIDDEN closes the
     * sheet from each option.
     */
    private BottomSheetBehavior mDialogBehavior;
    /**
     * Provides calculateInSampleSize for the compression task.
     */
    ImageLoadingUtils utils;
    /**
     * Rejects a whole insertion if any of its chars is a surrogate, which is how Java stores code
     * points outside the Basic Multilingual Plane, such as most emoji. Returning "" drops
     * everything being inserted, so pasting "ok😀" inserts nothing, while null accepts the text
     * unchanged.
     */
    public static InputFilter EMOJI_FILTER = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Only the newly inserted range start..end is scanned; text already in dest is left
            // alone.
            for (int index = start; index < end; index++) {
                int type = Character.getType(source.charAt(index));

                if (type == Character.SURROGATE) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Builds all state that does not need views. onCreateView depends on mActivity, mUtility,
     * mDbHelper, the remark array and the image list set here.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be MainActivity; the cast fails for any other activity.
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mPreferenceHelper = new PreferenceHelper(mActivity);
        mDbHelper = new DBHelper(mActivity);
        utils = new ImageLoadingUtils(mActivity);
        mVoGetTemplateItems = new ArrayList<>();
        // Keeps only templates of type "2". A null holder, a null list or an empty list leaves
        // mVoGetTemplateItems empty.
        if (mActivity.mVoGetTemplate != null && mActivity.mVoGetTemplate.getTemplates() != null && mActivity.mVoGetTemplate.getTemplates().size() > 0) {
            for (int i = 0; i < mActivity.mVoGetTemplate.getTemplates().size(); i++) {
                if (mActivity.mVoGetTemplate.getTemplates().get(i).getTemplate_type().equalsIgnoreCase("2")) {
                    mVoGetTemplateItems.add(mActivity.mVoGetTemplate.getTemplates().get(i));
                }
            }
        }
        // With no templates the array has length 0, so Done fills no default remark and the remark
        // list shows no rows.
        mStringLockComment = new String[mVoGetTemplateItems.size()];
        if (mVoGetTemplateItems != null && mVoGetTemplateItems.size() > 0) {
            for (int i = 0; i < mVoGetTemplateItems.size(); i++) {
                mStringLockComment[i] = mVoGetTemplateItems.get(i).getTemplate_text();
            }
        }

        // The scratch file sits in the external storage root when it is mounted, and otherwise in
        // the app's files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            photoOfLockImage = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            photoOfLockImage = new File(mActivity.getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
        // Base URL and HTTP client come from Constant and Utility; Gson converts LockVO both ways.
        retrofit = new Retrofit.Builder().baseUrl(Constant.MAIN_URL)
                .client(mUtility.getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(API.class);
        imageLoader = ImageLoader.getInstance();
        // The shared ImageLoader is initialised with default settings from this activity every
        // time the fragment is created.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));
        // The upload drawable stands in while loading, for an empty URI and on failure. Images are
        // cached in memory and on disk, and EXIF orientation is honoured.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.upload)
                .showImageForEmptyUri(R.drawable.upload)
                .showImageOnFail(R.drawable.upload)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // Starts with only the placeholder tile, so a new lock shows one add-photo tile and a
        // count of 0.
        mArrayListLockImages = new ArrayList<>();
        mArrayListLockImages.add("");
    }

    /**
     * Inflates the layout, switches the activity header to the simple titled one with a back
     * arrow, binds the views and installs the listeners. For an existing lock it also loads the
     * saved values and photos.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        createView = inflater.inflate(R.layout.fragment_add_lock, container, false);
        // The keyboard stays hidden when the screen opens.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mUtility.HideProgress();
        // The activity's normal header and toolbar are hidden and its second header shows this
        // screen's title. Its save text is hidden, so saving goes through the back arrow.
        mActivity.mLinearLayoutHeader.setVisibility(View.GONE);
        mActivity.mRelativeLayoutNewHeader.setVisibility(View.VISIBLE);
        mActivity.mToolbarMain.setVisibility(View.GONE);
        mActivity.mTextViewMainTitle.setText(R.string.txt_add_lock);
        mActivity.mImageViewBack.setVisibility(View.VISIBLE);
        mActivity.mTextViewSave.setVisibility(View.GONE);
        mRecyclerViewSelectPicture = createView.findViewById(R.id.fragment_add_lock_recycler_lock_photo);
        mTextViewHeader = createView.findViewById(R.id.fragment_add_lock_txt_head);
        mAppCompatEditTextComments = createView.findViewById(R.id.fragment_add_lock_comments);
        // Keeps emoji out of the remark text that AddLock sends and AddLockinDB stores.
        mAppCompatEditTextComments.setFilters(new InputFilter[]{EMOJI_FILTER});
        mSpinnerLockType = createView.findViewById(R.id.fragment_add_lock_spinner_locktype);
        mSpinnerLockNumber = createView.findViewById(R.id.fragment_add_lock_spinner_locknumber);
        mSwitchWindow = createView.findViewById(R.id.fragment_add_lock_simpleSwitch);
        mSwitchWindowPressure = createView.findViewById(R.id.fragment_add_lock_pressure_simpleSwitch);
        mCardViewComment = createView.findViewById(R.id.fragment_add_lock_card_comment);
        mCardViewWindowPressure = createView.findViewById(R.id.fragment_add_lock_card_pressure_switch);
        mTextViewLockRemarks = createView.findViewById(R.id.fragment_add_lock_txt_remarks_head);
        mTextViewLockNumber = createView.findViewById(R.id.fragment_add_lock_txt_lock_number);
        mImageViewWindowType = createView.findViewById(R.id.fragment_add_lock_img_arrow);
        mRelativeLayoutLockType = createView.findViewById(R.id.fragment_add_locks_list_relative_list_roomtype);
        mTextViewDone = createView.findViewById(R.id.fragment_add_locks_list_txt_done);
        mListViewLocks = createView.findViewById(R.id.fragment_add_locks_list_listview_roomtype);
        mEditTextLockType = createView.findViewById(R.id.fragment_add_locks_text_lock_type);
        mEditTextNoofLock = createView.findViewById(R.id.fragment_add_locks_text_lock_number);
        mEditTextLockColor = createView.findViewById(R.id.fragment_add_locks_text_lock_color);

        // Both animations report to this fragment; only onAnimationEnd acts, and only after the
        // slide-down.
        mAnimationBottomToTop = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_bottom_to_up_new);
        mAnimationBottomToTop.setAnimationListener(this);
        mAnimationTopToBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_up_to_bottom_new);
        mAnimationTopToBottom.setAnimationListener(this);

        // Photo tiles scroll horizontally; the adapter reads mArrayListLockImages directly.
        mLockImageAdapter = new LockImageAdapter();
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewSelectPicture.setLayoutManager(horizontalLayoutManagaer);
        mRecyclerViewSelectPicture.setAdapter(mLockImageAdapter);

        // Must run before any list is opened and before Done, which both read mStringLockType.
        getLockTypes();

        // The back arrow asks whether to save before the fragment is removed.
        mActivity.mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUtility.hideKeyboard();
                BackPressWork();
            }
        });

        // Opens the lock type list (place 1). Clearing isAddCommentSelected makes Done fill the
        // type, count and colour defaults.
        mEditTextLockType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isLockColorSelected = false;
                isAddCommentSelected = false;
                mUtility.hideKeyboard();
                ShowStateList(1);
            }
        });
        // Opens the colour list (place 3).
        mEditTextLockColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isLockColorSelected = true;
                isAddCommentSelected = false;
                mUtility.hideKeyboard();
                ShowStateList(3);
            }
        });
        // The count is not picked; it follows the number of photos, so tapping the field only
        // shows an explanation.
        mEditTextNoofLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUtility.errorDialogWithTitle(getResources().getString(R.string.app_name), getResources().getString(R.string.text_add_lock_number));
            }
        });
        // Opens the remark list (place 4); Done will then fill only the remark default.
        mTextViewLockRemarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isAddCommentSelected = true;
                mUtility.hideKeyboard();
                ShowStateList(4);
            }
        });

        // Done starts the slide-down, and onAnimationEnd hides the panel once it finishes.
        mTextViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUtility.hideKeyboard();
                mActivity.isBackFromFullImage = false;
                isUptoBootomAnimation = true;
                mRelativeLayoutLockType.startAnimation(mAnimationTopToBottom);
                // When the picker is closed without a choice, each empty field falls back to the
                // first option of its list, if it has one, and its selection index is reset to match.
                if (!isAddCommentSelected) {
                    if (mEditTextLockType.getText().toString().trim().equalsIgnoreCase("") && mStringLockType.length > 0) {
                        intLockTypeSelection = 0;
                        mEditTextLockType.setText(mStringLockType[0]);
                    }
                    if (mEditTextNoofLock.getText().toString().trim().equalsIgnoreCase("")) {
                        intNoOfLockSelection = 0;
                        mEditTextNoofLock.setText(mStringLockNumber[0]);
                    }
                    if (mEditTextLockColor.getText().toString().trim().equalsIgnoreCase("")) {
                        intLockColorSelection = 0;
                        mEditTextLockColor.setText(mStringLockColor[0]);
                    }

                } else {
                    // The remark default is applied only when the field is empty and the first
                    // template text exists and is not empty.
                    if (mAppCompatEditTextComments.getText().toString().trim().equalsIgnoreCase("") && mStringLockComment.length > 0 && mStringLockComment[0] != null && !mStringLockComment[0].equalsIgnoreCase("")) {
                        intLockCommentSelection = 0;
                        mAppCompatEditTextComments.setText(mStringLockComment[0]);
                    }
                }
            }
        });

        // Loads the saved lock by its local id. The switches are set here before their listeners
        // are attached further down, so the flags are set by hand at the same time.
        if (mActivity.isLockExist) {
            String mStringQuery = "select * from " + DBHelper.mTableLocks + " where " + DBHelper.mFieldLocks_LockID + " = '" + mActivity.mFieldLocks_LockID + "'";
            DataHolder mDataHolderLock = mDbHelper.read(mStringQuery);
            if (mDataHolderLock != null && mDataHolderLock.get_Listholder().size() != 0) {
                mSwitchWindow.setChecked(true);
                mCardViewComment.setVisibility(View.VISIBLE);
                // An existing lock ("1") turns the switch on, shows the pressure card, restores
                // the remark and, if the pressure test passed, sets that switch and flag too.
                if (mDataHolderLock.get_Listholder().get(0).get(DBHelper.mFieldLocks_IsExisting).equalsIgnoreCase("1")) {
                    mSwitchWindow.setChecked(true);
                    isExistingLock = "1";
                    mCardViewWindowPressure.setVisibility(View.VISIBLE);
                    mAppCompatEditTextComments.setText(mDataHolderLock.get_Listholder().get(0).get(DBHelper.mFieldLocks_Comment));
                    if (mDataHolderLock.get_Listholder().get(0).get(DBHelper.mFieldLocks_IsPressureTestPassed).equalsIgnoreCase("1")) {
                        mSwitchWindowPressure.setChecked(true);
                        isPassed150NTest = "1";
                    }
                } else {
                    // Otherwise the switch is off and the remark card hidden, and isExistingLock
                    // keeps its initial "0".
                    mSwitchWindow.setChecked(false);
                    mCardViewComment.setVisibility(View.GONE);
                }
                // The stored type id is turned back into its name; getLockTypeName returns null
                // when no type row matches.
                mEditTextLockType.setText(getLockTypeName(mDataHolderLock.get_Listholder().get(0).get(DBHelper.mFieldLocks_FkLockTypeID)));
                // The stored colour code becomes an array index: "2" gives 1, which is "White".
                int mIntSelectedColor = Integer.parseInt(mDataHolderLock.get_Listholder().get(0).get(DBHelper.mFieldLocks_LockColor)) - 1;
                mEditTextLockColor.setText(mStringLockColor[mIntSelectedColor]);
                // Image rows are matched by the server lock id, not the local one.
                String mStringQueryImages = "select * from " + DBHelper.mTableLockImages + " where " + DBHelper.mFieldLockImages_ServerLockId + " = '" + mActivity.mFieldLocks_ServerLockID + "'";
                DataHolder mDataHolderImages = mDbHelper.read(mStringQueryImages);
                if (mDataHolderImages != null && mDataHolderImages.get_Listholder().size() != 0) {
                    for (int i = 0; i < mDataHolderImages.get_Listholder().size(); i++) {
                        // Each row adds its local path unless that is null, empty or "-1", and
                        // otherwise its server URL if it has one. Inserting at size - 1 keeps the
                        // placeholder last, so two usable rows give ["p1", "p2", ""] and a count
                        // of 2.
                        if (mDataHolderImages.get_Listholder().get(i).get(DBHelper.mFieldLockImages_LockImageURL) != null && !mDataHolderImages.get_Listholder().get(i).get(DBHelper.mFieldLockImages_LockImageURL).equalsIgnoreCase("") && !mDataHolderImages.get_Listholder().get(i).get(DBHelper.mFieldLockImages_LockImageURL).equalsIgnoreCase("-1")) {
                            mArrayListLockImages.add(mArrayListLockImages.size() - 1, mDataHolderImages.get_Listholder().get(i).get(DBHelper.mFieldLockImages_LockImageURL));
                        } else if (mDataHolderImages.get_Listholder().get(i).get(DBHelper.mFieldLockImages_ServerLockImageURL) != null && !mDataHolderImages.get_Listholder().get(i).get(DBHelper.mFieldLockImages_ServerLockImageURL).equalsIgnoreCase("")) {
                            mArrayListLockImages.add(mArrayListLockImages.size() - 1, mDataHolderImages.get_Listholder().get(i).get(DBHelper.mFieldLockImages_ServerLockImageURL));
                        }
                    }
                    if (mArrayListLockImages != null && mArrayListLockImages.size() > 0) {
                        // The count shown is the photo count without the placeholder.
                        mEditTextNoofLock.setText("" + (mArrayListLockImages.size() - 1));
                        // The adapter was created earlier in this method, so in practice this only
                        // refreshes it; the else branch rebuilds it.
                        if (mLockImageAdapter != null) {
                            mLockImageAdapter.notifyDataSetChanged();
                        } else {
                            mLockImageAdapter = new LockImageAdapter();
                            LinearLayoutManager horizontalLayoutManagaer1
                                    = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
                            mRecyclerViewSelectPicture.setLayoutManager(horizontalLayoutManagaer1);
                            mRecyclerViewSelectPicture.setAdapter(mLockImageAdapter);
                        }
                    } else {
                        mEditTextNoofLock.setText("0");
                    }
                } else {
                    // No image rows means a count of 0.
                    mEditTextNoofLock.setText("0");
                }
            }
        }

        // Switching "existing lock" on reveals the pressure card and remarks. Switching it off
        // clears the pressure flag and the remark, so neither is saved for a new lock.
        mSwitchWindow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                mUtility.hideKeyboard();
                if (isChecked) {
                    isExistingLock = "1";
                    mCardViewWindowPressure.setVisibility(View.VISIBLE);
                    mCardViewComment.setVisibility(View.VISIBLE);
                } else {
                    isExistingLock = "0";
                    isPassed150NTest = "0";
                    mCardViewWindowPressure.setVisibility(View.GONE);
                    mCardViewComment.setVisibility(View.GONE);
                    mAppCompatEditTextComments.setText("");
                }
            }
        });

        // Mirrors the pressure switch into isPassed150NTest, the value AddLock sends and
        // AddLockinDB stores.
        mSwitchWindowPressure.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mUtility.hideKeyboard();
                if (isChecked) {
                    isPassed150NTest = "1";
                } else {
                    isPassed150NTest = "0";
                }
            }
        });

        return createView;
    }

    /**
     * Yes validates, checks for internet and calls AddLock with the save text disabled, and the
     * fragment then closes from AddLockinDB or AddLockImagesinDB. No discards the edits and
     * removes one fragment at once.
     */
    public void BackPressWork() {
        new AlertDialog.Builder(mActivity)
                .setMessage("Do you want to save this lock ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared before saving so that the activity does not treat the next
                        // return as coming from current installations.
                        mActivity.isFromCurrentInstallations = false;
                        if (isValid()) {
                            if (mUtility.haveInternet()) {
                                // Disabled while the request runs; the failure branch of
                                // onResponse and the final database step enable it again.
                                mActivity.mTextViewSave.setEnabled(false);
                                AddLock();
                            } else {
                                mUtility.errorDialog("There is no internet connection. Please try again later.");
                            }
                        } else {
                            mUtility.HideProgress();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mActivity.removeNumberOfFragmnet(1);
                    }
                })
                .show();
    }

    //***************************************  Camera Opening Work Starts Here ***************************************//
    public void captureImage() {
        // Shows a bottom sheet offering camera, gallery or cancel. Each option first hides the
        // sheet. Camera needs WRITE_EXTERNAL_STORAGE and gallery needs READ_EXTERNAL_STORAGE; when
        // a permission is missing it is requested and the user has to tap the option again once it
        // is granted.
        View view = mActivity.getLayoutInflater().inflate(R.layout.dailog_upload_photo, null, false);
        LinearLayout mLinearLayoutCamera = view.findViewById(R.id.dailog_upload_photo_linear_camera);
        LinearLayout mLinearLayoutGallery = view.findViewById(R.id.dailog_upload_photo_linear_gallery);
        LinearLayout mLinearLayoutCancel = view.findViewById(R.id.dailog_upload_photo_linear_cancel);
        mLinearLayoutCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDialogBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                if (VerifyPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    popUpCamera();
                }
            }
        });

        mLinearLayoutGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                if (VerifyPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    openGallery();
                }
            }
        });

        mLinearLayoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        mBottomSheetDialog = new BottomSheetDialog(mActivity);
        mBottomSheetDialog.setContentView(view);
        // The behavior comes from the sheet's container, the content view's parent, which exists
        // only after setContentView.
        mDialogBehavior = BottomSheetBehavior.from((View) view.getParent());
        mBottomSheetDialog.show();
        // The dismiss listener drops the reference so that a later call builds a fresh sheet.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
    }

    /**
     * Builds a LockVO from the form and posts it. On success, AddLockinDB stores the lock with the
     * server's lock id and, when the photos changed, ImageUploaderService is started with the
     * local and server ids.
     */
    public void AddLock() {
        mUtility.ShowProgress(false);
        LockVO vo = new LockVO();
        vo.setRoom_id(mActivity.mFieldRooms_ServerRoomID);
        // The type id is looked up by the name shown in the field, so the field must hold a name
        // present in the lock type table.
        vo.setLock_type_id(getLockTypeID(mEditTextLockType.getText().toString()));
        vo.setIs_existing(isExistingLock);
        vo.setWindow_type(mActivity.mFieldLocks_WindowType);
        // Photos minus the placeholder: ["a", "b", ""] sends "2".
        vo.setN_lock_installed(Integer.toString((mArrayListLockImages.size() - 1)));
        vo.setAuth_code(mPreferenceHelper.getAuthCode());
        vo.setEmail(mPreferenceHelper.getEmail());
        vo.setStatus("1");
        vo.setUpdate_count_flag(mStringIsNumberofLockChanged);
        // Colour names map to codes 1 to 3; text matching none of them leaves the colour unset.
        if (mEditTextLockColor.getText().toString().trim().equalsIgnoreCase("Black")) {
            vo.setLock_color("1");
        } else if (mEditTextLockColor.getText().toString().trim().equalsIgnoreCase("White")) {
            vo.setLock_color("2");
        } else if (mEditTextLockColor.getText().toString().trim().equalsIgnoreCase("Primrose")) {
            vo.setLock_color("3");
        }
        // A lock id is sent only when editing an existing lock.
        if (mActivity.isLockExist) {
            vo.setLock_id(mActivity.mFieldLocks_ServerLockID);
        }

        // The remark and pressure flag are sent only while the lock is marked existing.
        if (mSwitchWindow.isChecked()) {
            vo.setComment(mAppCompatEditTextComments.getText().toString());
            vo.setIs_pressure_test_passed(isPassed150NTest);
        }

        Call<LockVO> call = service.addLock(vo);
        // enqueue runs the request off the main thread; Retrofit delivers these callbacks on the
        // Android main thread, so views can be touched here.
        call.enqueue(new Callback<LockVO>() {
            @Override
            public void onResponse(Call<LockVO> call, Response<LockVO> response) {
                mUtility.HideProgress();
                LockVO mLockVo = response.body();
                System.out.println("Alex... AddLock Response : " + new Gson().toJson(mLockVo));
                if (mLockVo != null) {
                    if (mLockVo.getSuccess() != null && mLockVo.getSuccess().equalsIgnoreCase("1")) {
                        // The database write comes first because it sets mLockIDDatabase, which
                        // the uploader needs.
                        if (AddLockinDB(mLockVo.getLock_id())) {
                            // The uploader runs only if photos were added or deleted on this
                            // screen. From Android O on, startForegroundService is used because a
                            // service started with startService from the background can be refused
                            // there.
                            if (mStringIsNumberofLockChanged.equalsIgnoreCase("1")) {
                                mLockServiceVo = new LockServiceVO();
                                mLockServiceVo.setmLocalLockId(mLockIDDatabase);
                                mLockServiceVo.setmServerLockId(mLockVo.getLock_id());
                                mLockServiceVo.setmLocalLotId(mActivity.mFieldLots_LotID);
                                mLockServiceVo.setmServerLotId(mActivity.mFieldLots_ServerLotID);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    Intent serviceIntent = new Intent(getContext(), ImageUploaderService.class);
                                    Bundle mMBundle = new Bundle();
                                    mMBundle.putSerializable("mLockServiceVo", mLockServiceVo);
                                    serviceIntent.putExtra("mBundle", mMBundle);
                                    mActivity.startForegroundService(serviceIntent);
                                } else {
                                    Intent mImageUploadService = new Intent(getContext(), ImageUploaderService.class);
                                    Bundle mMBundle = new Bundle();
                                    mMBundle.putSerializable("mLockServiceVo", mLockServiceVo);
                                    mImageUploadService.putExtra("mBundle", mMBundle);
                                    mActivity.startService(mImageUploadService);
                                }
                            }
                        }
                    } else {
                        // A server refusal enables saving again and shows the server's message
                        // when it sends one.
                        mActivity.mTextViewSave.setEnabled(true);
                        if (mLockVo.getmessage() != null && !mLockVo.getmessage().equalsIgnoreCase("")) {
                            mUtility.errorDialog(mLockVo.getmessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<LockVO> call, Throwable t) {
                mUtility.HideProgress();
                // Transport failures such as no connection or a timeout end up here with a generic
                // message.
                mUtility.errorDialog("Problem connecting to server, please wait for sometime and try again.");
            }
        });
    }

    /**
     * Writes the lock row, updating it for an existing lock and inserting it otherwise, then
     * replaces its image rows with the current photos. With no photos it closes the fragment here;
     * otherwise AddLockImagesinDB closes it after the last photo. It returns true on every path.
     */
    public boolean AddLockinDB(String mStringServerLockId) {
        ContentValues mValues = new ContentValues();
        mValues.put(DBHelper.mFieldLocks_ServerLockID, mStringServerLockId);
        mValues.put(DBHelper.mFieldLocks_FkRoomID, mActivity.mFieldRooms_RoomID);
        mValues.put(DBHelper.mFieldLocks_ServerRoomID, mActivity.mFieldRooms_ServerRoomID);
        mValues.put(DBHelper.mFieldLocks_FkLockTypeID, getLockTypeID(mEditTextLockType.getText().toString()));
        // The stored count is the photo list without the placeholder, the same value sent to the
        // server.
        mValues.put(DBHelper.mFieldLocks_NoLockInstalled, Integer.toString((mArrayListLockImages.size() - 1)));
        mValues.put(DBHelper.mFieldLocks_LockStatus, "1");
        mValues.put(DBHelper.mFieldLocks_IsExisting, isExistingLock);
        mValues.put(DBHelper.mFieldLocks_WindowType, mActivity.mFieldLocks_WindowType);
        mValues.put(DBHelper.mFieldLocks_IsPressureTestPassed, isPassed150NTest);
        if (mEditTextLockColor.getText().toString().trim().equalsIgnoreCase("Black")) {
            mValues.put(DBHelper.mFieldLocks_LockColor, "1");
        } else if (mEditTextLockColor.getText().toString().trim().equalsIgnoreCase("White")) {
            mValues.put(DBHelper.mFieldLocks_LockColor, "2");
        } else if (mEditTextLockColor.getText().toString().trim().equalsIgnoreCase("Primrose")) {
            mValues.put(DBHelper.mFieldLocks_LockColor, "3");
        }
        // Marked synced, since this runs only after the server accepted the lock.
        mValues.put(DBHelper.mFieldLocks_SyncDone, "1");
        // The remark is cleared in storage when the lock is not marked existing.
        if (mSwitchWindow.isChecked()) {
            mValues.put(DBHelper.mFieldLocks_Comment, mAppCompatEditTextComments.getText().toString());
        } else {
            mValues.put(DBHelper.mFieldLocks_Comment, "");
        }
        // An edit keeps the activity's local lock id; an insert uses the row id returned by
        // insertRecord.
        if (mActivity.isLockExist) {
            String[] whereArgs = new String[]{mActivity.mFieldLocks_LockID};
            mLockIDDatabase = mActivity.mFieldLocks_LockID;
            mDbHelper.updateRecord(DBHelper.mTableLocks, mValues, DBHelper.mFieldLocks_LockID + "=?", whereArgs);
        } else {
            mLockIDDatabase = Integer.toString(mDbHelper.insertRecord(DBHelper.mTableLocks, mValues));
        }
        // An existing lock's old image rows give way to the current photos, also when none are left.
        if (mActivity.isLockExist) {
            // The delete statement goes through read, the same helper used for queries.
            String mStringQueryDeleteImage = "DELETE FROM " + DBHelper.mTableLockImages + " where " + DBHelper.mFieldLockImages_FkLockId + " ='" + mActivity.mFieldLocks_LockID + "'";
            mDbHelper.read(mStringQueryDeleteImage);
        }
        // The loop stops at size - 1 so the placeholder is never stored. Both paths through here
        // lead to removeNumberOfFragmnet.
        if (mArrayListLockImages != null && mArrayListLockImages.size() > 1) {
            for (int i = 0; i < mArrayListLockImages.size() - 1; i++) {
                // Each entry, a local path or a server URL, goes into the local image URL column,
                // with the server URL column left empty.
                AddLockImagesinDB("", mArrayListLockImages.get(i), i, mLockIDDatabase, mStringServerLockId);
            }
        } else {
            mUtility.HideProgress();
            mActivity.mTextViewSave.setEnabled(true);
            mActivity.isFromLock = true;
            mActivity.removeNumberOfFragmnet(1);
        }
        return true;
    }

    /**
     * Inserts one image row marked not synced and IMAGE_NOT_UPLOADED. When position is the last
     * photo it hides progress, enables saving, sets isFromLock and removes the fragment.
     */
    public boolean AddLockImagesinDB(String mStringServerImageUrl, String mStringImageUrl, int position, String strFkLockId, String strServerLockId) {
        ContentValues mValues = new ContentValues();
        mValues.put(DBHelper.mFieldLockImages_LockImageURL, mStringImageUrl);
        mValues.put(DBHelper.mFieldLockImages_FkLockId, strFkLockId);
        mValues.put(DBHelper.mFieldLockImages_ServerLockId, strServerLockId);
        mValues.put(DBHelper.mFieldLockImages_ServerLotId, mActivity.mFieldLots_ServerLotID);
        mValues.put(DBHelper.mFieldLockImages_SyncDone, "0");
        mValues.put(DBHelper.mFieldLockImages_ImageState, Constant.IMAGE_NOT_UPLOADED);
        mValues.put(DBHelper.mFieldLockImages_ServerLockImageURL, mStringServerImageUrl);
        long iLocalLockImageId = mDbHelper.insertRecord(DBHelper.mTableLockImages, mValues);
        System.out.println("Alex... AddImage in Local : " + position + " : " + mValues.toString() + " : " + iLocalLockImageId);
        // True only for the last photo: with 3 photos the size is 4, and at position 2, 4 - 1 == 2
        // + 1.
        if (mArrayListLockImages.size() - 1 == position + 1) {
            mUtility.HideProgress();
            mActivity.mTextViewSave.setEnabled(true);
            mActivity.isFromLock = true;
            mActivity.removeNumberOfFragmnet(1);
        }
        return true;
    }

    /**
     * Shows the choice panel with the slide-up animation and fills it from the array for place: 1
     * type, 2 number, 3 colour, 4 remark. Any other value keeps the previous adapter.
     */
    public void ShowStateList(int place) {
        mRelativeLayoutLockType.setVisibility(View.VISIBLE);
        mRelativeLayoutLockType.setAnimation(mAnimationBottomToTop);
        if (place == 1) {
            mLockTypeAdpater = new LockTypeAdpater(mStringLockType, 1);
        } else if (place == 2) {
            mLockTypeAdpater = new LockTypeAdpater(mStringLockNumber, 2);
        } else if (place == 3) {
            mLockTypeAdpater = new LockTypeAdpater(mStringLockColor, 3);
        } else if (place == 4) {
            mLockTypeAdpater = new LockTypeAdpater(mStringLockComment, 4);
        }
        mListViewLocks.setAdapter(mLockTypeAdpater);
    }

    /**
     * Returns the id of the first lock type row whose name matches exactly, or null when read
     * returns null.
     */
    public String getLockTypeID(String mStringLockTypeName) {
        DataHolder mDataHolderLockTypes = new DataHolder();
        // quotes are doubled so the name can be used inside the SQL literal
        String mQuery = "select * from " + DBHelper.mTableLockTypes + " where " + DBHelper.mFieldLockTypes_Name + " ='" + String.valueOf(mStringLockTypeName).replace("'", "''") + "'";
        mDataHolderLockTypes = mDbHelper.read(mQuery);
        if (mDataHolderLockTypes != null) {
            return mDataHolderLockTypes.get_Listholder().get(0).get(DBHelper.mFieldLockTypes_LockTypeID);
        } else {
            return null;
        }
    }

    /**
     * Returns the name of the lock type with this id, or null when there is none, which
     * onCreateView then puts into the type field.
     */
    public String getLockTypeName(String mStringLockTypeId) {
        DataHolder mDataHolderLockTypes = new DataHolder();
        String mQuery = "select * from " + DBHelper.mTableLockTypes + " where " + DBHelper.mFieldLockTypes_LockTypeID + " ='" + mStringLockTypeId + "'";
        mDataHolderLockTypes = mDbHelper.read(mQuery);
        if (mDataHolderLockTypes != null && mDataHolderLockTypes.get_Listholder().size() != 0) {
            return mDataHolderLockTypes.get_Listholder().get(0).get(DBHelper.mFieldLockTypes_Name);
        } else {
            return null;
        }
    }

    /**
     * Rebuilds mStringLockType with every type name in the order read returns them. It returns
     * false and leaves the array unchanged when read returns null.
     */
    public boolean getLockTypes() {
        String mStringQuerySync = "select * from " + DBHelper.mTableLockTypes;
        DataHolder mDataHolderSync = null;
        mDataHolderSync = mDbHelper.read(mStringQuerySync);
        if (mDataHolderSync != null) {
            mStringLockType = new String[mDataHolderSync.get_Listholder().size()];
            for (int i = 0; i < mDataHolderSync.get_Listholder().size(); i++) {
                mStringLockType[i] = mDataHolderSync.get_Listholder().get(i).get(DBHelper.mFieldLockTypes_Name);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * A lock type is required, and a remark is required only while the lock is marked existing.
     * The text is not trimmed, so a remark of only spaces passes.
     */
    public boolean isValid() {
        if (mEditTextLockType.getText().toString().equalsIgnoreCase("")) {
            mUtility.errorDialog("Please select lock type.");
            return false;
        } else if (mSwitchWindow.isChecked() && mAppCompatEditTextComments.getText().toString().equalsIgnoreCase("")) {
            mUtility.errorDialog("Please enter existing lock remarks.");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Limits PermissionStatus values to the three constants for lint checks; SOURCE retention
     * means nothing of it stays in the compiled class.
     */
    @IntDef({GRANTED, DENIED, BLOCKED_OR_NEVER_ASKED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionStatus {
    }

    /**
     * Returns true only when the permission is already granted. DENIED flags all three permissions
     * as asked and requests them. BLOCKED_OR_NEVER_ASKED shows a dialog that opens this app's
     * settings page. The parameter mActivity hides the field of the same name.
     */
    public boolean VerifyPermission(final Activity mActivity, String permission) {
        int storagePermission = getPermissionStatus(mActivity, permission);
        boolean isGANTED = false;
        int shouldShowAlert = 0;
        if (storagePermission == GRANTED) {
            isGANTED = true;
            shouldShowAlert = 0;
        } else if (storagePermission == DENIED) {
            isGANTED = false;
            shouldShowAlert = 0;
        } else if (storagePermission == BLOCKED_OR_NEVER_ASKED) {
            isGANTED = false;
            shouldShowAlert = 1;
        }

        if (!isGANTED) {
            if (shouldShowAlert == 0) {
                // Setting the asked flags before the request means a later refusal without a
                // rationale is read as blocked by getPermissionStatus.
                for (String asked : PERMISSIONS_STORAGE) {
                    mActivity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean(asked, true).apply();
                }
                ActivityCompat.requestPermissions(mActivity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            } else {
                Spanned mSpannedMessage = Html.fromHtml("You can turn on by going to <b> Settings > Apps or Application Manager > " + getString(R.string.app_name) + " > Permissions </b> \n Or you can direct go through by pressing <b> OK </b> button.");
                AlertDialog alRequestPermissa = new AlertDialog.Builder(mActivity).setCancelable(false).setMessage(mSpannedMessage).setTitle("Permission denied.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // Opens the system details page for this package, where permissions can be
                        // switched on by hand.
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).setNegativeButton("Cancel", null).create();
                alRequestPermissa.show();
            }
        }

        return isGANTED;
    }

    /**
     * On the first tap the permission is missing, no rationale is due and the preference flag is
     * false, so the result is DENIED and the system prompt appears. After "don't ask again" there
     * is still no rationale but the flag is true, so the result is BLOCKED_OR_NEVER_ASKED.
     */
    public static int getPermissionStatus(Activity activity, String androidPermissionName) {
        if (ContextCompat.checkSelfPermission(activity, androidPermissionName) != PackageManager.PERMISSION_GRANTED) {
            // The system reports no rationale both when the user has never been asked and when
            // "don't ask again" is set; a permission that VerifyPermission has not asked for yet is
            // DENIED, so that the system prompt is shown.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, androidPermissionName)) {
                return activity.getPreferences(Context.MODE_PRIVATE).getBoolean(androidPermissionName, false) ? BLOCKED_OR_NEVER_ASKED : DENIED;
            }
            return DENIED;
        }
        return GRANTED;
    }

    /**
     * Only the first result, write storage, is checked and a refusal shows a toast. A grant does
     * not resume the camera or the gallery.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(mActivity, "Cannot write images to external storage", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    /**
     * Single-choice list over one string array. place selects which selection index drives the
     * radio buttons and which field a tap fills. mHolder is a field, reset on every getView call.
     */
    public class LockTypeAdpater extends BaseAdapter {
        String[] mStringArrayLockData;
        DataHolder mHolder;
        int place = 0;

        public LockTypeAdpater(String[] mStringArrayLockStates, int i) {
            mStringArrayLockData = mStringArrayLockStates;
            place = i;
        }

        @Override
        public int getCount() {
            return mStringArrayLockData.length;
        }

        @Override
        public Object getItem(int position) {
            return mStringArrayLockData[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are inflated once and their children kept in the tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                mHolder = new DataHolder();
                convertView = mActivity.getLayoutInflater().inflate(R.layout.raw_roomtype_list, parent, false);
                mHolder.mTextViewTitle = convertView.findViewById(R.id.raw_state_list_txt_name);
                mHolder.mRadioButton = convertView.findViewById(R.id.raw_state_list_radio_btn);
                convertView.setTag(mHolder);
            } else {
                mHolder = (DataHolder) convertView.getTag();
            }
            mHolder.mTextViewTitle.setText(mStringArrayLockData[position]);
            // The radio is checked where the selection index equals the row. Since the indexes
            // start at 0, the first row shows as checked before any choice.
            if (place == 1) {
                if (intLockTypeSelection == position) {
                    mHolder.mRadioButton.setChecked(true);
                } else {
                    mHolder.mRadioButton.setChecked(false);
                }
            } else if (place == 2) {
                if (intNoOfLockSelection == position) {
                    mHolder.mRadioButton.setChecked(true);
                } else {
                    mHolder.mRadioButton.setChecked(false);
                }
            } else if (place == 3) {
                if (intLockColorSelection == position) {
                    mHolder.mRadioButton.setChecked(true);
                } else {
                    mHolder.mRadioButton.setChecked(false);
                }
            } else if (place == 4) {
                if (intLockCommentSelection == position) {
                    mHolder.mRadioButton.setChecked(true);
                } else {
                    mHolder.mRadioButton.setChecked(false);
                }
            }
            // A tap stores the index, writes the text into its field and refreshes the list so the
            // radio moves. Places 3 and 4 read the fragment arrays, which are the arrays
            // ShowStateList passed in.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (place == 1) {
                        intLockTypeSelection = position;
                        mEditTextLockType.setText(mStringArrayLockData[position]);
                    } else if (place == 2) {
                        intNoOfLockSelection = position;
                        mEditTextNoofLock.setText(mStringArrayLockData[position]);
                    } else if (place == 3) {
                        intLockColorSelection = position;
                        mEditTextLockColor.setText(mStringLockColor[position]);
                    } else if (place == 4) {
                        intLockCommentSelection = position;
                        mAppCompatEditTextComments.setText(mStringLockComment[position]);
                    }
                    // mLockTypeAdpater is the adapter most recently set by ShowStateList, which is
                    // the one on screen.
                    mLockTypeAdpater.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class DataHolder {
            TextView mTextViewTitle;
            RadioButton mRadioButton;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * The slide-up also ends here, with the flag false, so the panel stays visible; after Done's
     * slide-down the panel is hidden and the flag reset.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (isUptoBootomAnimation) {
            mRelativeLayoutLockType.setVisibility(View.GONE);
            isUptoBootomAnimation = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Resets the scratch file, which may still point at the last saved album photo, and asks the
     * camera to write into it. With external storage the URI comes from FileProvider under the
     * authority package name + ".provider"; otherwise InternalStorageContentProvider's URI is
     * used.
     */
    public void popUpCamera() {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            photoOfLockImage = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            photoOfLockImage = new File(mActivity.getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
        final Intent mIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        try {
            // place where to store camera taken picture
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mImageCaptureUri = FileProvider.getUriForFile(mActivity, mActivity.getApplicationContext().getPackageName() + ".provider", photoOfLockImage);
            } else {
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            // EXTRA_OUTPUT makes the camera write the full-size image to the URI, so
            // onActivityResult reads photoOfLockImage and not the returned Intent.
            mIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            // start camera activity
            mIntent.putExtra("return-data", true);
            startActivityForResult(mIntent, CAMERA_REQUEST);
        } catch (final ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openGallery() {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            photoOfLockImage = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            photoOfLockImage = new File(mActivity.getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICTURE_TAKEN_FROM_GALLERY);
    }

    /**
     * A camera result is compressed only on RESULT_OK. A gallery result is checked only for null
     * data, which is what a cancel delivers; the picked stream is copied into the scratch file and
     * then compressed. Any error there is logged and the photo skipped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                ImageCompressionAsyncTask2 imageCompressionAsyncTask = new ImageCompressionAsyncTask2();
                imageCompressionAsyncTask.execute(photoOfLockImage.getPath());
            }
        } else if (requestCode == PICTURE_TAKEN_FROM_GALLERY) {
            if (data != null) {
                try {
                    InputStream inputStream = mActivity.getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(photoOfLockImage);
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    ImageCompressionAsyncTask2 imageCompressionAsyncTask = new ImageCompressionAsyncTask2();
                    imageCompressionAsyncTask.execute(photoOfLockImage.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies 1024 bytes at a time until read returns -1. It leaves both streams open, and the
     * caller closes them.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * doInBackground compresses the file off the main thread. onPostExecute, on the main thread,
     * saves the result as an album photo and adds its path to the photo list. scaledBitmap carries
     * the image from one step to the other.
     */
    class ImageCompressionAsyncTask2 extends AsyncTask<String, Void, String> {
        Bitmap scaledBitmap = null;
        String strSendImagePath = "";

        @Override
        protected String doInBackground(String... Imagepath) {
            return compressImage(Imagepath[0]);
        }

        /**
         * The first decode reads only the bounds and returns no bitmap. The target keeps the
         * aspect ratio within 800×800: 3000×4000 gives 600×800, 4000×3000 gives 800×600, a square
         * larger than 800 gives 800×800, and images within 800 on both sides keep their size.
         */
        public String compressImage(String filePath) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            int actual_width = 0, actual_height = 0;
            Bitmap bmp = null;
            try {
                options.inJustDecodeBounds = true;
                bmp = BitmapFactory.decodeFile(filePath, options);
                actual_height = options.outHeight;
                actual_width = options.outWidth;
                float imgRatio = (float) actual_width / (float) actual_height;
                if (actual_height > 800 || actual_width > 800) {
                    if (imgRatio < 1) {
                        imgRatio = 800.0f / actual_height;
                        actual_width = (int) (imgRatio * actual_width);
                        actual_height = 800;
                    } else if (imgRatio > 1) {
                        imgRatio = 800.0f / actual_width;
                        actual_height = (int) (imgRatio * actual_height);
                        actual_width = 800;
                    } else {
                        actual_height = 800;
                        actual_width = 800;
                    }
                }
            } catch (Exception e) {
                System.out.println("Alex... Exception options.inJustDecodeBounds");
                e.printStackTrace();
            }

            // A sample size is chosen for the target size so that the full image is decoded at
            // reduced resolution.
            options.inSampleSize = utils.calculateInSampleSize(options, actual_width, actual_height);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            // Asks for a purgeable, shareable bitmap; current Android versions ignore these flags.
            options.inPurgeable = true;
            options.inInputShareable = true;
            // A 128 KB scratch buffer for decoding.
            options.inTempStorage = new byte[128 * 1024];
            try {
                bmp = BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            try {
                // Blank canvas of exactly the target size; an OutOfMemoryError leaves scaledBitmap
                // null, so onPostExecute adds no photo.
                scaledBitmap = Bitmap.createBitmap(actual_width, actual_height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            } catch (Exception exception) {
            }

            // After the second decode, outWidth and outHeight are the sampled size. For 4000×3000
            // sampled by 4, that is 1000×750. Centred at (-100, -75) and scaled by 0.8 around
            // (400, 300), it fills the 800×600 canvas exactly.
            float ratioX = actual_width / (float) options.outWidth;
            float ratioY = actual_height / (float) options.outHeight;
            float middleX = actual_width / 2.0f;
            float middleY = actual_height / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
            try {
                Canvas canvas = new Canvas(scaledBitmap);
                canvas.setMatrix(scaleMatrix);
                canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2,
                        new Paint(Paint.FILTER_BITMAP_FLAG));
            } catch (Exception e) {
            }
            try {
                // Rotation is read from the original file's EXIF data. 90, 180 and 270 degrees are
                // undone by rotating the copy, and any other value leaves it unrotated.
                ExifInterface exif = new ExifInterface(filePath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                }
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } catch (Exception e) {
                System.out.println("Alex... Exception scaledBitmap = Bitmap");
                e.printStackTrace();
            }
            // getFilename returns the scratch file here, so the compressed JPEG overwrites the
            // source at quality 100.
            String filename = getFilename();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(filename);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (Exception e) {
                System.out.println("Alex... Exception new FileOutputStream");
                e.printStackTrace();
            }
            return filename;
        }

        /**
         * A non-null bitmap is saved again as a new album JPEG; that file's path replaces the
         * tapped tile's photo when one was tapped, and is otherwise inserted before the
         * placeholder. The count is refreshed and the photos are marked changed.
         */
        @Override
        protected void onPostExecute(String strFilePath) {
            super.onPostExecute(strFilePath);
            mUtility.HideProgress();
            if (scaledBitmap != null) {
                if (addJpgSignatureToGallery(scaledBitmap)) {
                    strSendImagePath = photoOfLockImage.getAbsolutePath();
                    // Set only for new locks, in the tile click handler; an existing lock leaves
                    // -1, so its photos are inserted before the placeholder.
                    if (mIntClickedPosition != -1) {
                        if (mArrayListLockImages.get(mIntClickedPosition) != null && !mArrayListLockImages.get(mIntClickedPosition).equalsIgnoreCase("")) {
                            mArrayListLockImages.set(mIntClickedPosition, strSendImagePath);
                        } else {
                            mArrayListLockImages.add(mArrayListLockImages.size() - 1, strSendImagePath);
                        }
                    } else {
                        mArrayListLockImages.add(mArrayListLockImages.size() - 1, strSendImagePath);
                    }
                    mEditTextNoofLock.setText("" + (mArrayListLockImages.size() - 1));
                    mStringIsNumberofLockChanged = "1";
                    if (mLockImageAdapter != null) {
                        mLockImageAdapter.notifyDataSetChanged();
                    }

                }
            }
        }
    }

    /**
     * Returns the current photoOfLockImage path, which depends on whether a photo has been saved
     * since the last reset.
     */
    public String getFilename() {
        return photoOfLockImage.getPath();
    }

    /**
     * Draws the bitmap over white on a fresh canvas so that transparent pixels come out white,
     * then writes it as JPEG at quality 90. Returns false after logging any exception.
     */
    public boolean saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        try {
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            OutputStream stream = new FileOutputStream(photo);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Alex... Exception saveBitmapToJPG");
            return false;
        }
    }

    /**
     * Names the photo from lot number, room type name, lock type and mPosition, followed directly
     * by the current millisecond time. Spaces are removed and any \ / : * ? " < > | becomes "_",
     * so "12-Bed Room-Sash-0" becomes "12-BedRoom-Sash-0" and then the time and ".jpg" follow.
     * photoOfLockImage is pointed at this new file before it is written.
     */
    public boolean addJpgSignatureToGallery(Bitmap signature) {
        try {
            String strImageName = mActivity.mFieldLots_LotNumber + "-" + mActivity.mFieldRoomTypes_Name + "-" + mEditTextLockType.getText().toString() + "-" + mPosition + System.currentTimeMillis() + ".jpg";
            strImageName = strImageName.replaceAll(" ", "");
            strImageName = strImageName.replaceAll("[\\/:*?\"<>|]", "_");
            photoOfLockImage = new File(getAlbumStorageDir("LockImage"), strImageName);
            return saveBitmapToJPG(signature, photoOfLockImage);
        } catch (Exception e) {
            System.out.println("Alex... Exception addJpgSignatureToGallery");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Points to SecureWindow/<albumName> under the external storage root. mkdirs also returns
     * false when the folder already exists, so a second attempt follows and its result is not
     * checked.
     */
    public File getAlbumStorageDir(String albumName) {
        File file = new File(Environment.getExternalStorageDirectory() + "/SecureWindow", albumName);
        if (!file.mkdirs()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * One tile per photo entry, with the last empty entry shown as the upload tile.
     * getItemViewType returns the position, so no position reuses another position's views.
     */
    public class LockImageAdapter extends RecyclerView.Adapter<LockImageAdapter.ViewHolder> {
        @Override
        public LockImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_lock_picture, parent, false);
            LockImageAdapter.ViewHolder vh = new LockImageAdapter.ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            if (mArrayListLockImages.get(position) != null && !mArrayListLockImages.get(position).equalsIgnoreCase("")) {

                // The delete icon appears only on real photos of an existing lock.
                if (mActivity.isLockExist == true) {
                    holder.mImageViewDeleteImage.setVisibility(View.VISIBLE);
                } else {
                    holder.mImageViewDeleteImage.setVisibility(View.GONE);
                }

                String mStringNewImage = "";
                if (!mArrayListLockImages.get(position).contains("http://") && !mArrayListLockImages.get(position).contains("https://")) {
                    mStringNewImage = "file:///" + mArrayListLockImages.get(position);
                } else {
                    mStringNewImage = mArrayListLockImages.get(position);
                }

                imageLoader.displayImage(mStringNewImage, holder.mImageViewLockPic, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(final String imageUri, final View view) {
                    }

                    @Override
                    public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                        // The loaded picture is cropped to fill the tile.
                        final ImageView imageView = (ImageView) view;
                        imageView.setImageBitmap(loadedImage);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onLoadingCancelled(final String imageUri, final View view) {
                    }

                });

            } else {
                holder.mImageViewLockPic.setImageResource(R.drawable.upload);
                holder.mImageViewDeleteImage.setVisibility(View.GONE);
            }

            // For an existing lock only the placeholder tile opens the photo sheet, and new photos
            // are inserted before it. For a new lock any tile opens the sheet, and the tapped
            // position is remembered so a real photo there is replaced.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity.isLockExist == true) {
                        mIntClickedPosition = -1;
                        if (position == mArrayListLockImages.size() - 1) {
                            captureImage();
                        }
                    } else {
                        captureImage();
                        mIntClickedPosition = position;
                    }
                }
            });

            // Deleting asks first, then removes the entry, refreshes the count and marks the
            // photos changed so the next save starts the uploader.
            holder.mImageViewDeleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(mActivity)
                            .setMessage("Are you sure you want to delete this image ?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mStringIsNumberofLockChanged = "1";
                                    // position is the one captured at bind time;
                                    // notifyDataSetChanged rebinds every tile so their captured
                                    // positions follow the shorter list.
                                    mArrayListLockImages.remove(position);
                                    mEditTextNoofLock.setText("" + (mArrayListLockImages.size() - 1));
                                    notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Includes the placeholder, so there is always at least one tile while it is kept in
            // the list.
            return mArrayListLockImages.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Holds the photo view and the delete icon of one tile.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView mImageViewLockPic, mImageViewDeleteImage;

            public ViewHolder(View itemView) {
                super(itemView);
                mImageViewLockPic = itemView.findViewById(R.id.row_lock_pic_img);
                mImageViewDeleteImage = itemView.findViewById(R.id.row_lock_picture_imageview_delete);
            }
        }
    }
}
