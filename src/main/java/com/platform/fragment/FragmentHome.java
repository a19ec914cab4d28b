package com.platform.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityHome;
import com.platform.entity.EntityHomeRecommend;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.location.ActivityLocation;
import com.platform.ui.login.ActivityLogin;
import com.platform.ui.qrcode.ActivityQrCode;
import com.platform.ui.search.AcivitySearchinFragHome;
import com.platform.ui.store.ActivityStoreDetails;
import com.platform.ui.store.ActivityStoreList;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.HorizontalListView;
import com.platform.widget.MyDate;
import com.platform.widget.MyGridView;
import com.platform.widget.MyToast;
import com.platform.widget.StarBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Home tab that shows a banner, a category grid, a booking header and a paged list of recommended
 * stores. The stores load through pull-to-load-more, and the home data reloads through
 * pull-to-refresh.
 */
public class FragmentHome extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, OnItemClickListener,View.OnClickListener {
    private View view;
    private ListView mListView;
    private BGARefreshLayout mRefreshLayout;
    private FragmentHomeAdapter mAdapter;
    private View headerView;
    private RollPagerView mRollViewPager;
    private GridViewAdapter gAdapter;
    private MyGridView dv_gridView;
    private Button reservation;
    private LinearLayout ll_Choice;
    private TextView tv_title;
    private TextView tv_date;
    private TextView tv_Number;
    private String categoryId;
    private String strDate;
    private RelativeLayout rl_top_tab;
    private LinearLayout home_search;
    private LinearLayout ll_QRcode;
    private LinearLayout ll_about1;
    private View topTabBack;


    private ActivityDialog dialog;
    private final int DISTANCE = 500;

    private OkHttpHelper mHttpHelper = OkHttpHelper.getInstance();

