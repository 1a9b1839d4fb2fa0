/*
 * Shows completed installations as a searchable, pageable list and keeps a local database copy of
 * what the server returns. onResume loads from the server when online and from the database
 * otherwise. Each server page is inserted or updated row by row in the installations table, and
 * the list is then rebuilt from the database, so the rows shown come from there. The list lives on
 * the activity as mArrayListCompleteInstallations, which the adapter reads on every bind; the
 * filter swaps that reference for a search result, and the local reload swaps it back and refills
 * it. Swipe-to-refresh and end-of-list scrolling start server calls, gated by isCalling,
 * isNoResult and loadedCount.
 */
package com.braratro.securewindow.fragment;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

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
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FragmentCompleteInstallation extends Fragment {

View createView;
TextView mTextViewEmpty;
EditText mEditTextSearch;

Spinner mSpinnerFilter;
ProgressBar mProgressBarPagination;
SwipeRefreshLayout mSwipeRefreshLayout;
CardView  mCardViewspinner;
private Utility mUtility;
private RecyclerView mRecyclerViewComplete;
/**
 * Labels for the filter spinner, in display order.
 */
private  String[] mStringFilter = {"By Me","All"};

/**
 * Created with the fragment; getFilter only builds a new one if this is null.
 */
private ItemFilter mFilter = new ItemFilter();
/**
 * The list handed to the adapter when it was created. It is the full list that searches filter and
 * that GetCompletedInstallationsByLocal clears and refills.
 */
ArrayList<InstallationVO> mArrayListBuildingAddressNew;
/**
 * Holds the most recent search result; publishResults makes it the list the adapter shows.
 */
ArrayList<InstallationVO> mArrayListBuildingAddressSearch;
PreferenceHelper mPreferenceHelper;
private MainActivity mActivity;
CompleteInstallationAdapter mCompleteInstallationAdapter;
/**
 * These flags and loadedCount are static, so they are shared by every instance of this fragment
 * and survive the view being rebuilt.
 */
public static boolean isPagination = false;
public static boolean isFromRefresh = false;
public static boolean isNoResult = false;
public   boolean isCalling = false;
/**
 * Zero means nothing has been loaded, and the scroll listener then requests no further page.
 */
public  static int loadedCount = 0;
/**
 * Server id sent as start_from. It stays "0" until a refresh or a local load with rows sets it.
 */
String lastInstallationID = "0";
/**
 * "0" is sent for the first load and for refresh, "1" for the next page at the end of the list.
 */
String direction= "0";

String mFieldInstallations_ServerID;
DBHelper mDbHelper;
/**
 * "1" limits both the server request and the local query to the user's own installations; any
 * other value drops that condition from the local query.
 */
String isUserInstallationsOnly = "1";
@Override
public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast needs the host to be MainActivity; any other host throws ClassCastException
		// here.
		mActivity = (MainActivity) getActivity();
		mUtility = new Utility(mActivity);
		mDbHelper = new DBHelper(mActivity);
		mPreferenceHelper = new PreferenceHelper(mActivity);
		try{
				// A failure to mark the drawer item is printed and ignored, so the fragment still
				// opens.
				mActivity.DrawerItemSelector(3);
		}catch (Exception e){
				e.printStackTrace();
		}

		// Built once per fragment instance. The service it creates is what
		// GetCompletedInstallationsByService calls, so that method relies on onCreate having run.
		retrofit = new Retrofit.Builder().baseUrl(URLCLASS.MAIN_URL).client(mUtility.getClient()).addConverterFactory(GsonConverterFactory.create()).build();
		service = retrofit.create(API.class);
}

