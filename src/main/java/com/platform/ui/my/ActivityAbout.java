/*
 * Shows the app's label and version name, with a back control that finishes the screen.
 */
package com.platform.ui.my;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;

/*关于：应用名称和版本号*/
public class ActivityAbout extends BaseActivity {
    private LinearLayout ll_back;
    private TextView tv_app_name, tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        MyApplication.getInstance().addActivity(this);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_app_name = (TextView) findViewById(R.id.tv_app_name);
        tv_version = (TextView) findViewById(R.id.tv_version);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The label is resolved from the application info through PackageManager rather than from
        // a fixed string.
        tv_app_name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        try {
            // If the lookup fails, only the stack trace is printed and tv_version keeps its layout
            // text.
            tv_version.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
