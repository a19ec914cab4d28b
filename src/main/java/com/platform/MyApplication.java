/*
 * Process-wide state holder. On start it records itself and the application context, opens the
 * message database, registers with the WeChat SDK, starts location tracking and hooks push
 * messages so that each one is stored. Its public static fields act as shared globals that any
 * screen reads or writes: location callbacks refresh the coordinates and city, and setSend
 * refreshes the logged-in user. Screens register through addActivity so that exit can finish all
 * of them.
 */
package com.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.platform.database.FunctionDao;
import com.platform.entity.EntityHome;
import com.platform.entity.EntityReturn;
import com.platform.entity.EntityUMessage;
import com.platform.okhttp.OkHttpHelper;
import com.platform.url.Url;
import com.platform.widget.MySharedPreferences;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyApplication extends Application implements LocationListener {
    public static Context context;
    public static EntityReturn entityReturn;         // 登录用户（tcode）
    public static IWXAPI api;                        // 微信
    public static FunctionDao functionDao;           // 消息数据库
    public static boolean isLogin;
    public static String user_name;
    public static String user_phone;
    public static String user_image;
    public static String mobileLat;                  // 纬度
    public static String mobileLon;                  // 经度
    public static String city;                       // 定位城市
    public static String selectedCity;               // 选择的城市
    public static List<EntityHome.DataBean.WeekDateBean> weekDate;
    public static EntityHome entityHome;
    public static String orderID;                    // 微信支付的订单id
    public static int indexActivity;                 // 微信支付成功后跳转：1 订单，2 预约详情
    /**
     * Set in onCreate, so getInstance returns null before that has run.
     */
    private static MyApplication instance;
    /**
     * Holds the screens added through addActivity until exit finishes them and clears the list.
     */
    private List<Activity> activityList = new LinkedList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        functionDao = new FunctionDao(this);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        // The coordinates and city stay null until a first fix arrives, whether from a cached
        // location or a later update.
        startLocation();
        // 推送消息存入消息数据库
        PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                // Notification messages keep the SDK's default handling and are also saved, while
                // custom messages are only saved.
                super.dealWithNotificationMessage(context, msg);
                addNews(msg);
            }

            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                addNews(msg);
            }
        });
    }

    /**
     * Copies the title, the text and the extra keys type, orderId and status into one record,
     * stamps it with the current local time as yyyy-MM-dd HH:mm:ss and stores it. An extra key
     * that is missing leaves its field null.
     */
    private void addNews(UMessage msg) {
        EntityUMessage news = new EntityUMessage();
        news.setTitle(msg.title);
        news.setContent(msg.text);
        news.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        news.setType(msg.extra.get("type"));
        news.setOrderID(msg.extra.get("orderId"));
        news.setStatus(msg.extra.get("status"));
        functionDao.addNews(news);
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    // 关闭所有页面
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }

    /**
     * 登录过期时用保存的手机号和密码MD5重新登录，返回是否成功
     */
    public static boolean setSend(Context context) {
        MySharedPreferences msp = new MySharedPreferences();
        // Without both stored values there is nothing to log in with, so it returns false without
        // sending a request.
        if (TextUtils.isEmpty(msp.getUserName()) || TextUtils.isEmpty(msp.getUserPassword())) {
            return false;
        }
        Map<String, String> map = new HashMap<>();
        // Spaces are removed from the stored phone, so a value saved as "138 0000 0000" is sent as
        // "13800000000".
        map.put("phone", msp.getUserName().replaceAll(" ", ""));
        map.put("passWord", msp.getUserPassword());
        map.put("divisionSys", "1");
        EntityReturn entity = OkHttpHelper.getInstance().postSync(Url.loginUrl, map, EntityReturn.class);
        // Only code "11" counts as success and replaces the shared entityReturn. A null result or
        // any other code leaves entityReturn unchanged and returns false.
        if (entity != null && "11".equals(entity.getCode())) {
            entityReturn = entity;
            return true;
        }
        return false;
    }

    /**
     * Seeds the values at once from each enabled provider's last known fix, then subscribes that
     * provider to updates with a 60000 ms minimum interval and a 100 m minimum distance. A
     * SecurityException, thrown when location permission is missing, ends the loop quietly, so the
     * remaining providers are not registered.
     */
    @SuppressLint("MissingPermission")
    private void startLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    onLocationChanged(location);
                }
                manager.requestLocationUpdates(provider, 60000, 100, this);
            }
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Always stores the coordinates as decimal strings. The city is looked up with a
     * Chinese-locale geocoder and replaced only when the first result has a locality, so a failed
     * or empty lookup keeps the previous city.
     */
    @Override
    public void onLocationChanged(Location location) {
        mobileLat = String.valueOf(location.getLatitude());
        mobileLon = String.valueOf(location.getLongitude());
        try {
            List<Address> list = new Geocoder(this, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && !list.isEmpty() && list.get(0).getLocality() != null) {
                city = list.get(0).getLocality();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Provider status and enable or disable events are ignored; only position updates change the
     * shared values.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
