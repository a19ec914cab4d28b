/*
 * Tests paying a bill at store 1 for a user with a paid booking there today: the pay screen takes
 * the booking deposit off the discounted amount, limits what can be typed, and the order counts as
 * used only after the payment notice. bill signs in, books, opens the screen the way a scanned
 * code does with the storeid extra, and waits until the deposit line is filled. type appends one
 * character at a time, so each key reaches the field as a separate edit.
 */
package com.platform.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ActivityPayTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /** The bill of store 1 (粤香茶餐厅) as its scanned code opens it, for a user with today's paid booking there. */
    private static ActivityPay bill(String phone) throws Exception {
        StandIn.signIn(phone, "pass1234");
        ActivityReservationDetailsTest.booking(0, true);
        ActivityPay pay = Robolectric.buildActivity(ActivityPay.class, new Intent().putExtra("storeid", "1")).setup().get();
        TextView fee = pay.findViewById(R.id.bookedFee);
        // The deposit line stays empty until the store's booking data arrives.
        StandIn.waitFor(() -> fee.getText().length() > 0);
        return pay;
    }

    private static EditText type(ActivityPay pay, String keys) {
        EditText amount = pay.findViewById(R.id.et_pay_num);
        for (char key : keys.toCharArray()) {
            amount.getText().append(key);
        }
        return amount;
    }

    private static String text(ActivityPay pay, int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    @Test
    public void paysTheBillLessDepositWithTheDiscount() throws Exception {
        ActivityPay pay = bill("13960000041");
        assertEquals("粤香茶餐厅", text(pay, R.id.storeName));
        assertEquals("-￥20", text(pay, R.id.bookedFee));
        // The discount is read off the screen; if it showed 8.5, then with 100 typed the amount
        // due is 8.5 * 10 - 20 = 65.0 and the saving is 100 - 85.0 = 15.0, both printed as
        // doubles.
        double discount = Double.parseDouble(text(pay, R.id.discount).replace("折", ""));
        type(pay, "100");
        assertEquals("￥" + (discount * 10 - 20), text(pay, R.id.payment));
        assertEquals("- ￥" + (100 - discount * 10), text(pay, R.id.tvDiscountMoney));

        // Cleared so the wait below ends only when the submit sets a new order id.
        MyApplication.orderID = null;
        pay.findViewById(R.id.submit).performClick();
        StandIn.waitFor(() -> MyApplication.orderID != null);
        assertEquals(1, MyApplication.indexActivity);
        String token = "token=" + ActivityReservationDetailsTest.token();
        // Before the payment notice, no order with status 2 is listed for the user.
        assertTrue(StandIn.call("/zt_serve/app/getUserInfoStatusOrder", token + "&status=2").contains("\"data\":[]"));

        // After the notice for that order id, the user's status 2 list holds it with isComment 2
        // and orderMoney 100.
        StandIn.call("/zt_serve/pay/notify", "orderId=" + MyApplication.orderID);
        String used = StandIn.call("/zt_serve/app/getUserInfoStatusOrder", token + "&status=2");
        assertTrue(used.contains("\"isComment\":2") && used.contains("\"orderMoney\":\"100\""));
    }

    @Test
    public void amountsOutOfRangeAreRefused() throws Exception {
        ActivityPay pay = bill("13960000042");
        // A leading 0 is refused, leaving the field empty; of 99999 only four digits are kept.
        assertEquals("", type(pay, "0").getText().toString());
        assertEquals("9999", type(pay, "99999").getText().toString());
        EditText amount = pay.findViewById(R.id.et_pay_num);
        amount.getText().clear();
        type(pay, "10");
        pay.findViewById(R.id.submit).performClick();
        // 10 is below the deposit of 20, so the submit is refused with a toast.
        assertEquals("消费金额小于预付金", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingTheFirstDigitClearsAnAmountBelowOne() throws Exception {
        ActivityPay pay = bill("13960000043");
        // Deleting the first digit leaves .5 or 0.5, both below one, which the screen clears, and
        // the amount due falls to zero; the second pass starts from the field the first one
        // emptied.
        for (String keys : new String[]{"1.5", "10.5"}) {
            EditText amount = type(pay, keys);
            amount.setSelection(1);
            amount.getText().delete(0, 1);
            assertEquals("", amount.getText().toString());
            assertEquals("¥0.00", text(pay, R.id.payment));
        }
    }

    @Test
    public void amountDueIsRoundedToCentsAndNeverBelowZero() throws Exception {
        ActivityPay pay = bill("13960000044");
        type(pay, "20");   // 折后不足订金 20
        // The amount due stops at zero instead of going negative, printed as a double.
        assertEquals("￥0.0", text(pay, R.id.payment));
        assertEquals("0.0元  结账", text(pay, R.id.submit));

        // 潮汕牛肉火锅（store 4）周六不打折，订金 20
        StandIn.order("toPay", "type=2&" + StandIn.booked(4, (13 - LocalDate.now().getDayOfWeek().getValue()) % 7, 2), true);
        // The booking lands on a Saturday: getValue runs from 1 for Monday to 7 for Sunday, so (13
        // - 1) % 7 = 5 days ahead from a Monday, 0 on a Saturday and 6 on a Sunday.
        ActivityPay noDiscount = Robolectric.buildActivity(ActivityPay.class, new Intent().putExtra("storeid", "4")).setup().get();
        // "10折" means no discount applies, so the full typed amount counts.
        StandIn.waitFor(() -> text(noDiscount, R.id.discount).equals("10折"));
        type(noDiscount, "35.8");
        // In double arithmetic 35.8 - 20 is 15.799999999999997, so seeing 15.8 shows the amount
        // was rounded.
        assertEquals("￥15.8", text(noDiscount, R.id.payment));
        assertEquals("15.8元  结账", text(noDiscount, R.id.submit));
    }
}
