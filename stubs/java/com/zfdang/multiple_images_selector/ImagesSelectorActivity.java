// Stand-in for the com.zfdang.multiple_images_selector library (not served by any registry): only the members this app calls.
package com.zfdang.multiple_images_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 图片选择: 列出设备上的图片路径, 最多勾选selector_max_image_number张, "确定"后在selector_results里返回所选路径.
 */
public class ImagesSelectorActivity extends Activity {
    private ArrayList<String> mPaths;
    private ListView mListView;
    private Button mButton;
    private int mMax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mMax = intent.getIntExtra("selector_max_image_number", 9);
        long minSize = intent.getIntExtra("selector_min_image_size", 0);
        ArrayList<String> initial = intent.getStringArrayListExtra("selector_initial_selected_list");

        Set<String> paths = new LinkedHashSet<>();
        if (initial != null) {
            paths.addAll(initial);
        }
        int count = paths.size();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.SIZE + ">=?",
                new String[]{String.valueOf(minSize)}, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        // 媒体库里没有图片时, 直接找存储根目录下两层内的图片(如DCIM/Camera, Pictures)
        if (paths.size() == count) {
            listImages(Environment.getExternalStorageDirectory(), 2, minSize, paths);
        }
        mPaths = new ArrayList<>(paths);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mButton = new Button(this);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("selector_results", getSelected()));
                finish();
            }
        });
        layout.addView(mButton);
        mListView = new ListView(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The stub lists file paths as plain text rows, where the library shows a grid of image
        // thumbnails.
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, mPaths));
        for (int i = 0; i < mPaths.size(); i++) {
            mListView.setItemChecked(i, initial != null && initial.contains(mPaths.get(i)));
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getSelected().size() > mMax) {
                    mListView.setItemChecked(position, false);
                    Toast.makeText(ImagesSelectorActivity.this, "最多选择" + mMax + "张图片", Toast.LENGTH_SHORT).show();
                }
                updateButton();
            }
        });
        layout.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
        updateButton();
    }

    private void listImages(File dir, int depth, long minSize, Set<String> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                if (depth > 0) listImages(f, depth - 1, minSize, out);
            } else if ((name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) && f.length() >= minSize) {
                out.add(f.getAbsolutePath());
            }
        }
    }

    private ArrayList<String> getSelected() {
        ArrayList<String> selected = new ArrayList<>();
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; i < mPaths.size(); i++) {
            if (checked.get(i)) selected.add(mPaths.get(i));
        }
        return selected;
    }

    private void updateButton() {
        mButton.setText("确定(" + getSelected().size() + "/" + mMax + ")");
    }
}
