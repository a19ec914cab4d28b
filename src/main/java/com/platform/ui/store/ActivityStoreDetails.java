/*
 * Shows one store's detail screen and hands its data on to the screens it links to. onCreate reads
 * the store id and the dynamic-post extras from the launching intent, then posts the id (plus a
 * token when a login entity exists) to the store-detail endpoint and fills the header, contact
 * rows, discount strip, newest-activity images, notice, scores and first comments from the reply.
 * Three inner adapters render that reply: a horizontal discount-day strip whose selected index is
 * mirrored into the distDate, distWeek and discount fields, a grid of image ids, and a comment
 * list capped at three rows. onClick routes taps to other screens, and the reserve button gets its
 * listener only after a reply with discounts, so reserving always follows setData. A separate
 * collection request sets the favourite icon from its reply message.
 */
package com.platform.ui.store;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityCode;
import com.platform.entity.EntityShopDetails;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.ActivityImages;
import com.platform.ui.login.ActivityLogin;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MyDate;
import com.platform.widget.MyGridView;
import com.platform.widget.MyListView;
import com.platform.widget.MyScrollViews;
import com.platform.widget.MyToast;
import com.platform.widget.RoundImageView;
import com.platform.widget.StarBar;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情
 *
 */
public class ActivityStoreDetails extends BaseActivity implements View.OnClickListener{




    /**
     * Its scroll callback, set in initView, drives the fade of the title bar background held in
     * topTabBack.
     */
    private MyScrollViews scrollView;
    /**
     * Not registered in setClickListener; setData attaches the listener only when the reply holds
     * at least one discount, so with no discounts a tap does nothing.
     */
    private Button my_Reserve;//预约按钮
    private TextView store_name,store_phone,storeAddredd,storeBusinessHours;
    private TextView newestActivity;//最新活动
    private MyGridView shopActivity;//活动图片集合
    private LinearLayout ll_Left,ll_Collection,ll_History,ll_Menu;//返回按钮，收藏，商家动态，菜单
    private ImageView iv_Collection,storeImageBack;//收藏图标，商家图片
    private LinearLayout storeCommentList;//查看评论列表
    private LinearLayout ll_StorePhone,ll_StoreMap,ll_storeNotice,ll_storeActivityPoint;//拨号，打开地图,公告,活动说明
    private TextView storeConsume,storeActivityPoint,storeNotice;//预付金,活动说明,公告
    private StarBar star_bar,star_bar1;//评分星号
    private TextView totalScore,commentList;//评分，评论数
    private MyListView mListView;//评论列表
    private ActivityDialog dialog;//加载提示
    private TagFlowLayout mFlowLayout;
    private ArrayList mVals = new ArrayList();
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
    private ActivityStoreCommentAdapter commentAdapter;
    private FragmentHomeActivityAdapter activityAdapter;
    /**
     * Text given to views whose reply field is empty, so a view never keeps stale or layout text
     * for those fields.
     */
    private String strNull = "";
    /**
     * Filled in setData by concatenating the store coordinates with an empty string and passed as
     * string extras to the map screen.
     */
    private String mobileLon,mobileLat;//商家经纬度
    /**
     * Receives getStoreConsume() in setData and is forwarded as the int extra "store" to the order
     * screen; stays 0 until a reply arrives.
     */
    private int store = 0;
    /**
     * 0 selects the not-collected icon; any other value selects the collected one.
     */
    private int isCollection;//是否收藏
    private View topTabBack;//顶部标题栏背景
    private RecyclerView recyclerview_horizontal;
    private ActivityStoreDetailsDiscountAdapter mAdapter;
    /**
     * Stays null until a reply carries a discount list; then it refers to the reply's own list and
     * is sent to the order screen as a Serializable.
     */
    private List<EntityShopDetails.DataBean.DiscountBean> discountList = null;
    private String subscriptionPrice;//预付金
    private String nowDate;//当前日期

    private String str_title;//商家动态标题
    private String str_date;//商家动态日期时间
    private String str_number;//商家动态浏览量


