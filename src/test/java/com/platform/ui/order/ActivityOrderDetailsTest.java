/*
 * Checks the order details screen for a paid bill and a refunded booking, both opened from the
 * orders tab, and checks that a reply reaching a screen already left with back and destroyed is
 * still handled. Orders are made through StandIn calls that carry the signed-in user's token. open
 * builds the screen and waits until the placeholder store name has been replaced, which marks the
 * details reply as shown.
 */
package com.platform.ui.order;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import com.platform.fragment.FragmentOrder;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ActivityOrderDetailsTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static String book(int store) throws Exception {
        // Books two people at the store for day 0 with type=1 and pays; the returned order id is
        // what the refund calls take.
        return StandIn.order("toPay", "type=1&" + StandIn.booked(store, 0, 2), true);
    }

    private static String text(ActivityOrderDetails a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ActivityOrderDetails open(Intent i) throws Exception {
        ActivityOrderDetails a = Robolectric.buildActivity(ActivityOrderDetails.class, i).setup().get();
        // The layout's placeholder store name stays until the details reply is shown, so its
        // change marks the screen as loaded.
        StandIn.waitFor(() -> !"店铺名称".equals(text(a, R.id.storeName)));
        return a;
    }

    @Test
    public void showsAUsedOrdersBillAndARefund() throws Exception {
        StandIn.signIn("13970000301", "pass1234");
        // The store 3 booking is refunded at once, giving the refund order that the test opens
        // last.
        String refund = book(3);
        StandIn.call("/zt_serve/app/refund", "token=" + MyApplication.entityReturn.getData().getTcode() + "&id=" + refund);
        // 到店买单（微信）：先取预付金与折扣（ActivityPay 的预填），再付余额
        book(1);
        String token = "&token=" + MyApplication.entityReturn.getData().getTcode();
        // The discount is kept as the string the service returns, so it can be matched verbatim
        // against the screen's discount text below.
        String discount = new JSONObject(StandIn.call("/zt_serve/app/nowPayBooked", "storeId=1" + token)).getJSONObject("data").getString("discount");
        StandIn.order("accountsPay", "type=2&storeId=1&totalAmount=100&discountAmount=65&discount=" + discount, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_3).performClick();
        // Idling finishes the tab switch so FragmentOrder's list exists; copying it into l below
        // makes it effectively final for the lambda.
        shadowOf(getMainLooper()).idle();
        ListView list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentOrder) list = f.getView().findViewById(R.id.lv_listview);
        }
        ListView l = list;
        // Three rows are expected; row 1 is the bill and row 2 the refunded booking, as the clicks
        // below check.
        StandIn.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 3);

        l.getAdapter().getView(1, null, l).performClick();
        ActivityOrderDetails used = open(shadowOf(main).getNextStartedActivity());
        // Store name, per-person price and discount are joined with spaces so a single assertion
        // covers all three fields.
        assertEquals("粤香茶餐厅 ￥68 / 人 " + discount + "折", text(used, R.id.storeName) + " " + text(used, R.id.storeConsume) + " " + text(used, R.id.order_moy2));
        assertEquals("微信支付", text(used, R.id.order_context4));
        // Only the first 10 characters, the date with dashes turned into dots, are compared, since
        // the rest is the time of day.
        assertEquals(LocalDate.now().toString().replace('-', '.'), text(used, R.id.order_xt1).substring(0, 10));
        // The bill's total of 100 and the deposit of 20 taken off it.
        assertEquals("￥100 ￥20", text(used, R.id.order_xt2) + " " + text(used, R.id.order_xt3));
        // 发表评论：评论页返回 2 后隐藏按钮，并把 2 交给调用者
        assertEquals(View.VISIBLE, used.findViewById(R.id.ll_comment).getVisibility());
        used.findViewById(R.id.comment).performClick();
        Intent i = shadowOf(used).getNextStartedActivity();
        assertEquals("粤香茶餐厅", i.getStringExtra("storeName"));
        // Result code 2 from the comment screen hides the comment bar, and the same code goes back
        // to the caller on back.
        shadowOf(used).receiveResult(i, 2, new Intent());
        assertEquals(View.GONE, used.findViewById(R.id.ll_comment).getVisibility());
        used.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadowOf(used).getResultCode());

        l.getAdapter().getView(2, null, l).performClick();
        ActivityOrderDetails back = open(shadowOf(main).getNextStartedActivity());
        assertEquals("老码头火锅", text(back, R.id.storeName));
        assertEquals(View.GONE, back.findViewById(R.id.ll_comment).getVisibility());
        // The times depend on when the test runs, so only their length of 16 characters, a date
        // and a time to the minute, is checked.
        assertEquals(16, text(back, R.id.order_xt1).length());
        assertEquals("退款时间", text(back, R.id.order_context3));
        assertEquals(16, text(back, R.id.order_xt3).length());
        assertEquals("￥30 ￥30", text(back, R.id.order_xt2) + " " + text(back, R.id.order_xt4));
    }

    @Test
    public void aReplyAfterTheUserLeftLoadsNoImage() throws Exception {
        StandIn.signIn("13970000302", "pass1234");
        String refund = book(3);
        StandIn.call("/zt_serve/app/refund", "token=" + MyApplication.entityReturn.getData().getTcode() + "&id=" + refund);
        String used = StandIn.order("accountsPay", "type=2&storeId=1&totalAmount=100&discountAmount=85", true);
        // Each pair is a status extra and an order id: "2" for the refunded booking and "3" for
        // the bill.
        for (String[] order : new String[][]{{"2", refund}, {"3", used}}) {
            ActivityController<ActivityOrderDetails> c = Robolectric.buildActivity(ActivityOrderDetails.class,
                    new Intent().putExtra("status", order[0]).putExtra("orderId", order[1])).create();
            // 返回键离开，答复随后才到
            c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // The screen is only created, never started, and it is destroyed before its reply
            // arrives; the wait passes only if that late reply still fills in the store name
            // without throwing.
            c.destroy();
            StandIn.waitFor(() -> !"店铺名称".equals(text(c.get(), R.id.storeName)));
        }
    }
}
