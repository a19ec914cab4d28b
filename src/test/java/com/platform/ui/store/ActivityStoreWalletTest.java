/*
 * Opens the store wallet through tab_rb_4 and ll_store and checks that it first shows the empty
 * state. After a refresh it should list only the paid booking, with its date, deposit, map link
 * and use button.
 */
package com.platform.ui.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.MainActivity;
import com.platform.R;
import com.platform.StandIn;
import com.platform.ui.qrcode.ActivityQrCode;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStoreWalletTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Test
    public void listsPaidBookingsWithMapAndUseButtons() throws Exception {
        StandIn.signIn("13960000021", "pass1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_4).performClick();
        main.findViewById(R.id.ll_store).performClick();
        ActivityStoreWallet wallet = Robolectric.buildActivity(ActivityStoreWallet.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View empty = wallet.findViewById(R.id.all_view_no);
        StandIn.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无店铺折扣券，快去看看吧", ((TextView) wallet.findViewById(R.id.tvContentNo)).getText().toString());

        // Two reservations are created for the signed-in user, on days 0 and 1; beginRefreshing
        // then reloads the list so they are fetched.
        ActivityReservationDetailsTest.booking(0, true);
        ActivityReservationDetailsTest.booking(1, false);   // 未支付的不在钱包里
        ((BGARefreshLayout) wallet.findViewById(R.id.rl_refresh)).beginRefreshing();
        ListView list = wallet.findViewById(R.id.lv_listview);
        StandIn.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView builds the row directly, so its fields can be read
        // without laying out the ListView.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("使用日期：" + ActivityStorePlaceOrderTest.day(0), ((TextView) row.findViewById(R.id.useDate)).getText().toString());
        assertEquals("预付金： 20元", ((TextView) row.findViewById(R.id.deposit)).getText().toString());
        row.findViewById(R.id.ll_StoreMap).performClick();
        // The map link passes the store's coordinates as string extras, and the use button opens
        // ActivityQrCode.
        Intent map = shadowOf(wallet).getNextStartedActivity();
        assertEquals("114.0262", map.getStringExtra("longitude"));
        row.findViewById(R.id.ll_back).performClick();
        assertEquals(ActivityQrCode.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }
}
