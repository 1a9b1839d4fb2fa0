/*
 * Runs the last step of finishing a lot. It shows the lot's details from the local database and
 * collects the resident's name, two acknowledgements, an installer comment picked from type "1"
 * templates, and signatures drawn in a popup and saved as JPEG files. Either bottom button first
 * calls isValid. With a connection, SaveLot then posts a multipart request, and on success
 * SaveLotinDB marks the lot finished and navigates. Without one, SaveLotinDBWithoutInternet stores
 * the lot as unsynced. onCreateView switches headers on the host MainActivity and onDestroyView
 * switches them back. Lot and installation ids are read from that activity throughout.
 */
package com.braratro.securewindow.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.braratro.securewindow.MainActivity;
import com.braratro.securewindow.R;
import com.braratro.securewindow.helper.DBHelper;
import com.braratro.securewindow.helper.DataHolder;
import com.braratro.securewindow.helper.PreferenceHelper;
import com.braratro.securewindow.helper.URLCLASS;
import com.braratro.securewindow.helper.Utility;
import com.braratro.securewindow.interfaces.API;
import com.braratro.securewindow.vo.InstallationDetailsVO;
import com.braratro.securewindow.vo.SaveLotVO;
import com.braratro.securewindow.vo.VOGetTemplateItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The fragment is its own listener for both popup animations, so onAnimationEnd has to tell the
 * slide-down apart from the slide-up. It does this with isUptoBootomAnimation.
 */
public class FragmentLotFinished extends Fragment implements Animation.AnimationListener {
    View createView;
    TextView mTextViewLotNumber, mTextViewAddress, mTextViewStaraPlanNo, mTextViewDate, mTextViewInstaller, mTextViewLockNo
            , mTextViewAgree, mTextViewCancel, mTextViewCancelInstaller, mTextViewAgreeInstaller, mTextViewInstallerComment
            , mTextViewDone;
    AppCompatEditText mAppCompatEditTextInstallerComment, mAppCompatEditTextResidentName;
    ImageView mImageViewResident, mImageViewInstaller, mImageViewInfoResidence, mImageViewInfoInstaller;
    /**
     * Holds the bitmap most recently taken from the signature pad. The Save listener of each
     * dialog overwrites it before writing it to disk and showing it.
     */
    Bitmap signatureBitmap;
    ArrayList<InstallationDetailsVO> mInstallationDetailsVOs;
    RelativeLayout mRelativeLayoutInstallerText;
    ListView mListViewInstallerText;
    SateListAdpater mSateListAdpater;
    NestedScrollView mNestedScrollView;
    CheckBox mCheckBoxAgreeResidence, mCheckBoxAgreeInstaller;
    /**
     * Holds only the activity's templates whose type is "1". It is filled once in onCreate and is
     * the source of mStringTexts.
     */
    ArrayList<VOGetTemplateItem> mVoGetTemplateItems;
    Button mButtonNextLot, mButtonSaveComplex;
    /**
     * Next Lot sets this to true and Save Complex sets it to false before validating. SaveLotinDB
     * reads it after a successful upload to choose the next screen.
     */
    boolean isNextLotClicked = false;
    boolean isWebServiceCalled = false;
    private MainActivity mActivity;
    private Utility mUtility;
    DBHelper mDbHelper;
    PreferenceHelper mPreferenceHelper;
    Retrofit retrofit;
    API service;
    /**
     * Comes from the "LockNotRequired" argument. The value "N" makes the resident name,
     * acknowledgement and signature mandatory and turns on the computed lock summary. Any other
     * value, including this empty default when there are no arguments, skips both.
     */
    String mLotNotRequired = "";
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    Button mButtonSavePopup;
    Button mButtonClearPopup;
    /**
     * The pad and its two buttons are looked up again each time a signature dialog opens, so these
     * fields always point at the newest dialog.
     */
    SignaturePad mSignaturePadPopup;
    /**
     * Set by addJpgSignatureToGallery once the JPEG is written. The resident file can also be set
     * by isValid to a blank image, and it is the file SaveLot uploads.
     */
    File photoOfResidentSignature, photoOfInstallerSignature;
    String strSendUserProfileImagePath = "";
    Animation mAnimationTopToBottom, mAnimationBottomToTop;
    /**
     * Index of the template shown as selected in the comment list. It starts at 0 and is reset to
     * 0 when Done falls back to the first template.
     */
    int intTextSelection = 0;
    /**
     * Parallel to mVoGetTemplateItems: entry i is the text of template i.
     */
    public String[] mStringTexts;
    /**
     * Set to true just before the slide-down starts, so that only the end of that animation hides
     * the list panel. It is cleared again in onAnimationEnd.
     */
    boolean isUptoBootomAnimation = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        this.mActivity = (MainActivity) getActivity();
        mUtility = new Utility(this.mActivity);
        mDbHelper = new DBHelper(this.mActivity);
        mPreferenceHelper = new PreferenceHelper(this.mActivity);
        mVoGetTemplateItems = new ArrayList<>();