@Nullable
@Override
public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


		createView = inflater.inflate(R.layout.fragment_complete_installation, container, false);
		// The header, toolbar and title shown here are hidden again in onDestroyView.
		mActivity.mLinearLayoutHeader.setVisibility(View.VISIBLE);
		mActivity.mToolbarMain.setVisibility(View.VISIBLE);
		mActivity.mTextViewTitle.setVisibility(View.VISIBLE);
		mActivity.mImageViewOptions.setVisibility(View.INVISIBLE);
		mActivity.mImageViewSynchronise.setVisibility(View.INVISIBLE);
		mActivity.mTextViewTitle.setText(R.string.txt_completed);
		mActivity.mTextViewLogout.setVisibility(View.GONE);


		mRecyclerViewComplete = (RecyclerView)createView. findViewById(R.id.fragment_complete_installation_recycler);
		mRecyclerViewComplete.addItemDecoration(
						new HorizontalDividerItemDecoration.Builder(mActivity).build());

		mTextViewEmpty = (TextView)createView. findViewById(R.id.fragment_complete_installation_txt_empty);
		mSpinnerFilter = (Spinner) createView.findViewById(R.id.fragment_complete_installation_filtertext);
		mCardViewspinner = (CardView) createView.findViewById(R.id.fragment_complete_installation_card_filter);
		mEditTextSearch = (EditText) createView.findViewById(R.id.fragment_complete_installation_search);
		mSwipeRefreshLayout = (SwipeRefreshLayout) createView.findViewById(R.id.fragment_complete_installation_swipetorefresh);
		mProgressBarPagination = (ProgressBar) createView.findViewById(R.id.fragment_complete_installation_progressbar);


		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, mStringFilter);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        /* Set CoordinatorLayout Scrolling Enable */
		mActivity.setScrollingBehavior(true);

		mEditTextSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Reads the whole field rather than the changed part, so each keystroke
						// refilters from the full list. The adapter is created further down, but
						// this only fires on typing, after onCreateView has returned.
						String searchText = mEditTextSearch.getText().toString();
						mCompleteInstallationAdapter.getFilter().filter(searchText);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
		});
		mSwipeRefreshLayout.setOnRefreshListener(
						new SwipeRefreshLayout.OnRefreshListener() {
								@Override
								public void onRefresh() {
										// With an empty list there is no first id to refresh from,
										// so nothing is requested. The swipe layout is also hidden
										// while the list is empty.
										if (mActivity.mArrayListCompleteInstallations.size() != 0) {
												isPagination = false;
												isFromRefresh = true;
												loadedCount = mActivity.mArrayListCompleteInstallations.size();
												// The first row's server id becomes the cursor, with
												// direction "0". For example, 20 rows whose top id
												// is 57 send start_from 57 and direction 0.
												lastInstallationID= mActivity.mArrayListCompleteInstallations.get(0).getServer_installation_id();
												direction = "0";
												GetCompletedInstallationsByService();
										}
								}
						}
		);

		mRecyclerViewComplete.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
						super.onScrollStateChanged(recyclerView, newState);
						LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerViewComplete.getLayoutManager();

						int visibleItemCount = layoutManager.getChildCount();
						int totalItemCount = layoutManager.getItemCount();
						int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

						// True when the last item is on screen. For example, 8 visible rows
						// starting at position 12 of 20 give 8 + 12 = 20, which starts the next
						// page.
						if ((visibleItemCount + firstVisibleItemPosition) == totalItemCount) {
								// If no call is running, show the progress bar and load the next page
								try {
										if (isCalling == false) {
												if (!isNoResult) {
														// A zero loadedCount means no rows have been loaded
														// yet, so no next page is requested.
														if (loadedCount != 0) {
																isPagination = true;
																isFromRefresh = false;
																// lastInstallationID is not changed here. It still
																// holds the last row's server id from the latest
																// local load.
																loadedCount = mActivity.mArrayListCompleteInstallations.size();
																direction = "1";
																mProgressBarPagination.setVisibility(View.VISIBLE);
																GetCompletedInstallationsByService();

														}
												}
										}
								} catch (Exception ex) {

								}
						}
				}
		});

		mSpinnerFilter.setAdapter(spinnerArrayAdapter);

		// The adapter stores this same list object as mArrayListBuildingAddressNew, so later
		// reloads refill the list it was given.
		mCompleteInstallationAdapter = new CompleteInstallationAdapter(mActivity.mArrayListCompleteInstallations);
		mRecyclerViewComplete.setLayoutManager(new LinearLayoutManager(mActivity));
		mRecyclerViewComplete.setAdapter(mCompleteInstallationAdapter);

		return createView;
}


