/*
 * Runs the booking confirmation page for a store. It reads the store and order details from the
 * launching Intent, shows the date, quantity, discount and deposit, and lets the user change the
 * quantity or pick a date from a popup of discount entries. The activity and its PopupWindows
 * share two values, userDate and discountSun: the popup copies them when it is built and writes
 * its own choices back only when OK is pressed. setImmediately then sends the collected values to
 * ActivityStorePurse. findViews has to run after setContentView, because it looks up and fills
 * views in that layout.
 */
package com.platform.ui.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityShopDetails;
import com.platform.okhttp.OkHttpHelper;
import com.platform.widget.ActivityDialog;
import com.platform.widget.HorizontalListView;
import com.platform.widget.MyDate;
import com.platform.widget.MyToast;

import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for its own back, date, quantity and confirm views, and onClick picks
 * the action by the clicked view's id.
 */
public class ActivityStorePlaceOrder extends BaseActivity implements View.OnClickListener {
    private ImageView iv_Left;                        //返回按钮
    private LinearLayout ll_home_number_down;         //数量加减布局
    private LinearLayout ll_home_number_up;           //数量加减布局
    private RelativeLayout rl_view;                   //数量布局
    private LinearLayout ll_Left;                     //返回按钮父布局
    private RelativeLayout rl_time;                   //时间布局
    private TextView tv_center;                       //标题
    private TextView tv_day_time;                     //时间
    private TextView tv_discountSun;                  //折扣
    private TextView tv_number_sum;                   //数量
    private TextView Booking;                         //预定金
    private Button immediately_ok;                    //确认并支付

    /**
     * Also overwritten from the str_number extra in findViews; the +/- handlers keep tv_number_sum
     * showing this value.
     */
    private int number = 1;                           //数量永远最小为1份不能小于1份
    /**
     * Date sent on to the purse page. It starts as the raw distDate extra and is replaced by the
     * popup's formatted date when its OK is pressed.
     */
    private String userDate;

    //传递的信息
    private int store;                                //商家人均消费
    private String store_name;                        //商家名字
    private String nowDate;                           //当前时间
    private String storeImgid;                        //商家hearder
    private String storeId;                           //商家id
    private String categoryId;                        //商家分类
    private String discount;                          //商家折扣
    /**
     * Feeds both the per-date discount lookups and, through the popup's weekDate, its date strip.
     * It is null when the extra is absent, and then no discount lookup runs.
     */
    private List<EntityShopDetails.DataBean.DiscountBean> discountList = null;

    private String str_title;
    private String str_number;
    private String subscriptionPrice;
    private String storeBusinessHours;
    private String distDate;
    private String distWeek;
    private boolean isMobile = false;
    private ActivityDialog dialog;

