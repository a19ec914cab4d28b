/*
 * Full-screen drop-down popup with two lists. The left list shows fixed area labels, and the right
 * list is refilled from one of two other fixed arrays whenever a left row is tapped. The
 * constructor inflates the layout, shows the window under the anchor view, then fills the left
 * list and attaches the click handler. That order is needed because the list views are looked up
 * during inflation. Each left tap also moves the highlighted row and forwards the row view and
 * position to the caller's listener, and tapping below the popup panel dismisses the window.
 */
package com.platform.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.platform.R;

public class ToolPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private View view;
    private ListView list_view_left,list_view_right;
    private OnPopWindowClickListener listener;
    private Context context;
    private View AllView;
    private int index;
    /**
     * Left-list position drawn in the highlight colour. It starts at 0, so the first left row is
     * highlighted before any tap.
     */
    private  int currentItem;
    private ToolPopupWindowAdapter mAdapter;
    private ToolPopupWindowToAdapter mToAdapter;

    String[] locationStr={
            "附近",
            "全部区域",
            "福田",
            "南山",
            "西丽",
            "东山",
    };
    String[] locationStrs={
            "附近全部",
            "全部区域",
            "福田1",
            "南山1",
            "西丽1",
            "东山2",
            "东山2",
            "东山2",
            "东山2",
    };
    String[] locationStrs1={
            "对对对",
            "全部区发发发域",
            "福发发发田1",
            "嘎嘎嘎",
            "西丽嘿嘿嘿1",
            "东急急急山2",
            "东山2",
            "东山2",
            "东山2",
    };

    /**
     * Calling setData or setListeners before findViews would hit null list views. The window is
     * already showing when the constructor returns.
     */
    public ToolPopupWindow(Context context, View view, int index, OnPopWindowClickListener listener) {
        super(context);
        this.context=context;
        AllView=view;
        findViews();
        setData();
        setListeners(listener);
    }



    private void findViews() {
        view = LayoutInflater.from(context).inflate(R.layout.tool_popup_window, null);
        setAnimationStyle(R.style.tool_photo_anim);
        setOutsideTouchable(true);
        // When the finger lifts, a touch below the bottom of the ll_popup panel dismisses the
        // window. Returning true consumes every touch on the root, so nothing passes through.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = view.findViewById(R.id.ll_popup).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        showAsDropDown(AllView);
        update();
        list_view_left= (ListView) view.findViewById(R.id.list_view_left);
        list_view_right= (ListView) view.findViewById(R.id.list_view_right);
    }

    private void setListeners(OnPopWindowClickListener listener) {
        this.listener=listener;
        list_view_left.setOnItemClickListener(this);
    }
    private void setData(){
        mAdapter = new ToolPopupWindowAdapter(locationStr);
        list_view_left.setAdapter(mAdapter);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            mToAdapter = new ToolPopupWindowToAdapter(locationStrs);
            list_view_right.setAdapter(mToAdapter);
        } else if (position == 1) {
            mToAdapter = new ToolPopupWindowToAdapter(locationStrs1);
            list_view_right.setAdapter(mToAdapter);
        } else {
            mToAdapter = new ToolPopupWindowToAdapter(locationStrs);
            list_view_right.setAdapter(mToAdapter);
        }
        currentItem=position;
        mAdapter.notifyDataSetChanged();
        // The listener must be non-null; the view passed is the tapped left row.
        listener.onPopWindowClickListener(view,position);
    }

    /**
     * Left-list adapter. getItem returns null and every id is 0, so callers must use the position
     * alone. A fresh row is inflated on every getView call, and convertView is ignored.
     */
    class ToolPopupWindowAdapter extends BaseAdapter {
        String[] location;

        public ToolPopupWindowAdapter(String[] location) {
            this.location = location;
        }


        @Override
        public int getCount() {
            return location.length;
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
            View view = LayoutInflater.from(context).inflate(R.layout.tool_popup_window_adapter, null);
            TextView tv_location = (TextView) view.findViewById(R.id.tv_location);
            tv_location.setText(location[position]);
            // The highlight depends only on currentItem, which is why onItemClick calls
            // notifyDataSetChanged after updating it.
            if (position==currentItem){
                tv_location.setTextColor(context.getResources().getColor(R.color.cfc5534));
            }else{
                tv_location.setTextColor(context.getResources().getColor(R.color.c8e8e8e));
            }
            return view;
        }
    }



    /**
     * Right-list adapter: same row layout and position-only lookup, but no highlight.
     */
    class ToolPopupWindowToAdapter extends BaseAdapter {
        String[] location;

        public ToolPopupWindowToAdapter(String[] location) {
            this.location = location;
        }


        @Override
        public int getCount() {
            return location.length;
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
            View view = LayoutInflater.from(context).inflate(R.layout.tool_popup_window_adapter, null);
            TextView tv_location = (TextView) view.findViewById(R.id.tv_location);
            tv_location.setText(location[position]);
            return view;
        }
    }



    /**
     * 自定义弹出框点击监听
     */
    public interface OnPopWindowClickListener{

        /**
         * Receives the tapped left row and its position after the right list has been refilled.
         */
        void onPopWindowClickListener(View v,int position);

    }
}
