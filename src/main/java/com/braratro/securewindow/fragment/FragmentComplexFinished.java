/*
 * Shows a summary of one finished installation, captures the installer's signature as a JPEG on
 * external storage, and reports the installation as finished to the server. onCreate must run
 * first, because it builds the helpers and the Retrofit service that onCreateView and
 * getInstallationDetails use. Both buttons set isConvertToPDF and then call SaveInstallation, and
 * its callback reads that flag to choose between the dashboard and the PDF screen. The signature
 * path is shared state: addJpgSignatureToGallery sets photoOfInstallerSignature, and
 * SaveInstallationinDB reads it after a successful server reply.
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
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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

public class FragmentComplexFinished extends Fragment
{
    /**
     * Set in onCreate. It supplies the installation and server IDs and the shared header views, so
     * every method here depends on the activity being a MainActivity.
     */
    private MainActivity mActivity;
    private Utility mUtility;

    View createView;
    TextView mTextViewAddress, mTextViewStaraPlanNo, mTextViewDate, mTextViewInstaller, mTextViewLockInstalledType;
    ImageView mImageViewSignatureInstaller;
    AppCompatEditText mAppCompatEditTextInstallerComment;
    Button mButtonCovertPDF, mButtonComplexFinished;
    NestedScrollView mNestedScrollView;

    DBHelper mDbHelper;
    PreferenceHelper mPreferenceHelper;

    // remote interface
    Retrofit retrofit;
    API service;

    /**
     * Read only inside the SaveInstallation callback. Each button sets it just before the call, so
     * the most recent press decides where navigation goes.
     */
    boolean isConvertToPDF = false;

    /**
     * Assigned only by addJpgSignatureToGallery, once the file is written. Until then it is null,
     * and SaveInstallationinDB stores an empty signature path.
     */
    File photoOfInstallerSignature;
    /**
     * The request code shared by verifyStoragePermissions and onRequestPermissionsResult. Results
     * that carry any other code are ignored.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * All three permissions are requested together, even though only write access decides whether
     * the signature can be saved.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    public FragmentComplexFinished()
    {
    }// constructor

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The cast fails at runtime if the fragment is attached to any other activity type.
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mDbHelper = new DBHelper(mActivity);
        mPreferenceHelper = new PreferenceHelper(mActivity);

        // retrofit instance
        retrofit = new Retrofit.Builder().baseUrl(URLCLASS.MAIN_URL).client(mUtility.getClient()).addConverterFactory(GsonConverterFactory.create()).build();
        // The service is built once per fragment instance and reused for every save request.
        service = retrofit.create(API.class);
    }// onCreate

    /**
     * Holds the last bitmap taken from the pad, so a save that was deferred for the permission
     * prompt can be repeated later.
     */
    Bitmap signatureBitmap;

    // signPad object declaration
    SignaturePad mSignaturePadPopup;
    /**
     * Reassigned on every openSignatureDialog call, so it always refers to the most recently
     * opened dialog's save button.
     */
    Button mButtonSavePopup;
    Button mButtonClearPopup;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The view is inflated without being attached, and the container only supplies layout
        // parameters.
        createView = inflater.inflate(R.layout.fragment_complex_finished, container, false);

        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // These header changes are undone in onDestroyView. Any view changed here must also be
        // restored there, or other screens keep this header.
        mActivity.mLinearLayoutHeader.setVisibility(View.GONE);
        mActivity.mRelativeLayoutNewHeader.setVisibility(View.VISIBLE);
        mActivity.mToolbarMain.setVisibility(View.GONE);
        mActivity.mTextViewMainTitle.setText(R.string.btn_complex_finished);
        mActivity.mImageViewBack.setVisibility(View.VISIBLE);
        mActivity.mTextViewSave.setVisibility(View.GONE);

        mTextViewAddress = (TextView) createView.findViewById(R.id.fragment_complex_finished_txt_address_data);
        mTextViewStaraPlanNo = (TextView) createView.findViewById(R.id.fragment_complex_finished_txt_start_planno_data);
        mTextViewDate = (TextView) createView.findViewById(R.id.fragment_complex_finished_txt_date_data);
        mTextViewInstaller = (TextView) createView.findViewById(R.id.fragment_complex_finished_txt_installer_data);
        mTextViewLockInstalledType = (TextView) createView.findViewById(R.id.fragment_complex_finished_txt_locktype_data);
        mImageViewSignatureInstaller = (ImageView) createView.findViewById(R.id.fragment_complex_finished_signature_image_installer);
        mAppCompatEditTextInstallerComment = (AppCompatEditText) createView.findViewById(R.id.fragment_complex_finished_txt_comment);
        mButtonCovertPDF = (Button) createView.findViewById(R.id.fragment_complex_finished_btn_nextlot);
        mButtonComplexFinished = (Button) createView.findViewById(R.id.fragment_complex_finished_txt_save_complex);
        mNestedScrollView = (NestedScrollView) createView.findViewById(R.id.fragment_complex_finished_nested_scrollView);
        mNestedScrollView.setNestedScrollingEnabled(true);


        // Runs during view creation, after the text views are bound, because it writes directly
        // into them.
        getInstallationDetails();

        // open popup for signature
        mImageViewSignatureInstaller.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openSignatureDialog();
            }
        });

        // onClick of back button
        mActivity.mImageViewBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mActivity.onBackPressed();
            }
        });

        // save the installation and open the PDF screen
        mButtonCovertPDF.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The flag must be set before SaveInstallation, because the asynchronous callback
                // reads it when the reply arrives.
                isConvertToPDF = true;
                if (mUtility.haveInternet())
                {
                    SaveInstallation();
                }
                else
                {
                    mUtility.errorDialog("There is no internet connection. Please try again later.");
                }
            }
        });
        mButtonComplexFinished.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With the flag false, a successful save returns to the dashboard instead of the
                // PDF screen.
                isConvertToPDF = false;
                if (mUtility.haveInternet())
                {
                    SaveInstallation();
                }
                else
                {
                    mUtility.errorDialog("There is no internet connection. Please try again later.");
                }
            }
        });
        return createView;
    }// onCreateView

    /* webservice to mark the installation as finished on the server*/
    public void SaveInstallation()
    {
        // The progress indicator stays up until either onResponse or onFailure hides it, so every
        // path through the callback must call HideProgress.
        mUtility.ShowProgress(false);

        // Each form part is a plain text body. The id comes from the activity's server ID, and
        // pdf_generate and technician_signed are always sent as "0" and "1".
        RequestBody id = RequestBody.create(MediaType.parse("multipart/form-data"), mActivity.mFieldInstallations_ServerID);
        RequestBody pdf_generate = RequestBody.create(MediaType.parse("multipart/form-data"), "0");
        RequestBody auth_code = RequestBody.create(MediaType.parse("multipart/form-data"), mPreferenceHelper.getAuthCode());
        RequestBody technician_signed = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
        // The part named offline carries the stored email address, not a flag.
        RequestBody offline = RequestBody.create(MediaType.parse("multipart/form-data"), mPreferenceHelper.getEmail());
        // The comment is read from the edit text at the moment of sending, so an empty field sends
        // an empty string.
        RequestBody technician_comment = RequestBody.create(MediaType.parse("multipart/form-data"), mAppCompatEditTextInstallerComment.getText().toString());

        Call<SaveLotVO> mCall = service.saveInstallation(id, pdf_generate, technician_comment, technician_signed, auth_code, offline);
        mCall.enqueue(new Callback<SaveLotVO>()
        {
            @Override
            public void onResponse(Call<SaveLotVO> call, Response<SaveLotVO> response)
            {
                mUtility.HideProgress();

                // body() is null when the HTTP status is not successful, which is why the null
                // check comes first.
                SaveLotVO mAddComplexDetails = response.body();

                // Success requires a body whose success value is "1", compared without regard to
                // case. Anything else falls through to the error branch.
                if (mAddComplexDetails != null && mAddComplexDetails.getSuccess().equalsIgnoreCase("1"))
                {
                    mUtility.errorDialog(mAddComplexDetails.getMessage());

                    // The local record is updated before navigation, storing the returned PDF URL
                    // together with whatever signature path exists at this point.
                    SaveInstallationinDB(mAddComplexDetails.getPdf_url());

                    // The activity flag is set only after a confirmed server success.
                    mActivity.isComplexFinished = true;

                    if (!isConvertToPDF)
                    {
                        FragmentDashboard mFragmentDashboard = new FragmentDashboard();
                        mActivity.replacesFragment(mFragmentDashboard, false, null, 0);
                    }
                    else
                    {
                        // The back stack is cleared before the PDF screen is shown, so going back
                        // from it does not return to this fragment.
                        mActivity.removeAllFragmentFromBack();

                        FragmentPDFSend mFragmentPDFSend = new FragmentPDFSend();
                        Bundle bundle = new Bundle();
                        // The PDF screen receives the server's URL under the key "pdf_url".
                        bundle.putString("pdf_url", mAddComplexDetails.getPdf_url());
                        mActivity.replacesFragment(mFragmentPDFSend, true, bundle, 0);
                    }
                }
                else
                {
                    // Shows the server's own message when a body exists, and otherwise the HTTP
                    // status message.
                    mUtility.errorDialog(mAddComplexDetails != null ? mAddComplexDetails.getMessage() : response.message());
                }
            }

            @Override
            public void onFailure(Call<SaveLotVO> call, Throwable t)
            {
                mUtility.HideProgress();
                // Transport failures such as a timeout or no route show the exception's text to
                // the user.
                mUtility.errorDialog(t.toString());
                t.printStackTrace();
            }
        });
    }// SaveInstallation

    /* method to update installation details in local database*/
    public boolean SaveInstallationinDB(String pdf)
    {
        try
        {
            // initialization of Contentvalues object
            ContentValues mContentValues = new ContentValues();

            // mark the installation as finished
            String[] whereArgs = {mActivity.mFieldInstallations_InstallationsID};
            // Stores "1" as the installation status in the row selected by the activity's
            // installation ID.
            mContentValues.put(mDbHelper.mFieldInstallations_InstallationStatus, "1");

            // add installer Signature image, empty when none was saved
            mContentValues.put(mDbHelper.mFieldInstallations_InstallerSignatureURL, photoOfInstallerSignature != null ? photoOfInstallerSignature.getAbsolutePath() : "");
            // Stores the PDF URL exactly as the server returned it. A null URL is stored as null.
            mContentValues.put(mDbHelper.mFieldInstallations_CertificateURL, pdf);

            // update table in local database
            mDbHelper.updateRecord(mDbHelper.mTableInstallations, mContentValues, mDbHelper.mFieldInstallations_InstallationsID + "=?", whereArgs);
            // Returns true once updateRecord returns, even if no row matched. false means an
            // exception was thrown and printed.
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // A denial, or an empty result array from a cancelled prompt, only shows a toast, and the
        // signature dialog stays open.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED))
        {
            Toast.makeText(mActivity, "Cannot write images to external storage", Toast.LENGTH_SHORT).show();
        }
        else if (requestCode == REQUEST_EXTERNAL_STORAGE && mButtonSavePopup != null)
        {
            // Granted: the save that asked for it runs again and writes the signature
            mButtonSavePopup.performClick();
        }
    }

    public File getAlbumStorageDir(String albumName)
    {
        // The path is the external storage root plus /SecureWindow/albumName, for example
        // /SecureWindow/ComplexFinished. mkdirs returns false when the folder already exists, and
        // the file object is returned either way.
        File file = new File(Environment.getExternalStorageDirectory() + "/SecureWindow", albumName);
        if (!file.mkdirs())
        {
            file.mkdirs();
        }
        return file;
    }

    public boolean saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException
    {
        try
        {
            // A new ARGB_8888 bitmap of the same size is filled with white and the signature is
            // drawn over it. JPEG keeps no alpha channel, so transparent pixels come out white
            // instead of black.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            OutputStream stream = new FileOutputStream(photo);
            // Compresses at quality 80 into the target file, overwriting any earlier file of the
            // same name. Any exception is printed and turns into a false result.
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.close();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    // method to open signature pop up
    public boolean openSignatureDialog()
    {
        // A new dialog is created on each tap, and the popup fields are rebound to its views.
        final Dialog mDialog = new Dialog(mActivity);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.raw_signature_popup);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mSignaturePadPopup = (SignaturePad) mDialog.findViewById(R.id.raw_singature_popup_signature_pad);
        mButtonSavePopup = (Button) mDialog.findViewById(R.id.raw_singature_popup_save_button);
        mButtonClearPopup = (Button) mDialog.findViewById(R.id.raw_singature_popup_clear_button);

        mSignaturePadPopup.setOnSignedListener(new SignaturePad.OnSignedListener()
        {
            @Override
            public void onStartSigning()
            {

            }

            // Both signing and clearing enable both buttons, so saving an empty pad is still
            // possible.
            @Override
            public void onSigned()
            {
                // update button states after signature operation is detected
                mButtonSavePopup.setEnabled(true);
                mButtonClearPopup.setEnabled(true);
            }

            @Override
            public void onClear()
            {
                // update button states after clearing signature
                mButtonSavePopup.setEnabled(true);
                mButtonClearPopup.setEnabled(true);
            }
        });
        mButtonClearPopup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSignaturePadPopup.clear();
            }
        });
        mButtonSavePopup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The bitmap is taken before the permission check, so a deferred save keeps the
                // pad's current image.
                signatureBitmap = mSignaturePadPopup.getSignatureBitmap();
                // Without the permission the user is asked first, and the write waits for the
                // answer (onRequestPermissionsResult)
                if (!verifyStoragePermissions(FragmentComplexFinished.this))
                {
                    return;
                }

                // check for successful write to storage
                if (addJpgSignatureToGallery(signatureBitmap))
                {
                    // dismiss the popup window
                    mDialog.dismiss();
                    // set thumbnail image after successful write;
                    mImageViewSignatureInstaller.setImageBitmap(signatureBitmap);
                }
                else
                {
                    // A failed write also closes the dialog, leaving the thumbnail and
                    // photoOfInstallerSignature unchanged.
                    mDialog.dismiss();
                }
            }
        });
        // open the dialog box
        mDialog.show();
        // Always returns true once the dialog is shown.
        return true;
    }

    public boolean addJpgSignatureToGallery(Bitmap bitmap)
    {
        // Stays false when saveBitmapToJPG returns false or getAlbumStorageDir throws.
        boolean result = false;
        try
        {
            // Named "<serverID>-installersign.jpg". Saving again for the same installation writes
            // to the same file. The field is set only once the write succeeds.
            File photo = new File(getAlbumStorageDir("ComplexFinished"), mActivity.mFieldInstallations_ServerID + "-installersign.jpg");
            result = saveBitmapToJPG(bitmap, photo);
            if (result)
            {
                photoOfInstallerSignature = photo;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    // get installation details from database
    public void getInstallationDetails()
    {
        // These holders are replaced by the read results. mSubLotDataHolder is never read
        // afterwards.
        DataHolder mDataHolder = new DataHolder();

        DataHolder mSubLotDataHolder = new DataHolder();
        try
        {
            DataHolder mDataHolderLockTypes;

            // Selects the installation row by the activity's installation ID, quoted as a string
            // literal.
            String selectQuery = "select * from " + mDbHelper.mTableInstallations + " where " + mDbHelper.mFieldInstallations_InstallationsID + "= '" + mActivity.mFieldInstallations_InstallationsID + "'";
            mDataHolder = mDbHelper.read(selectQuery);
            // Only the first row is shown. If there are no rows, the layout's default texts stay
            // in place.
            if (mDataHolder != null && mDataHolder.get_Listholder().size() != 0)
            {
                mTextViewAddress.setText(mDataHolder.get_Listholder().get(0).get(mDbHelper.mFieldInstallations_BuidingAddress));
                mTextViewStaraPlanNo.setText(mDataHolder.get_Listholder().get(0).get(mDbHelper.mFieldInstallations_StrataPlanNumber));
                mTextViewDate.setText(mDataHolder.get_Listholder().get(0).get(mDbHelper.mFieldInstallations_CreatedDate));
                // The installer name comes from stored preferences, not from the database row.
                mTextViewInstaller.setText(mPreferenceHelper.getFirstName() + " " + mPreferenceHelper.getLastName());

                // A non-empty stored lock count is shown as is. Only an empty value triggers the
                // per-lock-type query below.
                if (!mDataHolder.get_Listholder().get(0).get(mDbHelper.mFieldInstallations_LocksCount).equalsIgnoreCase(""))
                {
                    mTextViewLockInstalledType.setText(mDataHolder.get_Listholder().get(0).get(mDbHelper.mFieldInstallations_LocksCount));
                }
                else
                {
                    // no stored lock count: build "count X type" list from the installed locks
                    String mMultipleLock = "";

                    // Joins locks to lock types, rooms and lots for this installation, giving one
                    // row per lock type with its name and installed count.
                    String mLockQuery = "select " + mDbHelper.mFieldLockTypes_Name + ", " + mDbHelper.mFieldLocks_NoLockInstalled + " FROM (" + mDbHelper.mTableLocks + ") INNER JOIN " + mDbHelper.mTableLockTypes + " ON " + mDbHelper.mFieldLockTypes_LockTypeID + " = " + mDbHelper.mFieldLocks_FkLockTypeID + " INNER JOIN " + mDbHelper.mTableRooms + " ON " + mDbHelper.mFieldRooms_RoomID + " = " + mDbHelper.mFieldLocks_FkRoomID + " INNER JOIN " + mDbHelper.mTableLots + " ON " + mDbHelper.mFieldLots_LotID + " = " + mDbHelper.mFieldRooms_FkLotID + " WHERE " + mDbHelper.mFieldLots_FkInstallationID + " = " + mActivity.mFieldInstallations_InstallationsID + " GROUP BY " + mDbHelper.mFieldLockTypes_LockTypeID;

                    mDataHolderLockTypes = mDbHelper.read(mLockQuery);
                    if (mDataHolderLockTypes != null && mDataHolderLockTypes.get_Listholder().size() > 0)
                    {
                        for (int j = 0; j < mDataHolderLockTypes.get_Listholder().size(); j++)
                        {
                            // The count is read by the literal column key "no_lock_installed", not
                            // by the helper's field name.
                            String mNoLockInstalled = mDataHolderLockTypes.get_Listholder().get(j).get("no_lock_installed");
                            // Each row adds "count X name,". For example, rows (2, A) and (3, B)
                            // give "2 X A,3 X B,".
                            mMultipleLock = mMultipleLock + mNoLockInstalled + " X " + mDataHolderLockTypes.get_Listholder().get(j).get(mDbHelper.mFieldLockTypes_Name) + ",";
                        }// for

                        if (!mMultipleLock.equalsIgnoreCase(""))
                        {
                            StringBuilder sb = new StringBuilder(mMultipleLock);
                            // Removing the last character drops the trailing comma, turning "2 X
                            // A,3 X B," into "2 X A,3 X B".
                            sb.deleteCharAt(mMultipleLock.length() - 1);
                            mMultipleLock = sb.toString();
                        }
                        else
                        {
                            mTextViewLockInstalledType.setText("");
                        }
                        mTextViewLockInstalledType.setText(mMultipleLock);
                    }// if
                }// else
            }// if
        }// try
        catch (Exception e)
        {
            // Any exception during reading or display is shown to the user as its text, and fields
            // already filled stay filled.
            mUtility.errorDialog(e.toString());
        }// catch
    }// getInstallationDetails

    // checks for read/write permission and requests if permission is not present; true when it is
    public static boolean verifyStoragePermissions(Fragment fragment)
    {
        // Only write access is checked, but all three permissions in PERMISSIONS_STORAGE are
        // requested together. The fragment asks, so that the answer comes back to it.
        int permission = ActivityCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When write access is missing, the prompt is started and false is returned at once. The
        // caller must stop and wait for onRequestPermissionsResult.
        if (permission != PackageManager.PERMISSION_GRANTED)
        {
            // We don't have permission so prompt the user
            fragment.requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /* Convert Lock Type ID to Name*/
    public String getLockTypeName(String mLockTypeId)
    {
        DataHolder mLocktTypeHolder = new DataHolder();
        // Looks up the lock type row by its ID, quoted as a string literal.
        String mSelectQuery = "select * from " + mDbHelper.mTableLockTypes + " where " + mDbHelper.mFieldLockTypes_LockTypeID + " ='" + mLockTypeId + "'";
        mLocktTypeHolder = mDbHelper.read(mSelectQuery);
        if (mLocktTypeHolder != null)
        {
            // Returns the name column of the first matching row. It returns null only when read
            // itself returns null.
            return mLocktTypeHolder.get_Listholder().get(0).get(mDbHelper.mFieldLockTypes_Name);
        }
        return null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Restores the activity header that onCreateView changed, so the next screen shows the
        // normal toolbar and save text.
        mActivity.mLinearLayoutHeader.setVisibility(View.VISIBLE);
        mActivity.mRelativeLayoutNewHeader.setVisibility(View.GONE);
        mActivity.mToolbarMain.setVisibility(View.VISIBLE);
        mActivity.mImageViewBack.setVisibility(View.GONE);
        mActivity.mTextViewSave.setVisibility(View.VISIBLE);
    }
}
