/*
 * Shows a city picker: a fixed list of cities sorted by pinyin, with three header rows in front,
 * plus hot cities fetched from the server and recently picked cities read from shared preferences.
 * onCreate builds the views, the database helper and the lists, then the listeners, the hot-city
 * request, the city list and the adapter, in that order. It sets mReady last so scroll handling
 * stays off until setup is done. Typing in the search box swaps the city list for a list of
 * matches by name or pinyin. Tapping a match returns the name to the caller and records it in the
 * recent-city history. A side letter bar jumps the list, and scrolling shows the current initial
 * in an overlay that hides 800 ms later.
 */
package com.platform.ui.location;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.BaseActivity;
import com.platform.R;
import com.platform.entity.EntityLocation;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.location.adapter.CityListAdapter;
import com.platform.ui.location.adapter.SearchResultAdapter;
import com.platform.ui.location.bean.City;
import com.platform.ui.location.dbhelper.CitySqliteOpenHelper;
import com.platform.ui.location.utils.PingYinUtil;
import com.platform.url.Url;
import com.platform.widget.MySharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;

/*定位及搜索城市*/
public class ActivityLocation extends BaseActivity {
    /**
     * Side index bar. Its sliding callback moves lvCity to the position stored for a letter in the
     * adapter's alphaIndexer.
     */
    private MyLetterView myLetterView;
    /**
     * Overlay for the current letter or header name. initView hands it to the letter bar, onScroll
     * fills and shows it, and OverlayThread hides it again.
     */
    private TextView tvDialog;
    /**
     * lvCity shows the full list and lvResult shows search matches. The text watcher keeps only
     * one of them, or tvNoResult, visible at a time.
     */
    private ListView lvCity, lvResult;

    /**
     * Opened in initData and closed in onDestroy, so it lives exactly as long as the activity.
     */
    public CitySqliteOpenHelper cityOpenHelper;
    public SQLiteDatabase cityDb;

    /**
     * Rebuilt each time setAdapter runs; the letter-bar listener reads alphaIndexer from whichever
     * instance is current.
     */
    public CityListAdapter cityListAdapter;
    public SearchResultAdapter searchResultAdapter;

    /**
     * Rows 0 to 2 are the header entries and the sorted cities follow. onScroll and the search
     * both index this list directly.
     */
    private List<City> allCityList;
    /**
     * Starts empty and is filled only by a successful hot-city response.
     */
    private List<City> hotCityList;
    /**
     * Names split from the stored history string at each "&".
     */
    private List<String> recentCityList = new ArrayList<>();
    /**
     * Replaced by getResultCityList on every non-empty search.
     */
    private List<City> searchCityList;

    private EditText etSearch;

    private LinearLayout ll_Return;

    /**
     * Posting overlayThread hides the overlay. Removing any pending post before each new one
     * restarts the 800 ms delay, so the overlay hides only after scrolling pauses.
     */
    private Handler handler;
    private OverlayThread overlayThread;

    /**
     * isScroll turns true when a touch scroll or fling starts and false when the letter bar is
     * used. mReady stays false until onCreate finishes, so onScroll ignores any call made before
     * allCityList and the adapter exist.
     */
    private boolean isScroll = false;
    private boolean mReady = false;

    private MySharedPreferences preferences = new MySharedPreferences();

    /**
     * History as an "&"-joined string. For example, "北京&上海&" splits into two names, because split
     * drops trailing empty strings.
     */
    private StringBuffer historyStr = new StringBuffer();

    private TextView tvNoResult;

    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        // Pans the window when the keyboard opens instead of resizing the layout, so the search
        // box stays visible.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Order matters. initView loads recentCityList and initData creates the lists and handler
        // before anything uses them. initAllCityData must fill allCityList before setAdapter wraps
        // it.
        initView();
        initData();
        setListener();
        setSend();
        initAllCityData();
        setAdapter();

