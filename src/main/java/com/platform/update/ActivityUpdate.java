/*
 * Checks for a newer app version as soon as an instance is built. The constructor posts an empty
 * form to the version-upgrade URL, and a successful reply's version code is compared with the
 * installed one. A full-screen popup with the version name and release notes appears only when the
 * reply code is "11", data is present and the server's code is strictly higher. The update button
 * closes the popup and opens the download URL with ACTION_VIEW; the later button only closes it.
 * Failures, errors and other replies show nothing.
 */
package com.platform.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.platform.R;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.url.Url;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

/*检查新版本，有新版本时弹框提示更新*/
public class ActivityUpdate {
    private Context context;
    private View parent;

    public ActivityUpdate(Context context, View parent) {
        this.context = context;
        this.parent = parent;
        OkHttpHelper.getInstance().post(Url.versionUpgradeUrl, new HashMap<String, String>(), new OkHttpBaseCallback<EntityVersion>() {
            @Override
            public void onBeforeRequest(Request request) {
            }

            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) {
            }

            @Override
            public void onSuccess(Response response, EntityVersion entityVersion) {
                // The comparison is strict: with version 5 installed, a server version of 6 shows
                // the popup and a server version of 5 does not. If the package lookup fails, the
                // installed version counts as 0.
                if ("11".equals(entityVersion.code) && entityVersion.data != null
                        && entityVersion.data.versionCode > getVersionCode()) {
                    showPopup(entityVersion.data);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
            }
        });
    }

    //当前应用的版本号
    private int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void showPopup(final EntityVersion.DataBean data) {
        View view = View.inflate(context, R.layout.popup_update, null);
        // The popup fills the screen and is focusable, so the translucent background covers
        // everything and the popup takes input until a button dismisses it.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x88000000));
        ((TextView) view.findViewById(R.id.tv_version_name)).setText("发现新版本 " + data.versionName);
        ((TextView) view.findViewById(R.id.tv_version_content)).setText(data.content);
        ((Button) view.findViewById(R.id.btn_update)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The download is left to whichever app opens the URL, such as a browser.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.url)));
            }
        });
        ((Button) view.findViewById(R.id.btn_later)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // parent only supplies the window to show in; the popup is centred with no offset.
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public static class EntityVersion {
        private String code;
        private DataBean data;

        public static class DataBean {
            private int versionCode;
            private String versionName;
            private String content;
            private String url;
        }
    }
}
