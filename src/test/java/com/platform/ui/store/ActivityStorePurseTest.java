/*
 * Exercises ActivityStorePurse under Robolectric against StandIn's endpoints. payByWeChat submits
 * a prepared purse intent and returns the new order id. The tests then call StandIn directly to
 * inspect or mark orders, and they feed payment results to WXPayEntryActivity by hand. Each test
 * uses its own phone number and day, so one test's bookings cannot block another's.
 */
package com.platform.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityStorePurseTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static String payByWeChat(Intent toPurse) throws Exception {
        ActivityStorePurse purse = Robolectric.buildActivity(ActivityStorePurse.class, toPurse).setup().get();
        // orderID is a static that outlives the screen. If it were not cleared, the wait could
        // pass at once on the previous id, as when the second test pays twice.
        MyApplication.orderID = null;
        purse.findViewById(R.id.submit).performClick();
        StandIn.waitFor(() -> MyApplication.orderID != null);
        return MyApplication.orderID;
    }

    private static TextView popupTitle() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.title);
    }

    @Test
    public void paidDepositOpensTheReservationDetails() throws Exception {
        // The intent the place-order screen starts toward the purse carries the booking. Its day
        // offset 1 matches day(1), and its discountSun extra is compared on the details screen.
        Intent toPurse = shadowOf(ActivityStorePlaceOrderTest.book("13960000002", 1)).getNextStartedActivity();
        String id = payByWeChat(toPurse);
        // indexActivity 2 routes WXPayEntryActivity to the reservation details after payment;
        // WXPayEntryActivityTest shows 1 opening MainActivity instead.
        assertEquals(2, MyApplication.indexActivity);
        String token = "token=" + MyApplication.entityReturn.getData().getTcode();
        assertTrue(StandIn.call("/zt_serve/app/getBookedOrderById", token + "&id=" + id).contains("\"13\""));   // 未支付

        // Marks the order paid at StandIn, then feeds WXPayEntryActivity a success code (errCode
        // 0) directly, since no WeChat client runs under Robolectric.
        StandIn.call("/zt_serve/pay/notify", "orderId=" + id);
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = 0;
        wx.onResp(resp);
        // Robolectric only records started intents, so the details screen is built from the one
        // WXPayEntryActivity started.
        ActivityReservationDetails details = Robolectric.buildActivity(ActivityReservationDetails.class,
                shadowOf(wx).getNextStartedActivity()).setup().get();
        TextView people = details.findViewById(R.id.manyPeople);
        // The details load asynchronously; manyPeople stays empty until the response arrives.
        StandIn.waitFor(() -> people.getText().length() > 0);
        assertEquals("2人", people.getText().toString());
        assertEquals("川味小馆", ((TextView) details.findViewById(R.id.storeName)).getText().toString());
        assertEquals("使用日期：" + ActivityStorePlaceOrderTest.day(1), ((TextView) details.findViewById(R.id.dinnerDate)).getText().toString());
        assertEquals("10元", ((TextView) details.findViewById(R.id.bookedFee)).getText().toString());
        assertEquals(toPurse.getStringExtra("discountSun"), ((TextView) details.findViewById(R.id.bookedDiscount)).getText().toString());
    }

    @Test
    public void bookingAPaidDayAgainShowsTheCantBookPopup() throws Exception {
        Intent toPurse = shadowOf(ActivityStorePlaceOrderTest.book("13960000003", 2)).getNextStartedActivity();
        String unpaid = payByWeChat(toPurse);
        String paid = payByWeChat(toPurse);   // 未支付的可以重新支付
        assertNotEquals(unpaid, paid);
        StandIn.call("/zt_serve/pay/notify", "orderId=" + paid);
        // Once the second order is paid, a third submit of the same intent is refused with the
        // 无法预约 (cannot book) popup.
        ActivityStorePurse again = Robolectric.buildActivity(ActivityStorePurse.class, toPurse).setup().get();
        again.findViewById(R.id.submit).performClick();
        StandIn.waitFor(() -> popupTitle() != null);
        assertEquals("无法预约", popupTitle().getText().toString());
    }

    @Test
    public void alipayPaymentThatDoesNotCompleteSaysSoAndStaysUnpaid() throws Exception {
        StandIn.signIn("13960000004", "pass1234");
        Intent toPurse = new Intent().putExtra("userDate", ActivityStorePlaceOrderTest.day(5)).putExtra("storeId", "2")
                .putExtra("numberSum", "2").putExtra("subscriptionPrice", "10");
        ActivityStorePurse purse = Robolectric.buildActivity(ActivityStorePurse.class, toPurse).setup().get();
        // Picks the rl_zfb option first. The attempt fails with 支付失败 (payment failed), starts no
        // screen and leaves page 1 of the wallet empty.
        purse.findViewById(R.id.rl_zfb).performClick();
        purse.findViewById(R.id.submit).performClick();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(purse).getNextStartedActivity());
        String wallet = StandIn.call("/zt_serve/app/userInfoWallet", "page=1&token=" + MyApplication.entityReturn.getData().getTcode());
        assertTrue(wallet.contains("\"data\":[]"));
    }
}