    //折扣点击监听
    public interface OnItemClickListener{
        /**
         * Called by the discount adapter with the tapped row's background view and its adapter
         * position at bind time.
         */
        void onItemClick(View view, int position);
    }
    /**
     * Read from the "storeId" intent extra in initView; sent with both requests and forwarded to
     * every linked screen.
     */
    private String storeId = null;
    private String storeImgid;
    /**
     * distDate, distWeek and discount hold the currently selected discount day: setData sets them
     * from entry 0 and each tap on the strip overwrites them.
     */
    private String distDate = null;
    private String distWeek = null;
    private String discount = null;
    private String categoryId;

    /**
     * Order matters: initView must find the views and read storeId before setClickListener
     * registers listeners and setSend posts storeId, and the dialog must exist before setSend's
     * callbacks show it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_details);
        MyApplication.getInstance().addActivity(this);
        dialog = new ActivityDialog(this);
        initView();
        setClickListener();
        setSend();//加载网络数据
    }

    /**
     * Binds every view, sets up the window and the discount strip, installs the title fade and
     * reads the intent extras; it runs before any data is loaded.
     */
    private void initView() {
        shopActivity = (MyGridView) findViewById(R.id.shop_activity);
        ll_storeNotice = (LinearLayout) findViewById(R.id.ll_storeNotice);
        storeNotice = (TextView) findViewById(R.id.storeNotice);
        newestActivity = (TextView) findViewById(R.id.newestActivity);
        ll_Menu = (LinearLayout) findViewById(R.id.ll_Menu);
        ll_History = (LinearLayout) findViewById(R.id.ll_History);
        scrollView = (MyScrollViews) findViewById(R.id.scrollView);
        my_Reserve = (Button) findViewById(R.id.my_Reserve);
        topTabBack = findViewById(R.id.topTabBack);

        store_name = (TextView) findViewById(R.id.store_name);
        store_phone = (TextView) findViewById(R.id.store_phone);
        storeAddredd = (TextView) findViewById(R.id.storeAddredd);
        storeBusinessHours = (TextView) findViewById(R.id.storeBusinessHours);//营业时间
        storeActivityPoint = (TextView) findViewById(R.id.storeActivityPoint);
        ll_storeActivityPoint = (LinearLayout) findViewById(R.id.ll_storeActivityPoint);

        storeConsume = (TextView) findViewById(R.id.storeConsume);//预付金

        mListView = (MyListView) findViewById(R.id.mListView);

        ll_Left = (LinearLayout) findViewById(R.id.ll_Left);
        ll_Collection = (LinearLayout) findViewById(R.id.ll_Collection);//商家收藏
        iv_Collection = (ImageView) findViewById(R.id.iv_Collection);//商家收藏图标

        storeCommentList = (LinearLayout) findViewById(R.id.storeCommentList);//查看所有评论
        ll_StorePhone = (LinearLayout) findViewById(R.id.ll_StorePhone);//拨打电话
        ll_StoreMap = (LinearLayout) findViewById(R.id.ll_StoreMap);//打开地图
        star_bar = (StarBar) findViewById(R.id.star_bar);//评分星数
        star_bar1 = (StarBar) findViewById(R.id.star_bar1);//评分星数
        totalScore = (TextView) findViewById(R.id.totalScore);//总分
        commentList = (TextView) findViewById(R.id.commentList);//总评论数
        storeImageBack = (ImageView) findViewById(R.id.storeImageBack);
        // On API 19 and up the window content extends under the translucent status and navigation
        // bars, so the store image reaches the top edge and the fading title bar sits over it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        ll_discount = (LinearLayout) findViewById(R.id.ll_discount);
        recyclerview_horizontal = (RecyclerView) findViewById(R.id.recyclerview_horizontal);
        // 创建一个线性布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // 设置布局管理器
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview_horizontal.setLayoutManager(linearLayoutManager);

        //	设置滚动渐变
        scrollView.setOnScrollListener(new MyScrollViews.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {

                // Fades the title bar in over the first 500 px of scroll. Alpha is 255 * scrollY /
                // 500, so 250 px gives 127 after the cast. Past 500 px it is full, even when one
                // scroll event jumps there from below. At alpha 0 the RGB values do not show.
                if (scrollY <= 0) {
                    topTabBack.setBackgroundColor(Color.argb(0, 227, 29, 26));
                } else if (scrollY > 0) {
                    float scale = (float) Math.min(scrollY, 500) / 500;
                    float alpha = (255 * scale);
                    topTabBack.setBackgroundColor(Color.argb((int) alpha, 252, 85, 52));
                }
            }
        });
        // Keeps the nested list and grid from taking focus when their adapters are set, which
        // inside a scrolling container could move the scroll position.
        mListView.setFocusable(false);
        shopActivity.setFocusable(false);
        storeId = getIntent().getStringExtra("storeId");
        // These three extras are not shown here; they are only forwarded to the order screen under
        // the keys str_title, str_date and str_number.
        str_title = getIntent().getStringExtra("tv_title");
        str_date = getIntent().getStringExtra("tv_date");
        str_number = getIntent().getStringExtra("tv_Number");
    }

    /**
     * Posts storeId to the detail endpoint; the token is added only when both entityReturn and its
     * data are non-null, otherwise the request goes without one. The dialog is shown before the
     * request and dismissed on every callback path.
     */
    private void setSend() {
        Map<String, String> map = new HashMap<>();
        map.put("storeId", storeId );
        if (MyApplication.entityReturn != null ) {
            if (MyApplication.entityReturn.getData() != null ) {
                map.put("token", MyApplication.entityReturn.getData().getTcode());
            }
        }
        okHttpHelper.post(Url.findStoreDetailUrl, map, new OkHttpBaseCallback<EntityShopDetails>() {
            @Override
            public void onBeforeRequest(Request request) {
                dialog.show();
            }
            @Override
            public void onFailure(Request request, IOException e) {
                dialog.dismiss();
            }
            @Override
            public void onSuccess(Response response, EntityShopDetails entityShopDetails) {
                // Only reply code "11" fills the screen; code "90001" opens the login screen with
                // a toast, and any other code shows the server's message as a toast.
                if ("11".equals(entityShopDetails.getCode())) {
                    setData(entityShopDetails);
                }else if ("90001".equals(entityShopDetails.getCode())) {

                    startActivity(new Intent(ActivityStoreDetails.this, ActivityLogin.class));
                    new MyToast(ActivityStoreDetails.this,"登录过期，重新登录");

                }else {
                    new MyToast(ActivityStoreDetails.this,entityShopDetails.getMessage());
                }
                // Dismissed after whichever branch ran, including the one that starts the login
                // screen.
                dialog.dismiss();
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                dialog.dismiss();
            }
            @Override
            public void onResponse(Response response) {
                dialog.dismiss();

            }
        });
    }

    /**
     * Returns early when data is null; otherwise it dereferences getStore(),
     * getStoreNewestActivity() and getStoreComment() directly, so the reply must carry all three.
     * It runs once per successful request and sets the fields that onClick later forwards.
     */
    private void setData(final EntityShopDetails entityShopDetails) {
        if (entityShopDetails.getData() == null) {
            return;
        }
        categoryId = entityShopDetails.getData().getStore().getCategoryId();
        if (!TextUtils.isEmpty(entityShopDetails.getData().getStore().getStoreName())) {

            store_name.setText(entityShopDetails.getData().getStore().getStoreName());
        }else {
            store_name.setText(strNull);
        }

        // An empty phone hides its row, so the dial action in onClick can only be reached when
        // store_phone holds a number.
        if (!TextUtils.isEmpty(entityShopDetails.getData().getStore().getStorePhone())) {
            store_phone.setText(entityShopDetails.getData().getStore().getStorePhone());
            ll_StorePhone.setVisibility(View.VISIBLE);
        }else {
            ll_StorePhone.setVisibility(View.GONE);
            store_phone.setText(strNull);
        }
        // An empty address hides the map row; the map screen later receives the address as read
        // back from this text view.
        if (!TextUtils.isEmpty(entityShopDetails.getData().getStore().getStoreAddress())) {
            storeAddredd.setText(entityShopDetails.getData().getStore().getStoreAddress());
            ll_StoreMap.setVisibility(View.VISIBLE);
        }else {
            ll_StoreMap.setVisibility(View.GONE);
            storeAddredd.setText(strNull);
        }
        // The label is prefixed here, and onClick forwards this view's text, so the order screen
        // receives the prefixed string rather than the raw hours.
        if (!TextUtils.isEmpty(entityShopDetails.getData().getStore().getStoreBusinessHours())) {
            storeBusinessHours.setText("营业时间:"+entityShopDetails.getData().getStore().getStoreBusinessHours());
        }else {
            storeBusinessHours.setText(strNull);
        }
        if (!TextUtils.isEmpty(entityShopDetails.getData().getStore().getStoreActivityPoint())) {
            storeActivityPoint.setText(entityShopDetails.getData().getStore().getStoreActivityPoint());
            ll_storeActivityPoint.setVisibility(View.VISIBLE);
        }else {
            ll_storeActivityPoint.setVisibility(View.GONE);
            storeActivityPoint.setText(strNull);
        }

        // The deposit label is built from the raw price string with a prefix and a currency
        // suffix; the same raw string is stored for the order screen.
        storeConsume.setText("预付金：" + entityShopDetails.getData().getStore().getSubscriptionPrice()+"元");

        store = entityShopDetails.getData().getStore().getStoreConsume();
        subscriptionPrice = entityShopDetails.getData().getStore().getSubscriptionPrice();//预付金
        nowDate = entityShopDetails.getData().getNowDate();//当前日期
        isCollection = entityShopDetails.getData().getIsCollection();
        storeImgid = entityShopDetails.getData().getStore().getStoreImgid();
        if (isCollection == 0) {
            iv_Collection.setImageDrawable(getResources().getDrawable(R.mipmap.shop_collect_no));
        }else {
            iv_Collection.setImageDrawable(getResources().getDrawable(R.mipmap.shop_collect_yes));
        }
        //设置折扣数据
        if (entityShopDetails.getData().getDiscount() != null) {
            discountList = new ArrayList<>();
            discountList = entityShopDetails.getData().getDiscount();
        }
        // With at least one discount, the adapter's highlighted index (0) and the three selection
        // fields both start at entry 0, so the strip and the values sent on reserve agree before
        // any tap. Example: three days, tap on position 2, the fields take entry 2 and
        // updateItme(2) moves the highlight there.
        if (entityShopDetails.getData().getDiscount() != null && entityShopDetails.getData().getDiscount().size() > 0) {
            mAdapter = new ActivityStoreDetailsDiscountAdapter(entityShopDetails);
            recyclerview_horizontal.setAdapter(mAdapter);
            distDate = entityShopDetails.getData().getDiscount().get(0).getDate();
            distWeek = entityShopDetails.getData().getDiscount().get(0).getDayWeek();
            discount = entityShopDetails.getData().getDiscount().get(0).getDiscount();
            // Reads from the same reply object the adapter was built from, so position indexes the
            // same list.
            mAdapter.setOnItemClickLitener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    distDate = entityShopDetails.getData().getDiscount().get(position).getDate();
                    distWeek = entityShopDetails.getData().getDiscount().get(position).getDayWeek();
                    discount = entityShopDetails.getData().getDiscount().get(position).getDiscount();
                    mAdapter.updateItme(position);

                }

            });
            // Only this branch shows the strip and makes the button active; the else branch
            // changes text and background but attaches no listener.
            ll_discount.setVisibility(View.VISIBLE);
            my_Reserve.setText("我要预约");
            my_Reserve.setBackgroundResource(R.drawable.home_button_sharp);
            my_Reserve.setOnClickListener(this);
        }else {
            my_Reserve.setText("暂无折扣，无法预订");
            ll_discount.setVisibility(View.GONE);
            my_Reserve.setBackgroundResource(R.drawable.all_no_button_sharp);
        }
        //最新活动
        if (entityShopDetails.getData().getStoreNewestActivity().getNewestActivity() != null) {
            newestActivity.setText(entityShopDetails.getData().getStoreNewestActivity().getNewestActivity());
        }else {
            newestActivity.setText("暂无活动");
        }
        // activityImg is a JSON array whose elements are objects with an "id" field; each id is
        // collected in order, e.g. [{"id":"a"},{"id":"b"}] gives ["a","b"]. A parse error is
        // printed and the grid gets no adapter, even if some ids were read.
        if (!TextUtils.isEmpty(entityShopDetails.getData().getStoreNewestActivity().getActivityImg())) {
            try {
                List<String> list = new ArrayList<String>();
                JSONArray jsonArray = new JSONArray(entityShopDetails.getData().getStoreNewestActivity().getActivityImg());
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(new JSONObject(jsonArray.getString(i)).getString("id"));
                }
                activityAdapter = new FragmentHomeActivityAdapter(list);
                shopActivity.setAdapter(activityAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When the notice is empty its row is hidden and storeNotice keeps whatever text it had;
        // the menu screen later receives that text.
        if (!TextUtils.isEmpty(entityShopDetails.getData().getStore().getNotice())) {
            storeNotice.setText(entityShopDetails.getData().getStore().getNotice());
            ll_storeNotice.setVisibility(View.VISIBLE);
        }else {
            ll_storeNotice.setVisibility(View.GONE);
        }

        mobileLon = entityShopDetails.getData().getStore().getStoreLongitude()+"";
        mobileLat = entityShopDetails.getData().getStore().getStoreLatitude()+"";
        // The same total score drives both star bars and the score text, which appends a unit
        // suffix.
        star_bar.setStarMark(entityShopDetails.getData().getTotalScore());
        star_bar1.setStarMark(entityShopDetails.getData().getTotalScore());
        totalScore.setText(entityShopDetails.getData().getTotalScore()+"分");
        // Shows the full comment count, while the list below shows at most three comments.
        commentList.setText(entityShopDetails.getData().getStoreComment().size()+"条评价");
        // Every image URL in this screen is Url.fileID followed by an image id from the reply.
        Glide.with(this)
                .load(Url.fileID+entityShopDetails.getData().getStore().getStoreImgid())
                .centerCrop()
                .placeholder(R.mipmap.head_photo)
                .crossFade()
                .into(storeImageBack);

        commentAdapter = new ActivityStoreCommentAdapter(entityShopDetails);
        mListView.setAdapter(commentAdapter);
    }

    /**
     * my_Reserve is not registered here; setData attaches it once discounts are known.
     */
    private void setClickListener() {
        storeConsume.setOnClickListener(this);
        ll_Left.setOnClickListener(this);
        ll_Collection.setOnClickListener(this);
        ll_History.setOnClickListener(this);
        ll_Menu.setOnClickListener(this);
        storeCommentList.setOnClickListener(this);
        ll_StorePhone.setOnClickListener(this);
        ll_StoreMap.setOnClickListener(this);
        storeImageBack.setOnClickListener(this);
    }

    /**
     * Dispatches taps by view id; every branch except back, collection and reserve opens another
     * screen with storeId or values read from the filled views.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.ll_Left://返回
                finish();
                break;
            case R.id.storeImageBack://商家图片
                intent = new Intent(this,ActivityStoreImage.class);
                intent.putExtra("storeId",storeId);
                startActivity(intent);
                break;
            case R.id.ll_StorePhone://拨打电话
                // The tel: URI is built from the displayed phone text; ACTION_DIAL opens the
                // dialer with the number filled in and does not place the call itself.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+  store_phone.getText().toString()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.ll_StoreMap://打开地图
                // Address and name come from the text views and the coordinates from the string
                // fields set in setData, so before a reply they are layout text and null.
                intent = new Intent(this,ActivityStoreMap.class);
                intent.putExtra("storeAddredd", storeAddredd.getText().toString());
                intent.putExtra("longitude", mobileLon);//商家经度
                intent.putExtra("latitude", mobileLat);//商家纬度
                intent.putExtra("store_name", store_name.getText().toString());//商家名称
                startActivity(intent);
                break;
            case R.id.ll_History://商家动态
                intent = new Intent(this,ActivityHistoryActivity.class);
                intent.putExtra("storeId",storeId);
                startActivity(intent);
                break;
            case R.id.storeCommentList://查看所有评论
                intent = new Intent(this,ActivityStoreComment.class);
                intent.putExtra("storeId",storeId);
                startActivity(intent);
                break;
            case R.id.ll_Menu://商家菜单
                intent = new Intent(this,ActivityStoreMenu.class);
                intent.putExtra("storeId",storeId);
                // The menu screen receives the notice exactly as displayed.
                intent.putExtra("storeNotice", storeNotice.getText().toString());
                startActivity(intent);
                break;
            case R.id.ll_Collection://收藏
                setCollection();
                break;
            case R.id.my_Reserve://我要预约
                // Reserving needs both entityReturn and its data; if either is null the login
                // screen opens instead of the order screen.
                if (MyApplication.entityReturn == null) {
                    startActivity(new Intent(this, ActivityLogin.class));
                }else {
                    if (MyApplication.entityReturn.getData() == null) {
                        startActivity(new Intent(this, ActivityLogin.class));
                    }else {
                        // All reservation state is sent in one bundle: the selected discount day,
                        // the whole discount list, price, date and store fields, plus the three
                        // dynamic-post extras received at start.
                        intent = new Intent(this,ActivityStorePlaceOrder.class);
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("discountList", (Serializable) discountList);
                        bundle.putInt("store", store);
                        bundle.putString("subscriptionPrice", subscriptionPrice);//预付金
                        bundle.putString("store_name", store_name.getText().toString());//商家名称
                        bundle.putString("nowDate", nowDate);//当前日期
                        bundle.putString("storeImgid", storeImgid);//商家图片
                        bundle.putString("storeId", storeId);//商家ID
                        bundle.putString("categoryId", categoryId);//分类ID
                        bundle.putString("str_title", str_title);//标题
                        bundle.putString("str_date", str_date);//日期
                        bundle.putString("str_number", str_number);//浏览量
                        bundle.putString("distDate", distDate);//预定日期
                        bundle.putString("distWeek", distWeek);//预定星期
                        bundle.putString("discount", discount);//折扣
                        bundle.putString("storeBusinessHours", storeBusinessHours.getText().toString());//营业时间
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }

                break;
        }
    }


    /**
     * 收藏
     */
    private void setCollection() {
        if (MyApplication.entityReturn != null && MyApplication.entityReturn.getData() != null) {
            if (!TextUtils.isEmpty(MyApplication.entityReturn.getData().getTcode())) {
                Map<String, String> map = new HashMap<>();
                map.put("storeId", storeId );
                map.put("token", MyApplication.entityReturn.getData().getTcode());
                okHttpHelper.post(Url.addStoreCollectionUrl, map, new OkHttpBaseCallback<EntityCode>() {
                    @Override
                    public void onBeforeRequest(Request request) {
                        dialog.show();
                    }
                    @Override
                    public void onFailure(Request request, IOException e) {
                        dialog.dismiss();
                    }
                    @Override
                    public void onSuccess(Response response, EntityCode entityCode) {
                        // The server's message is always shown as a toast, whatever it says.
                        new MyToast(ActivityStoreDetails.this,entityCode.getMessage());

                        // The collected icon is shown only when the message equals this exact
                        // success text; any other message sets the not-collected icon.
                        if ("收藏成功".equals(entityCode.getMessage())) {
                            iv_Collection.setImageDrawable(getResources().getDrawable(R.mipmap.shop_collect_yes));
                        }else {
                            iv_Collection.setImageDrawable(getResources().getDrawable(R.mipmap.shop_collect_no));
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Response response, int code, Exception e) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(Response response) {
                        dialog.dismiss();

                    }
                });
            }
        }else {
            startActivity(new Intent(this, ActivityLogin.class));
        }
    }

    /**
     * 商家动态图片
     */
    class FragmentHomeActivityAdapter extends BaseAdapter {
        List<String> list;
        public FragmentHomeActivityAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            // Inflates the cell once per recycled view and keeps the image view in a holder tag so
            // later binds skip findViewById.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(ActivityStoreDetails.this).inflate(R.layout.activity_assess_image_adapter,null);
                holderView.activityImage = (ImageView) convertView.findViewById(R.id.activityImage);

                convertView.setTag(holderView);
            }else {
                holderView = (HolderView) convertView.getTag();
            }
            Glide.with(ActivityStoreDetails.this)
                    .load(Url.fileID+list.get(position))
                    .centerCrop()
                    .placeholder(R.mipmap.head_photo)
                    .crossFade()
                    .into(holderView.activityImage);
            // The listener is replaced on each bind; a tap on any cell opens the image viewer with
            // the whole list, not the tapped position. Both callers build an ArrayList, which the
            // cast relies on.
            holderView.activityImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActivityStoreDetails.this,ActivityImages.class);
                    intent.putStringArrayListExtra("ImageList", (ArrayList<String>) list);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class HolderView {
            ImageView activityImage;
        }
    }

    /**
     * 商家评论
     */
    class ActivityStoreCommentAdapter extends BaseAdapter {

        EntityShopDetails entityShopDetails;
        public ActivityStoreCommentAdapter(EntityShopDetails entityShopDetails) {
            this.entityShopDetails = entityShopDetails;
        }

        @Override
        public int getCount() {
            return entityShopDetails.getData().getStoreComment().size()<3?entityShopDetails.getData().getStoreComment().size():3;
        }

        @Override
        public Object getItem(int position) {
            return entityShopDetails.getData().getStoreComment().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(ActivityStoreDetails.this).inflate(R.layout.activity_store_comment_adapter,null);
                holderView.user_image = (RoundImageView) convertView.findViewById(R.id.user_image);
                holderView.userName = (TextView) convertView.findViewById(R.id.userName);
                holderView.star_bar = (StarBar) convertView.findViewById(R.id.star_bar);
                holderView.comment = (TextView) convertView.findViewById(R.id.comment);
                holderView.myGridView = (MyGridView) convertView.findViewById(R.id.myGridView);
                holderView.commentTime = (TextView) convertView.findViewById(R.id.commentTime);
                holderView.ll_store_back = (LinearLayout) convertView.findViewById(R.id.ll_store_back);
                convertView.setTag(holderView);
            }else {
                holderView = (HolderView) convertView.getTag();
            }
            // A signature based on the current time gives each bind a new cache key, so Glide
            // loads the avatar again on every bind instead of reusing its cached result.
            Glide.with(ActivityStoreDetails.this)
                    .load(Url.fileID+entityShopDetails.getData().getStoreComment().get(position).getUserImg())
                    .centerCrop()
                    .placeholder(R.mipmap.head_photo)
                    .crossFade()
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                    .into(holderView.user_image);


            // An isAnonymous value of 0 shows the anonymous label; any other value shows the
            // nickname.
            if (entityShopDetails.getData().getStoreComment().get(position).getIsAnonymous() == 0) {
                holderView.userName.setText("匿名");
            }else {
                holderView.userName.setText(entityShopDetails.getData().getStoreComment().get(position).getNickName());
            }
            holderView.comment.setText(entityShopDetails.getData().getStoreComment().get(position).getComment());//评论内容

            holderView.star_bar.setStarMark(entityShopDetails.getData().getStoreComment().get(position).getCommentScore());
            holderView.commentTime.setText(entityShopDetails.getData().getStoreComment().get(position).getCommentTime());
            // Comment images use the same JSON format as the activity images: an array of objects
            // whose "id" values become the grid's list.
            if (!TextUtils.isEmpty(entityShopDetails.getData().getStoreComment().get(position).getCommentImg())) {
                try {
                    List<String> list = new ArrayList<String>();
                    JSONArray jsonArray = new JSONArray(entityShopDetails.getData().getStoreComment().get(position).getCommentImg());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(new JSONObject(jsonArray.getString(i)).getString("id"));
                    }
                    activityAdapter = new FragmentHomeActivityAdapter(list);
                    holderView.myGridView.setAdapter(activityAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The reply area of the shared comment layout is hidden for every row on this screen.
            holderView.ll_store_back.setVisibility(View.GONE);
            return convertView;
        }

        class HolderView {
            LinearLayout ll_store_back;
            RoundImageView user_image;
            TextView userName,comment,commentTime;
            StarBar star_bar;
            MyGridView myGridView;//评论图片

        }
    }

    /**
     * 折扣列表
     */
    class ActivityStoreDetailsDiscountAdapter extends RecyclerView.Adapter<ActivityStoreDetailsDiscountAdapter.ViewHolder> {

        int index = 0;
        EntityShopDetails entityShopDetails;
        public ActivityStoreDetailsDiscountAdapter(EntityShopDetails entityShopDetails) {
            this.entityShopDetails = entityShopDetails;
        }

        /**
         * Rebinding every row clears the old highlight and draws the new one, since
         * onBindViewHolder picks the background by comparing each position with index.
         */
        public void updateItme(int index) {
            this.index = index;
            notifyDataSetChanged();
        }

        private OnItemClickListener mOnItemClickListener = null;

        public void setOnItemClickLitener(
                OnItemClickListener mOnItemClickLitener) {
            this.mOnItemClickListener = mOnItemClickLitener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 实例化展示的view
            View v = LayoutInflater.from(ActivityStoreDetails.this).inflate(R.layout.activity_store_details_hlv_adapter,parent, false);
            // 实例化viewholder
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder,final int position) {
            // 绑定数据
            String date = "";
            String week = "";
            // Empty date or weekday stays an empty string, so the cell still shows the other part,
            // e.g. a weekday with no date gives the weekday, a newline and nothing after it.
            if (!TextUtils.isEmpty(entityShopDetails.getData().getDiscount().get(position).getDate())) {
                date = MyDate.setDateMMDD(MyDate.setDate(entityShopDetails.getData().getDiscount().get(position).getDate()));
            }
            if (!TextUtils.isEmpty(entityShopDetails.getData().getDiscount().get(position).getDayWeek())) {
                week = entityShopDetails.getData().getDiscount().get(position).getDayWeek();
            }

            holder.dayWeek.setText(week + "\n" + date) ;
            // The discount text is set only when the entry has a non-empty value.
            if (!TextUtils.isEmpty(entityShopDetails.getData().getDiscount().get(position).getDiscount())) {
                holder.discount.setText(entityShopDetails.getData().getDiscount().get(position).getDiscount());
            }

            if (position == index) {
                holder.hlv_back.setBackgroundResource(R.mipmap.discount_ticket_choose);
            }else {
                holder.hlv_back.setBackgroundResource(R.mipmap.discount_ticket_first);
            }
            // The click reports the position captured at bind time; updateItme rebinds all rows,
            // so positions stay current after each selection.
            holder.hlv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(holder.hlv_back, position);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // The adapter is only created when this list is non-empty, so the strip always has at
            // least one day.
            return entityShopDetails.getData().getDiscount().size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView dayWeek,discount;
            LinearLayout hlv_back;
            public ViewHolder(View view) {
                super(view);
                dayWeek = (TextView) view.findViewById(R.id.dayWeek);
                discount = (TextView) view.findViewById(R.id.discount);
                hlv_back = (LinearLayout) view.findViewById(R.id.hlv_back);
            }
        }

    }

    /**
     * Shown only when the reply has at least one discount; hidden otherwise.
     */
    private LinearLayout ll_discount;


}
