/*
 * Collects a star rating, optional text, an anonymity choice and chosen pictures for one order,
 * then posts them all as one multipart form. Picture paths live in mResults, which the grid
 * adapter shows with a trailing add tile and edits on delete taps; setCompress rescales each path
 * and hands the results to upLoadFile, which builds and sends the request. The reply is handled on
 * the main thread by setDismiss, which may run setCompress again after a re-login. Each submit
 * starts a 3-second TimeCount that keeps the submit button unclickable while it ticks.
 */
package com.platform.ui.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.ImageOptimized;
import com.platform.widget.MyToast;
import com.platform.widget.StarBar;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价申请
 */
public class ActivityAssessApply extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the image selector; onActivityResult only accepts results carrying it.
     */
    private static final int REQUEST_CODE = 123;
    private LinearLayout ll_Return;
    private TextView tv_center;
    private Button tv_right;
    private GridView gridView;
    private EditText et_comment;
    private CheckBox isCheckBox;
    private StarBar star_bar;
    private int picture_num = 0;
    private String orderId;
    private String storeName;
    private List<String> mVals = new ArrayList<>();
    /**
     * Rebuilt by every setCompress call; holds the paths returned by ImageOptimized.compressImage,
     * in the same order as mResults minus any picture that failed.
     */
    private List<String> listUrl = null;
    private ActivityDialog dialog;
    // 设置上传文件的类型
    private MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess_apply);
        MyApplication.getInstance().addActivity(this);
        dialog = new ActivityDialog(this);
        initView();
        setListeners();
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.gridView);
        et_comment = (EditText) findViewById(R.id.et_comment);
        isCheckBox = (CheckBox) findViewById(R.id.isCheckBox);
        star_bar = (StarBar) findViewById(R.id.star_bar);
        ll_Return = (LinearLayout) findViewById(R.id.ll_Return);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_right = (Button) findViewById(R.id.tv_right);
        // Both extras come from the launching intent; orderId is sent as-is in the form, and
        // storeName becomes the title.
        orderId = getIntent().getStringExtra("orderId");
        storeName = getIntent().getStringExtra("storeName");
        tv_center.setText(storeName);
        initCommentPicture();
        // The rating starts at five stars and is made tappable, so a user who never touches it
        // submits a score of 5.
        star_bar.setStarMark(5);
        star_bar.setIsClick(true);
        // Any edit recolors the submit button; nothing here changes the color back, even if the
        // text is cleared.
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_right.setTextColor(getResources().getColor(R.color.cfc5534));
            }
        });
    }

    private void setListeners() {
        ll_Return.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        timeCount = new TimeCount(3000, 1000);
    }

    /**
     * Shared list of selected picture paths: the adapter holds this same reference, so a delete
     * tap in the grid changes what setCompress uploads. onActivityResult replaces it with the
     * selector's list and rebuilds the adapter.
     */
    private ArrayList<String> mResults = new ArrayList<>();
    private ActivityAssessGridViewAdapter gridAdapter = null;

    private void initCommentPicture() {
        gridAdapter = new ActivityAssessGridViewAdapter(mResults);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The last child view in the grid is taken as the add tile. For example, with two
                // pictures the grid shows three children, and tapping position 2 opens the
                // selector.
                if (position == parent.getChildCount() - 1) {
                    tv_right.setTextColor(getResources().getColor(R.color.cfc5534));
                    Intent intent = new Intent(ActivityAssessApply.this, ImagesSelectorActivity.class);
                    // The selector is capped at 6 pictures, given a minimum image size of 100000,
                    // and gets the current paths so they start out preselected.
                    intent.putExtra("selector_max_image_number", 6);
                    intent.putExtra("selector_min_image_size", 100000);
                    intent.putExtra("selector_show_camera", true);
                    intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_Return:
                finish();
                break;
            case R.id.tv_right:
                // The countdown starts before compression, so repeated taps during the next 3
                // seconds are ignored while the first submit is still running.
                timeCount.start();
                setCompress();
                break;
            default:
                break;
        }
    }

    /**
     * Each path is decoded toward a 400 by 480 target and recompressed. A failing picture is only
     * printed and skipped, so the upload goes ahead with fewer files. For example, if the second
     * of three fails, the two others are sent as img0 and img1.
     */
    private void setCompress() {
        listUrl = new ArrayList<>();
        for (int i = 0; i < mResults.size(); i++) {
            try {
                //通过Uri和目标大小，压缩一个图片，返回结果是图片文件的 bitmap
                Bitmap bitmap = ImageOptimized.decodeUri(ActivityAssessApply.this, Uri.fromFile(new File(mResults.get(i).toString())), 400, 480);
                //开启图片质量压缩，返回压缩后的文件路径
                listUrl.add(ImageOptimized.compressImage(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        upLoadFile(listUrl);
    }

    /**
     * Does nothing unless the application's login data and its token are both non-null; in that
     * case no dialog appears and no request is made. Otherwise the dialog shown here is dismissed
     * by whichever callback runs.
     */
    public void upLoadFile(List<String> mImgUrls) {
        if (MyApplication.entityReturn.getData() != null) {
            if (MyApplication.entityReturn.getData().getTcode() != null) {
                dialog.show();
                OkHttpClient mOkHttpClient = new OkHttpClient();
                try {
                    // 创建RequestBody对象
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    builder.setType(MultipartBody.FORM);

                    // 遍历所有图片路径加入builder，key依次为"img0"、"img1"……
                    for (int i = 0; i < mImgUrls.size(); i++) {
                        File f = new File(mImgUrls.get(i));
                        if (f != null) {
                            // Each file becomes one form part keyed "img" plus its index, with its
                            // file name and a JPEG media type.
                            builder.addFormDataPart("img" + i, f.getName(), RequestBody.create(MEDIA_TYPE_JPEG, f));
                        }
                    }
                    final Map<String, String> params = new HashMap<>();
                    params.put("token", MyApplication.entityReturn.getData().getTcode());
                    // An empty comment is replaced with a fixed placeholder text, so the comment
                    // field is always sent.
                    if (TextUtils.isEmpty(et_comment.getText().toString())) {
                        params.put("comment", "此用户没有填写评价");
                    } else {
                        params.put("comment", et_comment.getText().toString());
                    }
                    // A checked box sends "0" and an unchecked box sends "1".
                    if (isCheckBox.isChecked()) {
                        params.put("isAnonymous", "0");
                    } else {
                        params.put("isAnonymous", "1");
                    }
                    params.put("orderId", orderId);
                    // The star mark is cast to int and sent as decimal text.
                    params.put("commentScore", "" + (int) star_bar.getStarMark());
                    if (params != null && !params.isEmpty()) {
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            // Text fields are added after the image parts. Appending "" turns a
                            // null value, such as a missing orderId, into the text "null".
                            builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue() + ""));
                        }
                    }
                    // 创建RequestBody
                    builder.setType(MultipartBody.FORM);
                    RequestBody body = builder.build();

                    // 创建Request
                    final Request request = new Request.Builder().url(Url.finishOrderCommentUrl).post(body).build();
                    // 单独设置参数 比如写入超时时间
                    final Call call = mOkHttpClient.newBuilder().writeTimeout(500, TimeUnit.SECONDS)
                            .build().newCall(request);
                    call.enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // OkHttp runs this callback off the main thread, so the body is read
                            // here and its handling is posted through setDismiss. A non-2xx
                            // response is closed unread and just closes the dialog.
                            if (response.isSuccessful()) {
                                String str = response.body().string();
                                setDismiss(str);
                                // After any successful reply, a folder under external storage is
                                // removed if present. File.delete removes a directory only when it
                                // is empty.
                                String savePath = Environment.getExternalStorageDirectory() + "/youzheAppraiseImage";
                                File appAppareDir = new File(savePath);
                                if (appAppareDir.exists()) {
                                    appAppareDir.delete();
                                }
                            }
                            response.close();
                            dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Built on the main thread along with the activity, so runnables posted through it run on the
     * main thread and can touch views.
     */
    private Handler handler = new Handler();
    /**
     * Parses the reply as JSON and acts on its "code" field. "11" shows a toast, sets result 2 and
     * finishes. "90001" calls MyApplication.setSend; if that returns true, the whole form is
     * compressed and sent again, otherwise a re-login toast is shown. Any other code shows a
     * failure toast. Malformed JSON or a missing "code" is only printed.
     */
    private void setDismiss(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject mJsonObject = new JSONObject(message);
                    String code = mJsonObject.getString("code");
                    if ("11".equals(code)) {
                        new MyToast(ActivityAssessApply.this, "评论成功");
                        Intent intent = new Intent();
                        setResult(2, intent);
                        finish();
                    } else if ("90001".equals(code)) {
                        boolean isLogin = MyApplication.setSend(ActivityAssessApply.this);
                        if (isLogin) {
                            setCompress();
                        } else {
                            new MyToast(ActivityAssessApply.this, "登录过期，重新登录");
                        }
                    } else {
                        new MyToast(ActivityAssessApply.this, "评论失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Shows every selected picture plus one extra cell at the end for adding more, hence a count
     * of size + 1.
     */
    class ActivityAssessGridViewAdapter extends BaseAdapter {
        private ArrayList<String> mResults;

        public ActivityAssessGridViewAdapter(ArrayList<String> mResults) {
            this.mResults = mResults;
        }

        @Override
        public int getCount() {
            return mResults.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return mResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are reused through the view holder kept in the tag, so each bind has to set both
         * image views again.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holderView = null;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(ActivityAssessApply.this).inflate(R.layout.activity_assess_apply_adapter, null);
                holderView.image = (ImageView) convertView.findViewById(R.id.image);
                holderView.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            // Picture cells load the file through Glide with a placeholder and show the delete
            // icon. The trailing cell shows the upload icon and clears the delete icon.
            if (position < mResults.size()) {
                Glide.with(ActivityAssessApply.this).load(Uri.fromFile(new File(mResults.get(position).toString())))
                        .centerCrop().placeholder(R.mipmap.head_photo).crossFade().into(holderView.image);
                holderView.iv_delete.setImageDrawable(getResources().getDrawable(R.mipmap.picture_delete));
            } else {
                holderView.image.setImageResource(R.mipmap.impress_picture_upload);
                holderView.iv_delete.setImageDrawable(null);
            }
            // The listener is set again on every bind with that bind's position. Removing from the
            // shared list also drops the path from the next upload, and notifyDataSetChanged
            // redraws the grid with one fewer cell.
            holderView.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mResults.remove(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class HolderView {
            ImageView image;
            ImageView iv_delete;
        }

    }

    /**
     * While counting down, the submit button ignores clicks; it becomes clickable again when the
     * countdown finishes. setListeners builds it with 3000 ms in total and 1000 ms ticks, and each
     * submit starts it.
     */
    class TimeCount extends CountDownTimer {//计时期间提交按钮不可点击

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            tv_right.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程中触发
            tv_right.setClickable(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
                mResults = data.getStringArrayListExtra("selector_results");
                assert mResults != null;
                initCommentPicture();
            }
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
