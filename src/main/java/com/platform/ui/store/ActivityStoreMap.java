/*
 * Shows one store on an AMap map. The store name, address and coordinates come in as Intent
 * extras, and the coordinates are converted and marked with an open info window. The camera is
 * then centred on the marker at zoom 16. The MapView is created in onCreate, and each later
 * lifecycle callback of the activity is passed on to it so the map view can run, pause, free and
 * restore itself.
 */
package com.platform.ui.store;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;

/*商家在地图上的位置*/
public class ActivityStoreMap extends BaseActivity {
    private MapView mapView; // 地图控件
    private LinearLayout ll_back;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_map);
        MyApplication.getInstance().addActivity(this);
        String storeName = getIntent().getStringExtra("store_name"); // 商家名称
        String storeAddress = getIntent().getStringExtra("storeAddredd"); // 商家地址
        // Latitude and longitude arrive as strings, and Double.valueOf throws if either extra is
        // missing or is not a number, so the screen cannot open without both.
        LatLng latLng = new LatLng(Double.valueOf(getIntent().getStringExtra("latitude")),
                Double.valueOf(getIntent().getStringExtra("longitude")));
        // 与附近地图相同，把GPS坐标转换为地图坐标
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(latLng);
        latLng = converter.convert();

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mapView = (MapView) findViewById(R.id.map_view);
        tv_title.setText(storeName);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Forwards the saved state so the map can restore itself after the activity is recreated;
        // getMap is called only after this.
        mapView.onCreate(savedInstanceState);
        AMap aMap = mapView.getMap();
        // showInfoWindow opens the bubble with the name and address at once, so the user does not
        // have to tap the marker first.
        aMap.addMarker(new MarkerOptions().position(latLng).title(storeName).snippet(storeAddress)).showInfoWindow();
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