    private String discountSun;
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog = new ActivityDialog(this);
        setContentView(R.layout.activity_store_place_order);
        MyApplication.getInstance().addActivity(this);
        // Must follow setContentView, since findViews looks up views in that layout and fills them
        // from the Intent.
        findViews();
    }

    private void findViews() {
        iv_Left = (ImageView) findViewById(R.id.iv_Left);            //返回按钮
        tv_center = (TextView) findViewById(R.id.tv_center);         //标题
        immediately_ok = (Button) findViewById(R.id.immediately_ok); //确认并支付 
        ll_Left = (LinearLayout) findViewById(R.id.ll_Left);         //返回按钮父布局
        rl_time = (RelativeLayout) findViewById(R.id.rl_time);       //时间布局
        tv_day_time = (TextView) findViewById(R.id.tv_day_time);     //时间
        rl_view = (RelativeLayout) findViewById(R.id.rl_view);       //数量布局
        tv_discountSun = (TextView) findViewById(R.id.tv_discountSun);//折扣
        ll_home_number_down = (LinearLayout) findViewById(R.id.ll_home_number_down); //数量加减布局
        ll_home_number_up = (LinearLayout) findViewById(R.id.ll_home_number_up);     //数量加减布局
        tv_number_sum = (TextView) findViewById(R.id.tv_number_sum); //数量
        Booking = (TextView) findViewById(R.id.Booking); //预定金

        iv_Left.setVisibility(View.VISIBLE);
        iv_Left.setImageResource(R.mipmap.titlebar_back);
        immediately_ok.setOnClickListener(this);
        ll_Left.setOnClickListener(this);
        rl_time.setOnClickListener(this);
        ll_home_number_down.setOnClickListener(this);
        ll_home_number_up.setOnClickListener(this);

        //传递的信息
        store = getIntent().getIntExtra("store", 0);
        // The cast checks only that the extra is a List; the element type is not checked at
        // runtime.
        discountList = (List<EntityShopDetails.DataBean.DiscountBean>) getIntent().getSerializableExtra("discountList");
        store_name = getIntent().getStringExtra("store_name");
        nowDate = getIntent().getStringExtra("nowDate");
        storeImgid = getIntent().getStringExtra("storeImgid");
        storeId = getIntent().getStringExtra("storeId");
        categoryId = getIntent().getStringExtra("categoryId");

        str_title = getIntent().getStringExtra("str_title");
        str_number = getIntent().getStringExtra("str_number");
        subscriptionPrice = getIntent().getStringExtra("subscriptionPrice");
        storeBusinessHours = getIntent().getStringExtra("storeBusinessHours");
        distDate = getIntent().getStringExtra("distDate");
        distWeek = getIntent().getStringExtra("distWeek");
        discount = getIntent().getStringExtra("discount");

        tv_center.setText(store_name);//商家名字

        // The date label is filled only when distDate is present. Otherwise it stays empty, and
        // setImmediately will not continue until a date is confirmed in the popup.
        if (!TextUtils.isEmpty(distDate)) {
            userDate = distDate;
            tv_day_time.setText(MyDate.setDateMMDD(MyDate.setDate(distDate)) + "  " + distWeek);
        }

        if (!TextUtils.isEmpty(str_number)) {
            tv_number_sum.setText(str_number);
            // Integer.valueOf throws NumberFormatException for non-numeric text, so str_number
            // must hold digits. For example "2" sets number to 2, and the +/- buttons count from
            // there.
            number = Integer.valueOf(str_number);
        }

        // This starts as the discount passed in. Confirming a date in the popup may replace it;
        // opening or cancelling the popup does not.
        discountSun = discount;
        tv_discountSun.setText(discountSun);

        // The deposit is shown as given; when the extra is missing, string concatenation shows the
        // text null after the currency sign.
        Booking.setText("￥ " + subscriptionPrice);//预定金
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_Left:
                finish();
                break;
            case R.id.rl_time:
                // Constructing the popup also shows it. The instance is not kept, because its own
                // listeners write the results back to this activity.
                new PopupWindows(this, rl_time);
                break;
            case R.id.ll_home_number_down:
                // Decrement stops at 1: from 3 a tap gives 2, and from 1 it stays 1.
                if (number == 1) {
                    number = 1;
                } else {
                    number--;
                }
                tv_number_sum.setText("" + number);
                break;
            case R.id.ll_home_number_up:
                // No upper limit is checked here; the count forwarded on confirm is read back from
                // tv_number_sum.
                number++;
                tv_number_sum.setText("" + number);
                break;
            case R.id.immediately_ok:
                setImmediately();
                break;
        }
    }

    /**
     * A full-screen popup anchored at the bottom that lists selectable dates with their discounts.
     * It is shown from its constructor and writes the chosen date and discount back to the
     * enclosing activity only on OK.
     */
    public class PopupWindows extends PopupWindow {
        Context context;
        View view;
        HorizontalListView horizontal_date_listview;   //horizontal date listview
        HorizontalDateAdapter dAdapter;                //horizontal date adapter
        TextView nowTime;                              //now date
        TextView stype_title;                          //营业时间
        Button cancel, ok;
        View parent;
        int number = 1;
        TextView tv_number_sum;                        //数量
        /**
         * Holds the selected date in the short display form; the OK handler compares it with each
         * discountList date to find that date's discount.
         */
        private String strNowTime = null;              //now date
        /**
         * The date and discount picked in the popup. They shadow the activity's fields too, which
         * take the pick only when OK is pressed, so Cancel leaves the order as the page shows it.
         */
        private String userDate = ActivityStorePlaceOrder.this.userDate;
        private String discountSun = ActivityStorePlaceOrder.this.discountSun;

        /**
         * Items for the date strip. It stays null unless MyApplication.weekDate is non-null, and
         * then it is the same list object as discountList.
         */
        private List<EntityShopDetails.DataBean.DiscountBean> weekDate;

        public PopupWindows(Context context, View parent) {
            super(context);
            this.parent = parent;
            this.context = context;
            // The null check is on the application-wide field, but the list assigned is this
            // activity's discountList, so both lists must be present for the strip to show
            // anything.
            if (MyApplication.weekDate != null) {
                weekDate = discountList;
            }
            // initViews shows the popup and wires its listeners, so construction alone opens it.
            initViews();
        }

        private void initViews() {
            view = View.inflate(context, R.layout.fragment_home_popup_windows, null);
            setAnimationStyle(R.style.take_photo_anim);

            setOutsideTouchable(true);
            // Taps on the full-screen content above the panel close it: on ACTION_UP with y above
            // ll_popup's top, for example a tap at y=400 with the panel top at 600, the popup is
            // dismissed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int height = view.findViewById(R.id.ll_popup).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
            // Fill-parent width and height make the popup cover the whole window, so the empty
            // area above the panel is part of the content and reaches the touch listener.
            setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            setHeight(ViewGroup.LayoutParams.FILL_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // Shown at the bottom of the window that contains the date row.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            horizontal_date_listview = (HorizontalListView) view.findViewById(R.id.horizontal_date_listview);
            cancel = (Button) view.findViewById(R.id.cancel);
            ok = (Button) view.findViewById(R.id.ok);
            nowTime = (TextView) view.findViewById(R.id.nowTime);
            stype_title = (TextView) view.findViewById(R.id.stype_title);
            tv_number_sum = (TextView) view.findViewById(R.id.tv_number_sum);

            stype_title.setText(storeBusinessHours);
            // Opening the popup already selects the first entry: the popup's userDate, strNowTime
            // and, through the loop below, discountSun are set; the page keeps its own until OK.
            if (weekDate != null) {
                if (weekDate.size() > 0) {
                    nowTime.setText(weekDate.get(0).getDate());
                    strNowTime = weekDate.get(0).getDate();
                    if (!TextUtils.isEmpty(strNowTime)) {
                        // The raw date is parsed once and used twice: setDateFormat gives the
                        // value sent on, and setDateMMDD gives the short label that is also used
                        // for discount matching.
                        Date dateTime = MyDate.setDate(strNowTime);
                        userDate = MyDate.setDateFormat(dateTime);
                        String dateShow = MyDate.setDateMMDD(dateTime);
                        if (!TextUtils.isEmpty(dateShow)) {
                            strNowTime = dateShow;
                        }
                    }

                    String week = weekDate.get(0).getDayWeek();
                    // The label is the short date, two spaces, then the weekday when one is
                    // present.
                    if (!TextUtils.isEmpty(week)) {
                        nowTime.setText(strNowTime + "  " + week);
                    } else {
                        nowTime.setText(strNowTime);
                    }

                    //获取对应日期的折扣
                    if (discountList != null) {
                        // There is no break, so if several entries share the same short date, the
                        // last one's discount is kept.
                        for (int i = 0; i < discountList.size(); i++) {
                            if (MyDate.setDateMMDD(MyDate.setDate(discountList.get(i).getDate())).equals(strNowTime)) {
                                discountSun = discountList.get(i).getDiscount();
                            }
                        }
                    }
                }
                // The adapter starts with index 0, which matches the entry preselected above.
                dAdapter = new HorizontalDateAdapter(weekDate);
                horizontal_date_listview.setAdapter(dAdapter);
            }
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The page label copies whatever the popup label shows, even when no date was
                    // loaded, and this happens before the discount lookup runs.
                    tv_day_time.setText(nowTime.getText());
                    ActivityStorePlaceOrder.this.userDate = userDate;
                    if (discountList != null) {
                        // Unlike the lookup in initViews, the first entry whose short date equals
                        // strNowTime wins and the handler returns. With no match only the date
                        // moves, and the page discount is left unchanged.
                        for (int i = 0; i < discountList.size(); i++) {
                            String dateShow = MyDate.setDateMMDD(MyDate.setDate(discountList.get(i).getDate()));
                            // If no date was ever selected, strNowTime is null and equals returns
                            // false, so no discount is taken.
                            if (dateShow.equals(strNowTime)) {
                                ActivityStorePlaceOrder.this.discountSun = discountList.get(i).getDiscount();
                                tv_discountSun.setText(discountList.get(i).getDiscount());
                                dismiss();
                                return;
                            }
                        }
                    }
                    dismiss();
                }
            });

            horizontal_date_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // A tap moves the popup's userDate and the label only; the page's date,
                    // discountSun and tv_discountSun follow the selection only when OK is pressed.
                    if (dAdapter != null) {
                        // Only records the highlighted index; rows show the new highlight the next
                        // time getView binds them.
                        dAdapter.setOnClickBack(position);
                        // setSelection is posted, so it runs on the UI thread after the current
                        // click has been handled.
                        horizontal_date_listview.post(new Runnable() {
                            @Override
                            public void run() {
                                horizontal_date_listview.setSelection(position);
                            }
                        });
                        //update text date
                        if (weekDate == null || weekDate.size() < 1) {
                            return;
                        }
                        String dates = weekDate.get(position).getDate();
                        if (!TextUtils.isEmpty(dates)) {
                            Date dateTime = MyDate.setDate(dates);
                            userDate = MyDate.setDateFormat(dateTime);
                            String dateShow = MyDate.setDateMMDD(dateTime);
                            if (!TextUtils.isEmpty(dateShow)) {
                                strNowTime = dateShow;
                            }
                        }

                        String week = weekDate.get(position).getDayWeek();
                        if (!TextUtils.isEmpty(week)) {
                            nowTime.setText(strNowTime + "  " + week);
                        } else {
                            nowTime.setText(strNowTime);
                        }
                    }
                }
            });
        }

        /**
         * Binds each DiscountBean to a row that shows its short date and its weekday with
         * discount, and highlights the row at index.
         */
        class HorizontalDateAdapter extends BaseAdapter {
            public List<EntityShopDetails.DataBean.DiscountBean> weekDate;

            public HorizontalDateAdapter(List<EntityShopDetails.DataBean.DiscountBean> weekDate) {
                this.weekDate = weekDate;
            }

            /**
             * Highlighted position; it starts at 0, the entry selected when the popup opens.
             */
            int index = 0;

            public void setOnClickBack(int index) {
                this.index = index;
            }

            @Override
            public int getCount() {
                // A null list reports zero rows, so the list does not ask getView or getItem for
                // any position.
                int size = 0;
                if (weekDate != null) {
                    size = weekDate.size();
                }
                return size;
            }

            @Override
            public Object getItem(int position) {
                return weekDate.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                HolderView h;
                // Rows are inflated once and then reused through a tag holder, so every text below
                // is set on both branches to clear values left from a recycled row.
                if (null == convertView) {
                    h = new HolderView();
                    convertView = LayoutInflater.from(context).inflate(R.layout.fragment_horizontal_date_adapter, null);
                    h.date = (TextView) convertView.findViewById(R.id.date);
                    h.week = (TextView) convertView.findViewById(R.id.week);
                    h.ll_back = (LinearLayout) convertView.findViewById(R.id.ll_back);
                    convertView.setTag(h);
                } else {
                    h = (HolderView) convertView.getTag();
                }
                //set text
                String day = weekDate.get(position).getDate();
                if (!TextUtils.isEmpty(day)) {
                    Date dateTime = MyDate.setDate(day);
                    String dateShow = MyDate.setDateMMDD(dateTime);
                    if (!TextUtils.isEmpty(dateShow)) {
                        h.date.setText(dateShow);
                    } else {
                        h.date.setText("");
                    }
                } else {
                    h.date.setText("");
                }

                String week = weekDate.get(position).getDayWeek();
                if (!TextUtils.isEmpty(week)) {
                    // Example: a weekday of Mon and a discount of 8.5 give "Mon 8.5折". With no
                    // weekday the line is blank, even if a discount exists.
                    h.week.setText(week + " " + weekDate.get(position).getDiscount() + "折");
                } else {
                    h.week.setText("");
                }
                // The background and colors are set in both branches because a recycled row may
                // have been the highlighted one before.
                if (position == index) {
                    h.ll_back.setBackground(getResources().getDrawable(R.drawable.home_data_sharp));
                    h.date.setTextColor(getResources().getColor(R.color.cfc5534));
                    h.week.setTextColor(getResources().getColor(R.color.cfc5534));
                } else {
                    h.ll_back.setBackground(getResources().getDrawable(R.drawable.all_home_button_sharp));
                    h.date.setTextColor(getResources().getColor(R.color.c4c4c4c));
                    h.week.setTextColor(getResources().getColor(R.color.c4c4c4c));
                }
                return convertView;
            }

            class HolderView {
                TextView date;
                TextView week;
                LinearLayout ll_back;
            }
        }
    }

    /**
     * Forwards the order to ActivityStorePurse. A non-empty date label is the only check made
     * first.
     */
    private void setImmediately() {
        if (TextUtils.isEmpty(tv_day_time.getText().toString())) {
            new MyToast(this, "请选择用餐日期");
            return;
        }
        try {
            Intent intent = new Intent(this, ActivityStorePurse.class);
            intent.putExtra("userDate", userDate); //Date时间
            intent.putExtra("store_name", store_name);//商家名字 店铺名称
            intent.putExtra("storeImgid", storeImgid);
            intent.putExtra("AverageConsumption", "" + store);//人均
            // Quantity is read from the label, not from number, though the +/- handlers keep the
            // two equal.
            intent.putExtra("numberSum", tv_number_sum.getText().toString()); //份数.

            intent.putExtra("subscriptionPrice", subscriptionPrice); //订金金额
            intent.putExtra("storeId", storeId); //商家Id
            intent.putExtra("categoryId", categoryId); //商家分类Id
            intent.putExtra("discountSun", discountSun); //商家折扣
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps scroll visible above the soft keyboard by scrolling main. Call it once per pair of
     * views, since each call adds another listener.
     */
    public void addLayoutListener(final View main, final View scroll) {
        main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                /* 当布局的状态或者控件的可见性发生改变回调的接口 */
                //获取 main在窗体的可视区域
                Rect rect = new Rect();
                main.getWindowVisibleDisplayFrame(rect);
                //获取 main在窗体的不可视区域高度
                //在键盘没有弹起时，main.getRootView().getHeight()调节度应该和rect.bottom高度一样
                //由于可能main.getRootView()，根视图并不是一个普通的界面FrameLayout，或者LinearLayout，而是一个窗口组件，所以存在顶部状态栏的高度
                //但是这个值是固定的，所以，可以通过这个高度的变化，来改变scrollToy
                int mainInvisibleHeight = main.getRootView().getHeight() - rect.bottom;
                //若不可视区域高度大于100，则键盘显示,其实相当于键盘的高度
                if (mainInvisibleHeight > 100) {
                    // Example: root height 1920 and rect.bottom 1100 give an invisible height of
                    // 820, so the keyboard counts as shown. A scroll view at y=1000 with height
                    // 200 then gives 1200-1100=100, and main scrolls up by 100.
                    int[] location = new int[2];
                    //获取scroll在窗体的坐标,并且赋值给location数组
                    scroll.getLocationInWindow(location);
                    //计算main需要滚动的高度
                    int scrollHeight = (location[1] + scroll.getHeight()) - rect.bottom;
                    // A negative result, when scroll already sits above the visible bottom, shifts
                    // main's content downward instead.
                    main.scrollTo(0, scrollHeight);
                } else {
                    //键盘隐藏
                    main.scrollTo(0, 0);
                }
            }
        });
    }
}