@Override
public void onResume() {
		super.onResume();
		mUtility.hideKeyboard();

		// Online, the server result is saved and then read back from the database. Offline, only
		// rows saved earlier are shown.
		if(mUtility.haveInternet()){
				GetCompletedInstallationsByService();

		}
				else{
				GetCompletedInstallationsByLocal();

		}

}
public boolean CheckIfInstallationIDExistInDatabase(String installation_id){
		DataHolder mDataRawIsInstallationExist = new DataHolder();
		// Escape single quotes so the id cannot break out of the SQL literal
		String escapedInstallationId = installation_id == null ? null : installation_id.replace("'", "''");
		// True when at least one row has this server id; a null DataHolder or no rows gives false.
		mDataRawIsInstallationExist = mDbHelper.read("select * from " + DBHelper.mTableInstallations + " where " + mDbHelper.mFieldInstallations_ServerID + " ='" + escapedInstallationId + "'");

		if (mDataRawIsInstallationExist != null && mDataRawIsInstallationExist.get_Listholder().size() != 0) {
		return true;
		}
		return false;
}
Retrofit retrofit;
API service;
public void GetCompletedInstallationsByService(){
		// Blocks scroll paging until a response resets it or a local load reads a row.
		isCalling = true;
		mUtility.ShowProgress(false);

		GetInstallationDetailsVO getInstallationDetailsVO = new GetInstallationDetailsVO();
		getInstallationDetailsVO.setIs_completed("1");
		getInstallationDetailsVO.setIs_user_installations_only(isUserInstallationsOnly);
		// Page size requested from the server.
		getInstallationDetailsVO.setN_records("20");
		getInstallationDetailsVO.setStart_from(lastInstallationID);
		getInstallationDetailsVO.setDirection(direction);
		getInstallationDetailsVO.setAuth_code(mPreferenceHelper.getAuthCode());
		getInstallationDetailsVO.setEmail(mPreferenceHelper.getEmail());

		Call<CurrentInstallationDataVO> mInstallationListCall = service.getInstallationList(getInstallationDetailsVO);

		mInstallationListCall.enqueue(new Callback<CurrentInstallationDataVO>() {
				@Override
				public void onResponse(Call<CurrentInstallationDataVO> call, Response<CurrentInstallationDataVO> response) {
						//Success//
						CurrentInstallationDataVO mCurrentInstallationDataVO = response.body();

						mUtility.HideProgress();

						if (mProgressBarPagination != null) {
								if (mProgressBarPagination.getVisibility() == View.VISIBLE) {
										mProgressBarPagination.setVisibility(View.GONE);
								}
						}

						if (isFromRefresh) {
								mSwipeRefreshLayout.setRefreshing(false);
						}

						// A missing body or any success value other than "1" counts as no result.
						if (mCurrentInstallationDataVO != null && mCurrentInstallationDataVO.getSuccess().equalsIgnoreCase("1")) {

								if(mCurrentInstallationDataVO.getInstallations().size() != 0) {
										for (int i = 0; i < mCurrentInstallationDataVO.getInstallations().size(); i++) {

												// Insert or update, keyed on the server installation
												// id, so a repeated page does not add duplicate
												// rows.
												if (CheckIfInstallationIDExistInDatabase(mCurrentInstallationDataVO.getInstallations().get(i).getInstallation_id()) == false) {
														AddInstallationInLocalDB(mCurrentInstallationDataVO.getInstallations().get(i));

												} else {
														UpdateInstallationInLocalDB(mCurrentInstallationDataVO.getInstallations().get(i));
												}
												// The database is reloaded once, after the last row
												// of the page has been saved.
												if(i == mCurrentInstallationDataVO.getInstallations().size()-1){
														GetCompletedInstallationsByLocal();


												}
										}
								}else{
										// An empty page reloads from the database only when
										// nothing is shown, so the empty-state text appears;
										// otherwise the current list is kept and paging may go on.
										isCalling = false;
										if(mActivity.mArrayListCompleteInstallations.size() == 0){
												GetCompletedInstallationsByLocal();

										}

								}
						}
						else{
								// Stops scroll paging until a local load that reads at least one
								// row clears it again.
								isNoResult = true;
								isCalling =  false;

						}
				}

				@Override
				public void onFailure(Call<CurrentInstallationDataVO> call, Throwable t) {
						//Failure//
						if (mProgressBarPagination != null) {
								if (mProgressBarPagination.getVisibility() == View.VISIBLE) {
										mProgressBarPagination.setVisibility(View.GONE);
								}
						}
						if (isFromRefresh) {
								mSwipeRefreshLayout.setRefreshing(false);
						}
						isCalling = false;
						mUtility.HideProgress();
						// Shown for any transport failure; the list and the cursor stay as they
						// were.
						mUtility.errorDialog("Problem connecting to server, please wait for sometime and try again.");

				}

		});


}
public boolean AddInstallationInLocalDB( InstallationVO mInstallationVO){
		boolean check = false;
		ContentValues mRowValues = new ContentValues();
		mRowValues.put(mDbHelper.mFieldInstallations_ServerID, mInstallationVO.getInstallation_id());
		mRowValues.put(mDbHelper.mFieldInstallations_FkInstallerID, mInstallationVO.getInstaller_id());
		mRowValues.put(mDbHelper.mFieldInstallations_BuidingAddress, mInstallationVO.getBuilding_address());
		mRowValues.put(mDbHelper.mFieldInstallations_StrataPlanNumber, mInstallationVO.getStrata_plan_numer());
		mRowValues.put(mDbHelper.mFieldInstallations_CreatedDate, mInstallationVO.getDate());
		mRowValues.put(mDbHelper.mFieldInstallations_CertificateURL, mInstallationVO.getInstallation_certificate_url());
		mRowValues.put(mDbHelper.mFieldInstallations_SummeryPDF, mInstallationVO.getSummary_pdf_url());
		// "1" marks the row as completed, which is the condition the local query filters on.
		mRowValues.put(mDbHelper.mFieldInstallations_InstallationStatus, "1");
		mRowValues.put(mDbHelper.mFieldInstallations_InstallerSignatureURL, "");
		mRowValues.put(mDbHelper.mFieldInstallations_NoPendingLots, "");
		mRowValues.put(mDbHelper.mFieldInstallations_Comment, "");
		mRowValues.put(mDbHelper.mFieldInstallations_SyncDone, "1");

		// The installer id is compared with the stored user id, ignoring case. A match sets the
		// flag that the "By Me" local query reads.
		if(mInstallationVO.getInstaller_id().equalsIgnoreCase(mPreferenceHelper.getUserId())){
				mRowValues.put(mDbHelper.mFieldInstallations_IsUserInstallation, "1");

		}
		else{
				mRowValues.put(mDbHelper.mFieldInstallations_IsUserInstallation, "0");

		}

		// Returns false when the insert fails, because insertRecord then returns -1.
		if (mDbHelper.insertRecord(mDbHelper.mTableInstallations, mRowValues) != -1) {
				check = true;
		} else {
				check = false;
		}
		return check;
}
public boolean UpdateInstallationInLocalDB( InstallationVO mInstallationVO){

		boolean check = false;
		ContentValues mRowValues = new ContentValues();
		mRowValues.put(mDbHelper.mFieldInstallations_FkInstallerID, mInstallationVO.getInstaller_id());
		mRowValues.put(mDbHelper.mFieldInstallations_BuidingAddress, mInstallationVO.getBuilding_address());
		mRowValues.put(mDbHelper.mFieldInstallations_StrataPlanNumber, mInstallationVO.getStrata_plan_numer());
		mRowValues.put(mDbHelper.mFieldInstallations_CreatedDate, mInstallationVO.getDate());
		mRowValues.put(mDbHelper.mFieldInstallations_CertificateURL, mInstallationVO.getInstallation_certificate_url());
		mRowValues.put(mDbHelper.mFieldInstallations_SummeryPDF, mInstallationVO.getSummary_pdf_url());
		// The update also writes the locks count, which the insert does not set.
		mRowValues.put(mDbHelper.mFieldInstallations_LocksCount, mInstallationVO.getLocks_count());
		mRowValues.put(mDbHelper.mFieldInstallations_InstallationStatus, "1");
		mRowValues.put(mDbHelper.mFieldInstallations_InstallerSignatureURL, "");
		mRowValues.put(mDbHelper.mFieldInstallations_NoPendingLots, "");
		mRowValues.put(mDbHelper.mFieldInstallations_Comment, "");
		mRowValues.put(mDbHelper.mFieldInstallations_SyncDone, "1");

		if(mInstallationVO.getInstaller_id().equalsIgnoreCase(mPreferenceHelper.getUserId())){
				mRowValues.put(mDbHelper.mFieldInstallations_IsUserInstallation, "1");

		}
		else{
				mRowValues.put(mDbHelper.mFieldInstallations_IsUserInstallation, "0");

		}

		String[] mStringArrayServerID = {mInstallationVO.getInstallation_id()};


		// Returns true whatever the update affected, even when no row matched.
		mDbHelper.updateRecord(DBHelper.mTableInstallations, mRowValues, mDbHelper.mFieldInstallations_ServerID + "=?", mStringArrayServerID);

		return true;
}
public void GetCompletedInstallationsByLocal() {

		// A search shows a list of its own; the reload refills the full list that searches filter.
		mActivity.mArrayListCompleteInstallations = mArrayListBuildingAddressNew;
		// Clears the shared list in place, so the adapter sees it empty until the reload below
		// notifies it.
		mActivity.mArrayListCompleteInstallations.clear();
		// Reset to false only when a row is read; when no row is found it stays true.
		isCalling = true;
		// retrived data from db

		try {

				String queries = "";

				// Rows come newest-first by server id. That order decides which id becomes the
				// refresh cursor (first row) and which becomes the paging cursor (last row).
				if (isUserInstallationsOnly.equalsIgnoreCase("1"))
						queries = "select * from " + mDbHelper.mTableInstallations + " where " + mDbHelper.mFieldInstallations_InstallationStatus + " = '1' AND " + mDbHelper.mFieldInstallations_IsUserInstallation + " = '1' order by " + mDbHelper.mFieldInstallations_ServerID + " desc"; // for completed installation
				else
						queries = "select * from " + mDbHelper.mTableInstallations + " where " + mDbHelper.mFieldInstallations_InstallationStatus + " = '1' order by " + mDbHelper.mFieldInstallations_ServerID + " desc"; // for completed installation


				DataHolder mDataRawInstallations = mDbHelper.read(queries);

				if (mDataRawInstallations != null && mDataRawInstallations.get_Listholder().size() != 0) {

						for (int i = 0; i < mDataRawInstallations.get_Listholder().size(); i++) {

								InstallationVO mInstallationVO = new InstallationVO();

								mInstallationVO.setBuilding_address(mDataRawInstallations.get_Listholder().get(i).get(mDbHelper.mFieldInstallations_BuidingAddress));
								mInstallationVO.setDate(mDataRawInstallations.get_Listholder().get(i).get(mDbHelper.mFieldInstallations_CreatedDate));
								mInstallationVO.setStrata_plan_numer(mDataRawInstallations.get_Listholder().get(i).get(mDbHelper.mFieldInstallations_StrataPlanNumber));
								// The name comes from the signed-in user's stored name, not from
								// the database row.
								mInstallationVO.setName(mPreferenceHelper.getFirstName()+" "+mPreferenceHelper.getLastName());
								// installation_id holds the local row id. The server id is kept
								// separately and is the one used for cursors and for the PDF
								// screen.
								mInstallationVO.setInstallation_id(mDataRawInstallations.get_Listholder().get(i).get(mDbHelper.mFieldInstallations_InstallationsID));
								mInstallationVO.setServer_installation_id(mDataRawInstallations.get_Listholder().get(i).get(mDbHelper.mFieldInstallations_ServerID));
								mInstallationVO.setPdf_url(mDataRawInstallations.get_Listholder().get(i).get(mDbHelper.mFieldInstallations_CertificateURL));
								mInstallationVO.setSummary_pdf_url(mDataRawInstallations.get_Listholder().get(i).get(mDbHelper.mFieldInstallations_SummeryPDF));

								mActivity.mArrayListCompleteInstallations.add(mInstallationVO);
								// Updated on every row so that after the loop loadedCount equals
								// the list size and the pagination flags are reset.
								loadedCount = mActivity.mArrayListCompleteInstallations.size();
								// After the loop this holds the last row's server id, which
								// next-page requests send as start_from.
								lastInstallationID= mActivity.mArrayListCompleteInstallations.get(mActivity.mArrayListCompleteInstallations.size()-1).getServer_installation_id();
								isCalling = false;
								isNoResult = false;


						}

						mTextViewEmpty.setVisibility(View.GONE);
						mSwipeRefreshLayout.setVisibility(View.VISIBLE);

						mCompleteInstallationAdapter.notifyDataSetChanged();
				} else {
						mTextViewEmpty.setVisibility(View.VISIBLE);
						mTextViewEmpty.setText(getResources().getString(R.string.no_complete_installations));

						// The swipe layout is hidden while the empty text is shown.
						mSwipeRefreshLayout.setVisibility(View.GONE);
				}
		} catch (Exception e) {
				// Any exception during the read or the binding is shown to the user as its text.
				mUtility.errorDialog(e.toString());
		}
}

