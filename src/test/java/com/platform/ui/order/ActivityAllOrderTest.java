/*
 * Drives the all-orders screen in Robolectric after StandIn.start has run once for the class,
 * creating each user's orders through StandIn calls and then reading the list the screen builds.
 * The helpers stack: book and bill both go through pay, which places an order and can refund it
 * with the signed-in user's token, so StandIn.signIn must come first. Each test then switches tabs
 * or opens the screen on a gadgetId tab, waits with waitRows, and clicks rows or their buttons to
 * compare the intent that starts. The last test binds one recycled refund row view to several rows
 * and checks what it shows.
 */
package com.platform.ui.order;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.MainActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.entity.EntityConsumedOrder;
import com.platform.fragment.FragmentOrder;
import com.platform.ui.store.ActivityReservationDetails;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class ActivityAllOrderTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    // 预约（toPay）或买单（accountsPay），再由支付服务通知已支付；refund 为 true 时再退订
    private static String pay(String path, String form, boolean refund) throws Exception {
        // The type=1 field is appended to every form here, and the refund call reuses the token
        // from MyApplication.entityReturn, so it works only once signIn has filled it in.
        String id = StandIn.order(path, form + "&type=1", true);
        if (refund) StandIn.call("/zt_serve/app/refund", "id=" + id + "&type=1&token=" + MyApplication.entityReturn.getData().getTcode());
        return id;
    }

    /**
     * The form comes from StandIn.booked for two people at this store and day offset, and the
     * booking is paid through pay.
     */
    private static String book(int store, int day, boolean refund) throws Exception {
        return pay("toPay", StandIn.booked(store, day, 2), refund);
    }

    /**
     * A bill of 100 with 85 as the discounted amount, never refunded; test one finds it in the
     * to-evaluate tab.
     */
    private static String bill(int store) throws Exception {
        return pay("accountsPay", "storeId=" + store + "&totalAmount=100&discountAmount=85", false);
    }

    /**
     * setup() takes the activity through create, start and resume, but rows arrive later, so
     * callers follow with waitRows.
     */
    private static ActivityAllOrder open(Intent i) {
        return Robolectric.buildActivity(ActivityAllOrder.class, i).setup().get();
    }

    // 点一下，返回打开的界面（类名 + extras）
    private static String click(Activity a, View v) {
        v.performClick();
        // getNextStartedActivity also removes the intent from the queue, so each click is checked
        // against its own start; it returns null when nothing started, and the next line would
        // then throw.
        Intent i = shadowOf(a).getNextStartedActivity();
        // Appending the extras adds the Bundle's string form, or "null" when the intent has none,
        // as in ".ui.qrcode.ActivityQrCodenull".
        return i.getComponent().getShortClassName() + i.getExtras();
    }

    private static View row(ListView list, int pos) {
        // A null convertView makes the adapter inflate a new row on every call, so the view
        // reflects only the data at pos.
        return list.getAdapter().getView(pos, null, list);
    }

    private static String text(ListView list, int id) {
        // Always reads from row 0, the top row of the list.
        return ((TextView) row(list, 0).findViewById(id)).getText().toString();
    }

    private static void waitRows(ListView list, int count, String first) throws Exception {
        // Polls until the adapter exists, holds exactly count rows and its top row shows the
        // status first; matching the status as well keeps a list left from another tab with the
        // same count from passing.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && first.equals(text(list, R.id.orderStatus)));
    }

    @Test
    public void tabsShowTheirOrdersAndRowsOpenTheirScreens() throws Exception {
        StandIn.signIn("13970000201", "pass1234");
        // One user gets three orders: a refunded booking at store 4, a kept booking for day 0 at
        // store 1 and a paid bill at store 2.
        String refund = book(4, 0, true);
        String today = book(1, 0, false);
        String used = bill(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_3).performClick();
        // Idling the main looper lets the tab switch finish, so FragmentOrder's view exists before
        // the loop below searches for it; if none is found, entry stays null and the click throws.
        shadowOf(getMainLooper()).idle();
        View entry = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentOrder) entry = f.getView().findViewById(R.id.rl_AllOrder);
        }
        entry.performClick();
        ActivityAllOrder all = open(shadowOf(main).getNextStartedActivity());
        ListView list = all.findViewById(R.id.lv_listview);
        // All three appear on the all tab, with the bill, which was placed last, on top.
        waitRows(list, 3, "待评价");

        all.findViewById(R.id.tv_consumption).performClick();
        waitRows(list, 1, "待消费");
        // On the to-consume tab the row's isComment button opens the QR code screen with no
        // extras, while the row itself opens reservation details keyed by serialNum.
        assertEquals(".ui.qrcode.ActivityQrCodenull", click(all, row(list, 0).findViewById(R.id.isComment)));
        assertEquals(".ui.store.ActivityReservationDetailsBundle[{serialNum=" + today + "}]", click(all, row(list, 0)));

        all.findViewById(R.id.tv_evaluate).performClick();
        waitRows(list, 1, "待评价");
        // On the to-evaluate tab the button opens the assessment screen with the order id and
        // store name, and the row opens order details with status=1.
        assertEquals(".ui.my.ActivityAssessApplyBundle[{orderId=" + used + ", storeName=川味小馆}]", click(all, row(list, 0).findViewById(R.id.isComment)));
        assertEquals(".ui.order.ActivityOrderDetailsBundle[{orderId=" + used + ", status=1}]", click(all, row(list, 0)));

        all.findViewById(R.id.tv_refund).performClick();
        waitRows(list, 1, "退款中");
        // The refunded booking shows its refund amount of 20, and its row opens order details with
        // status=2.
        assertEquals("退款金额：￥20", text(list, R.id.orderMoney));
        assertEquals(".ui.order.ActivityOrderDetailsBundle[{orderId=" + refund + ", status=2}]", click(all, row(list, 0)));
    }

    @Test
    public void eachTabLoadsPageByPage() throws Exception {
        StandIn.signIn("13970000202", "pass1234");
        // Each pass adds a refunded booking on days 0 or 1, a kept booking on days 3 or 4 (stores
        // 1 to 6 for both) and a bill at store 7; since n = 6 * (n / 6) + n % 6, no store and day
        // pair repeats within either set, giving 11 orders of each kind, 33 in all.
        for (int n = 0; n < 11; n++) {
            book(1 + n % 6, n / 6, true);
            book(1 + n % 6, 3 + n / 6, false);
            bill(7);
        }
        // Index g is the gadgetId tab: 0 all, 1 refunds, 2 to-evaluate, 3 to-consume, each with
        // the status its top row must show.
        String[] first = {"待评价", "退款中", "待评价", "待消费"};
        // The first page holds 10 rows; one load-more reaches 20 of the 33 orders on the all tab,
        // and all 11 on each of the others.
        int[] more = {20, 11, 11, 11};
        for (int g = 0; g < 4; g++) {
            ActivityAllOrder all = open(new Intent().putExtra("gadgetId", g));
            ListView list = all.findViewById(R.id.lv_listview);
            waitRows(list, 10, first[g]);
            ((BGARefreshLayout) all.findViewById(R.id.rl_refresh)).beginLoadingMore();
            // Copied into an effectively final local so the lambda can capture it.
            int n = more[g];
            StandIn.waitFor(() -> list.getAdapter().getCount() == n);
        }
    }

    @Test
    public void aCancelledBookingReloadsAllOrdersAndTellsTheCaller() throws Exception {
        StandIn.signIn("13970000203", "pass1234");
        book(5, 1, false);
        // gadgetId 3 opens straight on the to-consume tab, where the one kept booking is the only
        // row.
        ActivityAllOrder all = open(new Intent().putExtra("gadgetId", 3));
        ListView list = all.findViewById(R.id.lv_listview);
        waitRows(list, 1, "待消费");
        row(list, 0).performClick();
        Intent i = shadowOf(all).getNextStartedActivity();
        ActivityReservationDetails details = Robolectric.buildActivity(ActivityReservationDetails.class, i).setup().get();
        details.findViewById(R.id.cancelOrder).performClick();
        // The details screen asks for confirmation in a popup window, and its tv_ok button
        // confirms the cancel.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
        // The cancel completes asynchronously, and the test waits until the details screen has
        // finished before reading its result.
        StandIn.waitFor(details::isFinishing);
        // Robolectric does not pass results between activities by itself, so the details screen's
        // result code and intent are handed to the all-orders screen with the intent that started
        // it.
        shadowOf(all).receiveResult(i, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        // After that result the list reloads on the all tab, where the cancelled booking now shows
        // as refunding, and the all tab label takes the colour value asserted next.
        waitRows(list, 1, "退款中");
        assertEquals(0xfffc5534, ((TextView) all.findViewById(R.id.tv_order)).getCurrentTextColor());
        // Leaving with the back key reports result code 2 to the caller.
        all.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadowOf(all).getResultCode());
    }

    @Test
    public void aRecycledRefundRowLeavesNoTimeLineHidden() {
        ActivityAllOrder all = open(new Intent().putExtra("gadgetId", 4));
        // 无退款日期的退款行，其视图再用于已退款、退款中的行
        EntityConsumedOrder refunds = new Gson().fromJson("{\"code\":\"11\",\"data\":[{\"orderStatus\":3,\"refundDate\":\"\"},"
                + "{\"orderStatus\":3,\"refundStatus\":\"2\",\"refundDate\":\"2030-05-02 10:00:00\"},{\"orderStatus\":3,\"refundStatus\":\"1\",\"refundDate\":\"2030-05-01 09:00:00\"}]}", EntityConsumedOrder.class);
        // The activity serves only as the outer instance of the inner RefundOrderAdapter; its rows
        // come from the JSON above, not from a request.
        ActivityAllOrder.RefundOrderAdapter adapter = all.new RefundOrderAdapter(refunds);
        ListView list = all.findViewById(R.id.lv_listview);
        View row = adapter.getView(0, null, list);
        // Row 0 has an empty refund date, so its time line is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.bookedTime).getVisibility());
        String[] lines = {"退款时间：2030.05.02 10:00", "提交时间：2030.05.01 09:00"};
        // Each pass first binds the same view to row 0 so it starts hidden, then to row i; the
        // line must be visible again, giving the refund time for refundStatus 2 and the submit
        // time for 1, with dashes turned into dots and seconds dropped.
        for (int i = 1; i < 3; i++) {
            adapter.getView(0, row, list);
            assertEquals(lines[i - 1], ((TextView) adapter.getView(i, row, list).findViewById(R.id.bookedTime)).getText().toString());
            assertEquals(View.VISIBLE, row.findViewById(R.id.bookedTime).getVisibility());
        }
    }
}
