/*
 * Robolectric tests for the "my reviews" list. Each test signs in a fresh user, creates paid
 * orders and reviews them directly through StandIn, then opens the list. They check the rows, the
 * total label, paging and the empty message. comment reads the current token, so it must run after
 * signIn.
 */
package com.platform.ui.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.ui.ActivityImages;
import com.platform.widget.StarBar;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ActivityAssessTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    // 到店买单、支付，再评价这笔订单；返回订单 id
    private String comment(String storeId, String text, String photos) throws Exception {
        String token = "token=" + MyApplication.entityReturn.getData().getTcode();
        // An in-store bill with type=2 for the given store, marked paid; it returns the order id.
        String id = StandIn.order("accountsPay", "storeId=" + storeId + "&type=2&totalAmount=100", true);
        // The score is always 4. Photos are passed as extra form fields such as "&img0=f-dish".
        StandIn.call("/zt_serve/app/finishOrderComment", token + "&orderId=" + id + "&commentScore=4&comment=" + text + photos);
        return id;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsMyCommentsPageByPageWithStarsReplyAndPhotos() throws Exception {
        StandIn.signIn("13980000201", "pass1234");
        // Ten plain reviews here and one more with a photo and a reply below, eleven in all.
        for (int i = 0; i < 10; i++) {
            comment("7", "ok" + i, "");
        }
        String id = comment("7", "tasty", "&img0=f-dish");
        // The store's reply to the last order, which its row should show.
        StandIn.call("/zt_serve/store/reply", "orderId=" + id + "&storeComment=thanks");

        ActivityAssess activity = Robolectric.buildActivity(ActivityAssess.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_listview);
        TextView total = activity.findViewById(R.id.txTotal);
        // The total reads 10 after the first page even though eleven reviews exist. The test
        // expects 11 only after loading more.
        StandIn.waitFor(() -> "共10条评价".equals(total.getText().toString()));
        // Row 0 is the last review written, the one with the photo and the reply.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("羊城酒家", text(row, R.id.storeName));
        assertEquals("tasty", text(row, R.id.comment));
        assertEquals(4f, ((StarBar) row.findViewById(R.id.star_bar)).getStarMark(), 0f);
        assertEquals("thanks", text(row, R.id.store_content));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_store_back).getVisibility());
        // Row 1 has no reply, so its reply block is gone.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.ll_store_back).getVisibility());

        GridView photos = row.findViewById(R.id.myGridView);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.activityImage).performClick();
        Intent images = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityImages.class.getName(), images.getComponent().getClassName());
        // Tapping the photo opens ActivityImages with the list of photo ids.
        assertEquals(Collections.singletonList("f-dish"), images.getStringArrayListExtra("ImageList"));
        row.findViewById(R.id.store).performClick();
        assertEquals("7", shadowOf(activity).getNextStartedActivity().getStringExtra("storeId"));

        ((BGARefreshLayout) activity.findViewById(R.id.rl_refresh)).beginLoadingMore();
        // Loading more brings in the eleventh review, which updates both the label and the adapter
        // count.
        StandIn.waitFor(() -> "共11条评价".equals(total.getText().toString()));
        assertEquals(11, list.getAdapter().getCount());
    }

    @Test
    public void noCommentsShowsItsMessage() throws Exception {
        StandIn.signIn("13980000202", "pass1234");
        ActivityAssess activity = Robolectric.buildActivity(ActivityAssess.class).setup().get();
        View none = activity.findViewById(R.id.all_view_no);
        // A new user has no reviews, so the list waits for the empty view to appear.
        StandIn.waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("还没有给任何店铺评价哦", ((TextView) activity.findViewById(R.id.tvContentNo)).getText().toString());
    }
}
