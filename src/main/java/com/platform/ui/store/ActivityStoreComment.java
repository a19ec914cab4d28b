/*
 * Shows a store's comments in a paged list with pull-to-refresh and pull-up loading. onCreate
 * reads the store id from the intent, sets up the refresh layout and requests page 1. Each pull
 * changes the page counter and then calls setSend, whose callback either rebuilds the list (page
 * 1) or appends to the current adapter (later pages). The shared pageNo field holds the page last
 * asked for, and the failure callbacks step it back only when no newer request has moved it. Each
 * row binds one comment, its images in a nested grid, and the store's reply when there is one.
 */
package com.platform.ui.store;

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
import com.bumptech.glide.signature.StringSignature;
import com.platform.BaseActivity;
import com.platform.R;
import com.platform.entity.EntityStoreComment;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.ActivityImages;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MyDate;
import com.platform.widget.MyGridView;
import com.platform.widget.MyToast;
import com.platform.widget.RoundImageView;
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
 * The activity is its own refresh delegate, so both pull directions arrive in the two BGA
 * callbacks below.
 */
public class ActivityStoreComment extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private LinearLayout ll_Return;
    private ListView mListView;
    private BGARefreshLayout mRefreshLayout;
    /**
     * A new adapter replaces this one each time page 1 arrives. It is null until the first page
     * succeeds, and while it is null any later page is dropped.
     */
    private ActivityStoreCommentAdapter mAdapter;
    /**
     * Read from the intent extra "storeId" in findViews and sent as the "storeId" request field
     * for every page.
     */
    private String storeId;
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
    // 页数
    private int pageNo = 1;
    /**
     * The loading dialog is shown only for page-1 requests and dismissed by whichever callback
     * fires.
     */
    private ActivityDialog dialog;
    /**
     * The placeholder is made visible when page 1 comes back with a null or empty list and hidden
     * otherwise; later pages never touch it.
     */
    private View all_view_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_comment);
        dialog = new ActivityDialog(this);
        // findViews must run before initFresh, which uses mRefreshLayout, and before setSend,
        // which sends storeId that findViews reads.
        findViews();
        initFresh();
        setSend(pageNo);
    }

    private void findViews() {
        all_view_no = findViewById(R.id.all_view_no);
        ll_Return = (LinearLayout) findViewById(R.id.ll_Return);
        mListView = (ListView) findViewById(R.id.lv_listview);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_refresh);
        storeId = getIntent().getStringExtra("storeId");
        ll_Return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initFresh() {
        // Setting the delegate routes the layout's pull events to the two BGA callbacks in this
        // class.
        mRefreshLayout.setDelegate(this);
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(this, true);
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refresh_down);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.all_refresh);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.all_refresh_load);
        /**
         * 设置刷新控件下拉和上拉的滑动距离比例（相对与刷新控件本身的高度）
         */
        meiTuanRefreshViewHolder.setPullDistanceScale(1.5f);
        /**
         * 设置自定义头部视图下拉一定距离后执行正在刷新的动画后，头部视图保持的距离
         */
        meiTuanRefreshViewHolder.setSpringDistanceScale(3f);
        /**
         * 设置头部视图执行动画的持续时间
         */
        meiTuanRefreshViewHolder.setTopAnimDuration(150);
        // 设置刷新控件
        mRefreshLayout.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }

    /**
     * Posts one page request. The parameter shadows the pageNo field. The callbacks use this
     * captured page to decide whether to show the dialog and whether to rebuild or append. They
     * also compare it with the field to tell whether they are still the newest request.
     */
    private void setSend(int pageNo) {
        // A later page is appended only to the list it was requested for, not to one that a
        // refresh rebuilt in the meantime.
        final ActivityStoreCommentAdapter adapter = mAdapter;
        Map<String, String> map = new HashMap<>();
        map.put("storeId", storeId);
        map.put("page", pageNo + "");
        okHttpHelper.post(Url.getStoreCommentByStoreIdUrl, map, new OkHttpBaseCallback<EntityStoreComment>() {
            @Override
            public void onBeforeRequest(Request request) {
                // Only page-1 requests show the dialog; load-more requests run without it.
                if (pageNo == 1) {
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                dialog.dismiss();
                // The rollback happens only if the field still equals this request's page.
                // Example: a pull-up moves 1 to 2 and page 2 fails; the field is 2, so it returns
                // to 1. If a refresh had reset the field to 1 meanwhile, 1 does not equal 2 and it
                // stays 1. A failed page-1 request leaves the field at 0, so the next pull-up asks
                // for page 1 and rebuilds the list.
                if (pageNo == ActivityStoreComment.this.pageNo) ActivityStoreComment.this.pageNo--;
            }

            @Override
            public void onResponse(Response response) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(Response response, EntityStoreComment entityStoreComment) {
                // Any code other than "11" shows the server message as a toast and leaves both the
                // list and the counter unchanged.
                if ("11".equals(entityStoreComment.getCode())) {
                    if (pageNo == 1) {
                        if (entityStoreComment.getData() == null || entityStoreComment.getData().size() < 1) {
                            // 无数据时显示缺省页
                            all_view_no.setVisibility(View.VISIBLE);
                        } else {
                            all_view_no.setVisibility(View.GONE);
                        }
                        // Page 1 always replaces the adapter and discards pages appended before,
                        // so a refresh starts the list over.
                        mAdapter = new ActivityStoreCommentAdapter(entityStoreComment);
                        mListView.setAdapter(mAdapter);
                    } else {
                        // If no page 1 has arrived yet, mAdapter is null and the page is dropped.
                        if (mAdapter != null && mAdapter == adapter) {
                            mAdapter.addItme(entityStoreComment);
                        }
                    }
                } else {
                    new MyToast(ActivityStoreComment.this, entityStoreComment.getMessage());
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                dialog.dismiss();
                // The same guarded rollback as in onFailure, applied to responses that reach
                // onError.
                if (pageNo == ActivityStoreComment.this.pageNo) ActivityStoreComment.this.pageNo--;
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A Handler created here posts to the current thread's queue, so the reset and request run
        // on a later pass. endRefreshing follows right after the request is sent, so the header
        // closes before the response arrives; the list changes only when onSuccess runs.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Resetting the counter to 1 makes setSend rebuild the adapter instead of
                // appending.
                pageNo = 1;
                setSend(pageNo);
                mRefreshLayout.endRefreshing();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The counter moves forward before the request is sent; a failed request moves it
                // back, so the next pull asks for the same page again.
                pageNo++;
                setSend(pageNo);
                mRefreshLayout.endLoadingMore();
            }
        });
        // Returns true on every pull. The footer is closed by endLoadingMore in the posted task
        // right after the request is sent, before its response arrives.
        return true;
    }

    //自定义实现类
    class ActivityStoreCommentAdapter extends BaseAdapter {
        /**
         * This is the entity from the latest page-1 response. Its data list grows in place as
         * later pages are appended, and every row reads straight from it by position.
         */
        EntityStoreComment entityUserAssess;
        /**
         * Holds only the grid adapter built by the latest getView call; each row's grid keeps its
         * own adapter.
         */
        FragmentHomeActivityAdapter activityAdapter;

        public ActivityStoreCommentAdapter(EntityStoreComment entityUserAssess) {
            this.entityUserAssess = entityUserAssess;
        }

        /**
         * Appends in place to the page-1 entity's list and redraws. A page whose data is null is
         * ignored, with no redraw.
         */
        public void addItme(EntityStoreComment entityUserAssess) {
            if (entityUserAssess.getData() != null) {
                this.entityUserAssess.getData().addAll(entityUserAssess.getData());
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Null data counts as an empty list, so the list shows no rows.
            return entityUserAssess.getData() != null ? entityUserAssess.getData().size() : 0;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView = null;
            // A new row inflates the layout once and caches its child views in a HolderView stored
            // as the tag. A recycled row reuses those views, so every field below must be set on
            // each call to overwrite the previous comment's values.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(ActivityStoreComment.this).inflate(R.layout.activity_store_comment_adapter, null);
                holderView.user_image = (RoundImageView) convertView.findViewById(R.id.user_image);
                holderView.userName = (TextView) convertView.findViewById(R.id.userName);
                holderView.star_bar = (StarBar) convertView.findViewById(R.id.star_bar);
                holderView.comment = (TextView) convertView.findViewById(R.id.comment);
                holderView.myGridView = (MyGridView) convertView.findViewById(R.id.myGridView);
                holderView.commentTime = (TextView) convertView.findViewById(R.id.commentTime);
                holderView.store_time = (TextView) convertView.findViewById(R.id.store_time);
                holderView.store_content = (TextView) convertView.findViewById(R.id.store_content);
                holderView.ll_store_back = (LinearLayout) convertView.findViewById(R.id.ll_store_back);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            // An isAnonymous value of 0 shows the fixed label in place of the nickname; any other
            // value shows getNickName.
            if (entityUserAssess.getData().get(position).getIsAnonymous() == 0) {
                holderView.userName.setText("匿名");
            } else {
                holderView.userName.setText(entityUserAssess.getData().get(position).getNickName());
            }
            holderView.comment.setText(entityUserAssess.getData().get(position).getComment());

            holderView.star_bar.setStarMark(entityUserAssess.getData().get(position).getCommentScore());

            holderView.commentTime.setText(entityUserAssess.getData().get(position).getCommentTime());

            // The signature is the current time, and the signature is part of Glide's cache key.
            // Each bind therefore keys the avatar differently, and a result cached by an earlier
            // bind is not reused.
            Glide.with(ActivityStoreComment.this).
                    load(Url.fileID + entityUserAssess.getData().get(position).getUserImg()).
                    centerCrop().
                    placeholder(R.mipmap.head_photo).crossFade().
                    signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).
                    into(holderView.user_image);

            // commentImg is JSON array text. Each element is read as text and parsed as its own
            // object, and its "id" is collected in array order. The grid is cleared first, so a
            // recycled row of a comment without images shows none.
            holderView.myGridView.setAdapter(null);
            if (!TextUtils.isEmpty(entityUserAssess.getData().get(position).getCommentImg())) {
                try {
                    List<String> list = new ArrayList<>();
                    // Example: the text [{"id":"a1"},{"id":"b2"}] yields the list [a1, b2] and a
                    // two-cell grid.
                    JSONArray jsonArray = new JSONArray(entityUserAssess.getData().get(position).getCommentImg());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = new JSONObject(jsonArray.getString(i));
                        list.add(json.getString("id"));
                    }

                    activityAdapter = new FragmentHomeActivityAdapter(list);
                    holderView.myGridView.setAdapter(activityAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The same commentTime is shown raw above and formatted by MyDate.setDate4 here.
            holderView.store_time.setText(MyDate.setDate4(entityUserAssess.getData().get(position).getCommentTime()));
            holderView.store_content.setText(entityUserAssess.getData().get(position).getStoreComment());
            // The reply block is shown only when storeComment is non-empty. Both branches set the
            // visibility because rows are recycled.
            if (!TextUtils.isEmpty(entityUserAssess.getData().get(position).getStoreComment())) {
                holderView.ll_store_back.setVisibility(View.VISIBLE);
            } else {
                holderView.ll_store_back.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Per-row cache of child views, kept in the row's tag so findViewById runs only when a row
         * is first inflated.
         */
        class HolderView {
            RoundImageView user_image;
            TextView userName;
            StarBar star_bar;
            TextView comment;
            MyGridView myGridView;
            TextView commentTime;
            TextView store_time, store_content;
            LinearLayout ll_store_back;
        }
    }

    /**
     * Grid adapter for one comment's image ids; each id is appended to Url.fileID to form the load
     * address.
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
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            HolderView holderView = null;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(ActivityStoreComment.this).inflate(R.layout.activity_assess_image_adapter, null);
                holderView.activityImage = (ImageView) convertView.findViewById(R.id.activityImage);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            // Unlike the avatar load, this one sets no signature, so Glide's cache key depends on
            // the address alone.
            Glide.with(ActivityStoreComment.this).load(Url.fileID + list.get(i)).
                    centerCrop().
                    placeholder(R.mipmap.head_photo).crossFade().
                    into(holderView.activityImage);

            // A new listener is attached on every bind and replaces the recycled one. A tap opens
            // ActivityImages with this comment's whole id list under "ImageList", with no position
            // extra. The cast holds because the outer getView builds the list as an ArrayList.
            holderView.activityImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActivityStoreComment.this, ActivityImages.class);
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
