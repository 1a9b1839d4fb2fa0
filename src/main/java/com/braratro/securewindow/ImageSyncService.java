/*
 * Runs as a foreground service that uploads lock images stored in the local database, one at a
 * time. Each start command resets the pending counter and calls CheckForUnsyncImage, which selects
 * every row whose server image URL is empty, marks the first as uploading and passes its ids to
 * AddlockImageNew. The Retrofit callback writes the outcome to that row, matched by its local
 * image URL, and calls CheckForUnsyncImage again, so uploads form a chain of asynchronous calls
 * rather than a loop. The chain stops when no row is pending or when the pending count equals the
 * one recorded at the previous step.
 */
package com.braratro.securewindow;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.braratro.securewindow.helper.Constant;
import com.braratro.securewindow.helper.DBHelper;
import com.braratro.securewindow.helper.DataHolder;
import com.braratro.securewindow.helper.PreferenceHelper;
import com.braratro.securewindow.helper.URLCLASS;
import com.braratro.securewindow.interfaces.API;
import com.braratro.securewindow.vo.AddLockImageVO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ImageSyncService extends Service {
    /**
     * Pending-row count recorded when the last upload started; CheckForUnsyncImage compares the
     * current count with it to decide whether to send another row.
     */
    int mIntLastNumberofImages = 0;
    DBHelper mDbHelper;
    PreferenceHelper mPreferenceHelper;
    API service;
    Retrofit retrofit;
    boolean isRunningService = true;

    Bundle mBundle;
    @Override
    public void onCreate() {
        super.onCreate();
        mPreferenceHelper=new PreferenceHelper(getApplicationContext());
        mDbHelper=new DBHelper(getApplicationContext());

        // Connect and read timeouts are ten minutes each, so a slow upload can wait that long
        // before onFailure runs.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.MINUTES)
                .readTimeout(10, TimeUnit.MINUTES)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(URLCLASS.MAIN_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(API.class);

        // Notification channels exist only from Android O, so there the channel "id" is created
        // before the notification that names it; older versions build the notification through
        // NotificationCompat without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("id", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            // startForeground with notification id 1 keeps the service in the foreground while the
            // upload chain runs.
            startForeground(1, new Notification.Builder(this, "id").setContentTitle(getString(R.string.app_name)).setContentText("Image Sync in background").setAutoCancel(true).build());
        }
        else
        {
            startForeground(1, new NotificationCompat.Builder(this).setContentTitle(getString(R.string.app_name)).setContentText("Image Sync in background").setPriority(NotificationCompat.PRIORITY_DEFAULT).setAutoCancel(true).build());
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // each start command rescans: failed rows and rows added since the last run are sent
        mIntLastNumberofImages = 0;
        CheckForUnsyncImage();
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed, so pending rows wait for the next explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sends one image for the given server lock id, with the auth code and email from preferences.
     * A value containing "http" is sent as the image_url text field; any other value is treated as
     * a local file path and sent as the "image" part. The local lock id is written back on every
     * outcome, the lot ids only on success.
     */
    public void AddlockImageNew(final String mStringServerLockId, final String mStringLocalLockURL,final String mStringLocalLockId,String mStringServerLotID,String mStringLocalLotID) {
        final Call<AddLockImageVO> call;
        final Map<String, RequestBody> multipartTypedOutput = new HashMap<>();
        multipartTypedOutput.put("lock_id", RequestBody.create(MediaType.parse("multipart/form-data"), mStringServerLockId));
        multipartTypedOutput.put("auth_code", RequestBody.create(MediaType.parse("multipart/form-data"), mPreferenceHelper.getAuthCode()));
        multipartTypedOutput.put("email", RequestBody.create(MediaType.parse("multipart/form-data"), mPreferenceHelper.getEmail()));

        System.out.println("Alex... ImageUploaderService image_url : "+mStringLocalLockURL);

        if(mStringLocalLockURL.contains("http") || mStringLocalLockURL.contains("https"))
        {
            multipartTypedOutput.put("image_url", RequestBody.create(MediaType.parse("multipart/form-data"), mStringLocalLockURL));
            call = service.addLockImage(multipartTypedOutput);
        }
        else
        {
            // The file is not read here; its bytes are read only when the request body is written.
            File file = new File(mStringLocalLockURL);


            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    file
            );

            MultipartBody.Part part = MultipartBody.Part.createFormData("image", file.getName(), requestBody);

            call = service.addLockImage(multipartTypedOutput, part);
        }


        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so the database writes and the next rescan happen there.
        call.enqueue(new Callback<AddLockImageVO>() {
            @Override
            public void onResponse(Call<AddLockImageVO> call, Response<AddLockImageVO> response) {
                AddLockImageVO data = response.body();
                // A null body does not call CheckForUnsyncImage. The chain then stops until the
                // next start command.
                if (data != null) {if (data.getSuccess().equalsIgnoreCase("1")) {
                    // For a remote URL that same URL is stored as the server URL; for a local file
                    // the URL returned by the server is stored. In both cases the local URL is the
                    // match key.
                    if(mStringLocalLockURL.contains("http") || mStringLocalLockURL.contains("https")) {
                        UpdateLockImagesinDB(mStringLocalLockURL, mStringLocalLockURL, mStringServerLockId, mStringLocalLockId, mStringServerLotID, mStringLocalLotID);
                    }
                    else
                        UpdateLockImagesinDB(data.getImage_url(), mStringLocalLockURL, mStringServerLockId, mStringLocalLockId, mStringServerLotID, mStringLocalLotID);
                }else {

                    // The server refused the image: as after a failed request, the row stays
                    // pending (SyncDone '0', empty server URL) in the error state and the rescan follows.
                    ContentValues values = new ContentValues();
                    values.put(DBHelper.mFieldLockImages_FkLockId, mStringLocalLockId);
                    values.put(DBHelper.mFieldLockImages_ImageState, Constant.IMAGE_UPLOAD_ERROR);
                    values.put(DBHelper.mFieldLockImages_SyncDone, "0");
                    String whereClause = DBHelper.mFieldLockImages_LockImageURL + "=?";
                    String whereArgs[] = {mStringLocalLockURL};

                    mDbHelper.updateRecord(DBHelper.mTableLockImages, values, whereClause, whereArgs);
                    // The row is still pending, so the count is unchanged and this rescan returns
                    // at the guard. Example: with 3 pending rows the guard holds 3, the refused
                    // row keeps the count at 3, and no further upload starts until onStartCommand
                    // resets the counter.
                    CheckForUnsyncImage();
                }
                }
            }

            @Override
            public void onFailure(Call<AddLockImageVO> call, Throwable t) {
                t.printStackTrace();
                ContentValues values = new ContentValues();
                values.put(DBHelper.mFieldLockImages_FkLockId, mStringLocalLockId);
                values.put(DBHelper.mFieldLockImages_ImageState, Constant.IMAGE_UPLOAD_ERROR);
                String whereClause;
                whereClause = DBHelper.mFieldLockImages_LockImageURL + "=?";
                String whereArgs[] = {mStringLocalLockURL};

                // The rescan that follows sees the same pending count as before, so the guard
                // returns and the failed row waits for the next start command.
                mDbHelper.updateRecord(DBHelper.mTableLockImages, values, whereClause, whereArgs);
                CheckForUnsyncImage();
            }
        });
    }


    /**
     * True whenever an active network is connected, roaming or not; false when there is no active
     * network or it is not connected.
     */
    public boolean haveInternet() {

        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }
        if (networkInfo.isRoaming())
            return true;
        return true;
    }
    /**
     * Marks the row with local URL mLocalLockImageURL as uploaded, storing the server URL and the
     * lock and lot ids, then rescans. When mImageUrl is not empty the row leaves
     * CheckForUnsyncImage's query, the pending count drops by one and the next row is sent.
     */
    public boolean UpdateLockImagesinDB(String mImageUrl,String mLocalLockImageURL,String mServerLockId,String mStringMainLockId,String mStringServerLotID,String mStringLocalLotID) {
        System.out.println("Alex... ImageUploaderService UpdateLockImagesinDB() Called : "+mImageUrl+" : "+mLocalLockImageURL);
        ContentValues values = new ContentValues();
        values.put(DBHelper.mFieldLockImages_ServerLockImageURL, mImageUrl);
        values.put(DBHelper.mFieldLockImages_FkLockId, mStringMainLockId);
        values.put(DBHelper.mFieldLockImages_ServerLockId, mServerLockId);
        values.put(DBHelper.mFieldLockImages_LocalLotId, mStringLocalLotID);
        values.put(DBHelper.mFieldLockImages_ServerLotId, mStringServerLotID);
        values.put(DBHelper.mFieldLockImages_ImageState, Constant.IMAGE_UPLOADED);
        values.put(DBHelper.mFieldLockImages_SyncDone, "1");
        String whereClause;
        whereClause = DBHelper.mFieldLockImages_LockImageURL + "=?";
        String whereArgs[] = {mLocalLockImageURL};

        mDbHelper.updateRecord(DBHelper.mTableLockImages, values, whereClause, whereArgs);
        CheckForUnsyncImage();
        return true;
    }

    /**
     * Starts at most one upload per call. Pending rows are those with an empty server image URL
     * whatever their SyncDone value, so rows in the error state are included. Example: 3 pending
     * rows with counter 0 set the counter to 3 and send the first; after its success 2 remain, 2
     * differs from 3 and the next is sent; when none remain the size test fails and the chain
     * ends.
     */
    public void CheckForUnsyncImage() {


        String query="SELECT * FROM " +DBHelper.mTableLockImages +" WHERE "+DBHelper.mFieldLockImages_ServerLockImageURL+" =''";
        DataHolder data=mDbHelper.read(query);

        System.out.println("Sam... ImageUploaderService Unsync Image Size : "+query+" : " +data.get_Listholder().size());
        if (data != null && data.get_Listholder() != null && data.get_Listholder().size() > 0) {

            // Nothing new to upload since the last attempt
            if(mIntLastNumberofImages == data.get_Listholder().size())
                return;

            // Recorded before the upload so that the callback's rescan can tell whether the row
            // left the pending set.
            mIntLastNumberofImages = data.get_Listholder().size();
            System.out.println("Alex... ImageUploaderService Unsync Image : "+data.get_Listholder().get(0).toString());
            ContentValues values = new ContentValues();
            values.put(DBHelper.mFieldLockImages_FkLockId, data.get_Listholder().get(0).get(DBHelper.mFieldLockImages_FkLockId));
            // The row is marked uploading before the request is enqueued; the callbacks later
            // overwrite this state with uploaded or error.
            values.put(DBHelper.mFieldLockImages_ImageState, Constant.IMAGE_UPLOADING);
            String whereClause;
            whereClause = DBHelper.mFieldLockImages_LockImageURL + "=?";
            String whereArgs[] = {data.get_Listholder().get(0).get(DBHelper.mFieldLockImages_LockImageURL)};

            mDbHelper.updateRecord(DBHelper.mTableLockImages, values, whereClause, whereArgs);

            // Always sends the first row of the result; the query has no ORDER BY, so which row
            // comes first depends on the order SQLite returns them.
            AddlockImageNew(data.get_Listholder().get(0).get(DBHelper.mFieldLockImages_ServerLockId), data.get_Listholder().get(0).get(DBHelper.mFieldLockImages_LockImageURL),data.get_Listholder().get(0).get(DBHelper.mFieldLockImages_FkLockId),data.get_Listholder().get(0).get(DBHelper.mFieldLockImages_ServerLotId),data.get_Listholder().get(0).get(DBHelper.mFieldLockImages_LocalLotId));
        }
    }

    /**
     * Returns false while any row for server lot mLotId still has SyncDone '0', and true once none
     * does. The lot id is placed in the SQL text with each single quote doubled so that it stays
     * one string literal.
     */
    public boolean isValidLot(String mLotId,String mTimeStamp)
    {
        String query="SELECT * FROM " +DBHelper.mTableLockImages +" WHERE "+DBHelper.mFieldLockImages_SyncDone+" ='0' AND "+DBHelper.mFieldLockImages_ServerLotId+" ='"+String.valueOf(mLotId).replace("'", "''")+"'";
        System.out.println("Alex... ImageUploaderService Query : "+query);
        DataHolder data=mDbHelper.read(query);
        if(data!=null && data.get_Listholder().size()>0) {
            for(int i =0;i<data.get_Listholder().size();i++)
            {
                System.out.println("Alex... ImageUploaderService isValidLot() : "+data.get_Listholder().get(i).get(DBHelper.mFieldLockImages_LockImageURL));
            }
            return false;
        }

        return true;
    }
}
