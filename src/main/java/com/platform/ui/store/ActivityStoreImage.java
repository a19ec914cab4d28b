/*
 * Loads a store's images once on creation and shows them in a grid; a tap opens the image viewer
 * at that image. setSend posts the store id, plus a token when the application holds one. On code
 * "11" it builds both the grid adapter and the shared list field of image ids in the same order,
 * so a grid position indexes the id list. Code "90001" calls MyApplication.setSend and, when that
 * returns true, sends the same request again; other codes show the server message.
 */
package com.platform.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityAssessmentImages;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.ActivityImages;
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

public class ActivityStoreImage extends BaseActivity {

    private MyGridView dvGridView;
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
    private String storeId;
    private LinearLayout ll_Return;
    private ActivityStoreImageAdapter mAdatper;
    private ActivityDialog dialog;
    /**
     * Placeholder view made visible when a code-11 response has null or empty data.
     */
    private View all_view_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_image);
        dialog = new ActivityDialog(this);
        // findViews must run before setSend because it reads storeId from the intent.
        findViews();
        setSend();
    }

    private void findViews() {
        dvGridView = (MyGridView) findViewById(R.id.dvGridView);
        storeId = getIntent().getStringExtra("storeId");
        ll_Return = (LinearLayout) findViewById(R.id.ll_Return);
        all_view_no = findViewById(R.id.all_view_no);
        ll_Return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setSend() {
        Map<String, String> map = new HashMap<>();
        map.put("storeId", storeId);
        // The token is added only when entityReturn, its data and getTcode are all non-null;
        // otherwise the request carries storeId alone.
        if (MyApplication.entityReturn != null && MyApplication.entityReturn.getData() != null
                && MyApplication.entityReturn.getData().getTcode() != null) {
            map.put("token", MyApplication.entityReturn.getData().getTcode());
        }
        okHttpHelper.post(Url.getStoreImgUrl, map, new OkHttpBaseCallback<EntityAssessmentImages>() {
            @Override
            public void onBeforeRequest(Request request) {
                // The dialog is shown for every request, including the resend after code 90001.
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
            public void onSuccess(Response response, EntityAssessmentImages entityAssessmentImages) {
                if ("11".equals(entityAssessmentImages.getCode())) {
                    if (entityAssessmentImages.getData() == null || entityAssessmentImages.getData().size() < 1) {
                        // 无数据时显示缺省页
                        all_view_no.setVisibility(View.VISIBLE);
                    } else {
                        all_view_no.setVisibility(View.GONE);
                    }
                    // Each code-11 response replaces the adapter and rebuilds the id list. With
                    // null data the adapter reports zero cells and the list stays empty.
                    mAdatper = new ActivityStoreImageAdapter(entityAssessmentImages);
                    dvGridView.setAdapter(mAdatper);
                    list = new ArrayList<>();
                    if (entityAssessmentImages.getData() != null) {
                        for (int i = 0; i < entityAssessmentImages.getData().size(); i++) {
                            // Ids are added in data order, the same order the adapter uses.
                            // Example: images with ids x and y give [x, y], and tapping cell 1
                            // opens the viewer with both ids and position 1.
                            list.add(entityAssessmentImages.getData().get(i).getImgId());
                        }
                    }

                    // The viewer receives the full list and opens at the tapped position.
                    dvGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Intent intent = new Intent(ActivityStoreImage.this, ActivityImages.class);
                            // The raw list field is cast at tap time. The cast holds because the
                            // success branch assigns the field an ArrayList before it sets this
                            // listener.
                            intent.putStringArrayListExtra("ImageList", (ArrayList<String>) list);
                            intent.putExtra("position", i);
                            startActivity(intent);
                        }
                    });
                } else if ("90001".equals(entityAssessmentImages.getCode())) {
                    // A true result repeats setSend, which runs the full request cycle again,
                    // dialog included. A false result shows a toast and leaves the grid as it was.
                    boolean isLogin = MyApplication.setSend(ActivityStoreImage.this);
                    if (isLogin) {
                        setSend();
                    } else {
                        new MyToast(ActivityStoreImage.this, "登录过期，重新登录");
                    }
                } else {
                    new MyToast(ActivityStoreImage.this, entityAssessmentImages.getMessage());
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Cells are indexed by position into the response data; the count is 0 when the data is null.
     */
    class ActivityStoreImageAdapter extends BaseAdapter {
        EntityAssessmentImages entityAssessmentImages;

        public ActivityStoreImageAdapter(EntityAssessmentImages entityAssessmentImages) {
            this.entityAssessmentImages = entityAssessmentImages;
        }

        @Override
        public int getCount() {
            return entityAssessmentImages.getData() != null ? entityAssessmentImages.getData().size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return entityAssessmentImages.getData().get(i);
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
                convertView = LayoutInflater.from(ActivityStoreImage.this).inflate(R.layout.activity_store_image_adapter, null);
                holderView.images = (ImageView) convertView.findViewById(R.id.images);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            // Each id is appended to Url.fileID to form the image address. Recycled cells reuse
            // their cached ImageView through the tag.
            Glide.with(ActivityStoreImage.this).load(Url.fileID + entityAssessmentImages.getData().get(i).getImgId()).
                    centerCrop().
                    placeholder(R.mipmap.head_photo).crossFade().
                    into(holderView.images);
            return convertView;
        }

        class HolderView {
            ImageView images;
        }
    }

    /**
     * Null until the first code-11 response. The grid's click listener reads it at tap time, so a
     * tap sees the list from the latest success.
     */
    private List list = null;
}
