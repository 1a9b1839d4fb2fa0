/*
 * Lets an installer record an outstanding action: a pending apartment number, a comment and an
 * optional drawn signature, which are posted to the server and then written to the local
 * installations table. onCreate builds the Retrofit service, and onCreateView switches the host
 * activity's header, binds the views and wires the clicks. Save runs isValid, then the
 * connectivity check, then SaveInstallation; its success callback calls SaveInstallationinDB and
 * moves to the dashboard. Tapping the signature image opens a popup whose save button writes a
 * JPEG to external storage and sets photoOfInstallerSignature, which SaveInstallationinDB later
 * stores as a path; the file itself is not among the parts sent. onDestroyView undoes the header
 * changes made in onCreateView.
 */
package com.braratro.securewindow.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.braratro.securewindow.MainActivity;
import com.braratro.securewindow.R;
import com.braratro.securewindow.helper.DBHelper;
import com.braratro.securewindow.helper.PreferenceHelper;
import com.braratro.securewindow.helper.URLCLASS;
import com.braratro.securewindow.helper.Utility;
import com.braratro.securewindow.interfaces.API;
import com.braratro.securewindow.vo.SaveLotVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FragmentOutstandingAction extends Fragment {

    /**
     * Built once in onCreate and used only by SaveInstallation; both depend on mUtility already
     * existing.
     */
    Retrofit retrofit;
    API service;

    private MainActivity mActivity;
    private Utility mUtility;
    DBHelper mDbHelper;
    PreferenceHelper mPreferenceHelper;

    View createView;

    AppCompatEditText mAppCompatEditTextLotNumber, mAppCompatEditTextComment;
    ImageView mImageViewInstallerSignature;
    Button mButtonCovertSave;
    Spinner mSpinnerPendingLots;

    String mStringPendingLots = "";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if another activity hosts this fragment, and every
        // header change below relies on MainActivity's public view fields.
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mDbHelper = new DBHelper(mActivity);
        mPreferenceHelper = new PreferenceHelper(mActivity);

        // Gson parses each reply into the type declared by API, here SaveLotVO for
        // saveInstallation.
        retrofit = new Retrofit.Builder().baseUrl(URLCLASS.MAIN_URL).client(mUtility.getClient()).addConverterFactory(GsonConverterFactory.create()).build();
        service = retrofit.create(API.class);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        createView = inflater.inflate(R.layout.fragment_outstanding_action, container, false);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Clears any progress indicator still showing from the previous screen.
        mUtility.HideProgress();

        // Each of these visibility changes is reversed in onDestroyView, except the title text,
        // which is left as set here.
        mActivity.mLinearLayoutHeader.setVisibility(View.GONE);
        mActivity.mRelativeLayoutNewHeader.setVisibility(View.VISIBLE);
        mActivity.mToolbarMain.setVisibility(View.GONE);
        mActivity.mTextViewMainTitle.setText(R.string.txt_outstanding_action);
        mActivity.mImageViewBack.setVisibility(View.VISIBLE);
        mActivity.mTextViewSave.setVisibility(View.GONE);
        mActivity.setScrollingBehavior(true);

        // Binding views
        mAppCompatEditTextLotNumber = (AppCompatEditText) createView.findViewById(R.id.fragment_outstanding_action_txt_lotnumber);
        mAppCompatEditTextComment = (AppCompatEditText) createView.findViewById(R.id.fragment_outstanding_action_txt_comment);
        mImageViewInstallerSignature = (ImageView) createView.findViewById(R.id.fragment_outstanding_action_signature_image_installer);
        mButtonCovertSave = (Button) createView.findViewById(R.id.fragment_outstanding_action_btn_save);
        mClearButtonInstaller = (Button) createView.findViewById(R.id.clear_button_installer);
        mSaveButtonInstaller = (Button) createView.findViewById(R.id.save_button_installer);
        mSignaturePadInstaller = (SignaturePad) createView.findViewById(R.id.signature_pad_installer);

        // adding clicks
        mImageViewInstallerSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignatureDialog();
            }
        });

        // The back image belongs to the activity, so this listener replaces whichever one an
        // earlier screen set.
        mActivity.mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        //adding clicks
        mButtonCovertSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs before the network check, so empty fields are reported even when
                // offline, and nothing is sent unless both pass.
                if (isValid()) {
                    if (mUtility.haveInternet()) {
                        SaveInstallation();
                    } else {
                        mUtility.errorDialog("There is no internet connection. Please try again later.");
                    }
                }
            }
        });

        return createView;

    } //ends onCreateView

    /**
     * Only the first empty field is reported, lot number before comment; trim makes whitespace
     * count as empty, so "  " fails. A signature is not required.
     */
    public boolean isValid() {
        if (mAppCompatEditTextLotNumber.getText().toString().trim().equalsIgnoreCase("")) {
            mUtility.errorDialog("Please enter pending Appartment Number.");
            return false;
        } else if (mAppCompatEditTextComment.getText().toString().trim().equalsIgnoreCase("")) {
            mUtility.errorDialog("Please enter Comment.");
            return false;
        }
        return true;
    } // ends isValid


    /**
     * The popup views are fields rather than locals so onRequestPermissionsResult can reach
     * mButtonSavePopup and replay the save.
     */
    Bitmap signatureBitmap;
    SignaturePad mSignaturePadPopup;
    Button mButtonSavePopup, mButtonClearPopup;

    /**
     * Each call builds a new dialog and rebinds the popup fields to it, so they always refer to
     * the latest popup; the result is always true.
     */
    public boolean openSignatureDialog() {

        final Dialog openDialog = new Dialog(mActivity);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        openDialog.setContentView(R.layout.raw_signature_popup);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        openDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // binding views
        mSignaturePadPopup = (SignaturePad) openDialog.findViewById(R.id.raw_singature_popup_signature_pad);
        mButtonSavePopup = (Button) openDialog.findViewById(R.id.raw_singature_popup_save_button);
        mButtonClearPopup = (Button) openDialog.findViewById(R.id.raw_singature_popup_clear_button);

        // adding listeners
        mSignaturePadPopup.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {
                // Both buttons become enabled once anything is drawn or the pad is cleared.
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
                // Taken before the permission check; after a grant, the replayed click reads the
                // pad again.
                signatureBitmap = mSignaturePadPopup.getSignatureBitmap();
                // Without the permission the user is asked first, and the write waits for the
                // answer (onRequestPermissionsResult).
                if (!verifyStoragePermissions(FragmentOutstandingAction.this)) {
                    return;
                }
                // If the write fails, the dialog still closes, the image is left unchanged and
                // photoOfInstallerSignature keeps any earlier file.
                if (addJpgSignatureToGallery(signatureBitmap)) {
                    openDialog.dismiss();
                    mImageViewInstallerSignature.setImageBitmap(signatureBitmap);
                } else {
                    openDialog.dismiss();
                }
            }
        });

        openDialog.show();
        return true;
    }

    /**
     * Shows progress, wraps each value as a text part and enqueues the call asynchronously; both
     * callbacks hide the progress again.
     */
    public void SaveInstallation() {
        mUtility.ShowProgress(false);
        // The server ID is read from the host activity, while the local update in
        // SaveInstallationinDB matches on the activity's separate InstallationsID.
        RequestBody InstallationID = RequestBody.create(MediaType.parse("multipart/form-data"), mActivity.mFieldInstallations_ServerID);
        RequestBody mAppartmentNumber = RequestBody.create(MediaType.parse("multipart/form-data"), mAppCompatEditTextLotNumber.getText().toString());
        RequestBody AuthCode = RequestBody.create(MediaType.parse("multipart/form-data"), mPreferenceHelper.getAuthCode());
        // The request sends status "1", while SaveInstallationinDB writes "2" into the local row.
        RequestBody mInstallationStatus = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
        RequestBody mEmail = RequestBody.create(MediaType.parse("multipart/form-data"), mPreferenceHelper.getEmail());
        RequestBody mComment = RequestBody.create(MediaType.parse("multipart/form-data"), mAppCompatEditTextComment.getText().toString());

        // Retrofit on Android runs these callbacks on the main thread, so they can touch views and
        // dialogs directly.
        service.saveInstallation(InstallationID, mAppartmentNumber, mComment, mInstallationStatus, AuthCode, mEmail).enqueue(new Callback<SaveLotVO>() {
            @Override
            public void onResponse(Call<SaveLotVO> call, Response<SaveLotVO> response) {
                mUtility.HideProgress();
                // The body is null for non-2xx or unparsable replies; then the HTTP status message
                // is shown.
                SaveLotVO mSaveLotVO = response.body();
                if (mSaveLotVO != null) {
                    if (mSaveLotVO.getSuccess().equalsIgnoreCase("1")) {
                        // The server's message is shown even on success, and navigation then
                        // follows whatever SaveInstallationinDB returns.
                        mUtility.errorDialog(mSaveLotVO.getMessage());

                        // The returned PDF URL is stored locally as the certificate URL.
                        SaveInstallationinDB(mSaveLotVO.getPdf_url());
                        FragmentDashboard fragment = new FragmentDashboard();
                        mActivity.replacesFragment(fragment, false, null, 0);
                    } else {
                        mUtility.errorDialog(mSaveLotVO.getMessage());
                    }
                } else {
                    // Falls back to the HTTP status text, e.g. a 500 reply shows its reason
                    // phrase.
                    mUtility.errorDialog(response.message());
                }
            }

            @Override
            public void onFailure(Call<SaveLotVO> call, Throwable t) {
                mUtility.HideProgress();
                // The dialog shows the exception's class and message, e.g. when the host cannot be
                // reached.
                mUtility.errorDialog(t.toString());
                t.printStackTrace();
            }
        });
    }

    /**
     * Reads photoOfInstallerSignature, which only addJpgSignatureToGallery sets; if no signature
     * was saved, an empty signature path is stored.
     */
    public boolean SaveInstallationinDB(String pdfUrl) {
        try {
            // Selection arguments for the "=?" placeholder in the update below; only rows with
            // this local installation ID change.
            String mInstallation_InstallationID[] = {mActivity.mFieldInstallations_InstallationsID};
            ContentValues initialValues = new ContentValues();
            initialValues.put(mDbHelper.mFieldInstallations_InstallationStatus, "2");
            initialValues.put(mDbHelper.mFieldInstallations_InstallerSignatureURL, photoOfInstallerSignature != null ? photoOfInstallerSignature.getAbsolutePath() : "");
            initialValues.put(mDbHelper.mFieldInstallations_CertificateURL, pdfUrl);
            initialValues.put(mDbHelper.mFieldInstallations_Comment, mAppCompatEditTextComment.getText().toString());
            initialValues.put(mDbHelper.mFieldInstallations_NoPendingLots, mAppCompatEditTextLotNumber.getText().toString());
            mDbHelper.updateRecord(mDbHelper.mTableInstallations, initialValues, mDbHelper.mFieldInstallations_InstallationsID + "=?", mInstallation_InstallationID);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /************** Starting Save Image From Signature Pad *****************/

    private Button mSaveButtonInstaller, mClearButtonInstaller;
    private SignaturePad mSignaturePadInstaller;

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; other request codes
     * fall through the switch untouched.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // grantResults is empty when the request is cancelled, which is treated as a
                // denial.
                // Granted: the save that asked for it runs again and writes the signature.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Replaying the click re-enters the popup save listener, which now passes the
                    // permission check and writes the file; with no popup opened yet, nothing is
                    // replayed.
                    if (mButtonSavePopup != null)
                        mButtonSavePopup.performClick();
                } else
                    Toast.makeText(mActivity, "Cannot write images to external storage", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set only by addJpgSignatureToGallery after a successful write, and read by
     * SaveInstallationinDB.
     */
    File photoOfInstallerSignature;

    /**
     * Resolves to <external storage>/SecureWindow/<albumName>, e.g.
     * .../SecureWindow/ComplexFinished. mkdirs returns false both when the folder already exists
     * and when creation fails, so it is tried once more; the File is returned either way, and a
     * real failure shows up when the stream is opened.
     */
    public File getAlbumStorageDir(String albumName) {
        File file = new File(Environment.getExternalStorageDirectory() + "/SecureWindow", albumName);
        if (!file.mkdirs()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * JPEG has no alpha, so the signature is drawn over an opaque white ARGB_8888 copy of the same
     * size; transparent pad pixels then come out white rather than black. The image is written at
     * quality 80, and any exception gives false.
     */
    public boolean saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        try {
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            OutputStream stream = new FileOutputStream(photo);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * One file per server ID, overwritten on each new signature; false means nothing usable was
     * written.
     */
    public boolean addJpgSignatureToGallery(Bitmap signature) {

        boolean result = false;
        try {
            // One file per installation, e.g. ServerID "42" gives "42-installersign.jpg"; signing
            // again overwrites it. The field is set only once the write succeeds.
            File photo = new File(getAlbumStorageDir("ComplexFinished"), mActivity.mFieldInstallations_ServerID + "-installersign.jpg");
            result = saveBitmapToJPG(signature, photo);
            if (result)
                photoOfInstallerSignature = photo;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Returns true only if the permission is already held; otherwise it starts the system prompt
     * and returns false at once, and the answer arrives later in onRequestPermissionsResult.
     * Taking the fragment rather than the activity sends that callback to the fragment.
     */
    public static boolean verifyStoragePermissions(Fragment fragment) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(fragment.getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user; the fragment asks, so that the answer comes back to it
            fragment.requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onDestroyView() {
        // Restores the headers hidden or shown in onCreateView so the next screen finds the
        // default layout.
        super.onDestroyView();
        mActivity.mLinearLayoutHeader.setVisibility(View.VISIBLE);
        mActivity.mRelativeLayoutNewHeader.setVisibility(View.GONE);
        mActivity.mToolbarMain.setVisibility(View.VISIBLE);
        mActivity.mImageViewBack.setVisibility(View.GONE);
        mActivity.mTextViewSave.setVisibility(View.VISIBLE);
    }
}
