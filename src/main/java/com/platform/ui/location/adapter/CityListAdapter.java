/*
 * Feeds the city list from allCityList, whose first three entries are special rows. Each of those
 * is rebuilt as a titled GridView of the located city, recent names or hot cities. Every later
 * entry is a recycled city row with an optional letter header. Any tap goes through choose, which
 * saves up to three recent names and ends the hosting Activity with the chosen name.
 */
package com.platform.ui.location.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.platform.MyApplication;
import com.platform.R;
import com.platform.ui.location.ActivityLocation;
import com.platform.ui.location.bean.City;
import com.platform.ui.location.utils.PingYinUtil;
import com.platform.widget.MySharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*城市列表：前3行是定位、历史、热门城市，其后按拼音排序的城市*/
public class CityListAdapter extends BaseAdapter {
    private Context context;
    private List<City> allCityList;
    private List<City> hotCityList;
    /**
     * Shared with the caller and changed by choose, which inserts each chosen name at its front.
     */
    private List<String> recentCityList;
    //字母对应的第一行位置
    public HashMap<String, Integer> alphaIndexer = new HashMap<>();

    public CityListAdapter(Context context, List<City> allCityList, List<City> hotCityList, List<String> recentCityList) {
        this.context = context;
        this.allCityList = allCityList;
        this.hotCityList = hotCityList;
        this.recentCityList = recentCityList;
        // Keeps the first row for each key. E.g. if rows 3 to 5 have pinyin "anqing", "anshan" and
        // "baoding", A maps to 3 and B maps to 5.
        for (int i = 0; i < allCityList.size(); i++) {
            if (!alphaIndexer.containsKey(getAlpha(i))) {
                alphaIndexer.put(getAlpha(i), i);
            }
        }
    }

    //前3行用名称作索引，其余用拼音首字母
    private String getAlpha(int position) {
        if (position < 3) {
            return allCityList.get(position).getName();
        }
        // converterToFirstSpell keeps Latin letters unchanged, so "baoding" gives "B". An empty
        // pinyin string makes substring throw.
        return PingYinUtil.converterToFirstSpell(allCityList.get(position).getPinyin()).substring(0, 1).toUpperCase();
    }

    @Override
    public int getCount() {
        return allCityList.size();
    }

    @Override
    public Object getItem(int position) {
        return allCityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows 0, 1 and 2 each have their own type and every city row is type 3, so the ListView
        // hands getView a recycled view only from a row of the same type.
        return position < 3 ? position : 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < 3) {
            // Grid rows ignore convertView and are inflated fresh on every call, so they always
            // reflect the current recent and hot lists.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city_grid, null);
            TextView title = (TextView) convertView.findViewById(R.id.tv_grid_title);
            GridView gridView = (GridView) convertView.findViewById(R.id.gv_city);
            final List<String> names = new ArrayList<>();
            if (position == 0) {
                title.setText("定位城市");
                // The located city is shown without its final character. An empty or null value
                // shows the placeholder instead, which the click handler below ignores.
                names.add(TextUtils.isEmpty(MyApplication.city) ? "定位中"
                        : MyApplication.city.substring(0, MyApplication.city.length() - 1));
            } else if (position == 1) {
                title.setText("最近访问城市");
                names.addAll(recentCityList);
            } else {
                title.setText("热门城市");
                for (City city : hotCityList) {
                    names.add(city.getName());
                }
            }
            gridView.setAdapter(new ArrayAdapter<>(context, R.layout.item_city_button, names));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (!"定位中".equals(names.get(i))) {
                        choose(names.get(i));
                    }
                }
            });
            return convertView;
        }
        HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city, null);
            holderView.tvLetter = (TextView) convertView.findViewById(R.id.tv_letter);
            holderView.tvName = (TextView) convertView.findViewById(R.id.tv_city_name);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        final String name = allCityList.get(position).getName();
        holderView.tvName.setText(name);
        //首字母变化时显示字母标题
        if (!getAlpha(position).equals(getAlpha(position - 1))) {
            holderView.tvLetter.setText(getAlpha(position));
            holderView.tvLetter.setVisibility(View.VISIBLE);
        } else {
            holderView.tvLetter.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose(name);
            }
        });
        return convertView;
    }

    //选中城市：存入历史记录(最多3个)，返回给上一页
    private void choose(String name) {
        // E.g. choosing X with recent A, B and C and no repeats saves "X&A&B&", trailing separator
        // included; C is dropped.
        recentCityList.add(0, name);
        List<String> list = ActivityLocation.removeDuplicate(recentCityList);
        StringBuffer historyStr = new StringBuffer();
        for (int i = 0; i < list.size() && i < 3; i++) {
            historyStr.append(list.get(i) + "&");
        }
        new MySharedPreferences().addLocationContent(historyStr.toString());
        Intent intent = new Intent();
        // Returns result code 1 with the "locationName" extra. context must be an Activity, or the
        // casts below throw.
        intent.putExtra("locationName", name);
        ((Activity) context).setResult(1, intent);
        ((Activity) context).finish();
    }

    class HolderView {
        TextView tvLetter;
        TextView tvName;
    }
}
