/*
 * Shows the lots of the installation currently selected in MainActivity as a list of swipeable
 * rows, and decides what each row leads to. Every resume reloads the list. With internet it
 * fetches the first 20 lots from the server, inserts or updates them in the local SQLite lots
 * table by server lot id, and then rebuilds the list from that table. Without internet it rebuilds
 * from the table alone. Tapping a row has one of three results: a completed lot opens its PDF,
 * asking the server to create it first when no URL is stored; a lot with lock images still flagged
 * unsynced has those images uploaded; any other lot is reopened for editing. Selected ids and
 * flags reach the next screens through public fields of MainActivity rather than arguments, and
 * the fragment swaps the activity's header views while its view exists.
 */
package com.braratro.securewindow.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.braratro.securewindow.vo.AddLockImageVO;
import com.braratro.securewindow.vo.GetLotDetailsVO;
import com.braratro.securewindow.vo.GetLotListVO;
import com.braratro.securewindow.vo.InstallationDetailsVO;
import com.braratro.securewindow.vo.LotList;
import com.braratro.securewindow.vo.LotListVO;
import com.braratro.securewindow.vo.VOGetCreateLotPDF;
import com.braratro.securewindow.vo.VOGetTemplate;
import com.braratro.securewindow.vo.VOPutCreateLotPDF;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This is Fragment to show add lots screen
 */
@SuppressWarnings({
        "unchecked",
        "ConstantConditions"
})
public class FragmentAddLots extends Fragment
{
    Button                                       mButtonSaveComplex;
    Button                                       mButtonExportPDF;
    RecyclerView                                 mRecyclerViewAddLots;
    TextView                                     mTextViewNavigation, mTextViewEmpty;
    AddLotsAdapter                               mAddLotsAdapter;
    NestedScrollView                             mNestedScrollView;
    TextView                                     mTextViewAdd;
    // The one list behind the adapter: AddLotsAdapter keeps this same object, so the list is
    // cleared and refilled in place and must not be replaced by a new list after onCreateView has
    // run.
    ArrayList<InstallationDetailsVO>             mInstallationDetailsVOs;
    View                                         createView;
    PreferenceHelper                             mPreferenceHelper;
    private Utility                              mUtility;
    // Copied from MainActivity once in onCreate; the loading and saving code below reads the
    // activity's fields directly, so these copies do not follow later changes such as those made
    // by a row tap.
    String                                       mFieldInstallations_InstallationsDBID, mFieldInstallations_ServerID, mFieldInstallations_BuidingAddress, mFieldLots_LotNumber;
    // Built once in onCreate; every request in this fragment goes through service, so all of them
    // share the client from Utility and the Gson converter.
    Retrofit                                     retrofit;
    API                                          service;
    // Scratch value written by UpdateLotinDB and AddLotinDB while converting a server preferred
    // time; it is a field, so it keeps the last converted value from one call to the next.
    String                                       mStringPreferredTime   = "";
    // The server's timestamp pattern; sdf reads stored end times in LotComparatorEndDate.
    String                                       myFormat               = "yyyy-MM-dd HH:mm:ss";
    final SimpleDateFormat                       sdf                    = new SimpleDateFormat(myFormat, Locale.US);
    String                                       myFormatLocal          = "dd-MM-yy HH:mm";
    // Both comparators share sdfLocal, whose pattern matches the stored preferred-time form; end
    // times are stored in the server's form, which sdf reads.
    final SimpleDateFormat                       sdfLocal               = new SimpleDateFormat(myFormatLocal, Locale.US);
    // Set once in onCreate by a cast, so this fragment can only be hosted by MainActivity, whose
    // public views and fields it uses throughout.
    private MainActivity mActivity;
    // Gives the table and column names used in every query and update here, and runs them against
    // the local database.
    DBHelper       mDbHelper;

    // Handles both buttons of the dialog built in BackPressWork: Yes closes the dialog and asks
    // MainActivity to remove one fragment, Cancel only closes the dialog.
    DialogInterface.OnClickListener dialogClickListener                   = new DialogInterface.OnClickListener()
                                                                          {

                                                                              @Override
                                                                              public void onClick(DialogInterface dialog, int which)
                                                                              {
                                                                                  switch (which)
                                                                                  {
                                                                                      case DialogInterface.BUTTON_POSITIVE:
                                                                                          dialog.dismiss();
                                                                                          mActivity.removeNumberOfFragmnet(1);
                                                                                          break;
                                                                                      case DialogInterface.BUTTON_NEGATIVE:
                                                                                          //Cancel button
                                                                                          dialog.dismiss();
                                                                                          break;
                                                                                  }
                                                                              }
                                                                          };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Takes the installation ids and building address chosen on an earlier screen from
        // MainActivity; onCreate runs before onCreateView, so Utility, DBHelper and
        // PreferenceHelper are ready for the view setup and for onResume.
        mActivity = ((MainActivity) getActivity());
        mUtility = new Utility(mActivity);
        mDbHelper = new DBHelper(mActivity);
        mPreferenceHelper = new PreferenceHelper(mActivity);
        mFieldInstallations_InstallationsDBID = mActivity.mFieldInstallations_InstallationsID;
        mFieldInstallations_ServerID = mActivity.mFieldInstallations_ServerID;
        mFieldInstallations_BuidingAddress = mActivity.mFieldInstallations_BuidingAddress;