@Override
public void onDestroy() {
		super.onDestroy();
		mUtility.hideKeyboard();
}

@Override
public void onDestroyView() {
		super.onDestroyView();
		// Restores the activity chrome that onCreateView changed, so the next screen starts from
		// this state.
		mActivity.mLinearLayoutHeader.setVisibility(View.GONE);
		mActivity.mToolbarMain.setVisibility(View.GONE);
		mActivity.mTextViewTitle.setVisibility(View.GONE);
		mActivity.mImageViewOptions.setVisibility(View.VISIBLE);
		mActivity.mImageViewSynchronise.setVisibility(View.GONE);
}
private class ItemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

				// The match ignores case, and an empty search matches every row because every
				// string contains "".
				String filterString = constraint.toString().toLowerCase();

				FilterResults results = new FilterResults();

				// Always filters the full list rather than the last result, so deleting characters
				// widens the result again.
				final ArrayList<InstallationVO> list = mArrayListBuildingAddressNew;

				int count = list.size();

				// A new list is made on every search, so the full list is never changed by
				// filtering.
				mArrayListBuildingAddressSearch = new ArrayList<InstallationVO>();

				String filterableString;

				for (int i = 0; i < count; i++) {

						filterableString = list.get(i).getBuilding_address();

						if (filterableString.toLowerCase().contains(filterString)) {

								mArrayListBuildingAddressSearch.add(list.get(i));
						}
				}
				results.values = mArrayListBuildingAddressSearch;

				results.count = mArrayListBuildingAddressSearch.size();

				return results;

		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

				// The adapter binds from the activity's list, so swapping the reference here is
				// what makes it show the results. The next local reload swaps back to the full
				// list.
				mActivity.mArrayListCompleteInstallations = (ArrayList<InstallationVO>) results.values;

				if(results.count == 0){
						mTextViewEmpty.setVisibility(View.VISIBLE);
				}
				else {
						mTextViewEmpty.setVisibility(View.GONE);
				}
				mCompleteInstallationAdapter.notifyDataSetChanged();

		}
}

