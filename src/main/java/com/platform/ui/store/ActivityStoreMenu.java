/*
 * Loads one store's menu and shows it as two linked lists: categories on the left, and the
 * commodities of the selected category on the right. onCreate binds the views and the return
 * button, then posts the store id taken from the launching intent. The success callback builds
 * both adapters from the same EntityStoreMenu and only then wires the left list's clicks. Each
 * adapter keeps its own selected index, and a left-list tap pushes the same index into both, so
 * the highlight and the right-hand rows always change together. A progress dialog is shown before
 * the request and dismissed in the callbacks.
 */
package com.platform.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.platform.BaseActivity;
import com.platform.R;
import com.platform.entity.EntityStoreMenu;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.login.ActivityLogin;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MyToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class ActivityStoreMenu extends BaseActivity implements
        View.OnClickListener {

    private ListView leftListView;
    private ListView rightListView;
    private LinearLayout ll_Return;
    private String storeId;
    private String storeNoticeStr;
    private TextView storeNotice;

    /**
     * Shared helper from getInstance; this activity only uses its post method.
     */
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();

    /**
     * Created in onCreate before setSend runs, so the request callbacks can show and dismiss it.
     */
    private ActivityDialog dialog = null;

    private LeftMenuAdapter leftAdapter;

    private RightMenuAdapter rightAdapter;

    /**
     * Holds the notice text; findViews hides it entirely when the launching intent carries no
     * notice.
     */
    private LinearLayout llNoticeBakc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, or every findViewById call would return null.
        setContentView(R.layout.activity_store_menu);
        dialog = new ActivityDialog(this);
        findViews();
        setListeners();
        // Runs last because its callbacks touch the dialog and both list views, which must already
        // exist.
        setSend();

    }

    private void findViews() {
        llNoticeBakc = (LinearLayout) findViewById(R.id.llNoticeBakc);
        leftListView = (ListView) findViewById(R.id.leftListView);
        rightListView = (ListView) findViewById(R.id.rightListView);
        ll_Return = (LinearLayout) findViewById(R.id.ll_Return);
        storeNotice = (TextView) findViewById(R.id.storeNotice);
        storeNoticeStr = getIntent().getStringExtra("storeNotice");
        // TextUtils.isEmpty is true for both null and "", so a missing extra and an empty one both
        // hide the notice container.
        if (!TextUtils.isEmpty(storeNoticeStr)) {
            llNoticeBakc.setVisibility(View.VISIBLE);
            storeNotice.setText(storeNoticeStr);
        } else {
            llNoticeBakc.setVisibility(View.GONE);
        }
    }


    private void setListeners() {
        ll_Return.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_Return:
                finish();
                break;
            default:
                break;
        }
    }


    private void setSend() {
        Map<String, String> map = new HashMap<>();
        // The extra is read straight from the intent. If it is absent, the map holds a null value
        // for "storeId".
        map.put("storeId", getIntent().getStringExtra("storeId"));
        okHttpHelper.post(Url.getStoreCommodityUrl, map, new OkHttpBaseCallback<EntityStoreMenu>() {

            @Override
            public void onBeforeRequest(Request request) {
                // Shown just before the request goes out; each later callback dismisses it.
                dialog.show();
            }

            @Override
            public void onFailure(Request request, IOException e) {
                dialog.dismiss();
            }

            @Override
            public void onResponse(Response response) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(Response response, final EntityStoreMenu entityMenu) {
                // Adapters are built only when the code is "11" and the category list is
                // non-empty. With a null list nothing is shown, and an empty list only shows a
                // toast.
                if ("11".equals(entityMenu.getCode())) {
                    if (entityMenu.getData() != null) {
                        if (entityMenu.getData().size() > 0) {
                            leftAdapter = new LeftMenuAdapter(entityMenu);
                            leftListView.setAdapter(leftAdapter);
                            rightAdapter = new RightMenuAdapter(entityMenu);
                            rightListView.setAdapter(rightAdapter);
                            // Registered only after both adapters are assigned, so a tap never
                            // reaches an adapter field that is still null.
                            leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Both adapters receive the same index. For example, tapping
                                    // the third category (position 2) highlights left row 2, and
                                    // the right adapter then counts and draws data.get(2)'s
                                    // commodities.
                                    leftAdapter.updateItme(position);
                                    rightAdapter.updateItme(position);
                                }
                            });
                        } else {
                            new MyToast(ActivityStoreMenu.this, "老板还没添加菜单哦！");
                        }

                    }

                } else if ("90001".equals(entityMenu.getCode())) {
                    // Opens the login screen and shows a toast. This activity is not finished, so
                    // it stays on the back stack.
                    startActivity(new Intent(ActivityStoreMenu.this, ActivityLogin.class));
                    new MyToast(ActivityStoreMenu.this, "登录过期，重新登录");
                } else {
                    // For any other code, the server's message is shown as a toast.
                    new MyToast(ActivityStoreMenu.this, entityMenu.getMessage());
                }

                // Dismissed here as well, whatever branch ran above.
                dialog.dismiss();
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Lists the commodities of a single category, chosen by postiton. That field is never set in
     * the constructor, so Java's int default of 0 makes the first category show until a tap.
     */
    class RightMenuAdapter extends BaseAdapter {

        EntityStoreMenu entityMenu;
        int postiton;

        public RightMenuAdapter(EntityStoreMenu entityMenu) {
            this.entityMenu = entityMenu;
        }

        public void updateItme(int postiton) {
            this.postiton = postiton;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Every lookup in this adapter goes through data.get(postiton), so changing postiton
            // followed by notifyDataSetChanged swaps the whole right list.
            return entityMenu.getData().get(postiton).getStoreCommodities().size();
        }

        @Override
        public Object getItem(int position) {
            return entityMenu.getData().get(postiton).getStoreCommodities().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            HolderView holderView;
            // A new row is inflated and its holder stored in the tag only when the ListView offers
            // no recycled view. A recycled row reuses the holder it already carries.
            if (view == null) {
                holderView = new HolderView();
                view = LayoutInflater.from(ActivityStoreMenu.this).inflate(R.layout.activity_menu_right, null);
                holderView.commodityImg = (ImageView) view.findViewById(R.id.commodityImg);
                holderView.commodityName = (TextView) view.findViewById(R.id.commodityName);
                holderView.commodityDesc = (TextView) view.findViewById(R.id.commodityDesc);
                view.setTag(holderView);
            } else {
                holderView = (HolderView) view.getTag();
            }
            // The image URL is Url.fileID followed by the commodity's image path. The placeholder
            // shows until the load finishes, and because the load is re-issued on every bind, a
            // recycled row's old image is replaced.
            Glide.with(ActivityStoreMenu.this).load(Url.fileID + entityMenu.getData().get(postiton).getStoreCommodities().get(position).getCommodityImg()).
                    centerCrop().placeholder(R.mipmap.head_photo).crossFade().into(holderView.commodityImg);
            holderView.commodityName.setText(entityMenu.getData().get(postiton).getStoreCommodities().get(position).getCommodityName());
            holderView.commodityDesc.setText(entityMenu.getData().get(postiton).getStoreCommodities().get(position).getCommodityDesc());
            return view;
        }

        class HolderView {
            ImageView commodityImg;
            TextView commodityName;
            TextView commodityDesc;
        }
    }

    /**
     * Draws one row per category and highlights the row whose index equals postiton.
     */
    class LeftMenuAdapter extends BaseAdapter {

        EntityStoreMenu entityMenu;

        /**
         * Starts at 0 so the first row is highlighted, matching the right adapter's default
         * category.
         */
        int postiton=0;

        public LeftMenuAdapter(EntityStoreMenu entityMenu) {
            this.entityMenu = entityMenu;
        }

        public void updateItme(int postiton) {
            this.postiton = postiton;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return entityMenu.getData().size();
        }

        @Override
        public Object getItem(int position) {
            return entityMenu.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            HolderView holderView;
            if (view == null) {
                holderView = new HolderView();
                view = LayoutInflater.from(ActivityStoreMenu.this).inflate(R.layout.activity_menu_left, null);
                holderView.ll_back = (LinearLayout) view.findViewById(R.id.ll_back);
                holderView.leftName = (TextView) view.findViewById(R.id.leftName);
                view.setTag(holderView);
            } else {
                holderView = (HolderView) view.getTag();
            }
            // Both branches set the background and the text color, because a recycled row keeps
            // whatever colors its previous position had.
            if(position==postiton){
                holderView.ll_back.setBackgroundResource(R.color.cffffff);
                holderView.leftName.setTextColor(getResources().getColor(R.color.c4c4c4c));
            }else {
                holderView.ll_back.setBackgroundResource(R.color.cf3f3f3);
                holderView.leftName.setTextColor(getResources().getColor(R.color.c8e8e8e));
            }
            // The label is the category name at this row's own position, not at the selected
            // index.
            holderView.leftName.setText(entityMenu.getData().get(position).getCommodityTypeName());
            return view;
        }

        class HolderView {
            LinearLayout ll_back;
            TextView leftName;
        }
    }
}