        // The base URL comes from URLCLASS.MAIN_URL and the HTTP client from Utility; the API
        // interface is created from this instance just below.
        retrofit = new Retrofit.Builder()
                .baseUrl(URLCLASS.MAIN_URL)
                .client(mUtility.getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(API.class);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        createView = inflater.inflate(R.layout.fragment_add_lots, container, false);
        // Keeps the soft keyboard hidden when the screen appears; hideKeyboard also closes one
        // left open by the previous screen.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mUtility.HideProgress();
        mUtility.hideKeyboard();
        // Switches the activity from its main header to the new header titled Lots, with back and
        // refresh icons shown and the Save text hidden; onDestroyView later puts the main header
        // back.
        mActivity.mLinearLayoutHeader.setVisibility(View.GONE);
        mActivity.mRelativeLayoutNewHeader.setVisibility(View.VISIBLE);
        mActivity.mToolbarMain.setVisibility(View.GONE);
        mActivity.mTextViewMainTitle.setText(R.string.txt_lots);
        mActivity.mImageViewBack.setVisibility(View.VISIBLE);
        mActivity.mImageViewRefresh.setVisibility(View.VISIBLE);
        mActivity.mTextViewSave.setVisibility(View.INVISIBLE);
        mRecyclerViewAddLots = (RecyclerView) createView.findViewById(R.id.fragment_add_lots_recycler);
        HorizontalDividerItemDecoration divider = new HorizontalDividerItemDecoration.Builder(mActivity).build();
        mRecyclerViewAddLots.addItemDecoration(divider);
        mButtonSaveComplex = (Button) createView.findViewById(R.id.fragment_add_lots_btn_save);
        mButtonExportPDF = (Button) createView.findViewById(R.id.fragment_add_lots_btn_export_pdf);
        mTextViewNavigation = (TextView) createView.findViewById(R.id.fragment_add_lots_txt_head);
        mTextViewEmpty = (TextView) createView.findViewById(R.id.fragment_add_lots_txt_lots_empty);
        mNestedScrollView = (NestedScrollView) createView.findViewById(R.id.fragment_add_lots_nested_scrollView);
        mTextViewAdd = (TextView) createView.findViewById(R.id.fragment_add_lots_txt_lots);
        mNestedScrollView.setNestedScrollingEnabled(false);
        // Created here, before the adapter, which receives this same list object.
        mInstallationDetailsVOs = new ArrayList<InstallationDetailsVO>();
        // Breadcrumb text: the building address followed by " >> ".
        mTextViewNavigation.setText(mActivity.mFieldInstallations_BuidingAddress + " >> ");

        mActivity.setScrollingBehavior(true);

        //Set click listeners
        mActivity.mImageViewBack.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mActivity.onBackPressed();
            }
        });

        // Refresh simply reruns onResume, which reloads from the server when online or from the
        // database otherwise, and calls super.onResume again.
        mActivity.mImageViewRefresh.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onResume();
            }
        });

        // Opens FragmentExportCertificate on the back stack without a bundle.
        mButtonExportPDF.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                FragmentExportCertificate fragment = new FragmentExportCertificate();
                mActivity.replacesFragment(fragment, true, null, 1);
            }
        });

        mButtonSaveComplex.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saving a complex needs at least one lot, and no lot may have status "0" (shown
                // as In Progress) or "2" (shown as Pending). The loop stops at the first such lot
                // and shows one error; for example statuses "1", "2", "1" stop at the second lot.
                if (mInstallationDetailsVOs.size() != 0)
                {
                    boolean isSaveVisible = true;
                    for (int i = 0; i < mInstallationDetailsVOs.size(); i++)
                    {
                        if ((mInstallationDetailsVOs.get(i).getLot_status()).equalsIgnoreCase("0") || (mInstallationDetailsVOs.get(i).getLot_status()).equalsIgnoreCase("2"))
                        {
                            isSaveVisible = false;
                            mUtility.errorDialog("To Save Complex, Please finish pending lot.");
                            break;
                        }
                    }
                    if (isSaveVisible)
                    {
                        // Reached only when every lot passed the check above.
                        FragmentSaveComplexOptions fragment = new FragmentSaveComplexOptions();
                        mActivity.replacesFragment(fragment, true, null, 0);
                    }
                }
                else
                {
                    mUtility.errorDialog("Please add at least one Lot to Save Complex.");
                }

            }
        });

        mTextViewAdd.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Starting a new lot needs internet. The activity's lot ids are reset to empty
                // strings and both flags cleared, so FragmentStartNewInstallation finds no ids
                // left over from a lot opened earlier.
                if (mUtility.haveInternet())
                {
                    mActivity.isFromRoom = false;
                    mActivity.mFieldLots_LotID = "";
                    mActivity.mFieldLots_LotNumber = "";
                    mActivity.mFieldLots_ServerLotID = "";
                    mActivity.isFromCurrentInstallations = false;
                    FragmentStartNewInstallation fragment = new FragmentStartNewInstallation();
                    mActivity.replacesFragment(fragment, true, null, 0);
                }
                else
                {
                    mUtility.errorDialog("There is no internet connection. Please try again later.");
                }
            }
        });
        mUtility.HideProgress();

        // The adapter is created over the list while it is still empty; onResume, which follows
        // onCreateView, fills it.
        mRecyclerViewAddLots.setLayoutManager(new LinearLayoutManager(mActivity));
        mAddLotsAdapter = new AddLotsAdapter(mInstallationDetailsVOs);
        mRecyclerViewAddLots.setAdapter(mAddLotsAdapter);
        return createView;
    }

    // Asks for confirmation before leaving this screen; the answer is handled by
    // dialogClickListener, whose Yes removes one fragment through MainActivity.
    public void BackPressWork()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage("Are you sure want to go back ?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("Cancel", dialogClickListener).show();
    }

    // Binds each lot to a swipeable raw_lots_list row; it holds the fragment's own list object, so
    // notifyDataSetChanged after any change to that list redraws the rows.
    public class AddLotsAdapter extends RecyclerView.Adapter<AddLotsAdapter.ContactViewHolder>
    {

        /**
         * The same object as the fragment's field of this name, passed in by reference; inside the
         * adapter this name hides the outer field.
         */
        ArrayList<InstallationDetailsVO> mInstallationDetailsVOs;

        /**
         * Holds the views of one row, including the SwipeLayout and the delete button it contains.
         */
        public class ContactViewHolder extends RecyclerView.ViewHolder
        {
            TextView           mTextViewLotNumber, mTextViewStatus, mTextViewName;
            ImageView          mImageViewarrow;
            Button             mButtonDelete;
            RelativeLayout     mRelativeLayoutMain;
            SwipeLayout        mSwipeLayout;

            public ContactViewHolder(View view)
            {
                super(view);
                mTextViewLotNumber = (TextView) view.findViewById(R.id.raw_lots_txt_lotnumber);
                mTextViewStatus = (TextView) view.findViewById(R.id.raw_lots_txt_status);
                mTextViewName = (TextView) view.findViewById(R.id.raw_lots_txt_name);
                mImageViewarrow = (ImageView) view.findViewById(R.id.raw_lots_img_arrow);
                mButtonDelete = (Button) view.findViewById(R.id.row_lots_list_btn_delete);
                mRelativeLayoutMain = (RelativeLayout) view.findViewById(R.id.raw_lots_relative);
                mSwipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            }
        }

        public AddLotsAdapter(ArrayList<InstallationDetailsVO> mInstallationDetailsVOs)
        {
            this.mInstallationDetailsVOs = mInstallationDetailsVOs;

        }

        @Override
        public int getItemCount()
        {
            return mInstallationDetailsVOs.size();
        }

        /**
         * Fills one row from the lot at position and attaches fresh delete and row-tap listeners
         * on every bind, so each listener acts on the lot the row currently shows.
         */
        @Override
        public void onBindViewHolder(final ContactViewHolder contactViewHolder, final int position)
        {
            final InstallationDetailsVO vo = mInstallationDetailsVOs.get(position);

            // The arrow icon marks a lot with no lock image still flagged unsynced; the error icon
            // marks a lot with pending images, and tapping such a row starts their upload.
            if (isValidLot(mInstallationDetailsVOs.get(position).getServer_lot_id(), mInstallationDetailsVOs.get(position).getLot_id()))
            {
                contactViewHolder.mImageViewarrow.setImageResource(R.drawable.arrow);
            }
            else
            {
                contactViewHolder.mImageViewarrow.setImageResource(R.drawable.icon_error);
            }

            // End time label: a null, empty or all-zero end time shows "NA"; otherwise only hours
            // and minutes are kept, so an end time ending in 14:05:30 shows "14:05". If parsing
            // fails the label stays empty.
            String strCompleteTime = "";
            if (vo.getTo_datetime() != null && !vo.getTo_datetime().equalsIgnoreCase("0000-00-00 00:00:00") && !vo.getTo_datetime().equalsIgnoreCase(""))
            {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                SimpleDateFormat df1 = new SimpleDateFormat("dd-MM-yy", Locale.US);
                SimpleDateFormat df2 = new SimpleDateFormat("HH:mm", Locale.US);
                Date date;
                try
                {
                    date = df.parse(vo.getTo_datetime());
                    strCompleteTime = df2.format(date);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                strCompleteTime = "NA";
            }

            contactViewHolder.mTextViewLotNumber.setText(vo.getLot_number());
            // The preferred time is shown as stored, already in dd-MM-yy HH:mm form from the
            // upsert, followed by the end time label, as "(preferred - end)".
            contactViewHolder.mTextViewName.setText("(" + vo.getPreferred_time() + " - " + strCompleteTime + ")");

            // Status mapping: "2" is Pending in red, "1" is Completed in green, and any other
            // value, "0" included, is In Progress in orange.
            if (vo.getLot_status().equalsIgnoreCase("2"))
            {
                contactViewHolder.mTextViewStatus.setTextColor(getResources().getColor(R.color.red));
                contactViewHolder.mTextViewStatus.setText("Pending");

            }
            else if (vo.getLot_status().equalsIgnoreCase("1"))
            {
                contactViewHolder.mTextViewStatus.setText("Completed");
                contactViewHolder.mTextViewStatus.setTextColor(getResources().getColor(R.color.green));
            }
            else
            {
                contactViewHolder.mTextViewStatus.setText("In Progress");
                contactViewHolder.mTextViewStatus.setTextColor(getResources().getColor(R.color.orange));

            }

            // The position is stored as text in the button's tag and reset on every bind, so a
            // recycled row's button refers to the lot it currently shows.
            contactViewHolder.mButtonDelete.setTag("" + position);
            contactViewHolder.mButtonDelete.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    final int position = Integer.parseInt(view.getTag().toString());

                    // The dialog is not cancelable, so only Yes or No closes it; back key and
                    // outside touches do nothing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setMessage("Are you sure want to delete this lot ?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Any exception here, such as a position no longer in range,
                                    // is swallowed and no request is sent.
                                    try
                                    {
                                        // The server lot id identifies the lot to the server; the
                                        // position is used after a successful answer to remove the
                                        // row from the list.
                                        DeleteLotDetailsFromService(mInstallationDetailsVOs.get(position).getServer_lot_id(),position);
                                    }
                                    catch (Exception e)
                                    {

                                    }

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            contactViewHolder.mRelativeLayoutMain.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // An open swipe is closed first, so a tap on a row whose delete button is
                    // showing only closes it.
                    if (contactViewHolder.mSwipeLayout.getOpenStatus() == SwipeLayout.Status.Open)
                    {
                        contactViewHolder.mSwipeLayout.close();
                    }
                    else
                    {
                        // The row tap uses the position captured when the row was bound, while the
                        // delete button reads its tag.
                        if(isValidLot(mInstallationDetailsVOs.get(position).getServer_lot_id(), mInstallationDetailsVOs.get(position).getLot_id()))
                        {
                            // Completed lots ("1") lead to their PDF, which needs internet; any
                            // other status reopens the lot for editing.
                            if ((mInstallationDetailsVOs.get(position).getLot_status()).equalsIgnoreCase("1"))
                            {
                                if (mUtility.haveInternet())
                                {
                                    // The stored URL comes from the lot's certificate URL column,
                                    // filled by the server sync or by CreateLotPDF.
                                    if (mInstallationDetailsVOs.get(position).getServer_pdf_url().equalsIgnoreCase("")) //If PDF not created yet, then get PDF from server
                                    {
                                        CreateLotPDF(mInstallationDetailsVOs.get(position).getLot_id(), mInstallationDetailsVOs.get(position).getServer_lot_id(), mInstallationDetailsVOs.get(position).getLot_number());
                                    }
                                    else //If PDF already created, then open it
                                    {
                                        // The activity's lot ids are set before FragmentPDFSend
                                        // opens; the URL and isFromLot=true travel in its bundle.
                                        mActivity.mFieldLots_LotID = mInstallationDetailsVOs.get(position).getLot_id();
                                        mActivity.mFieldLots_ServerLotID = mInstallationDetailsVOs.get(position).getServer_lot_id();
                                        mActivity.mFieldLots_LotNumber = mInstallationDetailsVOs.get(position).getLot_number();

                                        FragmentPDFSend fragment = new FragmentPDFSend();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isFromLot", true);
                                        bundle.putString("pdf_url", mInstallationDetailsVOs.get(position).getServer_pdf_url());
                                        mActivity.replacesFragment(fragment, true, bundle, 0);
                                    }
                                }
                                else
                                {
                                    mUtility.errorDialog("You are not connected to internet.");
                                }
                            }
                            else
                            {
                                // Reopening a lot sets isFromRoom and isFromCurrentInstallations
                                // and copies the lot's local and server ids, its installation ids
                                // included, into MainActivity before FragmentStartNewInstallation
                                // opens. Those installation ids also decide which lots the next
                                // reload of this list shows.
                                mActivity.isFromRoom = true;
                                mActivity.mFieldInstallations_InstallationsID = mInstallationDetailsVOs.get(position).getInstallation_id();
                                mActivity.mFieldInstallations_ServerID = mInstallationDetailsVOs.get(position).getServer_installation_id();
                                mActivity.mFieldLots_LotID = mInstallationDetailsVOs.get(position).getLot_id();
                                mActivity.mFieldLots_ServerLotID = mInstallationDetailsVOs.get(position).getServer_lot_id();
                                mActivity.mFieldLots_LotNumber = mInstallationDetailsVOs.get(position).getLot_number();

                                mActivity.isFromCurrentInstallations = true;
                                FragmentStartNewInstallation fragment = new FragmentStartNewInstallation();
                                mActivity.replacesFragment(fragment, true, null, 0);
                            }
                        }
                        else
                        {
                            // Pending images of a lot are uploaded from here only while
                            // MainActivity's isServiceCalledComplete is true; while it is false
                            // the user is told to wait and nothing is sent.
                            if(!mActivity.isServiceCalledComplete)
                            {
                                mUtility.errorDialog("Images are uploading. Please wait!");
                            }
                            else
                            {
                                if (mUtility.haveInternet())
                                {
                                    SyncLockImages(mInstallationDetailsVOs.get(position).getServer_lot_id(), mInstallationDetailsVOs.get(position).getLot_id());
                                }

                                else
                                {
                                    mUtility.errorDialog("There is no internet connection. Please try again later.");
                                }
                            }
                        }
                    }

                }
            });
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Rows are inflated with the activity's inflater; attachToRoot is false because
            // RecyclerView adds the view itself.
            View itemView = mActivity.getLayoutInflater().inflate(R.layout.raw_lots_list, parent, false);

            return new ContactViewHolder(itemView);
        }
    }

    // Asks the server to build the lot's PDF for the activity's server installation id and the
    // given server lot id. Only a body with success "1" and a non-null URL does anything: the URL
    // is saved on the local lot row, the three lot ids are set in MainActivity, and
    // FragmentPDFSend opens with that URL. Any other answer, or a network failure, only hides the
    // progress and shows no message.
    public void CreateLotPDF(final String mStringLocalLotID, final String mStringServerLotID, final String mStringLotNumber)
    {
        mUtility.ShowProgress(false);
        VOPutCreateLotPDF voPutCreateLotPDF = new VOPutCreateLotPDF();
        voPutCreateLotPDF.setEmail(mPreferenceHelper.getEmail());
        voPutCreateLotPDF.setAuth_code(mPreferenceHelper.getAuthCode());
        voPutCreateLotPDF.setInstallation_id(mActivity.mFieldInstallations_ServerID);
        voPutCreateLotPDF.setLot_id(mStringServerLotID);

        Call<VOGetCreateLotPDF> call = service.createLotPDF(voPutCreateLotPDF);
        call.enqueue(new Callback<VOGetCreateLotPDF>()
        {
            @Override
            public void onResponse(retrofit2.Call<VOGetCreateLotPDF> call, Response<VOGetCreateLotPDF> response)
            {
                mUtility.HideProgress();
                VOGetCreateLotPDF voGetCreateLotPDF = response.body();
                if (voGetCreateLotPDF != null && voGetCreateLotPDF.getSuccess() != null && voGetCreateLotPDF.getSuccess().equalsIgnoreCase("1") && voGetCreateLotPDF.getData() != null && voGetCreateLotPDF.getData().getUrl() != null)
                {
                    // The list entry in memory is not changed; after the list is next rebuilt from
                    // the database, a tap on this row finds the URL and opens the PDF without
                    // another request.
                    SaveLotPDF_URLinDB(voGetCreateLotPDF.getData().getUrl(), mStringLocalLotID);

                    mActivity.mFieldLots_LotID = mStringLocalLotID;
                    mActivity.mFieldLots_ServerLotID = mStringServerLotID;
                    mActivity.mFieldLots_LotNumber = mStringLotNumber;

                    FragmentPDFSend fragment = new FragmentPDFSend();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromLot", true);

                    bundle.putString("pdf_url", voGetCreateLotPDF.getData().getUrl());
                    mActivity.replacesFragment(fragment, true, bundle, 0);

                }
            }

            @Override
            public void onFailure(retrofit2.Call<VOGetCreateLotPDF> call, Throwable t)
            {
                mUtility.HideProgress();
                t.printStackTrace();
            }
        });
    }

    // Marks the local lot, found by its local id, as completed and synced and stores the given
    // certificate URL in one update. Returns true whenever updateRecord throws nothing, whether or
    // not a row matched, and false after an exception.
    public boolean SaveLotinDB(String mStringLotURL, String mStringLocalLotID)
    {
        try
        {
            String strWhereLota[] = {mStringLocalLotID};
            ContentValues cv = new ContentValues();
            cv.put(mDbHelper.mFieldLots_LotStatus, "1");
            cv.put(mDbHelper.mFieldLots_SyncDone, "1");
            cv.put(mDbHelper.mFieldLots_CertificateURL, mStringLotURL);
            mDbHelper.updateRecord(mDbHelper.mTableLots, cv, mDbHelper.mFieldLots_LotID + "=?", strWhereLota);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    // Stores only the certificate URL on the local lot found by its local id; status and sync flag
    // stay as they were. Returns true unless updateRecord throws.
    public boolean SaveLotPDF_URLinDB(String mStringPDF_URL, String mStringLocalLotID)
    {
        try
        {
            String strWhereLota[] = {mStringLocalLotID};
            ContentValues cv = new ContentValues();
            cv.put(mDbHelper.mFieldLots_CertificateURL, mStringPDF_URL);
            mDbHelper.updateRecord(mDbHelper.mTableLots, cv, mDbHelper.mFieldLots_LotID + "=?", strWhereLota);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    // Returns false only when a row exists for this local lot id and its sync flag is "0"; a
    // missing row or any other flag value counts as completed. For example flag "1" gives true,
    // and an id with no row also gives true.
    public boolean isLotSyncCompleted(String mStringLocalLotID)
    {
        DataHolder dGetCurrentInstallations = new DataHolder();
        String query = "select * from " + mDbHelper.mTableLots + " where " + mDbHelper.mFieldLots_LotID + "= " + sqlLiteral(mStringLocalLotID) + ";";
        dGetCurrentInstallations = mDbHelper.read(query);
        if (dGetCurrentInstallations != null && dGetCurrentInstallations.get_Listholder() != null && dGetCurrentInstallations.get_Listholder().size() > 0)
        {
            LinkedHashMap<String, String> hashCurrentInstallations = ((dGetCurrentInstallations.get_Listholder().get(0)));
            String strInstallationStatus = hashCurrentInstallations.get(mDbHelper.mFieldLots_SyncDone);
            if (strInstallationStatus.equalsIgnoreCase("0"))
            {
                return false;
            }
        }

        return true;
    }

    // Wraps the value in single quotes and doubles any quote inside it through
    // DatabaseUtils.sqlEscapeString, so ab'c becomes 'ab''c'. String.valueOf turns null into the
    // text null, so a null id is compared with 'null' instead of throwing.
    private String sqlLiteral(String value)
    {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    // True when no lock image row with this server lot id is still flagged unsynced ("0"); a
    // single pending row is enough for false, and a null result from read counts as true.
    public boolean isValidLot(String mStringServerLotID, String mStringLocalLotID)
    {
        boolean isAllSync = true;
        String query = "SELECT * FROM " + mDbHelper.mTableLockImages + " WHERE " + mDbHelper.mFieldLockImages_SyncDone + " ='" + "0" + "'" + " AND " + mDbHelper.mFieldLockImages_ServerLotId + " =" + sqlLiteral(mStringServerLotID);
        DataHolder dataHolder = mDbHelper.read(query);
        if (dataHolder != null && dataHolder.get_Listholder().size() > 0)
        {
            for (int i = 0; i < dataHolder.get_Listholder().size(); i++)
            {
                LinkedHashMap<String, String> hashInstallationDetails = (dataHolder.get_Listholder().get(i));
                String strImageURL = hashInstallationDetails.get(mDbHelper.mFieldLockImages_LockImageURL);
            }
            isAllSync = false;
        }
        return isAllSync;
    }

    // Loads the same pending rows that isValidLot looks for and starts one upload per row. All
    // requests are queued at once, not one after another, each with its index and the total row
    // count.
    public void SyncLockImages(String mStringServerLotID, String mStringLocalLotID)
    {
        String query = "SELECT * FROM " + mDbHelper.mTableLockImages + " WHERE " + mDbHelper.mFieldLockImages_SyncDone + " ='" + "0" + "'" + " AND " + mDbHelper.mFieldLockImages_ServerLotId + " =" + sqlLiteral(mStringServerLotID);
        DataHolder dataHolder = mDbHelper.read(query);
        if (dataHolder != null && dataHolder.get_Listholder().size() > 0)
        {
            for (int i = 0; i < dataHolder.get_Listholder().size(); i++)
            {
                // Each row supplies its server lock id, local lock id, server lot id and local and
                // server image URLs; the local lot id comes from the tapped row.
                AddLockImages(i, dataHolder.get_Listholder().get(i).get(mDbHelper.mFieldLockImages_ServerLockId), dataHolder.get_Listholder().get(i).get(mDbHelper.mFieldLockImages_FkLockId), dataHolder.get_Listholder().get(i).get(mDbHelper.mFieldLockImages_ServerLotId),mStringLocalLotID, dataHolder.get_Listholder().get(i).get(mDbHelper.mFieldLockImages_LockImageURL),dataHolder.get_Listholder().get(i).get(mDbHelper.mFieldLockImages_ServerLockImageURL),dataHolder.get_Listholder().size());
            }
        }
    }

    // This uploads one pending lock image. Without internet it does nothing, and it returns true
    // in every case; the real outcome arrives later in the callbacks. mIntPosition and
    // mIntTotalSize are passed through to AddLockImagesinDB.
    public boolean AddLockImages(int mIntPosition, String mStringServerLockId, String mStringLocalLockId, String mStringServerLotId, String mStringLocalLotId, String mStringLockImageUrl, String mStringServerLockImageUrl, int mIntTotalSize)
    {

        if (mUtility.haveInternet())
        {
            // Every queued upload shows the progress; on success it is hidden only once the lot
            // has no pending image left.
            mUtility.ShowProgress(false);

            MultipartBody.Part image;
            Call<AddLockImageVO> call;
            Map<String, RequestBody> map = new HashMap<>();

            // Lock id, auth code and email are sent as multipart text fields named lock_id,
            // auth_code and email.
            map.put("lock_id", RequestBody.create(MediaType.parse("multipart/form-data"), mStringServerLockId));
            map.put("auth_code", RequestBody.create(MediaType.parse("multipart/form-data"), mPreferenceHelper.getAuthCode()));
            map.put("email", RequestBody.create(MediaType.parse("multipart/form-data"), mPreferenceHelper.getEmail()));

            // A stored value containing "http" is treated as a remote URL and sent as the
            // image_url text field; any other value is taken as a local file path and sent as the
            // image file part under the file's name.
            if(!mStringLockImageUrl.contains("http") && !mStringLockImageUrl.contains("https"))
            {
                // OkHttp reads the file only when the request body is written.
                File mFileSelected = new File(mStringLockImageUrl);
                RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), mFileSelected);
                image = MultipartBody.Part.createFormData("image", mFileSelected.getName(), reqFile);
                call = service.addLockImage(map, image);
            }
            else
            {
                map.put("image_url", RequestBody.create(MediaType.parse("multipart/form-data"), mStringLockImageUrl));
                call = service.addLockImage(map);
            }


            call.enqueue(new Callback<AddLockImageVO>()
            {
                @Override
                public void onResponse(retrofit2.Call<AddLockImageVO> call, Response<AddLockImageVO> response)
                {
                    AddLockImageVO vo = response.body();

                    // An upload the server answers and rejects drops every local image row of this
                    // lock (matched on the local lock id) and reloads. Those images are then no
                    // longer pending and are not retried on the next tap. An error status carries
                    // no answer, so its images stay pending for the next tap.
                    if (vo != null && vo.getSuccess().equalsIgnoreCase("1"))
                    {
                        // The server's image URL from the answer and the original local URL are
                        // passed on; the local URL is the key for the update.
                        AddLockImagesinDB(vo.getImage_url(), mStringLockImageUrl, mIntPosition, mStringServerLockId, mStringLocalLockId, mStringServerLotId,mStringLocalLotId, mIntTotalSize);
                    }
                    else if (vo == null)
                    {
                        mUtility.HideProgress();
                    }
                    else
                    {
                        mUtility.HideProgress();
                        //Delete the local images of this lock
                        String query = "DELETE FROM " + mDbHelper.mTableLockImages + " where " + mDbHelper.mFieldLockImages_FkLockId + " =" + sqlLiteral(mStringLocalLockId);
                        // The DELETE runs through read, the same helper used for SELECT queries
                        // here.
                        mDbHelper.read(query);
                        // The reload redraws the rows, so an arrow no longer shows an error for
                        // images that were dropped.
                        onResume();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<AddLockImageVO> call, Throwable t)
                {
                    // A network failure leaves the image row flagged unsynced, so the next tap on
                    // the row tries it again.
                    t.printStackTrace();
                    mUtility.HideProgress();
                }
            });
        }

        return true;
    }

    // Records a successful upload on every lock image row whose LockImageURL equals the local URL:
    // it stores the server's image URL, the lock and lot ids, the uploaded state and sync flag
    // "1". Returns true in every case.
    public boolean AddLockImagesinDB(String mStringServerLockImageURL, String mStringLocalImageUrl, int mIntPosition, String mStringServerLockId, String mStringLocalLockId, String mStringServerLotId, String mStringLocalLotId,int mIntTotalSize)
    {
        ContentValues cv = new ContentValues();
        cv.put(mDbHelper.mFieldLockImages_ServerLockImageURL, mStringServerLockImageURL);
        cv.put(mDbHelper.mFieldLockImages_FkLockId, mStringLocalLockId); //Local Lock Id
        cv.put(mDbHelper.mFieldLockImages_ServerLockId, mStringServerLockId); //Server Lock Id
        cv.put(mDbHelper.mFieldLockImages_LocalLotId, mStringLocalLotId); //Local Lot Id
        cv.put(mDbHelper.mFieldLockImages_ServerLotId, mStringServerLotId); //Server Lot Id
        cv.put(mDbHelper.mFieldLockImages_ImageState, Constant.IMAGE_UPLOADED);
        cv.put(mDbHelper.mFieldLockImages_SyncDone, "1");

        //Mark the image with this local URL as synced
        String strWhereLota[] = {mStringLocalImageUrl};
        String strWhereClause = mDbHelper.mFieldLockImages_LockImageURL + "=?";
        // The match is on the local URL alone, so every row holding that same URL is updated
        // together.
        mDbHelper.updateRecord(mDbHelper.mTableLockImages, cv, strWhereClause, strWhereLota);

        // Responses arrive in any order, so completion is judged by the lot having no pending
        // image left, not by the index. It does not run while a rejected or failed one is pending.
        if(isValidLot(mStringServerLotId, mStringLocalLotId))
        {
            // Only the upload that clears the last pending row of the lot hides the progress and
            // reloads; earlier answers leave both as they are.
            mUtility.HideProgress();
            onResume();
        }

        return true;
    }

    // Runs when the screen returns and also whenever the refresh icon, a finished upload or a
    // rejected upload calls it directly. With internet the list is rebuilt after the server sync;
    // without it, straight from the database.
    @Override
    public void onResume()
    {
        super.onResume();
        mUtility.hideKeyboard();
        if(mUtility.haveInternet())
        {
            getLotDetailsFromService();
        }
        else
        {
            getLotDetails();
        }
    }

    // Deletes the lot on the server first. Only success "1" removes the row at DelPosition from
    // the list and deletes the local lot rows with this server lot id. An error answer shows the
    // server's message, while a null body or a network failure shows nothing.
    public void DeleteLotDetailsFromService(String strLotId,final int DelPosition)
    {
        mUtility.ShowProgress(false);
        GetLotDetailsVO vo = new GetLotDetailsVO();
        vo.setAuth_code(mPreferenceHelper.getAuthCode());
        vo.setEmail(mPreferenceHelper.getEmail());
        vo.setLot_id(strLotId);

        Call<LotListVO> call = service.deleteLotItem(vo);
        call.enqueue(new Callback<LotListVO>()
        {
            @Override
            public void onResponse(retrofit2.Call<LotListVO> call, Response<LotListVO> response) {
                mUtility.HideProgress();
                LotListVO lotListVO = response.body();
                if (lotListVO != null && lotListVO.getSuccess().equalsIgnoreCase("1")) {
                    // The list is changed in place and the adapter redraws everything; no reload
                    // from the database follows.
                    mInstallationDetailsVOs.remove(DelPosition);
                    mAddLotsAdapter.notifyDataSetChanged();

                    //Delete the lot from the local database
                    String query = "DELETE FROM " + mDbHelper.mTableLots + " where " + mDbHelper.mFieldLots_ServerLotID + " =" + sqlLiteral(strLotId);
                    mDbHelper.read (query);

                    // The empty text follows the list size, and the RecyclerView stays visible
                    // either way.
                    if(mInstallationDetailsVOs.size()>0)
                    {
                        mTextViewEmpty.setVisibility(View.GONE);
                    }
                    else
                    {
                        mTextViewEmpty.setVisibility(View.VISIBLE);
                    }

                }
                else if (lotListVO != null)
                {
                    mUtility.errorDialog(lotListVO.getMessage());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<LotListVO> call, Throwable t)
            {
                t.printStackTrace();
                mUtility.HideProgress();
            }
        });
    }

    // Requests one page of lots for the activity's server installation id: 20 records from offset
    // 0 with direction "0", so lots beyond the first 20 are not fetched here.
    public void getLotDetailsFromService()
    {
        mUtility.ShowProgress(false);
        GetLotListVO vo = new GetLotListVO();
        vo.setInstallation_id(mActivity.mFieldInstallations_ServerID);
        vo.setN_records("20");
        vo.setStart_from("0");
        vo.setDirection("0");
        vo.setAuth_code(mPreferenceHelper.getAuthCode());
        vo.setEmail(mPreferenceHelper.getEmail());

        Call<LotListVO> call = service.getLotList(vo);
        call.enqueue(new Callback<LotListVO>()
        {
            @Override
            public void onResponse(retrofit2.Call<LotListVO> call, Response<LotListVO> response)
            {
                mUtility.HideProgress();
                LotListVO lotListVO = response.body();
                // Templates are requested on every answer, successful or not, before the lots are
                // handled.
                GetTemplates();
                if (lotListVO != null && lotListVO.getSuccess().equalsIgnoreCase("1"))
                {
                    // Each server lot is matched to local rows by server lot id: an existing row
                    // is updated, a new one inserted. Local rows the server no longer lists are
                    // left as they are.
                    for (int i = 0; i < lotListVO.getLots().size(); i++)
                    {
                        if (CheckIfLotIDExistInDatabase(lotListVO.getLots().get(i).getLot_id()))
                        {
                            UpdateLotinDB(lotListVO.getLots().get(i));
                        }
                        else
                        {
                            AddLotinDB(lotListVO.getLots().get(i));
                        }
                    }
                    // The reload runs after the loop, so an empty lot list from the server still
                    // shows the lots stored on the device.
                    getLotDetails();
                }
                else if (lotListVO != null)
                {
                    // After an error answer the message is shown and the list is not reloaded, so
                    // the rows already on screen stay; a null body does neither.
                    mUtility.errorDialog(lotListVO.getMessage());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<LotListVO> call, Throwable t)
            {
                t.printStackTrace();
                mUtility.HideProgress();
                getLotDetails();

                // On failure the list is read from the local database. The templates are retried
                // only while a connection is reported.
                if (mUtility.haveInternet())
                {
                    GetTemplates();
                }
            }
        });
    }

    // True when at least one local lot row has this server lot id; a null result from read counts
    // as not found.
    public boolean CheckIfLotIDExistInDatabase(String mStringLotID)
    {
        DataHolder dCheckLotIsavailble = new DataHolder();
        String query = "select * from " + mDbHelper.mTableLots + " where " + mDbHelper.mFieldLots_ServerLotID + " =" + sqlLiteral(mStringLotID);
        dCheckLotIsavailble = mDbHelper.read(query);

        if (dCheckLotIsavailble != null && dCheckLotIsavailble.get_Listholder().size() != 0)
        {
            return true;
        }

        return false;
    }

    // Overwrites the local lot rows whose server lot id matches with the server's values. The
    // installation and installer links come from the activity's current installation and the
    // logged-in user, not from the lot. A non-empty certificate URL marks the row synced ("1"); no
    // URL clears the column and sets "0". Returns true in every case.
    public boolean UpdateLotinDB(LotList lotList)
    {
        ContentValues cv = new ContentValues();
        cv.put(mDbHelper.mFieldLots_LotNumber, lotList.getLot_number());
        cv.put(mDbHelper.mFieldLots_FkInstallationID, mActivity.mFieldInstallations_InstallationsID);
        cv.put(mDbHelper.mFieldLots_ServerInstallationID, mActivity.mFieldInstallations_ServerID);
        cv.put(mDbHelper.mFieldLots_FkInstallerID, mPreferenceHelper.getUserId()); //LoginId
        cv.put(mDbHelper.mFieldLots_LotStatus, lotList.getLot_status()); //1 for completed, 2 for pending, otherwise in progress

        if (lotList.getLot_certificate_url() != null && !lotList.getLot_certificate_url().equalsIgnoreCase(""))
        {
            cv.put(mDbHelper.mFieldLots_CertificateURL, lotList.getLot_certificate_url());
            cv.put(mDbHelper.mFieldLots_SyncDone, "1");
        }
        else
        {
            cv.put(mDbHelper.mFieldLots_CertificateURL, "");
            cv.put(mDbHelper.mFieldLots_SyncDone, "0");
        }

        // The end time is stored exactly as the server sends it, in yyyy-MM-dd HH:mm:ss form;
        // LotComparatorEndDate reads it back with sdf.
        cv.put(mDbHelper.mFieldLots_ToTime, lotList.getTo_datetime());

        // An empty or all-zero preferred time becomes "NA NA". Any other value is converted from
        // yyyy-MM-dd HH:mm:ss to dd-MM-yy HH:mm, dropping seconds, so a time part 09:30:45 becomes
        // 09:30. If parsing fails, mStringPreferredTime keeps its previous value and that value is
        // stored.
        if (lotList.getPreferred_time().equalsIgnoreCase("") || lotList.getPreferred_time().equalsIgnoreCase("0000-00-00 00:00:00"))
        {
            cv.put(mDbHelper.mFieldLots_PreferredTime, "NA NA");
        }
        else
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            SimpleDateFormat df1 = new SimpleDateFormat("dd-MM-yy HH:mm", Locale.US);
            Date date;
            try
            {
                date = df.parse(lotList.getPreferred_time());
                mStringPreferredTime = df1.format(date);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            cv.put(mDbHelper.mFieldLots_PreferredTime, mStringPreferredTime);
        }

        // The update is matched on the server lot id, the same key CheckIfLotIDExistInDatabase
        // searched.
        String strWhereLota[] = {lotList.getLot_id()};
        String strWhereClause = mDbHelper.mFieldLots_ServerLotID + "=?";
        mDbHelper.updateRecord(mDbHelper.mTableLots, cv, strWhereClause, strWhereLota);

        return true;
    }

    // Inserts a new local lot row filled the same way as UpdateLotinDB, plus the server lot id and
    // empty creation, update and completion dates and signature URLs. Returns false only when the
    // insert reports -1.
    public boolean AddLotinDB(LotList lotList)
    {

        ContentValues cv = new ContentValues();
        cv.put(mDbHelper.mFieldLots_LotNumber, lotList.getLot_number());
        cv.put(mDbHelper.mFieldLots_ServerLotID, lotList.getLot_id());
        cv.put(mDbHelper.mFieldLots_FkInstallationID, mActivity.mFieldInstallations_InstallationsID);
        cv.put(mDbHelper.mFieldLots_ServerInstallationID, mActivity.mFieldInstallations_ServerID);
        cv.put(mDbHelper.mFieldLots_FkInstallerID, mPreferenceHelper.getUserId()); //LoginId
        cv.put(mDbHelper.mFieldLots_LotStatus, lotList.getLot_status()); //1 for completed, 2 for pending, otherwise in progress

        if (lotList.getLot_certificate_url() != null && !lotList.getLot_certificate_url().equalsIgnoreCase(""))
        {
            cv.put(mDbHelper.mFieldLots_CertificateURL, lotList.getLot_certificate_url());
            cv.put(mDbHelper.mFieldLots_SyncDone, "1");
        }
        else
        {
            cv.put(mDbHelper.mFieldLots_CertificateURL, "");
            cv.put(mDbHelper.mFieldLots_SyncDone, "0");
        }

        cv.put(mDbHelper.mFieldLots_ToTime, lotList.getTo_datetime());

        if (lotList.getPreferred_time().equalsIgnoreCase("") || lotList.getPreferred_time().equalsIgnoreCase("0000-00-00 00:00:00"))
        {
            cv.put(mDbHelper.mFieldLots_PreferredTime, "NA NA");
        }
        else
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            SimpleDateFormat df1 = new SimpleDateFormat("dd-MM-yy HH:mm", Locale.US);
            Date date;
            try
            {
                date = df.parse(lotList.getPreferred_time());
                mStringPreferredTime = df1.format(date);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            cv.put(mDbHelper.mFieldLots_PreferredTime, mStringPreferredTime);
        }

        cv.put(mDbHelper.mFieldLots_CreatedDate, "");
        cv.put(mDbHelper.mFieldLots_UpdatedDate, "");
        cv.put(mDbHelper.mFieldLots_CompletedDate, "");
        cv.put(mDbHelper.mFieldLots_CompletedDate, "");
        cv.put(mDbHelper.mFieldLots_OwnerSignatureURL, "");
        cv.put(mDbHelper.mFieldLots_InstallerSignatureURL, "");

        long longLotID = mDbHelper.insertRecord(mDbHelper.mTableLots, cv);
        // After a successful insert the new row is read back by server lot id to learn its local
        // id. Every room row with the same server lot id then gets that local id as its lot key:
        // if the insert made local id 7 for server lot 42, rooms with server lot 42 get lot 7.
        if (longLotID != -1)
        {
            DataHolder dGetLotID = new DataHolder();
            String query = "select * from " + mDbHelper.mTableLots + " where " + mDbHelper.mFieldLots_ServerLotID + " = " + sqlLiteral(lotList.getLot_id());
            dGetLotID = mDbHelper.read(query);
            if (dGetLotID != null && dGetLotID.get_Listholder().size() != 0)
            {
                String strWhereRoom[] = {lotList.getLot_id()};

                ContentValues cvUpdate = new ContentValues();
                cvUpdate.put(mDbHelper.mFieldRooms_FkLotID, (dGetLotID.get_Listholder().get(0)).get(mDbHelper.mFieldLots_LotID)); //Local Lot ID
                mDbHelper.updateRecord(mDbHelper.mTableRooms, cvUpdate, mDbHelper.mFieldRooms_ServerLotID + "=?", strWhereRoom);
            }
            return true;
        }

        return false;
    }

    // Rebuilds the list from the database in two passes. First come the current installation's
    // lots whose preferred time is not "NA", sorted; then GetLotDetailsWithNA appends those whose
    // preferred time is exactly "NA", unsorted. Any exception is printed and leaves the list as
    // far as it was filled.
    public void getLotDetails()
    {

        // Notifying right after the clear keeps the adapter's count in step with the emptied list
        // while it is refilled.
        if (mInstallationDetailsVOs.size() != 0)
        {
            mInstallationDetailsVOs.clear();
            mAddLotsAdapter.notifyDataSetChanged();
        }
        try
        {
            DataHolder dAddLotDetails = new DataHolder();
            String query = "";

            // The installation is matched by its server id, or by its local id when the server id
            // is "-1".
            if (!mActivity.mFieldInstallations_ServerID.equalsIgnoreCase("-1"))
            {
                query = "select * from " + mDbHelper.mTableLots + " where " + mDbHelper.mFieldLots_ServerInstallationID + " = " + sqlLiteral(mActivity.mFieldInstallations_ServerID) + " AND " + mDbHelper.mFieldLots_PreferredTime + " != '" + "NA" + "'";

            }
            else
            {
                query = "select * from " + mDbHelper.mTableLots + " where " + mDbHelper.mFieldLots_FkInstallationID + " = " + sqlLiteral(mActivity.mFieldInstallations_InstallationsID) + " AND " + mDbHelper.mFieldLots_PreferredTime + " != '" + "NA" + "'";
            }

            dAddLotDetails = mDbHelper.read(query);

            if (dAddLotDetails != null && dAddLotDetails.get_Listholder().size() != 0)
            {
                for (int i = 0; i < dAddLotDetails.get_Listholder().size(); i++)
                {
                    // Each row becomes one entry holding the fields the adapter and the row taps
                    // read.
                    InstallationDetailsVO installationDetailsVO = new InstallationDetailsVO();

                    installationDetailsVO.setInstallation_id((dAddLotDetails.get_Listholder().get(i)).get(mDbHelper.mFieldLots_FkInstallationID));
                    installationDetailsVO.setLot_number((dAddLotDetails.get_Listholder().get(i)).get(mDbHelper.mFieldLots_LotNumber));
                    installationDetailsVO.setLot_status((dAddLotDetails.get_Listholder().get(i)).get(mDbHelper.mFieldLots_LotStatus));
                    installationDetailsVO.setLot_id((dAddLotDetails.get_Listholder().get(i)).get(mDbHelper.mFieldLots_LotID));
                    installationDetailsVO.setServer_lot_id((dAddLotDetails.get_Listholder().get(i)).get(mDbHelper.mFieldLots_ServerLotID));
                    installationDetailsVO.setServer_installation_id((dAddLotDetails.get_Listholder().get(i)).get(mDbHelper.mFieldLots_ServerInstallationID));
                    installationDetailsVO.setServer_pdf_url((dAddLotDetails.get_Listholder().get(i)).get(mDbHelper.mFieldLots_CertificateURL));
                    installationDetailsVO.setPreferred_time((dAddLotDetails.get_Listholder().get(i)).get(mDbHelper.mFieldLots_PreferredTime));
                    installationDetailsVO.setTo_datetime((dAddLotDetails.get_Listholder().get(i)).get(mDbHelper.mFieldLots_ToTime));
                    mInstallationDetailsVOs.add(installationDetailsVO);
                }

                mTextViewEmpty.setVisibility(View.GONE);
                mRecyclerViewAddLots.setVisibility(View.VISIBLE);

                // First sort: ascending by preferred time parsed with sdfLocal. A pair where
                // either value is null or empty, or where one fails to parse, compares as 0.
                Collections.sort(mInstallationDetailsVOs,
                        new Comparator<InstallationDetailsVO>() {
                            @Override
                            public int compare(InstallationDetailsVO lhs,
                                               InstallationDetailsVO rhs) {
                                // -1 - less than, 1 - greater than, 0 - equal
                                try {
                                    if (lhs.getPreferred_time() != null
                                            && !lhs.getPreferred_time()
                                            .equalsIgnoreCase("")
                                            && rhs.getPreferred_time() != null
                                            && !rhs.getPreferred_time()
                                            .equalsIgnoreCase("")) {
                                        Date dateLhs;
                                        if (lhs.getPreferred_time()
                                                .equalsIgnoreCase("NA")
                                                && lhs.getPreferred_time()
                                                .equalsIgnoreCase("")) {
                                            dateLhs = sdfLocal
                                                    .parse("0000-00-00 00:00:00");
                                            Calendar cal = Calendar
                                                    .getInstance();
                                            cal.setTime(dateLhs);
                                        } else {
                                            dateLhs = sdfLocal.parse(lhs
                                                    .getPreferred_time());
                                            Calendar cal = Calendar
                                                    .getInstance();
                                            cal.setTime(dateLhs);
                                        }

                                        Date dateRhs;
                                        if (rhs.getPreferred_time()
                                                .equalsIgnoreCase("NA")
                                                && rhs.getPreferred_time()
                                                .equalsIgnoreCase("")) {
                                            dateRhs = sdfLocal
                                                    .parse("0000-00-00 00:00:00");
                                            Calendar cal = Calendar
                                                    .getInstance();
                                            cal.setTime(dateRhs);
                                        } else {
                                            dateRhs = sdfLocal.parse(rhs
                                                    .getPreferred_time());
                                            Calendar cal = Calendar
                                                    .getInstance();
                                            cal.setTime(dateRhs);
                                        }

                                        return dateLhs.compareTo(dateRhs);
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                return 0;
                            }
                        });
                // Collections.sort is stable, so pairs that LotComparatorEndDate rates 0 keep the
                // order of the first sort; pairs with equal preferred times are ordered by end
                // time, earliest first.
                Collections.sort(mInstallationDetailsVOs,
                        new LotComparatorEndDate());
                mAddLotsAdapter.notifyDataSetChanged();

                // The lots whose preferred time is "NA" come after the sorted ones.
                GetLotDetailsWithNA();
            }
            else
            {
                // With no lot found by the first query, the "NA" query alone decides whether the
                // empty text shows.
                GetLotDetailsWithNA();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // This is the secondary ordering by end time (to_datetime), parsed with sdf in the server's
    // yyyy-MM-dd HH:mm:ss form, as stored. It returns 0 when either end time is null or empty,
    // when the two preferred times differ, or when any value fails to parse. Only the end times are
    // null-checked. A null preferred time throws a NullPointerException that escapes the sort and
    // is caught in getLotDetails.
    public class LotComparatorEndDate implements Comparator<InstallationDetailsVO> {
        /**
         * Example: two lots with the same preferred time and end times at 12:00 and 09:00 on one
         * day compare positive, so the 09:00 lot comes first; with different preferred times the
         * same pair compares 0.
         */
        @Override
        public int compare(InstallationDetailsVO lhs, InstallationDetailsVO rhs) {
            // -1 - less than, 1 - greater than, 0 - equal
            try {
                if (lhs.getTo_datetime() != null
                        && !lhs.getTo_datetime().equalsIgnoreCase("")
                        && rhs.getTo_datetime() != null
                        && !rhs.getTo_datetime().equalsIgnoreCase("")) {

                    Date dateLhs;
                    if (lhs.getTo_datetime().equalsIgnoreCase("NA")) {
                        dateLhs = sdfLocal.parse("0000-00-00 00:00:00");
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(dateLhs);
                    } else {
                        dateLhs = sdf.parse(lhs.getTo_datetime());
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(dateLhs);
                    }

                    Date dateRhs;
                    if (rhs.getTo_datetime().equalsIgnoreCase("NA")) {
                        dateRhs = sdfLocal.parse("0000-00-00 00:00:00");
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(dateRhs);
                    } else {
                        dateRhs = sdf.parse(rhs.getTo_datetime());
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(dateRhs);
                    }

                    Date dateLhs1;
                    if (lhs.getPreferred_time().equalsIgnoreCase("NA")) {
                        dateLhs1 = sdfLocal.parse("0000-00-00 00:00:00");
                        Calendar cal1 = Calendar.getInstance();
                        cal1.setTime(dateLhs1);
                    } else {
                        dateLhs1 = sdfLocal.parse(lhs.getPreferred_time());
                        Calendar cal1 = Calendar.getInstance();
                        cal1.setTime(dateLhs1);
                    }

                    Date dateRhs1;
                    if (rhs.getPreferred_time().equalsIgnoreCase("NA")) {
                        dateRhs1 = sdfLocal.parse("0000-00-00 00:00:00");
                        Calendar cal1 = Calendar.getInstance();
                        cal1.setTime(dateRhs1);
                    } else {
                        dateRhs1 = sdfLocal.parse(rhs.getPreferred_time());
                        Calendar cal1 = Calendar.getInstance();
                        cal1.setTime(dateRhs1);
                    }

                    // Preferred times are compared only for equality here; their order was settled
                    // by the first sort.
                    if (dateRhs1.compareTo(dateLhs1) == 0) {
                        return dateLhs.compareTo(dateRhs);
                    } else {
                        return 0;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    // Appends the lots whose preferred time equals "NA", chosen by installation the same way as in
    // getLotDetails, in database order. It never clears the list, so it has to follow the clear in
    // getLotDetails or rows would appear twice.
    public void GetLotDetailsWithNA()
    {
        try
        {
            DataHolder dAddLotDetails = new DataHolder();
            String query = "";

            if (!mActivity.mFieldInstallations_ServerID.equalsIgnoreCase("-1"))
            {
                query = "select * from " + mDbHelper.mTableLots + " where " + mDbHelper.mFieldLots_ServerInstallationID + " = " + sqlLiteral(mActivity.mFieldInstallations_ServerID) + " AND " + mDbHelper.mFieldLots_PreferredTime + " = '" + "NA" + "'";

            }
            else
            {
                query = "select * from " + mDbHelper.mTableLots + " where " + mDbHelper.mFieldLots_FkInstallationID + " = " + sqlLiteral(mActivity.mFieldInstallations_InstallationsID) + " AND " + mDbHelper.mFieldLots_PreferredTime + " = '" + "NA" + "'";
            }

            dAddLotDetails = mDbHelper.read(query);

            if (dAddLotDetails != null && dAddLotDetails.get_Listholder().size() != 0)
            {
                for (int i = 0; i < dAddLotDetails.get_Listholder().size(); i++)
                {
                    InstallationDetailsVO installationDetailsVO = new InstallationDetailsVO();

                    installationDetailsVO.setInstallation_id((dAddLotDetails.get_Listholder().get(i)).get(mDbHelper.mFieldLots_FkInstallationID));
                    installationDetailsVO.setLot_number((dAddLotDetails.get_Listholder().get(i)).get(mDbHelper.mFieldLots_LotNumber));
                    installationDetailsVO.setLot_status((dAddLotDetails.get_Listholder().get(i)).get(mDbHelper.mFieldLots_LotStatus));
                    installationDetailsVO.setLot_id((dAddLotDetails.get_Listholder().get(i)).get(mDbHelper.mFieldLots_LotID));
                    installationDetailsVO.setServer_lot_id((dAddLotDetails.get_Listholder().get(i)).get(mDbHelper.mFieldLots_ServerLotID));
                    installationDetailsVO.setServer_installation_id((dAddLotDetails.get_Listholder().get(i)).get(mDbHelper.mFieldLots_ServerInstallationID));
                    installationDetailsVO.setServer_pdf_url((dAddLotDetails.get_Listholder().get(i)).get(mDbHelper.mFieldLots_CertificateURL));
                    installationDetailsVO.setPreferred_time((dAddLotDetails.get_Listholder().get(i)).get(mDbHelper.mFieldLots_PreferredTime));
                    installationDetailsVO.setTo_datetime((dAddLotDetails.get_Listholder().get(i)).get(mDbHelper.mFieldLots_ToTime));
                    mInstallationDetailsVOs.add(installationDetailsVO);
                    mTextViewEmpty.setVisibility(View.GONE);
                    mRecyclerViewAddLots.setVisibility(View.VISIBLE);
                    // The adapter is notified once for each appended row.
                    mAddLotsAdapter.notifyDataSetChanged();
                }
            }
            else if (mInstallationDetailsVOs.size() == 0)
            {
                // The empty text shows only when this query found nothing and the first pass added
                // nothing either.
                mTextViewEmpty.setVisibility(View.VISIBLE);
                mRecyclerViewAddLots.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Fetches the template with no request data and stores it in MainActivity's mVoGetTemplate; a
    // failure is only printed.
    public void GetTemplates()
    {
        Call<VOGetTemplate> call = service.getTemplate();
        call.enqueue(new Callback<VOGetTemplate>()
        {
            @Override
            public void onResponse(retrofit2.Call<VOGetTemplate> call, Response<VOGetTemplate> response)
            {
                // Retrofit gives a null body for a non-2xx response; that keeps the activity's
                // template loaded before.
                if (response.body() != null)
                {
                    mActivity.mVoGetTemplate = response.body();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<VOGetTemplate> call, Throwable t)
            {
                t.printStackTrace();
            }
        });
    }

    // The keyboard is hidden once more as the fragment goes away.
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mUtility.hideKeyboard();
    }

    // Puts the activity back to its main header: the old header shows, and the new header,
    // toolbar, title, back and refresh icons are hidden.
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mActivity.mLinearLayoutHeader.setVisibility(View.VISIBLE);
        mActivity.mRelativeLayoutNewHeader.setVisibility(View.GONE);
        mActivity.mToolbarMain.setVisibility(View.GONE);
        mActivity.mTextViewTitle.setVisibility(View.GONE);
        mActivity.mImageViewBack.setVisibility(View.GONE);
        mActivity.mImageViewRefresh.setVisibility(View.GONE);
    }
}
