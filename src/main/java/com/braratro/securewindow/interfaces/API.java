/*
 * Declares the Retrofit calls the app makes. Most post a value object as the JSON body and read a
 * typed reply object. The lock image and signature go as multipart parts, and exportCertificate
 * goes as form fields. Each method only returns a Call, so nothing is sent until the caller
 * executes or enqueues it. Several calls share a reply type: LotListVO answers getLotList and all
 * three deletes, and SaveLotVO answers updateLot, saveLot, saveInstallation and sendPDF.
 */
package com.braratro.securewindow.interfaces;

import com.braratro.securewindow.vo.AddLockImageVO;
import com.braratro.securewindow.vo.CurrentInstallationDataVO;
import com.braratro.securewindow.vo.GetInstallationDetailsVO;
import com.braratro.securewindow.vo.GetLockDetailsVO;
import com.braratro.securewindow.vo.GetLotDetailsVO;
import com.braratro.securewindow.vo.GetLotListVO;
import com.braratro.securewindow.vo.InstallationVO;
import com.braratro.securewindow.vo.LockDetailsVO;
import com.braratro.securewindow.vo.LockVO;
import com.braratro.securewindow.vo.LotDetails;
import com.braratro.securewindow.vo.LotListVO;
import com.braratro.securewindow.vo.LotVO;
import com.braratro.securewindow.vo.RoomVO;
import com.braratro.securewindow.vo.SaveLotVO;
import com.braratro.securewindow.vo.SendPDFVO;
import com.braratro.securewindow.vo.TypesVO;
import com.braratro.securewindow.vo.UpdateLotVO;
import com.braratro.securewindow.vo.VOGetAddLotComment;
import com.braratro.securewindow.vo.VOGetCreateLotPDF;
import com.braratro.securewindow.vo.VOGetExportCertificate;
import com.braratro.securewindow.vo.VOGetTemplate;
import com.braratro.securewindow.vo.VOPutAddLotComment;
import com.braratro.securewindow.vo.VOPutCreateLotPDF;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/* the web service's calls; each path is relative to the base URL the caller's Retrofit is built with */
public interface API {

    /**
     * The same InstallationVO type is both sent and read back.
     */
    @POST("addInstallation")
    Call<InstallationVO> addInstallation(@Body InstallationVO vo);

    @GET("getTypes")
    Call<TypesVO> getTypes();

    @POST("getInstallationList")
    Call<CurrentInstallationDataVO> getInstallationList(@Body GetInstallationDetailsVO vo);

    /**
     * Uses the same request and reply types as getInstallationList; only the path differs.
     */
    @POST("searchinstallationList")
    Call<CurrentInstallationDataVO> searchinstallationList(@Body GetInstallationDetailsVO vo);

    @POST("getLotList")
    Call<LotListVO> getLotList(@Body GetLotListVO vo);

    /**
     * Keyed by a GetLotDetailsVO, while the room and lock deletes take a GetLockDetailsVO.
     */
    @POST("deleteLotItem")
    Call<LotListVO> deleteLotItem(@Body GetLotDetailsVO vo);

    @POST("createLotPDF")
    Call<VOGetCreateLotPDF> createLotPDF(@Body VOPutCreateLotPDF vo);

    /**
     * A GET with no parameters, like getTypes.
     */
    @GET("getTemplate")
    Call<VOGetTemplate> getTemplate();

    @POST("addLot")
    Call<LotVO> addLot(@Body LotVO vo);

    @POST("updateLot")
    Call<SaveLotVO> updateLot(@Body UpdateLotVO vo);

    @POST("getLotDetails")
    Call<LotDetails> getLotDetails(@Body GetLotDetailsVO vo);

    @POST("deleteRoomItem")
    Call<LotListVO> deleteRoomItem(@Body GetLockDetailsVO vo);

    @POST("addLotComment")
    Call<VOGetAddLotComment> addLotComment(@Body VOPutAddLotComment vo);

    /**
     * Uses the same request and reply types as addLotComment.
     */
    @POST("updateLotComment")
    Call<VOGetAddLotComment> updateLotComment(@Body VOPutAddLotComment vo);

    @POST("addRoom")
    Call<RoomVO> addRoom(@Body RoomVO vo);

    @POST("getLockDetails")
    Call<LockDetailsVO> getLockDetails(@Body GetLockDetailsVO vo);

    @POST("deleteLockItem")
    Call<LotListVO> deleteLockItem(@Body GetLockDetailsVO vo);

    @POST("addLock")
    Call<LockVO> addLock(@Body LockVO vo);

    /**
     * Overload with no image part: only the text parts in params are sent.
     */
    @Multipart
    @POST("addLockImage")
    Call<AddLockImageVO> addLockImage(@PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("addLockImage")
    Call<AddLockImageVO> addLockImage(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part image);

    /**
     * Each value is its own named RequestBody part, so the caller builds one RequestBody per
     * field. The signature goes as a MultipartBody.Part.
     */
    @Multipart
    @POST("saveLot")
    Call<SaveLotVO> saveLot(@Part("lot_id") RequestBody lot_id, @Part("installation_id") RequestBody installation_id,
                            @Part("lot_number") RequestBody lot_number, @Part("auth_code") RequestBody auth_code,
                            @Part("email") RequestBody email, @Part("installer_comment") RequestBody installer_comment,
                            @Part("lock_count") RequestBody lock_count, @Part("resident_email") RequestBody resident_email,
                            @Part MultipartBody.Part resi_signature_photo);

    /**
     * Six named text parts and no file. Flags such as pdf_generate and offline are sent as text
     * like the rest.
     */
    @Multipart
    @POST("saveInstallation")
    Call<SaveLotVO> saveInstallation(@Part("id") RequestBody id, @Part("pdf_generate") RequestBody pdf_generate,
                                     @Part("technician_comment") RequestBody technician_comment,
                                     @Part("technician_signed") RequestBody technician_signed,
                                     @Part("auth_code") RequestBody auth_code, @Part("offline") RequestBody offline);

    @FormUrlEncoded
    @POST("exportCertificate")
    Call<VOGetExportCertificate> exportCertificate(@FieldMap Map<String, String> params);

    /**
     * Reads its reply through SaveLotVO, the same fields the save calls use.
     */
    @POST("sendPDF")
    Call<SaveLotVO> sendPDF(@Body SendPDFVO vo);
}
