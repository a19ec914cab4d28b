/*
 * Shows a history-details screen: a title bar with a back icon and a title above a list inside a
 * pull-to-refresh layout. onCreate sets the layout, registers the activity with the application
 * object and calls initView. initView finds the views, configures the refresh header through
 * initFresh, then attaches an adapter over an empty string list. Pull-down and pull-up each wait
 * one second on the main thread, notify the adapter, end the matching refresh state and show a
 * toast; neither adds data to the list.
 */
package com.platform.ui.mywallet;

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

public class ActivityHistoryDetails extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate{
    private ListView mListView;
    private ActivityHistoryDetailsAdapter mAdapter;
    /**
     * The adapter is given this same list instance, so anything added here is what getItem reads;
     * it stays empty in the code shown.
     */
    private List<String> list;
    private BGARefreshLayout mRefreshLayout;
    private ImageView iv_left;
    private TextView tv_center;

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
        initFresh();
        list = new ArrayList<>();
        mAdapter = new ActivityHistoryDetailsAdapter(list);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 初始化刷新
     */
    private void initFresh() {
        mRefreshLayout.setDelegate(this);
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder=new BGAMeiTuanRefreshViewHolder(this,true);
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refresh_down);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.all_refresh);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.all_refresh_load);
        // Pull distance is scaled by 1.5 and spring-back distance by 3.0, and the top animation
        // duration is set to 150.
        meiTuanRefreshViewHolder.setPullDistanceScale(1.5f);
        meiTuanRefreshViewHolder.setSpringDistanceScale(3.0f);
        meiTuanRefreshViewHolder.setTopAnimDuration(150);
        mRefreshLayout.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The Handler is created on the UI thread, so the Runnable runs there one second later;
        // ending the refresh is what takes the header out of its refreshing state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                mRefreshLayout.endRefreshing();
                Toast.makeText(ActivityHistoryDetails.this,"下拉刷新完成",Toast.LENGTH_SHORT).show();
            }
        },1000);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                mRefreshLayout.endLoadingMore();
                Toast.makeText(ActivityHistoryDetails.this,"上拉加载完成",Toast.LENGTH_SHORT).show();
            }
        },1000);
        // Returning true tells the layout a load-more is in progress, and the delayed
        // endLoadingMore call then closes it.
        return true;
    }


    class ActivityHistoryDetailsAdapter extends BaseAdapter {
        private List<String> list;

        public ActivityHistoryDetailsAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // The count is fixed at 40 rather than taken from the list, so the ListView shows 40
            // rows whatever the list holds.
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
            // Each call inflates a fresh row and ignores convertView, so rows are not recycled and
            // show only the layout's static content.
            convertView =LayoutInflater.from(ActivityHistoryDetails.this).inflate(R.layout.activity_history_details_adapter,null);
            return convertView;
        }
    }
}
