/*
 * Shows a pull-to-refresh list under a title bar with a back icon and a title. Pull-down and
 * pull-up callbacks each wait one second, then notify the adapter, end the layout's refreshing or
 * loading state and show a toast. The adapter always reports 40 rows and inflates the same row
 * layout for every position without reading its list. The activity creates that list empty and
 * never adds to it, so every row shows only what the row layout itself contains.
 */
package com.platform.ui.my.mywallet;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史明细
 */
public class ActivityHistoryDetails extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * The same list instance is handed to the adapter, so anything added here and followed by
     * notifyDataSetChanged is what the adapter's getItem reads.
     */
    private List<String> list;
    private ActivityHistoryDetailsAdapter mAdapter;

    private BGARefreshLayout mRefreshLayout;
    private ListView mListView;

    private ImageView iv_left;
    private TextView tv_center;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        MyApplication.getInstance().addActivity(this);

        initView();
    }

    private void initView() {
        iv_left = (ImageView) findViewById(R.id.iv_Left);
        iv_left.setImageResource(R.mipmap.titlebar_back);
        iv_left.setVisibility(View.VISIBLE);

        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_center.setText("历史明细");

        mListView = (ListView) findViewById(R.id.lv_listview);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_refresh);
        // Must run after mRefreshLayout is assigned, because initFresh dereferences it straight
        // away.
        initFresh();


        list = new ArrayList<String>();
        mAdapter = new ActivityHistoryDetailsAdapter(list);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Sets this activity as the layout's delegate, then builds and configures the view holder
     * before attaching it. Pulls are scaled by 1.5, the spring distance by 3, and the top
     * animation lasts 150 ms.
     */
    private void initFresh() {
        mRefreshLayout.setDelegate(this);
        // 为BGARefreshLayout 设置代理
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(this, true);
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refresh_down);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.all_refresh);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.all_refresh_load);
        meiTuanRefreshViewHolder.setPullDistanceScale(1.5f);
        meiTuanRefreshViewHolder.setSpringDistanceScale(3);
        meiTuanRefreshViewHolder.setTopAnimDuration(150);
        mRefreshLayout.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The Handler is created on the UI thread inside the callback, so the Runnable runs on
        // that thread one second later and may touch views. Without endRefreshing the header would
        // keep its refreshing animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                mRefreshLayout.endRefreshing();
                Toast.makeText(ActivityHistoryDetails.this, "下拉刷新完成", Toast.LENGTH_SHORT).show();
            }
        }, 1000);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // As with pull-down, endLoadingMore must be called, or the footer stays in its loading
        // state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                mRefreshLayout.endLoadingMore();
                Toast.makeText(ActivityHistoryDetails.this, "上拉加载完成", Toast.LENGTH_SHORT).show();
            }
        }, 1000);
        // Returning true tells the layout that loading has started, so it shows the footer until
        // endLoadingMore; false would mean there is nothing more to load.
        return true;
    }

    class ActivityHistoryDetailsAdapter extends BaseAdapter{
        private List<String> list;

        public ActivityHistoryDetailsAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // The count does not depend on list.size(), so the ListView asks for positions 0 to 39
            // even though the list is empty.
            return 40;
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
            // Ignores convertView and inflates a new row on every call. With a null parent, the
            // row root's layout_ attributes from XML are not applied.
            View view = LayoutInflater.from(ActivityHistoryDetails.this).inflate(R.layout.activity_history_details_adapter,null);
            return view;
        }
    }
}
