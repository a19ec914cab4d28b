/*
 * Shows a list of nearby shops split into four category tabs, with pull-to-refresh, paging and a
 * map button. On creation it fetches the home categories with setSendTitle, which labels the tabs,
 * stores entityHome and then calls setSend for the current tab and page. setSend in turn calls
 * setSendTitle while entityHome has no data. Tab taps, the "fragment.near" broadcast, pull-down
 * and pull-up all end in setSend, sharing the pageNo and type fields as the current page and
 * category index. Page 1 builds a new adapter and later pages append into it, while a cursor image
 * slides under the chosen tab.
 */
package com.platform.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityHome;
import com.platform.entity.EntityNear;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.near.ActivityNearMap;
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

/**
 *  附近
 */
public class FragmentNear extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {

    /**
     * Root view inflated in onCreateView; findViews and initImageView look up their children from
     * it.
     */
    private View view;
    private ListView lv_listview;
    /**
     * Loading dialog shown while requests run and dismissed from the request callbacks.
     */
    private ActivityDialog dialog;
    private View all_view_no;
    private TextView tv_Delicious;
    private TextView tv_ktv;
    private TextView tv_Coffee;
    private TextView tv_Bar;
    private TextView tvContentNo;
    /**
     * Created with the fragment, registered in onCreateView and unregistered in onDestroyView.
     */
    private ReceiverVehicle receiverVehicle = new ReceiverVehicle();
    private ImageView cursor = null;
    /**
     * Index of the tab the cursor currently rests under, used as the start point of the next slide
     * animation.
     */
    private int current_index = 0;
    /**
     * Number of tabs; the screen width is divided by it to get one tab's width.
     */
    private static final int TAB_COUNT = 4;
    /**
     * Static, so it is shared by every instance and overwritten by each initImageView call;
     * lineWidth holds the slider bitmap's width in pixels and offset the left margin that centres
     * it in a tab.
     */
    private static int lineWidth = 0;
    private static int offset = 0;
    private BGARefreshLayout mRefreshLayout;
    private LinearLayout ll_near_map;
    private OkHttpHelper mHttpHelper = OkHttpHelper.getInstance();
    /**
     * Page last requested, starting at 1; reset to 1 by tab taps, pull-down and the broadcast, and
     * incremented by load-more.
     */
    private int pageNo = 1;
    /**
     * Index of the current tab, 0 to 3, also used as the index into the home category list.
     */
    private int type = 0;
    private FragmentNearAdapter mAdapter;
    /**
     * Starts empty, so getData() is null until setSendTitle gets a success reply; setSend checks
     * this to decide whether the categories must be fetched first.
     */
    private EntityHome entityHome = new EntityHome();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: findViews must run before initFresh, which uses mRefreshLayout. The tab
        // titles are fetched here only when the network is available at creation; otherwise the
        // first refresh or tab tap fetches them.
        view = inflater.inflate(R.layout.fragment_near, null);
        // Created before any request, since setSendTitle shows it in onBeforeRequest.
        dialog = new ActivityDialog(getActivity());
        setRegisterReceiver();
        findViews();
        initFresh();
        initImageView();

        if(!BaseActivity.isNetworkAvailable(getActivity())){
            new MyToast(getActivity(), "当前网络不通畅");
        }else{
            setSendTitle();
        }

