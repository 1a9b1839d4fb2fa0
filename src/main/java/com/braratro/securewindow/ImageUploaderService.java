/*
 * Runs as a foreground service that uploads, one at a time, the pending images of the lock
 * described by the LockServiceVO in the start intent. onStartCommand stores that VO in
 * mLockServcieVo and calls CheckForUnsyncImage, which selects rows with SyncDone '0' for the VO's
 * server lock id, marks the first as uploading and passes it to AddlockImageNew. The Retrofit
 * callback records success or error on that row, matched by local image URL, and rescans, so
 * uploads chain through callbacks until no row is pending or the pending count stops changing.
 * Each callback writes the ids of the VO held when its request was built, while each rescan reads
 * whatever VO is held at that moment.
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

import com.google.gson.Gson;
import com.braratro.securewindow.helper.Constant;
import com.braratro.securewindow.helper.DBHelper;
import com.braratro.securewindow.helper.DataHolder;
import com.braratro.securewindow.helper.PreferenceHelper;
import com.braratro.securewindow.helper.URLCLASS;
import com.braratro.securewindow.interfaces.API;
import com.braratro.securewindow.vo.AddLockImageVO;
import com.braratro.securewindow.vo.LockServiceVO;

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

public class ImageUploaderService extends Service {
    /**
     * Pending count for the current lock recorded when the last upload started; the rescan guard
     * in CheckForUnsyncImage compares against it.
     */
    int mIntLastNumberofImages = 0;
    DBHelper mDbHelper;
    PreferenceHelper mPreferenceHelper;
    API service;
    Retrofit retrofit;
    boolean isRunningService = true;

    Bundle mBundle;
    /**
     * Lock whose images are uploaded; it is replaced by each start command that carries a bundle,
     * and every rescan reads it.
     */
    LockServiceVO mLockServcieVo;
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
        // before the notification that names it; older versions use NotificationCompat without a
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("id", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            // startForeground with notification id 1 keeps the service in the foreground while
            // uploads run.
            startForeground(1, new Notification.Builder(this, "id").setContentTitle(getString(R.string.app_name)).setContentText("Image Upload in background").setAutoCancel(true).build());
        }
        else
        {
            startForeground(1, new NotificationCompat.Builder(this).setContentTitle(getString(R.string.app_name)).setContentText("Image Upload in background").setPriority(NotificationCompat.PRIORITY_DEFAULT).setAutoCancel(true).build());
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A start with no intent, no "mBundle" extra or no "mLockServiceVo" entry does not rescan,
        // so this path never calls CheckForUnsyncImage with mLockServcieVo null.
        if(intent!=null)
        {
            mBundle=intent.getBundleExtra("mBundle");
            if(mBundle !=null)
            {
                mLockServcieVo=(LockServiceVO) mBundle.getSerializable("mLockServiceVo");
                if(mLockServcieVo!=null) {
                    // each start command rescans: a failed row or another lock's row is sent again
                    mIntLastNumberofImages = 0;
                    CheckForUnsyncImage();
                }
            }
        }

        // With START_NOT_STICKY the service is not recreated after its process is killed; pending
        // rows wait for the next start that carries a VO.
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
     * Sends one image for mStringServerLockId with the auth code and email from preferences. A
     * value containing "http" is sent as the image_url text field; any other value is treated as a
     * local file path and sent as the "image" part.
     */
    public void AddlockImageNew(String mStringServerLockId,final String mStringLocalLockURL) {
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


        // The callbacks write the ids of the lock this row was sent for, even when a start command
        // for another lock arrives during the upload.
        final LockServiceVO mLockVo = mLockServcieVo;
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so the database writes and the rescan happen there.
        call.enqueue(new Callback<AddLockImageVO>() {
            @Override
            public void onResponse(Call<AddLockImageVO> call, Response<AddLockImageVO> response) {
                System.out.println("Alex... ImageUploaderService onResponse() : "+new Gson().toJson(response.body()));
                AddLockImageVO data = response.body();
                if (data != null) {
                    if (data.getSuccess().equalsIgnoreCase("1")) {
                        // For a remote URL that same URL is stored as the server URL; for a local
                        // file the URL returned by the server is stored, with the local URL as the
                        // match key in both cases.
                        if(mStringLocalLockURL.contains("http") || mStringLocalLockURL.contains("https")) {
                            UpdateLockImagesinDB(mStringLocalLockURL, mStringLocalLockURL, mLockVo);
                        }
                        else
                            UpdateLockImagesinDB(data.getImage_url(), mStringLocalLockURL, mLockVo);
                    } else {

                        // The server refused the image: as after a failed request, the row stays
                        // pending (SyncDone '0') in the error state and the rescan follows.
                        ContentValues values = new ContentValues();
                        // The local lock id comes from the captured VO, not from the row itself.
                        values.put(DBHelper.mFieldLockImages_FkLockId, mLockVo.getmLocalLockId());
                        values.put(DBHelper.mFieldLockImages_ImageState, Constant.IMAGE_UPLOAD_ERROR);
                        values.put(DBHelper.mFieldLockImages_SyncDone, "0");
                        String whereClause = DBHelper.mFieldLockImages_LockImageURL + "=?";
                        String whereArgs[] = {mStringLocalLockURL};

                        mDbHelper.updateRecord(DBHelper.mTableLockImages, values, whereClause, whereArgs);
                        // SyncDone stays '0', so the row remains in the query and the count is
                        // unchanged. Example: with 2 pending rows the guard holds 2, the refused
                        // row keeps the count at 2, and this rescan returns until a new start
                        // command resets the counter.
                        CheckForUnsyncImage();
                    }
                }
            }

            @Override
            public void onFailure(Call<AddLockImageVO> call, Throwable t) {
                t.printStackTrace();
                System.out.println("Alex... ImageUploaderService AddlockImageNew() onFailure() : "+t.toString());
                ContentValues values = new ContentValues();
                values.put(DBHelper.mFieldLockImages_FkLockId, mLockVo.getmLocalLockId());
                values.put(DBHelper.mFieldLockImages_ImageState, Constant.IMAGE_UPLOAD_ERROR);
                String whereClause;
                whereClause = DBHelper.mFieldLockImages_LockImageURL + "=?";
                String whereArgs[] = {mStringLocalLockURL};

                // The state becomes error but SyncDone stays '0'. The rescan sees the unchanged
                // count and returns, so the row waits for the next start command, which rescans.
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
     * The lock and lot ids come from the LockServiceVO the row was sent for, not from the row. Rows
     * are matched by local image URL, and the method ends by starting the next upload.
     */
    public boolean UpdateLockImagesinDB(String mImageUrl,String mLocalLockImageURL,LockServiceVO mLockServcieVo) {
        System.out.println("Alex... ImageUploaderService UpdateLockImagesinDB() Called : "+mImageUrl+" : "+mLocalLockImageURL);
        ContentValues values = new ContentValues();
        values.put(DBHelper.mFieldLockImages_ServerLockImageURL, mImageUrl);
        values.put(DBHelper.mFieldLockImages_FkLockId, mLockServcieVo.getmLocalLockId());
        values.put(DBHelper.mFieldLockImages_ServerLockId, mLockServcieVo.getmServerLockId());
        values.put(DBHelper.mFieldLockImages_LocalLotId, mLockServcieVo.getmLocalLotId());
        values.put(DBHelper.mFieldLockImages_ServerLotId, mLockServcieVo.getmServerLotId());
        values.put(DBHelper.mFieldLockImages_ImageState, Constant.IMAGE_UPLOADED);
        // SyncDone '1' drops the row out of CheckForUnsyncImage's query, so the rescan below sees
        // one row fewer than the guard holds. Example: 2 pending and guard 2; after this update 1
        // is pending, 1 differs from 2 and the next row is sent; after that 0 are pending and the
        // chain ends.
        values.put(DBHelper.mFieldLockImages_SyncDone, "1");
        String whereClause;
        whereClause = DBHelper.mFieldLockImages_LockImageURL + "=?";
        String whereArgs[] = {mLocalLockImageURL};

        mDbHelper.updateRecord(DBHelper.mTableLockImages, values, whereClause, whereArgs);
        CheckForUnsyncImage();
        return true;
    }

    /**
     * Needs mLockServcieVo to be set. Reads the pending rows of its server lock id, placing the id
     * in the SQL text with single quotes doubled, and starts at most one upload per call.
     */
    public void CheckForUnsyncImage() {


        String query="SELECT * FROM " +DBHelper.mTableLockImages +" WHERE "+DBHelper.mFieldLockImages_SyncDone+" ='0' AND "+DBHelper.mFieldLockImages_ServerLockId+" ='"+String.valueOf(mLockServcieVo.getmServerLockId()).replace("'", "''")+"'";
        DataHolder data=mDbHelper.read(query);

        System.out.println("Alex... ImageUploaderService Unsync Image Size : "+query+" : " +data.get_Listholder().size());
        if (data != null && data.get_Listholder() != null && data.get_Listholder().size() > 0) {

            // Nothing new to upload since the last attempt
            if(mIntLastNumberofImages == data.get_Listholder().size())
                return;

            // mIntLastNumberofImages is reset by each start command, so a different lock or a
            // retried row gets here even when its pending count equals the last check.
            mIntLastNumberofImages = data.get_Listholder().size();
            System.out.println("Alex... ImageUploaderService Unsync Image : "+data.get_Listholder().get(0).toString());
            ContentValues values = new ContentValues();
            // FkLockId is taken from the VO, while the server lock id and URL passed to
            // AddlockImageNew come from the row.
            values.put(DBHelper.mFieldLockImages_FkLockId, mLockServcieVo.getmLocalLockId());
            values.put(DBHelper.mFieldLockImages_ImageState, Constant.IMAGE_UPLOADING);
            String whereClause;
            whereClause = DBHelper.mFieldLockImages_LockImageURL + "=?";
            String whereArgs[] = {data.get_Listholder().get(0).get(DBHelper.mFieldLockImages_LockImageURL)};

            // The row is marked uploading before the request is enqueued; the callbacks later
            // overwrite this state with uploaded or error.
            mDbHelper.updateRecord(DBHelper.mTableLockImages, values, whereClause, whereArgs);

            // Always sends the first row of the result; the query has no ORDER BY, so which row
            // comes first depends on the order SQLite returns them.
            AddlockImageNew(data.get_Listholder().get(0).get(DBHelper.mFieldLockImages_ServerLockId), data.get_Listholder().get(0).get(DBHelper.mFieldLockImages_LockImageURL));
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
