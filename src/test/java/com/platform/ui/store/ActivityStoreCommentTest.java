/*
 * Robolectric tests for a store's comment list. open() starts the screen for a store id and waits
 * until the list gets an adapter. row() then builds a row view straight from that adapter, so text
 * and visibility can be read without any layout pass. The tests cover anonymous names, a photo tap
 * starting the image viewer, paging that keeps rows already loaded, the store reply block, the
 * empty view, and reuse of a row view for a comment without images.
 */
package com.platform.ui.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.platform.R;
import com.platform.StandIn;
import com.platform.entity.EntityStoreComment;
import com.platform.ui.ActivityImages;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActivityStoreCommentTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static ActivityStoreComment open(String storeId) throws Exception {
        ActivityStoreComment a = Robolectric.buildActivity(ActivityStoreComment.class,
                new Intent().putExtra("storeId", storeId)).setup().get();
        ListView list = a.findViewById(R.id.lv_listview);
        // The adapter is set only when the first page arrives, so a non-null adapter marks the
        // loaded state.
        StandIn.waitFor(() -> list.getAdapter() != null);
        return a;
    }

    private static View row(ActivityStoreComment a, int pos) {
        ListView list = a.findViewById(R.id.lv_listview);
        // With null as convertView the adapter inflates a new row on each call, so rows read here
        // are never recycled ones.
        return list.getAdapter().getView(pos, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsCommentsPageByPageAnonymousWithoutNameAndOpensPhotos() throws Exception {
        ActivityStoreComment a = open("2");
        ListView list = a.findViewById(R.id.lv_listview);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(a, 0);
        assertEquals("匿名", text(first, R.id.userName));
        assertEquals("上菜快", text(first, R.id.comment));
        assertEquals("阿杰", text(row(a, 1), R.id.userName));

        GridView photos = first.findViewById(R.id.myGridView);
        // Taps the second photo of the first comment. The viewer's ImageList must hold all of that
        // comment's images, not just the tapped one.
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.activityImage).performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityImages.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList("c2-1", "c2-2"), viewer.getStringArrayListExtra("ImageList"));

        // 上拉加载第二页（空）：已有的评论保留
        ((BGARefreshLayout) a.findViewById(R.id.rl_refresh)).beginLoadingMore();
        // The second page is empty, so there is no change to wait for. The test lets half a second
        // of wall time pass and then checks that the count is still two.
        long end = System.currentTimeMillis() + 500;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void storeReplyShowsOnlyWhenGivenAndNoCommentsShowTheEmptyView() throws Exception {
        // Store 1's first comment carries a store reply, so its reply block is visible. Store 2's
        // has none, so the block is gone. Store 4 has no comments and shows the empty view.
        View reply = row(open("1"), 0);
        assertEquals(View.VISIBLE, reply.findViewById(R.id.ll_store_back).getVisibility());
        assertEquals("谢谢惠顾", text(reply, R.id.store_content));
        assertEquals(View.GONE, row(open("2"), 0).findViewById(R.id.ll_store_back).getVisibility());
        assertEquals(View.VISIBLE, open("4").findViewById(R.id.all_view_no).getVisibility());
    }

    @Test
    public void aRecycledRowOfACommentWithoutImagesShowsNone() throws Exception {
        ActivityStoreComment a = open("2");
        ListView list = a.findViewById(R.id.lv_listview);
        ((ActivityStoreComment.ActivityStoreCommentAdapter) list.getAdapter()).addItme(new Gson().fromJson(
                "{\"data\":[{\"comment\":\"无图\",\"commentImg\":\"\"}]}", EntityStoreComment.class));
        // Row 0 is built fresh for the first comment, which has photos. It is then passed as
        // convertView for position 2, the added comment (two loaded plus one), to check that the
        // reused row drops the old images.
        View row = row(a, 0);
        list.getAdapter().getView(2, row, list);
        assertEquals("无图", text(row, R.id.comment));
        ListAdapter images = ((GridView) row.findViewById(R.id.myGridView)).getAdapter();
        // A grid with no adapter at all counts as showing zero images.
        assertEquals(0, images == null ? 0 : images.getCount());
    }
}
