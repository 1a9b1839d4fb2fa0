/*
 * Shows an installation's exported schedule PDF in a WebView and lets the user email it to a list
 * of addresses. When the view is created, it swaps the host activity's headers. If the device is
 * online, it then posts the stored email, auth code and the activity's current installation server
 * ID to the export endpoint. A successful response carries a PDF URL, which is loaded through an
 * embedded online viewer and saved into the installations table. The mail icon opens a dialog
 * where the add button, or typing a trailing comma, appends a validated address to
 * mArrayListEmail; the inner adapter lists these and lets the user delete them. Send joins the
 * list with commas and posts it, and onDestroyView restores the headers.
 */
package com.braratro.securewindow.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braratro.securewindow.MainActivity;
import com.braratro.securewindow.R;
import com.braratro.securewindow.helper.DBHelper;
import com.braratro.securewindow.helper.PreferenceHelper;
import com.braratro.securewindow.helper.URLCLASS;
import com.braratro.securewindow.helper.Utility;
import com.braratro.securewindow.interfaces.API;
import com.braratro.securewindow.view.ProgressHUD;
import com.braratro.securewindow.vo.SaveLotVO;
import com.braratro.securewindow.vo.SendPDFVO;
import com.braratro.securewindow.vo.VOGetExportCertificate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FragmentExportCertificate extends Fragment
{
    /**
     * Host activity, cast in onCreate. The fragment toggles its header views and reads its current
     * installation server ID, so it must be attached to MainActivity.
     */
    MainActivity mActivity;
    View createView;
    /**
     * Loading dialog owned by MyWebChromeClient; it stays null until the first page progress below
     * 100 is reported.
     */
    ProgressHUD mProgressHUD;

    WebView mWebViewCertificate;

    Utility mUtility;
    Retrofit retrofit;
    API service;
    DBHelper mDbHelper;
    PreferenceHelper mPreferenceHelper;
    ProgressBar mProgressBarLoading;

    RecyclerView mRecyclerViewEmail;
    /**
     * Addresses staged for sending. The dialog listeners, the adapter and SendExportedPDF all
     * share this list, and it is cleared each time the dialog opens or is cancelled.
     */
    ArrayList<String> mArrayListEmail;
    ImageView mImageViewAdd;
    /**
     * These dialog views are reassigned every time the mail dialog opens, so the adapter's delete
     * handler always works on the most recently opened dialog.
     */
    TextView mTextViewEmailText, mTextViewSend, mTextViewCancel;
    AppCompatEditText mAppCompatEditTextEmail;
    RecyclerViewAdapterEmail mRecyclerViewAdapterEmail;

    /**
     * Comma-joined address string, rebuilt from empty by each call to SendExportedPDF.
     */
    String email_ids = "";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mDbHelper = new DBHelper(mActivity);
        mPreferenceHelper = new PreferenceHelper(mActivity);

        // Built once per fragment creation, using the base URL and HTTP client supplied by Utility
        // plus Gson conversion. Both network calls go through the generated API proxy held in
        // service.
        retrofit = new Retrofit.Builder().baseUrl(URLCLASS.MAIN_URL).client(mUtility.getClient()).addConverterFactory(GsonConverterFactory.create()).build();
        service = retrofit.create(API.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        createView = inflater.inflate(R.layout.fragment_export_certificate, container, false);
        // Hides the main header and toolbar and shows the secondary header with back and mail
        // icons. onDestroyView reverses each of these settings.
        mActivity.mLinearLayoutHeader.setVisibility(View.GONE);
        mActivity.mRelativeLayoutNewHeader.setVisibility(View.VISIBLE);
        mActivity.mToolbarMain.setVisibility(View.GONE);

        mActivity.mImageViewBack.setVisibility(View.VISIBLE);
        mActivity.mTextViewSave.setVisibility(View.GONE);
        mActivity.mImageViewMail.setVisibility(View.VISIBLE);
        mActivity.mTextViewMainTitle.setText("Export PDF/Certificate");

        mWebViewCertificate = (WebView) createView.findViewById(R.id.fragment_export_certificate_webview);
        mArrayListEmail = new ArrayList<>();



        // The export is requested only once per view creation. When offline, only an error dialog
        // appears, the WebView stays empty and there is no retry.
        if (mUtility.haveInternet())
        {
            ExportSchedule();
        }
        else
        {
            mUtility.errorDialog("No internet connection. Please try again later.");
        }

        // These listeners are set on activity-owned views, so they replace whatever listener an
        // earlier screen left there.
        mActivity.mImageViewBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mActivity.onBackPressed();
            }
        });

        mActivity.mImageViewMail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Every opening starts from an empty list, so addresses added in an earlier dialog
                // are not carried over.
                mArrayListEmail.clear();
                final Dialog openDialog = new Dialog(mActivity);
                mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                openDialog.setContentView(R.layout.pdf_send_popup);
                mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                // The dialog fills the screen width and wraps its content in height.
                openDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                mAppCompatEditTextEmail = (AppCompatEditText) openDialog.findViewById(R.id.pdf_send_popup_email_input);
                mTextViewCancel = (TextView) openDialog.findViewById(R.id.pdf_send_popup_cancel);
                mTextViewSend = (TextView) openDialog.findViewById(R.id.pdf_send_popup_send);
                mImageViewAdd = (ImageView) openDialog.findViewById(R.id.pdf_send_popup_addemail);
                mRecyclerViewEmail = (RecyclerView) openDialog.findViewById(R.id.pdf_send_popup_recyclerview);
                mTextViewEmailText = (TextView) openDialog.findViewById(R.id.pdf_send_popup_text);


                mRecyclerViewAdapterEmail = new RecyclerViewAdapterEmail();
                mRecyclerViewEmail.setLayoutManager(new LinearLayoutManager(mActivity));
                mRecyclerViewEmail.setAdapter(mRecyclerViewAdapterEmail);

                // Always true here because the list was just cleared, so the dialog opens with the
                // list caption hidden and Send disabled and greyed.
                if (mArrayListEmail.size() == 0)
                {
                    mTextViewEmailText.setVisibility(View.GONE);
                    mTextViewSend.setEnabled(false);
                    mTextViewSend.setTextColor(getResources().getColor(R.color.tab_bar_text));
                }

                mTextViewCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mTextViewCancel.setTextColor(getResources().getColor(R.color.blue_darkest));
                        openDialog.dismiss();
                        mArrayListEmail.clear();
                    }
                });

                mImageViewAdd.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The add button validates the raw field text. On failure the list is
                        // unchanged and the field takes focus again.
                        if (!mUtility.isValidEmail(mAppCompatEditTextEmail.getText().toString()))
                        {
                            mUtility.errorDialog("Please enter valid email id.");
                            mAppCompatEditTextEmail.requestFocus();
                        }
                        else
                        {
                            mArrayListEmail.add(mAppCompatEditTextEmail.getText().toString());
                            // Only the first address added flips the caption and Send to active;
                            // later additions find the caption already visible and skip this
                            // block.
                            if (mArrayListEmail.size() != 0 && mTextViewEmailText.getVisibility() == View.GONE)
                            {
                                mTextViewEmailText.setVisibility(View.VISIBLE);
                                mTextViewSend.setEnabled(true);
                                mTextViewSend.setTextColor(getResources().getColor(R.color.white));
                            }
                            mRecyclerViewAdapterEmail.notifyDataSetChanged();
                            // Clearing the field makes the watcher below run with empty text,
                            // which it ignores.
                            mAppCompatEditTextEmail.setText("");
                        }
                    }
                });

                mAppCompatEditTextEmail.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        // Typing any character enables the add button. Lengths of one or two then
                        // disable it again, so it is only usable from three characters up.
                        if (s.length() != 0)
                        {

                            mImageViewAdd.setEnabled(true);
                            if (s.length() > 2)
                            {
                                // A trailing comma adds the typed address to the list
                                if (s.toString().substring(s.toString().length() - 1, s.toString().length()).equals(","))
                                {
                                    String str = s.toString().substring(0, s.toString().length() - 1);
                                    if (!mUtility.isValidEmail(str))
                                    {
                                        mUtility.errorDialog("Please enter valid email id.");
                                        mAppCompatEditTextEmail.requestFocus();
                                    }
                                    else
                                    {
                                        mArrayListEmail.add(str);
                                        if (mArrayListEmail.size() != 0 && mTextViewEmailText.getVisibility() == View.GONE)
                                        {
                                            mTextViewEmailText.setVisibility(View.VISIBLE);
                                            mTextViewSend.setEnabled(true);
                                            mTextViewSend.setTextColor(getResources().getColor(R.color.white));
                                        }
                                        mRecyclerViewAdapterEmail.notifyDataSetChanged();
                                        // Resetting the text inside the watcher re-enters
                                        // onTextChanged with length 0, which does nothing, so the
                                        // handler does not loop.
                                        mAppCompatEditTextEmail.setText("");
                                        // After a comma entry the add button stays off until the
                                        // field again holds more than two characters.
                                        mImageViewAdd.setEnabled(false);
                                    }
                                }
                            }
                            else
                            {
                                mImageViewAdd.setEnabled(false);
                            }

                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {

                    }
                });

                mTextViewSend.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Connectivity is checked before the list. On either error the dialog
                        // stays open so the user can try again.
                        if (mUtility.haveInternet())
                        {
                            if (mArrayListEmail.size() != 0)
                            {
                                // The dialog is dismissed before the request, so the progress
                                // indicator and the result dialog appear over the fragment.
                                openDialog.dismiss();
                                SendExportedPDF();
                            }
                            else
                            {
                                mUtility.errorDialog("Please add at least one email id.");
                            }
                        }
                        else
                        {
                            mUtility.errorDialog("There is no internet connection. Please try again later.");
                        }
                    }
                });
                openDialog.show();

            }
        });

        return createView;
    }


    /**
     * Requests the export URL for the activity's current installation. It needs service and
     * mActivity, both set in onCreate, and handles the result asynchronously in the callbacks
     * below.
     */
    public void ExportSchedule()
    {
        // Progress is shown here and hidden in both callbacks.
        mUtility.ShowProgress(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", mPreferenceHelper.getEmail());
        params.put("auth_code", mPreferenceHelper.getAuthCode());
        params.put("installation_id", mActivity.mFieldInstallations_ServerID);

        Call<VOGetExportCertificate> mCall = service.exportCertificate(params);
        mCall.enqueue(new Callback<VOGetExportCertificate>()
        {
            @Override
            public void onResponse(Call<VOGetExportCertificate> call, Response<VOGetExportCertificate> response)
            {
                mUtility.HideProgress();
                VOGetExportCertificate mVOGetExportCertificate = response.body();
                // A null body, a success flag other than "1" or an empty URL all leave the WebView
                // blank with no message.
                if (mVOGetExportCertificate != null)
                {
                    if (mVOGetExportCertificate.getSuccess() != null && mVOGetExportCertificate.getSuccess().equalsIgnoreCase("1"))
                    {
                        if (mVOGetExportCertificate.getInstallation_schdule_pdf() != null && !mVOGetExportCertificate.getInstallation_schdule_pdf().equalsIgnoreCase(""))
                        {

                            // JavaScript and DOM storage are enabled because the loaded page is a
                            // web-based document viewer, not the raw PDF.
                            mWebViewCertificate.getSettings().setJavaScriptEnabled(true);



                            mWebViewCertificate.getSettings().setPluginState(WebSettings.PluginState.ON);
                            mWebViewCertificate.getSettings().setDomStorageEnabled(true);
                            mWebViewCertificate.setWebViewClient(new MyWebClient());
                            mWebViewCertificate.setWebChromeClient(new MyWebChromeClient());
                            // Uri.encode percent-encodes the PDF URL so its own query characters
                            // stay inside the viewer's url parameter; for example, "?" becomes
                            // "%3F" and "&" becomes "%26".
                            mWebViewCertificate.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url="+Uri.encode(mVOGetExportCertificate.getInstallation_schdule_pdf()));

                            try
                            {
                                // Stores the URL in the row whose server ID matches the activity's
                                // current installation. Any exception is printed and otherwise
                                // ignored, so the PDF already loading is unaffected.
                                String where = DBHelper.mFieldInstallations_ServerID + "=?";
                                String[] whereArgs = {mActivity.mFieldInstallations_ServerID};
                                ContentValues cv = new ContentValues();
                                cv.put(DBHelper.mFieldInstallations_ExportedCertificateURL, mVOGetExportCertificate.getInstallation_schdule_pdf());
                                mDbHelper.updateRecord(DBHelper.mTableInstallations, cv, where, whereArgs);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<VOGetExportCertificate> call, Throwable t)
            {
                // On network failure only the progress indicator is hidden; no message reaches the
                // user.
                mUtility.HideProgress();
                t.printStackTrace();
            }
        });

    }

    public void SendExportedPDF()
    {
        mUtility.ShowProgress(false);
        email_ids = "";
        for (int i = 0; i < mArrayListEmail.size(); i++)
        {
            email_ids = email_ids + mArrayListEmail.get(i) + ",";
        }

        StringBuilder sb = new StringBuilder(email_ids);
        sb.deleteCharAt(sb.length() - 1);
        email_ids = sb.toString();

        SendPDFVO sendPDFVO = new SendPDFVO();
        sendPDFVO.setId(mActivity.mFieldInstallations_ServerID);
        // All three flags are sent as the string "1" with the installation ID. email_id carries
        // the joined list, while email and auth_code identify the user as in ExportSchedule.
        sendPDFVO.setIs_installation("1");
        sendPDFVO.setIs_email("1");
        sendPDFVO.setIs_schedule("1");
        sendPDFVO.setEmail_id(email_ids);
        sendPDFVO.setAuth_code(mPreferenceHelper.getAuthCode());
        sendPDFVO.setEmail(mPreferenceHelper.getEmail());

        Call<SaveLotVO> mCall = service.sendPDF(sendPDFVO);
        mCall.enqueue(new Callback<SaveLotVO>()
        {
            @Override
            public void onResponse(Call<SaveLotVO> call, Response<SaveLotVO> response)
            {
                mUtility.HideProgress();
                SaveLotVO mSaveLotVO = response.body();
                if (mSaveLotVO != null)
                {
                    // Both outcomes show the server's message through the same dialog; on a
                    // non-success flag it is shown only when non-empty.
                    if (mSaveLotVO.getSuccess().equalsIgnoreCase("1"))
                    {
                        mUtility.errorDialog(mSaveLotVO.getMessage());
                    }
                    else
                    {
                        if (mSaveLotVO.getMessage() != null && !mSaveLotVO.getMessage().equalsIgnoreCase(""))
                        {
                            mUtility.errorDialog(mSaveLotVO.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SaveLotVO> call, Throwable t)
            {
                // The dialog is already closed, so the failure is shown on its own
                mUtility.HideProgress();
                mUtility.errorDialog(t.toString());
            }
        });


    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Keeps the soft keyboard closed whenever this screen returns to the foreground.
        mUtility.hideKeyboard();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mUtility.hideKeyboard();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Restores the header state that onCreateView changed; the save text stays hidden in both
        // states.
        mActivity.mLinearLayoutHeader.setVisibility(View.VISIBLE);
        mActivity.mRelativeLayoutNewHeader.setVisibility(View.GONE);
        mActivity.mToolbarMain.setVisibility(View.VISIBLE);

        mActivity.mImageViewBack.setVisibility(View.GONE);
        mActivity.mTextViewSave.setVisibility(View.GONE);
        mActivity.mImageViewMail.setVisibility(View.GONE);
    }

    /**
     * Reads mArrayListEmail directly with no copy of its own. Every change to the list is followed
     * by notifyDataSetChanged, which rebinds all rows.
     */
    public class RecyclerViewAdapterEmail extends RecyclerView.Adapter<RecyclerViewAdapterEmail.EmailViewHolder>
    {

        @Override
        public EmailViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View mView = mActivity.getLayoutInflater().inflate(R.layout.row_email_list, parent, false);
            return new EmailViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(EmailViewHolder holder, final int position)
        {
            holder.mTextViewEmail.setText(mArrayListEmail.get(position));
            holder.mButtonDelete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Removes the entry at the position captured when this row was bound. The full
                    // refresh below rebinds every row, so each row's captured position is
                    // refreshed.
                    mArrayListEmail.remove(position);

                    // Removing the last address puts the dialog back into its opening state:
                    // caption hidden and Send disabled and greyed.
                    if (mArrayListEmail.size() == 0)
                    {
                        mTextViewEmailText.setVisibility(View.GONE);
                        mTextViewSend.setEnabled(false);
                        mTextViewSend.setTextColor(getResources().getColor(R.color.tab_bar_text));
                    }
                    mRecyclerViewAdapterEmail.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount()
        {
            // Both branches return the list size; zero gives an empty list.
            if (mArrayListEmail.size() != 0)
            {
                return mArrayListEmail.size();
            }
            else
            {
                return 0;
            }
        }

        public class EmailViewHolder extends RecyclerView.ViewHolder
        {
            TextView mTextViewEmail;
            Button mButtonDelete;

            public EmailViewHolder(View itemView)
            {
                super(itemView);

                mTextViewEmail = (TextView) itemView.findViewById(R.id.row_email_list_email);
                mButtonDelete = (Button) itemView.findViewById(R.id.row_email_list_delete);
            }
        }
    }

    /**
     * Every link is loaded inside the same WebView instead of being handed to another app;
     * returning true marks the URL as handled here.
     */
    public class MyWebClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }
    }

    public class MyWebChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int progress)
        {
            super.onProgressChanged(view, progress);

            // Example: progress 10 shows the dialog, 50 finds it already showing and skips, and
            // 100 dismisses it. The next page load then opens a fresh one.
            if (progress < 100 && (mProgressHUD == null || !mProgressHUD.isShowing()))
            {
                mProgressHUD = ProgressHUD.showDialog(mActivity, true, false, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Dismisses the loading dialog when the user cancels it; page loading
                        // itself is not stopped.
                        mProgressHUD.dismiss();
                    }
                });
            }

            if (progress == 100)
            {
                if (mProgressHUD != null && mProgressHUD.isShowing())
                {
                    mProgressHUD.dismiss();
                }

            }

        }
    }
}
