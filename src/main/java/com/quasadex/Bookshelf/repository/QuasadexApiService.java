/*
 * Declares the app's HTTP endpoints as a Retrofit interface; Retrofit generates the
 * implementation. Each method returns a Call, and no request is sent until the caller executes or
 * enqueues it. Paths without a leading slash are appended to the path of the base URL the Retrofit
 * instance was built with, while configuration's "/" resolves to the host root. @Field parameters
 * become a form-encoded body, @Body parameters are serialized by the instance's converter, and
 * @Query, @QueryMap and @Path fill the URL. Field and query names are sent exactly as written,
 * case included.
 */
package com.quasadex.Bookshelf.repository;

import com.quasadex.Bookshelf.models.Assessment;
import com.quasadex.Bookshelf.models.AssessmentResult;
import com.quasadex.Bookshelf.models.AssessmentResultResponse;
import com.quasadex.Bookshelf.models.BindMobile;
import com.quasadex.Bookshelf.models.BundleModel;
import com.quasadex.Bookshelf.models.ChildModel;
import com.quasadex.Bookshelf.models.Code;
import com.quasadex.Bookshelf.models.ConfigurationModel;
import com.quasadex.Bookshelf.models.ExpiredModel;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.models.PrepaidCardModel;
import com.quasadex.Bookshelf.models.PromotionModel;
import com.quasadex.Bookshelf.models.PurchasedBook;
import com.quasadex.Bookshelf.models.RequestVerify;
import com.quasadex.Bookshelf.models.ResetPasswordSMS;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.models.VerCode;
import com.quasadex.Bookshelf.models.VerificationCode;
import com.quasadex.Bookshelf.models.Verified;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Each Call object can be executed only once; use clone() to send the same request again. The
 * overloaded register and listBooks methods are separate endpoints, told apart by their Java
 * parameter lists. A Call<Void> discards the response body, so callers of deleteChild, prepaid,
 * requestVerify and resetPasswordSms learn the outcome only from the response status.
 */
public interface QuasadexApiService {

    /*
    * Exchange coupon
    *
    */
    @FormUrlEncoded
    @POST("api/pclub/prepaid-card/user/renewals")
    Call<PrepaidCardModel> activatePrepaidCard(
            @Field("secret") String secret
    );
    /**
     * The mobile number and the activity code both travel as query parameters of a GET, so they
     * appear in the request URL, and the reply is converted to a UserModel. A null argument leaves
     * that parameter out of the URL.
     */
    @GET("Interface/HomeInterface/APPVerifyCode")
    Call<UserModel> activeCode(@Query("Mobile") String mobile,
                               @Query("ActivityCode") String activityCode);

    /*
     * Wechat 之绑定手机号
     */
    @FormUrlEncoded
    @POST("Interface/WxLogin/APPBindMobile")
    Call<BindMobile> bindMobile(@Field("MemberId") String MemberId,
                                @Field("Mobile") String Mobile,
                                @Field("ValidateCode") String ValidateCode,
                                @Field("Password") String Password);

    /*忘记密码修改密码*/
    @FormUrlEncoded
    @POST("Interface/WxLogin/APPResetPassword")
    Call<BindMobile> bindPsw(@Field("Mobile") String Mobile,
                             @Field("ValidateCode") String ValidateCode,
                             @Field("Password") String Password);

    /*
     * Wechat 绑定账号
     */
    @GET("Interface/WxLogin/APPBindWX")
    Call<BindMobile> bindWx(@QueryMap Map<String, String> params);

    /**
     * Takes no arguments and sends no query. The reply is converted to a list of GridItem, the
     * same element type that listBook and listBooks return.
     */
    @GET("appBookShelf/getAppBookShelf")
    Call<List<GridItem>> bookShelf();
    /*
     * 检测电子设备
     */
    @FormUrlEncoded
    @POST("api/pclub/user/check-devices")
    Call<Code> checkDevices(
            @Field("username") String username,
            @Field("type") String type,
            @Field("uuid") String uuid,
            @Field("name") String name
    );
    /*
     * Exchange coupon
     */
    @GET("api/pclub/prepaid-card/{id}")
    Call<PrepaidCardModel> checkPrepaidCard(
            @Path("id") String id
    );
    /*
     * 验证短信
     */
    @POST("api/pclub/user/sms/check-verification-code")
    Call<Verified> checkVerificationCode(
            @Body VerificationCode verificationCode
    );

    /*
     * 登录验证码初步登录
     */

    @GET("Interface/WxLogin/APPValidateCodeLogin")
    Call<UserModel> codeLogin(
            @Query("Mobile") String Mobile,
            @Query("ValidateCode") String ValidateCode
    );

    /**
     * 请求应用程序配置.
     */
    @GET("/")
    Call<ConfigurationModel> configuration(@Query("env") String env,
                                           @Query("device_type") String device_type,
                                           @Query("app_id") String app_id,
                                           @Query("version") String version);

    /**
     * 创建小孩.
     */
    @POST("api/pclub/children")
    Call<ChildModel> createChild(@Body ChildModel child);

    /**
     * 删除儿童.
     */
    @DELETE("api/pclub/children/{id}")
    Call<Void> deleteChild(@Path("id") String id);

    //forgetPassword
    @GET("api/pclub/user/forgot-password/{username}")
    Call<Number> forgotPassword(
            @Path("username") String username
    );
    /**
     * 获取评估.
     */
    @GET("api/v1/assessments/book/{bookId}/{lang}")
    Call<Assessment> getAssessmentByBookId(@Path("bookId") int bookId, @Path("lang") String lang);

