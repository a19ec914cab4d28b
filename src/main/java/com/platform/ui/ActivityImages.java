/*
 * Shows images full screen in a ViewPager. onCreate reads the id list and the start page from the
 * intent. ImagesAdapter creates one ImageView per live page and loads Url.fileID plus that page's
 * id through Glide.
 */
package com.platform.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.url.Url;

import java.util.List;

/*全屏查看图片，"ImageList"传入图片的fileId，"position"为打开时显示的图片*/
public class ActivityImages extends BaseActivity {
    private ViewPager vpImages;
    private List<String> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);
        MyApplication.getInstance().addActivity(this);
        // The "ImageList" extra is required: without it imageList is null and getCount throws when
        // the pager asks for its size.
        imageList = getIntent().getStringArrayListExtra("ImageList");
        vpImages = (ViewPager) findViewById(R.id.vp_images);
        vpImages.setAdapter(new ImagesAdapter());
        vpImages.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    class ImagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison matches each page to its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ActivityImages.this);
            Glide.with(ActivityImages.this).load(Url.fileID + imageList.get(position)).fitCenter().into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, so off-screen pages do not pile up
            // in the container.
            container.removeView((View) object);
        }
    }
}
