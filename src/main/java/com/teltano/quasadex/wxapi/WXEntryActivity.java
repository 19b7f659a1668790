/*
 * Receives the result of a WeChat sign-in, exchanges the returned authorization code for an access
 * token, fetches the user's profile with it, and hands the profile to the rest of the app as a
 * local broadcast. onCreate creates and registers the SDK handle, then passes it the launching
 * intent. onNewIntent passes any later intent the same way. The SDK then calls onReq or onResp. On
 * success, onResp starts getWeiXinUserInfo, which chains two asynchronous GET requests. The token
 * reply fills the openID and accessToken fields, and the profile callback reads those fields.
 * Denied or cancelled responses change nothing.
 */
package com.teltano.quasadex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.quasadex.Bookshelf.models.WeiXinToken;
import com.quasadex.Bookshelf.utils.MetaData;
import com.squareup.okhttp.Request;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Used to create and register the SDK handle and sent as the appid parameter of the token
     * request.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";  // 微信开放平台获取 app_id
    /**
     * Sent as the secret parameter together with the code when the code is exchanged for a token.
     */
    public static final String KEY_SERCET = "YOUR_WECHAT_APP_SECRET";  // 对应 app_id 的 secret

    private IWXAPI wxAPI;

    /**
     * openID and accessToken are written by the token callback and read by the profile callback it
     * starts. code keeps the last value taken in onResp.
     */
    private String openID, accessToken, code;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate 中 初始化 IWXAPI  并且 注册 App
        wxAPI = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // wxAPI is only assigned here, so onNewIntent relies on onCreate having run first.
        wxAPI.registerApp(APP_ID);

        // The SDK reads the intent and calls back onReq or onResp on this activity.
        wxAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the
        // launching one.
        setIntent(intent);
        wxAPI.handleIntent(intent, this);

    }

    @Override
    public void onReq(BaseReq baseReq) {
        // No request type is handled, so every request falls to default and is ignored.
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    /**
     * 通过code获取access_token，再获取用户信息并以广播发出
     *
     * @param code
     * @return openID
     */
    public String getWeiXinUserInfo(String code) {

        // The base URL from MetaData is joined to the path with no separator, so it has to end in
        // a slash. execute returns at once, and the reply arrives later in the callbacks below.
        OkHttpUtils
                .get()
                .url(MetaData.getWeixinUrl() + "sns/oauth2/access_token")
                .addParams("appid", APP_ID)
                .addParams("secret", KEY_SERCET)
                .addParams("code", code)
                .addParams("grant_type", "authorization_code")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        // Gson fills WeiXinToken fields by matching JSON keys. A reply without an
                        // access_token key therefore leaves that field null.
                        WeiXinToken token = new Gson().fromJson(response, WeiXinToken.class);
                        // An error reply (errcode and errmsg, e.g. for a used or expired code)
                        // holds no token, and ends the sign-in as onError does.
                        if (token.getAccess_token() == null) {
                            return;
                        }

                        // Kept in fields so that the nested profile request and its callback can
                        // read them.
                        accessToken = token.getAccess_token();
                        openID = token.getOpenid();

                        // The second request runs only once a token exists, and passes the token
                        // and openid to fetch the profile.
                        OkHttpUtils
                                .get()
                                .url(MetaData.getWeixinUrl() + "sns/userinfo")
                                .addParams("access_token", accessToken)
                                .addParams("openid", openID)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Request request, Exception e) {
                                        e.printStackTrace();
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        Log.e("yc", response);

                                        // Values are looked up by key. getString gives null for a
                                        // key the reply lacks.
                                        com.alibaba.fastjson.JSONObject userInfo = JSON.parseObject(response);
                                        String nickname = (String) userInfo.get("nickname");
                                        // sex arrives as a JSON number and is sent on as text, so
                                        // 1 becomes "1".
                                        String sex = String.valueOf(((Integer) userInfo.get("sex")).intValue());
                                        String headimgurl = (String) userInfo.get("headimgurl");
                                        String union_id = userInfo.getString("unionid");
                                        //要注册的广播
                                        final String LOGIN_BROADCAST = "com.teltano.LOGIN_BROADCAST";
                                        // Receivers must register for this action with
                                        // LocalBroadcastManager, so no other app can send or
                                        // receive it, and read the extra keys below by these
                                        // exact names.
                                        Intent broadcastIntent = new Intent(LOGIN_BROADCAST);
                                        //指定app，广播只发给本应用包内的接收者
                                        broadcastIntent.setPackage(getPackageName());
                                        broadcastIntent.putExtra("openID", openID); //微信唯一标志
                                        broadcastIntent.putExtra("accessToken", accessToken);
                                        broadcastIntent.putExtra("nickname", nickname);
                                        broadcastIntent.putExtra("sex", sex);
                                        broadcastIntent.putExtra("headimgurl", headimgurl);
                                        broadcastIntent.putExtra("unionid", union_id);
                                        broadcastIntent.putExtra("province", userInfo.getString("province"));
                                        broadcastIntent.putExtra("city", userInfo.getString("city"));
                                        broadcastIntent.putExtra("country", userInfo.getString("country"));
                                        //发送广播
                                        LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(broadcastIntent);
                                    }
                                });
                    }
                });
        return openID;
    }

    @Override
    public void onResp(BaseResp baseResp) {


        // Only ERR_OK acts. Any other code, listed or not, leaves state untouched and the activity
        // open.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:// 授权登录失败
                break;
            case BaseResp.ErrCode.ERR_OK://  授权成功
                // The response is cast to SendAuth.Resp to reach the authorization code that the
                // token request exchanges.
                code = ((SendAuth.Resp) baseResp).code;
                getWeiXinUserInfo(code);
                // Closes this activity once the code has been handed to getWeiXinUserInfo.
                finish();

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: // 授权取消
                break;
        }
    }
}