    /**
     * 获取用户分配的book records
     */
    @GET("api/pclub/bundles")
    Call<ArrayList<BundleModel>> getBundles();

    /**
     * 获取子列表
     */
    @GET("api/pclub/children")
    Call<ArrayList<ChildModel>> getChildren();

    /**
     * 获取优惠券列表
     */
    @GET("api/v1/config/promotions/")
    Call<ArrayList<PromotionModel>> getPromosForLanguage();

    /*
     * getDeadTime on course
     */
    @FormUrlEncoded
    @POST("api/pclub/user/subscriptions/isexpired")
    Call<ExpiredModel> isExpired(
            @Field("bookId") int bookId,
            @Field("username") String username,
            @Field("language") String language
    );
    /**
     * 查询全部
     */
    @GET("listbook/json")
    Call<List<GridItem>> listBook(@Query("api_key") String api_key,
                                  @Query("country_code") String country_code,
                                  @Query("visibility") String visibility);
    /**
     * 查询全部
     */
    @GET("list_book_json")
    Call<List<GridItem>> listBooks(
            @Query("api_key") String apikey,
            @Query("country_code") String countrycode,
            @Query("partner") String partner
    );

    @GET("List_book_json.php")
    Call<List<GridItem>> listBooks(@Query("api_key") String apikey,
                                   @Query("country_code") String countryCode,
                                   @Query("partner") String partner,
                                   @Query("visibility") String visibility
    );

    /*
     * 登录
     */
    @FormUrlEncoded
    @POST("api/pclub/user/client-login")
    Call<UserModel> login(
            @Field("type") String type,
            @Field("username") String username,
            @Field("password") String password,
            @Field("name") String name,
            @Field("uuid") String uuid,
            @Field("partners") String partners
    );
    //退出登录
    @FormUrlEncoded
    @POST("api/pclub/user/client-logout")
    Call<UserModel> logout(
            @Field("type") String type,
            @Field("username") String username,
            @Field("name") String name,
            @Field("uuid") String uuid
    );
    @FormUrlEncoded
    @POST("Interface/WxLogin/APPMobileLogin")
    Call<UserModel> mobileLogin(
            @Field("Mobile") String Mobile,
            @Field("Password") String Password);

    /*
     * 获取验证码
     *
     */
    @GET("Interface/HomeInterface/GetValidateCode")
    Call<VerCode> obtainCode(@Query("mobile") String mobile);
    //我的书架里:已经购买的书
    @GET("Interface/bookInterface/GetAPPPurchasedBookList")
    Call<PurchasedBook> purchasedBook(@Query("mobile") String mobile);
    /**
     * Update coupon table
     *
     */
    @FormUrlEncoded
    @POST("api/pclub/prepaid-card/{coupon}")
    Call<Void> prepaid(
            @Path("coupon") String coupon,
            @Field("username") String username,
            @Field("password") String password
    );
    /*
     * 收集注册数据到输对象中。
     *
     * @param user 包含注册数据的用户类的对象。
     * @return 来自服务器的结果。
     */
    @POST("api/pclub/user")
    Call<UserModel> register(
            @Body UserModel user
    );
    /*
     * 注册1
     */
    @FormUrlEncoded
    @POST("Interface/WxLogin/APPRegister")
    Call<BindMobile> register(
            @Field("Mobile") String Mobile,
            @Field("Password") String Password,
            @Field("ValidateCode") String ValidateCode
    );
    /*
     * 激活
     */
    @FormUrlEncoded
    @POST("api/pclub/prepaid-card/user/renewals")
    Call<UserModel> renewals(
            @Field("secret") String secret,
            @Field("username") String username,
            @Field("password") String password
    );
    /*
     * 发送验证码
     *
     */
    @POST("api/pclub/user/sms/request-verify")
    Call<Void> requestVerify(
            @Body RequestVerify requestVerify
    );
    /*
     * 重置密码
     */
    @POST("api/pclub/user/reset-password-by-sms")
    Call<Void> resetPasswordSms(
            @Body ResetPasswordSMS resetPasswordSMS
    );
    /*
     * Save assessment result.
     */
    @POST("api/v1/assessment-results")
    Call<AssessmentResultResponse> saveAssessmentResult(
            @Body AssessmentResult model
    );
    /*
     * 解绑账号
     */
    @GET("Interface/WxLogin/APPUNBindWX")
    Call<BindMobile> unBindWx(@Query("memberid") String MemberId);
    /*
     * 更新儿童.
     */
    @PUT("api/pclub/children/{id}")
    Call<ChildModel> updateChild(
            @Path("id") String id,
            @Body ChildModel child
    );
    /*
     * 更改密码
     */
    @FormUrlEncoded
    @POST("api/pclub/user/change-password")
    Call<Boolean> updatePassword(
            @Field("password") String password,
            @Field("newpassword") String newpassword
    );
    //修改密码
    @FormUrlEncoded
    @POST("Interface/WxLogin/APPUpdatePassword")
    Call<BindMobile> updatePsw(@Field("mobile") String Mobile,
                               @Field("oldpassword") String oldPassword,
                               @Field("newpassword") String newPassword);
    /*
     * 更新用户
     */
    @PUT("api/pclub/user")
    Call<UserModel> updateUser(
            @Body UserModel user
    );

    @GET("Interface/WxLogin/APPWxLogin")
    Call<UserModel> wxLogin(@QueryMap Map<String, String> params);
}
