/*
 * Shows a history screen with a fixed title whose list holds three rows from one layout, with no
 * data loaded. The refresh layout is wired as in the other store screens. Both pull directions
 * only wait 1000 ms, redraw the same rows, close the indicator and show a toast. The activity
 * registers itself with MyApplication on creation.
 */
package com.platform.ui.store;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class ActivityStoreHistory extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate,
        AdapterView.OnItemClickListener {

    private ImageView iv_Left;
    private TextView tv_center;
    private ListView mListView;
    private BGARefreshLayout mRefreshLayout;
    private ActivityStoreHistoryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_history);
        MyApplication.getInstance().addActivity(this);
        findViews();
        initFresh();
    }

    private void findViews() {
        mListView = (ListView) findViewById(R.id.lv_listview);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_refresh);
        iv_Left = (ImageView) findViewById(R.id.iv_Left);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_center.setText("历史明细");
        iv_Left.setVisibility(View.VISIBLE);
        iv_Left.setImageResource(R.mipmap.titlebar_back);
        // The adapter is set once here; the refresh callbacks only notify it again.
        mAdapter = new ActivityStoreHistoryAdapter();
        mListView.setAdapter(mAdapter);
    }

    private void initFresh() {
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

    //自定义实现类
    class ActivityStoreHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count is fixed, so the list always shows three rows; getItem and getItemId carry
            // no data.
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call and ignores convertView. The rows are bound to no
            // per-position data, so every row looks the same.
            convertView = LayoutInflater.from(ActivityStoreHistory.this).inflate(R.layout.activity_store_history_adapter, null);
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // postDelayed runs the task after 1000 ms on the current thread's queue.
        // notifyDataSetChanged then redraws the same three rows, since nothing changes the count,
        // and endRefreshing closes the header before the toast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                mRefreshLayout.endRefreshing();
                Toast.makeText(ActivityStoreHistory.this, "下拉刷新完成", Toast.LENGTH_SHORT).show();
            }
        }, 1000);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                mRefreshLayout.endLoadingMore();
                Toast.makeText(ActivityStoreHistory.this, "上拉加载完成", Toast.LENGTH_SHORT).show();
            }
        }, 1000);
        // Always returns true; the footer stays open until the delayed task calls endLoadingMore.
        return true;
    }
}
