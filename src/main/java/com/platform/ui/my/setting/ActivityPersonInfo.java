/*
 * Lets the user change their nickname and head photo, and reports a change to the caller with
 * setResult(2). A nickname typed into a dialog goes to setUpdateName, which posts it with the
 * session token through the shared OkHttpHelper. A photo comes back from the image selector in
 * onActivityResult and is stored in mResults. setCompress shrinks each picked file into listUrl,
 * and upLoadFile sends those files as a multipart form. The upload's response arrives on an OkHttp
 * background thread, so setDismiss posts its parsing to the UI thread through handler. Both paths
 * show the shared dialog while a request runs and retry after MyApplication.setSend when the
 * server returns code "90001".
 */
package com.platform.ui.my.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityCode;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.login.ActivityLogin;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.ImageOptimized;
import com.platform.widget.MyToast;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPersonInfo extends Activity {
    private ImageView iv_left;
    private TextView tv_center, user_name;
    private LinearLayout ll_Left, ll_nickname, ll_headphoto;
    private ImageView iv_head_photo;
    /**
     * Request code for the image selector; onActivityResult acts only on results carrying this
     * value.
     */
    private static final int REQUEST_CODE = 123;
    /**
     * Progress dialog shared by the nickname request and the photo upload; each callback path
     * dismisses it.
     */
    private ActivityDialog dialog;
    /**
     * Paths returned by ImageOptimized.compressImage for the current upload; setCompress replaces
     * the list on every call.
     */
    private List<String> listUrl = new ArrayList<>();
    private MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
    /**
     * Created when the activity is constructed, so it is bound to the main looper; setDismiss uses
     * it to get from the OkHttp callback thread back to the UI thread.
     */
    private Handler handler = new Handler();
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        MyApplication.getInstance().addActivity(this);
        dialog = new ActivityDialog(this);
        initView();
    }

    /**
     * Local paths picked in the selector. They are passed back as the selector's initial
     * selection, so reopening it shows the last choice, and setCompress reads them again on a
     * retry.
     */
    private ArrayList<String> mResults = new ArrayList<String>();

    private void initView() {
        ll_Left = (LinearLayout) findViewById(R.id.ll_Left);
        iv_left = (ImageView) findViewById(R.id.iv_Left);
        iv_left.setImageResource(R.mipmap.titlebar_back);
        iv_left.setVisibility(View.VISIBLE);
        tv_center = (TextView) findViewById(R.id.tv_center);
        user_name = (TextView) findViewById(R.id.user_name);
        tv_center.setText("个人信息");
        ll_nickname = (LinearLayout) findViewById(R.id.ll_nickname);
        ll_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built in code and declared final so the positive-button listener can read its
                // text after the dialog closes.
                final EditText userEdit = new EditText(ActivityPersonInfo.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPersonInfo.this);
                builder.setTitle("请输入新昵称");
                builder.setView(userEdit);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is sent exactly as typed; no emptiness or length check is made
                        // before the request.
                        setUpdateName(userEdit.getText().toString());
                    }
                });
                builder.setNegativeButton("取消", null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        ll_headphoto = (LinearLayout) findViewById(R.id.ll_headphoto);
        ll_headphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the selector for at most one image, hides images below the 100000 size
                // threshold and offers the camera; the result returns to onActivityResult under
                // REQUEST_CODE.
                Intent intent = new Intent(ActivityPersonInfo.this, ImagesSelectorActivity.class);
                /* max number of images to be selected */
                intent.putExtra("selector_max_image_number", 1);
                /* min size of image which will be shown; to filter tiny images (mainly icons) */
                intent.putExtra("selector_min_image_size", 100000);
                /* show camera or not */
                intent.putExtra("selector_show_camera", true);
                /* pass current selected images as the initial value */
                intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
                /* start the selector */
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        // The head image is loaded with a signature of the current time in milliseconds, so
        // Glide's cache key differs on each opening and a newly uploaded image is not served from
        // an older cached copy.
        iv_head_photo = (ImageView) findViewById(R.id.iv_head_photo);
        ll_Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /***
         * 图像显示
         */
        Glide.with(this).load(Url.fileID + MyApplication.user_image)
                .centerCrop().placeholder(R.mipmap.people_head_image)
                .crossFade().signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(iv_head_photo);
        user_name.setText(MyApplication.user_name);
    }

    /****
     * 图片压缩及上传
     */
    private void setCompress() {
        // With nothing picked, nothing is compressed or uploaded.
        if (mResults.size() > 0) {
            // A fresh list on each call, so a retry after re-login does not send earlier paths
            // twice.
            listUrl = new ArrayList<String>();
            for (int i = 0; i < mResults.size(); i++) {
                try {
                    // Decodes the picked file scaled by the 400 and 480 arguments, then
                    // compressImage writes it out and returns the path of the result.
                    Bitmap mBitmap = ImageOptimized.decodeUri(this, Uri.fromFile(new File(mResults.get(i).toString())), 400, 480);
                    String url = ImageOptimized.compressImage(mBitmap);
                    listUrl.add(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Uploads only when at least one file was compressed; if every file failed, no request
            // is sent and no message is shown.
            if (listUrl.size() > 0) {
                upLoadFile(listUrl);
            }
        }
    }

    /**
     * Sends each path as a form part, plus a "token" field, to Url.updateUserImageUrl. The call is
     * asynchronous with a 500-second write timeout, and the dialog stays up until a callback
     * dismisses it.
     */
    public void upLoadFile(List<String> mImgUrls) {
        dialog.show();
        OkHttpClient mOkHttpClient = new OkHttpClient();
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            // 添加资源
            for (int i = 0; i < mImgUrls.size(); i++) {
                File f = new File(mImgUrls.get(i));
                if (f != null) {
                    // Part names follow the list index and file names come from disk; for example,
                    // two paths give parts "img0" and "img1", both typed image/jpeg.
                    builder.addFormDataPart("img" + i, f.getName(), RequestBody.create(MEDIA_TYPE_JPEG, f));
                }
            }
            HashMap<String, String> params = new HashMap<String, String>();
            // If entityReturn.getData() is null, this throws, and the outer catch shows the
            // failure toast and dismisses the dialog without sending anything.
            params.put("token", MyApplication.entityReturn.getData().getTcode());
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addFormDataPart(String.valueOf(entry.getKey()),
                            String.valueOf(entry.getValue()));
                }
            }
            builder.setType(MultipartBody.FORM);
            RequestBody body = builder.build();
            Request request = new Request.Builder().url(Url.updateUserImageUrl).post(body).build();
            // Derives a client with a long write timeout from a new OkHttpClient; enqueue runs
            // both callbacks on a background thread, not the UI thread.
            Call call = mOkHttpClient.newBuilder().writeTimeout(500, TimeUnit.SECONDS).build().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body can be read only once, so it is read here and handed as a string to
                    // setDismiss for parsing on the UI thread.
                    if (response.isSuccessful()) {
                        final String body = response.body().string();
                        setDismiss(body);
                        // After any successful HTTP response, a fixed folder under external
                        // storage is deleted if it exists.
                        String fileUrl = Environment.getExternalStorageDirectory() + "/youzheAppraiseImage";
                        File appDir = new File(fileUrl);
                        if (appDir.exists()) {
                            appDir.delete();
                        }
                    } else {
                        // On a non-success HTTP status, the response is only closed; no toast is
                        // shown.
                        response.close();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            new MyToast(ActivityPersonInfo.this, "修改失败");
            dialog.dismiss();
        }
    }

    /****
     * 昵称修改
     **/
    private void setUpdateName(final String userName) {
        // Requires entityReturn.getData() and its getTcode() to be non-null; otherwise it opens
        // ActivityLogin and sends nothing.
        if (MyApplication.entityReturn.getData() != null) {
            if (MyApplication.entityReturn.getData().getTcode() != null) {
                Map<String, String> map = new HashMap<>();
                map.put("token", MyApplication.entityReturn.getData().getTcode());
                map.put("nickName", userName);
                // Sends the token and the new nickName; onBeforeRequest shows the dialog, and the
                // failure, response and error callbacks each dismiss it.
                okHttpHelper.post(Url.updateUserUrl, map, new OkHttpBaseCallback<EntityCode>() {
                    @Override
                    public void onBeforeRequest(Request request) {
                        dialog.show();
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(Response response) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Response response, EntityCode entityCode) {
                        // On code "11", the label takes the new name and setResult(2) tells the
                        // starting activity that the profile changed.
                        if ("11".equals(entityCode.getCode())) {
                            new MyToast(ActivityPersonInfo.this, "昵称修改成功");
                            user_name.setText(userName);
                            Intent intent = new Intent();
                            setResult(2, intent);
                        } else if ("90001".equals(entityCode.getCode())) {
                            // On "90001", a true result from MyApplication.setSend makes this call
                            // itself again with the same nickname, reading the token afresh; a
                            // false result only shows the expired-login toast.
                            boolean isLogin = MyApplication.setSend(ActivityPersonInfo.this);
                            if (isLogin) {
                                setUpdateName(userName);
                            } else {
                                new MyToast(ActivityPersonInfo.this, "登录过期，重新登录");
                            }
                        } else {
                            // Any other code shows the server's own message text.
                            new MyToast(ActivityPersonInfo.this, entityCode.getMessage());
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Response response, int code, Exception e) {
                        dialog.dismiss();
                    }
                });
            } else {
                startActivity(new Intent(this, ActivityLogin.class));
            }
        } else {
            startActivity(new Intent(this, ActivityLogin.class));
        }
    }

    /**
     * Parses the upload response on the UI thread, because it updates toasts,
     * MyApplication.user_image and the activity result.
     */
    private void setDismiss(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(message);
                    String code = object.getString("code");
                    if ("11".equals(code)) {
                        // If the "data" key is missing, getString throws JSONException; the catch
                        // below only logs it, so no toast appears.
                        if (object.getString("data") != null) {
                            JSONObject jsonObject = new JSONObject(object.getString("data"));
                            // Stored in MyApplication.user_image, which initView joins with
                            // Url.fileID to load the head image the next time the screen opens.
                            MyApplication.user_image = jsonObject.getString("image");
                            Intent intent = new Intent();
                            setResult(2, intent);
                        }
                        new MyToast(ActivityPersonInfo.this, "修改成功");
                    } else if ("90001".equals(code)) {
                        // On "90001", a successful MyApplication.setSend re-runs setCompress,
                        // which compresses mResults again and repeats the upload.
                        boolean isLogin = MyApplication.setSend(ActivityPersonInfo.this);
                        if (isLogin) {
                            setCompress();
                        } else {
                            new MyToast(ActivityPersonInfo.this, "登录过期，重新登录");
                        }
                    } else {
                        new MyToast(ActivityPersonInfo.this, "修改失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Show the picked image and upload it
            if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
                // The selector's list replaces mResults, so the next selector launch starts with
                // this choice.
                mResults = data.getStringArrayListExtra("selector_results");
                if (mResults.size() > 0) {
                    // Shows the first picked local file at once, before the upload finishes, so
                    // the view can differ from the server image if the upload fails.
                    Glide.with(ActivityPersonInfo.this).load(Uri.fromFile(new File(mResults.get(0).toString())))
                            .centerCrop().placeholder(R.mipmap.head_photo)
                            .crossFade().into(iv_head_photo);
                    setCompress();
                }
                assert mResults != null;
            }
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
