/*
 * Tests for the Order tab (the third tab) of MainActivity: the counters, the order rows and the
 * screens they open, paging and reloading, the signed-out view, a reply that arrives after the
 * activity is destroyed, and recycled row views in the adapter. Orders are placed at StandIn as
 * the signed-in user, and each one is reported paid through the payment notify path before the tab
 * is opened. reset clears the sign-in and FragmentOrder.mainKey before each test, since one test
 * sets mainKey and the field is static.
 */
package com.platform.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.MainActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.entity.EntityOrder;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class FragmentOrderTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Before
    public void reset() {
        // One test sets this static to "005"; without the reset, that value would reach the tests
        // after it.
        FragmentOrder.mainKey = null;
        MyApplication.entityReturn = null;
    }

    // 预约（toPay）或买单（accountsPay），再由支付服务通知已支付
    private static String pay(String path, String form) throws Exception {
        // Every order is sent with type=1 and always reported paid; the order id is returned.
        return StandIn.order(path, form + "&type=1", true);
    }

    /**
     * Books for two people at the store, day days after today.
     */
    private static String book(int store, int day) throws Exception {
        return pay("toPay", StandIn.booked(store, day, 2));
    }

    private static FragmentOrder orderTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_3).performClick();
        // Idling runs the fragment switch the tab click posted, so the FragmentOrder is attached
        // before the search.
        shadowOf(getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentOrder) return (FragmentOrder) f;
        }
        throw new AssertionError();
    }

    // 点一下，返回打开的界面（类名 + extras）
    private static String click(FragmentOrder tab, View v) {
        v.performClick();
        Intent i = shadowOf(tab.getActivity()).getNextStartedActivity();
        // The result is the short class name joined to the extras' string, so "null" is appended
        // when there are no extras; null means nothing was started.
        return i == null ? null : i.getComponent().getShortClassName() + i.getExtras();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCountsAndOrdersAndEachOpensItsScreen() throws Exception {
        StandIn.signIn("13970000101", "pass1234");
        // Four orders in order of creation: a booking for today that is then refunded, one for
        // tomorrow, one for today, and a paid bill at store 2.
        String refund = book(4, 0);
        StandIn.call("/zt_serve/app/refund", "token=" + MyApplication.entityReturn.getData().getTcode() + "&id=" + refund);
        book(3, 1);
        String today = book(1, 0);
        String used = pay("accountsPay", "storeId=2&totalAmount=100&discountAmount=85");

        FragmentOrder tab = orderTab();
        View v = tab.getView();
        ListView list = v.findViewById(R.id.lv_listview);
        // Four orders make five adapter items; item 0 is not an order row, which is why rows start
        // at index 1.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // Two waiting to be used (the two bookings not refunded), one to review (the bill) and one
        // refund.
        assertEquals("2 1 1", text(v, R.id.waitConsumeNum) + " " + text(v, R.id.commentNum) + " " + text(v, R.id.refundNum));
        View[] rows = new View[5];
        for (int i = 1; i < 5; i++) rows[i] = list.getAdapter().getView(i, null, list);
        // Rows come newest first: rows[1] is the bill, rows[2] today's booking, rows[3] tomorrow's
        // and rows[4] the refund.
        assertEquals("待评价", text(rows[1], R.id.orderStatus));
        assertEquals(".ui.my.ActivityAssessApplyBundle[{orderId=" + used + ", storeName=川味小馆}]", click(tab, rows[1].findViewById(R.id.isComment)));
        assertEquals(".ui.order.ActivityOrderDetailsBundle[{orderId=" + used + ", status=1}]", click(tab, rows[1]));
        assertEquals("待消费", text(rows[2], R.id.orderStatus));
        assertEquals(".ui.store.ActivityReservationDetailsBundle[{serialNum=" + today + "}]", click(tab, rows[2]));
        // 当天：二维码；未到日期：提示
        assertEquals(".ui.qrcode.ActivityQrCodenull", click(tab, rows[2].findViewById(R.id.isComment)));
        // A booking for a later day starts no screen; a popup is shown instead.
        assertNull(click(tab, rows[3].findViewById(R.id.isComment)));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals("退款中", text(rows[4], R.id.orderStatus));
        assertEquals(".ui.order.ActivityOrderDetailsBundle[{orderId=" + refund + ", status=2}]", click(tab, rows[4]));

        // These four entries must open the all-orders screen with gadgetId 0 to 3, in this order.
        int[] entries = {R.id.rl_AllOrder, R.id.rl_refundNum, R.id.rl_commentNum, R.id.rl_waitConsumeNum};
        for (int g = 0; g < 4; g++) {
            assertEquals(".ui.order.ActivityAllOrderBundle[{gadgetId=" + g + "}]", click(tab, v.findViewById(entries[g])));
        }
    }

    @Test
    public void loadsMorePagesAndPullReloadsTheFirst() throws Exception {
        StandIn.signIn("13970000102", "pass1234");
        // Twelve paid orders. The first page shows ten (eleven items), and load-more adds the last
        // two (thirteen).
        for (int n = 0; n < 12; n++) pay("accountsPay", "storeId=5&totalAmount=100&discountAmount=85");
        FragmentOrder tab = orderTab();
        ListView list = tab.getView().findViewById(R.id.lv_listview);
        BGARefreshLayout refresh = tab.getView().findViewById(R.id.rl_refresh);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
        refresh.beginLoadingMore();
        StandIn.waitFor(() -> list.getAdapter().getCount() == 13);
        // The booking made after loading must come first after a pull, on a list back to the first
        // page's ten rows.
        book(6, 2);
        refresh.beginRefreshing();
        StandIn.waitFor(() -> list.getAdapter().getCount() == 11 && "待消费".equals(text(list.getAdapter().getView(1, null, list), R.id.orderStatus)));
    }

    @Test
    public void signedOutShowsLogin() {
        FragmentOrder tab = orderTab();
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.ll_no_login).getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.rl_refresh).getVisibility());
        // The login button opens login with no extras.
        assertEquals(".ui.login.ActivityLoginnull", click(tab, tab.getView().findViewById(R.id.login)));
    }

    @Test
    public void ordersThatArriveAfterTheUserLeftAreDropped() throws Exception {
        StandIn.signIn("13970000103", "pass1234");
        book(2, 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A set adapter means the first load has been bound.
        StandIn.waitFor(() -> ((ListView) controller.get().findViewById(R.id.lv_listview)).getAdapter() != null);
        // 回到页面时重新加载，答复到达前已离开
        FragmentOrder.mainKey = "005";
        controller.pause().resume().pause().stop().destroy();
        StandIn.settle();
    }

    @Test
    public void aRecycledRefundRowLeavesNoTimeLineHidden() {
        FragmentOrder tab = orderTab();
        // 退款中且无提交时间的一行，其视图再用于待消费、已退款的行
        EntityOrder orders = new Gson().fromJson("{\"code\":\"11\",\"data\":{\"allOrder\":[{\"orderStatus\":3,\"refundStatus\":\"1\",\"refundDate\":\"\"},"
                + "{\"orderStatus\":1,\"bookedTime\":\"2030-05-01\"},{\"orderStatus\":3,\"refundStatus\":\"2\",\"refundDate\":\"2030-05-02 10:00:00\"}]}}", EntityOrder.class);
        // tab.new binds the inner adapter to this fragment instance.
        FragmentOrder.FragmentOrderAdapter adapter = tab.new FragmentOrderAdapter(orders);
        ListView list = tab.getView().findViewById(R.id.lv_listview);
        View row = adapter.getView(0, null, list);
        // With no refund date, the time line is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.bookedTime).getVisibility());
        // Reusing the hidden row's view for the booking must make the line visible again. The date
        // is reformatted with dots in place of dashes.
        assertEquals("预约时间：2030.05.01", text(adapter.getView(1, row, list), R.id.bookedTime));
        assertEquals(View.VISIBLE, row.findViewById(R.id.bookedTime).getVisibility());
        // The view is hidden again as row 0 before being reused for the finished refund, whose
        // time keeps hours and minutes and drops the seconds.
        adapter.getView(0, row, list);
        assertEquals("退款时间：2030.05.02 10:00", text(adapter.getView(2, row, list), R.id.bookedTime));
        assertEquals(View.VISIBLE, row.findViewById(R.id.bookedTime).getVisibility());
    }
}
