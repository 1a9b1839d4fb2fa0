/*
 * Shows the user's installations stored with status '0' in a paged, searchable, pull-to-refresh
 * list held in the activity's mArrayListCurrentInstallations. Requests go through Retrofit, and
 * each successful answer is written row by row into the local installations table. The visible
 * list is then rebuilt from that table, so the screen shows database contents rather than the raw
 * response. Without a connection, loads and searches read the table directly. A fresh load wipes
 * the table first, while a refresh or next page adds to it; the static flags isPagination,
 * isFromRefresh and isFromSearch, with lastInstallationID and direction, pick the mode and are set
 * by callers before each load. isCalling, isNoResult and loadedCount gate scroll paging.
 */
package com.braratro.securewindow.fragment;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braratro.securewindow.MainActivity;
import com.braratro.securewindow.R;
import com.braratro.securewindow.helper.DBHelper;
import com.braratro.securewindow.helper.DataHolder;
import com.braratro.securewindow.helper.PreferenceHelper;
import com.braratro.securewindow.helper.URLCLASS;
import com.braratro.securewindow.helper.Utility;
import com.braratro.securewindow.interfaces.API;
import com.braratro.securewindow.vo.CurrentInstallationDataVO;
import com.braratro.securewindow.vo.GetInstallationDetailsVO;
import com.braratro.securewindow.vo.InstallationVO;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FragmentCurrentInstallation  extends Fragment
{
    /**
     * Host activity, cast in onCreate; it owns the shared installation list, the header views this
     * fragment shows and hides, and the fields handed to the lots screen.
     */
    MainActivity mActivity;
    Utility mUtility;
    RecyclerView mRecyclerViewCurrent;
    TextView mTextViewEmpty;
    View createView;
    ArrayList<InstallationVO> mArrayListBuildingAddress;
    ArrayList<InstallationVO> mArrayListInstallerName;
    ArrayList<InstallationVO> mArrayListInstallationDate;
    ArrayList<InstallationVO> mArrayListInstallationID;
    ArrayList<InstallationVO> mArrayListStartaPlanNo;
    /**
     * Holds the list reference passed to the adapter's constructor, which is the activity's list
     * as it was when the adapter was built; ItemFilter searches this list.
     */
    ArrayList<InstallationVO> mArrayListBuildingAddressNew;
    /**
     * Replaced by a new list on each filter pass, holding the rows whose address contains the
     * constraint.
     */
    ArrayList<InstallationVO> mArrayListBuildingAddressSearch;
    NestedScrollView mNestedScrollView;

    EditText mEditTextSearch;
    /**
     * Static, so every instance of this fragment shares it. True while a pull-to-refresh request
     * runs; it keeps the table from being wiped on success and decides whether the swipe spinner
     * is stopped.
     */
    public static boolean isFromRefresh = false;

    CurrentInstallationAdapter mCurrentInstallationAdapter;
    /**
     * Labels for the filter spinner, in display order.
     */
    String[] mStringFilter = { "By Me", "All" };

    Spinner mSpinnerFilter;
    CardView mCardViewspinner;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * isPagination marks a next-page request, isFromOnresume silences the search watcher while
     * onResume blanks the box, and isFromSearch sends paging and refresh down the search path. All
     * three are static and shared.
     */
    public static boolean isPagination = false, isFromOnresume = false, isFromSearch = false;

    /**
     * Set when a load starts and cleared when it ends; the scroll listener will not page while it
     * is set, which keeps requests from overlapping.
     */
    public boolean isCalling = false;
    /**
     * Size of the shared list when the last load or request began; zero blocks scroll paging.
     */
    public static int loadedCount = 0;

    PreferenceHelper mPreferenceHelper;
    DBHelper mDbHelper;

    /**
     * Text of the last submitted search, sent to the search endpoint and used in the local LIKE
     * query.
     */
    String strSearchText = "";

    /**
     * Server id sent as start_from. "0" starts a fresh load; after a DB read that finds rows it
     * holds the last listed row's server id, which the next page continues from.
     */
    String lastInstallationID = "0";

    CurrentInstallationDataVO mCurrentInstallationData;
    ArrayList<CurrentInstallationDataVO > mInstallationDetailsVOList;

    /**
     * Sent as direction: "0" for fresh loads and refresh, "1" for the next page requested by the
     * scroll listener.
     */
    String direction = "0";

    API service;
    Retrofit retrofit;

    ProgressBar mProgressBarPagination;

    /**
     * Set when the server answers a non-refresh request without success; it stops scroll paging
     * until a DB load finds rows and clears it.
     */
    public static boolean  isNoResult = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity =  (MainActivity) getActivity();

        // The helpers are bound to the host activity and reused by every load, search and store
        // method below.
        mUtility = new Utility(mActivity);
        mDbHelper = new DBHelper(mActivity);
        mPreferenceHelper = new PreferenceHelper(mActivity);

        try
        {
            // Drawer selection is best effort; a failure is only printed so the fragment still
            // finishes creating.
            mActivity.DrawerItemSelector(2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // One Retrofit client per fragment instance, using the shared HTTP client and Gson
        // conversion; the resulting service serves both request methods.
        retrofit = new Retrofit.Builder()
                .baseUrl(URLCLASS.MAIN_URL)
                .client(mUtility.getClient())
                .addConverterFactory(GsonConverterFactory.create()).build();

        service = retrofit.create(API.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        createView = inflater.inflate(R.layout.fragment_current_installation, container, false);

        // Shows the activity header for this screen with this screen's title; onDestroyView hides
        // these views again.
        mActivity.mLinearLayoutHeader.setVisibility(View.VISIBLE);
        mActivity.mToolbarMain.setVisibility(View.VISIBLE);
        mActivity.mTextViewTitle.setVisibility(View.VISIBLE);
        mActivity.mImageViewOptions.setVisibility(View.INVISIBLE);
        mActivity.mTextViewLogout.setVisibility(View.GONE);
        mActivity.mImageViewSynchronise.setVisibility(View.INVISIBLE);
        mActivity.mTextViewTitle.setText(R.string.txt_current);

        mRecyclerViewCurrent = (RecyclerView) createView.findViewById(R.id.fragment_current_installation_recycler);
        mRecyclerViewCurrent.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mActivity).build());

        mTextViewEmpty = (TextView) createView.findViewById(R.id.fragment_current_installation_txt_empty);
        mNestedScrollView = (NestedScrollView) createView.findViewById(R.id.fragment_current_installation_nested_scrollView);
        mEditTextSearch = (EditText) createView.findViewById(R.id.fragment_current_installation_search);
        mSpinnerFilter = (Spinner) createView.findViewById(R.id.fragment_current_installation_filtertext);
        mCardViewspinner = (CardView) createView.findViewById(R.id.fragment_current_installation_card_filter);
        mProgressBarPagination = (ProgressBar)createView.findViewById(R.id.fragment_current_installation_progressbar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) createView.findViewById(R.id.fragment_current_installation_swipetorefresh);

        // Fills the filter spinner with the two labels, using the platform's simple item and
        // dropdown layouts.
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item,mStringFilter );

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerFilter.setAdapter(spinnerArrayAdapter );

        mActivity.setScrollingBehavior(true);

        // Touches on the list are dropped while another visible window covers it.
        mRecyclerViewCurrent.setFilterTouchesWhenObscured(true);

        mEditTextSearch.addTextChangedListener(new TextWatcher() {

            // Only a deletion that leaves the box empty reloads the full list from the server;
            // typing alone does nothing until the search key is pressed, and the blanking done by
            // onResume is ignored through isFromOnresume.
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if(!isFromOnresume)
                {
                    if(before > 0)
                    {
                        if(s.toString().equalsIgnoreCase(""))
                        {
                            isFromSearch = false;
                            isPagination = false;
                            // Fresh load from "0" with direction "0"; with isPagination false a
                            // successful answer wipes and refills the table unless isFromRefresh
                            // is still set from an earlier refresh.
                            lastInstallationID = "0";
                            direction = "0";
                            GetInstallationDetailsByService();
                        }
                        else
                        {

                        }
                    }
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }
            public void afterTextChanged(Editable s) {
            }
        });

        mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Search key: the list is emptied at once, then the query runs on the server when
                // online or against the table when offline. An empty box falls back to a fresh
                // full load instead.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    mActivity.mArrayListCurrentInstallations.clear();
                    // The box text is captured once here, so later edits do not change a search
                    // already sent or the LIKE filter used for its paging.
                    strSearchText = mEditTextSearch.getText().toString();
                    isPagination = false;
                    isFromRefresh = false;
                    // The list was cleared two lines above, so this sets loadedCount to 0. That
                    // keeps scroll paging blocked until a load has filled the list again.
                    loadedCount = mActivity.mArrayListCurrentInstallations.size();
                    lastInstallationID = "0";
                    direction = "0";

                    if(!strSearchText.equalsIgnoreCase(""))
                    {
                        isFromSearch = true;
                        if(mUtility.haveInternet())
                        {
                            SearchInstallationDetailsByService();
                        }
                        else
                        {
                            SearchInstallationDetailsByDB();
                        }
                    }
                    else
                    {
                        isFromSearch = false;
                        GetInstallationDetailsByService();
                    }

                    return true;
                }
                return false;
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {

                // Refresh only applies to the unfiltered list with at least one row; in every
                // other case the spinner is stopped right away and nothing is requested.
                if (!isFromSearch)
                {
                    if(mActivity.mArrayListCurrentInstallations.size() != 0)
                    {
                        isPagination = false;
                        isFromRefresh = true;
                        loadedCount = mActivity.mArrayListCurrentInstallations.size();
                        // Starts from the first row's server id, which is first in the table's
                        // descending server-id order: for rows 57, 56, 55 start_from is "57".
                        // isFromRefresh keeps the stored rows, so anything returned is added and
                        // the list rebuilt.
                        lastInstallationID = mActivity.mArrayListCurrentInstallations.get(0).getServer_installation_id();
                        direction = "0";
                        GetInstallationDetailsByService();
                    }
                    else
                    {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }


                }
                else
                {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        mRecyclerViewCurrent.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The last item is reached when the first visible position plus the number of
                // attached children equals the item count: with 10 items, first visible 4 and 6
                // children, 4 + 6 = 10. The check runs on every scroll-state change.
                LinearLayoutManager layoutManager = (LinearLayoutManager)mRecyclerViewCurrent.getLayoutManager();

                int countItem = layoutManager.getItemCount();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                boolean lastitem = (firstVisiblePosition + layoutManager.getChildCount() == countItem);

                if (lastitem)
                {
                    try
                    {
                        // isCalling stops overlapping requests, and isNoResult stops requesting
                        // once the server has answered without success. loadedCount == 0 means
                        // nothing has been loaded yet (or a search just cleared the list), so
                        // there is no page to continue from.
                        if (!isCalling && !isNoResult && loadedCount != 0) {

                            // Next page: start_from keeps lastInstallationID from the last DB read
                            // and direction becomes "1". The pagination bar is shown before the
                            // call so the request method skips the full-screen progress dialog.
                            isPagination = true;
                            isFromRefresh = false;
                            loadedCount = mActivity.mArrayListCurrentInstallations.size();
                            direction = "1";
                            mProgressBarPagination.setVisibility(View.VISIBLE);

                            // While a search is active, paging goes through the search endpoint,
                            // and its results are re-read from the table with the same LIKE
                            // filter.
                            if (isFromSearch)
                            {
                                SearchInstallationDetailsByService();
                            }
                            else
                            {
                                GetInstallationDetailsByService();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception while paging is only printed, so the scroll itself carries
                        // on.
                        e.printStackTrace();
                    }
                }
            }
        });

        mActivity.mImageViewOptions.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens a popup of the current_items menu anchored on the options icon; the item
                // handler consumes every selection by returning true.
                PopupMenu mPopupMenu = new PopupMenu(mActivity,v);
                mPopupMenu.getMenuInflater().inflate(R.menu.current_items, mPopupMenu.getMenu());
                mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {

                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        item.getItemId();
                        return true;
                    }
                });

                mPopupMenu.show();
            }
        });


        // The adapter reads mActivity.mArrayListCurrentInstallations on every count and bind, so
        // the load methods only change that list and notify the adapter.
        mCurrentInstallationAdapter = new CurrentInstallationAdapter(mActivity.mArrayListCurrentInstallations);
        mRecyclerViewCurrent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerViewCurrent.setAdapter(mCurrentInstallationAdapter);

        return createView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Hides the soft keyboard each time the screen comes back into view.
        mUtility.hideKeyboard();

        // isFromOnresume is raised around setText("") so the text watcher does not start its own
        // reload; it can be lowered right after because setText notifies watchers before
        // returning.
        isFromOnresume = true;

        if(mEditTextSearch != null)
        {
            mEditTextSearch.setText("");
        }

        isFromOnresume = false;
        // Each resume starts over: online, a fresh load whose successful answer wipes and refills
        // the table; offline, whatever the table holds is shown.
        isFromSearch = false;
        lastInstallationID = "0";
        direction = "0";

        if(mUtility.haveInternet())
        {
            isPagination = false;
            isFromRefresh = false;
            GetInstallationDetailsByService();
        }
        else
        {
            GetInstallationDetailsByDB();
        }
    }

    private ItemFilter mFilter = new ItemFilter();

    /**
     * Case-insensitive substring match on building address over mArrayListBuildingAddressNew. Per
     * the Filter contract, performFiltering runs on a worker thread and publishResults on the UI
     * thread.
     */
    private class ItemFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Both sides are lower-cased before comparing: constraint "Park" becomes "park" and
            // keeps a row with address "12 Park Road".
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            mArrayListBuildingAddressSearch = new ArrayList<>();

            final int count = mArrayListBuildingAddressNew.size();

            for (int i = 0; i < count; i++) {

                if (mArrayListBuildingAddressNew.get(i).getBuilding_address().toLowerCase().contains(filterString)) {
                    mArrayListBuildingAddressSearch.add(mArrayListBuildingAddressNew.get(i));
                }
            }
            results.values = mArrayListBuildingAddressSearch;
            results.count = mArrayListBuildingAddressSearch.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The activity's field is pointed at the filtered list rather than changed in place,
            // so later clear and add calls by the load methods act on this new list while
            // mArrayListBuildingAddressNew still points at the earlier one.
            mActivity.mArrayListCurrentInstallations = (ArrayList<InstallationVO>) results.values;

            // An empty result shows the empty-state text; any match hides it.
            if(results.count == 0)
            {
                mTextViewEmpty.setVisibility(View.VISIBLE);
            }
            else
            {
                mTextViewEmpty.setVisibility(View.GONE);
            }

            mCurrentInstallationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds rows of the activity's shared list and exposes ItemFilter for address filtering.
     */
    public class CurrentInstallationAdapter extends RecyclerView.Adapter<CurrentInstallationAdapter.ContactViewHolder> implements Filterable
    {
        public CurrentInstallationAdapter(ArrayList<InstallationVO> mArrayListBuildingAddress )
        {
            // Stores the list into the fragment field that ItemFilter searches, not into the
            // adapter itself.
            mArrayListBuildingAddressNew = mArrayListBuildingAddress;
        }

        public class ContactViewHolder extends RecyclerView.ViewHolder
        {
            public TextView mTextViewAddress;
            public TextView mTextViewStartaPlanNum;
            public TextView mTextViewName;
            public TextView mTextViewDate;

            public ContactViewHolder(View v)
            {
                super(v);
                mTextViewAddress  = (TextView) v.findViewById(R.id.raw_current_txt_address);
                mTextViewDate = (TextView) v.findViewById(R.id.raw_current_txt_date);
                mTextViewStartaPlanNum = (TextView) v.findViewById(R.id.raw_current_txt_id);
                mTextViewName = (TextView) v.findViewById(R.id.raw_current_txt_name);
            }
        }

        @Override
        public int getItemCount()
        {
            // A null or empty shared list both count as zero rows, so binding never runs on a null
            // list.
            if(mActivity.mArrayListCurrentInstallations != null && mActivity.mArrayListCurrentInstallations.size() != 0)
            {
                return mActivity.mArrayListCurrentInstallations.size();
            }
            else
            {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(final ContactViewHolder contactViewHolder, final int i)
        {
            contactViewHolder.mTextViewAddress.setText(mActivity.mArrayListCurrentInstallations.get(i).getBuilding_address());
            contactViewHolder.mTextViewStartaPlanNum.setText(mActivity.mArrayListCurrentInstallations.get(i).getStrata_plan_numer());
            // The installer name comes from the saved first and last name, not from the row, so
            // every row shows the same name.
            contactViewHolder.mTextViewName.setText(mPreferenceHelper.getFirstName()+" "+mPreferenceHelper.getLastName());
            contactViewHolder.mTextViewDate.setText(mActivity.mArrayListCurrentInstallations.get(i).getDate());

            contactViewHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Hands the chosen row's server id, local id and address to the activity
                    // before opening the lots screen; the row is read at the position captured
                    // when it was bound.
                    mActivity.isFromCurrentInstallations = true;
                    mActivity.mFieldInstallations_ServerID = mActivity.mArrayListCurrentInstallations.get(i).getServer_installation_id();
                    mActivity.mFieldInstallations_InstallationsID = mActivity.mArrayListCurrentInstallations.get(i).getInstallation_id();
                    mActivity.mFieldInstallations_BuidingAddress =  mActivity.mArrayListCurrentInstallations.get(i).getBuilding_address();

                    Fragment addLotsFragment = new FragmentAddLots();
                    mActivity.replacesFragment(addLotsFragment, true, null, 0);
                }
            });
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            // Each row is inflated from raw_current_installation_list without attaching it to the
            // parent, as RecyclerView requires.
            View itemView = mActivity.getLayoutInflater().inflate(R.layout.raw_current_installation_list, viewGroup, false);
            return new ContactViewHolder(itemView);
        }
        @Override
        public Filter getFilter()
        {
            // mFilter is already created when the fragment is, so this returns that same
            // ItemFilter each time.
            if (mFilter == null)
            {
                mFilter = new ItemFilter();
            }

            return mFilter;
        }
    }

    /**
     * Rebuilds the shared list from every stored row with status '0', highest server id first.
     * isCalling, isNoResult and loadedCount are reset only when at least one row is found; with
     * no rows they keep their previous values.
     */
    public void GetInstallationDetailsByDB()
    {
        // Clearing before the query means a failed read or an exception leaves the shared list
        // empty.
        mActivity.mArrayListCurrentInstallations.clear();
        isCalling = true;
        try
        {
            DataHolder mDataHolder;
            // Only rows stored with status '0', the status AddInstallationInLocalDB writes, are
            // listed, newest server id first.
            String query = "select * from "+ mDbHelper.mTableInstallations+" where "+mDbHelper.mFieldInstallations_InstallationStatus+" = '0' order by "+mDbHelper.mFieldInstallations_ServerID+" desc";
            mDataHolder = mDbHelper.read(query);

            if(mDataHolder !=null && mDataHolder.get_Listholder().size() !=0)
            {
                for (int i = 0; i < (mDataHolder.get_Listholder().size()); i++)
                {
                    InstallationVO mInstallationVO = new InstallationVO();
                    mInstallationVO.setBuilding_address(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldInstallations_BuidingAddress));
                    mInstallationVO.setDate(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldInstallations_CreatedDate));
                    mInstallationVO.setStrata_plan_numer(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldInstallations_StrataPlanNumber));
                    // The name is filled from saved preferences for every row, the same way the
                    // adapter shows it.
                    mInstallationVO.setName(mPreferenceHelper.getFirstName()+" "+mPreferenceHelper.getLastName());
                    mInstallationVO.setInstallation_id(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldInstallations_InstallationsID));
                    mInstallationVO.setServer_installation_id(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldInstallations_ServerID));
                    mInstallationVO.setLocks_count(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldInstallations_LocksCount));

                    mActivity.mArrayListCurrentInstallations.add(mInstallationVO);
                    // The adapter is notified after every added row and the flags are refreshed on
                    // every pass, so after the loop loadedCount equals the number of rows read.
                    mCurrentInstallationAdapter.notifyDataSetChanged();

                    loadedCount = mActivity.mArrayListCurrentInstallations.size();
                    isCalling = false;
                    isNoResult = false;
                }

                mTextViewEmpty .setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                // The last row in descending server-id order becomes start_from for the next page:
                // rows 57, 56, 55 leave lastInstallationID at "55".
                lastInstallationID =  mActivity.mArrayListCurrentInstallations.get(mActivity.mArrayListCurrentInstallations.size()-1).getServer_installation_id();
            }
            else
            {
                // With no rows the empty-state text is shown and the swipe layout, and with it the
                // refresh gesture, is hidden.
                mTextViewEmpty .setVisibility(View.VISIBLE);
                mTextViewEmpty.setText(getResources().getString(R.string.no_current_installations));
                mSwipeRefreshLayout.setVisibility(View.GONE);
            }

        }
        catch (Exception e) {
            // Any exception is reported in an error dialog with its text.
            mUtility.errorDialog(e.toString());
        }
    }

    /**
     * Same flow as GetInstallationDetailsByDB, but only rows whose building address contains
     * strSearchText are kept; SQLite's LIKE ignores the case of ASCII letters by default, so
     * "park" matches "12 Park Road".
     */
    public void SearchInstallationDetailsByDB()
    {
        mActivity.mArrayListCurrentInstallations.clear();
        isCalling = true;
        try
        {
            DataHolder mDataHolder;
            // Quotes are doubled so the search text stays inside the SQL string literal
            String query = "select * from "+ mDbHelper.mTableInstallations+" where "+mDbHelper.mFieldInstallations_InstallationStatus+" = '0' AND "+mDbHelper.mFieldInstallations_BuidingAddress+" LIKE '%"+strSearchText.replace("'", "''")+"%' order by "+mDbHelper.mFieldInstallations_ServerID+" "+"desc";;
            mDataHolder = mDbHelper.read(query);

            if(mDataHolder !=null && mDataHolder.get_Listholder().size() !=0)
            {
                for (int i = 0; i < (mDataHolder.get_Listholder().size()); i++)
                {
                    InstallationVO mInstallationVO = new InstallationVO();
                    mInstallationVO.setBuilding_address(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldInstallations_BuidingAddress));
                    mInstallationVO.setDate(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldInstallations_CreatedDate));
                    mInstallationVO.setStrata_plan_numer(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldInstallations_StrataPlanNumber));
                    mInstallationVO.setName(mPreferenceHelper.getFirstName()+" "+mPreferenceHelper.getLastName());
                    mInstallationVO.setInstallation_id(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldInstallations_InstallationsID));
                    mInstallationVO.setServer_installation_id(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldInstallations_ServerID));
                    mInstallationVO.setLocks_count(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldInstallations_LocksCount));

                    mActivity.mArrayListCurrentInstallations.add(mInstallationVO);
                    mCurrentInstallationAdapter.notifyDataSetChanged();

                    loadedCount = mActivity.mArrayListCurrentInstallations.size();
                    isCalling = false;
                    isNoResult = false;

                }

                mTextViewEmpty .setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);

                // lastInstallationID becomes the last match's server id, so search paging
                // continues after the matches already held locally.
                lastInstallationID =  mActivity.mArrayListCurrentInstallations.get(mActivity.mArrayListCurrentInstallations.size()-1).getServer_installation_id();
            }
            else
            {
                mTextViewEmpty .setVisibility(View.VISIBLE);
                mTextViewEmpty.setText(getResources().getString(R.string.no_current_installations));
                mSwipeRefreshLayout.setVisibility(View.GONE);
            }

        }
        catch (Exception e) {
            mUtility.errorDialog(e.toString());
        }
    }

    /**
     * Asks the server for ten of the user's installations starting at lastInstallationID in the
     * given direction, then stores the answer and rebuilds the list from the table.
     */
    public void GetInstallationDetailsByService()
    {
        // Set before the call so scroll paging waits; callbacks clear it directly or through a DB
        // reload that finds rows.
        isCalling = true;

        // A visible pagination bar means a next-page request, which shows only that bar instead of
        // the blocking progress dialog.
        if(mProgressBarPagination !=null && mProgressBarPagination.getVisibility() != View.VISIBLE)
        {
            mUtility.ShowProgress(false);
        }

        GetInstallationDetailsVO mGetInstallationDetailsVO = new GetInstallationDetailsVO();
        // Fixed request settings are is_completed "0", own installations only and ten records;
        // start_from and direction come from the fields the caller set.
        mGetInstallationDetailsVO.setIs_completed("0");
        mGetInstallationDetailsVO.setIs_user_installations_only("1");
        mGetInstallationDetailsVO.setN_records("10");
        mGetInstallationDetailsVO.setStart_from(lastInstallationID);
        mGetInstallationDetailsVO.setDirection(direction);
        mGetInstallationDetailsVO.setAuth_code(mPreferenceHelper.getAuthCode());
        mGetInstallationDetailsVO.setEmail(mPreferenceHelper.getEmail());

        Log.e("getcurrentinstallation","dev.. getIs_completed: "+mGetInstallationDetailsVO.getIs_completed());
        Log.e("getcurrentinstallation","dev.. getIs_user_installations_only: "+mGetInstallationDetailsVO.getIs_user_installations_only());
        Log.e("getcurrentinstallation","dev.. getStart_from: "+mGetInstallationDetailsVO.getStart_from());
        Log.e("getcurrentinstallation","dev.. getEmail: "+mGetInstallationDetailsVO.getEmail());

        // Runs asynchronously; Retrofit delivers both callbacks on the Android main thread, so
        // they may touch views directly.
        Call<CurrentInstallationDataVO> GetInstallationDetails = service.getInstallationList(mGetInstallationDetailsVO);

        GetInstallationDetails.enqueue(new Callback<CurrentInstallationDataVO>()
        {
            @Override
            public void onResponse(Call<CurrentInstallationDataVO> call, Response<CurrentInstallationDataVO> response)
            {
                mUtility.HideProgress();

                Log.e("","dev.. response.raw().request().url()...."+response.raw().request().url());
                Gson gson = new Gson();
                String collectionString  = gson.toJson(response.body());
                Log.e("","dev.. Response:"+collectionString);

                // The pagination bar is hidden on every response, whatever its outcome.
                if(mProgressBarPagination !=null && mProgressBarPagination.getVisibility() == View.VISIBLE)
                {
                    mProgressBarPagination.setVisibility(View.GONE);
                }

                CurrentInstallationDataVO mResponse = response.body();

                // Success requires a body whose success field is "1"; a missing body or any other
                // value goes to the failure branch below.
                if(mResponse!=null && mResponse.getSuccess().equalsIgnoreCase("1"))
                {
                    // A fresh load, neither paging nor refreshing, empties the whole installations
                    // table before storing the answer, so the table holds only what this answer
                    // brings; the statement is sent through the helper's read method.
                    if(!isPagination && !isFromRefresh)
                    {
                        String query = "DELETE FROM "+ mDbHelper.mTableInstallations;
                        mDbHelper.read(query);
                    }

                    // When the server reports "No data found", nothing is stored. A page or refresh
                    // keeps the list already on screen; an empty list, or a fresh load that has just
                    // emptied the table, is rebuilt from the table so the empty-state text can appear.
                    if(!mResponse.getMessage().equalsIgnoreCase("No data found"))
                    {

                        // Each returned row is added only if its server id is not stored yet; the
                        // list is then rebuilt from the whole table, so it shows every stored page
                        // rather than only the new rows.
                        for(int i=0;i<mResponse.getInstallations().size();i++)
                        {
                            AddInstallationInLocalDB(mResponse.getInstallations().get(i));
                        }

                        GetInstallationDetailsByDB();
                    }
                    else if(mActivity.mArrayListCurrentInstallations.size() == 0 || (!isPagination && !isFromRefresh))
                    {
                        GetInstallationDetailsByDB();
                    }
                    else
                    {
                        // A page or refresh with nothing new keeps the list as it is and leaves
                        // isNoResult alone, so a later scroll to the bottom asks again.
                        isCalling = false;
                    }

                    // Only a refresh stops the swipe spinner here; next-page and fresh loads do
                    // not use it.
                    if(isFromRefresh)
                    {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
                else
                {
                    if(!isFromRefresh)
                    {
                        // A failed page or fresh load stops further paging, while a failed refresh
                        // leaves paging enabled.
                        isNoResult = true;
                    }

                    // On the success path, isCalling is cleared by the DB reload, or above when none
                    // runs.
                    isCalling = false;
                }
            }

            @Override
            public void onFailure(Call<CurrentInstallationDataVO> call, Throwable t)
            {
                // Network or conversion failures stop both progress indicators and clear isCalling
                // but leave isNoResult alone, so scrolling again retries the page.
                mUtility.HideProgress();

                if(mProgressBarPagination !=null && mProgressBarPagination.getVisibility() == View.VISIBLE)
                {
                    mProgressBarPagination.setVisibility(View.GONE);
                }

                if(isFromRefresh)
                {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                isCalling = false;
                t.printStackTrace();

                // The user sees a fixed connection message rather than the exception text.
                mUtility.errorDialog("Problem connecting to server, please wait for sometime and try again.");
            }
        });
    }

    /**
     * Sends the same request as GetInstallationDetailsByService plus search_installation to the
     * search endpoint; the table is never wiped on this path.
     */
    public void SearchInstallationDetailsByService()
    {
        isCalling = true;

        if(mProgressBarPagination !=null && mProgressBarPagination.getVisibility() != View.VISIBLE)
        {
            mUtility.ShowProgress(false);
        }

        GetInstallationDetailsVO mGetInstallationDetailsVO = new GetInstallationDetailsVO();
        mGetInstallationDetailsVO.setIs_completed("0");
        mGetInstallationDetailsVO.setIs_user_installations_only("1");
        mGetInstallationDetailsVO.setN_records("10");
        mGetInstallationDetailsVO.setStart_from(lastInstallationID);
        mGetInstallationDetailsVO.setDirection(direction);
        mGetInstallationDetailsVO.setAuth_code(mPreferenceHelper.getAuthCode());
        mGetInstallationDetailsVO.setEmail(mPreferenceHelper.getEmail());
        // The search text is the one captured when the search key was pressed, so paging sends the
        // same term again.
        mGetInstallationDetailsVO.setSearch_installation(strSearchText);

        Call<CurrentInstallationDataVO> GetInstallationDetails = service.searchinstallationList(mGetInstallationDetailsVO);

        GetInstallationDetails.enqueue(new Callback<CurrentInstallationDataVO>()
        {
            @Override
            public void onResponse(Call<CurrentInstallationDataVO> call, Response<CurrentInstallationDataVO> response)
            {
                mUtility.HideProgress();

                if(mProgressBarPagination !=null && mProgressBarPagination.getVisibility() == View.VISIBLE)
                {
                    mProgressBarPagination.setVisibility(View.GONE);
                }

                CurrentInstallationDataVO mResponse = response.body();

                if(mResponse!=null && mResponse.getSuccess().equalsIgnoreCase("1"))
                {

                    // Matching rows are stored with the same duplicate check as the full list
                    // before the local search re-reads them.
                    for(int i=0;i<mResponse.getInstallations().size();i++)
                    {
                        AddInstallationInLocalDB(mResponse.getInstallations().get(i));
                    }

                    if(isFromRefresh)
                    {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
                else
                {
                    if(!isFromRefresh)
                    {
                        // As with the full list, a failed page or first search stops paging while
                        // a failed refresh does not.
                        isNoResult = true;
                    }

                    isCalling = false;
                }

                // Runs for every response, success or not, so the shown list is always the table's
                // local matches, including ones stored earlier; it also clears isCalling when
                // matches exist.
                SearchInstallationDetailsByDB();
            }

            @Override
            public void onFailure(Call<CurrentInstallationDataVO> call, Throwable t)
            {
                // Unlike onResponse, a failure does not re-read the table, so the list cleared by
                // the search key stays empty.
                mUtility.HideProgress();

                if(mProgressBarPagination !=null && mProgressBarPagination.getVisibility() == View.VISIBLE)
                {
                    mProgressBarPagination.setVisibility(View.GONE);
                }

                if(isFromRefresh)
                {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                isCalling = false;
                t.printStackTrace();

                mUtility.errorDialog("Problem connecting to server, please wait for sometime and try again.");
            }
        });
    }

    /**
     * Stores one server row unless one with the same server id is already stored. The server's
     * installation_id goes into the server-id column, status is '0' and sync-done is "1", with
     * signature, PDF, pending-lots and comment blank. Returns false only when the insert reports
     * -1.
     */
    public boolean AddInstallationInLocalDB(InstallationVO mInstallationVO)
    {
        long StoreInstallation = -1;

        ContentValues values = new ContentValues();
        values.put(mDbHelper.mFieldInstallations_ServerID, mInstallationVO.getInstallation_id());
        values.put(mDbHelper.mFieldInstallations_FkInstallerID, mInstallationVO.getInstaller_id());
        values.put(mDbHelper.mFieldInstallations_BuidingAddress, mInstallationVO.getBuilding_address());
        values.put(mDbHelper.mFieldInstallations_StrataPlanNumber, mInstallationVO.getStrata_plan_numer());
        values.put(mDbHelper.mFieldInstallations_CreatedDate, mInstallationVO.getDate());
        values.put(mDbHelper.mFieldInstallations_CertificateURL, mInstallationVO.getInstallation_certificate_url());
        values.put(mDbHelper.mFieldInstallations_LocksCount, mInstallationVO.getLocks_count());
        values.put(mDbHelper.mFieldInstallations_InstallationStatus, "0");
        values.put(mDbHelper.mFieldInstallations_InstallerSignatureURL, "");
        values.put(mDbHelper.mFieldInstallations_SummeryPDF, "");
        values.put(mDbHelper.mFieldInstallations_NoPendingLots, "");
        values.put(mDbHelper.mFieldInstallations_Comment, "");
        values.put(mDbHelper.mFieldInstallations_SyncDone, "1");

        DataHolder mDataHolder = new DataHolder();

        // Looking up by server id decides between linking lots to the stored row and inserting a
        // new one.
        String query = "select * from "+ mDbHelper.mTableInstallations+" where "+mDbHelper.mFieldInstallations_ServerID+" = '"+ quoteLiteral(mInstallationVO.getInstallation_id())+"'";
        mDataHolder = mDbHelper.read(query);

        if(mDataHolder != null && mDataHolder.get_Listholder().size() !=0 )
        {
            // Already stored: link its lots to the local installation id
            String[] args = {mInstallationVO.getInstallation_id()};

            ContentValues values1 = new ContentValues();
            values1.put(mDbHelper.mFieldLots_FkInstallationID, mDataHolder.get_Listholder().get(0).get(mDbHelper.mFieldInstallations_InstallationsID));
            // Every lot whose server installation id equals this server id gets the stored row's
            // local installation id as its foreign key; the installation row itself is left
            // unchanged and true is returned.
            mDbHelper.updateRecord(mDbHelper.mTableLots, values1, mDbHelper.mFieldLots_ServerInstallationID + "=?", args);
        } else {

            // A result of -1 from the insert is treated as failure; any other value counts as
            // stored.
            StoreInstallation = mDbHelper.insertRecord(mDbHelper.mTableInstallations, values);

            if(StoreInstallation != -1)
            {
                //success
            }
            else
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Overwrites the stored row with the same server id, resetting status to '0' and sync-done to
     * "1" and blanking signature, pending-lots and comment; the server id and PDF columns are not
     * in the values and keep their stored data.
     */
    public boolean UpdateInstallationInLocalDB(InstallationVO mInstallationVO)
    {
        ContentValues values = new ContentValues();
        values.put(mDbHelper.mFieldInstallations_FkInstallerID, mInstallationVO.getInstaller_id());
        values.put(mDbHelper.mFieldInstallations_BuidingAddress, mInstallationVO.getBuilding_address());
        values.put(mDbHelper.mFieldInstallations_StrataPlanNumber, mInstallationVO.getStrata_plan_numer());
        values.put(mDbHelper.mFieldInstallations_CreatedDate, mInstallationVO.getDate());
        values.put(mDbHelper.mFieldInstallations_CertificateURL, mInstallationVO.getInstallation_certificate_url());
        values.put(mDbHelper.mFieldInstallations_LocksCount, mInstallationVO.getLocks_count());
        values.put(mDbHelper.mFieldInstallations_InstallationStatus, "0");
        values.put(mDbHelper.mFieldInstallations_InstallerSignatureURL, "");
        values.put(mDbHelper.mFieldInstallations_NoPendingLots, "");
        values.put(mDbHelper.mFieldInstallations_Comment, "");
        values.put(mDbHelper.mFieldInstallations_SyncDone, "1");

        String[] args = {mInstallationVO.getInstallation_id()};
        mDbHelper.updateRecord(mDbHelper.mTableInstallations, values, mDbHelper.mFieldInstallations_ServerID + "=?", args);

        // Returns true regardless of how many rows the update matched.
        return true;
    }

    /**
     * True when at least one stored row has this server id; a null result from read counts as
     * absent.
     */
    public boolean CheckIfInstallationIDExistInDatabase(String InstallationID)
    {
        DataHolder mDataHolder = new DataHolder();
        String query = "select * from "+mDbHelper.mTableInstallations+" where "+mDbHelper.mFieldInstallations_ServerID+" ='"+quoteLiteral(InstallationID)+"'";
        mDataHolder = mDbHelper.read(query);

        if(mDataHolder == null || mDataHolder.get_Listholder().size() ==0)
        {
            return false;
        }

        return true;

    }

    // Quotes are doubled so the value stays inside the SQL string literal
    private static String quoteLiteral(String value)
    {
        // String.valueOf turns a null value into the text "null" instead of throwing.
        return String.valueOf(value).replace("'", "''");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Hides the soft keyboard as the fragment is destroyed.
        mUtility.hideKeyboard();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Undoes the header changes from onCreateView: header, toolbar, title and sync icon are
        // hidden and the options icon is shown again.
        mActivity.mLinearLayoutHeader.setVisibility(View.GONE);
        mActivity.mToolbarMain.setVisibility(View.GONE);
        mActivity.mTextViewTitle.setVisibility(View.GONE);
        mActivity.mImageViewOptions.setVisibility(View.VISIBLE);
        mActivity.mImageViewSynchronise.setVisibility(View.GONE);

    }
}
