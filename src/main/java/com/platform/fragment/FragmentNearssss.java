/*
 * Builds a screen with a four-tab drop-down filter bar above a pull-to-refresh list of placeholder
 * rows. onCreateView inflates the layout and then runs findViews, setAddView and initFresh in that
 * order. The first filter panel pairs a left list of area names with a right list of the header
 * titles, and the other three panels each show the area names. Every area list reads the shared
 * currentItem field to pick its highlighted row. The refresh and load-more callbacks wait one
 * second on a Handler, redraw the list and end the layout's animation.
 */
package com.platform.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.platform.R;
import com.platform.widget.ToolPopupWindow;
import com.yyydjk.library.DropDownMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as delegate for the refresh layout and as listener for view clicks and popup-window
 * clicks; the last two callbacks have empty bodies.
 */
public class FragmentNearssss extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener, ToolPopupWindow.OnPopWindowClickListener {

    private DropDownMenu mDropDownMenu;
    private BGARefreshLayout mRefreshLayout;
    private View view;
    private View contentView;
    private ListView lv_listview;
    /**
     * setAddView fills this with exactly four views in header order, and it is passed to the
     * drop-down menu together with headers.
     */
    private List<View> popupViews = new ArrayList<>();//菜单列表
    private FragmentNearAdapter mAdapter;
    private ToolNearAdapter nearAdapter;
    private ToolNearToAdapter nearToAdapter;
    /**
     * Tab titles for the drop-down menu; its length, four, is also the row count of the right list
     * in the first panel.
     */
    private String[] headers = {"附近", "全部菜系", "智能", "筛选"};
    /**
     * Rows of every ToolNearAdapter list; its length, six, is their count.
     */
    private String[] nearString = {"附近", "全部区域", "福田", "南山", "西丽", "东山"};
    /**
     * Index of the highlighted row in ToolNearAdapter lists, shared by every instance; it starts
     * at 0, so the first row is highlighted until the left list is tapped.
     */
    private int currentItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so no container's layout params are applied to the root.
        view = inflater.inflate(R.layout.fragment_near, null);

