/*
 * Lists search results in rows built from the same item_city layout as the full city list,
 * recycling convertView.
 */
package com.platform.ui.location.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.platform.R;
import com.platform.ui.location.bean.City;

import java.util.List;

/*城市搜索结果*/
public class SearchResultAdapter extends BaseAdapter {
    private Context context;
    private List<City> results;

    public SearchResultAdapter(Context context, List<City> results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city, null);
        }
        // Only the name view is filled, and it is looked up on every call since no holder is
        // cached; the row's letter view keeps whatever the layout defines.
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_city_name);
        tvName.setText(results.get(position).getName());
        return convertView;
    }
}