        return view;
    }


    /**
     * Looks up the child views and makes this fragment the refresh delegate and the click listener
     * of the four tabs and the map button.
     */
    private void findViews(){
        all_view_no = view.findViewById(R.id.all_view_no);
        tvContentNo = (TextView) view.findViewById(R.id.tvContentNo);
        lv_listview = (ListView) view.findViewById(R.id.lv_listview);
        tv_Delicious = (TextView) view.findViewById(R.id.tv_Delicious);
        tv_ktv = (TextView) view.findViewById(R.id.tv_ktv);
        tv_Coffee = (TextView) view.findViewById(R.id.tv_Coffee);
        tv_Bar = (TextView) view.findViewById(R.id.tv_Bar);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_refresh);
        ll_near_map = (LinearLayout) view.findViewById(R.id.ll_near_map);

        mRefreshLayout.setDelegate(this);

        tv_Delicious.setOnClickListener(this);
        tv_ktv.setOnClickListener(this);
        tv_Coffee.setOnClickListener(this);
        tv_Bar.setOnClickListener(this);
        ll_near_map.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // pageNo is reset for every tab click. The map button keeps the pages already loaded.
        if(v.getId() != R.id.ll_near_map){
            pageNo = 1;
        }
        switch (v.getId()){
            case R.id.tv_Delicious:
                setGadget(0);
                type = 0;
                setSend(pageNo, type);
                break;
            case R.id.tv_ktv:
                setGadget(1);
                type = 1;
                setSend(pageNo, type);
                break;
            case R.id.tv_Coffee:
                setGadget(2);
                type = 2;
                setSend(pageNo, type);
                break;
            case R.id.tv_Bar:
                setGadget(3);
                type = 3;
                setSend(pageNo, type);
                break;
            // The current tab's category id is passed only when the categories have loaded and
            // contain index type; otherwise the map opens without one.
            case R.id.ll_near_map:
                Intent intent = new Intent(getActivity(), ActivityNearMap.class);
                if(entityHome.getData() != null && entityHome.getData().getHomeCategories() != null
                        && entityHome.getData().getHomeCategories().size() > type){
                    intent.putExtra("categoryId", "" + entityHome.getData().getHomeCategories().get(type).getId());
                }
                startActivity(intent);
                break;
        }
    }


    //附近页广播：切回第一个分类并刷新
    public class ReceiverVehicle extends BroadcastReceiver {
        /**
         * Does the same as tapping the first tab: highlight it, reset type and page to the first,
         * then request.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            setGadget(0);
            type = 0;
            pageNo = 1;
            setSend(pageNo, type);
        }
    }

    /**
     * Listens for the "fragment.near" action through the host activity; this runs on each
     * onCreateView, and the matching unregister in onDestroyView keeps it to one registration per
     * view.
     */
    private void setRegisterReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("fragment.near");
        getActivity().registerReceiver(receiverVehicle, myIntentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiverVehicle);
    }


    /**
     * Highlights the tab at index and greys the rest; the list order matches the index used by
     * onClick and type, 0 for the first tab through 3 for the last.
     */
    private void setGadget(int index){
        List<TextView> listText = new ArrayList<>();
        listText.add(tv_Delicious);
        listText.add(tv_ktv);
        listText.add(tv_Coffee);
        listText.add(tv_Bar);
        for(int i = 0 ; i < listText.size() ; i++){
            if(index == i){
                listText.get(index).setTextColor(getResources().getColor(R.color.cfc5534));
            }else{
                listText.get(i).setTextColor(getResources().getColor(R.color.c8e8e8e));
            }
        }
        // Runs after the colours change, while current_index still holds the old tab the animation
        // starts from.
        getAnimation(index);
    }


    /**
     * Places the cursor under the first tab; the slider bitmap is decoded only to read its width.
     * With a 1080 px screen and a 100 px bitmap, 1080 / 4 = 270 and (270 - 100) / 2 = 85, so the
     * cursor starts 85 px from the left, centred in the first 270 px tab.
     */
    private void initImageView() {
        cursor = (ImageView) view.findViewById(R.id.cursor);
        lineWidth = BitmapFactory.decodeResource(getResources(), R.mipmap.classify_slider).getWidth();// 获取图片宽度

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        Matrix matrix = new Matrix();
        offset = (int) ((screenW / (float) TAB_COUNT - lineWidth) / 2);// 计算偏移量
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
    }


    private void getAnimation(int index){
        // Width of one tab; with the numbers above, 85 * 2 + 100 = 270, which equals screenW /
        // TAB_COUNT up to the rounding of offset.
        int one = offset * 2 + lineWidth;// 移动1个tab的偏移量
        // Slides from the old tab's position to the new one; moving from tab 0 to tab 2 animates
        // from 0 to 540 px. Because fill-after keeps the last frame, the cursor rests at
        // current_index * one, which is where the next animation begins.
        Animation animation = new TranslateAnimation(current_index * one, one * index, 0, 0);
        animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
        animation.setDuration(500);// 动画持续时间，单位为毫秒
        cursor.startAnimation(animation);
        // Saved so the next call starts from where the cursor now rests.
        current_index = index;
    }


    /**
     * Configures the pull-down header; must run after findViews, since it uses mRefreshLayout.
     */
    private void initFresh() {
        // 为BGARefreshLayout设置代理
        mRefreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(getActivity(), true);
        // 设置下拉刷新图片
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refresh_down);
        // 设置释放过程动画
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.all_refresh);
        // 设置正在刷新动画
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.all_refresh_load);
        meiTuanRefreshViewHolder.setPullDistanceScale(1.5f);
        meiTuanRefreshViewHolder.setSpringDistanceScale(3f);
        meiTuanRefreshViewHolder.setTopAnimDuration(150);
        // The header style takes effect only once the configured holder is set on the layout.
        mRefreshLayout.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }


    //下拉刷新
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The posted runnable runs after this callback returns. setSend only starts an
        // asynchronous request, so endRefreshing runs as soon as it is sent rather than when the
        // response arrives.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                pageNo = 1;
                setSend(pageNo, type);
                mRefreshLayout.endRefreshing();
            }
        });
    }

    //上拉加载更多
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // pageNo is raised before the request, so the first load-more after a reset asks for page
        // 2; onSuccess appends that page only if the tab has not changed meanwhile.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                pageNo++;
                setSend(pageNo, type);
                mRefreshLayout.endLoadingMore();
            }
        });
        // Returning true goes with the endLoadingMore call made in the posted runnable.
        return true;
    }


    /**
     * The parameter pageNo shadows the field. Nothing is sent until setSendTitle has stored
     * entityHome. While data is null the call asks setSendTitle for it, which then calls back here;
     * while categories are null it shows a toast instead.
     */
    private void setSend(final int pageNo, final int index){
        if(entityHome.getData() == null){
            setSendTitle();
            return;
        }
        if(entityHome.getData().getHomeCategories() == null){
            new MyToast(getActivity(), "正在定位请稍后刷新");
            return;
        }
        Map<String, String> map = new HashMap<>();
        // When the category list is shorter than index, the request is sent without a categoryId.
        if(entityHome.getData().getHomeCategories().size() > index){
            map.put("categoryId", "" + entityHome.getData().getHomeCategories().get(index).getId());
        }
        // Coordinates are sent as MyApplication holds them; the city falls back to a fixed name
        // when none is selected.
        map.put("page", "" + pageNo);
        map.put("mobileLon", MyApplication.mobileLon);
        map.put("mobileLat", MyApplication.mobileLat);
        if(!TextUtils.isEmpty(MyApplication.selectedCity)){
            map.put("city", MyApplication.selectedCity);
        }else{
            map.put("city", "深圳");
        }
        mHttpHelper.post(Url.getNearbyShopUrl, map, new OkHttpBaseCallback<EntityNear>() {
            @Override
            public void onBeforeRequest(Request request) {
                // Uses the parameter pageNo, so the dialog shows only for a first page and
                // load-more requests run without it.
                if(pageNo == 1){
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // Each end callback dismisses the dialog, so it closes whichever path the helper
                // takes.
                dialog.dismiss();
            }

            @Override
            public void onResponse(Response response) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(Response response, EntityNear entityNear) {
                // "11" is handled as success. Page 1 toggles the empty-state view and rebuilds the
                // list, while later pages are appended only if an adapter already exists and the
                // tab asked for is still the current one.
                if("11".equals(entityNear.getCode())){
                    if(pageNo == 1){
                        if(entityNear.getData() != null && entityNear.getData().size() >= 1){
                            all_view_no.setVisibility(View.GONE);
                        }else{
                            tvContentNo.setText("暂无附近商家");
                            all_view_no.setVisibility(View.VISIBLE);
                        }
                        initListView(entityNear);
                    }else{
                        // index is the tab this request was made for. If load-more started on tab
                        // 1 and the user then taps tab 2, type becomes 2 and the late page is
                        // dropped.
                        if(mAdapter != null && index == type){
                            mAdapter.addItme(entityNear);
                        }
                    }
                }else if("12".equals(entityNear.getCode())){
                    // Requests page 1 of category index 0 again, leaving type and the highlighted
                    // tab unchanged.
                    setSend(1, 0);
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                dialog.dismiss();
            }
        });
    }


    private void setSendTitle(){
        // Posts an empty parameter map; the reply supplies the categories in tab order.
        mHttpHelper.post(Url.homeDataUrl, new HashMap<String, String>(), new OkHttpBaseCallback<EntityHome>() {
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
            public void onSuccess(Response response, EntityHome entity) {
                // Only code "11" stores the entity; any other code shows the server message and
                // leaves entityHome as it was.
                if("11".equals(entity.getCode())){
                    entityHome = entity;
                    if(entity.getData().getHomeCategories() != null){
                        // Only indexes 0 to 3 map to a tab, so extra categories get no label, and
                        // with fewer than four the remaining tabs keep their layout text.
                        for(int i = 0 ; i < entity.getData().getHomeCategories().size() ; i++){
                            if(i == 0){
                                tv_Delicious.setText(entity.getData().getHomeCategories().get(i).getCategory());
                            }
                            if(i == 1){
                                tv_ktv.setText(entity.getData().getHomeCategories().get(i).getCategory());
                            }
                            if(i == 2){
                                tv_Coffee.setText(entity.getData().getHomeCategories().get(i).getCategory());
                            }
                            if(i == 3){
                                tv_Bar.setText(entity.getData().getHomeCategories().get(i).getCategory());
                            }
                        }
                    }
                    // Uses the pageNo field, which is 1 on first creation, and the current tab,
                    // which is category index 0 on first creation.
                    setSend(pageNo, type);
                }else{
                    new MyToast(getActivity(), entity.getMessage());
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                dialog.dismiss();
            }
        });
    }


    /**
     * A new adapter is built for every first page, so pull-down or a tab switch replaces the
     * previous list instead of appending to it.
     */
    private void initListView(final EntityNear entityNear){
        mAdapter = new FragmentNearAdapter(entityNear);
        lv_listview.setAdapter(mAdapter);

        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener holds this first-page entity, and addItme appends into its data
                // list, so positions on later pages still resolve to the right store.
                if(entityNear.getData() != null){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActivityStoreDetails.class);
                    intent.putExtra("storeId", entityNear.getData().get(position).getId());
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Adapter over one EntityNear whose data list grows as further pages arrive.
     */
    class FragmentNearAdapter extends BaseAdapter {
        private EntityNear entityNear;

        public FragmentNearAdapter(EntityNear entityNear){
            this.entityNear = entityNear;
        }

        /**
         * Pages with null data are skipped; notifyDataSetChanged makes the ListView read the count
         * and rows again.
         */
        public void addItme(EntityNear entityNear){
            if(entityNear.getData() != null){
                this.entityNear.getData().addAll(entityNear.getData());
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Null data counts as an empty list, so a first page without data shows no rows.
            if(entityNear.getData() != null){
                return entityNear.getData().size();
            }else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return entityNear.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView = null;
            // A new row inflates its layout once and keeps its child views in a HolderView tag, so
            // recycled rows skip the lookups.
            if(convertView == null){
                holderView = new HolderView();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_near_adapter, null);
                holderView.logoImg = (ImageView) convertView.findViewById(R.id.logoImg);
                holderView.storeName = (TextView) convertView.findViewById(R.id.storeName);
                holderView.storeConsume = (TextView) convertView.findViewById(R.id.storeConsume);
                holderView.apart = (TextView) convertView.findViewById(R.id.apart);
                holderView.discount = (TextView) convertView.findViewById(R.id.discount);
                holderView.orderNum = (TextView) convertView.findViewById(R.id.orderNum);
                holderView.activity = (TextView) convertView.findViewById(R.id.activity);
                holderView.storeStyle = (TextView) convertView.findViewById(R.id.storeStyle);
                holderView.star_bar = (StarBar) convertView.findViewById(R.id.star_bar);
                holderView.ll_activity = (LinearLayout) convertView.findViewById(R.id.ll_activity);
                holderView.v_view = convertView.findViewById(R.id.v_view);
                convertView.setTag(holderView);
            }else{
                holderView = (HolderView) convertView.getTag();
            }

            String url = entityNear.getData().get(position).getLogoImg();
            // The logo path is appended to Url.fileID; the placeholder shows until the image
            // loads.
            Glide.with(getActivity()).load(Url.fileID+ url).centerCrop().placeholder(R.mipmap.head_photo).crossFade().into(holderView.logoImg);

            if(!TextUtils.isEmpty(entityNear.getData().get(position).getStoreName())){
                holderView.storeName.setText(entityNear.getData().get(position).getStoreName());
            }else{
                // Recycled rows can still show an earlier store's text, so each field is set on
                // both branches.
                holderView.storeName.setText("");
            }

            if(!TextUtils.isEmpty(entityNear.getData().get(position).getStoreStyle())){
                holderView.storeStyle.setText(entityNear.getData().get(position).getStoreStyle());
            }else{
                holderView.storeStyle.setText("");
            }

            // The distance is shown as received, followed by "km".
            holderView.apart.setText(entityNear.getData().get(position).getApart() + "km");

            holderView.discount.setText(entityNear.getData().get(position).getDiscount() + "");

            if(!TextUtils.isEmpty(entityNear.getData().get(position).getOrderNum())){
                holderView.orderNum.setText("已售 " + entityNear.getData().get(position).getOrderNum());
            }else{
                holderView.orderNum.setText("已售 0");
            }

            // The activity line and its v_view are shown or hidden together.
            if(!TextUtils.isEmpty(entityNear.getData().get(position).getActivity())){
                holderView.activity.setText(entityNear.getData().get(position).getActivity());
                holderView.ll_activity.setVisibility(View.VISIBLE);
                holderView.v_view.setVisibility(View.VISIBLE);
            }else{
                holderView.activity.setText("");
                holderView.ll_activity.setVisibility(View.GONE);
                holderView.v_view.setVisibility(View.GONE);
            }

            // totalScore is parsed as an integer star mark; an empty value gives 0 stars.
            if(!TextUtils.isEmpty(entityNear.getData().get(position).getTotalScore())){
                holderView.star_bar.setStarMark(Integer.valueOf(entityNear.getData().get(position).getTotalScore()));
            }else{
                holderView.star_bar.setStarMark(0);
            }

            // An empty spend value is shown as 0 per person.
            if(!TextUtils.isEmpty(entityNear.getData().get(position).getStoreConsume())){
                holderView.storeConsume.setText("￥" + entityNear.getData().get(position).getStoreConsume() + " / 人");
            }else{
                holderView.storeConsume.setText("￥0 / 人");
            }

            return convertView;
        }

        /**
         * Child views of one row, stored as that row's tag by getView.
         */
        class HolderView{
            ImageView logoImg;
            TextView storeName;
            TextView storeConsume;
            TextView apart;
            TextView discount;
            TextView orderNum;
            TextView activity;
            TextView storeStyle;
            StarBar star_bar;
            LinearLayout ll_activity;
            View v_view;
        }
    }





}
