/*
 * Lists messages loaded from MyApplication.functionDao, with an empty-state view when there are
 * none. Tapping a message of type "1" or "2" calls updateNews and opens order or reservation
 * details with request code 1. Any return under that code runs setSend again, which re-queries the
 * store and builds a new adapter, so changes made in the meantime show up.
 */
package com.platform.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityUMessage;
import com.platform.ui.order.ActivityOrderDetails;
import com.platform.ui.store.ActivityReservationDetails;
import com.platform.widget.MyDate;

import java.util.List;

/**
 * 消息
 */
public class ActivityMyMessage extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_Left;//返回
    private TextView tv_center;//标题
    private ImageView iv_left;
    private ListView mListView;
    private ActivityMyMessageAdapter mAdapter;
    private BGARefreshLayout mRefreshLayout;
    private View all_view_no;
    /**
     * One list is shared by the adapter and the click listener, so positions from a tap index the
     * same rows that are shown.
     */
    private List<EntityUMessage> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        MyApplication.getInstance().addActivity(this);
        initView();
        setListeners();
        setSend();
    }

    private void initView() {
        all_view_no = findViewById(R.id.all_view_no);
        ll_Left = (LinearLayout) findViewById(R.id.ll_Left);
        iv_left = (ImageView) findViewById(R.id.iv_Left);
        iv_left.setImageResource(R.mipmap.titlebar_back);
        iv_left.setVisibility(View.VISIBLE);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_center.setText("消息");
        mListView = (ListView) findViewById(R.id.lv_message);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_refresh);
    }

    private void setListeners() {
        ll_Left.setOnClickListener(this);
    }

    /**
     * Re-queries the store on every call and replaces the adapter and click listener. The
     * empty-state view is shown when the query returns null or an empty list, and hidden when it
     * holds at least one message.
     */
    private void setSend() {
        list = MyApplication.functionDao.queryNews();
        if (list != null) {
            if (list.size() >= 1) {
                all_view_no.setVisibility(View.GONE);
            } else {
                all_view_no.setVisibility(View.VISIBLE);
            }
        } else {
            all_view_no.setVisibility(View.VISIBLE);
        }
        mAdapter = new ActivityMyMessageAdapter(list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type "1" and "2" mark the message read via updateNews; "1" opens order details
                // with status "2", "2" opens reservation details. Other types do nothing on tap.
                if ("1".equals(list.get(position).getType())) {
                    MyApplication.functionDao.updateNews("1", list.get(position).getId()+"") ;
                    Intent intent = new Intent(ActivityMyMessage.this, ActivityOrderDetails.class);
                    intent.putExtra("status", "2");
                    intent.putExtra("orderId",list.get(position).getOrderID());
                    // Request code 1 is the one onActivityResult checks before reloading the list.
                    startActivityForResult(intent, 1);
                } else if ("2".equals(list.get(position).getType())) {
                    MyApplication.functionDao.updateNews("1", list.get(position).getId()+"") ;
                    Intent intent = new Intent(ActivityMyMessage.this, ActivityReservationDetails.class);
                    intent.putExtra("serialNum",list.get(position).getOrderID());
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    /**
     * Binds one message per row, with no extra rows.
     */
    class ActivityMyMessageAdapter extends BaseAdapter {
        List<EntityUMessage> listMessage;

        public ActivityMyMessageAdapter(List<EntityUMessage> list) {
            listMessage = list;
        }

        @Override
        public int getCount() {
            return listMessage.size();
        }

        @Override
        public Object getItem(int position) {
            return listMessage.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView = null;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(ActivityMyMessage.this).inflate(R.layout.activity_message_adapter, null);
                holderView.record = (ImageView) convertView.findViewById(R.id.record);
                holderView.title = (TextView) convertView.findViewById(R.id.title);
                holderView.time = (TextView) convertView.findViewById(R.id.time);
                holderView.content = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            // A record value of "1" hides the marker. Any other value, null included, shows it.
            // INVISIBLE keeps the marker's space, so rows stay aligned.
            if ("1".equals(listMessage.get(position).getRecord())) {
                holderView.record.setVisibility(View.INVISIBLE);
            } else {
                holderView.record.setVisibility(View.VISIBLE);
            }
            // Type "1" gets one fixed title and every other type gets a second one, so the title
            // does not depend on the content.
            if ("1".equals(listMessage.get(position).getType())) {
                holderView.title.setText("已退款");
            } else {
                holderView.title.setText("温馨提示");
            }
            holderView.content.setText(listMessage.get(position).getContent());
            // The raw time value is turned into display text by MyDate.setDate9.
            holderView.time.setText(MyDate.setDate9(listMessage.get(position).getTime()));
            return convertView;
        }

        class HolderView {
            ImageView record;
            TextView title;
            TextView time;
            TextView content;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_Left://返回键
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {//从详情页返回后刷新
            setSend();
        }
    }
}
