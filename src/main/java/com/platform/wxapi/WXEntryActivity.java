/*
 * Completes a WeChat sign-in on the app side. The SDK hands the authorization response to onResp
 * through handleIntent, which is called from onCreate or from onNewIntent. On success, the
 * one-time code is exchanged for an openid and unionid with a GET request. Those ids and the push
 * registration id are then posted to the app's third-party login endpoint. The server reply sends
 * the user either to the phone-binding screen or to MainActivity, storing tcode in
 * MyApplication.entityReturn. The activity finishes once the outcome is known.
 */
package com.platform.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.platform.MainActivity;
import com.platform.MyApplication;
import com.platform.entity.EntityReturn;
import com.platform.entity.EntityWeixin;
import com.platform.entity.EntityWeixinLogin;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.store.WXBiandPhone;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MyToast;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Progress dialog shared by both network calls: each request shows it in onBeforeRequest and
     * hides it in onResponse, onFailure or onError.
     */
    private ActivityDialog dialog;
    /**
     * Token-exchange template whose APPID, SECRET and CODE placeholders are filled by
     * getCodeRequest; the host comes from the system property "platform.weixin", falling back to
     * api.weixin.qq.com.
     */
    private String GetCodeRequest = System.getProperty("platform.weixin", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
    /**
     * Profile URL template with ACCESS_TOKEN and OPENID placeholders, filled in by getUserInfo.
     */
    private String GetUserInfo = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";

    private String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new ActivityDialog(this);
        // Stored in the application-wide static so onNewIntent can route later intents through the
        // same API object; the app id must match the one put into the token request in
        // getCodeRequest.
        MyApplication.api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // Parses the launching intent and calls back onReq or onResp on this activity.
        MyApplication.api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * Every branch of the switch ends the activity except ERR_OK, which hands control to the
     * asynchronous token-exchange callback.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        String result;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast assumes the response came from a SendAuth request; the code is a
                // single-use value traded for the openid below.
                String code = ((SendAuth.Resp) baseResp).code;// 获取第一步的code后，请求以下链接获取access_token
                String get_access_token = getCodeRequest(code);
                okHttpHelper.get(get_access_token, new OkHttpBaseCallback<EntityWeixin>() {
                    @Override
                    public void onBeforeRequest(okhttp3.Request request) {
                        dialog.show();
                    }

                    @Override
                    public void onFailure(okhttp3.Request request, IOException e) {
                        new MyToast(WXEntryActivity.this, "登录失败");
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onResponse(Response response) {
                        // Runs for any HTTP response, so the dialog closes whether or not
                        // onSuccess follows.
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Response response, EntityWeixin weixin) {
                        // A null body, or a body without an openid, counts as a failed login; only
                        // a present openid continues to the second request.
                        if(weixin!=null){
                            if (weixin.getOpenid()==null){
                                new MyToast(WXEntryActivity.this,"登录失败");
                                WXEntryActivity.this.finish();
                            }else{
                                getUserInfoData(weixin.getOpenid(),weixin.getUnionid());
                            }
                        }else{
                            new MyToast(WXEntryActivity.this,"登录失败");
                            WXEntryActivity.this.finish();
                        }
                    }

                    @Override
                    public void onError(Response response, int errorCode, Exception e) {
                        new MyToast(WXEntryActivity.this, "登录失败");
                        dialog.dismiss();
                        finish();
                    }
                });
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "授权已取消";
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "授权已拒绝";
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                finish();
                break;
            default:
                result = "授权失败";
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }

    /**
     * The field initializer runs when the activity is constructed, before onCreate, so the helper
     * is ready by the time onResp fires.
     */
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();

    /**
     * Second step: posts the ids to the backend and chooses the next screen from the reply's code
     * and tcode.
     */
    private void getUserInfoData(final String openid, final String unionId) {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Registration id from the push agent, sent to the backend as deviceCode.
        String deviceToken = mPushAgent.getRegistrationId();
        Map<String, String> map = new HashMap<String, String>();
        map.put("sourceId", openid);
        map.put("unionId", unionId);
        map.put("deviceCode", deviceToken);
        map.put("divisionSys", "1");
        okHttpHelper.post(Url.thirdPartyLoginUrl, map, new OkHttpBaseCallback<EntityWeixinLogin>() {
            @Override
            public void onBeforeRequest(okhttp3.Request request) {
                dialog.show();
            }

            @Override
            public void onFailure(okhttp3.Request request, IOException e) {
                new MyToast(WXEntryActivity.this, "登录失败");
                dialog.dismiss();
                finish();
            }

            @Override
            public void onResponse(Response response) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(Response response, EntityWeixinLogin entity) {
                // Only the reply code "11" is handled as success; any other code shows the
                // server's message and closes.
                if ("11".equals(entity.getCode())) {
                    if (entity.getData() == null) {
                        finish();
                    } else {
                        // TextUtils.isEmpty treats both null and "" as missing, so either value
                        // leads to phone binding, which receives the openid and unionId as extras.
                        if (TextUtils.isEmpty(entity.getData().getTcode())) {
                            //进入绑定手机页面
                            new MyToast(WXEntryActivity.this,"进去了"+entity.getData().getTcode());
                            Intent intent = new Intent(WXEntryActivity.this, WXBiandPhone.class);
                            intent.putExtra("openid", openid);
                            intent.putExtra("unionId", unionId);
                            startActivity(intent);
                            finish();
                        } else {
                            // Replaces any earlier EntityReturn in MyApplication with a new one
                            // that holds only the returned tcode.
                            EntityReturn.DataBean data = new EntityReturn.DataBean();
                            data.setTcode(entity.getData().getTcode());
                            MyApplication.entityReturn = new EntityReturn();
                            MyApplication.entityReturn.setData(data);
                            startActivity(new Intent(WXEntryActivity.this, MainActivity.class));
                            finish();
                        }
                    }
                } else {
                    new MyToast(WXEntryActivity.this, entity.getMessage());
                    finish();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                new MyToast(WXEntryActivity.this, "登录失败");
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Called when an existing instance of this activity is relaunched; setIntent makes getIntent
     * return the new intent, and handleIntent delivers its result to onResp.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        MyApplication.api.handleIntent(intent, this);//必须调用此句话
    }

    /**
     * Example: with code "a/b" the URL ends in "&code=a%2Fb&grant_type=authorization_code";
     * replace is case-sensitive, so the lowercase "authorization_code" is not hit by the "CODE"
     * substitution.
     */
    private String getCodeRequest(String code) {
        String request = GetCodeRequest.replace("APPID", urlEnodeUTF8("YOUR_WX_APP_ID"));
        request = request.replace("SECRET", urlEnodeUTF8(WX_APP_SECRET));
        request = request.replace("CODE", urlEnodeUTF8(code));
        return request;
    }

    private String getUserInfo(String access_token, String openid) {
        GetUserInfo = GetUserInfo.replace("ACCESS_TOKEN", urlEnodeUTF8(access_token));
        GetUserInfo = GetUserInfo.replace("OPENID", urlEnodeUTF8(openid));
        return GetUserInfo;
    }

    /**
     * URL-encodes as UTF-8, for example "a b&c" becomes "a+b%26c"; if encoding throws, the
     * exception is printed and the input is returned unchanged.
     */
    private String urlEnodeUTF8(String str) {
        String result = str;
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
