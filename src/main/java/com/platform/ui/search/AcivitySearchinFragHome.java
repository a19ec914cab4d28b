/*
 * Runs a search screen. On open it loads the saved history from preferences and requests hot
 * keywords, and shows both as rows of tags. Each edit of the search box posts the text to a search
 * endpoint and shows the matching names in a list, or a "search for" row when nothing matches.
 * Picking a name, pressing search or tapping that row records the term in strList, which is
 * mirrored in preferences as one "&"-joined string. The nextType extra decides what a pick does:
 * "2" returns the name to the caller as a result, and "1" opens the store list with it.
 */
package com.platform.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityHot;
import com.platform.entity.EntitySearchin;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.store.ActivityStoreList;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MySharedPreferences;
import com.platform.widget.MyToast;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;

public class AcivitySearchinFragHome extends BaseActivity implements  View.OnClickListener{

    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
    private ActivityDialog dialog;
    /**
     * Taken from the "nextType" extra and null when the extra is absent. Any value other than "1"
     * or "2" makes a pick only record history.
     */
    private String nextType;
    private TextView tv_name;
    private EditText edit_search;
    private ListView listView;
    private LinearLayout ll_search,deleteHistory,ll_Return,ll_searchin_view,ll_view;
    public TagFlowLayout mFlowLayout,mFlowLayoutHistory;//标签布局
    /**
     * Holds the latest successful reply with non-null data. List clicks index into it by position,
     * so it must match the adapter currently on listView.
     */
    private EntitySearchin entitySear;
    private SearchinAdapter searchinAdapter;
    private MySharedPreferences preferences =new MySharedPreferences();
    /**
     * Like tv_date below, it is read from the launching intent and passed unchanged to
     * ActivityStoreList.
     */
    private String tv_Number;
    private String tv_date;
    private String tv_title;
    /**
     * In-memory history, newest first. findViews loads it and setHistory rewrites it. The
     * recent-search tag adapter holds this same list object, so changes show only once the tags
     * are rebuilt.
     */
    private List<String> strList = new ArrayList<>();
    /**
     * False only after a tap on the "search for" row, so an empty reply then raises a toast.
     * Typing sets it back to true, which keeps empty replies silent while typing.
     */
    private boolean isShow = true;
    private RelativeLayout rlHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_fraghome);
        MyApplication.getInstance().addActivity(this);
        dialog = new ActivityDialog(this);
        nextType =getIntent().getStringExtra("nextType");
        tv_title =getIntent().getStringExtra("categoryName");
        tv_date = getIntent().getStringExtra("tv_date");
        tv_Number = getIntent().getStringExtra("tv_Number");
        // findViews must run first because setListeners attaches to the views it looks up.
        // setSendRecentSearch comes last since its callback fills the popular-tag layout.
        findViews();
        setListeners();
        setSendRecentSearch();
    }

    private void findViews() {
        edit_search=(EditText) findViewById(R.id.edit_search);
        ll_view=(LinearLayout) findViewById(R.id.ll_view);
        listView =(ListView)findViewById(R.id.listView);
        ll_searchin_view=(LinearLayout)findViewById(R.id.ll_searchin_view);
        tv_name=(TextView)findViewById(R.id.tv_name);
        ll_Return=(LinearLayout)findViewById(R.id.ll_Return);
        ll_search=(LinearLayout)findViewById(R.id.ll_search);
        rlHistory=(RelativeLayout)findViewById(R.id.rlHistory);
        deleteHistory =(LinearLayout)findViewById(R.id.deleteHistory);
        edit_search.addTextChangedListener(mTextWatcher);
        // historyStr is a field initialised where it is declared, so it already exists when
        // onCreate calls this. The saved value is each term followed by "&".
        historyStr.append(preferences.getHistoryContent());
        if (!TextUtils.isEmpty(historyStr.toString())){
            rlHistory.setVisibility(View.VISIBLE);
            // split drops the trailing empty piece, so "a&b&" yields just "a" and "b". A term that
            // itself contains "&" comes back as separate terms.
            String[] strings = historyStr.toString().split("&");
            for (int i = 0; i < strings.length; i++) strList.add(strings[i]);
            initRecentSearch(strList);
        }else rlHistory.setVisibility(View.GONE);
    }

    private void setListeners() {
        ll_Return.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        ll_searchin_view.setOnClickListener(this);
        deleteHistory.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the search-button branch in onClick, but takes the name from the clicked
                // row of entitySear instead of the box text.
                if ("2".equals(nextType)){
                    Intent intent=new Intent();
                    intent.putExtra("frag_name",entitySear.getData().get(position).getName());
                    setResult(1, intent);
                    finish();
                }else if ("1".equals(nextType)){
                    Intent intent = new Intent(AcivitySearchinFragHome.this,ActivityStoreList.class);
                    intent.putExtra("qname",entitySear.getData().get(position).getName());
                    intent.putExtra("categoryName","全部");
                    intent.putExtra("tv_date",tv_date);
                    intent.putExtra("tv_Number",tv_Number);
                    intent.putExtra("window","001");
                    startActivity(intent);
                }setHistory(entitySear.getData().get(position).getName());
            }
        });
    }
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // temp is the text given to the last onTextChanged, which runs before
            // afterTextChanged, so it is already set here.
            if (this.temp.length() > 0) {
                isShow = true;
                // Passing null makes setSendSearch use the box text with all spaces removed.
                setSendSearch(null);
            }else {
                // An empty box hides both result views and brings back the history and hot-keyword
                // area.
                ll_view.setVisibility(View.VISIBLE);
                ll_searchin_view.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_Return:finish();break;
            case R.id.ll_search:
                if ("2".equals(nextType)){
                    Intent intent=new Intent();
                    intent.putExtra("frag_name",edit_search.getText().toString());
                    setResult(1, intent);
                    finish();
                }else if ("1".equals(nextType)){
                    Intent intent = new Intent(this,ActivityStoreList.class);
                    intent.putExtra("qname",edit_search.getText().toString());
                    intent.putExtra("categoryName","全部");
                    intent.putExtra("tv_date",tv_date);
                    intent.putExtra("tv_Number",tv_Number);
                    intent.putExtra("window","001");
                    startActivity(intent);
                }setHistory(edit_search.getText().toString());
                break;
            case R.id.deleteHistory:
                // strList is replaced rather than cleared, and the tag adapter gets a separate
                // empty list. The next successful search rebinds the tags to the new strList.
                preferences.deleteContent();
                strList = new ArrayList<>();
                initRecentSearch(new ArrayList<String>());
                rlHistory.setVisibility(View.GONE);
                break;
            case R.id.ll_searchin_view:
                isShow = false;
                // A non-empty argument is sent as typed, spaces included. An empty box falls back
                // to the stripped text, which is also empty.
                setSendSearch(edit_search.getText().toString());
                setHistory(edit_search.getText().toString());
                break;
            default:break;
        }
    }

    private void setSendRecentSearch() {
        // The hot-keyword request carries no parameters.
        Map<String, String> map = new HashMap<>();
        okHttpHelper.post(Url.hotSearchUrl, map, new OkHttpBaseCallback<EntityHot>() {
            @Override
            public void onBeforeRequest(Request request) {dialog.show();}
            @Override
            public void onFailure(Request request, IOException e) {dialog.dismiss();}
            @Override
            public void onResponse(Response response) {dialog.dismiss();}
            @Override
            public void onSuccess(Response response, EntityHot entityHot) {
                // "11" is the reply code treated as success, here and in setSendSearch. Any other
                // code is shown as a raw toast.
                if("11".equals(entityHot.getCode())){
                    initPopularSearch(entityHot);
                }else {
                    new MyToast(AcivitySearchinFragHome.this,entityHot.getCode());
                }dialog.dismiss();
            }
            @Override
            public void onError(Response response, int code, Exception e) {dialog.dismiss();}
        });
    }

    private void setSendSearch(String tex) {
        Map<String, String> map = new HashMap<>();
        // TextUtils.isEmpty is true for both null and "". The watcher's null call and an empty tag
        // term therefore both fall back to the box text.
        if (TextUtils.isEmpty(tex)){
            map.put("name", edit_search.getText().toString().replaceAll(" ",""));
        }else map.put("name",tex);
        okHttpHelper.post(Url.sorlSearchUrl, map, new OkHttpBaseCallback<EntitySearchin>() {
            @Override
            public void onBeforeRequest(Request request) {}
            @Override
            public void onFailure(Request request, IOException e) {}
            @Override
            public void onResponse(Response response) {}
            @Override
            public void onSuccess(Response response, EntitySearchin entitySearchin) {
                if("11".equals(entitySearchin.getCode())){
                    if (entitySearchin.getData() != null){
                        entitySear = entitySearchin;
                        // A non-empty result gets a fresh adapter and hides the "search for" row.
                        // An empty one shows that row instead.
                        if (entitySearchin.getData().size() > 0){
                            searchinAdapter = new SearchinAdapter(entitySearchin);
                            listView.setAdapter(searchinAdapter);
                            ll_view.setVisibility(View.GONE);
                            ll_searchin_view.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }else {
                            // The label uses the box text, even when the term came from a history
                            // tag that did not change the box.
                            tv_name.setText("查找("+edit_search.getText().toString()+")");
                            ll_view.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            ll_searchin_view.setVisibility(View.VISIBLE);
                            if (!isShow) new MyToast(AcivitySearchinFragHome.this,"没有相关数据、换个词试试");
                        }
                    }else new MyToast(AcivitySearchinFragHome.this,"没有相关数据、换个词试试");
                    // setHistory only changes strList, so the history tags are rebuilt here, after
                    // each reply coded "11".
                    initRecentSearch(strList);
                    if (strList.size() > 0) rlHistory.setVisibility(View.VISIBLE);
                }else {
                    new MyToast(AcivitySearchinFragHome.this,entitySearchin.getCode());
                }
            }
            @Override
            public void onError(Response response, int code, Exception e) {
                new MyToast(AcivitySearchinFragHome.this, "");
            }
        });
    }

    private StringBuffer historyStr= new StringBuffer() ;
    /**
     * Puts text at the front of the history and saves the list as "&"-joined terms. The tag view
     * is not refreshed here.
     */
    private void setHistory(String text) {
        // At 20 or more entries, a text that differs from the first entry is inserted at index 0
        // and the last entry is dropped, so the size stays the same. The loop then reads the
        // shifted list. For example, with [a,b,…] and text x, it appends x, a, b and so on. Later
        // entries equal to text are skipped in the saved string.
        if (strList.size()>=20){
            historyStr = new StringBuffer();
            for (int i = 0; i < strList.size(); i++) {
                if (!strList.get(i).equals(text)){
                    if (i ==0) {
                        strList.add(0,text);
                        strList.remove(strList.size()-1);
                    }
                    historyStr.append(strList.get(i)+"&");
                }else if (i == 0) historyStr.append(text+"&");
            }
            if (!TextUtils.isEmpty(historyStr.toString()))
                preferences.addHistoryContent(historyStr.toString());
        }else {
            // Below 20 entries, text is inserted at the front once some entry differs from it.
            // Duplicates are then removed keeping first positions, so [a,b,x] with x becomes
            // [x,a,b,x] and then [x,a,b], saved as "x&a&b&". The list grows by at most one here.
            historyStr = new StringBuffer();
            if (strList.size() != 0){
                for (int i = 0; i < strList.size(); i++) {
                    if (!strList.get(i).equals(text)){
                        strList.add(0,text);
                        break;
                    }
                }
                List<String> listWithoutDup = removeDuplicate(strList);
                for (int i = 0; i < listWithoutDup.size(); i++) historyStr.append(listWithoutDup.get(i)+"&");
            }else {
                strList.add(text);
                historyStr.append(text+"&");
            }
            if (!TextUtils.isEmpty(historyStr.toString()))
                preferences.addHistoryContent(historyStr.toString());
        }
    }

    /**
     * Keeps the first occurrence of each string in its original order, because LinkedHashSet
     * preserves insertion order. It refills the given list in place and returns that same object,
     * so strList itself is changed.
     */
    public static List<String> removeDuplicate(List<String> list) {
        Set<String> set  =  new LinkedHashSet<String>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    private void initPopularSearch(final EntityHot entityHot) {
        final LayoutInflater mInflater = LayoutInflater.from(this);
        mFlowLayout = (TagFlowLayout) findViewById(R.id.popular_search);
        // The adapter is built on entityHot's data list, and tag clicks below use the same list to
        // map a position to its keyword.
        mFlowLayout.setAdapter(new TagAdapter<EntityHot.DataBean>(entityHot.getData()) {
            @Override
            public View getView(FlowLayout parent, int position, EntityHot.DataBean dataBean) {
                // attachToRoot is false because the flow layout adds each returned view itself.
                TextView tv = (TextView) mInflater.inflate(R.layout.activity_search_fraghome_adapter,mFlowLayout, false);
                tv.setText(dataBean.getKeyWord());
                return tv;
            }
        });
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // setText also fires mTextWatcher, which starts its own search on the box text
                // with spaces removed. The next line then searches the keyword as given.
                edit_search.setText(entityHot.getData().get(position).getKeyWord());
                setSendSearch(entityHot.getData().get(position).getKeyWord());
                return true;
            }
        });
    }

    /**
     * Rebinds the history tags to arrStr, and clicks read the same list by position. A tap
     * searches that term without putting it in the box or recording it again.
     */
    private void initRecentSearch(final List<String> arrStr) {
        final LayoutInflater mInflater = LayoutInflater.from(this);
        mFlowLayoutHistory = (TagFlowLayout) findViewById(R.id.recent_search);
        mFlowLayoutHistory.setAdapter(new TagAdapter<String>(arrStr) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.activity_search_fraghome_adapter,mFlowLayoutHistory, false);
                tv.setText(s);
                return tv;
            }
        });
        mFlowLayoutHistory.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                setSendSearch(arrStr.get(position));
                return true;
            }
        });
    }

    /**
     * Shows one name per row from a search reply. setSendSearch creates it only when the data is
     * non-null and non-empty.
     */
    class SearchinAdapter extends BaseAdapter {
        EntitySearchin entitySearchin;
        public SearchinAdapter(EntitySearchin entitySearchin) { this.entitySearchin=entitySearchin; }
        @Override
        public int getCount() { return entitySearchin.getData().size();}
        @Override
        public Object getItem(int position) { return entitySearchin.getData().get(position); }
        @Override
        public long getItemId(int position) {
            // Position doubles as the row id, since the rows carry no id of their own.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView ;
            // A recycled row keeps its HolderView in its tag, so findViewById runs only when a new
            // row is inflated.
            if(convertView == null){
                holderView=new HolderView();
                // Inflating with a null parent means the row layout's own root layout parameters
                // are not applied.
                convertView = LayoutInflater.from(AcivitySearchinFragHome.this).inflate(R.layout.activity_searchin_frag_adapter, null);
                holderView.name=(TextView)convertView.findViewById(R.id.name);
                convertView.setTag(holderView);
            }else holderView=(HolderView)convertView.getTag();
            holderView.name.setText(entitySearchin.getData().get(position).getName());
            return convertView;
        }
        class HolderView {TextView name;}
    }
}