public class CompleteInstallationAdapter extends RecyclerView.Adapter<CompleteInstallationAdapter.ContactViewHolder> implements Filterable {


		/**
		 * The list passed in becomes the full list used by both the filter and the local reload.
		 */
		public CompleteInstallationAdapter(ArrayList<InstallationVO> mArrayListBuildingAddress){
				mArrayListBuildingAddressNew = mArrayListBuildingAddress;

		}


		public class ContactViewHolder extends RecyclerView.ViewHolder{

				protected TextView mTextViewAddress;
				protected TextView mTextViewStartaPlanNum;
				protected TextView mTextViewName;
				protected TextView mTextViewDate;
				protected Button mButtonViewPDF;
				protected Button mBUttonSummery;
				protected ImageView mImageViewPdf;
				protected ImageView mImageViewarrow;

				public ContactViewHolder(View v) {
						super(v);
						mTextViewAddress =  (TextView) v.findViewById(R.id.raw_complete_txt_address);
						mTextViewStartaPlanNum = (TextView) v.findViewById(R.id.raw_complete_txt_id);
						mTextViewName = (TextView)  v.findViewById(R.id.raw_complete_txt_name);
						mTextViewDate = (TextView)  v.findViewById(R.id.raw_complete_txt_date);
						mImageViewarrow = (ImageView) v.findViewById(R.id.raw_complete_img_arrow);
						mImageViewPdf = (ImageView) v.findViewById(R.id.raw_complete_img_pdf);
						mButtonViewPDF = (Button)v. findViewById(R.id.raw_complete_installation_list_button_viewpdf);
						mBUttonSummery = (Button)v. findViewById(R.id.raw_complete_installation_list_button_summery);
				}
		}
		@Override
		public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
				// Every row uses the same layout, so the view type argument is not needed.
				View itemView = mActivity.getLayoutInflater().inflate(R.layout.raw_complete_installation_list, viewGroup, false);

