/*
 * Shows the signed-in user's reviews in a pull-to-refresh list that loads page by page. onCreate
 * builds the views, sets up the refresh layout and requests page 1. Pulling down resets pageNo to
 * 1, and loading more raises it by one; both then call setSend, which posts the token and page
 * number. The callbacks either rebuild the row adapter (page 1) or append to it, and keep a
 * running total in indexTotal. Each row can hold a nested image grid, and taps open the store
 * details or an image viewer.
 */
package com.platform.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.platform.entity.EntityUserAssess;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.ActivityImages;
import com.platform.ui.store.ActivityStoreDetails;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MyDate;
import com.platform.widget.MyGridView;
import com.platform.widget.MyToast;
import com.platform.widget.StarBar;

import java.io.IOException;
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
 * 描述：评价列表
 */
public class ActivityAssess extends BaseActivity implements
        BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {
    private View all_view_no;
    private ListView mListView;
    private BGARefreshLayout mRefreshLayout;
    private LinearLayout ll_Left;
    private ImageView iv_left;
    private TextView tv_center, txTotal,tvContentNo;

    /**
     * One shared helper instance is used for every request made from this screen.
     */
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
    private ActivityAssessAdapter mAdapter;
    private ActivityDialog dialog;
    /**
     * pageNo is the page most recently asked for, and both the refresh callbacks and the network
     * callbacks read and change it. indexTotal counts the rows received since the last first-page
     * load.
     */
    private int pageNo = 1, indexTotal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess);
        MyApplication.getInstance().addActivity(this);
        dialog = new ActivityDialog(this);
        initView();
        initFresh();
        setListeners();
        // initView must run before initFresh and setSend, because both use the views it looks up.
        setSend(pageNo);
    }

    private void initView() {
        all_view_no= (View) findViewById(R.id.all_view_no);
        tvContentNo= (TextView) findViewById(R.id.tvContentNo);
        ll_Left = (LinearLayout) findViewById(R.id.ll_Left);
        iv_left = (ImageView) findViewById(R.id.iv_Left);
        iv_left.setImageResource(R.mipmap.titlebar_back);
        iv_left.setVisibility(View.VISIBLE);
        tv_center = (TextView) findViewById(R.id.tv_center);
        txTotal = (TextView) findViewById(R.id.txTotal);
        tv_center.setText("评价");
        mListView = (ListView) findViewById(R.id.lv_listview);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_refresh);
    }

    private void setListeners() {
        ll_Left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_Left:
                finish();
                break;
        }
    }

    /**
     * 网络请求
     *
     * @param pageNow 下拉刷新 传 1  上拉加载 具体页码
     */
    private void setSend(final int pageNow) {
        // With no logged-in entity or no data on it, nothing is sent, so the list and the total
        // stay as they were.
        if (MyApplication.entityReturn != null && MyApplication.entityReturn.getData() != null) {
            //携带参数
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", MyApplication.entityReturn.getData().getTcode());
            params.put("page", pageNow + "");
            okHttpHelper.post(Url.getCommentByUidUrl, params, new OkHttpBaseCallback<EntityUserAssess>() {

                @Override
                public void onBeforeRequest(Request request) {
                    // This tests the field pageNo rather than pageNow. A first-page load clears
                    // the counter and shows the dialog, while a load-more runs with no dialog.
                    if (pageNo == 1) {
                        indexTotal = 0;
                        dialog.show();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // A failed load-more steps the page back, so the next one asks for it again.
                    if (pageNow > 1 && pageNo == pageNow) {
                        // The pageNo == pageNow guard leaves pageNo alone if a pull-down has
                        // already reset it to 1 while this request was in flight.
                        pageNo = pageNow - 1;
                    }
                    dialog.dismiss();
                }

                @Override
                public void onResponse(Response response) {
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(Response response, EntityUserAssess entityUserAssess) {
                    // Only code "11" fills the list. Code "90001" goes through
                    // MyApplication.setSend, and any other code shows the server's message.
                    if ("11".equals(entityUserAssess.getCode())) {
                        if (entityUserAssess.getData() != null) {
                            // Page 1 replaces the whole adapter, so earlier rows are dropped.
                            // Later pages are appended into the existing adapter, or discarded if
                            // there is none yet.
                            if (pageNo == 1) {
                                if (entityUserAssess.getData().size() >= 1) {
                                    all_view_no.setVisibility(View.GONE);
                                } else {
                                    tvContentNo.setText("还没有给任何店铺评价哦");
                                    all_view_no.setVisibility(View.VISIBLE);
                                }

                                mAdapter = new ActivityAssessAdapter(entityUserAssess);
                                mListView.setAdapter(mAdapter);
                            } else {
                                if (mAdapter != null) {
                                    mAdapter.addItem(entityUserAssess);
                                }
                            }
                            // The count grows even when a page is discarded. For example, 10 rows
                            // on page 1 and then 7 on page 2 show "共17条评价".
                            indexTotal = indexTotal + entityUserAssess.getData().size();
                            txTotal.setText("共" + indexTotal + "条评价");
                        }
                    } else if ("90001".equals(entityUserAssess.getCode())) {
                        // If setSend reports a login, the page held in pageNo is requested again.
                        // Otherwise the expired-login toast is shown.
                        boolean isLogin = MyApplication.setSend(ActivityAssess.this);
                        if (isLogin) {
                            setSend(pageNo);
                        } else {
                            new MyToast(ActivityAssess.this, "登录过期，重新登录");
                        }
                    } else {
                        new MyToast(ActivityAssess.this, entityUserAssess.getMessage());
                    }
                    // onResponse also dismisses the dialog, so it is closed on either path.
                    dialog.dismiss();
                }

                @Override
                public void onError(Response response, int errorCode, Exception e) {
                    // The error path rolls back a failed load-more in the same way as onFailure.
                    if (pageNow > 1 && pageNo == pageNow) {
                        pageNo = pageNow - 1;
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    //刷新
    private void initFresh() {
        // 为BGARefreshLayout 设置代理
        mRefreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(this, true);
        // These settings only affect how the pull and spring animations look. They do not affect
        // the paging.
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refresh_down);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.all_refresh);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.all_refresh_load);
        meiTuanRefreshViewHolder.setPullDistanceScale(1.5f);
        meiTuanRefreshViewHolder.setSpringDistanceScale(3);//回弹
        meiTuanRefreshViewHolder.setTopAnimDuration(150);//回拉动画时间
        mRefreshLayout.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        //下拉刷新后执行，重新请求第一页
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The page goes back to 1 before the request, so onBeforeRequest clears the count
                // and the success handler rebuilds the adapter.
                pageNo = 1;
                setSend(pageNo);
                // The indicator is closed right after the request starts, not when its data
                // arrives.
                mRefreshLayout.endRefreshing();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        //上拉加载时，请求下一页
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The page number is advanced before the request is made, so the next load-more
                // asks for the page after this one; a failed request steps it back.
                pageNo = pageNo + 1;
                setSend(pageNo);
                mRefreshLayout.endLoadingMore();
            }
        });
        // This always returns true and never checks for the end of the data. A load-more past the
        // last page just adds zero rows.
        return true;
    }
    /**
     * 适配器
     */
    class ActivityAssessAdapter extends BaseAdapter {
        /**
         * This holds the first page's entity. addItem grows that entity's data list in place, and
         * this list backs every row.
         */
        EntityUserAssess entityUserAssess;
        /**
         * This is overwritten for each row that has images, so it only ever refers to the grid
         * adapter built last.
         */
        FragmentHomeActivityAdapter activityAdapter;

        public ActivityAssessAdapter(EntityUserAssess entityUserAssess) {
            this.entityUserAssess = entityUserAssess;
        }

        public void addItem(EntityUserAssess entityUserAssess) {
            if (entityUserAssess.getData() != null) {
                // Appending here changes the first page's list itself. getCount then sees the new
                // size after notifyDataSetChanged.
                this.entityUserAssess.getData().addAll(entityUserAssess.getData());
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // The adapter is only created when getData was non-null, so this list exists.
            return entityUserAssess.getData().size();
        }

        @Override
        public Object getItem(int position) {
            return entityUserAssess.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            // A new row view and holder are made only when no recycled view is passed in.
            // Otherwise the holder stored in the view's tag is reused.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(ActivityAssess.this).inflate(R.layout.activity_assess_adapter, null);
                holderView.storeName = (TextView) convertView.findViewById(R.id.storeName);
                holderView.discount = (TextView) convertView.findViewById(R.id.discount);
                holderView.commentTime = (TextView) convertView.findViewById(R.id.commentTime);
                holderView.comment = (TextView) convertView.findViewById(R.id.comment);
                holderView.myGridView = (MyGridView) convertView.findViewById(R.id.myGridView);
                holderView.store = (LinearLayout) convertView.findViewById(R.id.store);
                holderView.star_bar= (StarBar) convertView.findViewById(R.id.star_bar);
                holderView.store_time= (TextView) convertView.findViewById(R.id.store_time);
                holderView.store_content= (TextView) convertView.findViewById(R.id.store_content);
                holderView.ll_store_back= (LinearLayout) convertView.findViewById(R.id.ll_store_back);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            holderView.storeName.setText(entityUserAssess.getData().get(position).getStoreName());
            // An empty or null discount is shown as "0".
            if(!TextUtils.isEmpty(entityUserAssess.getData().get(position).getDiscount())){
                holderView.discount.setText("优惠：" + entityUserAssess.getData().get(position).getDiscount() + "折优惠");
            }else{
                holderView.discount.setText("优惠：0折优惠");
            }

            holderView.commentTime.setText(entityUserAssess.getData().get(position).getCommentTime());
            holderView.comment.setText(entityUserAssess.getData().get(position).getComment());
            // commentImg is read as a JSON array whose elements are objects with an "id" field.
            // For example, [{"id":"a1"},{"id":"b2"}] gives the list [a1, b2] for the grid.
            if (!TextUtils.isEmpty(entityUserAssess.getData().get(position).getCommentImg())) {
                try {
                    List<String> list = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(entityUserAssess.getData().get(position).getCommentImg());

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                        list.add(jsonObject.getString("id"));
                    }
                    activityAdapter = new FragmentHomeActivityAdapter(list);
                    holderView.myGridView.setAdapter(activityAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // 复用的条目不应显示上一条评价的图片
                holderView.myGridView.setAdapter(null);
            }
            holderView.star_bar.setStarMark(entityUserAssess.getData().get(position).getCommentScore());
            // The same commentTime is shown again, this time passed through MyDate.setDate4.
            holderView.store_time.setText(MyDate.setDate4(entityUserAssess.getData().get(position).getCommentTime()));
            holderView.store_content.setText(entityUserAssess.getData().get(position).getStoreComment());
            // The listener is set again on every bind so that a recycled row opens the store for
            // its current position.
            holderView.store.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityAssess.this, ActivityStoreDetails.class);
                    intent.putExtra("storeId", entityUserAssess.getData().get(position).getStoreId());
                    startActivity(intent);
                }
            });
            // The store reply block is shown only when storeComment is not empty, and it is hidden
            // again on reused rows.
            if(!TextUtils.isEmpty(entityUserAssess.getData().get(position).getStoreComment())){
                holderView.ll_store_back.setVisibility(View.VISIBLE);
            }else{
                holderView.ll_store_back.setVisibility(View.GONE);
            }
            return convertView;
        }

        class HolderView {
            TextView storeName, discount, commentTime, comment, store_time, store_content;
            MyGridView myGridView;
            LinearLayout store, ll_store_back;
            StarBar star_bar;
        }
    }

    /**
     * 图片
     */
    class FragmentHomeActivityAdapter extends BaseAdapter {
        /**
         * Holds the image ids parsed from one review's commentImg.
         */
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(ActivityAssess.this).inflate(R.layout.activity_assess_image_adapter, null);
                holderView.activityImage = (ImageView) convertView.findViewById(R.id.activityImage);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            // Each image URL is Url.fileID followed by the id. The placeholder shows while the
            // image loads.
            Glide.with(ActivityAssess.this).load(Url.fileID + list.get(position)).centerCrop().placeholder(R.mipmap.head_photo).crossFade().into(holderView.activityImage);
            holderView.activityImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityAssess.this, ActivityImages.class);
                    // The cast works because the list is built as an ArrayList in the row adapter.
                    // The whole id list is passed, not just the image that was tapped.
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
}
