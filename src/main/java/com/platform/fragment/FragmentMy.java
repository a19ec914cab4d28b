/*
 * Shows the signed-in user's header (name, masked phone, avatar) and a set of rows that open other
 * screens. onCreateView inflates the layout, binds the views, makes this fragment every row's
 * click listener, then calls setSend. onResume calls setSend again, so the header is refilled
 * after the user comes back from login or settings. setSend posts the stored token and fills the
 * header from the reply, or shows a signed-out placeholder when MyApplication.entityReturn holds
 * no data. onClick checks that same shared login state for most rows and sends signed-out users to
 * the login screen.
 */
package com.platform.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityData;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.login.ActivityLogin;
import com.platform.ui.my.ActivityAbout;
import com.platform.ui.my.ActivityAssess;
import com.platform.ui.my.ActivityCustomCare;
import com.platform.ui.my.ActivityMyMessage;
import com.platform.ui.my.ActivityWantCooperate;
import com.platform.ui.my.collcet.ActivityCollect;
import com.platform.ui.my.setting.ActivityPersonInfo;
import com.platform.ui.my.setting.ActivitySetting;
import com.platform.ui.mywallet.ActivityMyWalletBalance;
import com.platform.ui.store.ActivityStoreWallet;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MyToast;
import com.platform.widget.RoundImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class FragmentMy extends Fragment implements View.OnClickListener{
    private View view; // 声明一个view对象
    /**
     * Clickable rows of the layout; initView fills them and setClickListener points each one at
     * onClick.
     */
    private LinearLayout myWallet, myMessage, customCare, ll_collect, ll_assess,ll_about, ll_Right, ll_want_cooperate,ll_store;
    private TextView userName, phone;
    private LinearLayout ll_login;
    private RoundImageView user_image;
    /**
     * Shared helper instance, taken from getInstance rather than built per fragment.
     */
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
    /**
     * Set to false once a profile reply with code "11" arrives.
     */
    private boolean isSend = true;
    /**
     * Every callback of the profile request dismisses this dialog.
     */
    private ActivityDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my, null);
        // The dialog is created before setSend runs, because the request callbacks dismiss it.
        dialog = new ActivityDialog(getActivity());
        // initView must run before setClickListener and setSend, since both use the fields it
        // fills.
        initView();
        setClickListener();
        setSend();
        return view;
    }

    /**
     * Looks up each row and header view by id. The casts assume the layout declares these ids with
     * these widget types.
     */
    private void initView() {
        myWallet = (LinearLayout) view.findViewById(R.id.ll_mywallet);
        myMessage = (LinearLayout) view.findViewById(R.id.ll_MyMessage);
        customCare = (LinearLayout) view.findViewById(R.id.ll_custom_care);
        ll_store=(LinearLayout)view.findViewById(R.id.ll_store);
        ll_collect = (LinearLayout) view.findViewById(R.id.ll_collect);
        ll_assess = (LinearLayout) view.findViewById(R.id.ll_assess);
        ll_about = (LinearLayout) view.findViewById(R.id.ll_about);
        ll_Right = (LinearLayout) view.findViewById(R.id.ll_Right);
        ll_want_cooperate = (LinearLayout) view.findViewById(R.id.ll_want_cooperate);
        userName = (TextView) view.findViewById(R.id.userName);
        phone = (TextView) view.findViewById(R.id.phone);
        ll_login = (LinearLayout) view.findViewById(R.id.ll_login);
        user_image = (RoundImageView) view.findViewById(R.id.user_image);
    }

    /**
     * All rows share this fragment as listener, and onClick tells them apart by view id.
     */
    private void setClickListener() {
        myWallet.setOnClickListener(this);
        myMessage.setOnClickListener(this);
        customCare.setOnClickListener(this);
        ll_store.setOnClickListener(this);
        ll_collect.setOnClickListener(this);
        ll_assess.setOnClickListener(this);
        ll_Right.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        ll_want_cooperate.setOnClickListener(this);
        ll_login.setOnClickListener(this);
    }

    /**
     * 点击事件控制
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Most cases treat the user as signed in only when MyApplication.entityReturn and its
        // getData() are both non-null; otherwise they open ActivityLogin.
        switch (v.getId()) {
            // The settings row opens login or settings for a result with request code 1.
            // onActivityResult only delegates to super, so the header refresh on return comes from
            // onResume.
            case R.id.ll_Right:
                if (MyApplication.entityReturn == null) {
                    Intent intent = new Intent(getActivity(), ActivityLogin.class);
                    startActivityForResult(intent, 1);
                } else {
                    if (MyApplication.entityReturn.getData() == null) {
                        Intent intent = new Intent(getActivity(), ActivityLogin.class);
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent(getActivity(), ActivitySetting.class);
                        startActivityForResult(intent, 1);
                    }
                }
                break;

            // Signed-out users get a plain startActivity to login here, while signed-in users open
            // personal info for a result.
            case R.id.ll_login:
                //个人资料
                if (MyApplication.entityReturn == null) {
                    startActivity(new Intent(getActivity(), ActivityLogin.class));
                } else {
                    if (MyApplication.entityReturn.getData() == null) {
                        startActivity(new Intent(getActivity(), ActivityLogin.class));
                    } else {
                        Intent intent = new Intent(getActivity(), ActivityPersonInfo.class);
                        startActivityForResult(intent, 1);
                    }
                }
                break;
            // The wallet balance screen opens with no login check.
            case R.id.ll_mywallet:
                //我的钱包余额
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActivityMyWalletBalance.class);
                startActivity(intent);
                break;
            // The store wallet is gated on the same two null checks as the other signed-in rows.
            case R.id.ll_store:
                //我的钱包
                if (MyApplication.entityReturn == null) {
                    startActivity(new Intent(getActivity(), ActivityLogin.class));
                } else {
                    if (MyApplication.entityReturn.getData() == null) {
                        startActivity(new Intent(getActivity(), ActivityLogin.class));
                    } else {
                        startActivity(new Intent(getActivity(), ActivityStoreWallet.class));
                    }
                }
                break;

            case R.id.ll_MyMessage:
                //我的消息
                if (MyApplication.entityReturn == null) {
                    startActivity(new Intent(getActivity(), ActivityLogin.class));
                } else {
                    if (MyApplication.entityReturn.getData() == null) {
                        startActivity(new Intent(getActivity(), ActivityLogin.class));
                    } else {
                        Intent intent1 = new Intent();
                        intent1.setClass(getActivity(), ActivityMyMessage.class);
                        startActivity(intent1);
                    }
                }
                break;

            // Collections also require a non-null tcode, the token setSend posts. Data with a null
            // tcode therefore goes to login here, while the other gated rows would accept it.
            case R.id.ll_collect:
                //我的收藏
                if (MyApplication.entityReturn != null) {
                    if (MyApplication.entityReturn.getData() != null) {
                        if (MyApplication.entityReturn.getData().getTcode() != null) {
                            startActivity(new Intent(getActivity(), ActivityCollect.class));
                        } else {
                            startActivity(new Intent(getActivity(), ActivityLogin.class));
                        }
                    } else {
                        startActivity(new Intent(getActivity(), ActivityLogin.class));
                    }
                } else {
                    startActivity(new Intent(getActivity(), ActivityLogin.class));
                }
                break;

            case R.id.ll_assess:
                //我的点评
                if (MyApplication.entityReturn == null) {
                    startActivity(new Intent(getActivity(), ActivityLogin.class));
                } else {
                    if (MyApplication.entityReturn.getData() == null) {
                        startActivity(new Intent(getActivity(), ActivityLogin.class));
                    } else {
                        startActivity(new Intent(getActivity(), ActivityAssess.class));
                    }
                }
                break;

            // Customer care, cooperation and about open without any login check.
            case R.id.ll_custom_care:
                //客户关怀
                Intent intent2 = new Intent();
                intent2.setClass(getActivity(), ActivityCustomCare.class);
                startActivity(intent2);
                break;
            case R.id.ll_want_cooperate:
                //我要合作
                startActivity(new Intent(getActivity(), ActivityWantCooperate.class));
                break;
            case R.id.ll_about:
                //关于
                startActivity(new Intent(getActivity(), ActivityAbout.class));
                break;
        }
    }

    /**
     * Runs every time the fragment becomes visible again, for example after ActivityLogin
     * finishes. On the first display setSend therefore runs twice, once from onCreateView and once
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        setSend();
    }

    /**
     * Three outcomes: no stored data shows the placeholder header, data with an empty tcode leaves
     * the header unchanged and sends nothing, and a non-empty tcode posts it as "token" and fills
     * the header in onSuccess.
     */
    private void setSend() {
        Map<String, String> map = new HashMap<>();
        if (MyApplication.entityReturn != null && MyApplication.entityReturn.getData() != null) {
            if (!TextUtils.isEmpty(MyApplication.entityReturn.getData().getTcode())) {
                map.put("token", MyApplication.entityReturn.getData().getTcode());
                okHttpHelper.post(Url.getUserRegUrl, map, new OkHttpBaseCallback<EntityData>() {
                    @Override
                    public void onBeforeRequest(Request request) {
                        dialog.dismiss();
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
                    public void onSuccess(Response response, EntityData entity) {
                        // A reply that comes after the fragment left its activity has nothing to
                        // fill; Glide and the toasts below need the activity.
                        if (getActivity() == null) {
                            return;
                        }
                        // Code "11" carries the profile. "90001" is handled as an expired login,
                        // and any other code shows the server's message in a toast.
                        if ("11".equals(entity.getCode())) {
                            isSend = false;
                            // A profile with an empty user name skips name, phone and avatar: the
                            // header shows the phone number and the phone line shows "****".
                            if (!TextUtils.isEmpty(entity.getData().getUserName())) {
                                // A missing or empty nickname falls back to the user name.
                                if (!TextUtils.isEmpty(entity.getData().getNickName())){
                                    userName.setText(entity.getData().getNickName());
                                    MyApplication.user_name = entity.getData().getNickName();
                                }else {
                                    userName.setText(entity.getData().getUserName());
                                    MyApplication.user_name = entity.getData().getUserName();
                                }
                                // The unmasked number is kept in MyApplication.user_phone, and
                                // only the masked form is displayed.
                                String phoneNumber=entity.getData().getPhone();
                                MyApplication.user_phone=phoneNumber;
                                // Keeps the first three characters and everything from index 7,
                                // for example "13812345678" becomes "138" + "****" + "5678" =
                                // "138****5678".
                                String maskedPhone=phoneNumber.substring(0,3)+"****"+phoneNumber.substring(7,phoneNumber.length());
                                phone.setText(maskedPhone);

                                // The relative image path is stored in MyApplication even when it
                                // is null. Only a non-null path is loaded.
                                String url = entity.getData().getUserImg();
                                MyApplication.user_image = url;
                                if (url != null) {
                                    // The path is appended to Url.fileID. The time-based signature
                                    // gives every load a new cache key, so Glide fetches the image
                                    // again instead of reusing a cached one, and shows the default
                                    // head image until it arrives.
                                    Glide.with(getActivity()).load(Url.fileID + url).centerCrop().placeholder(R.mipmap.people_head_image).crossFade()
                                            .signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(user_image);
                                }

                            } else {
                                userName.setText(entity.getData().getPhone());
                                phone.setText("****");
                            }
                        } else if ("90001".equals(entity.getCode())) {
                            //登录过期
                            boolean isLogin = MyApplication.setSend(getActivity());
                            if (isLogin) {
                                setSend();
                            } else {
                                new MyToast(getActivity(), "登录过期，重新登录");
                            }
                        } else {
                            new MyToast(getActivity(), entity.getMessage());
                        }
                        // Reached after every code branch, but not after the early return when the
                        // fragment has no activity.
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Response response, int code, Exception e) {
                        dialog.dismiss();
                    }
                });
            }
        } else {
            // Signed-out placeholder: a prompt to log in, the default head image and a masked
            // phone line.
            userName.setText("点击登录");
            user_image.setImageResource(R.mipmap.people_head_image);
            phone.setText("****");
        }
    }

    /**
     * Only delegates to super; results from the activities started with request code 1 are not
     * read here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