				return new ContactViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(ContactViewHolder contactViewHolder, final int i) {

				// Reads from the activity's list as it is at bind time, which may be the search
				// result rather than the full list.
				contactViewHolder.mTextViewAddress.setText(mActivity.mArrayListCompleteInstallations.get(i).getBuilding_address());
				contactViewHolder.mTextViewStartaPlanNum.setText(mActivity.mArrayListCompleteInstallations.get(i).getStrata_plan_numer());
				// Every row shows the signed-in user's stored name, whichever installer the row
				// belongs to.
				contactViewHolder.mTextViewName.setText(mPreferenceHelper.getFirstName()+" "+mPreferenceHelper.getLastName());
				contactViewHolder.mTextViewDate.setText(mActivity.mArrayListCompleteInstallations.get(i).getDate());
				contactViewHolder.mButtonViewPDF.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								if(mUtility.haveInternet()) {
										// The PDF screen receives the address and server id
										// through these activity fields, and the URL through the
										// bundle. Both are set before the fragment is replaced.
										mActivity.mFieldInstallations_BuidingAddress = mActivity.mArrayListCompleteInstallations.get(i).getBuilding_address();
										mActivity.mFieldInstallations_ServerID =  mActivity.mArrayListCompleteInstallations.get(i).getServer_installation_id();
										Bundle mBundle = new Bundle();
										mBundle.putString("pdf_url", mActivity.mArrayListCompleteInstallations.get(i).getPdf_url());
										mBundle.putBoolean("isFromLot", false);
										mBundle.putBoolean("isSummeryPDF", false);

										Fragment mfragment = new FragmentPDFSend();
										mActivity.replacesFragment(mfragment, true, mBundle, 0);

								}
								else{
										mUtility.errorDialog("You are not connected to internet.");
								}

						}
				});
				contactViewHolder.mBUttonSummery.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								if(mUtility.haveInternet()) {
										mActivity.mFieldInstallations_BuidingAddress = mActivity.mArrayListCompleteInstallations.get(i).getBuilding_address();
										mActivity.mFieldInstallations_ServerID =  mActivity.mArrayListCompleteInstallations.get(i).getServer_installation_id();
										Bundle mBundle = new Bundle();
										// Same as the certificate button, except that it passes
										// the summary URL and isSummeryPDF true.
										mBundle.putString("pdf_url", mActivity.mArrayListCompleteInstallations.get(i).getSummary_pdf_url());
										mBundle.putBoolean("isFromLot", false);
										mBundle.putBoolean("isSummeryPDF", true);

										Fragment mfragment = new FragmentPDFSend();
										mActivity.replacesFragment(mfragment, true, mBundle, 0);

								}
								else{
										mUtility.errorDialog("You are not connected to internet.");
								}

						}
				});

		}




		@Override
		public int getItemCount() {
				// A null list gives zero rows rather than an exception.
				if(mActivity.mArrayListCompleteInstallations != null) {
						return mActivity.mArrayListCompleteInstallations.size();
				}
				else{
						return 0;
				}
		}

		@Override
		public Filter getFilter() {
				// Lazily creates a filter if the field is null, so every caller gets the same
				// instance.
				if (mFilter == null) {
						mFilter = new ItemFilter();
				}
				return mFilter;
		}

}

}
