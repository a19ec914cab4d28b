/*
 * Tests the booking flow from the home screen through the order form to the payment screen. book()
 * signs in, sets a location, loads more of the home store list and opens row 1's details. It then
 * waits for the reserve label, opens the order form, picks a day in the date popup, raises the
 * party size by one and confirms. The tests then read the started payment intent. day() builds the
 * expected date string by counting whole days from now.
 */
package com.platform.ui.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.platform.MainActivity;
import com.platform.R;
import com.platform.StandIn;
import com.platform.widget.HorizontalListView;
import com.platform.widget.MyGridView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ActivityStorePlaceOrderTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    static String day(int plus) {
        // Adds plus whole days of milliseconds to now and formats the result as yyyy-MM-dd in the
        // default time zone; for example, plus 1 gives tomorrow's date. The L suffix makes the
        // multiplication long, so it cannot overflow int.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + plus * 86400000L));
    }

    /** From the app's start: signs in, opens the first recommended store and books day (0 = today) for 2 people. */
    static ActivityStorePlaceOrder book(String phone, int day) throws Exception {
        StandIn.signIn(phone, "pass1234");
        StandIn.locate(22.54, 114.06);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyGridView categories = main.findViewById(R.id.dv_gridView);
        StandIn.waitFor(() -> categories.getCount() > 0);
        ListView list = main.findViewById(R.id.lv_listview);
        ((BGARefreshLayout) main.findViewById(R.id.rl_refresh)).beginLoadingMore();
        StandIn.waitFor(() -> list.getAdapter().getCount() > 1);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        ActivityStoreDetails details = Robolectric.buildActivity(ActivityStoreDetails.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView reserve = details.findViewById(R.id.my_Reserve);
        // The reserve label appears only once the details have loaded, and a click before that
        // would be lost.
        StandIn.waitFor(() -> "我要预约".equals(reserve.getText().toString()));
        reserve.performClick();
        ActivityStorePlaceOrder order = Robolectric.buildActivity(ActivityStorePlaceOrder.class,
                shadowOf(details).getNextStartedActivity()).setup().get();

        order.findViewById(R.id.rl_time).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        HorizontalListView days = popup.getContentView().findViewById(R.id.horizontal_date_listview);
        // Day positions count from today, so position day means today plus day days.
        days.performItemClick(days.getAdapter().getView(day, null, days), day, day);
        popup.getContentView().findViewById(R.id.ok).performClick();
        // One tap here raises the party size, which the payment intent then reports as 2.
        order.findViewById(R.id.ll_home_number_up).performClick();
        order.findViewById(R.id.immediately_ok).performClick();
        return order;
    }

    @Test
    public void booksADayAndPeopleFromAStoresDetails() throws Exception {
        ActivityStorePlaceOrder order = book("13960000001", 1);
        // The confirm click at the end of book() started the payment screen.
        Intent purse = shadowOf(order).getNextStartedActivity();
        assertEquals(ActivityStorePurse.class.getName(), purse.getComponent().getClassName());
        assertEquals(day(1), purse.getStringExtra("userDate"));
        assertEquals("2", purse.getStringExtra("numberSum"));
        // The discount passed on must match whatever the form shows for the picked day.
        assertEquals(((TextView) order.findViewById(R.id.tv_discountSun)).getText().toString(), purse.getStringExtra("discountSun"));
        assertEquals("10", purse.getStringExtra("subscriptionPrice"));
    }

    @Test
    public void cancellingTheDatePopupKeepsTheShownDateAndDiscount() throws Exception {
        ActivityStorePlaceOrder order = book("13960000005", 3);
        // Drains the intent that book() started, so the next getNextStartedActivity returns the
        // one from the second confirm.
        shadowOf(order).getNextStartedActivity();
        order.findViewById(R.id.rl_time).performClick();
        // Cancelling the reopened date popup must keep the earlier pick of today plus three days.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cancel).performClick();
        order.findViewById(R.id.immediately_ok).performClick();
        Intent purse = shadowOf(order).getNextStartedActivity();
        assertEquals(day(3), purse.getStringExtra("userDate"));
        assertEquals(((TextView) order.findViewById(R.id.tv_discountSun)).getText().toString(), purse.getStringExtra("discountSun"));
    }
}