        // The order matters because setAddView uses mDropDownMenu and creates contentView, which
        // initFresh then searches; swapping the calls would dereference a null field.
        findViews();
        setAddView();
        initFresh();
        return view;
    }

    private void findViews() {
        mDropDownMenu = (DropDownMenu) view.findViewById(R.id.dropDownMenu);
    }

    private void initFresh() {
        // contentView is the body handed to the drop-down menu, so the list and refresh layout are
        // looked up in it rather than in view.
        lv_listview = (ListView) contentView.findViewById(R.id.lv_listview);
        mRefreshLayout = (BGARefreshLayout) contentView.findViewById(R.id.rl_refresh);
        mRefreshLayout.setDelegate(this);
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(getActivity(), true);
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refresh_down);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.all_refresh);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.all_refresh_load);
        //设置下拉刷新和上拉加载更多的风格
        meiTuanRefreshViewHolder.setPullDistanceScale(1.5f);
        meiTuanRefreshViewHolder.setSpringDistanceScale(3.0f);
        meiTuanRefreshViewHolder.setTopAnimDuration(150);
        mRefreshLayout.setRefreshViewHolder(meiTuanRefreshViewHolder);
        // The adapter has no backing data and always reports 40 rows.
        mAdapter = new FragmentNearAdapter();
        lv_listview.setAdapter(mAdapter);
    }

    private void setAddView() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        final ListView nearListLeft = new ListView(getActivity());
        nearAdapter = new ToolNearAdapter();
        // A width of 0 with weight 1 on both lists gives each half of the row.
        nearListLeft.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        nearListLeft.setDividerHeight(0);
        nearListLeft.setBackgroundColor(getResources().getColor(R.color.cffffff));
        nearListLeft.setAdapter(nearAdapter);

        final ListView nearListRight = new ListView(getActivity());
        nearToAdapter = new ToolNearToAdapter();
        nearListRight.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        nearListRight.setBackgroundColor(getResources().getColor(R.color.cf3f3f3));
        nearListRight.setDividerHeight(0);
        nearListRight.setAdapter(nearToAdapter);

        // The left and right lists side by side form the first panel.
        linearLayout.addView(nearListLeft);
        linearLayout.addView(nearListRight);

        final ListView cuisineList = new ListView(getActivity());
        // nearAdapter is reassigned for each panel, so after setAddView it refers to the
        // screenList adapter, while each list keeps its own instance.
        nearAdapter = new ToolNearAdapter();
        cuisineList.setDividerHeight(0);
        cuisineList.setBackgroundColor(getResources().getColor(R.color.cffffff));
        cuisineList.setAdapter(nearAdapter);

        final ListView sortList = new ListView(getActivity());
        nearAdapter = new ToolNearAdapter();
        sortList.setDividerHeight(0);
        sortList.setBackgroundColor(getResources().getColor(R.color.cffffff));
        sortList.setAdapter(nearAdapter);
        final ListView screenList = new ListView(getActivity());
        nearAdapter = new ToolNearAdapter();
        screenList.setDividerHeight(0);
        screenList.setBackgroundColor(getResources().getColor(R.color.cffffff));
        screenList.setAdapter(nearAdapter);

        // The panels are added in the same order as headers.
        popupViews.add(linearLayout);
        popupViews.add(cuisineList);
        popupViews.add(sortList);
        popupViews.add(screenList);

        nearListLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the third row sets currentItem to 2, so the rebuilt rows draw
                // that row in R.color.cfc5534 and the other five in R.color.c8e8e8e.
                currentItem = position;
                // Setting a fresh adapter makes every row rebuild and read currentItem again.
                nearAdapter = new ToolNearAdapter();
                nearListLeft.setAdapter(nearAdapter);
                Toast.makeText(getActivity(), "aaa", Toast.LENGTH_LONG).show();
            }
        });
        cuisineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        screenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        //init content view
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_near_content, null);

        // This must run after popupViews is filled and contentView is inflated; the menu gets four
        // titles, four panels and the body in one call.
        mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);

    }

    @Override
    public void onClick(View v) {
        // No ids are matched, so clicks routed here do nothing.
        switch (v.getId()) {

        }
    }

    @Override
    public void onPopWindowClickListener(View view, int position) {

    }


    class ToolNearAdapter extends BaseAdapter {

        public ToolNearAdapter() {
        }

        @Override
        public int getCount() {
            return nearString.length;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so each call inflates a new row view.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.tool_popup_window_adapter, null);
            TextView tv_location = (TextView) view.findViewById(R.id.tv_location);
            tv_location.setText(nearString[position]);
            // The comparison uses the shared field, so one tap changes the highlight in any area
            // list that is redrawn.
            if (position == currentItem) {
                tv_location.setTextColor(getActivity().getResources().getColor(R.color.cfc5534));
            } else {
                tv_location.setTextColor(getActivity().getResources().getColor(R.color.c8e8e8e));
            }
            return view;
        }
    }

    class ToolNearToAdapter extends BaseAdapter {

        public ToolNearToAdapter() {
        }

        @Override
        public int getCount() {
            // One row per header title, four in all.
            return headers.length;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.tool_popup_window_adapter, null);
            TextView tv_location = (TextView) view.findViewById(R.id.tv_location);
            // These rows get no color change, so none is highlighted.
            tv_location.setText(headers[position]);
            return view;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout refreshLayout) {
        // The Handler binds to the looper of the thread running this callback, and run executes
        // there after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen left within the second has no activity to show the toast on.
                if (getActivity() == null) return;
                // 加载完毕后在UI线程结束下拉刷新
                mAdapter.notifyDataSetChanged();
                // endRefreshing stops the header animation that the pull started.
                mRefreshLayout.endRefreshing();
                Toast.makeText(getActivity(), "下拉刷新完成", Toast.LENGTH_SHORT).show();
            }
        }, 1000);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                // 加载完毕后在UI线程结束加载更多
                mAdapter.notifyDataSetChanged();
                // endLoadingMore hides the footer shown while loading more.
                mRefreshLayout.endLoadingMore();
                Toast.makeText(getActivity(), "上拉加载完成", Toast.LENGTH_SHORT).show();
            }
        }, 1000);
        // Returning true tells the layout that loading has begun, so it keeps its loading footer
        // until endLoadingMore runs.
        return true;
    }

    class FragmentNearAdapter extends BaseAdapter {
        /**
         * Never assigned in the shown code.
         */
        private List<String> list;
        @Override
        public int getCount() {
            // A fixed count, so the list always shows 40 identical rows.
            return 40;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is a fresh inflation of the same layout with no data bound.
            return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_near_adapter, null);
        }
    }
}
