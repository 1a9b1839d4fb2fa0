/*
 * Shows fragment screens one at a time in a single container and switches between a dashboard, a
 * current-installation list and a completed-installation list through three bottom tabs. onCreate
 * builds the Retrofit API client, binds the views, shows the dashboard and wires the tab taps, a
 * toolbar sync button that starts an upload service, and a popup menu that clears preferences and
 * returns to the splash screen. Public fields hold state that the hosted fragments share. A
 * broadcast receiver updates the upload-completion flag, back presses are routed by the type of
 * the fragment on screen, and onDestroy unregisters the receiver and then copies the SQLite
 * database to external app storage.
 */
package com.braratro.securewindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braratro.securewindow.fragment.FragmentAddLockNew;
import com.braratro.securewindow.fragment.FragmentAddLots;
import com.braratro.securewindow.fragment.FragmentAddRooms;
import com.braratro.securewindow.fragment.FragmentCompleteInstallation;
import com.braratro.securewindow.fragment.FragmentCurrentInstallation;
import com.braratro.securewindow.fragment.FragmentDashboard;
import com.braratro.securewindow.helper.Constant;
import com.braratro.securewindow.helper.CustomeDialog;
import com.braratro.securewindow.helper.PreferenceHelper;
import com.braratro.securewindow.helper.Utility;
import com.braratro.securewindow.interfaces.API;
import com.braratro.securewindow.vo.InstallationVO;
import com.braratro.securewindow.vo.VOGetTemplate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/* main activity of this project: it controls the sub screens (fragments) shown in its container,
** holds the shared state used by those fragments and sets up the networking client */
public class MainActivity extends AppCompatActivity {
    /**
     * Selection state shared by the screens: local IDs and names start as empty strings and server
     * IDs start as "-1". mFieldLocks_LockID has no initializer, so it is null until something
     * assigns it.
     */
    public String mFieldInstallations_InstallationsID = "",mFieldInstallations_ServerID = "-1",
            mFieldInstallations_BuidingAddress = "",mFieldLots_LotID = "",mFieldLots_ServerLotID = "-1",
            mFieldLots_LotNumber = "", mFieldRoomTypes_Name = "",mFieldRooms_FkRoomTypeID = "",mFieldRooms_RoomID = "",
            mFieldRooms_ServerRoomID = "-1",mFieldLocks_ServerLockID = "-1",mFieldLocks_LockID,mFieldLocks_WindowType = "";
    /**
     * Navigation flags that any code holding this activity can read or set.
     * isServiceCalledComplete starts true, and the receiver registered in onCreate can only move
     * it from false back to true.
     */
    public boolean isFromRoom = false,isFromLock = false,isLockExist = false,isFromLotFinished = false,isFromCurrentInstallations = false,
            isComplexFinished = false,isFromWindowsTypes = false,isBackFromFullImage = false, isServiceCalledComplete = true,
            isBackFromAddComment = false;
    /**
     * Written by the receiver from the "NAVIGATION_MESSAGE" extra of each upload-complete
     * broadcast.
     */
    String mStringNavigation = "";
    AlertDialog alert;
    /**
     * Built once in onCreate; mApiService is the Retrofit-generated implementation of API and
     * shares this instance's base URL, HTTP client and Gson converter.
     */
    public Retrofit mRetrofit;
    public API mApiService;
    public Toolbar mToolbarMain;
    public Utility mUtility;
    public TextView mTextViewTitle, mTextViewLogout,
            mTextViewNewInstallation, mTextViewCurrentInstallation,
            mTextViewCompleteInstallation, mTextViewMainTitle,
            mTextViewSave;
    public ImageView mImageViewSynchronise, mImageViewOptions,
            mImageViewNew, mImageViewCurrent, mImageViewCompleted,
            mImageViewMail, mImageViewBack, mImageViewRefresh;
    public RelativeLayout mRelativeLayoutContainer, mRelativeLayoutNewInstallation,
            mRelativeLayoutCurrentInstallation, mRelativeLayoutCompleteInstallation,
            mRelativeLayoutNewHeader;
    public LinearLayout mLinearLayoutHeader;
    AppBarLayout mAppBarLayout;
    /**
     * These lists and the ones on the next two lines are only created in onCreate, so they are
     * null until onCreate has run.
     */
    public ArrayList<String> mStringWindowsTypes, mImageImageURL, mArrayListWindowTypeName;
    public ArrayList<Boolean> mStringWindowsTypesSelected, isImageChanged;
    public ArrayList<InstallationVO> mArrayListCurrentInstallations, mArrayListCompleteInstallations;
    FragmentTransaction fragmentTransaction;
    PreferenceHelper mPreferenceHelper;
    public VOGetTemplate mVoGetTemplate;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so it receives broadcasts
     * only while the activity exists.
     */
    BroadcastReceiver receiver;
    /**
     * Starts as "1"; nothing in this class reads or changes it.
     */
    public String mStringPhotoUploadStatus = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mUtility = new Utility(this);
        // Requests go to Constant.MAIN_URL through the client from Utility, and JSON bodies are
        // mapped by Gson.
        mRetrofit = new Retrofit.Builder().baseUrl(Constant.MAIN_URL)
                .client(mUtility.getSimpleClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mApiService = mRetrofit.create(API.class);
        mLinearLayoutHeader = (LinearLayout) findViewById(R.id.activity_main_linear_header);
        mRelativeLayoutContainer = (RelativeLayout) findViewById(R.id.activity_main_relative_fragment_container);
        mRelativeLayoutNewInstallation = (RelativeLayout) findViewById(R.id.activity_main_relative_new_installation);
        mRelativeLayoutCurrentInstallation = (RelativeLayout) findViewById(R.id.activity_main_relative_current_installation);
        mRelativeLayoutCompleteInstallation = (RelativeLayout) findViewById(R.id.activity_main_relative_completed_installation);
        mRelativeLayoutNewHeader = (RelativeLayout) findViewById(R.id.activity_main_relative_new_header);
        mTextViewNewInstallation = (TextView) findViewById(R.id.activity_main_txt_new_installation);
        mTextViewCurrentInstallation = (TextView) findViewById(R.id.activity_main_txt_current_installation);
        mTextViewCompleteInstallation = (TextView) findViewById(R.id.activity_main_txt_completed_installation);
        mTextViewMainTitle = (TextView) findViewById(R.id.activity_main_txt_title);
        mTextViewSave = (TextView) findViewById(R.id.activity_main_txt_save);
        mImageViewMail = (ImageView) findViewById(R.id.activity_main_img_mail);
        mImageViewNew = (ImageView) findViewById(R.id.activity_main_img_new_installation);
        mImageViewCurrent = (ImageView) findViewById(R.id.activity_main_img_current_installation);
        mImageViewCompleted = (ImageView) findViewById(R.id.activity_main_img_completed_installation);
        mImageViewBack = (ImageView) findViewById(R.id.activity_main_img_back);
        mImageViewRefresh = (ImageView) findViewById(R.id.activity_main_img_refresh);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.activity_main_appBarLayout);
        mPreferenceHelper = new PreferenceHelper(this);
        mStringWindowsTypes = new ArrayList<String>();
        mStringWindowsTypesSelected = new ArrayList<Boolean>();
        mArrayListCurrentInstallations = new ArrayList<InstallationVO>();
        mArrayListCompleteInstallations = new ArrayList<InstallationVO>();
        mImageImageURL = new ArrayList<String>();
        mArrayListWindowTypeName = new ArrayList<String>();
        isImageChanged = new ArrayList<Boolean>();
        // The dashboard is committed without a back stack entry, so it is the root screen.
        // onBackPressed relies on this when the stack count is zero.
        replacesFragment(new FragmentDashboard(), false, null, 0);
        // Must run before the listeners below, because mImageViewSynchronise and mImageViewOptions
        // are only assigned inside initToolbar; reversing the order would throw a
        // NullPointerException.
        initToolbar();
        mRelativeLayoutNewInstallation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already on screen does nothing. Otherwise the whole back
                // stack is cleared, the tab is highlighted and a fresh fragment replaces the
                // container as a new root. The two listeners below follow the same pattern.
                if (!(getSupportFragmentManager().findFragmentById(R.id.activity_main_relative_fragment_container) instanceof FragmentDashboard)) {
                    removeAllFragmentFromBack();
                    DrawerItemSelector(1);
                    FragmentDashboard fragmentNewAdd = new FragmentDashboard();
                    replacesFragment(fragmentNewAdd, false, null, 0);
                }
            }
        });
        mRelativeLayoutCurrentInstallation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(getSupportFragmentManager().findFragmentById(R.id.activity_main_relative_fragment_container) instanceof FragmentCurrentInstallation)) {
                    removeAllFragmentFromBack();
                    DrawerItemSelector(2);
                    FragmentCurrentInstallation fragmentCurrentInstallations = new FragmentCurrentInstallation();
                    replacesFragment(fragmentCurrentInstallations, false, null, 0);
                }
            }
        });
        mRelativeLayoutCompleteInstallation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(getSupportFragmentManager().findFragmentById(R.id.activity_main_relative_fragment_container) instanceof FragmentCompleteInstallation)) {
                    removeAllFragmentFromBack();
                    DrawerItemSelector(3);
                    FragmentCompleteInstallation fragmentCompleteInstallations = new FragmentCompleteInstallation();
                    replacesFragment(fragmentCompleteInstallations, false, null, 0);
                }
            }
        });
        mImageViewSynchronise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uploads the pending photos of all locks; a foreground service from Android 8.0, as for the uploader
                ContextCompat.startForegroundService(MainActivity.this, new Intent(MainActivity.this, ImageSyncService.class));
            }
        });
        mImageViewOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(MainActivity.this, v);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.main, popup.getMenu());
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    // Both menu items clear all stored preferences, open SplashActivity and finish
                    // this activity, so back does not return here. Returning true marks any item
                    // click, including unknown ids, as handled.
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.logout_menu:
                                mPreferenceHelper.ClearAllData();
                                Intent mIntentLogout = new Intent(MainActivity.this, SplashActivity.class);
                                startActivity(mIntentLogout);
                                finish();
                                break;
                            case R.id.name_menu:
                                mPreferenceHelper.ClearAllData();
                                Intent mIntentSplash = new Intent(MainActivity.this, SplashActivity.class);
                                startActivity(mIntentSplash);
                                finish();
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });

                popup.show();
            }
        });
        // Listens only for this action string, which an upload service is expected to broadcast
        // when it finishes.
        IntentFilter mIntentFilter = new IntentFilter("ANDROID.UPLOAD.IMAGE.COMPLETE");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The flag is updated only while it is false, so a true value is kept. A missing
                // "IS_COMPLETE" extra counts as true: a broadcast without it after a false state
                // sets the flag back to true.
                if(!isServiceCalledComplete)
                    isServiceCalledComplete = intent.getBooleanExtra("IS_COMPLETE", true);
                mStringNavigation = intent.getStringExtra("NAVIGATION_MESSAGE");
                System.out.println("Debug... MainActivity Service Response..." + isServiceCalledComplete);
            }
        };
        registerReceiver(receiver, mIntentFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Skipping it would leak the receiver when the
        // activity is destroyed.
        unregisterReceiver(receiver);
        // Runs on every destroy, including a configuration change, so the external copy is
        // refreshed each time.
        importDB();
    }
    /* this method copies the application database from the app's local directory to the
    * app's own folder on external storage, which other apps don't share */
    public void importDB() {
        // The app-specific external directory; passing null asks for the root of that area rather
        // than a typed subfolder.
        File sd = getExternalFilesDir(null);
        if (sd == null) return; // external storage not available
        String sdPath = sd.getAbsolutePath();
        File outFileName = new File(sdPath);
        File sourceLocation = Environment.getDataDirectory();
        // Environment.getDataDirectory() is the device data root, so this resolves to the app
        // package's databases folder under it.
        File source = new File(sourceLocation, "data/com.braratro.securewindow/databases/Secure_Window.sqlite");
        // The copy always uses the same name, so each run overwrites the previous export.
        File target = new File(outFileName, "Secure_Window.sqlite");
        FileChannel src = null, dst = null;
        try {
            src = new FileInputStream(source).getChannel();
            dst = new FileOutputStream(target).getChannel();
            // Copies src.size() bytes, starting at offset 0 of the target, in one transfer. A
            // missing source file raises FileNotFoundException, an IOException, which lands in the
            // catch below.
            dst.transferFrom(src, 0, src.size());
            System.out.println("Debug... DB Import");
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Debug... importDB Exception..." + e.toString());
        } finally {
            // Closes whichever channels were opened. A channel that never opened is still null and
            // is skipped.
            try {
                if (src != null) src.close();
                if (dst != null) dst.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
    /* method used to set up the toolbar with the custom action bar view at the top of this activity */
    private void initToolbar() {
        mToolbarMain = (Toolbar) findViewById(R.id.activity_main_toolbar);
        setSupportActionBar(mToolbarMain);
        // Inflated with a null parent, then added to the toolbar as a child, so its views appear
        // in the action bar area.
        View mView = getLayoutInflater().inflate(R.layout.custom_actionbar, null);
        mTextViewTitle = (TextView) mView
                .findViewById(R.id.custome_actionbar_txt_title);
        mImageViewSynchronise = (ImageView) mView
                .findViewById(R.id.custome_actionbar_img_synchronise);
        mImageViewOptions = (ImageView) mView
                .findViewById(R.id.custome_actionbar_img_option);
        mTextViewLogout = (TextView) mView
                .findViewById(R.id.custome_actionbar_txt_logout);
        mToolbarMain.addView(mView);
    }
    /* method is used to highlight the selected tab of the bottom tab bar */
    public void DrawerItemSelector(final int position) {
        // Each branch sets the chosen tab to white text and its selected icon, and resets the
        // other two tabs to the tab_bar_text color and unselected icons. Any position other than
        // 1, 2 or 3 changes nothing.
        if (position == 1) {
            mTextViewNewInstallation.setTextColor(getResources().getColor(R.color.white));
            mImageViewNew.setImageResource(R.drawable.selected_new);
            mTextViewCurrentInstallation
                    .setTextColor(getResources().getColor(R.color.tab_bar_text));
            mImageViewCurrent.setImageResource(R.drawable.unselected_current);
            mTextViewCompleteInstallation
                    .setTextColor(getResources().getColor(R.color.tab_bar_text));
            mImageViewCompleted.setImageResource(R.drawable.unselected_completed);


        }
        if (position == 2) {
            mTextViewCurrentInstallation.setTextColor(getResources().getColor(R.color.white));
            mImageViewCurrent.setImageResource(R.drawable.selected_current);
            mTextViewNewInstallation.setTextColor(getResources().getColor(R.color.tab_bar_text));
            mImageViewNew.setImageResource(R.drawable.unselected_new);
            mTextViewCompleteInstallation
                    .setTextColor(getResources().getColor(R.color.tab_bar_text));
            mImageViewCompleted
                    .setImageResource(R.drawable.unselected_completed);
        }

        if (position == 3) {
            mTextViewCompleteInstallation
                    .setTextColor(getResources().getColor(R.color.white));
            mImageViewCompleted
                    .setImageResource(R.drawable.selected_completed);
            mTextViewNewInstallation
                    .setTextColor(getResources().getColor(R.color.tab_bar_text));
            mImageViewNew.setImageResource(R.drawable.unselected_new);
            mTextViewCurrentInstallation
                    .setTextColor(getResources().getColor(R.color.tab_bar_text));
            mImageViewCurrent.setImageResource(R.drawable.unselected_current);
        }
    }
    /* method used to manipulate different sub fragments in the given container */
    public void replacesFragment(Fragment fragment, boolean addToBackStack,
                                 Bundle args, int count) {
        // A new transaction is started on every call, so the field only ever holds the latest one.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // With false, the old fragment is removed and back cannot bring it back. With true, back
        // pops this replacement and restores the previous fragment.
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        // Null args leave any arguments the fragment already has unchanged.
        if (args != null) {
            fragment.setArguments(args);
        }
        fragmentTransaction.replace(R.id.activity_main_relative_fragment_container, fragment);
        // Allows the commit even after onSaveInstanceState, so it does not throw, at the cost of
        // losing this change if the activity state is restored later.
        fragmentTransaction.commitAllowingStateLoss();

    }

    public void removeAllFragmentFromBack() {
        // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued, not
        // immediate, and the tab listeners then queue their replace behind it.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Queues one pop per iteration. For example, 2 removes the two most recent entries. Zero or a
     * negative number does nothing.
     */
    public void removeNumberOfFragmnet(int number) {
        for (int i = 0; i < number; i++) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onBackPressed() {
        // Read once before branching, so the whole decision uses the state at the moment of the
        // press.
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_relative_fragment_container);
        if (backStackCount > 0) {
            // On the dashboard, its own child back stack is unwound first. The activity stack is
            // popped only when the child stack is empty.
            if (mFragment instanceof FragmentDashboard) {
                if (mFragment.getChildFragmentManager().getBackStackEntryCount() > 0){
                    mFragment.getChildFragmentManager().popBackStack();
                }else {
                    getSupportFragmentManager().popBackStack();
                }
            } else if (mFragment instanceof FragmentAddRooms) {
                FragmentAddRooms fragmentAddNewRoomsTitle = (FragmentAddRooms) mFragment;
                fragmentAddNewRoomsTitle.BackPressWork();
            } else if (mFragment instanceof FragmentAddLockNew) {
                FragmentAddLockNew fragmentAddLockNew = (FragmentAddLockNew) mFragment;
                fragmentAddLockNew.BackPressWork();
            } else if (mFragment instanceof FragmentAddLots) {
                FragmentAddLots fragmentAddLots = (FragmentAddLots) mFragment;
                fragmentAddLots.BackPressWork();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } else {
            // With an empty stack the root is on screen: the dashboard asks to confirm exit, and
            // any other root tab falls back to the dashboard.
            if (mFragment instanceof FragmentDashboard) {
                CustomeDialog.ExitDialog(this, getString(R.string.alert_exit));
            } else {
                // Applies the same colors and icons as DrawerItemSelector(1), then shows a new
                // dashboard as root without a back stack entry.
                mTextViewNewInstallation.setTextColor(getResources().getColor(R.color.white));
                mImageViewNew.setImageResource(R.drawable.selected_new);
                mTextViewCurrentInstallation.setTextColor(getResources().getColor(R.color.tab_bar_text));
                mImageViewCurrent.setImageResource(R.drawable.unselected_current);
                mTextViewCompleteInstallation.setTextColor(getResources().getColor(R.color.tab_bar_text));
                mImageViewCompleted.setImageResource(R.drawable.unselected_completed);
                FragmentDashboard fragmentNewAdd = new FragmentDashboard();
                replacesFragment(fragmentNewAdd, false, null, 0);
            }

        }
    }
    /* method is used to lock the toolbar in place or let it scroll away with the content */
    public void setScrollingBehavior(boolean isLock) {
        // The cast assumes the toolbar sits directly in an AppBarLayout and the app bar directly
        // in a CoordinatorLayout; otherwise it throws ClassCastException.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mToolbarMain.getLayoutParams();
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        if (isLock) {
            // Zero flags and no behavior keep the toolbar fixed while the content scrolls.
            // Re-setting the app bar params applies the behavior change.
            params.setScrollFlags(0);
            layoutParams.setBehavior(null);
            mAppBarLayout.setLayoutParams(layoutParams);
        } else {
            // SCROLL lets the toolbar scroll off with the content, and ENTER_ALWAYS brings it back
            // as soon as the user scrolls up. A new AppBarLayout.Behavior reconnects the app bar
            // to coordinated scrolling.
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            layoutParams.setBehavior(new AppBarLayout.Behavior());
            mAppBarLayout.setLayoutParams(layoutParams);
        }
    }


}
