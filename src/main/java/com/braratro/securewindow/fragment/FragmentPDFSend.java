/*
 * Shows a PDF, whose URL comes in the fragment arguments, inside a WebView through an external
 * document viewer page, and lets the user email it to a list of addresses. onCreate reads the
 * arguments and builds the Retrofit service. onCreateView replaces the host activity's header with
 * a back/mail bar and wires the mail icon to a popup dialog. The popup's listeners, the text
 * watcher and the adapter all share mArrayListEmail and the popup's view fields, and together they
 * keep Send enabled only while that list is non-empty. Send joins the addresses and posts them
 * with the lot or installation id, and onDestroyView restores the activity's header.
 */
package com.braratro.securewindow.fragment;

import android.app.Dialog;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.braratro.securewindow.MainActivity;
import com.braratro.securewindow.R;
import com.braratro.securewindow.helper.DBHelper;
import com.braratro.securewindow.helper.PreferenceHelper;
import com.braratro.securewindow.helper.URLCLASS;
import com.braratro.securewindow.helper.Utility;
import com.braratro.securewindow.interfaces.API;
import com.braratro.securewindow.vo.SaveLotVO;
import com.braratro.securewindow.vo.SendPDFVO;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Must be hosted by MainActivity, since onCreate casts getActivity() to it and the view code
 * toggles that activity's header fields directly.
 */
public class FragmentPDFSend extends Fragment {

    private MainActivity mActivity;
    private Utility mUtility;
    ProgressBar mProgressBarLoading;

    /**
     * Addresses queued for sending. The list is cleared each time the popup opens or is cancelled,
     * filled by the add button or by a trailing comma, and read by the adapter for its rows.
     */
    ArrayList<String> mArrayListEmail;

    PreferenceHelper mPreferenceHelper;
    DBHelper mDbHelper;
    API service;
    Retrofit retrofit;

    RecyclerViewAdapterEmail mRecyclerViewAdapterEmail;

    String pdf_url = "";

    /**
     * isFromLot selects whether the title and the sent id come from the activity's lot fields or
     * its installation fields, and isSummeryPDF hides the mail icon. Both initial values are
     * overwritten in onCreate, where a missing argument key gives false.
     */
    boolean isFromLot = true;
    boolean isSummeryPDF = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mDbHelper = new DBHelper(mActivity);
        mPreferenceHelper = new PreferenceHelper(mActivity);

        // getArguments() must be non-null here, so the caller has to attach a Bundle with these
        // keys before the fragment is created.
        pdf_url = getArguments().getString("pdf_url");
        isFromLot = getArguments().getBoolean("isFromLot");
        isSummeryPDF = getArguments().getBoolean("isSummeryPDF");

        // The Retrofit client is built once per fragment with the app's base URL and the HTTP
        // client from Utility. Gson converts SendPDFVO and SaveLotVO to and from JSON.
        retrofit = new Retrofit.Builder()
                .baseUrl(URLCLASS.MAIN_URL)
                .client(mUtility.getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(API.class);

    }

    View createView;
    PDFView mPdfView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        createView = inflater.inflate(R.layout.fragment_pdf_send, container, false);

        // Hides the soft keyboard and swaps the activity's main header and toolbar for the
        // back/mail bar. onDestroyView undoes these visibility changes.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mActivity.mLinearLayoutHeader.setVisibility(View.GONE);
        mActivity.mRelativeLayoutNewHeader.setVisibility(View.VISIBLE);
        mActivity.mToolbarMain.setVisibility(View.GONE);
        mActivity.mImageViewBack.setVisibility(View.VISIBLE);
        mActivity.mTextViewSave.setVisibility(View.GONE);
        if (isSummeryPDF) {
            // INVISIBLE still reserves the icon's space in the bar, unlike GONE.
            mActivity.mImageViewMail.setVisibility(View.INVISIBLE);
        } else {
            mActivity.mImageViewMail.setVisibility(View.VISIBLE);
        }

