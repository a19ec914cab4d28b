/*
 * Robolectric tests for the reservation details screen. Each test signs in through StandIn, makes
 * a booking with booking(), opens the screen for that order's serial number with open(), then
 * clicks a control and checks the started intent, popup or toast. StandIn.start() runs once per
 * class before any test. A sign-in must come before booking() and token(), because token() reads
 * the signed-in user's code from MyApplication.entityReturn.
 */
package com.platform.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.ui.qrcode.ActivityQrCode;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ActivityReservationDetailsTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /**
     * Reads the code of the current sign-in. If nobody is signed in, entityReturn is null and this
     * throws a NullPointerException.
     */
    static String token() {
        return MyApplication.entityReturn.getData().getTcode();
    }

    /** A booking at 粤香茶餐厅 (store 1) for day (0 = today) made at the stand-in, paid when the payment service reports it. */
    static String booking(int day, boolean paid) throws Exception {
        // The query starts with type=2 and appends the booking fields built by StandIn.booked. The
        // returned string is passed to open() as the order's serialNum extra.
        return StandIn.order("toPay", "type=2&" + StandIn.booked(1, day, 3), paid);
    }

    private static ActivityReservationDetails open(String id) throws Exception {
        // setup() takes the activity through create, start and resume. The serialNum extra tells
        // the screen which order to load.
        ActivityReservationDetails details = Robolectric.buildActivity(ActivityReservationDetails.class,
                new Intent().putExtra("serialNum", id)).setup().get();
        TextView fee = details.findViewById(R.id.bookedFee);
        // The fee field is filled only after the order details arrive. Waiting for non-empty text
        // makes sure the screen has loaded before any test clicks.
        StandIn.waitFor(() -> fee.getText().length() > 0);
        return details;
    }

    @Test
    public void mapAndPhoneButtonsShowTheStore() throws Exception {
        StandIn.signIn("13960000011", "pass1234");
        ActivityReservationDetails details = open(booking(3, true));
        details.findViewById(R.id.llStoreMap).performClick();
        // getNextStartedActivity removes the intent it returns, so the phone click below is
        // checked against a fresh one.
        Intent map = shadowOf(details).getNextStartedActivity();
        assertEquals(ActivityStoreMap.class.getName(), map.getComponent().getClassName());
        assertEquals("22.5355", map.getStringExtra("latitude"));
        assertEquals("粤香茶餐厅", map.getStringExtra("store_name"));
        details.findViewById(R.id.storePhone).performClick();
        assertEquals("tel:0755-83880001", shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void useButtonOpensTheQrScreenOnlyOnTheBookedDay() throws Exception {
        StandIn.signIn("13960000012", "pass1234");
        ActivityReservationDetails today = open(booking(0, true));
        today.findViewById(R.id.ll_QRcode).performClick();
        assertEquals(ActivityQrCode.class.getName(), shadowOf(today).getNextStartedActivity().getComponent().getClassName());

        ActivityReservationDetails later = open(booking(1, true));
        later.findViewById(R.id.ll_QRcode).performClick();
        // A booking for tomorrow must start no screen. The application-wide latest popup shows the
        // notice about the date instead.
        assertEquals(null, shadowOf(later).getNextStartedActivity());
        PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(notice.isShowing());
        assertEquals("未到使用日期，请在预约的日期使用", ((TextView) notice.getContentView().findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void cancelAsksForARefund() throws Exception {
        StandIn.signIn("13960000013", "pass1234");
        String id = booking(4, true);
        ActivityReservationDetails details = open(id);
        details.findViewById(R.id.cancelOrder).performClick();
        // tv_ok is the confirm button inside the cancel popup; clicking it is what sends the
        // refund request.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
        // The screen finishes only after the refund reply, so waiting on isFinishing keeps the
        // assertions after the request.
        StandIn.waitFor(details::isFinishing);
        assertEquals(2, shadowOf(details).getResultCode());
        assertEquals("订单退款申请成功", ShadowToast.getTextOfLatestToast());
        // The refund is confirmed on the server by looking up the refund order for the same id
        // under the same token.
        assertTrue(StandIn.call("/zt_serve/app/getRefundOrderById", "token=" + token() + "&id=" + id).contains("\"11\""));
    }
}
