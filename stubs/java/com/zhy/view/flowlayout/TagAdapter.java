// Stand-in for the com.zhy.view.flowlayout library (not served by any registry): only the members this app calls.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout的数据: 每一项由getView生成一个标签.
 */
public abstract class TagAdapter<T> {
    private List<T> mDatas;

    public TagAdapter(List<T> datas) {
        mDatas = datas;
    }

    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