        mProgressBarLoading = (ProgressBar) createView.findViewById(R.id.fragment_pdf_send_progressbar);

        // A fresh list is created for each view, so queued addresses do not survive the view being
        // recreated.
        mArrayListEmail = new ArrayList<>();
        if (isFromLot) {
            mActivity.mTextViewMainTitle.setText(mActivity.mFieldLots_LotNumber);
        } else {
            mActivity.mTextViewMainTitle.setText(mActivity.mFieldInstallations_BuidingAddress);
        }

        WebView mWebView = (WebView) createView.findViewById(R.id.fragment_pdf_webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(true);
        mWebView.setWebViewClient(new myWebClient());
        // The PDF is not rendered locally. Uri.encode percent-encodes its URL so it can sit as a
        // query parameter of the external viewer page, and JavaScript is enabled so that page can
        // run.
        mWebView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url="+Uri.encode(pdf_url));

        mActivity.mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        // Each tap builds a new popup and rebinds the shared dialog view fields, so the listeners
        // and adapter below always refer to the dialog that is currently open.
        mActivity.mImageViewMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mArrayListEmail.clear();

                final Dialog openDialog = new Dialog(mActivity);
                mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                openDialog.setContentView(R.layout.pdf_send_popup);
                mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                openDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                mAppCompatEditTextEmail = (AppCompatEditText) openDialog.findViewById(R.id.pdf_send_popup_email_input);
                mTextViewCancel = (TextView) openDialog.findViewById(R.id.pdf_send_popup_cancel);
                mTextViewSend = (TextView) openDialog.findViewById(R.id.pdf_send_popup_send);
                mImageViewAdd = (ImageView) openDialog.findViewById(R.id.pdf_send_popup_addemail);
                mRecyclerViewEmail = (RecyclerView) openDialog.findViewById(R.id.pdf_send_popup_recyclerview);
                mTextViewEmailText = (TextView) openDialog.findViewById(R.id.pdf_send_popup_text);

                mRecyclerViewAdapterEmail = new RecyclerViewAdapterEmail();
                mRecyclerViewEmail.setLayoutManager(new LinearLayoutManager(mActivity));
                mRecyclerViewEmail.setAdapter(mRecyclerViewAdapterEmail);

                // The list was just cleared, so this branch always runs. The popup therefore opens
                // with the caption hidden and Send disabled and greyed until an address is added.
                if (mArrayListEmail.size() == 0) {
                    mTextViewEmailText.setVisibility(View.GONE);
                    mTextViewSend.setEnabled(false);
                    mTextViewSend.setTextColor(getResources().getColor(R.color.tab_bar_text));
                }

                mTextViewCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTextViewCancel.setTextColor(getResources().getColor(R.color.blue_darkest));
                        openDialog.dismiss();
                        // Cancel dismisses the popup without sending and empties the queued list.
                        mArrayListEmail.clear();
                    }
                });

                mImageViewAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blank or whitespace-only input shows a prompt. Otherwise the untrimmed
                        // text must pass Utility.isValidEmail before it is queued. Duplicates are
                        // not checked, so the same address can be queued twice.
                        if (!(mAppCompatEditTextEmail.getText().toString().trim().equalsIgnoreCase(""))) {
                            if (mUtility.isValidEmail(mAppCompatEditTextEmail.getText().toString())) {

                                mArrayListEmail.add(mAppCompatEditTextEmail.getText().toString());

                                // Only the first added address finds the caption GONE, so only it
                                // shows the caption and enables Send.
                                if (mArrayListEmail.size() != 0 && mTextViewEmailText.getVisibility() == View.GONE) {
                                    mTextViewEmailText.setVisibility(View.VISIBLE);
                                    mTextViewSend.setEnabled(true);
                                    mTextViewSend.setTextColor(getResources().getColor(R.color.white));
                                }
                                mRecyclerViewAdapterEmail.notifyDataSetChanged();
                                // Clearing the field fires onTextChanged with an empty string,
                                // which the watcher below ignores.
                                mAppCompatEditTextEmail.setText("");

                            } else {
                                mUtility.errorDialog("Please enter valid email address.");
                                mAppCompatEditTextEmail.requestFocus();
                            }
                        } else {
                            mUtility.errorDialog("Please enter your email address.");
                        }
                    }
                });

                // Add a text change listener to email
                mAppCompatEditTextEmail.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (s.length() != 0) {
                            mImageViewAdd.setEnabled(true);

                            if (s.length() > 2) {
                                if (s.toString().substring(s.toString().length() - 1, s.toString().length()).equals(",")) {
                                    String email_id = s.toString().substring(0, s.toString().length() - 1);
                                    // Validate entered email id
                                    if (mUtility.isValidEmail(email_id)) {

                                        mArrayListEmail.add(email_id);
                                        if (mArrayListEmail.size() != 0 && mTextViewEmailText.getVisibility() == View.GONE) {
                                            mTextViewEmailText.setVisibility(View.VISIBLE);
                                            mTextViewSend.setEnabled(true);
                                            mTextViewSend.setTextColor(getResources().getColor(R.color.white));
                                        }
                                        mRecyclerViewAdapterEmail.notifyDataSetChanged();
                                        // setText("") re-enters this method with length 0, which
                                        // skips every branch, and the add button is then disabled
                                        // explicitly.
                                        mAppCompatEditTextEmail.setText("");
                                        mImageViewAdd.setEnabled(false);
                                    } else {
                                        // An invalid address stays in the field with its comma, so
                                        // the user can edit it.
                                        mUtility.errorDialog("Please enter valid email id.");
                                        mAppCompatEditTextEmail.requestFocus();
                                    }
                                }
                            } else
                                mImageViewAdd.setEnabled(false);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                mTextViewSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTextViewSend.setTextColor(getResources().getColor(R.color.blue_darkest));
                        openDialog.dismiss();
                        // Send is disabled whenever the list is empty, so this branch acts only as
                        // a guard.
                        if (mArrayListEmail.size() != 0) {

                            mUtility.ShowProgress(false);

                            String email = "";
                            for (int i = 0; i < mArrayListEmail.size(); i++) {
                                email += mArrayListEmail.get(i) + ",";
                            }

                            StringBuilder builder = new StringBuilder(email);
                            builder.deleteCharAt(builder.length() - 1);
                            email = builder.toString();

                            SendPDFVO sendPDFVO = new SendPDFVO();

                            // is_installation is "0" with the lot's server id and "1" with the
                            // installation's server id. is_email is always "1", and the user's
                            // auth code and email come from preferences.
                            if (isFromLot) {
                                sendPDFVO.setId(mActivity.mFieldLots_ServerLotID);
                                sendPDFVO.setIs_installation("0");
                            } else {
                                sendPDFVO.setId(mActivity.mFieldInstallations_ServerID);
                                sendPDFVO.setIs_installation("1");
                            }

                            sendPDFVO.setIs_email("1");
                            sendPDFVO.setEmail_id(email);
                            sendPDFVO.setAuth_code(mPreferenceHelper.getAuthCode());
                            sendPDFVO.setEmail(mPreferenceHelper.getEmail());

                            service.sendPDF(sendPDFVO).enqueue(new retrofit2.Callback<SaveLotVO>() {
                                @Override
                                public void onResponse(Call<SaveLotVO> call, Response<SaveLotVO> response) {
                                    mUtility.HideProgress();
                                    SaveLotVO vo = response.body();
                                    // A success of "1" shows the server message. Any other result
                                    // shows the message only when it is non-empty, and a null body
                                    // shows nothing.
                                    if (vo != null && vo.getSuccess().equalsIgnoreCase("1")) {
                                        mUtility.errorDialog(vo.getMessage());
                                    } else {
                                        if (vo != null && vo.getMessage() != null && !vo.getMessage().equalsIgnoreCase(""))
                                            mUtility.errorDialog(vo.getMessage());
                                    }
                                }

                                @Override
                                public void onFailure(Call<SaveLotVO> call, Throwable t) {
                                    // The dialog is already closed, so the failure is shown on its own
                                    mUtility.HideProgress();
                                    // The throwable's toString text is shown as the error message.
                                    mUtility.errorDialog(t.toString());
                                }
                            });
                        } else {
                            mUtility.errorDialog("Please add at least one email id.");
                        }
                    }
                });

                openDialog.show();
            }
        });

        return createView;
    }

    @Override
    public void onResume() {
        // Hides the keyboard each time the fragment returns to the foreground.
        super.onResume();

        mUtility.hideKeyboard();
    }

    /**
     * Views of the currently open popup, shared by the mail click handler, the text watcher and
     * the adapter. They stay null until the mail icon is first tapped.
     */
    AppCompatEditText mAppCompatEditTextEmail;
    TextView mTextViewCancel, mTextViewSend, mTextViewEmailText;
    ImageView mImageViewAdd;
    RecyclerView mRecyclerViewEmail;


    /**
     * Lists the queued addresses, each row with a delete button. It has no list of its own and
     * reads mArrayListEmail directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    public class RecyclerViewAdapterEmail extends RecyclerView.Adapter<RecyclerViewAdapterEmail.EmailViewHolder> {

        @Override
        public EmailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = mActivity.getLayoutInflater().inflate(R.layout.row_email_list, parent, false);
            EmailViewHolder viewHolder = new EmailViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(EmailViewHolder holder, final int position) {
            holder.mTextViewEmail.setText(mArrayListEmail.get(position));

            holder.mButtonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mArrayListEmail.remove(position);

                    // Removing the last address returns the popup to its opening state: caption
                    // hidden, Send disabled and greyed. The whole list is then refreshed.
                    if (mArrayListEmail.size() == 0) {
                        mTextViewEmailText.setVisibility(View.GONE);
                        mTextViewSend.setEnabled(false);
                        mTextViewSend.setTextColor(getResources().getColor(R.color.tab_bar_text));
                    }

                    mRecyclerViewAdapterEmail.notifyDataSetChanged();

                }
            });
        }

        @Override
        public int getItemCount() {
            if (mArrayListEmail.size() != 0)
                return mArrayListEmail.size();
            else
                return 0;
        }

        public class EmailViewHolder extends RecyclerView.ViewHolder {

            TextView mTextViewEmail;
            Button mButtonDelete;

            public EmailViewHolder(View itemView) {
                super(itemView);

                mTextViewEmail = (TextView) itemView.findViewById(R.id.row_email_list_email);
                mButtonDelete = (Button) itemView.findViewById(R.id.row_email_list_delete);

            }
        }

    }

    @Override
    public void onDestroy() {
        // Hides the keyboard as the fragment is destroyed.
        super.onDestroy();

        mUtility.hideKeyboard();

    }

    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load any link itself.
            return false;
        }
    }

    /**
     * Used by the PDF WebView. Links are loaded in that same WebView with the progress indicator
     * shown, and onPageFinished hides the indicator. The first loadUrl from onCreateView does not
     * pass through shouldOverrideUrlLoading, so the indicator appears only for navigations started
     * from within the page.
     */
    public class myWebClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);

            mUtility.ShowProgress(false);
            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            mUtility.HideProgress();
        }

    }

    @Override
    public void onDestroyView() {
        // Restores the activity's main header and toolbar and hides the back, save and mail views
        // that onCreateView set up. The click listeners on the back and mail icons stay attached.
        super.onDestroyView();

        mActivity.mLinearLayoutHeader.setVisibility(View.VISIBLE);
        mActivity.mRelativeLayoutNewHeader.setVisibility(View.GONE);
        mActivity.mToolbarMain.setVisibility(View.VISIBLE);
        mActivity.mImageViewBack.setVisibility(View.GONE);
        mActivity.mTextViewSave.setVisibility(View.GONE);
        mActivity.mImageViewMail.setVisibility(View.GONE);
    }

}