        // Only now may onScroll read allCityList by position.
        mReady = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper opened in initData.
        cityOpenHelper.close();
    }

    /**
     * Wraps the current lists in a new adapter. It runs once in onCreate and again after hot
     * cities arrive, so the hot section shows the fetched entries.
     */
    private void setAdapter() {
        cityListAdapter = new CityListAdapter(this, allCityList, hotCityList, recentCityList);
        lvCity.setAdapter(cityListAdapter);
    }

    private void initView() {
        myLetterView = (MyLetterView) findViewById(R.id.my_letterview);
        tvDialog = (TextView) findViewById(R.id.tv_dialog);
        // Gives the letter bar the same overlay TextView that the scroll handler uses.
        myLetterView.setTextView(tvDialog);

        lvCity = (ListView) findViewById(R.id.lv_city);
        etSearch = (EditText) findViewById(R.id.edit_search);
        lvResult = (ListView) findViewById(R.id.lv_result);
        tvNoResult = (TextView) findViewById(R.id.tv_noresult);

        ll_Return = (LinearLayout) findViewById(R.id.ll_Return);

        //历史记录的城市名
        historyStr.append(preferences.getLocationContent());
        // An empty stored value leaves recentCityList empty.
        if (!TextUtils.isEmpty(historyStr.toString())) {
            String history[] = historyStr.toString().split("&");
            for (int i = 0; i < history.length; i++) {
                recentCityList.add(history[i]);
            }
        }
    }

    /**
     * Posts an empty form to the hot-city URL. The failure, error and raw-response callbacks do
     * nothing, so on any problem hotCityList just stays empty.
     */
    private void setSend() {
        okHttpHelper.post(Url.getHotCityUrl, new HashMap<String, String>(), new OkHttpBaseCallback<EntityLocation>() {
            @Override
            public void onBeforeRequest(Request request) {

            }

            @Override
            public void onSuccess(Response response, EntityLocation entityLocation) {
                // Only a response whose code equals "11" is used. Any other code leaves the list
                // and adapter unchanged.
                if ("11".equals(entityLocation.getCode())) {
                    for (int i = 0; i < entityLocation.getData().size(); i++) {
                        // Each item's num goes into City's second argument, the slot that holds
                        // pinyin for entries built in getCityList.
                        City city = new City(entityLocation.getData().get(i).getName(),
                                entityLocation.getData().get(i).getNum());
                        hotCityList.add(city);
                    }
                    // Rebuilds the adapter so the hot-city rows appear.
                    setAdapter();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) {

            }

            @Override
            public void onError(Response response, int code, Exception e) {

            }
        });
    }

    private void setListener() {
        ll_Return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        myLetterView.setOnSlidingListener(new MyLetterView.OnSlidingListener() {
            @Override
            public void sliding(String s) {
                // Clearing the flag keeps the list movement caused by setSelection from also
                // driving the scroll overlay in onScroll.
                isScroll = false;
                // The lookup is null when no row is indexed under that letter, and then the list
                // does not move.
                if (cityListAdapter.alphaIndexer.get(s) != null) {
                    int position = cityListAdapter.alphaIndexer.get(s);
                    lvCity.setSelection(position);
                }
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty box, for example after the user deletes the query, brings back the full
                // list and letter bar and hides both result views.
                if (s.toString() == null
                        || "".equals(s.toString())) {
                    myLetterView.setVisibility(View.VISIBLE);
                    lvCity.setVisibility(View.VISIBLE);
                    lvResult.setVisibility(View.GONE);
                    tvNoResult.setVisibility(View.GONE);
                } else {
                    searchCityList.clear();

                    myLetterView.setVisibility(View.GONE);
                    lvCity.setVisibility(View.GONE);
                    // getResultCityList replaces searchCityList and sets the result adapter. The
                    // size check right after it then picks between the match list and the
                    // no-result text.
                    getResultCityList(s.toString());
                    if (searchCityList.size() <= 0) {//暂无结果
                        lvResult.setVisibility(View.GONE);
                        tvNoResult.setVisibility(View.VISIBLE);
                    } else {
                        lvResult.setVisibility(View.VISIBLE);
                        tvNoResult.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lvCity.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only touch scrolling or a fling sets the flag. The idle state does not clear it,
                // so it stays true until the letter bar is used.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                    isScroll = true;
                }
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isScroll) {
                    if (mReady) {
                        // firstVisibleItem is used as an index into allCityList, so adapter rows
                        // are taken to line up one-to-one with that list.
                        String name = allCityList.get(firstVisibleItem).getName();
                        String pinyin = allCityList.get(firstVisibleItem).getPinyin();
                        String firstChar = null;

                        // Rows 0 to 2 are the header rows added in initAllCityData, whose pinyin
                        // is "0", "1" or "2" and has no letter to show. Positions below 3 show the
                        // row's name in the overlay instead of an initial.
                        if (firstVisibleItem < 3) {
                            firstChar = name;
                        } else {
                            // Takes the first character of the converted pinyin in upper case. If
                            // the conversion of "beijing" starts with "b", the overlay shows "B".
                            firstChar = PingYinUtil.converterToFirstSpell(pinyin).substring(0, 1).toUpperCase();
                        }

                        tvDialog.setText(firstChar);
                        tvDialog.setVisibility(View.VISIBLE);
                        // Drops any earlier pending hide so only the latest 800 ms timer runs.
                        handler.removeCallbacks(overlayThread);
                        // 延迟800毫秒后执行，让overlay为不可见
                        handler.postDelayed(overlayThread, 800);
                    }
                }
            }
        });
    }

    private void initData() {
        cityOpenHelper = new CitySqliteOpenHelper(this);
        // Opened here so onDestroy can close the helper.
        cityDb = cityOpenHelper.getWritableDatabase();

        allCityList = new ArrayList<>();
        hotCityList = new ArrayList<>();
        searchCityList = new ArrayList<>();

        // Created on the main thread in onCreate, so overlayThread runs on the UI thread and may
        // change views.
        handler = new Handler();
        overlayThread = new OverlayThread();
    }

    /**
     * Puts three header rows with pinyin "0", "1" and "2" at positions 0 to 2. addAll then appends
     * the sorted cities after them, so the headers are never sorted in among the cities, and the
     * onScroll check for positions below 3 relies on this.
     */
    private void initAllCityData() {
        City location = new City("定位", "0");
        allCityList.add(location);
        City recent = new City("历史", "1");
        allCityList.add(recent);
        City hot = new City("热门", "2");
        allCityList.add(hot);

        //获取全国所有城市
        allCityList.addAll(getCityList());
    }

    private ArrayList<City> getCityList() {
        ArrayList<City> list = new ArrayList<>();

        // HashMap iteration order is not defined. The order of cities comes only from the sort
        // below.
        Map<String, String> nameMap = new HashMap<>();
        // Keys are unique, and putting a key again would replace its earlier value. Values may
        // repeat: 泰州 and 台州 both map to "taizhou". Such pairs compare as equal, so their relative
        // order follows the undefined map order.
        nameMap.put("北京", "beijing");
        nameMap.put("上海", "shanghai");
        nameMap.put("广州", "guangzhou");
        nameMap.put("深圳", "shenzhen");
        nameMap.put("天津", "tianjin");
        nameMap.put("西安", "xian");
        nameMap.put("福州", "fuzhou");
        nameMap.put("重庆", "chongqing");
        nameMap.put("杭州", "hangzhou");
        nameMap.put("宁波", "ningbo");
        nameMap.put("无锡", "wuxi");
        nameMap.put("南京", "nanjing");
        nameMap.put("合肥", "hefei");
        nameMap.put("武汉", "wuhan");
        nameMap.put("成都", "chengdu");
        nameMap.put("青岛", "qingdao");
        nameMap.put("厦门", "xiamen");
        nameMap.put("大连", "dalian");
        nameMap.put("沈阳", "shenyang");
        nameMap.put("长沙", "changsha");
        nameMap.put("郑州", "zhengzhou");
        nameMap.put("石家庄", "shijiazhuang");
        nameMap.put("苏州", "suzhou");
        nameMap.put("淄博", "zibo");
        nameMap.put("南通", "nantong");
        nameMap.put("南昌", "nanchang");
        nameMap.put("保定", "baoding");
        nameMap.put("蚌埠", "bengbu");
        nameMap.put("常州", "changzhou");
        nameMap.put("大庆", "daqing");
        nameMap.put("东莞", "dongguan");
        nameMap.put("佛山", "foshan");
        nameMap.put("桂林", "guilin");
        nameMap.put("海口", "haikou");
        nameMap.put("葫芦岛", "huludao");
        nameMap.put("济南", "jinan");
        nameMap.put("焦作", "jiaozuo");
        nameMap.put("锦州", "jinzhou");
        nameMap.put("南宁", "nanning");
        nameMap.put("太原", "taiyuan");
        nameMap.put("芜湖", "wuhu");
        nameMap.put("新乡", "xinxiang");
        nameMap.put("烟台", "yantai");
        nameMap.put("哈尔滨", "haerbin");
        nameMap.put("廊坊", "langfang");
        nameMap.put("贵阳", "guiyang");
        nameMap.put("珠海", "zhuhai");
        nameMap.put("齐齐哈尔", "qiqihaer");
        nameMap.put("泉州", "quanzhou");
        nameMap.put("三亚", "sanya");
        nameMap.put("温州", "wenzhou");
        nameMap.put("中山", "zhongshan");
        nameMap.put("昆明", "kunming");
        nameMap.put("九江", "jiujiang");
        nameMap.put("长春", "changchun");
        nameMap.put("汕头", "shantou");
        nameMap.put("香港", "xianggang");
        nameMap.put("徐州", "xuzhou");
        nameMap.put("扬州", "yangzhou");
        nameMap.put("唐山", "tangshan");
        nameMap.put("秦皇岛", "qinhuangdao");
        nameMap.put("邯郸", "handan");
        nameMap.put("邢台", "xingtai");
        nameMap.put("张家口", "zhangjiakou");
        nameMap.put("承德", "chengde");
        nameMap.put("沧州", "cangzhou");
        nameMap.put("衡水", "hengshui");
        nameMap.put("大同", "datong");
        nameMap.put("阳泉", "yangquan");
        nameMap.put("长治", "changzhi");
        nameMap.put("晋城", "jincheng");
        nameMap.put("朔州", "shuozhou");
        nameMap.put("晋中", "jinzhong");
        nameMap.put("运城", "yuncheng");
        nameMap.put("忻州", "xinzhou");
        nameMap.put("临汾", "linfen");
        nameMap.put("吕梁", "lvliang");
        nameMap.put("呼和浩特", "huhehaote");
        nameMap.put("包头", "baotou");
        nameMap.put("乌海", "wuhai");
        nameMap.put("赤峰", "chifeng");
        nameMap.put("通辽", "tongliao");
        nameMap.put("鄂尔多斯", "eerduosi");
        nameMap.put("呼伦贝尔", "hulunbeier");
        nameMap.put("巴彦淖尔", "bayannaoer");
        nameMap.put("乌兰察布", "wulanchabu");
        nameMap.put("兴安", "xinganmeng");
        nameMap.put("锡林郭勒", "xilinguolemeng");
        nameMap.put("阿拉善", "alashanmeng");
        nameMap.put("鞍山", "anshan");
        nameMap.put("抚顺", "fushun");
        nameMap.put("本溪", "benxi");
        nameMap.put("丹东", "dandong");
        nameMap.put("营口", "yingkou");
        nameMap.put("阜新", "fuxin");
        nameMap.put("辽阳", "liaoyang");
        nameMap.put("盘锦", "panjin");
        nameMap.put("铁岭", "tieling");
        nameMap.put("朝阳", "chaoyang");
        nameMap.put("吉林", "jilin");
        nameMap.put("四平", "siping");
        nameMap.put("辽源", "liaoyuan");
        nameMap.put("通化", "tonghua");
        nameMap.put("白山", "baishan");
        nameMap.put("松原", "songyuan");
        nameMap.put("白城", "baicheng");
        nameMap.put("延边", "yanbian");
        nameMap.put("鸡西", "jixi");
        nameMap.put("鹤岗", "hegang");
        nameMap.put("双鸭山", "shuangyashan");
        nameMap.put("伊春", "yichun");
        nameMap.put("佳木斯", "jiamusi");
        nameMap.put("七台河", "qitaihe");
        nameMap.put("牡丹江", "mudanjiang");
        nameMap.put("黑河", "heihe");
        nameMap.put("绥化", "suihua");
        nameMap.put("大兴安岭", "daxinganling");
        nameMap.put("连云港", "lianyungang");
        nameMap.put("淮安", "huaian");
        nameMap.put("盐城", "yancheng");
        nameMap.put("镇江", "zhenjiang");
        nameMap.put("泰州", "taizhou");
        nameMap.put("宿迁", "suqian");
        nameMap.put("嘉兴", "jiaxing");
        nameMap.put("湖州", "huzhou");
        nameMap.put("绍兴", "shaoxing");
        nameMap.put("金华", "jinhua");
        nameMap.put("衢州", "quzhou");
        nameMap.put("舟山", "zhoushan");
        nameMap.put("台州", "taizhou");
        nameMap.put("丽水", "lishui");
        nameMap.put("淮南", "huainan");
        nameMap.put("马鞍山", "maanshan");
        nameMap.put("淮北", "huaibei");
        nameMap.put("铜陵", "tongling");
        nameMap.put("安庆", "anqing");
        nameMap.put("黄山", "huangshan");
        nameMap.put("滁州", "chuzhou");
        nameMap.put("阜阳", "fuyang");
        nameMap.put("宿州", "suzhousz");
        nameMap.put("巢湖", "chaohu");
        nameMap.put("六安", "liuan");
        nameMap.put("亳州", "bozhou");
        nameMap.put("池州", "chizhou");
        nameMap.put("宣城", "xuancheng");
        nameMap.put("莆田", "putian");
        nameMap.put("三明", "sanming");
        nameMap.put("漳州", "zhangzhou");
        nameMap.put("南平", "nanping");
        nameMap.put("龙岩", "longyan");
        nameMap.put("宁德", "ningde");
        nameMap.put("景德镇", "jingdezhen");
        nameMap.put("萍乡", "pingxiang");
        nameMap.put("新余", "xinyu");
        nameMap.put("鹰潭", "yingtan");
        nameMap.put("赣州", "ganzhou");
        nameMap.put("吉安", "jian");
        nameMap.put("宜春", "yichun");
        nameMap.put("抚州", "fuzhoufz");
        nameMap.put("上饶", "shangrao");
        nameMap.put("枣庄", "zaozhuang");
        nameMap.put("东营", "dongying");
        nameMap.put("潍坊", "weifang");
        nameMap.put("济宁", "jining");
        nameMap.put("泰安", "taian");
        nameMap.put("威海", "weihai");
        nameMap.put("日照", "rizhao");
        nameMap.put("莱芜", "laiwu");
        nameMap.put("临沂", "linyi");
        nameMap.put("德州", "dezhou");
        nameMap.put("聊城", "liaocheng");
        nameMap.put("滨州", "binzhou");
        nameMap.put("菏泽", "heze");
        nameMap.put("开封", "kaifeng");
        nameMap.put("洛阳", "luoyang");
        nameMap.put("平顶山", "pingdingshan");
        nameMap.put("安阳", "anyang");
        nameMap.put("鹤壁", "hebi");
        nameMap.put("濮阳", "puyang");
        nameMap.put("许昌", "xuchang");
        nameMap.put("漯河", "luohe");
        nameMap.put("三门峡", "sanmenxia");
        nameMap.put("南阳", "nanyang");
        nameMap.put("商丘", "shangqiu");
        nameMap.put("信阳", "xinyang");
        nameMap.put("周口", "zhoukou");
        nameMap.put("驻马店", "zhumadian");
        nameMap.put("济源", "jiyuan");
        nameMap.put("黄石", "huangshi");
        nameMap.put("十堰", "shiyan");
        nameMap.put("宜昌", "yichang");
        nameMap.put("襄阳", "xiangyang");
        nameMap.put("鄂州", "ezhou");
        nameMap.put("荆门", "jingmen");
        nameMap.put("孝感", "xiaogan");
        nameMap.put("荆州", "jingzhou");
        nameMap.put("黄冈", "huanggang");
        nameMap.put("咸宁", "xianning");
        nameMap.put("随州", "suizhou");
        nameMap.put("恩施", "enshi");
        nameMap.put("三峡", "sanxia");
        nameMap.put("株洲", "zhuzhou");
        nameMap.put("湘潭", "xiangtan");
        nameMap.put("衡阳", "hengyang");
        nameMap.put("邵阳", "shaoyang");
        nameMap.put("岳阳", "yueyang");
        nameMap.put("常德", "changde");
        nameMap.put("张家界", "zhangjiajie");
        nameMap.put("益阳", "yiyang");
        nameMap.put("郴州", "chenzhou");
        nameMap.put("永州", "yongzhou");
        nameMap.put("怀化", "huaihua");
        nameMap.put("娄底", "loudi");
        nameMap.put("湘西", "xiangxi");
        nameMap.put("韶关", "shaoguan");
        nameMap.put("江门", "jiangmen");
        nameMap.put("湛江", "zhanjiang");
        nameMap.put("茂名", "maoming");
        nameMap.put("肇庆", "zhaoqing");
        nameMap.put("惠州", "huizhou");
        nameMap.put("梅州", "meizhou");
        nameMap.put("汕尾", "shanwei");
        nameMap.put("河源", "heyuan");
        nameMap.put("阳江", "yangjiang");
        nameMap.put("清远", "qingyuan");
        nameMap.put("潮州", "chaozhou");
        nameMap.put("揭阳", "jieyang");
        nameMap.put("云浮", "yunfu");
        nameMap.put("柳州", "liuzhou");
        nameMap.put("梧州", "wuzhou");
        nameMap.put("北海", "beihai");
        nameMap.put("防城港", "fangchenggang");
        nameMap.put("钦州", "qinzhou");
        nameMap.put("贵港", "guigang");
        nameMap.put("玉林", "yulin");
        nameMap.put("百色", "baise");
        nameMap.put("贺州", "hezhou");
        nameMap.put("河池", "hechi");
        nameMap.put("来宾", "laibin");
        nameMap.put("崇左", "chongzuo");
        nameMap.put("自贡", "zigong");
        nameMap.put("攀枝花", "panzhihua");
        nameMap.put("泸州", "luzhou");
        nameMap.put("德阳", "deyang");
        nameMap.put("绵阳", "mianyang");
        nameMap.put("广元", "guangyuan");
        nameMap.put("遂宁", "suining");
        nameMap.put("内江", "neijiang");
        nameMap.put("乐山", "leshan");
        nameMap.put("南充", "nanchong");
        nameMap.put("眉山", "meishan");
        nameMap.put("宜宾", "yibin");
        nameMap.put("广安", "guangan");
        nameMap.put("达州", "dazhou");
        nameMap.put("雅安", "yaan");
        nameMap.put("巴中", "bazhong");
        nameMap.put("资阳", "ziyang");
        nameMap.put("阿坝", "aba");
        nameMap.put("甘孜", "ganzi");
        nameMap.put("凉山", "liangshan");
        nameMap.put("六盘水", "liupanshui");
        nameMap.put("遵义", "zunyi");
        nameMap.put("安顺", "anshun");
        nameMap.put("铜仁", "tongren");
        nameMap.put("黔西南", "qianxinan");
        nameMap.put("毕节", "bijiediqu");
        nameMap.put("黔东南", "qiandongnan");
        nameMap.put("黔南", "qiannan");
        nameMap.put("曲靖", "qujing");
        nameMap.put("玉溪", "yuxi");
        nameMap.put("保山", "baoshan");
        nameMap.put("昭通", "zhaotong");
        nameMap.put("丽江", "lijiang");
        nameMap.put("普洱", "puer");
        nameMap.put("临沧", "lincang");
        nameMap.put("楚雄", "chuxiong");
        nameMap.put("红河", "honghe");
        nameMap.put("文山", "wenshan");
        nameMap.put("西双版纳", "xishuangbanna");
        nameMap.put("大理", "dali");
        nameMap.put("德宏", "dehong");
        nameMap.put("怒江", "nujiang");
        nameMap.put("迪庆", "diqing");
        nameMap.put("拉萨", "lasa");
        nameMap.put("昌都", "changdu");
        nameMap.put("山南", "shannan");
        nameMap.put("日喀则", "rikaze");
        nameMap.put("那曲", "naqu");
        nameMap.put("阿里", "ali");
        nameMap.put("林芝", "linzhi");
        nameMap.put("铜川", "tongchuan");
        nameMap.put("宝鸡", "baoji");
        nameMap.put("咸阳", "xianyang");
        nameMap.put("渭南", "weinan");
        nameMap.put("延安", "yanan");
        nameMap.put("汉中", "hanzhong");
        nameMap.put("榆林", "yulinyl");
        nameMap.put("安康", "ankang");
        nameMap.put("商洛", "shangluo");
        nameMap.put("兰州", "lanzhou");
        nameMap.put("金昌", "jinchang");
        nameMap.put("白银", "baiyin");
        nameMap.put("天水", "tianshui");
        nameMap.put("武威", "wuwei");
        nameMap.put("张掖", "zhangye");
        nameMap.put("平凉", "pingliang");
        nameMap.put("酒泉", "jiuquan");
        nameMap.put("庆阳", "qingyang");
        nameMap.put("定西", "dingxi");
        nameMap.put("陇南", "longnan");
        nameMap.put("临夏", "linxia");
        nameMap.put("甘南", "gannan");
        nameMap.put("西宁", "xining");
        nameMap.put("海东", "haidong");
        nameMap.put("海北", "haibei");
        nameMap.put("黄南", "huangnan");
        nameMap.put("海南州", "hainanzhou");
        nameMap.put("果洛", "guoluo");
        nameMap.put("玉树", "yushu");
        nameMap.put("海西", "haixi");
        nameMap.put("银川", "yinchuan");
        nameMap.put("石嘴山", "shizuishan");
        nameMap.put("吴忠", "wuzhong");
        nameMap.put("固原", "guyuan");
        nameMap.put("中卫", "zhongwei");
        nameMap.put("乌鲁木齐", "wulumuqi");
        nameMap.put("克拉玛依", "kelamayi");
        nameMap.put("吐鲁番", "tulufan");
        nameMap.put("哈密", "hami");
        nameMap.put("昌吉", "changji");
        nameMap.put("博尔塔拉", "boertala");
        nameMap.put("巴州", "bazhou");
        nameMap.put("阿克苏", "akesu");
        nameMap.put("克州", "kezhou");
        nameMap.put("喀什", "kashi");
        nameMap.put("和田", "hetian");
        nameMap.put("伊犁", "yili");
        nameMap.put("塔城", "tacheng");
        nameMap.put("阿勒泰", "aletai");
        nameMap.put("台北", "taibei");
        nameMap.put("澳门", "aomen");
        nameMap.put("昆山", "kunshan");
        nameMap.put("江阴", "jiangyin");
        nameMap.put("义乌", "yiwu");
        nameMap.put("顺德", "shunde");
        nameMap.put("石河子", "shihezi");
        nameMap.put("嘉峪关", "jiayuguan");
        nameMap.put("花都", "huadu");
        nameMap.put("番禺", "panyu");
        nameMap.put("仙桃", "xiantao");
        nameMap.put("富阳", "fuyangfy");
        nameMap.put("峨眉山", "emeishan");
        nameMap.put("琼海", "qionghai");
        nameMap.put("张家港", "zhangjiagang");
        nameMap.put("晋江", "jinjiang");
        nameMap.put("从化", "conghua");
        nameMap.put("常熟", "changshu");
        nameMap.put("延吉", "yanji");
        nameMap.put("海宁", "haining");
        nameMap.put("桐乡", "tongxiang");
        nameMap.put("涿州", "zhuozhou");
        nameMap.put("涪陵", "fuling");
        nameMap.put("万州", "wanzhou");
        nameMap.put("江宁", "jiangning");
        nameMap.put("迁安", "qianan");
        nameMap.put("丹阳", "danyang");
        nameMap.put("太仓", "taicang");
        nameMap.put("吴江", "wujiang");
        nameMap.put("敦煌", "dunhuang");
        nameMap.put("塘沽", "tanggu");
        nameMap.put("靖江", "jingjiang");
        nameMap.put("石狮", "shishi");
        nameMap.put("武夷山", "wuyishan");
        nameMap.put("萧山", "xiaoshan");

        // Each entry becomes a City of name and pinyin.
        Iterator<Map.Entry<String, String>> iterator = nameMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            City city = new City(key, value);
            list.add(city);
        }

        // Collections.sort is stable, so only cities with the same pinyin keep the map's iteration
        // order.
        Collections.sort(list, comparator);
        return list;
    }


    //拼音比较器
    Comparator comparator = new Comparator<City>() {
        @Override
        public int compare(City lhs, City rhs) {
            // Compares first letters, then the whole pinyin, which gives the same order as
            // comparing the full strings. For example, "baoding" and "beijing" tie on "b", and
            // then "a" < "e" puts baoding first. substring(0, 1) needs a non-empty pinyin, which
            // every map value has.
            String a = lhs.getPinyin().substring(0, 1);
            String b = rhs.getPinyin().substring(0, 1);
            int flag = a.compareTo(b);
            if (flag == 0) {
                flag = lhs.getPinyin().compareTo(rhs.getPinyin());
            }
            return flag;
        }
    };

    /**
     * Scans every row of allCityList, headers included, with case-sensitive contains on the name
     * or the pinyin. "bei" matches 北京 and 北海 by pinyin, while "北" matches them by name. A digit
     * such as "1" matches the 历史 header, whose pinyin is "1".
     */
    private void getResultCityList(String keyword) {
        searchCityList = new ArrayList<>();
        for (int i = 0; i < allCityList.size(); i++) {
            if (allCityList.get(i).getName().contains(keyword) || (allCityList.get(i).getPinyin().contains(keyword))) {
                String name = allCityList.get(i).getName();
                String pinyin = allCityList.get(i).getPinyin();
                City city = new City(name, pinyin);
                searchCityList.add(city);
                // The adapter and click listener are set again on each match. After the last
                // match, lvResult shows the whole searchCityList. With no match, lvResult keeps
                // its old adapter, and the caller hides it.
                searchResultAdapter = new SearchResultAdapter(this, searchCityList);
                lvResult.setAdapter(searchResultAdapter);

                lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int postiton, long id) {
                        // getFinsh finishes the activity, but this method keeps running, so
                        // setHistory still records the name.
                        getFinsh(searchCityList.get(postiton).getName());
                        setHistory(searchCityList.get(postiton).getName());
                    }
                });
            }
        }
    }

    //历史记录最多3个
    private void setHistory(String cityName) {
        // With three or more entries, the name goes to the front, duplicates are removed and the
        // list is cut to three. For example, [A,B,C] plus D gives [D,A,B,C], then "D&A&B&" with C
        // dropped. [A,B,C] plus B gives [B,A,B,C], then [B,A,C] and "B&A&C&".
        if (recentCityList.size() >= 3) {
            historyStr = new StringBuffer();//防止重复添加
            for (int i = 0; i < recentCityList.size(); i++) {
                if (!recentCityList.get(i).equals(cityName)) {
                    recentCityList.add(0, cityName);
                    break;
                }
            }
            // removeDuplicate returns recentCityList itself, so the trimming below also shortens
            // the in-memory history.
            List<String> list = removeDuplicate(recentCityList);
            for (int k = 0; k < list.size(); k++) {
                if (list.size() > 3) {//操作之后的集合size,用集合自定义去重
                    list.remove(list.size() - 1);
                }
                historyStr.append(list.get(k) + "&");
            }
            if (!TextUtils.isEmpty(historyStr.toString())) {
                // Saves the string that initView splits the next time the screen opens.
                preferences.addLocationContent(historyStr.toString());
            }
        } else {
            // Below three entries nothing is trimmed. For example, [A,B] plus C gives "C&A&B&".
            historyStr = new StringBuffer();//防止重复添加
            if (recentCityList.size() != 0) {
                for (int m = 0; m < recentCityList.size(); m++) {
                    if (!recentCityList.get(m).equals(cityName)) {
                        recentCityList.add(0, cityName);
                        break;
                    }
                }
                List<String> list1 = removeDuplicate(recentCityList);
                for (int n = 0; n < list1.size(); n++) {
                    historyStr.append(list1.get(n) + "&");
                }
            } else {
                // With no history yet, only the stored string gets the name, and recentCityList
                // stays empty in memory.
                historyStr.append(cityName + "&");
            }
            if (!TextUtils.isEmpty(historyStr.toString())) {
                preferences.addLocationContent(historyStr.toString());
            }
        }
    }

    /**
     * A LinkedHashSet keeps the first copy of each name in its original order. [B,A,B,C] becomes
     * [B,A,C]. The same list object is cleared, refilled and returned, so the caller's list
     * changes in place.
     */
    public static List<String> removeDuplicate(List<String> list) {
        Set set = new LinkedHashSet<>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    /**
     * Returns the chosen name under the "locationName" extra with result code 1 to the activity
     * that started this one. finish does not stop the calling method from continuing.
     */
    private void getFinsh(String name) {
        Intent intent = new Intent();
        intent.putExtra("locationName", name);
        setResult(1, intent);
        finish();
    }

    /**
     * A Runnable posted to the handler, not a thread. INVISIBLE hides the overlay but keeps its
     * layout space.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            tvDialog.setVisibility(View.INVISIBLE);
        }

    }
}
