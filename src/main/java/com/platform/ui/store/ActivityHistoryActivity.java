/*
 * Shows a store's past activities as a paged list. Each page comes from a POST to
 * Url.getHistoryActivityUrl carrying the storeId from the launching Intent and a page number.
 * onCreate binds the views and sets up the pull-to-refresh layout, then requests page 1. Page 1
 * builds a new list adapter, and later pages are appended to it. Pull-down resets the shared
 * pageNo counter to 1, load-more advances it, and a failed request moves it back. Each row nests a
 * grid whose images Glide loads by id.
 */
package com.platform.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.platform.R;
import com.platform.entity.EntityHistory;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MyGridView;
import com.platform.widget.MyToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityHistoryActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private LinearLayout ll_Return;

    private ListView mListView;
    private BGARefreshLayout mRefreshLayout;
    /**
     * Shared helper taken from OkHttpHelper.getInstance(); every page request goes through its
     * post method.
     */
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
    /**
     * Read from the "storeId" Intent extra in findViews; while it is null, setSend sends no
     * request at all.
     */
    private String storeId;
    /**
     * Last page requested, starting at 1; refresh, load-more and the failure callbacks all read
     * and write it.
     */
    private int pageNo = 1;
    /**
     * Empty-state view, made visible only when a successful page 1 carries no items.
     */
    private View all_view_no;
    /**
     * Replaced on every successful page-1 response; the reference check in onSuccess compares
     * against it to decide whether a later page may be appended.
     */
    private ActivityHistoryActivityAdapter mAdapter;
    private ActivityDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_activity);
        // Created before the first setSend, because onBeforeRequest shows it for page 1.
        dialog = new ActivityDialog(this);
        findViews();
        setListeners();
        initFresh();
        // findViews has to run first, since setListeners and setSend use the views and the storeId
        // it assigns.
        setSend(pageNo);
    }

    private void findViews() {
        all_view_no = findViewById(R.id.all_view_no);
        mListView = (ListView) findViewById(R.id.lv_listview);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_refresh);
        ll_Return = (LinearLayout) findViewById(R.id.ll_Return);

        Intent data = getIntent();
        storeId = data.getStringExtra("storeId");
    }

    private void setListeners() {
        ll_Return.setOnClickListener(this);
    }

    private void setSend(final int page) {
        // A later page is appended only to the list it was requested for, not to one that a
        // refresh rebuilt in the meantime.
        final ActivityHistoryActivityAdapter adapter = mAdapter;
        if (storeId != null) {
            Map<String, String> map = new HashMap<>();
            map.put("storeId", storeId);
            // The page number is sent as its decimal string, so page 2 becomes "2".
            map.put("page", page + "");
            okHttpHelper.post(Url.getHistoryActivityUrl, map, new OkHttpBaseCallback<EntityHistory>() {
                @Override
                public void onBeforeRequest(Request request) {
                    // The blocking dialog appears only for page 1, which covers the first load and
                    // every refresh; load-more pages fetch without it.
                    if (page == 1) {
                        dialog.show();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    dialog.dismiss();
                    // The counter is rolled back only if it still names this page. If load-more
                    // sets it to 2 and page 2 fails, it returns to 1; if a refresh has already
                    // reset it to 1, it stays 1.
                    if (page == pageNo) pageNo--;
                }

                @Override
                public void onResponse(Response response) {
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(Response response, EntityHistory entityHistory) {

                    // A code of "11" is the only case whose data is used; any other code shows the
                    // response message in a MyToast instead.
                    if ("11".equals(entityHistory.getCode())) {
                        if (entityHistory.getData() != null) {
                            if (page == 1) {
                                if (entityHistory.getData() == null || entityHistory.getData().size() < 1) {
                                    all_view_no.setVisibility(View.VISIBLE);
                                } else {
                                    all_view_no.setVisibility(View.GONE);
                                }
                                // The adapter keeps the response entity itself, so pages added
                                // later through addItme go into this entity's data list.
                                mAdapter = new ActivityHistoryActivityAdapter(entityHistory);
                                mListView.setAdapter(mAdapter);
                            } else {
                                // A later page is dropped if page 1 never loaded, leaving mAdapter
                                // null, or if a refresh has since replaced the adapter.
                                if (mAdapter != null && mAdapter == adapter)
                                    mAdapter.addItme(entityHistory);
                            }
                        }
                    } else {
                        new MyToast(ActivityHistoryActivity.this, entityHistory.getMessage());
                    }
                    dialog.dismiss();
                }

                @Override
                public void onError(Response response, int errorCode, Exception e) {
                    dialog.dismiss();
                    if (page == pageNo) pageNo--;
                }
            });
        }
    }


    /**
     * List adapter that backs every row with the single data list of the EntityHistory it was
     * built with, so row positions index straight into that list.
     */
    class ActivityHistoryActivityAdapter extends BaseAdapter {
        EntityHistory entityHistory;
        /**
         * Overwritten on each bind of a row that has an image string; it holds only the most
         * recently built grid adapter.
         */
        GridViewAdapter gAdapter;

        public ActivityHistoryActivityAdapter(EntityHistory entityHistory) {
            this.entityHistory = entityHistory;
        }

        /**
         * Appends a later page's items to the existing list and redraws it; a page whose data is
         * null changes nothing.
         */
        public void addItme(EntityHistory entityHistory) {
            if (entityHistory.getData() != null) {
                this.entityHistory.getData().addAll(entityHistory.getData());
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // A null data list counts as zero rows, so the ListView shows nothing instead of
            // failing.
            return entityHistory.getData() != null ? entityHistory.getData().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return entityHistory.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply row positions.
            return position;
        }

        @Override
        public View getView(int postiton, View convertView, ViewGroup parent) {
            HolderView holderView;
            // View-holder pattern: a row layout is inflated once, and its child views are cached
            // in the tag for reuse when the row is recycled.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(ActivityHistoryActivity.this).inflate(R.layout.activity_history_activity_adapter, null);
                holderView.ivMark = (ImageView) convertView.findViewById(R.id.ivMark);
                holderView.newestActivity = (TextView) convertView.findViewById(R.id.newestActivity);
                holderView.dvGridView = (MyGridView) convertView.findViewById(R.id.dvGridView);
                holderView.beginTime = (TextView) convertView.findViewById(R.id.beginTime);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            // Only the row at position 0 gets the activity_ing_red mark; every other row gets
            // activity_past_grey.
            if (postiton == 0) {
                holderView.ivMark.setImageResource(R.mipmap.activity_ing_red);
            } else {
                holderView.ivMark.setImageResource(R.mipmap.activity_past_grey);
            }
            // Shows the begin and end times joined by "-", for example "A-B".
            holderView.beginTime.setText(entityHistory.getData().get(postiton).getBeginTime() + "-" + entityHistory.getData().get(postiton).getEndTime());
            holderView.newestActivity.setText(entityHistory.getData().get(postiton).getNewestActivity());
            // Collects the image ids parsed from this row's activityImg string.
            List<String> list = new ArrayList<>();
            // getActivityImg is a JSON array string of objects, and only each object's "id" is
            // kept. If an element is malformed, the exception stops the loop. The grid is cleared
            // first, so a recycled row without a readable image list shows no images.
            holderView.dvGridView.setAdapter(null);
            try {
                if (entityHistory.getData().get(postiton).getActivityImg() != null) {
                    JSONArray jsonArray = new JSONArray(entityHistory.getData().get(postiton).getActivityImg());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.getJSONObject(i).getString("id"));
                    }
                    // A new grid adapter is built on each bind, so a recycled row shows only its
                    // own images.
                    gAdapter = new GridViewAdapter(list);
                    holderView.dvGridView.setAdapter(gAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class HolderView {
            ImageView ivMark;
            TextView newestActivity;
            MyGridView dvGridView;
            TextView beginTime;
        }
    }

    /**
     * Grid adapter over a list of image id strings, one cell per id.
     */
    class GridViewAdapter extends BaseAdapter {
        List<String> list;

        public GridViewAdapter(List<String> list) {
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
        public View getView(int postition, View view, ViewGroup viewGroup) {
            HolderView holderView;
            if (view == null) {
                holderView = new HolderView();
                // Inflated with a null parent, so the cell is not attached here; the grid handles
                // that.
                view = LayoutInflater.from(ActivityHistoryActivity.this).inflate(R.layout.activity_history_gridview, null);
                holderView.ivImages = (ImageView) view.findViewById(R.id.ivImages);
                view.setTag(holderView);
            } else {
                holderView = (HolderView) view.getTag();
            }
            // The image address is Url.fileID followed by the id. The image is center-cropped,
            // shows head_photo until it loads and fades in.
            Glide.with(ActivityHistoryActivity.this).load(Url.fileID + list.get(postition)).centerCrop().placeholder(R.mipmap.head_photo).crossFade().into(holderView.ivImages);
            return view;
        }

        class HolderView {
            ImageView ivImages;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the return bar is handled, and it closes the screen.
        switch (view.getId()) {
            case R.id.ll_Return:
                finish();
                break;
        }
    }

    /**
     * Makes this activity the refresh delegate and installs a pull-down header with custom pull,
     * release and refreshing images. It sets a 1.5 pull-distance scale, a 3 spring-distance scale
     * and a 150 ms top animation.
     */
    private void initFresh() {
        mRefreshLayout.setDelegate(this);
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(this, true);
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refresh_down);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.all_refresh);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.all_refresh_load);
        meiTuanRefreshViewHolder.setPullDistanceScale(1.5f);
        meiTuanRefreshViewHolder.setSpringDistanceScale(3f);
        meiTuanRefreshViewHolder.setTopAnimDuration(150);
        mRefreshLayout.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A Handler bound to the calling thread's looper defers the reset and request until after
        // this callback returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Resetting to 1 makes onSuccess take the page-1 path, which rebuilds the adapter
                // and the empty-state check.
                pageNo = 1;
                setSend(pageNo);
                // The refresh indicator stops right after the request is queued, not when the
                // response arrives.
                mRefreshLayout.endRefreshing();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The page counter advances before the request is sent. A failed request moves it
                // back, so the next load-more asks for the same page again.
                pageNo = pageNo + 1;
                setSend(pageNo);

                // Loading-more ends as soon as the request is sent, so another load-more can start
                // while this page is still pending.
                mRefreshLayout.endLoadingMore();
            }
        });
        // Returning true tells BGARefreshLayout that loading more has begun.
        return true;
    }
}
