/*
 * Shows nearby stores for one service category on an AMap 2D map. onCreate creates the loading
 * dialog; findViews then starts the map and, when the "categoryId" extra and the user's stored
 * coordinates are present, posts them to the nearby-store URL. A reply with code "11" and non-null
 * data is kept in entityNear, and setUpMap draws one marker per store, its discount label rendered
 * to a bitmap, then fits the camera to all markers. Tapping a marker highlights it, resets the
 * others, zooms in and opens a bottom popup with that store's details; tapping the popup's card
 * opens the store details screen. The activity forwards its lifecycle calls to the map view.
 */
package com.platform.ui.near;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityNearMap;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.store.ActivityStoreDetails;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MyToast;
import com.platform.widget.StarBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class ActivityNearMap extends BaseActivity implements View.OnClickListener, AMap.OnInfoWindowClickListener,
        AMap.InfoWindowAdapter, AMap.OnMarkerClickListener {
    private MapView map; // 地图控件
    private AMap aMap = null; // 地图管理者（用于地图操作）
    private List<Marker> listMarker = new ArrayList<>(); // 定位点(按摩店)List集合
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance(); // Okhttp请求实例化
    /**
     * Assigned just before setUpMap draws markers, so any marker click or popup reads it after it
     * is set; data item i is read for marker i.
     */
    private EntityNearMap entityNear = null; // 查询到的按摩店信息  实体类
    private ImageView lv_Return; // 返回按钮

    private ActivityDialog dialog;
    private String categoryId; // 服务类别（通过意图传入，用于筛选）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_map);
        // Created before findViews because setSend may show it from onBeforeRequest during that
        // call.
        dialog = new ActivityDialog(this); // 加载动画对象
        findViews(savedInstanceState); // 初始化map  地图控件
        setListeners();
    }

    private void findViews(Bundle savedInstanceState) {
        map = (MapView)findViewById(R.id.map);
        lv_Return = (ImageView)findViewById(R.id.lv_Return);
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        map.onCreate(savedInstanceState);
        // aMap starts null, so this branch runs once for each new activity, and it is the only
        // place the request is sent from.
        if (aMap == null) {
            aMap = map.getMap(); // 获得地图控制管理类
            categoryId = getIntent().getStringExtra("categoryId"); // 通过意图获取值
            if (categoryId != null) {
                setSend(); // 成功则执行数据加载
            }
        }
    }

    private void setListeners() {
        lv_Return.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_Return:
                finish(); // 返回
                break;
        }
    }

    private void setSend() {
        // Without stored coordinates no request is made and the map stays empty, with no message
        // to the user.
        if (MyApplication.mobileLat == null || MyApplication.mobileLon == null) { // 判断用户位置信息是否为空
            return;
        }
        // This local map shadows the MapView field, so inside setSend the name refers to the
        // request parameters.
        Map<String,String> map = new HashMap<>();
        map.put("categoryId",categoryId); // 服务类别（判断是何种服务）
        map.put("mobileLon",MyApplication.mobileLon); // 用户的地理信息
        map.put("mobileLat",MyApplication.mobileLat);
        // onBeforeRequest shows the dialog and every other callback shown here dismisses it, so
        // the success, failure and error paths all close it.
        okHttpHelper.post(Url.mapNearbyStoreUrl, map, new OkHttpBaseCallback<EntityNearMap>() {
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
            public void onSuccess(Response response, EntityNearMap entityNearMap) {
                // Only code "11" counts as success; calling equals on the literal keeps a null
                // code from throwing.
                if ("11".equals(entityNearMap.getCode())) { // 请求数据
                    if (entityNearMap.getData() != null) { // 获取数据是否为空
                        entityNear = entityNearMap;
                        setUpMap(entityNearMap);
                    }
                } else {
                    // 请求错误原因
                    new MyToast(ActivityNearMap.this,entityNearMap.getMessage());
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                dialog.dismiss();
            }
        });
    }

    //初始化地图
    private void setUpMap(EntityNearMap entityNearMap) {
        // The loop and listMarker must stay parallel: onMarkerClick and PopupWindows use marker
        // index i to read data item i, so they assume exactly one marker per store, in the same
        // order.
        for (int i = 0; i < entityNearMap.getData().size(); i++) {
            // Parsing sits outside the try, so a null or non-numeric latitude or longitude throws
            // out of setUpMap instead of skipping that store.
            LatLng latLng = new LatLng(Double.valueOf(entityNearMap.getData().get(i).getLatitude()),
                    Double.valueOf(entityNearMap.getData().get(i).getLongitude()));
            // Each server coordinate is treated as GPS and converted to the map's own coordinate
            // system before the marker is placed.
            CoordinateConverter converter  = new CoordinateConverter();
            // CoordType.GPS 待转换坐标类型 进行相互转换
            converter.from(CoordinateConverter.CoordType.GPS);
            // sourceLatLng待转换坐标点 LatLng类型
            converter.coord(latLng);
            // 执行转换操作
            LatLng desLatLng = converter.convert();
            // Inflated with no parent; convertViewToBitmap measures it with unspecified specs so
            // it takes its natural size.
            View view = LayoutInflater.from(this).inflate(R.layout.activity_near_map_window, null); // 加载底层布局marker
            TextView mapName = (TextView) view.findViewById(R.id.mapName); // 取出里面的TextView
            mapName.setText(entityNearMap.getData().get(i).getDiscount()+""); // 设置文字 （促销优惠）
            try {
                // A failure here is only logged, and that store gets no marker.
                Bitmap bitmap = convertViewToBitmap(view); // 生成位图 （位图中就是那个按摩店图标）
                listMarker.add(aMap.addMarker(new MarkerOptions().position(desLatLng)
                        .icon(BitmapDescriptorFactory
                                .fromBitmap(bitmap)).draggable(true))); // 绘制maker
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        aMap.setOnMarkerClickListener(this); // 绑定 marker 点击事件
        aMap.setOnInfoWindowClickListener(this); // 绑定 infoWindow 点击事件
        aMap.setInfoWindowAdapter(this); // 绑定 infoWindow adapter

        // The bounds cover only the markers actually added, and the camera animates to them with
        // 150 pixels of padding.
        LatLngBounds.Builder builder = new LatLngBounds.Builder(); // 根据坐标集合取出合适的地图范围
        for (int i = 0 ; i < listMarker.size(); i++) {
            builder.include(listMarker.get(i).getPosition()); // 添加坐标集合
        }
        LatLngBounds latLngBounds = builder.build(); // 创建一个实例
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 150)); // 设置地图显示范围
    }
    /**
     * MapView needs the activity's onCreate, onResume, onPause, onDestroy and onSaveInstanceState
     * forwarded to it; dropping one of these can leave the map blank or keep its resources alive.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        map.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
    }


    /**
     * Both adapter methods return null, which leaves the window content to the map's default
     * handling.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Each marker is compared with the clicked one. The match gets the second, highlighted
        // window layout and opens the popup, and every other marker is redrawn with the normal
        // layout, so at most one marker is highlighted at a time.
        for (int i = 0; i < listMarker.size();i++) {
            if (listMarker.get(i).equals(marker)) {
                View view = LayoutInflater.from(this).inflate(R.layout.activity_near_map_window1, null);
                TextView mapName = (TextView) view.findViewById(R.id.mapName);
                mapName.setText(entityNear.getData().get(i).getDiscount()+"");
                try {
                    Bitmap bitmap = convertViewToBitmap(view);
                    listMarker.get(i).setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The popup shows itself from its constructor; lv_Return only supplies the window
                // to attach to, and i selects the store.
                new PopupWindows(this, lv_Return, i); // 弹出框
            } else {
                    View view = LayoutInflater.from(this).inflate(R.layout.activity_near_map_window, null);
                    TextView mapName = (TextView) view.findViewById(R.id.mapName);
                    mapName.setText(entityNear.getData().get(i).getDiscount()+"");
                try {
                    Bitmap bitmap = convertViewToBitmap(view);
                    listMarker.get(i).setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // Centers on the clicked marker at zoom level 17 without animation, unlike the animated
        // fit in setUpMap.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(marker.getPosition(),17); // 设置中心点(点击的Marker) 并且缩放到17级
        aMap.moveCamera(update);
        // Returning false leaves the map's default marker-click handling to run after this method.
        return false;
    }

    /**
     * Measuring with UNSPECIFIED in both directions lets the view take its wrap size, and it must
     * be laid out at that size before the drawing cache can hold anything; the returned bitmap is
     * the view's own drawing cache.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();
        return view.getDrawingCache();
    }
    /**
     * 弹出框 (按摩店简介)
     * */
    public class PopupWindows extends PopupWindow{

        /**
         * Builds and immediately shows a full-screen popup for data item index; the caller keeps
         * no reference, so only the popup's own dismiss paths close it.
         */
        public PopupWindows(Context mContext, View parent, final int index) {

            super(mContext);
            final View view = View.inflate(mContext, R.layout.activity_map_popup_button, null); // 加载弹出框布局信息
            this.setAnimationStyle(R.style.take_photo_anim);
            this.setOutsideTouchable(true);
            // The root view gets only the touches the card does not consume, and an ACTION_UP
            // above the card's top dismisses the popup. For example, with pop_layout's top at 900
            // px, lifting at y=400 dismisses and lifting at y=1000 does not; every touch here is
            // consumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int height = view.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A non-null background lets outside touches dismiss the popup on older platform
            // versions, and focusable lets the back key close it.
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            // 显示PopupWindow
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            // 刷新状态
            this.update();



            ImageView logoImg; // 按摩店图标
            TextView storeName; // 按摩店名字
            StarBar starBar; // 评价（五星黄色图标）
            TextView storeConsume; // 消费信息
            TextView storeStyle; // 按摩店风格（闲适、休闲）
            TextView apart; // 距离
            LinearLayout pop_layout;

            // The views are filled after showAtLocation, which works because they belong to the
            // content view already shown.
            logoImg = (ImageView)view.findViewById(R.id.logoImg);
            storeName = (TextView)view.findViewById(R.id.storeName);
            starBar = (StarBar)view.findViewById(R.id.star_bar);
            storeConsume = (TextView)view.findViewById(R.id.storeConsume);
            storeStyle = (TextView)view.findViewById(R.id.storeStyle);
            apart = (TextView)view.findViewById(R.id.apart);
            pop_layout = (LinearLayout)view.findViewById(R.id.pop_layout);
            // 图片加载
            Glide.with(ActivityNearMap.this)
                    .load(Url.fileID + entityNear.getData().get(index).getLogoImg())
                    .centerCrop()
                    .placeholder(R.mipmap.head_photo)
                    .crossFade()
                    .into(logoImg);

            storeName.setText(entityNear.getData().get(index).getStoreName());
            // The score is parsed as an integer, so a value such as "4.5" throws
            // NumberFormatException.
            starBar.setStarMark(Integer.valueOf(entityNear.getData().get(index).getTotalScore()));
            // With a consumption of 88 this reads ￥88元 / 人, and a distance of 1.2 two lines below
            // reads 1.2km.
            storeConsume.setText("￥" + entityNear.getData().get(index).getStoreConsume()+ "元 / 人");
            storeStyle.setText(entityNear.getData().get(index).getStoreStyle());
            apart.setText(entityNear.getData().get(index).getApart()+"km");

            // Tapping the card opens the store details screen, passing the store's id as the
            // "storeId" extra.
            pop_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActivityNearMap.this, ActivityStoreDetails.class);
                    // getId() 的id为了取得按摩店信息,通过按摩店信息接口查询其他相关信息
                    intent.putExtra("storeId", entityNear.getData().get(index).getId());
                    startActivity(intent);
                }
            });
        }

    }

}