    private int pageNo = 0;
    private EntityHome entityHome = new EntityHome();
    private String str_number = "1";
    private TextView city;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, null);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        dialog = new ActivityDialog(getActivity());
        findViews();
        setListeners();
        initFresh();
        // The header must exist before setSend, because setDataAdapter writes into tv_title,
        // tv_date and dv_gridView, which all live in the header.
        initHeadView();
        // With no network the fragment returns before the first request. Pull-to-refresh sends
        // it once the network is back.
        if(!BaseActivity.isNetworkAvailable(getActivity())){
            new MyToast(getActivity(),"当前网络不通畅");
            return view;
        }
        setSend();
        return view;
    }

    private void findViews(){

        mListView = (ListView) view.findViewById(R.id.lv_listview);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_refresh);
        rl_top_tab = (RelativeLayout) view.findViewById(R.id.rl_top_tab);
        topTabBack = view.findViewById(R.id.topTabBack);
        home_search = (LinearLayout) view.findViewById(R.id.home_search);
        ll_QRcode = (LinearLayout) view.findViewById(R.id.ll_QRcode);
        ll_about1 = (LinearLayout) view.findViewById(R.id.ll_about1);
        city = (TextView) view.findViewById(R.id.city);
        if(!TextUtils.isEmpty(MyApplication.city)){
            // Drops the last character of the stored city name before showing it. A name of length
            // n is shown as its first n - 1 characters. The text shown here is also what
            // setSendStore sends as the "city" parameter.
            String strName = MyApplication.city.substring(0, MyApplication.city.length()-1);
            city.setText(strName);
        }else{
            // Fixed default city label used when no city is stored. It is also sent as the request
            // city.
            city.setText("深圳");
        }
    }


    private void setListeners(){
        ll_about1.setOnClickListener(this);
        ll_QRcode.setOnClickListener(this);
        home_search.setOnClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int scrollY = 0;
                // Only position 0 is the header, so only its offset gives a meaningful partial
                // scroll distance.
                if (firstVisibleItem == 0) {
                    // getChildAt(0) can be null while the list is still empty or laying out,
                    // leaving scrollY at 0 and the bar fully transparent.
                    View firstVisibleItemView = mListView.getChildAt(0);
                    if (null != firstVisibleItemView) {
                        scrollY = 0 - firstVisibleItemView.getTop();
                    }
                } else {
                    scrollY = DISTANCE;
                }

                // The header fades in over the first 500 px of scrolling. If the first row's top
                // is at -250, scrollY is 250 and alpha is 0.5. Once any later row is first,
                // scrollY is pinned to DISTANCE, so alpha is 1.0.
                float alpha = 1.0f * scrollY / DISTANCE;
                // Values above 1 (header scrolled more than DISTANCE) are never applied, so the
                // bar keeps the last alpha it was given.
                if(alpha>=0.0f && alpha<=1.0f) {
                    topTabBack.setAlpha(alpha);
                    topTabBack.setBackgroundResource(R.mipmap.app_top_bgcolour);
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_QRcode:
                // The QR screen is opened only when the login result, its data and its tcode are
                // all present. Otherwise the user is sent to login.
                if(MyApplication.entityReturn== null){
                    startActivity(new Intent(getActivity(),ActivityLogin.class));
                }else if(MyApplication.entityReturn.getData()== null){
                    startActivity(new Intent(getActivity(),ActivityLogin.class));
                }else if(MyApplication.entityReturn.getData().getTcode() == null){
                    startActivity(new Intent(getActivity(),ActivityLogin.class));
                }else{
                    startActivity(new Intent(getActivity(),ActivityQrCode.class));
                }
            break;
            case R.id.ll_about1:
                Intent intent1 = new Intent(getActivity(), ActivityLocation.class);
                // Request code 0 is matched in onActivityResult to pick up the chosen location.
                startActivityForResult(intent1, 0);
                break;
            case R.id.home_search:
                Intent intent = new Intent(getActivity(), AcivitySearchinFragHome.class);
                intent.putExtra("categoryName", tv_title.getText().toString());
                intent.putExtra("tv_date", tv_date.getText().toString());
                intent.putExtra("strDate", strDate);
                // The search screen receives the same labels, the raw date and the party size that
                // the store list gets.
                intent.putExtra("tv_Number", str_number);
                intent.putExtra("nextType","1");
                startActivity(intent);
                break;
        }
    }




    private void setSend(){
        Map<String, String> map = new HashMap<>();
        mHttpHelper.post(Url.homeDataUrl, map, new OkHttpBaseCallback<EntityHome>() {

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
                // The dialog is dismissed on every outcome path, including both onResponse and
                // onSuccess for a successful call.
                dialog.dismiss();
            }

            @Override
            public void onSuccess(Response response, EntityHome entity) {
                // "11" is the only code treated as success. Any other code shows the server
                // message and keeps the previous entityHome.
                if ("11".equals(entity.getCode())) {
                    // The field must be assigned before setDataAdapter, which reads week dates
                    // from entityHome rather than from its argument.
                    entityHome = entity;
                    MyApplication.entityHome = entity;
                    setDataAdapter(entity);
                } else {
                    new MyToast(getActivity(),entity.getMessage());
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
     * The parameter shadows the field of the same name, so the callback below sees the page that
     * was requested, not the current field value.
     */
    private void setSendStore(final int pageNo){

        // No request is made until a device location is known. Load-more then silently does
        // nothing.
        if(MyApplication.mobileLat!=null &&MyApplication.mobileLon!=null) {
            Map<String, String> map = new HashMap<>();
            map.put("page", "" + pageNo);
            map.put("mobileLon", MyApplication.mobileLon);
            map.put("mobileLat", MyApplication.mobileLat);
            map.put("city", city.getText().toString());
            mHttpHelper.post(Url.recommendStoreUrl, map, new OkHttpBaseCallback<EntityHomeRecommend>() {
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
                public void onSuccess(Response response, EntityHomeRecommend recommend) {
                    if ("11".equals(recommend.getCode())) {
                        // Page 1 replaces the whole list with a fresh adapter. Later pages are
                        // appended to the current adapter. An empty page changes nothing.
                        if (pageNo == 1) {
                            if (recommend.getData().size() > 0)
                                initListView(recommend);
                        } else {
                            if (mAdapter != null) {
                                if (recommend.getData().size() > 0)
                                    mAdapter.addItme(recommend);
                            }
                        }
                    } else if ("12".equals(recommend.getCode())) {
                        setSendStore(1);
                    }
                }

                @Override
                public void onError(Response response, int code, Exception e) {

                }
            });
        }
    }


        private void setDataAdapter(EntityHome entity){

            // The first category becomes the default selection shown in the header and used for
            // the reservation button.
            if(entity.getData().getHomeCategories()!=null && entity.getData().getHomeCategories().size() >= 1){
                tv_title.setText(entity.getData().getHomeCategories().get(0).getCategory());
                // categoryId is kept as a string for the Bundle extras. It is built by
                // concatenation, so a numeric id 7 becomes "7".
                categoryId = ""+entity.getData().getHomeCategories().get(0).getId();
                if(entityHome.getData().getWeekDate()!= null){
                    String strNowTime = null;
                    if(entityHome.getData().getWeekDate().size()>0){
                        String dates = entityHome.getData().getWeekDate().get(0).getDate();
                        if(!TextUtils.isEmpty(dates)){
                            Date dateTime = MyDate.setDate(dates);
                            String dateShow = MyDate.setDateMMDD(dateTime);
                            if(!TextUtils.isEmpty(dateShow)){
                                strNowTime = dateShow;
                            }
                        }
                        String week = entityHome.getData().getWeekDate().get(0).getWeek();
                        if(!TextUtils.isEmpty(week)){
                            tv_date.setText(strNowTime +"  "+week);
                        }

                        // strDate keeps the raw server date, while tv_date shows the reformatted
                        // month/day text plus the weekday.
                        strDate = dates;
                    }
                }
            }

            if(mRollViewPager!=null)
                mRollViewPager.setAdapter(new LoopImageAdapter(mRollViewPager,entity));
            gAdapter = new GridViewAdapter(entity);
            dv_gridView.setAdapter(gAdapter);
            dv_gridView.setOnItemClickListener(this);

        // The week dates are published globally so other screens can reuse them without a second
        // request.
        if(entityHome.getData().getWeekDate()!= null){
            MyApplication.weekDate = new ArrayList<>();
            MyApplication.weekDate= entityHome.getData().getWeekDate();
        }

            // Every home reload replaces the recommended list with an empty adapter. Rows only
            // come back after the next load-more fetches page 1.
            mAdapter = new FragmentHomeAdapter(new EntityHomeRecommend());
            mListView.setAdapter(mAdapter);
    }


    private void initFresh(){
        mRefreshLayout.setDelegate(this);
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(getActivity(), true);
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refresh_down);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.all_refresh);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.all_refresh_load);
        // The pull and spring distances are scaled from the refresh header's height, so larger
        // values require a longer pull.
        meiTuanRefreshViewHolder.setPullDistanceScale(1.5f);
        meiTuanRefreshViewHolder.setSpringDistanceScale(3f);
        meiTuanRefreshViewHolder.setTopAnimDuration(150);
        mRefreshLayout.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }

    private void initHeadView(){
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_header, null);
        reservation = (Button) headerView.findViewById(R.id.reservation);
        dv_gridView = (MyGridView) headerView.findViewById(R.id.dv_gridView);
        ll_Choice = (LinearLayout) headerView.findViewById(R.id.ll_Choice);
        tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_date = (TextView) headerView.findViewById(R.id.tv_date);
        tv_Number = (TextView) headerView.findViewById(R.id.tv_Number);
        initLoopImage();
        // The header is added before any adapter is set. Because of this, list positions are
        // shifted by one everywhere below.
        mListView.addHeaderView(headerView);

        ll_Choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PopupWindows(getActivity(), ll_Choice);
            }
        });

        reservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityStoreList.class);
                Bundle bundle = new Bundle();
                bundle.putString("categoryId", ""+categoryId);
                bundle.putString("categoryName", tv_title.getText().toString());
                bundle.putString("tv_date", tv_date.getText().toString());
                bundle.putString("strDate", strDate);
                bundle.putString("tv_Number", str_number);
                // "001" is passed as the window value by both the reservation button and the
                // popup's OK button.
                bundle.putString("window", "001");
                bundle.putSerializable("entityHome", entityHome);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }


    private void initListView(final EntityHomeRecommend entityHomeRecommend){
        if(entityHomeRecommend.getData()!=null) {
            mAdapter = new FragmentHomeAdapter(entityHomeRecommend);
            mListView.setAdapter(mAdapter);
            // Position 0 is the header, so selecting 1 scrolls the list to the first store row.
            mListView.setSelection(1);
            mListView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (entityHomeRecommend.getData() != null) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ActivityStoreDetails.class);
                        // The header takes position 0, so list position p maps to store index p -
                        // 1.
                        intent.putExtra("storeId", entityHomeRecommend.getData().get(position - 1).getId());
                        startActivity(intent);
                    }
                }
            });
        }
    }



    private void initLoopImage(){
        mRollViewPager = (RollPagerView)headerView.findViewById(R.id.roll_view_pager);
        mRollViewPager.setPlayDelay(2000);
        mRollViewPager.setAnimationDurtion(500);
        mRollViewPager.setHintView(new ColorPointHintView(getActivity(),getResources().getColor(R.color.cfc5534), Color.WHITE));
    }

    /**
     * List adapter for recommended stores. Rows start below the list header, so list position =
     * data index + 1.
     */
    class FragmentHomeAdapter extends BaseAdapter {
        private EntityHomeRecommend entityHomeRecommend;
        public FragmentHomeAdapter(EntityHomeRecommend entityHomeRecommend){
            this.entityHomeRecommend= entityHomeRecommend;
        }

        /**
         * The new page is appended into the list held by the current data object. If that object
         * has no list yet, the incoming page is adopted as a whole.
         */
        public void addItme(EntityHomeRecommend entity){
            if(entity.getData()!=null && entity.getData().size() > 0) {
                if (entityHomeRecommend.getData() != null) {
                    entityHomeRecommend.getData().addAll(entity.getData());
                } else {
                    entityHomeRecommend = entity;
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows. This lets the empty placeholder adapter from
            // setDataAdapter show only the header.
            return entityHomeRecommend.getData()!=null?entityHomeRecommend.getData().size():0;
        }

        @Override
        public Object getItem(int position) {
            return entityHomeRecommend.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            if(convertView == null){
                holderView = new HolderView();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_adapter,null);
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

            String url = entityHomeRecommend.getData().get(position).getLogoImg();
            // The image is only loaded when a path exists. Paths are relative and are prefixed
            // with Url.fileID.
            if(!TextUtils.isEmpty(url)) {
                Glide.with(getActivity())
                        .load(Url.fileID+url)
                        .centerCrop()
                        .placeholder(R.mipmap.head_photo)
                        .crossFade()
                        .into(holderView.logoImg);
            }

            if(!TextUtils.isEmpty(entityHomeRecommend.getData().get(position).getStoreName())){
                holderView.storeName.setText(entityHomeRecommend.getData().get(position).getStoreName());
            }else{
                // Every text field is written on every bind so recycled rows never keep another
                // store's values. Missing numbers show as 0.
                holderView.storeName.setText("");
            }

            if(!TextUtils.isEmpty(entityHomeRecommend.getData().get(position).getStoreStyle())){
                holderView.storeStyle.setText(entityHomeRecommend.getData().get(position).getStoreStyle());
            }else{
                holderView.storeStyle.setText("");
            }

            // Distance is shown as the raw value with "km" appended, so 1.2 shows as "1.2km".
            holderView.apart.setText(entityHomeRecommend.getData().get(position).getApart()+ "km");

            if(!TextUtils.isEmpty(entityHomeRecommend.getData().get(position).getDiscount())){
                holderView.discount.setText(entityHomeRecommend.getData().get(position).getDiscount());
            }else{
                holderView.discount.setText("0");
            }

            if(!TextUtils.isEmpty(entityHomeRecommend.getData().get(position).getOrderNum())){
                holderView.orderNum.setText("已售 "+entityHomeRecommend.getData().get(position).getOrderNum());
            }else{
                holderView.orderNum.setText("已售 0");
            }


            // The activity block and its divider are shown or hidden together, depending on
            // whether the store has activity text.
            if(!TextUtils.isEmpty(entityHomeRecommend.getData().get(position).getActivity())){
                holderView.activity.setText(entityHomeRecommend.getData().get(position).getActivity());
                holderView.ll_activity.setVisibility(View.VISIBLE);
                holderView.v_view.setVisibility(View.VISIBLE);
            }else{
                holderView.activity.setText("");
                holderView.ll_activity.setVisibility(View.GONE);
                holderView.v_view.setVisibility(View.GONE);
            }

            // Negative scores are not drawn, so the star bar keeps whatever it last showed.
            if(entityHomeRecommend.getData().get(position).getTotalScore()>=0){
                holderView.star_bar.setStarMark(entityHomeRecommend.getData().get(position).getTotalScore());
            }

            if(!TextUtils.isEmpty(entityHomeRecommend.getData().get(position).getStoreConsume())){
                holderView.storeConsume.setText("￥"+entityHomeRecommend.getData().get(position).getStoreConsume()+" / 人");
            }else{
                holderView.storeConsume.setText("￥0 / 人");
            }
            return convertView;
        }

        class HolderView{
            ImageView logoImg;
            TextView storeName;
            TextView storeStyle;
            TextView apart;
            TextView discount;
            TextView orderNum;
            TextView activity;
            StarBar star_bar;
            TextView storeConsume;
            LinearLayout ll_activity;
            View v_view;
        }
    }


    /**
     * Grid adapter over the home categories. It holds the data object it was built with until
     * setDataAdapter replaces it.
     */
    class GridViewAdapter extends BaseAdapter {
        EntityHome entityHome;

        public GridViewAdapter(EntityHome entityHome) {
            this.entityHome = entityHome;
        }

        @Override
        public int getCount() {
            // A null category list gives an empty grid rather than an exception.
            return entityHome.getData().getHomeCategories()!=null?entityHome.getData().getHomeCategories().size():0;
        }

        @Override
        public Object getItem(int position) {
            return entityHome.getData().getHomeCategories().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            if(convertView == null){
                holderView = new HolderView();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.home_grid_view_adapter,null);
                holderView.function_Name = (TextView) convertView.findViewById(R.id.functionName);
                holderView.function_Content = (TextView) convertView.findViewById(R.id.functionContent);
                holderView.function_Image = (ImageView) convertView.findViewById(R.id.functionImage);
                convertView.setTag(holderView);
            }else{
                holderView = (HolderView) convertView.getTag();
            }
            String category = entityHome.getData().getHomeCategories().get(position).getCategory();

            if(!TextUtils.isEmpty(category)) {
                holderView.function_Name.setText(category);
            }else{
                holderView.function_Name.setText("");
            }

            String content = entityHome.getData().getHomeCategories().get(position).getCategoryDesc();

            if(!TextUtils.isEmpty(content)) {
                holderView.function_Content.setText(content);
            }else{
                holderView.function_Content.setText("");
            }

            String url = entityHome.getData().getHomeCategories().get(position).getCategoryImg();
            if(!TextUtils.isEmpty(url)) {
                Glide.with(getActivity())
                        .load(Url.fileID+url)
                        .centerCrop()
                        .placeholder(R.mipmap.head_photo)
                        .crossFade()
                        .into(holderView.function_Image);
            }
            return convertView;
        }

        class HolderView{

            TextView function_Name;
            TextView function_Content;
            ImageView function_Image;
        }
    }


    /**
     * 自定义轮播图的资源
     */
    class LoopImageAdapter extends LoopPagerAdapter {
        EntityHome entityHome;
        public LoopImageAdapter(RollPagerView viewPager,EntityHome entityHome) {
            super(viewPager);
            this.entityHome= entityHome;
        }

        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            // With no image list the page is an empty ImageView, still sized to fill the pager.
            if(entityHome.getData().getHomeImgs()!=null) {
                String url = entityHome.getData().getHomeImgs().get(position).getImgUrl();
                if(!TextUtils.isEmpty(url)) {
                    Glide.with(getActivity())
                            .load(Url.fileID+url)
                            .centerCrop()
                            .placeholder(R.mipmap.head_photo)
                            .crossFade()
                            .into(view);
                }
            }
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public int getRealCount() {
            // getRealCount is the true number of banner images. LoopPagerAdapter wraps positions
            // into 0..getRealCount()-1 before calling getView.
            return entityHome.getData().getHomeImgs()!=null?entityHome.getData().getHomeImgs().size():0;
        }
    }



    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Posting defers the work until after the delegate callback has returned to the refresh
        // layout.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Resetting to 0 makes the next load-more request page 1, which replaces the list
                // instead of appending.
                pageNo = 0;
                setSend();
                // Refreshing ends as soon as the request is queued, not when the response arrives.
                mRefreshLayout.endRefreshing();
            }
        });

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // pageNo starts at 0, so the first load-more asks for page 1. Each later one asks
                // for the next page. It stays put while no location is known, as no request is made.
                if(MyApplication.mobileLat!=null &&MyApplication.mobileLon!=null)
                    pageNo ++;
                setSendStore(pageNo);
                mRefreshLayout.endLoadingMore();
            }
        });

        // Returning true tells the refresh layout that this fragment handles load-more itself.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid has no header, so the click position indexes the category list directly.
        if(entityHome!= null && entityHome.getData()!= null && entityHome.getData().getHomeCategories()!=null){
            Intent intent = new Intent(getActivity(), ActivityStoreList.class);
            Bundle bundle = new Bundle();
            bundle.putString("categoryId", ""+entityHome.getData().getHomeCategories().get(position).getId());
            if(!TextUtils.isEmpty(entityHome.getData().getHomeCategories().get(position).getCategory()))
                bundle.putString("categoryName", entityHome.getData().getHomeCategories().get(position).getCategory());
            bundle.putString("tv_date", tv_date.getText().toString());
            bundle.putString("strDate", strDate);
            bundle.putString("tv_Number", str_number);
            bundle.putSerializable("entityHome", entityHome);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Bottom sheet for picking a category, a day and a party size. It shows itself as soon as it
     * is constructed.
     */
    public class PopupWindows extends PopupWindow {
        Context context;
        View parent;
        View view;
        int number = 1;
        TextView stype_title;
        TextView nowTime;
        Button ok;
        Button cancel;
        TextView tv_number_sum;
        LinearLayout ll_home_number_up;
        LinearLayout ll_home_number_down;
        HorizontalStypeAdapter sAdapter;
        HorizontalDateAdapter dAdapter;
        HorizontalListView horizontal_date_listview;
        HorizontalListView horizontal_style_listview;

        public PopupWindows(Context context, View parent) {
            super(context);
            this.parent = parent;
            this.context = context;
            initViews();
        }

        private void initViews() {
            view = View.inflate(context,
                    R.layout.activity_store_popup_windows, null);
            this.setAnimationStyle(R.style.take_photo_anim);
            this.setOutsideTouchable(true);
            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    // Releasing a touch above the top of the ll_popup panel dismisses the window.
                    // Touches inside the panel are consumed and do nothing here.
                    int height = view.findViewById(R.id.ll_popup).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

            // -1 is MATCH_PARENT, so the window covers the whole screen and the area above the
            // panel receives the touches handled above.
            this.setWidth(-1);
            this.setHeight(-1);

            // A background drawable is set so that outside touches and the back key can dismiss
            // the PopupWindow.
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            // 底部弹出
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            this.update();
            horizontal_date_listview = (HorizontalListView) view.findViewById(R.id.horizontal_date_listview);
            horizontal_style_listview = (HorizontalListView) view.findViewById(R.id.horizontal_style_listview);
            cancel = (Button) view.findViewById(R.id.cancel);
            ok = (Button) view.findViewById(R.id.ok);
            nowTime = (TextView) view.findViewById(R.id.nowTime);
            stype_title = (TextView) view.findViewById(R.id.stype_title);

            ll_home_number_down = (LinearLayout) view.findViewById(R.id.ll_home_number_down);
            ll_home_number_up = (LinearLayout) view.findViewById(R.id.ll_home_number_up);
            tv_number_sum = (TextView) view.findViewById(R.id.tv_number_sum);

            if(entityHome!= null){
                if(entityHome.getData()!= null){
                    if(entityHome.getData().getHomeCategories()!=null && entityHome.getData().getHomeCategories().size()>0){
                        stype_title.setText(entityHome.getData().getHomeCategories().get(0).getCategory());
                        // Opening the popup resets categoryId and strDate to the first category
                        // and date. Cancel does not restore the previous values.
                        categoryId = ""+entityHome.getData().getHomeCategories().get(0).getId();
                        sAdapter = new HorizontalStypeAdapter(entityHome);
                        horizontal_style_listview.setAdapter(sAdapter);
                    }
                    if(entityHome.getData().getWeekDate()!= null){
                        String strNowTime = null;
                        if(entityHome.getData().getWeekDate().size()>0){
                            // The raw date is shown first. It is replaced by the formatted
                            // month/day plus weekday only when a weekday is present.
                            nowTime.setText(entityHome.getData().getWeekDate().get(0).getDate());
                            String dates = entityHome.getData().getWeekDate().get(0).getDate();
                            if(!TextUtils.isEmpty(dates)){
                                Date dateTime = MyDate.setDate(dates);
                                String dateShow = MyDate.setDateMMDD(dateTime);
                                if(!TextUtils.isEmpty(dateShow)){
                                    strNowTime = dateShow;
                                }
                            }
                            String week = entityHome.getData().getWeekDate().get(0).getWeek();
                            if(!TextUtils.isEmpty(week)){
                                nowTime.setText(strNowTime +"  " +week);
                            }

                            strDate = dates;
                        }
                        dAdapter = new HorizontalDateAdapter(entityHome);
                        horizontal_date_listview.setAdapter(dAdapter);
                    }
                }
            }
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK copies the popup's selections into the header, then opens the store list
                    // with them.
                    tv_title.setText(stype_title.getText());
                    tv_date.setText(nowTime.getText());
                    tv_Number.setText(tv_number_sum.getText()+"人");
                    // The party size is kept as the bare number, without the "人" suffix that is
                    // added for display.
                    str_number = tv_number_sum.getText().toString();
                    Intent intent = new Intent(getActivity(), ActivityStoreList.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("categoryId", ""+categoryId);
                    bundle.putString("categoryName", tv_title.getText().toString());
                    bundle.putString("tv_date", tv_date.getText().toString());
                    bundle.putString("strDate", strDate);
                    bundle.putString("tv_Number", str_number);
                    bundle.putString("window", "001");
                    bundle.putSerializable("entityHome", entityHome);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    dismiss();
                }
            });

            ll_home_number_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    number = number + 1;
                    tv_number_sum.setText(""+number);
                }
            });
            ll_home_number_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The party size never drops below 1. The up button has no upper limit.
                    if(number==1){
                        number = 1;
                    }else{
                        number = number - 1;
                    }
                    tv_number_sum.setText(""+number);
                }
            });

            horizontal_style_listview.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    if(sAdapter !=null){
                        // Marks the tapped item as the highlighted one. The selection is set on a
                        // later frame, after the click has been handled.
                        sAdapter.setOnClickBack(position);
                        horizontal_style_listview.post(new Runnable(){
                            @Override
                            public void run() {
                                horizontal_style_listview.setSelection(position);
                            }
                        });
                        if(entityHome.getData().getHomeCategories()!=null){
                            // The category title and id follow the tap. The header is only updated
                            // when OK is pressed.
                            stype_title.setText( entityHome.getData().getHomeCategories().get(position).getCategory());
                            categoryId = ""+entityHome.getData().getHomeCategories().get(position).getId();
                        }
                    }
                }
            });

            horizontal_date_listview.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    if(dAdapter !=null){
                        dAdapter.setOnClickBack(position);
                        horizontal_date_listview.post(new Runnable(){
                            @Override
                            public void run() {
                                horizontal_date_listview.setSelection(position);
                            }
                        });
                        if(entityHome.getData().getWeekDate()!= null){
                            String strNowTime = null;
                            if(entityHome.getData().getWeekDate().size()>0){
                                // The tapped index is used directly into the week-date list, which
                                // also backs this adapter's rows.
                                String dates = entityHome.getData().getWeekDate().get(position).getDate();
                                if(!TextUtils.isEmpty(dates)){
                                    Date dateTime = MyDate.setDate(dates);
                                    String dateShow = MyDate.setDateMMDD(dateTime);
                                    if(!TextUtils.isEmpty(dateShow)){
                                        strNowTime = dateShow;
                                    }
                                }
                                String week = entityHome.getData().getWeekDate().get(position).getWeek();
                                if(!TextUtils.isEmpty(week)){
                                    nowTime.setText(strNowTime +"  " +week);
                                }

                                // strDate follows the tapped day even if the popup is later
                                // cancelled.
                                strDate = dates;
                            }
                        }
                    }
                }
            });
        }

        class HorizontalStypeAdapter extends BaseAdapter {
            EntityHome entityHome;
            /**
             * Index of the highlighted item. It starts at 0 to match the default selection of the
             * first category.
             */
            int index = 0;
            public HorizontalStypeAdapter(EntityHome entityHome) {
                this.entityHome = entityHome;
            }

            public void setOnClickBack(int index){
                this.index = index;
            }

            @Override
            public int getCount() {
                return entityHome.getData().getHomeCategories()!=null?entityHome.getData().getHomeCategories().size():0;
            }

            @Override
            public Object getItem(int position) {
                return entityHome.getData().getHomeCategories().get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Each row is inflated anew, with no view reuse.
                View view = LayoutInflater.from(context).inflate(R.layout.fragment_horizontal_styple_adapter,null);
                TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
                if(!TextUtils.isEmpty(entityHome.getData().getHomeCategories().get(position).getCategory()))
                    tv_title.setText(entityHome.getData().getHomeCategories().get(position).getCategory());
                else
                    tv_title.setText("");

                // Only the item at index gets the highlighted background and text colour.
                if(position == index){

                    tv_title.setBackground(getResources().getDrawable(R.drawable.home_data_sharp));
                    tv_title.setTextColor(getResources().getColor(R.color.cfc5534));
                }else{
                    tv_title.setBackground(getResources().getDrawable(R.drawable.all_home_button_sharp));
                    tv_title.setTextColor(getResources().getColor(R.color.c4c4c4c));
                }
                return view;
            }
        }



        class HorizontalDateAdapter extends BaseAdapter{
            EntityHome entityHome;
            /**
             * Index of the highlighted day. It starts at 0 to match the first date chosen when the
             * popup opens.
             */
            int index = 0;
            public HorizontalDateAdapter(EntityHome entityHome) {
                this.entityHome = entityHome;
            }

            public void setOnClickBack(int index){
                this.index = index;
            }

            @Override
            public int getCount() {
                return entityHome.getData().getWeekDate()!=null?entityHome.getData().getWeekDate().size():0;
            }

            @Override
            public Object getItem(int position) {
                return entityHome.getData().getWeekDate().get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                HolderView holderView;
                if(convertView == null) {
                    holderView = new HolderView();
                    convertView = LayoutInflater.from(context).inflate(R.layout.fragment_horizontal_date_adapter, null);
                    holderView.date = (TextView) convertView.findViewById(R.id.date);
                    holderView.week = (TextView) convertView.findViewById(R.id.week);
                    holderView.ll_back = (LinearLayout)convertView.findViewById(R.id.ll_back);
                    convertView.setTag(holderView);
                }else{
                    holderView = (HolderView)convertView.getTag();
                }

                String dates = (entityHome.getData().getWeekDate().get(position).getDate());
                // Both an empty raw date and a failed reformat show an empty date label, so
                // recycled rows are cleared.
                if(!TextUtils.isEmpty(dates)){
                    Date dateTime = MyDate.setDate(dates);
                    String dateShow = MyDate.setDateMMDD(dateTime);
                    if(!TextUtils.isEmpty(dateShow)){
                        holderView.date.setText(dateShow);
                    }else{
                        holderView.date.setText("");
                    }
                }else{
                    holderView.date.setText("");
                }

                String week = entityHome.getData().getWeekDate().get(position).getWeek();
                if(!TextUtils.isEmpty(week)){
                    holderView.week.setText(week);
                }else{
                    holderView.week.setText("");
                }

                // Both colours are set on every bind so that recycled rows drop an earlier
                // highlight.
                if(position == index){
                    holderView.ll_back.setBackground(getResources().getDrawable(R.drawable.home_data_sharp));
                    holderView.date.setTextColor(getResources().getColor(R.color.cfc5534));
                    holderView.week.setTextColor(getResources().getColor(R.color.cfc5534));
                }else{
                    holderView.ll_back.setBackground(getResources().getDrawable(R.drawable.all_home_button_sharp));
                    holderView.date.setTextColor(getResources().getColor(R.color.c4c4c4c));
                    holderView.week.setTextColor(getResources().getColor(R.color.c4c4c4c));
                }
                return convertView;
            }
            class HolderView{
                TextView date;
                TextView week;
                LinearLayout ll_back;
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is the request code used for ActivityLocation. Result code 1 is the only result that
        // updates the location.
        if(requestCode == 0 && resultCode == 1){
            if(!TextUtils.isEmpty(data.getStringExtra("locationName"))){
                MyApplication.selectedCity = data.getStringExtra("locationName");
                city.setText(data.getStringExtra("locationName"));
                // A new location resets paging, so the next load-more fetches page 1 using the new
                // city text.
                pageNo = 0;
                Intent rltIntent = new Intent();
                // Other screens listening for "fragment.near" are told that the location has
                // changed.
                rltIntent.setAction("fragment.near");
                getActivity().sendBroadcast(rltIntent);

            }
        }
    }
}
