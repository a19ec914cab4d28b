/*
 * Shows a paged list of stores for one category and lets the user narrow it by area, street, sort
 * order, search keyword, date and, in one popup variant, category. Every load goes through
 * setSend, which posts the current filters and then either builds the whole screen (drop-down menu
 * plus list) through setTitleView, rebuilds the list, or appends a further page to it. The
 * activity fields pageNo, isViewShow, the S-suffixed filter copies, strTime, qname and categoryId
 * are shared by the menu handlers, the refresh delegate, the search result and the two popups.
 * Each handler that starts a new query sets pageNo back to 1, while load-more raises it. The menu
 * adapters colour their chosen row by reading the activity's currentItem, currentItemfunction or
 * currentCuisine.
 */
package com.platform.ui.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityHome;
import com.platform.entity.EntityStoreList;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.search.AcivitySearchinFragHome;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.DipPx;
import com.platform.widget.HorizontalListView;
import com.platform.widget.MyDate;
import com.platform.widget.MyToast;
import com.platform.widget.StarBar;
import com.yyydjk.library.DropDownMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class ActivityStoreList extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private DropDownMenu dropDownMenu;
    /**
     * Popup views for the menu tabs, one per title in headersList and in the same order.
     */
    private List<View> popupViews = null;
    private View contentView;
    private AllCuisineAdapter allCuisineAdapter;
    private ListView mListView;
    /**
     * List adapter that load-more appends to. Each page-1 rebuild replaces it, and setSend
     * compares against it to tell a page for the current list from one for an older list.
     */
    private FragmentHomeAdapter mAdapter;
    private BGARefreshLayout mRefreshLayout;
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
    /**
     * Last page requested. It starts at 1, every new query sets it back to 1, load-more raises it,
     * and a failure of that same page lowers it again. After a failed page 3 it reads 2, so the
     * next load-more asks for page 3 again.
     */
    private int pageNo = 1;
    private ToolNearAdapter nearAdapter;
    private ToolNearToAdapter nearToAdapter;
    /**
     * Row chosen in the area list, where 0 is the all-areas row; the street list and its click
     * handler read currentItem - 1 as the area index.
     */
    private int currentItem;
    /**
     * Row index that AllCuisineAdapter colours as chosen; its row 0 is the all-styles entry.
     */
    private int currentCuisine;
    /**
     * Chosen row read by both FunctionAdapter and ToolNearToAdapter, so a pick in either list
     * moves the highlight in the other to the same position.
     */
    private int currentItemfunction;
    /**
     * Tab titles for the drop-down menu, kept in the same order as popupViews.
     */
    private List<String> headersList = null;
    private ListView cuisineList = null;
    private LinearLayout linearLayoutAreas = null;
    /**
     * Home data from the caller; the popups take dates and categories from it, and when it is
     * missing they store MyApplication.entityHome here instead.
     */
    private EntityHome entityHome;
    private LinearLayout ll_Choice;
    private TextView tv_title;
    private TextView tv_date;
    private TextView tv_Number;
    /**
     * Sent with every request; after start only the category popup's confirm changes it.
     */
    private String categoryId;
    private String categoryName;
    private String qname; //关键字查询
    private String str_date;
    private String strTime;
    private String str_Number;
    private TextView tvContentNo; //提示
    /**
     * Blocking dialog shown for page-1 requests; every callback path of setSend dismisses it.
     */
    private ActivityDialog dialog;
    private View all_view_no;  //没有此条数据显示界面
    private FunctionAdapter functionAdapter;
    private ListView functionView = null;  //功能排序  智能排序
    /**
     * Stays true until a filter pick, search result, refresh, load-more or popup confirm sets it
     * false. While it is true, or while no page-1 success has built the views yet, a page-1
     * success runs setTitleView, which builds the menu and the content view. After that, once it
     * is false, page 1 only rebuilds the list through initListView, which relies on mListView from
     * that first build.
     */
    private boolean isViewShow = true;
    private boolean isDate = true;
    private LinearLayout ll_Return;
    /**
     * Intent extra that picks the popup opened from ll_Choice: "001" opens PopupWindows1 with its
     * category strip, while any other value, null included, opens PopupWindows.
     */
    private String window = null;  //判断 是否点击 选择
    LinearLayout ll_search;
    /**
     * Lasting filter values that refresh, load-more and the sort list send again; an empty string
     * means no filter. Area picks, search results and popup confirms clear storeStyleIdS and
     * StreetIdS, while a sort pick keeps them.
     */
    private String storeStyleIdS = ""; //菜系列表
    private String StreetIdS = ""; //区域列表
    private String findSortS = ""; //智能排序
    /**
     * Set to the date in effect whenever a filter changes; refresh and load-more pass the field
     * strTime instead.
     */
    private String strTimeS = "";
    /**
     * Reads the header texts, filters and popup choice from the intent, then loads page 1.
     * findViews runs before setListeners and setClick because both attach listeners to the views
     * it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        MyApplication.getInstance().addActivity(this);
        // Any extra may be missing; a missing text extra leaves the header as laid out, and a
        // missing filter extra is sent as null.
        categoryId = getIntent().getStringExtra("categoryId");
        categoryName = getIntent().getStringExtra("categoryName");
        entityHome = (EntityHome) getIntent().getSerializableExtra("entityHome") ;
        str_date = getIntent().getStringExtra("tv_date");
        strTime = getIntent().getStringExtra("strDate");
        str_Number = getIntent().getStringExtra("tv_Number");
        qname = getIntent().getStringExtra("qname");
        window = getIntent().getStringExtra("window");
        dialog = new ActivityDialog(this);
        findViews();
        setListeners();
        setClick();
        // The first load has no style, street or sort filter and uses the date from the intent;
        // its success builds the menu and list through setTitleView.
        setSend(pageNo,"","","",strTime);
    }

    /**
     * Fills the header from the intent extras; an empty extra leaves the layout's own text. The
     * head count is shown with a 人 suffix, while str_Number keeps the bare value that goes on to
     * the details screen.
     */
    private void findViews() {
        dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        ll_search = (LinearLayout) findViewById(R.id.search_bar);
        ll_Return = (LinearLayout) findViewById(R.id.ll_Return);
        ll_Choice = (LinearLayout) findViewById(R.id.ll_Choice);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_Number = (TextView) findViewById(R.id.tv_Number);
        if (!TextUtils.isEmpty(categoryName)) {
            tv_title.setText(categoryName);
        }
        if (!TextUtils.isEmpty(str_date)) {
            tv_date.setText(str_date);
        }
        if (!TextUtils.isEmpty(str_Number)) {
            tv_Number.setText(str_Number + "人");
        }

    }

    /**
     * Routes the three header rows to onClick. setClick replaces the search row's listener right
     * after this, so only back and choice taps reach onClick.
     */
    private void setListeners() {
        ll_search.setOnClickListener(this);
        ll_Return.setOnClickListener(this);
        ll_Choice.setOnClickListener(this);
    }

    /**
     * Must run after setListeners, because its setOnClickListener replaces the one given to
     * ll_search there. The search screen is started for a result, which onActivityResult reads
     * when it comes back with result code 1.
     */
    private void setClick() {
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityStoreList.this, AcivitySearchinFragHome.class);
                intent.putExtra("nextType", "2");
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Posts one page of the store query. Page 1 shows the blocking dialog and rebuilds the list,
     * while higher pages append quietly. The arguments apply to this request only; callers keep
     * the lasting copies in the fields ending in S themselves. A page that fails moves the page
     * counter back, so the next load-more asks for it again.
     */
    private void setSend(final int pageNo, final String storeStyleId, final String StreetId, final String findSort, final String strTime) {
        // A higher page is appended only to the list it was requested for, not to one that a
        // page 1 rebuilt in the meantime.
        final FragmentHomeAdapter adapter = mAdapter;
        // The filter arguments go in as given, so an empty string sends an empty filter.
        // categoryId, qname and the device position come from fields, which is why a keyword from
        // search stays in force for later refreshes and filter changes.
        Map<String, String> map = new HashMap<>();
        map.put("categoryId", categoryId);
        map.put("mobileLon", MyApplication.mobileLon);
        map.put("mobileLat", MyApplication.mobileLat);
        map.put("page", pageNo + "");
        map.put("storeStyleId", storeStyleId);
        map.put("streetId", StreetId);
        map.put("findSort", findSort);
        map.put("sdate", strTime);
        map.put("qname",qname);
        // An empty selected city falls back to a fixed default city name.
        if (!TextUtils.isEmpty(MyApplication.selectedCity)) {
            map.put("city", MyApplication.selectedCity);
        } else {
            map.put("city", "深圳");
        }

        okHttpHelper.post(Url.getStoreListShopUrl, map, new OkHttpBaseCallback<EntityStoreList>() {
            @Override
            public void onBeforeRequest(Request request) {
                if (pageNo == 1) {
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                dialog.dismiss();
                // The parameter pageNo shadows the field. The counter is lowered only if this
                // failed page is still the newest one requested: with the field at 3, a failed
                // page 3 sets it to 2, but if a refresh has already reset the field to 1, the
                // failure changes nothing. A failed page 1 leaves the counter at 0, so the next
                // load-more asks for page 1.
                if (pageNo == ActivityStoreList.this.pageNo) ActivityStoreList.this.pageNo--;
            }

            @Override
            public void onResponse(Response response) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(Response response, EntityStoreList entityStoreList) {
                // Code "11" is the success code; a success with null data changes nothing on
                // screen.
                if ("11".equals(entityStoreList.getCode())) {
                    if (entityStoreList.getData() != null) {
                        if (pageNo == 1) {
                            if (isViewShow || mListView == null) {
                                setTitleView(entityStoreList);
                            } else {
                                initListView(entityStoreList);
                            }

                        } else {
                            // addItme appends into the page-1 data object that this adapter holds,
                            // so the list grows in place and row positions keep matching the item
                            // click set up in initListView.
                            if (mAdapter != null && mAdapter == adapter) {
                                mAdapter.addItme(entityStoreList);
                            }
                        }

                    }
                } else if ("90001".equals(entityStoreList.getCode())) {
                    // The result of MyApplication.setSend decides the next step. True requests the
                    // same page and filters again without touching pageNo, and false shows a toast
                    // saying the login has expired.
                    boolean isLogin = MyApplication.setSend(ActivityStoreList.this);
                    if (isLogin) {
                        setSend(pageNo, storeStyleId, StreetId, findSort, strTime);
                    } else {
                        new MyToast(ActivityStoreList.this, "登录过期，重新登录");
                    }
                } else {
                    // Any other code shows the server's message and rolls the counter back, as a
                    // network failure does.
                    new MyToast(ActivityStoreList.this, entityStoreList.getMessage());
                    if (pageNo == ActivityStoreList.this.pageNo) ActivityStoreList.this.pageNo--;
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                dialog.dismiss();
                if (pageNo == ActivityStoreList.this.pageNo) ActivityStoreList.this.pageNo--;
            }
        });
    }

    /**
     * Rebuilds the list for a fresh page 1. It shows the empty notice when the page has no stores,
     * replaces mAdapter and binds the item click again. It needs mListView, all_view_no and
     * tvContentNo, which setTitleView sets before it first calls this method.
     */
    private void initListView(final EntityStoreList entityStoreList) {
        if (entityStoreList.getData().getPageData() != null && entityStoreList.getData().getPageData().size() >= 1) {
            all_view_no.setVisibility(View.GONE);
        } else {
            tvContentNo.setText("暂无相关店铺");
            all_view_no.setVisibility(View.VISIBLE);
        }
        // A new adapter over this response replaces the old one, so setSend drops any load-more
        // page still in flight for the old list.
        mAdapter = new FragmentHomeAdapter(entityStoreList);
        mListView.setAdapter(mAdapter);
        // The listener keeps the same entityStoreList that load-more pages are appended into, so a
        // tap on a row past the first page still finds its store. The details screen gets the
        // header title and date as currently shown, plus the bare head count.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (entityStoreList.getData() != null) {
                    Intent intent = new Intent();
                    intent.setClass(ActivityStoreList.this, ActivityStoreDetails.class);
                    intent.putExtra("storeId", entityStoreList.getData().getPageData().get(i).getId());
                    intent.putExtra("tv_title", tv_title.getText().toString());
                    intent.putExtra("tv_date", tv_date.getText().toString());
                    intent.putExtra("tv_Number", str_Number);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds the drop-down menu and the list from a page-1 success. It adds an area tab when the
     * response has an area title, always adds a sort tab, and then adds the content view with
     * pull-to-refresh. Tab titles and popup views go into two lists that must stay in the same
     * order for setDropDownMenu. It also sets mListView, mRefreshLayout, all_view_no and
     * tvContentNo, which later page-1 loads reuse through initListView.
     */
    private void setTitleView(final EntityStoreList entityStoreList) {
        if (entityStoreList.getData() != null) {
            headersList = new ArrayList<>();
            popupViews = new ArrayList<>();
            if (entityStoreList.getData().getAllAreas() != null) {
                linearLayoutAreas = new LinearLayout(this);
                // The server supplies the area tab's title text.
                headersList.add(entityStoreList.getData().getAllAreas());

                ListView nearListLeft = new ListView(this);
                nearAdapter = new ToolNearAdapter(entityStoreList);
                // Two lists of equal weight sit side by side, each 280dp tall: areas on the left,
                // and the chosen area's streets on the right.
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                        0, DipPx.dip2px(ActivityStoreList.this, 280), 1.0f);
                nearListLeft.setLayoutParams(lparams);
                nearListLeft.setDividerHeight(0);
                nearListLeft.setBackgroundColor(getResources().getColor(R.color.cffffff));
                nearListLeft.setAdapter(nearAdapter);
                linearLayoutAreas.addView(nearListLeft);

                final ListView nearListRight = new ListView(this);
                // Index -1 keeps the street list empty until an area is picked.
                nearToAdapter = new ToolNearToAdapter(entityStoreList, -1);
                LinearLayout.LayoutParams rparams = new LinearLayout.LayoutParams(
                        0, DipPx.dip2px(ActivityStoreList.this, 280), 1.0f);
                nearListRight.setLayoutParams(rparams);
                nearListRight.setBackgroundColor(getResources().getColor(R.color.cf3f3f3));
                nearListRight.setDividerHeight(0);
                nearListRight.setAdapter(nearToAdapter);
                linearLayoutAreas.addView(nearListRight);
                nearListLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // currentItem is stored before the check, so the left list shows the pick
                        // even when the response has no street counts.
                        currentItem = position;
                        nearAdapter.notifyDataSetChanged();
                        if (entityStoreList.getData().getStreetStoreCount() != null) {
                            //全部区域
                            if (position == 0) {
                                // The all-areas row drops the style and street filters, keeps the
                                // current sort, closes the menu and empties the street list again
                                // with index -1.
                                pageNo =1;
                                storeStyleIdS = "";
                                StreetIdS = "";
                                strTimeS = strTime;
                                setSend(pageNo, "", "",findSortS ,strTime);
                                isViewShow = false;
                                dropDownMenu.setTabText("全部区域");
                                dropDownMenu.closeMenu();
                                nearToAdapter = new ToolNearToAdapter(entityStoreList, -1);
                                nearListRight.setAdapter(nearToAdapter);
                            } else {
                                // Any other row only fills the street list; no request goes out
                                // until a street is picked. Row 3 shows the streets of area index
                                // 2, because row 0 is the all-areas entry.
                                nearToAdapter = new ToolNearToAdapter(entityStoreList, position - 1);
                                nearListRight.setAdapter(nearToAdapter);
                            }
                        }

                    }
                });

                nearListRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // currentItem - 1 turns the left row back into an area index. While row 0
                        // is chosen the street list is empty, so no street can be tapped then.
                        currentItemfunction = position;
                        nearToAdapter.notifyDataSetChanged();
                        pageNo =1;
                        if (entityStoreList.getData().getStreetStoreCount() != null && entityStoreList.getData().getStreetStoreCount().get(currentItem - 1).getArestreet() != null) {
                            pageNo = 1;
                            storeStyleIdS = "";
                            // The street filter is kept in StreetIdS for later refreshes,
                            // load-more and sort changes, and the style filter is cleared.
                            StreetIdS = entityStoreList.getData().getStreetStoreCount().get(currentItem - 1).getArestreet().get(position).getStreetId()+"";
                            strTimeS = strTime;
                            dropDownMenu.setTabText(entityStoreList.getData().getStreetStoreCount().get(currentItem - 1).getArestreet().get(position).getStreetName());
                            setSend(pageNo, "", entityStoreList.getData().getStreetStoreCount().get(currentItem - 1).getArestreet().get(position).getStreetId()
                                    + "", findSortS, strTime);

                        }
                        // The menu closes and isViewShow drops even when this area has no street
                        // list and no request went out.
                        isViewShow = false;
                        dropDownMenu.closeMenu();

                    }
                });

            }
            // The sort tab is added whether or not the area tab exists.
            headersList.add("智能排序");
            functionView = new ListView(this);
            functionAdapter = new FunctionAdapter(entityStoreList);
            LinearLayout.LayoutParams rparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DipPx.dip2px(ActivityStoreList.this, 280));
            functionView.setLayoutParams(rparams);
            functionView.setDividerHeight(0);
            functionView.setBackgroundColor(getResources().getColor(R.color.cffffff));
            functionView.setAdapter(functionAdapter);
            functionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // A sort pick keeps the current style and street filters and replaces only the
                    // sort. Refresh and load-more then send it again through findSortS, where the
                    // sort id is kept as text.
                    currentItemfunction = position;
                    functionAdapter.notifyDataSetChanged();
                    if (entityStoreList.getData().getSortMap() != null) {
                        pageNo = 1;
                        findSortS=""+entityStoreList.getData().getSortMap().get(position).getId();
                        strTimeS=strTime;
                        dropDownMenu.setTabText(entityStoreList.getData().getSortMap().get(position).getSortStr());
                        setSend(pageNo,storeStyleIdS,StreetIdS,entityStoreList.getData().getSortMap().get(position).getId() + "",strTime);
                    }
                    isViewShow = false;
                    dropDownMenu.closeMenu();
                }
            });

            // The list, the refresh layout and the empty notice live in one inflated content view
            // that is handed to the menu as its content.
            contentView = LayoutInflater.from(this).inflate(R.layout.fragment_near_content, null);
            mListView = (ListView) contentView.findViewById(R.id.lv_listview);
            mRefreshLayout = (BGARefreshLayout) contentView.findViewById(R.id.rl_refresh);
            all_view_no = contentView.findViewById(R.id.all_view_no);
            tvContentNo = (TextView) contentView.findViewById(R.id.tvContentNo);
            // This activity is the refresh delegate, so pull-to-refresh and load-more come back to
            // the two BGA callbacks below.
            mRefreshLayout.setDelegate(this);
            initFresh();
            //显示内容或隐藏
            if (entityStoreList.getData().getPageData() != null && entityStoreList.getData().getPageData().size() >= 1) {
                all_view_no.setVisibility(View.GONE);
            } else {
                tvContentNo.setText("暂无相关店铺");
                all_view_no.setVisibility(View.VISIBLE);
            }
            // initListView then replaces this adapter with its own over the same data and adds the
            // item click, so the adapter left in mAdapter is the one load-more appends to.
            mAdapter = new FragmentHomeAdapter(entityStoreList);
            mListView.setAdapter(mAdapter);
            initListView(entityStoreList);
            // Popups are added in the same order as their titles in headersList: area first, then
            // sort.
            if (linearLayoutAreas != null) {
                popupViews.add(linearLayoutAreas);
            }

            if (cuisineList != null) {
                popupViews.add(cuisineList);
            }

            if (functionView != null) {
                popupViews.add(functionView);
            }

            if (headersList != null && popupViews != null && contentView != null) {
                dropDownMenu.setDropDownMenu(headersList, popupViews, contentView);
            }
        }
    }

    /**
     * Shows the stores of one page-1 response, and addItme merges later pages into that same
     * response object. Each row reads its store from the data by position.
     */
    class FragmentHomeAdapter extends BaseAdapter { //主界面数据展示界面
        EntityStoreList entityStoreList;

        public FragmentHomeAdapter(EntityStoreList entityStoreList) {
            this.entityStoreList = entityStoreList;
        }

        /**
         * Appends the next page's stores to this adapter's list and redraws; a page whose store
         * list is null is ignored. The first page's list must be non-null, since the new stores
         * are added into it.
         */
        public void addItme(EntityStoreList entity) {
            if (entity.getData().getPageData() != null) {
                this.entityStoreList.getData().getPageData().addAll(entity.getData().getPageData());
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // A null store list counts as zero rows.
            return entityStoreList.getData().getPageData() != null ? entityStoreList.getData().getPageData().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return entityStoreList.getData().getPageData().get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            HolderView holderView;
            // Recycled rows keep their HolderView in the tag, so the findViewById lookups run only
            // once per inflated row.
            if (view == null) {
                holderView = new HolderView();
                view = LayoutInflater.from(ActivityStoreList.this).inflate(R.layout.fragment_home_adapter, null);
                holderView.logoImg = (ImageView) view.findViewById(R.id.logoImg);
                holderView.storeName = (TextView) view.findViewById(R.id.storeName);
                holderView.storeConsume = (TextView) view.findViewById(R.id.storeConsume);
                holderView.apart = (TextView) view.findViewById(R.id.apart);
                holderView.discount = (TextView) view.findViewById(R.id.discount);
                holderView.orderNum = (TextView) view.findViewById(R.id.orderNum);
                holderView.activity = (TextView) view.findViewById(R.id.activity);
                holderView.storeStyle = (TextView) view.findViewById(R.id.storeStyle);
                holderView.star_bar = (StarBar) view.findViewById(R.id.star_bar);
                holderView.ll_activity = (LinearLayout) view.findViewById(R.id.ll_activity);
                holderView.v_view = view.findViewById(R.id.v_view);
                view.setTag(holderView);
            } else {
                holderView = (HolderView) view.getTag();
            }
            String url = entityStoreList.getData().getPageData().get(i).getLogoImg();
            // The logo path is appended to Url.fileID, and the placeholder shows while the image
            // loads.
            Glide.with(ActivityStoreList.this).load(Url.fileID + url).centerCrop().placeholder(R.mipmap.head_photo).crossFade().into(holderView.logoImg);
            // Every text is set in both branches, because a recycled row still holds the previous
            // store's values.
            if (!TextUtils.isEmpty(entityStoreList.getData().getPageData().get(i).getStoreName())) {
                holderView.storeName.setText(entityStoreList.getData().getPageData().get(i).getStoreName());
            } else {
                holderView.storeName.setText("");
            }
            if (!TextUtils.isEmpty(entityStoreList.getData().getPageData().get(i).getStoreStyle())) {
                holderView.storeStyle.setText(entityStoreList.getData().getPageData().get(i).getStoreStyle());
            } else {
                holderView.storeStyle.setText("");
            }
            holderView.apart.setText(entityStoreList.getData().getPageData().get(i).getApart() + "km");
            holderView.discount.setText(entityStoreList.getData().getPageData().get(i).getDiscount() + "");
            if (!TextUtils.isEmpty(entityStoreList.getData().getPageData().get(i).getOrderNum())) {
                holderView.orderNum.setText("已售 " + entityStoreList.getData().getPageData().get(i).getOrderNum());
            } else {
                holderView.orderNum.setText("已售 0");
            }
            // The activity line and its v_view spacer are shown or hidden together.
            if (!TextUtils.isEmpty(entityStoreList.getData().getPageData().get(i).getActivity())) {
                holderView.activity.setText(entityStoreList.getData().getPageData().get(i).getActivity());
                holderView.ll_activity.setVisibility(View.VISIBLE);
                holderView.v_view.setVisibility(View.VISIBLE);
            } else {
                holderView.activity.setText("");
                holderView.ll_activity.setVisibility(View.GONE);
                holderView.v_view.setVisibility(View.GONE);
            }
            // The score must be a whole number in text form, since Integer.valueOf throws on
            // anything else, such as "4.5". An empty score draws one star.
            if (!TextUtils.isEmpty(entityStoreList.getData().getPageData().get(i).getTotalScore())) {
                holderView.star_bar.setStarMark(Integer.valueOf(entityStoreList.getData().getPageData().get(i).getTotalScore()));
            } else {
                holderView.star_bar.setStarMark((float) 1.0);
            }
            // An empty per-head price shows as ￥0 / 人.
            if (!TextUtils.isEmpty(entityStoreList.getData().getPageData().get(i).getStoreConsume())) {
                holderView.storeConsume.setText("￥" + entityStoreList.getData().getPageData().get(i).getStoreConsume() + " / 人");
            } else {
                holderView.storeConsume.setText("￥0" + " / 人");
            }

            return view;
        }

        class HolderView {
            LinearLayout ll_activity;
            ImageView logoImg;
            TextView storeName;
            TextView storeConsume;
            TextView apart;
            TextView discount;
            TextView orderNum;
            TextView activity;
            TextView storeStyle;
            StarBar star_bar;
            View v_view; //占位
        }
    }

    /**
     * Sets the pull-down header's images, animations and distances. The true argument to the view
     * holder turns on load-more, which onBGARefreshLayoutBeginLoadingMore relies on.
     */
    private void initFresh() {
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(this, true);
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refresh_down);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.all_refresh);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.all_refresh_load);
        meiTuanRefreshViewHolder.setPullDistanceScale(1.5f);
        meiTuanRefreshViewHolder.setSpringDistanceScale(3f);
        meiTuanRefreshViewHolder.setTopAnimDuration(150);
        mRefreshLayout.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }


    /**
     * Posting to a new Handler runs the reload after this callback returns. It requests page 1
     * again with the lasting filters and the screen's date, then ends the refresh animation at
     * once without waiting for the response, which setSend handles on its own.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                isViewShow = false;
                pageNo = 1;
                setSend(pageNo,storeStyleIdS,StreetIdS,findSortS,strTime);
                mRefreshLayout.endRefreshing();
            }
        });

    }

    // 加载更多
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Raises pageNo and requests that page with the same lasting filters, and the animation
        // ends at once. If the page fails, setSend lowers pageNo again. Returning true tells the
        // layout that a load has started.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                isViewShow = false;
                pageNo++;
                setSend(pageNo,storeStyleIdS,StreetIdS,findSortS,strTime);
                mRefreshLayout.endLoadingMore();
            }
        });
        return true;
    }

    /**
     * Left area list: row 0 is the all-areas entry and row n is area n - 1. With no areas at all
     * it has no rows, not even the all-areas row. The row equal to currentItem is coloured as
     * chosen.
     */
    class ToolNearAdapter extends BaseAdapter {
        EntityStoreList entityStoreList;

        public ToolNearAdapter(EntityStoreList entityStoreList) {
            this.entityStoreList = entityStoreList;
        }

        @Override
        public int getCount() {
            // With 4 areas the list has 5 rows.
            return entityStoreList.getData().getStreetStoreCount() != null && entityStoreList.getData().getStreetStoreCount().size() > 0 ? entityStoreList.getData().getStreetStoreCount().size() + 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            return entityStoreList.getData().getStreetStoreCount().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HolderView holderView;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(ActivityStoreList.this).inflate(R.layout.tool_popup_window_adapter, null);
                holderView.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            // Row 0 shows the fixed all-areas label; every other row reads area position - 1.
            if (position == 0) {
                holderView.tv_location.setText("全部区域");
            } else {

                if (!TextUtils.isEmpty(entityStoreList.getData().getStreetStoreCount().get(position - 1).getAres())) {
                    holderView.tv_location.setText(entityStoreList.getData().getStreetStoreCount().get(position - 1).getAres());
                } else {
                    holderView.tv_location.setText("");
                }


            }
            if (position == currentItem) {
                holderView.tv_location.setTextColor(getResources().getColor(R.color.cfc5534));
            } else {
                holderView.tv_location.setTextColor(getResources().getColor(R.color.c8e8e8e));

            }

            return convertView;
        }

        class HolderView {
            TextView tv_location;
        }
    }

    /**
     * Right street list for the area at index. Row colour follows currentItemfunction, the same
     * index the sort list uses.
     */
    class ToolNearToAdapter extends BaseAdapter {
        EntityStoreList entityStoreList;
        int index = 0;

        public ToolNearToAdapter(EntityStoreList entityStoreList, int i) {
            this.entityStoreList = entityStoreList;
            this.index = i;
        }

        @Override
        public int getCount() {
            // Index -1, or an area without a street list, counts as zero rows; any other index
            // must be a valid area position.
            return (index >= 0) ? entityStoreList.getData().getStreetStoreCount().get(index).getArestreet() != null ? entityStoreList.getData().getStreetStoreCount().get(index).getArestreet().size() : 0 : 0;
        }

        @Override
        public Object getItem(int position) {
            return entityStoreList.getData().getStreetStoreCount().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HolderView holderView;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(ActivityStoreList.this).inflate(R.layout.tool_popup_window_adapter, null);
                holderView.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

                if (!TextUtils.isEmpty(entityStoreList.getData().getStreetStoreCount().get(index).getArestreet().get(position).getStreetName())) {
                    holderView.tv_location.setText(entityStoreList.getData().getStreetStoreCount().get(index).getArestreet().get(position).getStreetName());
                } else {
                    holderView.tv_location.setText("");
                }

            if (position == currentItemfunction) {
                holderView.tv_location.setTextColor(getResources().getColor(R.color.cfc5534));
            } else {
                holderView.tv_location.setTextColor(getResources().getColor(R.color.c8e8e8e));
            }

            return convertView;
        }

        class HolderView {
            TextView tv_location;
        }
    }

    /**
     * Style list built like the area list: row 0 is the all-styles entry and row n is style n - 1.
     * An empty or missing style list gives no rows. The row equal to currentCuisine is coloured as
     * chosen.
     */
    class AllCuisineAdapter extends BaseAdapter {
        EntityStoreList entityStoreList;

        public AllCuisineAdapter(EntityStoreList entityStoreList) {
            this.entityStoreList = entityStoreList;
        }

        @Override
        public int getCount() {
            // With 3 styles the list has 4 rows, and row 2 shows style index 1.
            return entityStoreList.getData().getStoreStyleMap() != null && entityStoreList.getData().getStoreStyleMap().size() > 0 ? entityStoreList.getData().getStoreStyleMap().size() + 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            return entityStoreList.getData().getStoreStyleMap().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HolderView holderView;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(ActivityStoreList.this).inflate(R.layout.tool_popup_window_adapter, null);
                holderView.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            if (position == 0) {
                holderView.tv_location.setText("全部菜系");
            } else {

                if (!TextUtils.isEmpty(entityStoreList.getData().getStoreStyleMap().get(position - 1).getName())) {
                    holderView.tv_location.setText(entityStoreList.getData().getStoreStyleMap().get(position - 1).getName());
                } else {
                    holderView.tv_location.setText("");
                }


            }

            if (position == currentCuisine) {

                holderView.tv_location.setTextColor(getResources().getColor(R.color.cfc5534));
            } else {
                holderView.tv_location.setTextColor(getResources().getColor(R.color.c8e8e8e));
            }

            return convertView;
        }

        class HolderView {
            TextView tv_location;
        }
    }

    /**
     * Sort list with one row per sortMap entry and no all-entry row, so a row position is also the
     * sortMap index that the click handler uses. Highlight follows currentItemfunction.
     */
    class FunctionAdapter extends BaseAdapter {
        EntityStoreList entityStoreList;

        public FunctionAdapter(EntityStoreList entityStoreList) {
            this.entityStoreList = entityStoreList;
        }

        @Override
        public int getCount() {
            // A null sortMap gives zero rows.
            return entityStoreList.getData().getSortMap() != null ? entityStoreList.getData().getSortMap().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return entityStoreList.getData().getSortMap().get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            HolderView holderView;
            if (view == null) {
                holderView = new HolderView();
                view = LayoutInflater.from(ActivityStoreList.this).inflate(R.layout.tool_popup_window_adapter, null);
                holderView.tv_location = (TextView) view.findViewById(R.id.tv_location);
                view.setTag(holderView);
            } else {
                holderView = (HolderView) view.getTag();
            }

            if (!TextUtils.isEmpty(entityStoreList.getData().getSortMap().get(position).getSortStr())) {
                holderView.tv_location.setText(entityStoreList.getData().getSortMap().get(position).getSortStr());
            } else {
                holderView.tv_location.setText("");
            }
            if (position == currentItemfunction) {
                holderView.tv_location.setTextColor(getResources().getColor(R.color.cfc5534));
            } else {
                holderView.tv_location.setTextColor(getResources().getColor(R.color.c8e8e8e));
            }

            return view;
        }

        class HolderView {
            TextView tv_location;
        }

    }

    /**
     * Handles back and the choice row. The equals check alone decides the popup, since
     * "001".equals is false for null. Each tap builds and shows a new popup.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_Return:
                finish();
                break;
            case R.id.ll_Choice:
               if(!TextUtils.isEmpty(window)&&"001".equals(window)){
                   new PopupWindows1(ActivityStoreList.this, ll_Choice);
               }else{
                   new PopupWindows(ActivityStoreList.this, ll_Choice);
               }
                break;
        }
    }


    /**
     * Only result code 1 from the search screen counts, and requestCode is not checked. The
     * keyword from frag_name replaces qname, which then stays in every later request. Page 1 is
     * loaded with area and style cleared and the current sort kept.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            isViewShow = false;
            qname=data.getStringExtra("frag_name");
            pageNo =1;
            storeStyleIdS = "";
            StreetIdS = "";
            strTimeS = strTime;
            setSend(pageNo,"","",findSortS , strTime);
        }
    }


    /**
     * Full-screen bottom popup for picking a date and a head count. It shows itself from the
     * constructor, preselects the first week entry, and changes the screen only on OK, which
     * clears the area and style filters and reloads page 1.
     */
    public class PopupWindows extends PopupWindow {
        View view;
        HorizontalListView horizontal_date_listview;
        Button cancel;
        Button ok;
        HorizontalDateAdapter dAdapter;
        HorizontalStypeAdapter sAdapter;
        View parent;
        TextView nowTime;
        Context context;
        LinearLayout ll_home_number_down;
        LinearLayout ll_home_number_up;
        /**
         * Head count shown in tv_number_sum; the up button has no limit and the down button stops
         * at 1.
         */
        int number = 1;
        TextView tv_number_sum;
        // The date picked here; the screen's strTime takes it only on confirm.
        String strTime = ActivityStoreList.this.strTime;

        public PopupWindows(Context mContext, View parent) {
            super(mContext);
            this.parent = parent;
            context = mContext;
            initViews();
        }

        /**
         * Inflates the popup and shows it over parent before wiring its views. The lookups after
         * showAtLocation work because the layout is already inflated.
         */
        @SuppressWarnings("deprecation")
        private void initViews() {
            view = View.inflate(context, R.layout.activity_store_popup_windowx, null);
            setAnimationStyle(R.style.take_photo_anim);// 动画
            setOutsideTouchable(true);
            // popView即popupWindow的布局，ll_popup为布局中的一个LinearLayout组件
            view.setOnTouchListener(new View.OnTouchListener() {
                // A tap that ends above the top of ll_popup, outside the panel, closes the popup.
                // Returning true consumes every touch on the root view.
                public boolean onTouch(View v, MotionEvent event) {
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
            // The popup fills the screen, so taps above the panel land on the root view and reach
            // the touch listener.
            this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
            // An empty BitmapDrawable is set as background, which outside-touch and back-key
            // dismissal of a PopupWindow depend on for older platform versions.
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            this.update();
            horizontal_date_listview = (HorizontalListView) view.findViewById(R.id.horizontal_date_listview);
            cancel = (Button) view.findViewById(R.id.cancel);
            ok = (Button) view.findViewById(R.id.ok);
            nowTime = (TextView) view.findViewById(R.id.nowTime);
            ll_home_number_down = (LinearLayout) view.findViewById(R.id.ll_home_number_down);
            ll_home_number_up = (LinearLayout) view.findViewById(R.id.ll_home_number_up);
            tv_number_sum = (TextView) view.findViewById(R.id.tv_number_sum);
            // A missing home entity falls back to the application's copy, which is written into
            // the activity field so later popups reuse it.
            if (entityHome == null || entityHome.getData() == null) {
                entityHome = MyApplication.entityHome;
            }
            if (entityHome != null && entityHome.getData() != null) {

                if (entityHome.getData().getHomeCategories() != null) {
                }

                // The first week entry is preselected. It fills nowTime and becomes the popup's
                // strTime as soon as the popup opens; Cancel leaves the screen's strTime as it was.
                if (entityHome.getData().getWeekDate() != null) {
                    if (entityHome.getData().getWeekDate().size() > 0) {
                        nowTime.setText(entityHome.getData().getWeekDate().get(0).getDate());
                        // The label first shows the raw date, and it is replaced by the MyDate
                        // short form and weekday when the entry has a weekday.
                        String dates = entityHome.getData().getWeekDate().get(0).getDate();
                        String strNowTime = null;
                        if (!TextUtils.isEmpty(dates)) {
                            Date dateTime = MyDate.setDate(dates);
                            String dateShow = MyDate.setDateMMDD(dateTime);
                            if (!TextUtils.isEmpty(dateShow)) {
                                strNowTime = dateShow;
                            }
                        }
                        String week = entityHome.getData().getWeekDate().get(0).getWeek();
                        if (!TextUtils.isEmpty(week)) {
                            nowTime.setText(strNowTime + "  " + week);
                        }
                        strTime = dates;
                    }
                    // The date adapter's highlight starts at index 0, matching the preselected
                    // first entry.
                    dAdapter = new HorizontalDateAdapter(entityHome);
                    horizontal_date_listview.setAdapter(dAdapter);
                }

            }


            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Confirm copies the popup's date and head count into the header, clears the
                    // area and style filters, and reloads page 1 with the chosen date and the
                    // current sort. The head count is not sent, since setSend has no parameter
                    // for it; it goes on to the details screen.
                    tv_date.setText(nowTime.getText());
                    tv_Number.setText(tv_number_sum.getText() + "人");
                    str_Number = tv_number_sum.getText().toString();
                    dismiss();
                    isViewShow = false;
                    isDate = false;
                    pageNo = 1;
                    storeStyleIdS = "";
                    StreetIdS = "";
                    ActivityStoreList.this.strTime = strTime;
                    strTimeS = strTime;
                    setSend(pageNo,"","",findSortS, strTime);
                }
            });
            ll_home_number_up.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    number++;
                    tv_number_sum.setText(number + "");
                }
            });
            ll_home_number_down.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The down button stops at 1.
                    if (number == 1) {
                        number = 1;
                    } else {
                        number--;
                    }
                    tv_number_sum.setText(number + "");
                }
            });

            horizontal_date_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                    // The chosen date becomes the popup's strTime; the screen takes it, and the
                    // request goes out, only on confirm.
                    if (dAdapter != null) {
                        // setOnClickBack moves the highlight index, and setSelection is posted so
                        // that it runs after the current click is handled.
                        dAdapter.setOnClickBack(position);
                        horizontal_date_listview.post(new Runnable() {
                            @Override
                            public void run() {
                                horizontal_date_listview.setSelection(position);
                            }
                        });

                        if (entityHome.getData().getWeekDate() != null) {
                            if (entityHome.getData().getWeekDate().size() > 0) {
                                // The tapped position indexes weekDate directly, and this matches
                                // because the adapter has one row per week entry.
                                String dates = entityHome.getData().getWeekDate().get(position).getDate();
                                String strNowTime = null;
                                if (!TextUtils.isEmpty(dates)) {
                                    Date dateTime = MyDate.setDate(dates);
                                    String dateShow = MyDate.setDateMMDD(dateTime);
                                    if (!TextUtils.isEmpty(dateShow)) {
                                        strNowTime = dateShow;
                                    }
                                }
                                String week = entityHome.getData().getWeekDate().get(position).getWeek();
                                // If the entry has no weekday, the label keeps its previous text,
                                // although strTime still takes the new date.
                                if (!TextUtils.isEmpty(week)) {
                                    nowTime.setText(strNowTime + "  " + week);
                                }

                                strTime = dates;
                            }

                        }
                    }

                }
            });


        }

        /**
         * Date strip for the popup, with one row per week entry; the row at index is drawn with
         * the chosen background and colour. Rows are recycled through the holder tag, so each call
         * sets every text and colour again.
         */
        class HorizontalDateAdapter extends BaseAdapter {
            EntityHome entityHome;

            int index = 0;

            public HorizontalDateAdapter(EntityHome entityHome) {
                this.entityHome = entityHome;
            }

            public void setOnClickBack(int index) {
                this.index = index;
            }

            @Override
            public int getCount() {
                return entityHome.getData().getWeekDate() != null ? entityHome.getData().getWeekDate().size() : 0;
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
                final HolderView holderView;
                if (convertView == null) {
                    holderView = new HolderView();
                    convertView = LayoutInflater.from(context).inflate(R.layout.fragment_horizontal_date_adapter, null);
                    holderView.date = (TextView) convertView.findViewById(R.id.date);
                    holderView.week = (TextView) convertView.findViewById(R.id.week);
                    holderView.ll_back = (LinearLayout) convertView.findViewById(R.id.ll_back);
                    convertView.setTag(holderView);
                } else {
                    holderView = (HolderView) convertView.getTag();
                }
                // The raw date goes through MyDate to get the short form shown. An empty date or
                // an empty result shows nothing.
                String dates = entityHome.getData().getWeekDate().get(position).getDate();
                if (!TextUtils.isEmpty(dates)) {
                    Date dateTime = MyDate.setDate(dates);
                    String dateShow = MyDate.setDateMMDD(dateTime);
                    if (!TextUtils.isEmpty(dateShow)) {
                        holderView.date.setText(dateShow);
                    } else {
                        holderView.date.setText("");
                    }
                } else {
                    holderView.date.setText("");
                }
                String week = entityHome.getData().getWeekDate().get(position).getWeek();
                if (!TextUtils.isEmpty(week)) {
                    holderView.week.setText(week);
                } else {
                    holderView.week.setText("");
                }

                if (position == index) {
                    holderView.ll_back.setBackground(getResources().getDrawable(R.drawable.home_data_sharp));
                    holderView.date.setTextColor(getResources().getColor(R.color.cfc5534));
                    holderView.week.setTextColor(getResources().getColor(R.color.cfc5534));

                } else {
                    holderView.ll_back.setBackground(getResources().getDrawable(R.drawable.all_home_button_sharp));
                    holderView.date.setTextColor(getResources().getColor(R.color.c4c4c4c));
                    holderView.week.setTextColor(getResources().getColor(R.color.c4c4c4c));
                }

                return convertView;
            }

            class HolderView {
                LinearLayout ll_back;
                TextView date;
                TextView week;
            }
        }

        /**
         * Category strip with one row per home category; the row at index is drawn as chosen. Each
         * call inflates a new row instead of reusing convertView.
         */
        class HorizontalStypeAdapter extends BaseAdapter {
            EntityHome entityHome;

            int index = 0;

            public HorizontalStypeAdapter(EntityHome entityHome) {
                this.entityHome = entityHome;

            }

            public void setOnClickBack(int index) {
                this.index = index;

            }


            @Override
            public int getCount() {
                return entityHome.getData().getHomeCategories() != null ? entityHome.getData().getHomeCategories().size() : 0;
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
                View view = LayoutInflater.from(context).inflate(R.layout.fragment_horizontal_styple_adapter, null);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                if (!TextUtils.isEmpty(entityHome.getData().getHomeCategories().get(position).getCategory())) {
                    tv_title.setText(entityHome.getData().getHomeCategories().get(position).getCategory());
                } else {
                    tv_title.setText("");
                }
                if (position == index) {
                    tv_title.setBackground(getResources().getDrawable(R.drawable.home_data_sharp));
                    tv_title.setTextColor(getResources().getColor(R.color.cfc5534));
                } else {
                    tv_title.setBackground(getResources().getDrawable(R.drawable.all_home_button_sharp));
                    tv_title.setTextColor(getResources().getColor(R.color.c4c4c4c));
                }
                return view;
            }
        }


    }

    /**
     * Same as PopupWindows plus a category strip. The chosen category goes into categoryId on
     * confirm.
     */
    public class PopupWindows1 extends PopupWindow {
        View view;
        HorizontalListView horizontal_date_listview;
        HorizontalListView horizontal_style_listview;
        Button cancel;
        Button ok;
        TextView stype_title;
        TextView nowTime;
        View parent;
        Context context;
        LinearLayout ll_home_number_down;
        LinearLayout ll_home_number_up;
        int number = 1;
        TextView tv_number_sum;
        // The date and category picked here; the screen's fields take them only on confirm.
        String strTime = ActivityStoreList.this.strTime;
        String categoryId = ActivityStoreList.this.categoryId;
        HorizontalDateAdapter dAdapter;
        HorizontalStypeAdapter sAdapter;

        public PopupWindows1(Context mContext, View parent) {
            super(mContext);
            this.parent = parent;
            context = mContext;
            initViews();
        }

        /**
         * Same build order as PopupWindows.initViews: inflate, show over parent, then wire the
         * views. The category strip is added on top of that.
         */
        @SuppressWarnings("deprecation")
        private void initViews() {
            view = View.inflate(context, R.layout.activity_store_popup_windows, null);
            setAnimationStyle(R.style.take_photo_anim);// 动画
            setOutsideTouchable(true);
            // popView即popupWindow的布局，ll_popup为布局中的一个LinearLayout组件
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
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
            this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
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
            // Same fallback to the application's home entity as in PopupWindows, stored in the
            // activity field.
            if (entityHome == null || entityHome.getData() == null) {
                entityHome = MyApplication.entityHome;
            }
            if (entityHome != null && entityHome.getData() != null) {

                // Opening this popup preselects the first category in the popup's categoryId.
                // Only confirm hands it to the screen, whose later requests send it.
                if (entityHome.getData().getHomeCategories() != null && entityHome.getData().getHomeCategories().size() > 0) {
                    stype_title.setText(entityHome.getData().getHomeCategories().get(0).getCategory());
                    categoryId = entityHome.getData().getHomeCategories().get(0).getId() + "";
                    // The strip's highlight starts at index 0, matching the preselected first
                    // category.
                    sAdapter = new HorizontalStypeAdapter(entityHome);
                    horizontal_style_listview.setAdapter(sAdapter);

                }

                if (entityHome.getData().getWeekDate() != null) {
                    if (entityHome.getData().getWeekDate().size() > 0) {
                        nowTime.setText(entityHome.getData().getWeekDate().get(0).getDate());
                        String dates = entityHome.getData().getWeekDate().get(0).getDate();
                        String strNowTime = null;
                        if (!TextUtils.isEmpty(dates)) {
                            Date dateTime = MyDate.setDate(dates);
                            String dateShow = MyDate.setDateMMDD(dateTime);
                            if (!TextUtils.isEmpty(dateShow)) {
                                strNowTime = dateShow;
                            }
                        }
                        String week = entityHome.getData().getWeekDate().get(0).getWeek();
                        if (!TextUtils.isEmpty(week)) {
                            nowTime.setText(strNowTime + "  " + week);
                        }
                        strTime = dates;
                    }
                    dAdapter = new HorizontalDateAdapter(entityHome);
                    horizontal_date_listview.setAdapter(dAdapter);
                }

            }


            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Confirm does what the PopupWindows confirm does, and it also shows the
                    // chosen category as the screen title and makes its id the screen's
                    // categoryId, which every later request sends.
                    tv_title.setText(stype_title.getText());
                    tv_date.setText(nowTime.getText());
                    tv_Number.setText(tv_number_sum.getText() + "人");
                    str_Number = tv_number_sum.getText().toString();
                    dismiss();
                    isViewShow = false;
                    isDate = false;
                    pageNo = 1;
                    storeStyleIdS = "";
                    StreetIdS = "";
                    ActivityStoreList.this.strTime = strTime;
                    ActivityStoreList.this.categoryId = categoryId;
                    strTimeS = strTime;
                    setSend(pageNo,"","",findSortS, strTime);
                }
            });
            // The head-count buttons behave as in PopupWindows: up has no limit and down stops at
            // 1.
            ll_home_number_up.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    number++;
                    tv_number_sum.setText(number + "");
                }
            });
            ll_home_number_down.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (number == 1) {
                        number = 1;
                    } else {
                        number--;
                    }
                    tv_number_sum.setText(number + "");
                }
            });

            horizontal_style_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View itemView, final int position, long id) {
                    // sAdapter exists only when the category list was non-empty when the popup
                    // opened, so taps are ignored otherwise.
                    if (sAdapter != null) {
                        sAdapter.setOnClickBack(position);
                        horizontal_style_listview.post(new Runnable() {
                            @Override
                            public void run() {
                                horizontal_style_listview.setSelection(position);
                            }
                        });

                        // Picking a category updates its label and the popup's categoryId, while the
                        // request waits for confirm.
                        if (entityHome.getData().getHomeCategories() != null) {
                            stype_title.setText(entityHome.getData().getHomeCategories().get(position).getCategory());
                            categoryId = entityHome.getData().getHomeCategories().get(position).getId() + "";
                        }
                    }

                }
            });

            horizontal_date_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                    if (dAdapter != null) {
                        dAdapter.setOnClickBack(position);
                        horizontal_date_listview.post(new Runnable() {
                            @Override
                            public void run() {
                                horizontal_date_listview.setSelection(position);
                            }
                        });

                        // Same date handling as in PopupWindows: the popup's strTime changes on the
                        // pick, and the screen's strTime and the reload wait for confirm.
                        if (entityHome.getData().getWeekDate() != null) {
                            if (entityHome.getData().getWeekDate().size() > 0) {
                                String dates = entityHome.getData().getWeekDate().get(position).getDate();
                                String strNowTime = null;
                                if (!TextUtils.isEmpty(dates)) {
                                    Date dateTime = MyDate.setDate(dates);
                                    String dateShow = MyDate.setDateMMDD(dateTime);
                                    if (!TextUtils.isEmpty(dateShow)) {
                                        strNowTime = dateShow;
                                    }
                                }
                                String week = entityHome.getData().getWeekDate().get(position).getWeek();
                                if (!TextUtils.isEmpty(week)) {
                                    nowTime.setText(strNowTime + "  " + week);
                                }

                                strTime = dates;
                            }

                        }
                    }

                }
            });


        }

        /**
         * Same date strip as in PopupWindows, drawn from the home entity passed in when the popup
         * opens.
         */
        class HorizontalDateAdapter extends BaseAdapter {
            EntityHome entityHome;

            int index = 0;

            public HorizontalDateAdapter(EntityHome entityHome) {
                this.entityHome = entityHome;
            }

            public void setOnClickBack(int index) {
                this.index = index;
            }

            @Override
            public int getCount() {
                return entityHome.getData().getWeekDate() != null ? entityHome.getData().getWeekDate().size() : 0;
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
                final HolderView holderView;
                if (convertView == null) {
                    holderView = new HolderView();
                    convertView = LayoutInflater.from(context).inflate(R.layout.fragment_horizontal_date_adapter, null);
                    holderView.date = (TextView) convertView.findViewById(R.id.date);
                    holderView.week = (TextView) convertView.findViewById(R.id.week);
                    holderView.ll_back = (LinearLayout) convertView.findViewById(R.id.ll_back);
                    convertView.setTag(holderView);
                } else {
                    holderView = (HolderView) convertView.getTag();
                }
                // An empty date, or an empty short form, leaves the date text blank.
                String dates = entityHome.getData().getWeekDate().get(position).getDate();
                if (!TextUtils.isEmpty(dates)) {
                    Date dateTime = MyDate.setDate(dates);
                    String dateShow = MyDate.setDateMMDD(dateTime);
                    if (!TextUtils.isEmpty(dateShow)) {
                        holderView.date.setText(dateShow);
                    } else {
                        holderView.date.setText("");
                    }
                } else {
                    holderView.date.setText("");
                }
                String week = entityHome.getData().getWeekDate().get(position).getWeek();
                if (!TextUtils.isEmpty(week)) {
                    holderView.week.setText(week);
                } else {
                    holderView.week.setText("");
                }

                // The row matching index gets the chosen background and colour; every other row is
                // reset, because rows are recycled.
                if (position == index) {
                    holderView.ll_back.setBackground(getResources().getDrawable(R.drawable.home_data_sharp));
                    holderView.date.setTextColor(getResources().getColor(R.color.cfc5534));
                    holderView.week.setTextColor(getResources().getColor(R.color.cfc5534));

                } else {
                    holderView.ll_back.setBackground(getResources().getDrawable(R.drawable.all_home_button_sharp));
                    holderView.date.setTextColor(getResources().getColor(R.color.c4c4c4c));
                    holderView.week.setTextColor(getResources().getColor(R.color.c4c4c4c));
                }

                return convertView;
            }

            class HolderView {
                LinearLayout ll_back;
                TextView date;
                TextView week;
            }
        }

        /**
         * Same category strip as in PopupWindows; here it backs horizontal_style_listview, and its
         * index follows the last category tap.
         */
        class HorizontalStypeAdapter extends BaseAdapter {
            EntityHome entityHome;

            int index = 0;

            public HorizontalStypeAdapter(EntityHome entityHome) {
                this.entityHome = entityHome;

            }

            public void setOnClickBack(int index) {
                this.index = index;

            }


            @Override
            public int getCount() {
                return entityHome.getData().getHomeCategories() != null ? entityHome.getData().getHomeCategories().size() : 0;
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
                // A new row is inflated on every call, so convertView is never reused.
                View view = LayoutInflater.from(context).inflate(R.layout.fragment_horizontal_styple_adapter, null);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                if (!TextUtils.isEmpty(entityHome.getData().getHomeCategories().get(position).getCategory())) {
                    tv_title.setText(entityHome.getData().getHomeCategories().get(position).getCategory());
                } else {
                    tv_title.setText("");
                }
                if (position == index) {
                    tv_title.setBackground(getResources().getDrawable(R.drawable.home_data_sharp));
                    tv_title.setTextColor(getResources().getColor(R.color.cfc5534));
                } else {
                    tv_title.setBackground(getResources().getDrawable(R.drawable.all_home_button_sharp));
                    tv_title.setTextColor(getResources().getColor(R.color.c4c4c4c));
                }
                return view;
            }
        }

    }

}