        // The nested checks leave mVoGetTemplateItems empty when the activity has no template set.
        // The type is compared ignoring case.
        if (mActivity.mVoGetTemplate != null) {
            if (mActivity.mVoGetTemplate.getTemplates() != null) {
                if (mActivity.mVoGetTemplate.getTemplates().size() > 0) {
                    for (int intCount = 0; intCount < mActivity.mVoGetTemplate.getTemplates().size(); intCount++) {
                        if (mActivity.mVoGetTemplate.getTemplates().get(intCount).getTemplate_type().equalsIgnoreCase("1")) {
                            mVoGetTemplateItems.add(mActivity.mVoGetTemplate.getTemplates().get(intCount));
                        }
                    }
                }
            }
        }

        // The array is sized from the filtered list, so its indexes match. With no type "1"
        // templates it has length 0, and the comment list is never opened.
        mStringTexts = new String[mVoGetTemplateItems.size()];
        if (mVoGetTemplateItems != null && mVoGetTemplateItems.size() > 0) {
            for (int intCount = 0; intCount < mVoGetTemplateItems.size(); intCount++) {
                mStringTexts[intCount] = mVoGetTemplateItems.get(intCount).getTemplate_text();
            }
        }

        // Retrofit is built once per fragment. SaveLot creates the API service from it on each
        // save.
        retrofit = new Retrofit.Builder()
                .baseUrl(URLCLASS.MAIN_URL)
                .client(mUtility.getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        if (getArguments() != null) {
            mLotNotRequired = getArguments().getString("LockNotRequired");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        createView = inflater.inflate(R.layout.fragment_lot_finished, container, false);
        // Keeps the soft keyboard hidden when the form first appears.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mUtility.HideProgress();
        // These visibility and title changes on the activity's headers are undone in
        // onDestroyView. Keep the two lists in step.
        mActivity.mLinearLayoutHeader.setVisibility(View.GONE);
        mActivity.mRelativeLayoutNewHeader.setVisibility(View.VISIBLE);
        mActivity.mToolbarMain.setVisibility(View.GONE);
        mActivity.mTextViewMainTitle.setText(R.string.txt_lot_finished);
        mActivity.mImageViewBack.setVisibility(View.VISIBLE);
        mActivity.mTextViewSave.setVisibility(View.GONE);
        mTextViewLotNumber = (TextView) createView.findViewById(R.id.fragment_lot_finished_txt_lotnumber_data);
        mTextViewAddress = (TextView) createView.findViewById(R.id.fragment_lot_finished_txt_address_data);
        mTextViewStaraPlanNo = (TextView) createView.findViewById(R.id.fragment_lot_finished_txt_start_planno_data);
        mTextViewDate = (TextView) createView.findViewById(R.id.fragment_lot_finished_txt_date_data);
        mTextViewInstaller = (TextView) createView.findViewById(R.id.fragment_lot_finished_txt_installer_data);
        mTextViewLockNo = (TextView) createView.findViewById(R.id.fragment_lot_finished_txt_locktype_data);
        mTextViewInstallerComment = (TextView) createView.findViewById(R.id.fragment_lot_finished_txt_installer_comment);
        mAppCompatEditTextInstallerComment = (AppCompatEditText) createView.findViewById(R.id.fragment_lot_finished_txt_comment);
        mAppCompatEditTextResidentName = (AppCompatEditText) createView.findViewById(R.id.fragment_lot_finished_txt_resident_name);
        mImageViewResident = (ImageView) createView.findViewById(R.id.fragment_lot_finished_signature_image_resident);
        mImageViewInstaller = (ImageView) createView.findViewById(R.id.fragment_lot_finished_signature_image_installer);
        mRelativeLayoutInstallerText = (RelativeLayout) createView.findViewById(R.id.fragment_lot_finished_list_relative_list_roomtype);
        mTextViewDone = (TextView) createView.findViewById(R.id.fragment_lot_finished_list_txt_done);
        mListViewInstallerText = (ListView) createView.findViewById(R.id.fragment_lot_finished_list_listview_roomtype);
        mInstallationDetailsVOs = new ArrayList<>();
        mButtonNextLot = (Button) createView.findViewById(R.id.fragment_lot_finished_btn_nextlot);
        mButtonSaveComplex = (Button) createView.findViewById(R.id.fragment_lot_finished_txt_save_complex);
        mNestedScrollView = (NestedScrollView) createView.findViewById(R.id.fragment_lot_finished_nested_scrollView);
        mNestedScrollView.setNestedScrollingEnabled(true);
        mCheckBoxAgreeResidence = (CheckBox) createView.findViewById(R.id.fragment_lot_finished_cb_agree_residence);
        mCheckBoxAgreeInstaller = (CheckBox) createView.findViewById(R.id.fragment_lot_finished_cb_agree_installer);
        mImageViewInfoResidence = (ImageView) createView.findViewById(R.id.fragment_lot_finished_info_residence);
        mImageViewInfoInstaller = (ImageView) createView.findViewById(R.id.fragment_lot_finished_info_installer);
        // Both popup animations report to this fragment through the AnimationListener methods
        // below.
        mAnimationBottomToTop = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_bottom_to_up_new);
        mAnimationBottomToTop.setAnimationListener(this);
        mAnimationTopToBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_up_to_bottom_new);
        mAnimationTopToBottom.setAnimationListener(this);
        mActivity.setScrollingBehavior(true);
        // Must run after the views are found because it writes into them. onResume calls it again,
        // so a first show fills the fields twice.
        getDetails();
        mImageViewResident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignatureDialog("Resident");
            }
        });
        mImageViewInstaller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignatureDialog("Installer");
            }
        });

        this.mActivity.mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });

        // The flag is set before validation and upload, so SaveLotinDB sees the right value when
        // the asynchronous response arrives.
        mButtonNextLot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isNextLotClicked = true;
                if (isValid()) {
                    // Only the online path calls SaveLot. The offline path stores the lot locally
                    // and never contacts the server from this screen.
                    if (mUtility.haveInternet()) {
                        isWebServiceCalled = true;
                        SaveLot();
                    } else {
                        SaveLotinDBWithoutInternet();
                    }
                }
            }
        });

        mButtonSaveComplex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isNextLotClicked = false;
                if (isValid()) {
                    if (mUtility.haveInternet()) {
                        isWebServiceCalled = true;
                        SaveLot();
                    } else {
                        SaveLotinDBWithoutInternet();
                    }
                }
            }
        });

        // The popup decides the checkbox: Agree checks it and Cancel unchecks it. isValid then
        // reads the checkbox when the lot is "N".
        mImageViewInfoResidence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog openDialog = new Dialog(mActivity);
                mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                openDialog.setContentView(R.layout.agree_popup);
                mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                openDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mTextViewCancel = (TextView) openDialog.findViewById(R.id.agree_popup_txt_cancel);
                mTextViewAgree = (TextView) openDialog.findViewById(R.id.agree_popup_txt_agree);
                mTextViewCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCheckBoxAgreeResidence.setChecked(false);
                        openDialog.dismiss();
                    }
                });

                mTextViewAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCheckBoxAgreeResidence.setChecked(true);
                        openDialog.dismiss();
                    }
                });
                openDialog.show();
            }
        });

        mTextViewInstallerComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUtility.hideKeyboard();
                // Opening the list with an empty template array would show nothing, so the tap is
                // ignored then.
                if (mStringTexts.length > 0) {
                    ShowStateList();
                }
            }
        });

        mTextViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUtility.hideKeyboard();
                // Set before the animation starts so onAnimationEnd hides the panel at the end of
                // this slide-down.
                isUptoBootomAnimation = true;
                mRelativeLayoutInstallerText.startAnimation(mAnimationTopToBottom);

                // Fall back to the first template text when no comment was entered
                if (!mAppCompatEditTextInstallerComment.getText().toString().trim().equalsIgnoreCase("")) {
                } else {
                    // For example, a comment of "   " trims to empty, so the first template text
                    // is written and the radio selection goes back to row 0.
                    intTextSelection = 0;
                    mAppCompatEditTextInstallerComment.setText(mStringTexts[0]);
                }
            }
        });

        // Same pattern as the resident popup, but it drives the installer checkbox.
        mImageViewInfoInstaller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog openDialog = new Dialog(mActivity);
                mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                openDialog.setContentView(R.layout.agree_installer_popup);
                mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                openDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mTextViewCancelInstaller = (TextView) openDialog.findViewById(R.id.agree_popup_txt_installer_cancel);
                mTextViewAgreeInstaller = (TextView) openDialog.findViewById(R.id.agree_popup_txt_installer_agree);
                mTextViewCancelInstaller.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCheckBoxAgreeInstaller.setChecked(false);
                        openDialog.dismiss();
                    }
                });

                mTextViewAgreeInstaller.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCheckBoxAgreeInstaller.setChecked(true);
                        openDialog.dismiss();
                    }
                });
                openDialog.show();
            }
        });
        return createView;
    }

    // True when no lock images of this lot are still waiting to be synced
    public boolean isValidLot() {
        // Counts rows for this lot's server id whose sync flag is still 0. A null result from read
        // is treated the same as no pending rows. SaveLot uses the result to send a lock count of
        // "1" or "0".
        String strQuery = "SELECT * FROM " + DBHelper.mTableLockImages
                + " WHERE " + DBHelper.mFieldLockImages_SyncDone + " ='" + 0 + "'"
                + " AND " + DBHelper.mFieldLockImages_ServerLotId + " ='" + mActivity.mFieldLots_ServerLotID + "'";
        DataHolder mDataHolder = mDbHelper.read(strQuery);
        if (mDataHolder != null) {
            if (mDataHolder.get_Listholder().size() > 0) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public void ShowStateList() {
        // Shows the panel with the slide-up animation. A new adapter is attached on each open, so
        // the radio buttons reflect the current intTextSelection.
        mRelativeLayoutInstallerText.setVisibility(View.VISIBLE);
        mRelativeLayoutInstallerText.setAnimation(mAnimationBottomToTop);
        mSateListAdpater = new SateListAdpater();
        mListViewInstallerText.setAdapter(mSateListAdpater);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Also runs when the slide-up ends. The flag keeps that end from hiding the panel that
        // just appeared.
        if (isUptoBootomAnimation) {
            mRelativeLayoutInstallerText.setVisibility(View.GONE);
            isUptoBootomAnimation = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Opens a popup with a signature pad. Save writes the drawing to disk through
     * addJpgSignatureToGallery. Only if that succeeds is the bitmap shown on the resident image,
     * for "Resident", or the installer image, for any other value. The dialog closes in both
     * cases, and the method itself always returns true.
     */
    public boolean openSignatureDialog(final String signature_of) {
        final Dialog dialog = new Dialog(mActivity);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.raw_signature_popup);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSignaturePadPopup = (SignaturePad) dialog.findViewById(R.id.raw_singature_popup_signature_pad);
        mButtonSavePopup = (Button) dialog.findViewById(R.id.raw_singature_popup_save_button);
        mButtonClearPopup = (Button) dialog.findViewById(R.id.raw_singature_popup_clear_button);
        mSignaturePadPopup.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                // Signing and clearing both leave Save and Clear enabled, so an empty pad can
                // still be saved.
                mButtonSavePopup.setEnabled(true);
                mButtonClearPopup.setEnabled(true);
            }

            @Override
            public void onClear() {
                mButtonSavePopup.setEnabled(true);
                mButtonClearPopup.setEnabled(true);
            }
        });
        mButtonClearPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSignaturePadPopup.clear();
            }
        });
        mButtonSavePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes the pad's current drawing. The gallery call below decides which signature
                // file field receives it.
                signatureBitmap = mSignaturePadPopup.getSignatureBitmap();
                boolean result = addJpgSignatureToGallery(signatureBitmap, signature_of);
                if (result) {
                    dialog.dismiss();
                    if (signature_of.equalsIgnoreCase("Resident")) {
                        mImageViewResident.setImageBitmap(signatureBitmap);
                    } else {
                        mImageViewInstaller.setImageBitmap(signatureBitmap);
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        return true;
    }

    /**
     * For "N" lots, checks in order the resident name, the resident acknowledgement and the
     * resident signature file. The first one that fails shows an error and returns false. The name
     * is not trimmed, so a name of only spaces passes. For other lots it returns true after making
     * sure a resident signature file exists.
     */
    public boolean isValid() {
        if (mLotNotRequired.equalsIgnoreCase("N")) {
            if (mAppCompatEditTextResidentName.getText().toString().equalsIgnoreCase("") || mAppCompatEditTextResidentName.getText() == null) {
                mUtility.errorDialog("Please enter resident name.");
                return false;
            } else if (!mCheckBoxAgreeResidence.isChecked()) {
                mUtility.errorDialog("Please agree resident acknowledgement.");
                return false;
            } else if (photoOfResidentSignature == null) {
                mUtility.errorDialog("Please fill up resident sign.");
                return false;

            }
        } else {
            // Without a required lock, a blank image stands in for the resident signature
            if (photoOfResidentSignature == null) {
                // Inserts the blank drawable into the media store, then resolves it back to a file
                // path. This gives SaveLot a file to upload even though no one signed. It runs
                // only while photoOfResidentSignature is still null.
                Bitmap bitmapWhiteImage = ((BitmapDrawable) getResources().getDrawable(R.drawable.white_image)).getBitmap();
                Uri tempUri = null;
                tempUri = getImageUri(mActivity, bitmapWhiteImage);
                strSendUserProfileImagePath = getRealPathFromURI(tempUri);
                photoOfResidentSignature = new File(strSendUserProfileImagePath);
            }
        }
        return true;
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage saves the bitmap through the content resolver and returns a content URI as a
        // string, which is parsed here.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public String getRealPathFromURI(Uri uri) {
        // Reads the DATA column of the first row of the content URI to turn it into a filesystem
        // path.
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    public void SaveLot() {
        // Each scalar field is wrapped as a form-data text part. The resident name is sent in the
        // part named post_resident_email.
        service = retrofit.create(API.class);
        mUtility.ShowProgress(false);
        RequestBody post_lot_id = RequestBody.create(MediaType.parse("multipart/form-data"), mActivity.mFieldLots_ServerLotID);
        RequestBody post_installation_id = RequestBody.create(MediaType.parse("multipart/form-data"), mActivity.mFieldInstallations_ServerID);
        RequestBody post_lot_number = RequestBody.create(MediaType.parse("multipart/form-data"), mActivity.mFieldLots_LotNumber);
        RequestBody post_resident_email = RequestBody.create(MediaType.parse("multipart/form-data"), mAppCompatEditTextResidentName.getText().toString());
        RequestBody post_installer_comment = RequestBody.create(MediaType.parse("multipart/form-data"), mAppCompatEditTextInstallerComment.getText().toString());
        RequestBody post_auth_code = RequestBody.create(MediaType.parse("multipart/form-data"), mPreferenceHelper.getAuthCode());
        RequestBody post_email = RequestBody.create(MediaType.parse("multipart/form-data"), mPreferenceHelper.getEmail());
        RequestBody post_lock_count;
        // Sends "1" when isValidLot finds no unsynced lock images for this server lot, and "0"
        // when any remain.
        if (isValidLot()) {
            post_lock_count = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
        } else {
            post_lock_count = RequestBody.create(MediaType.parse("multipart/form-data"), "0");
        }

        // Needs a non-null resident file. isValid provides one on both of its branches before
        // SaveLot is reached.
        RequestBody images2 = RequestBody.create(MediaType.parse("multipart/form-data"), photoOfResidentSignature);
        MultipartBody.Part resi_signature_photo = MultipartBody.Part.createFormData("resi_signature_photo", photoOfResidentSignature.getName(), images2);

        // Java passes these by position, so the order must match the parameter order of
        // API.saveLot.
        Call<SaveLotVO> saveLot = service.saveLot(post_lot_id, post_installation_id, post_lot_number, post_auth_code, post_email, post_installer_comment, post_lock_count,
                post_resident_email, resi_signature_photo);
        // enqueue sends the request asynchronously. The progress dialog shown above is hidden in
        // both callbacks.
        saveLot.enqueue(new Callback<SaveLotVO>() {
            @Override
            public void onResponse(Call<SaveLotVO> call, Response<SaveLotVO> response) {
                SaveLotVO responseLotSave = response.body();
                mUtility.HideProgress();
                // A null body, as Retrofit gives for a non-success HTTP status, hides the progress
                // dialog and shows no message.
                if (responseLotSave != null) {
                    // On "1", the lot row is updated and the screen changes first. Then the
                    // installation row, found by its local id, receives the server's
                    // installation_lock_types value as its lock count.
                    if (responseLotSave.getSuccess().equalsIgnoreCase("1")) {
                        SaveLotinDB(responseLotSave.getPdf_url());
                        String whereClause = DBHelper.mFieldInstallations_InstallationsID + "=?";
                        String[] whereArgs = new String[]{mActivity.mFieldInstallations_InstallationsID};
                        ContentValues mContentValuesInstallationCount = new ContentValues();
                        mContentValuesInstallationCount.put(DBHelper.mFieldInstallations_LocksCount, responseLotSave.getInstallation_lock_types());
                        mDbHelper.updateRecord(DBHelper.mTableInstallations, mContentValuesInstallationCount, whereClause, whereArgs);
                    } else {
                        mUtility.errorDialog(responseLotSave.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<SaveLotVO> call, Throwable t) {
                mUtility.HideProgress();
                // The error dialog shows the throwable's own text, for example a timeout or a host
                // lookup error.
                mUtility.errorDialog(t.toString());
                t.printStackTrace();
            }
        });
    }

    /**
     * Marks the local lot row, found by its local id, as finished and synced. Both signature URLs
     * are blanked and the server's PDF URL is stored as the certificate. Next Lot clears the back
     * stack, flags isFromLotFinished and opens FragmentAddLots. Save Complex pushes
     * FragmentSaveComplexOptions instead. Any exception returns false and leaves the screen
     * unchanged.
     */
    public boolean SaveLotinDB(String pdfurl) {
        try {
            String whereClause = DBHelper.mFieldLots_LotID + "=?";
            String[] whereArgs = new String[]{mActivity.mFieldLots_LotID};
            ContentValues mContentValues = new ContentValues();
            mContentValues.put(DBHelper.mFieldLots_LotStatus, "1");
            mContentValues.put(DBHelper.mFieldLots_SyncDone, "1");
            mContentValues.put(DBHelper.mFieldLots_ResidentName, mAppCompatEditTextResidentName.getText().toString().trim());
            mContentValues.put(DBHelper.mFieldLots_OwnerSignatureURL, "");
            mContentValues.put(DBHelper.mFieldLots_InstallerSignatureURL, "");
            mContentValues.put(DBHelper.mFieldLots_LockComment, mAppCompatEditTextInstallerComment.getText().toString().trim());
            mContentValues.put(DBHelper.mFieldLots_CertificateURL, pdfurl);
            mDbHelper.updateRecord(DBHelper.mTableLots, mContentValues, whereClause, whereArgs);
            if (isNextLotClicked) {
                mActivity.isFromLotFinished = true;
                mActivity.removeAllFragmentFromBack();
                FragmentAddLots mFragmentAddLots = new FragmentAddLots();
                mActivity.replacesFragment(mFragmentAddLots, false, null, 0);
            } else {
                FragmentSaveComplexOptions mFragmentSaveComplexOptions = new FragmentSaveComplexOptions();
                mActivity.replacesFragment(mFragmentSaveComplexOptions, true, null, 0);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores the lot with sync flag 0. The owner signature URL holds the local absolute path of
     * the resident file, so a later sync can find it. Unlike the online path, the lot status is
     * not changed here. After the user confirms, it always opens FragmentAddLots, whichever button
     * was pressed.
     */
    public boolean SaveLotinDBWithoutInternet() {
        try {
            String whereClause = DBHelper.mFieldLots_LotID + "=?";
            String[] whereArgs = new String[]{mActivity.mFieldLots_LotID};
            ContentValues mContentValues = new ContentValues();
            mContentValues.put(DBHelper.mFieldLots_SyncDone, "0");
            mContentValues.put(DBHelper.mFieldLots_ResidentName, mAppCompatEditTextResidentName.getText().toString().trim());
            mContentValues.put(DBHelper.mFieldLots_OwnerSignatureURL, photoOfResidentSignature.getAbsolutePath());
            mContentValues.put(DBHelper.mFieldLots_InstallerSignatureURL, "");
            mContentValues.put(DBHelper.mFieldLots_LockComment, mAppCompatEditTextInstallerComment.getText().toString().trim());
            mContentValues.put(DBHelper.mFieldLots_CertificateURL, "");
            mDbHelper.updateRecord(DBHelper.mTableLots, mContentValues, whereClause, whereArgs);

            android.support.v7.app.AlertDialog.Builder mBuilder = new android.support.v7.app.AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle);
            mBuilder.setTitle(getResources().getString(R.string.app_name));
            // The dialog cannot be dismissed without pressing Ok, so the navigation in its handler
            // always runs.
            mBuilder.setCancelable(false);
            mBuilder.setMessage("No Internet connection. Please try again later when you have internet connection and tap on '!' icon to sync it to server.");
            mBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                    // Clears the back stack and sets isFromCurrentInstallations before
                    // FragmentAddLots is shown, so that screen starts fresh.
                    mActivity.removeAllFragmentFromBack();
                    mActivity.isFromCurrentInstallations = true;
                    FragmentAddLots mFragmentAddLots = new FragmentAddLots();
                    mActivity.replacesFragment(mFragmentAddLots, true, null, 1);
                }
            });
            mBuilder.show();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only REQUEST_EXTERNAL_STORAGE is handled. A grant does nothing more, and a denial or an
        // empty result shows a toast.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(mActivity, "Cannot write images to external storage", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the details each time the fragment returns to the foreground, for example
        // after the lot's data changed on another screen.
        mUtility.hideKeyboard();
        getDetails();
    }

    /**
     * Fills the installer name from preferences. It then reads the lot by local id, and the
     * installation by the lot's foreign key, into the text views. An exception, such as get(0) on
     * an empty result, is printed and stops the method, leaving whatever fields were already set.
     */
    public void getDetails() {
        mTextViewInstaller.setText(mPreferenceHelper.getFirstName() + " " + mPreferenceHelper.getLastName());
        DataHolder mDataHolderLots = new DataHolder();
        DataHolder mDataHolderInstallations = new DataHolder();
        DataHolder mDataHolderLock = new DataHolder();
        DataHolder mDataHolderLockType = new DataHolder();
        try {
            // The lot id is put into the SQL unquoted, so it must be a numeric string.
            String strSelectQuery = "select * from " + DBHelper.mTableLots + " where " + DBHelper.mFieldLots_LotID + "= " + mActivity.mFieldLots_LotID + ";";
            String strFkInstallationId = "";
            mDataHolderLots = mDbHelper.read(strSelectQuery);
            if (mDataHolderLots != null) {
                strFkInstallationId = mDataHolderLots.get_Listholder().get(0).get(DBHelper.mFieldLots_FkInstallationID);
                mTextViewLotNumber.setText(mDataHolderLots.get_Listholder().get(0).get(DBHelper.mFieldLots_LotNumber));
                mTextViewLockNo.setText(mDataHolderLots.get_Listholder().get(0).get(DBHelper.mFieldLots_LocksCount));
            }

            // If no lot row was read, strFkInstallationId stays "" and this query looks up an
            // empty id.
            strSelectQuery = "select * from " + DBHelper.mTableInstallations + " where " + DBHelper.mFieldInstallations_InstallationsID + " = '" + strFkInstallationId + "'";
            mDataHolderInstallations = mDbHelper.read(strSelectQuery);
            String strStreetaddress = "";
            String strStrataPlanNumber = "";
            String strCreatedDate = "";
            if (mDataHolderInstallations != null) {
                strStreetaddress = mDataHolderInstallations.get_Listholder().get(0).get(DBHelper.mFieldInstallations_BuidingAddress);
                strStrataPlanNumber = mDataHolderInstallations.get_Listholder().get(0).get(DBHelper.mFieldInstallations_StrataPlanNumber);
                strCreatedDate = mDataHolderInstallations.get_Listholder().get(0).get(DBHelper.mFieldInstallations_CreatedDate);
            }
            mTextViewAddress.setText(strStreetaddress);
            mTextViewStaraPlanNo.setText(strStrataPlanNumber);
            mTextViewDate.setText(strCreatedDate);

            // Without a stored lock count, build it from the new locks of this lot's rooms
            if (!mTextViewLockNo.getText().toString().equalsIgnoreCase("")) {
            } else if (mLotNotRequired.equalsIgnoreCase("N")) {
                // Sums installed counts of new locks (is-existing "0") in rooms of this lot,
                // grouped by lock type. For example, totals 3 for type A and 2 for type B build "3
                // X A,2 X B,". The trailing comma is then removed, giving "3 X A,2 X B".
                String strLockTypeCount = "";
                strSelectQuery = "select " + DBHelper.mFieldLockTypes_Name + ", SUM(" + DBHelper.mFieldLocks_NoLockInstalled + ") as lock_count from " + ""
                        + DBHelper.mTableLocks + " JOIN " + ""
                        + DBHelper.mTableLockTypes + " ON " + ""
                        + DBHelper.mTableLocks + "." + DBHelper.mFieldLocks_FkLockTypeID + " = " + ""
                        + DBHelper.mTableLockTypes + "." + DBHelper.mFieldLockTypes_LockTypeID
                        + " WHERE " + DBHelper.mTableLocks
                        + "." + DBHelper.mFieldLocks_IsExisting + " = '0' "
                        + "AND " + DBHelper.mFieldLocks_FkRoomID + " IN "
                        + "(SELECT " + DBHelper.mFieldRooms_RoomID + " FROM "
                        + DBHelper.mTableRooms + " WHERE " + DBHelper.mFieldRooms_FkLotID + " IN ("
                        + mActivity.mFieldLots_LotID + ")) GROUP BY " + DBHelper.mFieldLocks_FkLockTypeID;
                mDataHolderLockType = mDbHelper.read(strSelectQuery);
                if (mDataHolderLockType != null) {
                    if (mDataHolderLockType.get_Listholder().size() > 0) {
                        for (int intCount = 0; intCount < mDataHolderLockType.get_Listholder().size(); intCount++) {
                            String strCount = mDataHolderLockType.get_Listholder().get(intCount).get("lock_count");
                            strLockTypeCount = strLockTypeCount + strCount + " X "
                                    + mDataHolderLockType.get_Listholder().get(intCount).get(DBHelper.mFieldLockTypes_Name) + ",";
                        }

                        if (!strLockTypeCount.equalsIgnoreCase("")) {
                            StringBuilder str = new StringBuilder(strLockTypeCount);
                            // Removes only the single comma left by the last loop pass.
                            str.deleteCharAt(str.length() - 1);
                            strLockTypeCount = str.toString();
                            mTextViewLockNo.setText(strLockTypeCount);
                        } else {
                            mTextViewLockNo.setText("");
                        }
                    }
                }
            } else {
                // Lots that are not "N" show a blank lock field when none is stored.
                mTextViewLockNo.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public File getAlbumStorageDir(String albumName) {
        // Builds SecureWindow/<albumName> under the external storage root and creates any missing
        // parent folders. The File is returned even if the folders could not be made.
        File file = new File(Environment.getExternalStorageDirectory() + "/SecureWindow", albumName);
        if (!file.mkdirs()) {
            file.mkdirs();
        }
        return file;
    }

    public boolean saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        try {
            // Draws the signature onto a white ARGB copy. JPEG has no alpha channel, so
            // transparent areas are flattened onto white.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            OutputStream stream = new FileOutputStream(photo);
            // Writes at quality 80. Any failure, including an I/O error, is caught and returned as
            // false instead of the declared IOException.
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the signature under SecureWindow/LotFinished on external storage. The name joins the
     * installation and lot server ids with spaces removed, so "12" and "345" give
     * "12-345-residentsign.jpg". Signing again overwrites the same file. A failed write, or any
     * other signaturefor, returns false and leaves the signature field as it was.
     */
    public boolean addJpgSignatureToGallery(Bitmap signature, String signaturefor) {
        // On success, "Installer" stores its file in photoOfInstallerSignature and "Resident" in
        // photoOfResidentSignature. isValid and SaveLot read the resident one.
        if (signaturefor.equalsIgnoreCase("Installer")) {
            try {
                String stringExactFileName = mActivity.mFieldInstallations_ServerID + "-" + mActivity.mFieldLots_ServerLotID + "-installersign.jpg";
                stringExactFileName = stringExactFileName.replaceAll(" ", "");
                File photo = new File(getAlbumStorageDir("LotFinished"), stringExactFileName);
                if (saveBitmapToJPG(signature, photo)) {
                    photoOfInstallerSignature = photo;
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (signaturefor.equalsIgnoreCase("Resident")) {
            try {
                String stringExactFileName = mActivity.mFieldInstallations_ServerID + "-" + mActivity.mFieldLots_ServerLotID + "-residentsign.jpg";
                stringExactFileName = stringExactFileName.replaceAll(" ", "");
                File photo = new File(getAlbumStorageDir("LotFinished"), stringExactFileName);
                if (saveBitmapToJPG(signature, photo)) {
                    photoOfResidentSignature = photo;
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Undoes the header changes made in onCreateView so the next screen shows the main toolbar
        // again.
        super.onDestroyView();
        mActivity.mLinearLayoutHeader.setVisibility(View.VISIBLE);
        mActivity.mRelativeLayoutNewHeader.setVisibility(View.GONE);
        mActivity.mToolbarMain.setVisibility(View.VISIBLE);
        mActivity.mImageViewBack.setVisibility(View.GONE);
        mActivity.mTextViewSave.setVisibility(View.VISIBLE);
    }

    /**
     * Backs the comment list with mStringTexts. Tapping a row selects it, copies its text into the
     * comment field and redraws the radio buttons. Single choice is kept through intTextSelection,
     * not through the ListView's choice mode.
     */
    public class SateListAdpater extends BaseAdapter {

        @Override
        public int getCount() {
            return mStringTexts.length;
        }

        @Override
        public Object getItem(int i) {
            return mStringTexts[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            DataHolder mHolder;
            // Recycled rows keep their view holder in the tag, so the lookups happen only once per
            // inflated row.
            if (convertView == null) {
                mHolder = new DataHolder();
                convertView = mActivity.getLayoutInflater().inflate(R.layout.raw_roomtype_list, viewGroup, false);
                mHolder.mTextViewTitle = (TextView) convertView.findViewById(R.id.raw_state_list_txt_name);
                mHolder.mRadioButton = (RadioButton) convertView.findViewById(R.id.raw_state_list_radio_btn);
                convertView.setTag(mHolder);
            } else {
                mHolder = (DataHolder) convertView.getTag();
            }
            mHolder.mTextViewTitle.setText(mStringTexts[position]);

            // The checked state is set on every bind because recycled rows carry the state of the
            // row they showed before.
            if (intTextSelection == position) {
                mHolder.mRadioButton.setChecked(true);
            } else {
                mHolder.mRadioButton.setChecked(false);
            }
            // The listener is bound again on each bind so that it captures the position the
            // recycled row now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intTextSelection = position;
                    mAppCompatEditTextInstallerComment.setText(mStringTexts[position]);
                    mSateListAdpater.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Inside the adapter, this inner class shadows the imported helper DataHolder, so getView
         * refers to this row holder.
         */
        class DataHolder {
            TextView mTextViewTitle;
            RadioButton mRadioButton;
        }
    }
}
