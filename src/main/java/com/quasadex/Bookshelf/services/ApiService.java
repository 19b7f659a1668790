/*
 * Wraps the app's remote calls for login, registration, account binding, passwords, children,
 * subscriptions, prepaid cards, assessments and configuration as static methods. Each one builds a
 * Retrofit service for a base URL: the login URL or config URL from MetaData, or the club or api
 * URL from ConfigurationService. It then enqueues the call asynchronously and turns the outcome
 * into a DataCallback success or failure. Several methods also maintain the user stored through
 * SharedPrefs: successful logins save it, logout removes it, isExpired writes subscriptions back
 * into it, and updateUser and updatePassword rewrite it. Coupon-mode logins take a separate path
 * that builds the user from the coupon-info and login-info response headers and a secret read from
 * the error body.
 */
package com.quasadex.Bookshelf.services;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.models.Assessment;
import com.quasadex.Bookshelf.models.AssessmentResult;
import com.quasadex.Bookshelf.models.AssessmentResultResponse;
import com.quasadex.Bookshelf.models.BindMobile;
import com.quasadex.Bookshelf.models.BundleModel;
import com.quasadex.Bookshelf.models.ChildModel;
import com.quasadex.Bookshelf.models.Code;
import com.quasadex.Bookshelf.models.ConfigurationModel;
import com.quasadex.Bookshelf.models.ExpiredModel;
import com.quasadex.Bookshelf.models.PrepaidCardModel;
import com.quasadex.Bookshelf.models.PromotionModel;
import com.quasadex.Bookshelf.models.PurchasedBook;
import com.quasadex.Bookshelf.models.RequestVerify;
import com.quasadex.Bookshelf.models.ResetPasswordSMS;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.models.VerCode;
import com.quasadex.Bookshelf.models.VerificationCode;
import com.quasadex.Bookshelf.models.Verified;
import com.quasadex.Bookshelf.repository.QuasadexApiService;
import com.quasadex.Bookshelf.utils.MetaData;
import com.quasadex.Bookshelf.utils.SharedPrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static methods, so callers never construct it. Each public call returns at once and
 * answers later through its DataCallback. Failures carry either the HTTP status message wrapped in
 * a Throwable or the Throwable Retrofit reports for network or parsing errors.
 */
public class ApiService extends BaseApiService {

