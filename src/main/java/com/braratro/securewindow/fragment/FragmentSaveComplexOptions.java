/*
 * Checks the current installation's lots before a complex may be saved, then opens either the
 * finished screen or the outstanding action screen. Both buttons follow one path:
 * CheckIfLotIsPending reads the lots from the local database and collects the numbers of lots
 * still open into pendingLots, and CheckIfLotImagesPending looks for lock images not yet synced.
 * The host MainActivity is shared state: this fragment reads its installation IDs, switches its
 * header views while shown, and uses it to swap fragments. When a check fails, a dialog explains
 * why and its Ok button leads back to the add-lots screen.
 */
package com.braratro.securewindow.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.braratro.securewindow.MainActivity;
import com.braratro.securewindow.R;
import com.braratro.securewindow.helper.DBHelper;
import com.braratro.securewindow.helper.DataHolder;
import com.braratro.securewindow.helper.Utility;

import java.util.LinkedHashMap;

public class FragmentSaveComplexOptions extends Fragment {
    /**
     * Set in onCreate; every later use goes through it, so the host must be a MainActivity or the
     * cast there throws ClassCastException.
     */
    private MainActivity mActivity;
    private Utility mUtility;
    private DBHelper mDbHelper;
    Button mButtonComplexCompleted, mButtonActionRequired;
    View createView;
    /**
     * Filled by CheckIfLotIsPending, which only appends, so each button handler sets it back to ""
     * first; otherwise lot numbers from an earlier tap would repeat in the message.
     */
    String pendingLots = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mDbHelper = new DBHelper(mActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        createView = inflater.inflate(R.layout.fragment_save_complex_options, container, false);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Hides the main header and toolbar and shows the back-arrow header; onDestroyView
        // reverses each of these except the title text.
        mActivity.mLinearLayoutHeader.setVisibility(View.GONE);
        mActivity.mRelativeLayoutNewHeader.setVisibility(View.VISIBLE);
        mActivity.mToolbarMain.setVisibility(View.GONE);
        mActivity.mTextViewMainTitle.setText(R.string.btn_save_complex);
        mActivity.mImageViewBack.setVisibility(View.VISIBLE);
        mActivity.mTextViewSave.setVisibility(View.GONE);
        mButtonComplexCompleted = (Button) createView.findViewById(R.id.fragment_complex_options_btn_completed);
        mButtonActionRequired = (Button) createView.findViewById(R.id.fragment_complex_complex_txt_save_action);
        // The back arrow asks for confirmation; only Yes in dialogClickListener leaves, by
        // clearing the whole back stack.
        mActivity.mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage("Are you sure, You want to go back without saving infromation ?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });
        mButtonComplexCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingLots = "";
                // A true result means no lot of this installation has status "0" or "2";
                // pendingLots is then left empty.
                if (CheckIfLotIsPending()) {
                    // Checked only after the lot check passes; a false result shows the upload
                    // wait message instead of moving on.
                    if (CheckIfLotImagesPending()) {
                        FragmentComplexFinished frag = new FragmentComplexFinished();
                        mActivity.replacesFragment(frag, true, null, 0);
                    } else {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(mActivity);
                        builder1.setMessage("Lock Images are Uploading. Please wait!").setPositiveButton("Ok", dialogClickListenerLot).show();
                    }
                } else {
                    // Picks singular or plural wording. Two pending lots 12 and 13 give "12 ,13 ",
                    // which has a comma; one lot gives "12 ", which has none.
                    if (pendingLots.contains(",")) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(mActivity);
                        builder1.setMessage("To save complex, Please finish pending lots : " + pendingLots).setPositiveButton("Ok", dialogClickListenerLot).show();
                    } else {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(mActivity);
                        builder1.setMessage("To save complex, Please finish pending lot : " + pendingLots).setPositiveButton("Ok", dialogClickListenerLot).show();
                    }
                }
            }
        });
        // This button runs the same checks as the completed button, then opens the outstanding
        // action screen.
        mButtonActionRequired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingLots = "";
                if (CheckIfLotIsPending()) {
                    if (CheckIfLotImagesPending()) {
                        FragmentOutstandingAction frag = new FragmentOutstandingAction();
                        mActivity.replacesFragment(frag, true, null, 0);
                    } else {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(mActivity);
                        builder1.setMessage("Lock Images are Uploading. Please wait!").setPositiveButton("Ok", dialogClickListenerLot).show();
                    }
                } else {
                    if (pendingLots.contains(",")) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(mActivity);
                        builder1.setMessage("To save complex, Please finish pending lots : " + pendingLots).setPositiveButton("Ok", dialogClickListenerLot).show();
                    } else {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(mActivity);
                        builder1.setMessage("To save complex, Please finish pending lot : " + pendingLots).setPositiveButton("Ok", dialogClickListenerLot).show();
                    }
                }
            }
        });
        return createView;
    }
    /**
     * Created when the fragment object is constructed, so it exists before any dialog built in
     * onCreateView can use it. No does nothing and the dialog simply closes.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    mActivity.removeAllFragmentFromBack();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };
    /**
     * Shared by every failed-check dialog. Ok clears the back stack, sets
     * isFromCurrentInstallations on the activity and opens FragmentAddLots on top.
     */
    DialogInterface.OnClickListener dialogClickListenerLot = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    mActivity.removeAllFragmentFromBack();
                    mActivity.isFromCurrentInstallations = true;
                    FragmentAddLots frag = new FragmentAddLots();
                    mActivity.replacesFragment(frag, true, null, 0);
                    break;
            }
        }
    };

    /**
     * Returns true when no lot is pending, so the name reads the opposite way from its result. Any
     * exception is printed and the method goes on to return based on what was found before the
     * failure.
     */
    public boolean CheckIfLotIsPending() {
        boolean isExit = false;
        try {
            DataHolder dataHolderCompleted;
            String sqlCompleted;
            // A server installation ID other than "-1" or empty means the installation exists on
            // the server, so its lots are found by that ID; otherwise they are found by the local
            // installation ID.
            if (!mActivity.mFieldInstallations_ServerID.equalsIgnoreCase("-1") && !mActivity.mFieldInstallations_ServerID.equalsIgnoreCase("")) {
                sqlCompleted = "select * from " + mDbHelper.mTableLots
                        + " where " + mDbHelper.mFieldLots_ServerInstallationID + " = '"
                        + mActivity.mFieldInstallations_ServerID + "'";
            } else {
                sqlCompleted = "select * from " + mDbHelper.mTableLots
                        + " where " + mDbHelper.mFieldLots_FkInstallationID + " = '"
                        + mActivity.mFieldInstallations_InstallationsID + "'";
            }
            dataHolderCompleted = mDbHelper.read(sqlCompleted);
            if (dataHolderCompleted != null && dataHolderCompleted.get_Listholder().size() != 0) {
                for (int count = 0; count < dataHolderCompleted.get_Listholder().size(); count++) {
                    // Only status values "0" and "2" count as pending; every matching lot is
                    // added, not just the first.
                    if (dataHolderCompleted.get_Listholder().get(count).get(mDbHelper.mFieldLots_LotStatus).
                            equalsIgnoreCase("0") || dataHolderCompleted.get_Listholder().get(count).get(mDbHelper.mFieldLots_LotStatus).
                            equalsIgnoreCase("2")) {
                        isExit = true;
                        // Each lot number gets " ," after it, so lots 12 and 13 build "12 ,13 ,".
                        pendingLots = (pendingLots + dataHolderCompleted.get_Listholder().get(count).get(mDbHelper.mFieldLots_LotNumber) + " ,");
                    }
                }
                StringBuilder pLotNos = new StringBuilder(pendingLots);
                // Drops the last character, the trailing comma: "12 ,13 ," becomes "12 ,13 ".
                pLotNos.deleteCharAt(pLotNos.length() - 1);
                pendingLots = pLotNos.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !isExit;
    }

    /**
     * Returns true only when at least one lot was found and none of them has a lock image with
     * SyncDone '0'. With no lots, isExit stays false and the result is false.
     */
    public boolean CheckIfLotImagesPending() {
        boolean isExit = false;
        try {
            DataHolder dataHolderCompleted;
            // Lots are matched as in CheckIfLotIsPending: by the server installation ID unless it
            // is "-1" or empty, otherwise by the local installation ID.
            String sqlCompleted = "select * from " + mDbHelper.mTableLots
                    + " where " + mDbHelper.mFieldLots_FkInstallationID + " = '"
                    + mActivity.mFieldInstallations_InstallationsID + "'";
            if (!mActivity.mFieldInstallations_ServerID.equalsIgnoreCase("-1") && !mActivity.mFieldInstallations_ServerID.equalsIgnoreCase("")) {
                // On the server ID path the query binds the ID as an argument; the cursor is
                // copied into a DataHolder by READCURSOR and then closed, and the helper is closed
                // after it.
                Cursor lots = mDbHelper.onQueryGetCursor(mDbHelper.mTableLots, null, mDbHelper.mFieldLots_ServerInstallationID + " = ?",
                        new String[]{mActivity.mFieldInstallations_ServerID}, null, null, null);
                dataHolderCompleted = mDbHelper.READCURSOR(lots);
                lots.close();
                mDbHelper.close();
            } else {
                dataHolderCompleted = mDbHelper.read(sqlCompleted);
            }
            if (dataHolderCompleted != null && dataHolderCompleted.get_Listholder().size() != 0) {
                for (int i = 0; i < dataHolderCompleted.get_Listholder().size(); i++) {
                    // For each lot, looks up its lock images that are not yet synced, matched by
                    // the lot's server lot ID.
                    sqlCompleted = "SELECT * FROM " + mDbHelper.mTableLockImages
                            + " WHERE " + mDbHelper.mFieldLockImages_SyncDone
                            + " ='0' AND " + mDbHelper.mFieldLockImages_ServerLotId + " ='" +
                            dataHolderCompleted.get_Listholder().get(i).get(mDbHelper.mFieldLots_ServerLotID) + "'";
                    DataHolder dataHolderPendingImages = mDbHelper.read(sqlCompleted);
                    if (dataHolderPendingImages != null && dataHolderPendingImages.get_Listholder().size() > 0) {
                        // One lot with an unsynced image decides the result, so the loop stops at
                        // once; isExit ends true only if every lot passes.
                        isExit = false;
                        break;
                    } else {
                        isExit = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExit;
    }

    /**
     * Marks the given view, if it is one of the two buttons, as selected with white text on dark
     * blue; the other button goes back to dark blue text on the tect_cell drawable.
     */
    public void DrawerItemSelector(View v) {
        if (v == mButtonComplexCompleted) {
            mButtonComplexCompleted.setTextColor(getResources().getColor(R.color.white));
            mButtonComplexCompleted.setBackgroundColor(getResources().getColor(R.color.blue_darkest));
        } else {
            mButtonComplexCompleted.setTextColor(getResources().getColor(R.color.blue_darkest));
            mButtonComplexCompleted.setBackground(getResources().getDrawable(R.drawable.tect_cell));
        }
        if (v == mButtonActionRequired) {
            mButtonActionRequired.setTextColor(getResources().getColor(R.color.white));
            mButtonActionRequired.setBackgroundColor(getResources().getColor(R.color.blue_darkest));
        } else {
            mButtonActionRequired.setTextColor(getResources().getColor(R.color.blue_darkest));
            mButtonActionRequired.setBackground(getResources().getDrawable(R.drawable.tect_cell));
        }
    }

    @Override
    public void onDestroyView() {
        // Puts the activity's header, toolbar, back arrow and save text back as they were before
        // onCreateView changed them.
        super.onDestroyView();
        mActivity.mLinearLayoutHeader.setVisibility(View.VISIBLE);
        mActivity.mRelativeLayoutNewHeader.setVisibility(View.GONE);
        mActivity.mToolbarMain.setVisibility(View.VISIBLE);
        mActivity.mImageViewBack.setVisibility(View.GONE);
        mActivity.mTextViewSave.setVisibility(View.VISIBLE);
    }
}