    /**
     * Sends the caller's map unchanged to the login URL. It reports success only when the HTTP
     * call succeeds, coupon mode is off and the body's code equals "200". Unlike moblieLogin and
     * codeLogin, it does not store the returned user in SharedPrefs.
     */
    public static void wxLogin(Map<String, String> map, final boolean isCoupon, final DataCallback<UserModel> callback){
        createApiService(MetaData.getLoginUrl()).wxLogin(map).enqueue(new Callback<UserModel>()
        {
            @Override
            public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response)
            {
                // With isCoupon true, even a successful HTTP response falls to the else branch and
                // fails with response.message(), because wxLogin has no coupon header path.
                if (response.isSuccessful() && !isCoupon)
                {
                    UserModel userModel = response.body();
                    if(userModel.getCode().equals("200")){//表示登录成功，后端会返回200,没登录成功会有别的code返回
                        if(callback != null)
                            callback.success(userModel);
                    }else {

                        // A server-level rejection arrives as HTTP success with a code other than
                        // "200". Its msg text becomes the failure Throwable's message.
                        if(callback != null)
                            callback.failure(new Throwable(userModel.getMsg()));
                    }
                } else {
                    // Reached for HTTP errors and for any response while isCoupon is true.
                    if (callback != null)
                        callback.failure(new Throwable(response.message()));
                }

            }

            @Override
            public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t)
            {
                if (callback != null)
                {
                    // Logs the message and cause joined into one string under the tag "fail"
                    // before forwarding the Throwable unchanged.
                    Log.d("fail","onResponse: "+t.getMessage()+t.getCause()) ;
                    callback.failure(t);
                }
            }
        });

    }

    /**
     * Returns without calling the callback when mobile or psw is null, so a caller waiting on the
     * callback would never hear back. It has two success paths: a normal login that saves the
     * user, and a coupon path built from response headers that does not save anything.
     */
    public static void moblieLogin(String mobile,final String psw,final boolean isCoupon,final boolean isPhoneNumber,final DataCallback<UserModel> callback){

        if (mobile == null || psw == null)
            return;

        // The mobile number and password go to the login URL's mobileLogin endpoint. The response
        // branch is chosen by the isCoupon flag together with the HTTP outcome.
        ApiService.createApiService(MetaData.getLoginUrl()).mobileLogin(mobile,psw).enqueue(new Callback<UserModel>()
        {
            @Override
            public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response)
            {
                // The normal login path needs both HTTP success and coupon mode off. A coupon-mode
                // caller always falls through to the header checks below.
                if (response.isSuccessful() && !isCoupon)
                {
                    UserModel userModel = response.body();
                    if(userModel.getCode().equals("200")){//表示登录成功，后端会返回200,没登录成功会有别的code返回
                        // Copies the mobile from the body into username. Later calls such as
                        // logout and isExpired read getUsername from the stored user, so they send
                        // this mobile.
                        userModel.setUsername(userModel.getMobile());
                        // The body is not relied on for the password. The one the caller typed is
                        // stored so the saved user keeps it.
                        userModel.setPassword(psw);
                        userModel.setCouponValid(false);
                        // Saves before invoking the callback, so code inside success can already
                        // read the new user with SharedPrefs.getLocalUser.
                        SharedPrefs.saveLocalUser(userModel);
                        if(callback != null)
                            callback.success(userModel);
                    }else {
                        // The server refused the login inside a successful HTTP response. Its msg
                        // becomes the failure text.
                        if(callback != null)
                            callback.failure(new Throwable(userModel.getMsg()));
                    }

                } else if (response.raw().headers().values("coupon-info").size() > 0 &&
                        response.raw().headers().values("login-info").size() > 0 && isCoupon)
                {
                    // Reached only when isCoupon is true and both the coupon-info and login-info
                    // headers have at least one value. Only the first value of each header is
                    // used.
                    String couponInfo = response.raw().headers().values("coupon-info").get(0);
                    String validCode = response.raw().headers().values("login-info").get(0);

                    // The secret stays empty when the error body is not JSON or lacks a "secret"
                    // key. The JSONException is printed and otherwise ignored, so the coupon path
                    // continues.
                    String secret = "";
                    // convertStreamToString reads the whole error body and closes its stream, so
                    // the body cannot be read a second time afterwards.
                    String errorString = convertStreamToString(response.errorBody().byteStream());
                    try {
                        final JSONObject jsonObject = new JSONObject(errorString);
                        secret = jsonObject.getString("secret");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Builds a new user from the entered mobile and password rather than from a
                    // response body. The coupon fields are then attached to it.
                    UserModel userModel = new UserModel(mobile, psw);
                    userModel.setSecret(secret);
                    userModel.setCouponInfo(couponInfo);
                    userModel.setValidCode(validCode);

                    // Marks the username as a mobile number only when the caller says so.
                    // Otherwise the model's default is left in place.
                    if (isPhoneNumber) userModel.setUsernameMobile(true);

                    // Only these two login-info values count as valid. For example, "VALID_CODE"
                    // sets couponValid to true and calls success with the header-built user. Any
                    // other value, such as an empty header, leads to failure with the HTTP
                    // message. In neither case is the user saved to SharedPrefs.
                    if (validCode.equals("VALID_CODE_AND_USER") ||
                            validCode.equals("VALID_CODE"))
                    {
                        userModel.setCouponValid(true);
                        callback.success(userModel);
                    } else
                    {
                        if (callback != null)
                            callback.failure(new Throwable(response.message()));
                    }

                } else {
                    // Covers HTTP errors outside coupon mode and coupon-mode responses that lack
                    // either header.
                    if (callback != null)
                        callback.failure(new Throwable(response.message()));
                }

            }

            @Override
            public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t)
            {
                if (callback != null)
                    callback.failure(t);
            }
        });

    }

    /**
     * Logs in with a mobile number and a one-time code, returning silently if either is null. It
     * matches moblieLogin's normal path but stores no password, and it has no coupon branch, so
     * isCoupon true always ends in failure.
     */
    public static void codeLogin(String mobile, String code, final boolean isCoupon, boolean isPhoneNumber, final DataCallback<UserModel> callback)
    {
        if (mobile == null || code == null)
            return;
        // The code-login endpoint is called on the login URL with the mobile and the code.
        ApiService.createApiService(MetaData.getLoginUrl()).codeLogin(mobile, code).enqueue(new Callback<UserModel>()
        {
            @Override
            public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response)
            {
                if (response.isSuccessful() && !isCoupon)
                {
                    UserModel userModel = response.body();
                    if(userModel.getCode().equals("200")){//表示登录成功，后端会返回200,没登录成功会有别的code返回
                        // Username is set to the mobile from the body so that later username-based
                        // calls use it.
                        userModel.setUsername(userModel.getMobile());
                        // The stored user is marked as not coupon-valid, the same as after a
                        // normal password login.
                        userModel.setCouponValid(false);
                        // Persisting comes before the callback, so the success handler can read
                        // the stored user.
                        SharedPrefs.saveLocalUser(userModel);
                        if(callback != null)
                            callback.success(userModel);
                    }else {
                        // A body code other than "200" means the server refused the code. Its msg
                        // is passed on as the failure text.
                        if(callback != null)
                            callback.failure(new Throwable(userModel.getMsg()));
                    }
                } else {
                    if (callback != null)
                        callback.failure(new Throwable(response.message()));
                }

            }

            @Override
            public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t)
            {
                if (callback != null)
                    callback.failure(t);
            }
        });

    }

    /**
     * Fetches what the given mobile has purchased and returns silently on a null mobile. On HTTP
     * success the body goes to the callback unchecked, and it may be null if the server sent no
     * content.
     */
    public static void purchasedBook(String mobile,final DataCallback<PurchasedBook> callback){
        if(mobile == null)
            return;
        ApiService.createApiService(MetaData.getLoginUrl()).purchasedBook(mobile).enqueue(new Callback<PurchasedBook>()
        {
            @Override
            public void onResponse(@NonNull Call<PurchasedBook> call, @NonNull Response<PurchasedBook> response)
            {
                if (response.isSuccessful())
                {
                    PurchasedBook purchasedBook = response.body();

                    if (callback != null)
                        callback.success(purchasedBook);

                } else {
                    if (callback != null)
                        callback.failure(new Throwable(response.message()));
                }

            }

            @Override
            public void onFailure(@NonNull Call<PurchasedBook> call, @NonNull Throwable t)
            {
                if (callback != null)
                    callback.failure(t);
            }
        });
    }

    /**
     * Sends an activation code for a mobile number and returns silently if either is null. Success
     * depends only on the HTTP status; the returned user's code field is not inspected and nothing
     * is saved locally.
     */
    public static void activeCode(String mobile,String activityCode,final DataCallback<UserModel> callback){
        if(mobile == null || activityCode == null)
            return;
        ApiService.createApiService(MetaData.getLoginUrl()).activeCode(mobile,activityCode).enqueue(new Callback<UserModel>()
        {
            @Override
            public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response)
            {
                if (response.isSuccessful()) {
                    UserModel user = response.body();

                    if (callback != null)
                        callback.success(user);

                } else {
                    if (callback != null)
                        callback.failure(new Throwable(response.message()));
                }

            }

            @Override
            public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t)
            {
                if (callback != null)
                    callback.failure(t);
            }
        });
    }

    /**
     * Registers by mobile, password and verification code, returning silently if any of them is
     * null. A true isCoupon turns every response, including a successful one, into a failure with
     * the HTTP message.
     */
    public static void register(String mobile,String psw,String validcode,final boolean isCoupon,final boolean isPhoneNumber,final DataCallback<BindMobile> callback){
        if(mobile == null || psw == null || validcode == null)
            return;
        ApiService.createApiService(MetaData.getLoginUrl()).register(mobile,psw,validcode).enqueue(new Callback<BindMobile>()
        {
            @Override
            public void onResponse(@NonNull Call<BindMobile> call, @NonNull Response<BindMobile> response)
            {
                // The body is forwarded as is. Unlike the login methods, this method does not
                // check a "200" code here.
                if (response.isSuccessful() && !isCoupon){
                BindMobile bindMobile = response.body();

                    if (callback != null) {
                        callback.success(bindMobile);
                    }

                } else {
                    if (callback != null)
                        callback.failure(new Throwable(response.message()));
                }

            }

            @Override
            public void onFailure(@NonNull Call<BindMobile> call, @NonNull Throwable t)
            {
                if (callback != null)
                    callback.failure(t);
            }
        });
    }

    /**
     * Password login against the club URL rather than the login URL. Along with the credentials it
     * sends a fixed grant type, the device model, the ANDROID_ID and the partner value from
     * MetaData. The coupon-mode handling is the same as moblieLogin's.
     */
    public static void login(final String username, final String password, final boolean isCoupon, final boolean isPhoneNumber, final DataCallback<UserModel> callback)
    {
        // Null credentials end the call silently, with no callback.
        if (username == null || password == null)
            return;

        // The grant type is always "mobile", whatever kind of username is passed.
        final String grantType = "mobile";
        // The device model and ANDROID_ID are read once here. The Callback does not read them, but
        // the same helpers are called again by logout.
        final String deviceModel = getDeviceName();
        final String deviceId = getAndroidId();
        final String partner = MetaData.getPartner();

        ApiService.createApiService(new ConfigurationService().getClubUrl()).login(grantType, username, password,
                deviceModel, deviceId, partner).enqueue(new Callback<UserModel>()
        {
            @Override
            public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response)
            {
                if (response.isSuccessful() && !isCoupon)
                {
                    // Success here relies on the HTTP status alone. No body code is compared,
                    // unlike the login URL methods.
                    UserModel userModel = response.body();
                    // The typed password is written into the returned user before it is saved, so
                    // later calls can reuse it.
                    userModel.setPassword(password);
                    userModel.setCouponValid(false);
                    SharedPrefs.saveLocalUser(userModel);
                    if (callback != null)
                        callback.success(userModel);

                } else if (response.raw().headers().values("coupon-info").size() > 0 &&
                        response.raw().headers().values("login-info").size() > 0 && isCoupon)
                {
                    // Reached only in coupon mode with both headers present. The first value of
                    // each header is used.
                    String couponInfo = response.raw().headers().values("coupon-info").get(0);
                    String validCode = response.raw().headers().values("login-info").get(0);

                    String secret = "";
                    // The error body is read once and closed by convertStreamToString. A missing
                    // or non-JSON body leaves the secret empty.
                    String errorString = convertStreamToString(response.errorBody().byteStream());
                    try {
                        final JSONObject jsonObject = new JSONObject(errorString);
                        secret = jsonObject.getString("secret");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    UserModel userModel = new UserModel(username, password);
                    userModel.setSecret(secret);
                    userModel.setCouponInfo(couponInfo);
                    userModel.setValidCode(validCode);

                    if (isPhoneNumber) userModel.setUsernameMobile(true);

                    // The same two accepted values as in moblieLogin. Either one gives a
                    // header-built user with couponValid true that is not saved locally.
                    if (validCode.equals("VALID_CODE_AND_USER") ||
                            validCode.equals("VALID_CODE"))
                    {
                        userModel.setCouponValid(true);
                        callback.success(userModel);
                    } else
                    {
                        if (callback != null)
                            callback.failure(new Throwable(response.message()));
                    }

                } else {
                    if (callback != null)
                        callback.failure(new Throwable(response.message()));
                }

            }

            @Override
            public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t)
            {
                if (callback != null)
                    callback.failure(t);
            }
        });
    }

    /**
     * Asks the login URL to send a code to the given mobile and returns silently for a null
     * mobile. The body is passed through without inspection.
     */
    public static void obtainCode(String mobile,final DataCallback<VerCode> callback){
        if(mobile == null)
            return;
        ApiService.createApiService(MetaData.getLoginUrl()).obtainCode(mobile).enqueue(new Callback<VerCode>()
        {
            @Override
            public void onResponse(@NonNull Call<VerCode> call, @NonNull Response<VerCode> response)
            {
                if (response.isSuccessful()) {
                    VerCode code = response.body();

                    if (callback != null) {
                        callback.success(code);
                    }

                } else {
                    if (callback != null)
                        callback.failure(new Throwable(response.message()));
                }

            }

            @Override
            public void onFailure(@NonNull Call<VerCode> call, @NonNull Throwable t)
            {
                if (callback != null)
                    callback.failure(t);
            }
        });

    }

    /**
     * Binds a mobile to the account identified by uid, using a code and password. All four values
     * are required, and any null ends the call silently.
     */
    public static void bindMobile(String uid,String mobile,String code,String psw,final DataCallback<BindMobile> callback){
        if(mobile == null || uid == null || code == null || psw == null)
            return;
        ApiService.createApiService(MetaData.getLoginUrl()).bindMobile(uid,mobile,code,psw).enqueue(new Callback<BindMobile>(){
            @Override
            public void onResponse(@NonNull Call<BindMobile> call, @NonNull Response<BindMobile> response)
            {
                if (response.isSuccessful()) {
                    BindMobile bindMobile = response.body();

                    if (callback != null) {
                        callback.success(bindMobile);
                    }

                } else {
                    if (callback != null)
                        callback.failure(new Throwable(response.message()));
                }

            }

            @Override
            public void onFailure(@NonNull Call<BindMobile> call, @NonNull Throwable t)
            {
                if (callback != null)
                    callback.failure(t);
            }
        });
    }

    /**
     * Sets a password for a mobile using a verification code. It returns silently if any argument
     * is null.
     */
    public static void bindPsw(String mobile,String code,String psw,final DataCallback<BindMobile> callback){
        if(mobile == null || code == null || psw == null)
            return;
        ApiService.createApiService(MetaData.getLoginUrl()).bindPsw(mobile,code,psw).enqueue(new Callback<BindMobile>(){
            @Override
            public void onResponse(@NonNull Call<BindMobile> call, @NonNull Response<BindMobile> response)
            {
                if (response.isSuccessful()) {
                    BindMobile bindMobile = response.body();

                    if (callback != null) {
                        callback.success(bindMobile);
                    }

                } else {
                    if (callback != null)
                        callback.failure(new Throwable(response.message()));
                }

            }

            @Override
            public void onFailure(@NonNull Call<BindMobile> call, @NonNull Throwable t)
            {
                if (callback != null)
                    callback.failure(t);
            }
        });
    }

    /**
     * Sends the given map as is to the bind endpoint. Only a null map is rejected, silently.
     */
    public static void bindWx(Map<String, String> map,final DataCallback<BindMobile> callback){
        if(map == null)
            return;
        ApiService.createApiService(MetaData.getLoginUrl()).bindWx(map).enqueue(new Callback<BindMobile>(){
            @Override
            public void onResponse(@NonNull Call<BindMobile> call, @NonNull Response<BindMobile> response)
            {
                if (response.isSuccessful()) {
                    BindMobile bindMobile = response.body();

                    if (callback != null) {
                        callback.success(bindMobile);
                    }

                } else {
                    if (callback != null)
                        callback.failure(new Throwable(response.message()));
                }

            }

            @Override
            public void onFailure(@NonNull Call<BindMobile> call, @NonNull Throwable t)
            {
                if (callback != null)
                    callback.failure(t);
            }
        });
    }

    /**
     * Removes a binding for the uid. A null uid ends the call with no callback.
     */
    public static void unBindWx(String uid ,final DataCallback<BindMobile> callback){
        if(uid == null)
            return;
        ApiService.createApiService(MetaData.getLoginUrl()).unBindWx(uid).enqueue(new Callback<BindMobile>(){
            @Override
            public void onResponse(@NonNull Call<BindMobile> call, @NonNull Response<BindMobile> response)
            {
                if (response.isSuccessful()) {
                    BindMobile bindMobile = response.body();

                    if (callback != null) {
                        callback.success(bindMobile);
                    }

                } else {
                    if (callback != null)
                        callback.failure(new Throwable(response.message()));
                }

            }

            @Override
            public void onFailure(@NonNull Call<BindMobile> call, @NonNull Throwable t)
            {
                if (callback != null)
                    callback.failure(t);
            }
        });
    }

    /**
     * Has no null guard, so the arguments reach Retrofit as given. On success the stored user's
     * password is left unchanged, unlike updatePassword.
     */
    public static void updatePsw(String mobile,String oldPsw,String newPsw,final DataCallback<BindMobile> callback){
        ApiService.createApiService(MetaData.getLoginUrl()).updatePsw(mobile, oldPsw, newPsw).enqueue(new Callback<BindMobile>()
        {
            @Override
            public void onResponse(@NonNull Call<BindMobile> call, @NonNull Response<BindMobile> response)
            {
                if (response.isSuccessful()) {

                    BindMobile bindMobile = response.body();
                    if (callback != null)
                        callback.success(bindMobile);

                } else {
                    if (callback != null)
                        callback.failure(new Throwable(response.message()));
                }

            }

            @Override
            public void onFailure(@NonNull Call<BindMobile> call, @NonNull Throwable t)
            {
                if (callback != null)
                    callback.failure(t);
            }
        });
    }

    /**
     * Applies a coupon code to an existing account through the club URL's renewals endpoint. Only
     * username and password are required to be non-null.
     */
    public static void existingUserCoupon(final String couponCode,final String username, final String password, final DataCallback<UserModel> callback)
    {
        if (username == null || password == null)
            return;

        ApiService.createApiService(new ConfigurationService().getClubUrl()).renewals(couponCode,username, password).enqueue(new Callback<UserModel>()
        {
            @Override
            public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response)
            {
                if (response.isSuccessful())
                {
                    // The returned user replaces the stored one, with couponValid reset to false
                    // so the coupon state is not carried into the saved account.
                    UserModel userModel = response.body();
                    userModel.setCouponValid(false);
                    SharedPrefs.saveLocalUser(userModel);

                    if (callback != null)
                        callback.success(userModel);

                } else {
                    if (callback != null)
                        callback.failure(new Throwable(response.message()));
                }

            }

            @Override
            public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t)
            {
                if (callback != null)
                    callback.failure(t);
            }
        });
    }

    /**
     * Applies a coupon while creating an account through the prepaid endpoint. The response has no
     * body, so success is always called with null.
     */
    public static void newUserCoupon(final String couponCode,final String username, final String password, final DataCallback<UserModel> callback)
    {
        if (username == null || password == null)
            return;

        ApiService.createApiService(new ConfigurationService().getClubUrl()).prepaid(couponCode,username, password).enqueue(new Callback<Void>()
        {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response)
            {
                if (response.isSuccessful())
                {
                    if (callback != null)
                        callback.success(null);
                } else {
                    if (callback != null)
                        callback.failure(new Throwable(response.message()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t)
            {
                if (callback != null)
                    callback.failure(t);
            }
        });
    }

    /**
     * Joins the stream's lines, ending each with "\n". For example, a body of two lines "a" and
     * "b" gives "a\nb\n". It decodes with InputStreamReader's default charset. An IOException
     * mid-read is printed, and the text read so far is still returned.
     */
    private static String convertStreamToString(InputStream is)
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                sb.append(line).append("\n");
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            // The underlying stream is closed in finally whether or not reading failed. A failure
            // while closing is printed and ignored.
            try
            {
                is.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Ends the session on the server for the stored user. If no user is stored it returns at once
     * without calling the callback.
     */
    public static void logout(final DataCallback<Void> callback)
    {
        final UserModel userModel = SharedPrefs.getLocalUser();
        if (userModel == null)
            return;

        // The stored user is removed before the request is sent, so the device counts as logged
        // out even if the server call later fails.
        SharedPrefs.removeLocalUser();

        final String grantType = "mobile";
        // The username comes from the copy read before removal. The request still carries it after
        // the stored user is gone.
        final String username = userModel.getUsername();
        final String deviceModel = getDeviceName();
        final String deviceId = getAndroidId();
        // The body of the logout response is ignored. The callback receives null on success.
        ApiService.createApiService(new ConfigurationService().getClubUrl()).logout(grantType, username
                , deviceModel, deviceId).enqueue(new Callback<UserModel>()
        {
            @Override
            public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response)
            {
                if (response.isSuccessful())
                {
                    if (callback != null) callback.success(null);
                } else
                {
                    if (callback != null) callback.failure(new Throwable(response.message()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t)
            {
                if (callback != null) callback.failure(t);
            }
        });
    }

    /**
     * Decides whether a book's access has expired, checking in order for VIP, book id 1 and free.
     * Each of those short-circuits returns "not expired" without any request. Only then does it
     * ask the club URL, and on success it copies the returned list into the stored user's
     * subscriptions.
     */
    public static void isExpired(int bookId, int seriesId, String date, boolean isVip, boolean free, final DataCallback<ExpiredModel> callback)
    {
        if (isVip)
        {
            if (callback != null)
            {
                ExpiredModel expiredModel = new ExpiredModel();
                expiredModel.setExpired(false);
                callback.success(expiredModel);
            }
            return;
        }

        // A bookId of exactly 1 is always reported as not expired, whatever the other arguments
        // are.
        if (bookId == 1)
        {
            if (callback != null)
            {
                ExpiredModel expiredModel = new ExpiredModel();
                expiredModel.setExpired(false);
                callback.success(expiredModel);
            }
            return;
        }

        if (free)
        {
            if (callback != null)
            {
                ExpiredModel expiredModel = new ExpiredModel();
                expiredModel.setExpired(false);
                callback.success(expiredModel);
            }
            return;
        }

        // Without a stored user the method returns without calling the callback. That can happen,
        // for example, after logout.
        final UserModel userModel = SharedPrefs.getLocalUser();
        if (userModel == null)
            return;

        // The query uses seriesId rather than bookId, together with the stored username and the
        // caller's date string.
        ApiService.createApiService(new ConfigurationService().getClubUrl()).isExpired(seriesId,
                userModel.getUsername(), date).enqueue(new Callback<ExpiredModel>()
        {
            @Override
            public void onResponse(@NonNull Call<ExpiredModel> call, @NonNull Response<ExpiredModel> response)
            {
                if (response.isSuccessful())
                {
                    // Replaces the subscriptions on the user object read before the request and
                    // saves it. Any change to the stored user made while the request was in flight
                    // is overwritten.
                    userModel.setSubscriptions(response.body().getList());
                    SharedPrefs.saveLocalUser(userModel);

                    if (callback != null)
                        callback.success(response.body());
                } else
                {
                    if (callback != null)
                        callback.failure(new Throwable(response.message()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ExpiredModel> call, @NonNull Throwable t)
            {
                if (callback != null)
                    callback.failure(t);
            }
        });
    }

    /**
     * Reads the device's ANDROID_ID through the application context of the App singleton. The lint
     * warning about hardware identifiers is suppressed.
     */
    @SuppressLint("HardwareIds")
    private static String getAndroidId()
    {
        return Settings.Secure.getString(App.getInstance().getApplicationContext().getContentResolver()
                , Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns Build.MODEL. It is marked pure because the value does not change while the app runs.
     */
    @Contract(pure = true)
    private static String getDeviceName()
    {
        return Build.MODEL;
    }

    /**
     * Registers a full user model on the club URL and, on success, logs that user in. A null model
     * fails at once with "Empty user", which requires a non-null callback on that path.
     */
    public static void register(final UserModel userModel, final DataCallback<UserModel> callback)
    {
        if (userModel == null)
        {
            callback.failure(new Throwable("Empty user"));
            return;
        }

        ApiService.createApiService(new ConfigurationService().getClubUrl()).register(userModel).enqueue(new Callback<UserModel>()
        {
            @Override
            public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response)
            {
                if (response.isSuccessful())
                {
                    // Chains into login with the model's username and password, coupon mode off
                    // and isPhoneNumber false. The same callback therefore receives the logged-in,
                    // locally saved user from login, not the registration response.
                    ApiService.login(userModel.getUsername(), userModel.getPassword(), false, false, callback);

                } else
                {
                    if (callback != null) callback.failure(new Throwable(response.message()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t)
            {
                if (callback != null) callback.failure(t);
            }
        });
    }

    /**
     * Requests a password-reset SMS. Success passes the Void body, which is always null.
     */
    public static void resetPasswordSMS(ResetPasswordSMS resetPasswordSMS, final DataCallback<Void> callback)
    {
        ApiService.createApiService(new ConfigurationService().getClubUrl()).resetPasswordSms(resetPasswordSMS)
                .enqueue(new Callback<Void>()
        {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response)
            {
                if (response.isSuccessful())
                {
                    if (callback != null) callback.success(response.body());
                } else
                {
                    if (callback != null) callback.failure(new Throwable(response.message()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t)
            {
                if (callback != null) callback.failure(t);
            }
        });
    }

    /**
     * Starts password recovery for a username. A null username fails at once with "Empty
     * username", which needs a non-null callback.
     */
    public static void forgotPassword(String username, final DataCallback<Boolean> callback)
    {
        if (username == null)
        {
            callback.failure(new Throwable("Empty username"));
            return;
        }

        ApiService.createApiService(new ConfigurationService().getClubUrl()).forgotPassword(username)
                .enqueue(new Callback<Number>()
        {
            @Override
            public void onResponse(@NonNull Call<Number> call, @NonNull Response<Number> response)
            {
                // The null check covers both branches. The Number body is ignored, and any HTTP
                // success is reported as true.
                if (callback != null)
                {
                    if (response.isSuccessful())
                    {
                        callback.success(true);
                    } else
                    {
                        callback.failure(new Throwable(response.message()));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Number> call, @NonNull Throwable t)
            {
                // The stack trace is printed, and the Throwable is then forwarded without a null
                // check on the callback.
                t.printStackTrace();
                callback.failure(t);
            }
        });
    }

    /**
     * Deletes a child by id. On an HTTP error the callback's failure receives null instead of a
     * Throwable, so handlers must tolerate a null argument.
     */
    public static void deleteChild(String id, final DataCallback<Void> callback)
    {
        ApiService.createApiService(new ConfigurationService().getClubUrl()).deleteChild(id)
                .enqueue(new Callback<Void>()
        {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response)
            {
                if (callback != null)
                {
                    if (response.isSuccessful())
                    {
                        callback.success(null);
                    } else
                    {
                        callback.failure(null);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t)
            {
                if (callback != null) callback.failure(t);
            }
        });
    }

    /**
     * Creates a child on the club URL and returns the server's copy, which may carry fields the
     * request lacked.
     */
    public static void createChild(ChildModel childModel, final DataCallback<ChildModel> callback)
    {
        ApiService.createApiService(new ConfigurationService().getClubUrl()).createChild(childModel)
                .enqueue(new Callback<ChildModel>()
        {
            @Override
            public void onResponse(@NonNull Call<ChildModel> call, @NonNull Response<ChildModel> response)
            {
                if (callback != null)
                {
                    if (response.isSuccessful())
                    {
                        callback.success(response.body());
                    } else
                    {
                        callback.failure(new Throwable(response.message()));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ChildModel> call, @NonNull Throwable t)
            {
                if (callback != null) callback.failure(t);
            }
        });
    }

    /**
     * Reads the id from the model itself, so childModel must be non-null. The call is sent
     * together with the whole model.
     */
    public static void updateChild(ChildModel childModel, final DataCallback<ChildModel> callback)
    {
        ApiService.createApiService(new ConfigurationService().getClubUrl()).updateChild(childModel.getId()
                , childModel)
                .enqueue(new Callback<ChildModel>()
        {
            @Override
            public void onResponse(@NonNull Call<ChildModel> call, @NonNull Response<ChildModel> response)
            {
                if (callback != null)
                {
                    if (response.isSuccessful())
                    {
                        callback.success(response.body());
                    } else
                    {
                        callback.failure(new Throwable(response.message()));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ChildModel> call, @NonNull Throwable t)
            {
                if (callback != null) callback.failure(t);
            }
        });
    }

    /**
     * Sends the user model and, on success, stores the returned body as the local user. That
     * happens only inside the callback null check, so a null callback means nothing is saved.
     */
    public static void updateUser(UserModel userModel, final DataCallback<UserModel> callback)
    {
        ApiService.createApiService(new ConfigurationService().getClubUrl()).updateUser(userModel)
                .enqueue(new Callback<UserModel>()
        {
            @Override
            public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response)
            {
                if (callback != null)
                {
                    if (response.isSuccessful())
                    {
                        SharedPrefs.saveLocalUser(response.body());
                        callback.success(response.body());
                    } else
                    {
                        callback.failure(new Throwable(response.message()));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t)
            {
                if (callback != null) callback.failure(t);
            }
        });
    }

    /**
     * Changes the password on the server. On success it writes the new password into the stored
     * user when one exists, so later logins that read it use the new value.
     */
    public static void updatePassword(String oldPass, final String newPass, final DataCallback<Boolean> callback)
    {
        ApiService.createApiService(new ConfigurationService().getClubUrl()).updatePassword(oldPass, newPass)
                .enqueue(new Callback<Boolean>()
        {
            @Override
            public void onResponse(@NonNull Call<Boolean> call, @NonNull Response<Boolean> response)
            {
                if (response.isSuccessful())
                {
                    UserModel userModel = SharedPrefs.getLocalUser();
                    if (userModel != null)
                    {
                        userModel.setPassword(newPass);
                        SharedPrefs.saveLocalUser(userModel);
                    }
                    // The Boolean body is forwarded as returned, so a successful call may still
                    // report false or null.
                    if (callback != null) callback.success(response.body());
                } else
                {
                    if (callback != null) callback.failure(new Throwable(response.message()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Boolean> call, @NonNull Throwable t)
            {
                if (callback != null) callback.failure(t);
            }
        });
    }

    /**
     * Sends a verification request. Success passes the Void body, which is null.
     */
    public static void requestVerify(RequestVerify requestVerify, final DataCallback<Void> callback)
    {
        ApiService.createApiService(new ConfigurationService().getClubUrl()).requestVerify(requestVerify)
                .enqueue(new Callback<Void>()
        {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response)
            {
                if (response.isSuccessful())
                {
                    if (callback != null) callback.success(response.body());
                } else
                {
                    if (callback != null) callback.failure(new Throwable(response.message()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t)
            {
                if (callback != null) callback.failure(t);
            }
        });
    }

    /**
     * Sends the username, a fixed "mobile" type, a fixed partner string and the given device name.
     * The Code body is not read, and success is reported with null.
     */
    public static void checkDevices(String username, String type, String deviceId, String deviceName, final DataCallback<Void> callback)
    {
        ApiService.createApiService(new ConfigurationService().getClubUrl())
                .checkDevices(username, "mobile", "PARTNER_ID_PLACEHOLDER", deviceName)
                .enqueue(new Callback<Code>()
        {
            @Override
            public void onResponse(@NonNull Call<Code> call, @NonNull Response<Code> response)
            {
                if (response.isSuccessful())
                {
                    if (callback != null) callback.success(null);
                } else
                {
                    if (callback != null) callback.failure(new Throwable(response.message()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Code> call, @NonNull Throwable t)
            {
                if (callback != null) callback.failure(t);
            }
        });
    }

    /**
     * HTTP success alone is not enough here: the body's isVerified must be true. Otherwise the
     * failure carries the localized wrong-code string from resources.
     */
    public static void checkVerificationCode(VerificationCode params, final DataCallback<Void> callback)
    {
        ApiService.createApiService(new ConfigurationService().getClubUrl()).checkVerificationCode(params)
                .enqueue(new Callback<Verified>()
        {
            @Override
            public void onResponse(@NonNull Call<Verified> call, @NonNull Response<Verified> response)
            {
                if (response.isSuccessful())
                {
                    if (callback != null)
                    {
                        if (response.body().isVerified())
                        {
                            callback.success(null);
                        } else
                        {
                            // The message comes from the app's string resources, so it follows the
                            // device locale.
                            callback.failure(new Throwable(App.getInstance().getString(R.string.wrong_verify_code)));
                        }
                    }
                } else
                {
                    if (callback != null) callback.failure(new Throwable(response.message()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Verified> call, @NonNull Throwable t)
            {
                if (callback != null) callback.failure(t);
            }
        });
    }

    /**
     * Fetches the account's children from the club URL. The list body is forwarded as is and may
     * be null on an empty response.
     */
    public static void getChildren(final DataCallback<ArrayList<ChildModel>> callback)
    {
        ApiService.createApiService(new ConfigurationService().getClubUrl()).getChildren()
                .enqueue(new Callback<ArrayList<ChildModel>>()
        {
            @Override
            public void onResponse(@NonNull Call<ArrayList<ChildModel>> call, @NonNull Response<ArrayList<ChildModel>> response)
            {
                if (callback != null)
                {
                    if (response.isSuccessful())
                    {
                        callback.success(response.body());
                    } else
                    {
                        callback.failure(new Throwable(response.message()));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<ChildModel>> call, @NonNull Throwable t)
            {
                if (callback != null) callback.failure(t);
            }
        });
    }

    /**
     * Uses the api URL rather than the club URL. No language is passed from here.
     */
    public static void getPromotions(final DataCallback<ArrayList<PromotionModel>> callback)
    {
        ApiService.createApiService(new ConfigurationService().getApiUrl()).getPromosForLanguage()
                .enqueue(new Callback<ArrayList<PromotionModel>>()
        {
            @Override
            public void onResponse(@NonNull Call<ArrayList<PromotionModel>> call, @NonNull Response<ArrayList<PromotionModel>> response)
            {
                if (callback != null)
                {
                    if (response.isSuccessful())
                    {
                        callback.success(response.body());
                    } else
                    {
                        callback.failure(new Throwable(response.message()));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<PromotionModel>> call, @NonNull Throwable t)
            {
                if (callback != null) callback.failure(t);
            }
        });
    }

    /**
     * Fetches bundles from the club URL and forwards the body unchanged.
     */
    public static void getBundles(final DataCallback<ArrayList<BundleModel>> callback)
    {
        ApiService.createApiService(new ConfigurationService().getClubUrl()).getBundles()
                .enqueue(new Callback<ArrayList<BundleModel>>()
        {
            @Override
            public void onResponse(@NonNull Call<ArrayList<BundleModel>> call, @NonNull Response<ArrayList<BundleModel>> response)
            {
                if (callback != null)
                {
                    if (response.isSuccessful())
                    {
                        callback.success(response.body());
                    } else
                    {
                        callback.failure(new Throwable(response.message()));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<BundleModel>> call, @NonNull Throwable t)
            {
                if (callback != null) callback.failure(t);
            }
        });
    }

    /**
     * Checks a prepaid card code without activating it. The PrepaidCardModel body goes straight to
     * the callback.
     */
    public static void checkPrepaidCard(String code, final DataCallback<PrepaidCardModel> callback)
    {
        ApiService.createApiService(new ConfigurationService().getClubUrl()).checkPrepaidCard(code)
                .enqueue(new Callback<PrepaidCardModel>()
        {
            @Override
            public void onResponse(@NonNull Call<PrepaidCardModel> call, @NonNull Response<PrepaidCardModel> response)
            {
                if (callback != null)
                {
                    if (response.isSuccessful())
                    {
                        callback.success(response.body());
                    } else
                    {
                        callback.failure(new Throwable(response.message()));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<PrepaidCardModel> call, @NonNull Throwable t)
            {
                if (callback != null) callback.failure(t);
            }
        });
    }

    /**
     * Activates a prepaid card code. As in checkPrepaidCard, success depends only on the HTTP
     * status.
     */
    public static void activatePrepaidCard(String code, final DataCallback<PrepaidCardModel> callback)
    {
        ApiService.createApiService(new ConfigurationService().getClubUrl()).activatePrepaidCard(code)
                .enqueue(new Callback<PrepaidCardModel>()
        {
            @Override
            public void onResponse(@NonNull Call<PrepaidCardModel> call, @NonNull Response<PrepaidCardModel> response)
            {
                if (callback != null)
                {
                    if (response.isSuccessful())
                    {
                        callback.success(response.body());
                    } else
                    {
                        callback.failure(new Throwable(response.message()));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<PrepaidCardModel> call, @NonNull Throwable t)
            {
                if (callback != null) callback.failure(t);
            }
        });
    }

    /**
     * Loads the assessment for a series in the given locale from the api URL. Although the
     * endpoint name mentions a book id, seriesId is what gets sent.
     */
    public static void getAssessment(int seriesId, String locale, final DataCallback<Assessment> callback)
    {
        ApiService.createApiService(new ConfigurationService().getApiUrl()).getAssessmentByBookId(seriesId, locale)
                .enqueue(new Callback<Assessment>()
        {
            @Override
            public void onResponse(@NonNull Call<Assessment> call, @NonNull Response<Assessment> response)
            {
                if (callback != null)
                {
                    if (response.isSuccessful())
                        callback.success(response.body());
                    else
                        callback.failure(new Throwable(response.message()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Assessment> call, @NonNull Throwable t)
            {
                if (callback != null) callback.failure(t);
            }
        });
    }

    /**
     * Posts an assessment result to the api URL and returns the server's response model.
     */
    public static void saveAssessmentResult(AssessmentResult assessmentResult
            , final DataCallback<AssessmentResultResponse> callback)
    {
        ApiService.createApiService(new ConfigurationService().getApiUrl()).saveAssessmentResult(assessmentResult)
                .enqueue(new Callback<AssessmentResultResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<AssessmentResultResponse> call, @NonNull Response<AssessmentResultResponse> response)
            {
                if (callback != null)
                {
                    if (response.isSuccessful())
                        callback.success(response.body());
                    else
                        callback.failure(new Throwable(response.message()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<AssessmentResultResponse> call, @NonNull Throwable t)
            {
                if (callback != null) callback.failure(t);
            }
        });
    }

    /**
     * Package-private and built with getService for QuasadexApiService against the config URL,
     * unlike the other methods. The platform is always sent as "android" along with the env, appId
     * and version.
     */
    static void getConfig(String env, String appId, String version, final DataCallback<ConfigurationModel> callback)
    {
        QuasadexApiService service = getService(MetaData.getConfigUrl(), QuasadexApiService.class);
        Call<ConfigurationModel> call = service.configuration(env, "android", appId, version);
        call.enqueue(new Callback<ConfigurationModel>()
        {
            @Override
            public void onResponse(@NonNull Call<ConfigurationModel> call, @NonNull Response<ConfigurationModel> response)
            {
                if (response.isSuccessful())
                {
                    ConfigurationModel configurationModel = response.body();
                    // The configuration is saved before the callback runs, so code reached from
                    // success can read it from SharedPrefs.
                    SharedPrefs.saveLocalConfig(configurationModel);
                    if (callback != null) callback.success(configurationModel);
                } else
                {
                    if (callback != null) callback.failure(new Throwable(response.message()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ConfigurationModel> call, @NonNull Throwable t)
            {
                if (callback != null) callback.failure(t);
            }
        });
    }
}
