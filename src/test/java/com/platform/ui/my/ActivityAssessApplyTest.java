/*
 * Robolectric tests for writing a store review on an order. Each test signs in its own user
 * through StandIn, creates a paid in-store bill with StandIn.order and writes camera photos into
 * DCIM. It then fills the review screen, picks photos with the multiple-images selector and
 * submits. Results are checked in the app's lists and through StandIn's comment endpoint, which is
 * read with the signed-in user's token. Native graphics mode lets the generated bitmaps be encoded
 * as real JPEGs and measured after upload.
 */
package com.platform.ui.my;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.MainActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.fragment.FragmentOrder;
import com.platform.ui.store.ActivityStoreComment;
import com.platform.widget.StarBar;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityAssessApplyTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static String token() {
        // Only valid after StandIn.signIn has set entityReturn.
        return MyApplication.entityReturn.getData().getTcode();
    }

    // 到店买单（没有预约），由支付服务通知已支付：订单已消费、待评价
    private static String bill(int store) throws Exception {
        // Returns the id of the new order. The callers pass it to open or simply rely on the order
        // existing.
        return StandIn.order("accountsPay", "type=1&storeId=" + store + "&totalAmount=100&discountAmount=90", true);
    }

    // 相机拍下的照片：1600x1200 的 JPEG，大于选择器要求的 100000 字节
    private static void photo(String name) throws Exception {
        int[] px = new int[1600 * 1200];
        // Seeding with the name makes each file repeatable, and random noise compresses poorly,
        // which keeps the JPEG large.
        Random r = new Random(name.hashCode());
        // ORing with 0xff000000 makes every pixel fully opaque.
        for (int i = 0; i < px.length; i++) px[i] = r.nextInt() | 0xff000000;
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            Bitmap.createBitmap(px, 1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static ActivityAssessApply open(String orderId) {
        Intent i = new Intent().putExtra("orderId", orderId).putExtra("storeName", "川味小馆");
        return Robolectric.buildActivity(ActivityAssessApply.class, i).setup().get();
    }

    // 点最后一格打开选择器，勾选若干行，按确定，把结果交回评价页
    private static Intent pick(ActivityAssessApply a, int... rows) {
        GridView grid = a.findViewById(R.id.gridView);
        // Uses the last laid-out child, so the grid must already have been laid out by setup.
        int last = grid.getChildCount() - 1;
        grid.performItemClick(grid.getChildAt(last), last, last);
        Intent i = shadowOf(a).getNextStartedActivity();
        ImagesSelectorActivity picker = Robolectric.buildActivity(ImagesSelectorActivity.class, i).setup().get();
        // The selector's views are found by position: child 0 of the content root is its layout,
        // whose child 1 is the image list and child 0 the confirm control.
        ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) layout.getChildAt(1);
        // Each row view is built from the adapter and passed with the click, so the click carries
        // a real view for that row.
        for (int row : rows) list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        layout.getChildAt(0).performClick();
        // Robolectric does not deliver results, so the selector's result is handed back by hand.
        // The main looper is then idled so that posted UI updates run before the caller reads the
        // grid.
        shadowOf(a).receiveResult(i, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(getMainLooper()).idle();
        return i;
    }

    private static void submit(ActivityAssessApply a) throws Exception {
        ShadowToast.reset();
        a.findViewById(R.id.tv_right).performClick();
        // Both success and failure end in a toast, so waiting for one covers either outcome.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    private static JSONArray myComments() throws Exception {
        return new JSONObject(StandIn.call("/zt_serve/app/getCommentByUid", "page=1&token=" + token())).getJSONArray("data");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // 列表有 n 行后的第一行：名字、内容、星级、照片数
    private static String first(ListView l, int n) throws Exception {
        // Waits until the adapter has n rows. With n == 2 the row's user name is included, which
        // the store's list shows; a result looks like "匿名 甜品很好吃 3.0 1".
        StandIn.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == n);
        View row = l.getAdapter().getView(0, null, l);
        return (n == 2 ? text(row, R.id.userName) + " " : "") + text(row, R.id.comment) + " "
                + ((StarBar) row.findViewById(R.id.star_bar)).getStarMark() + " " + ((GridView) row.findViewById(R.id.myGridView)).getCount();
    }

    @Test
    public void commentsWithStarsTextAnonymityAndAPhoto() throws Exception {
        StandIn.signIn("13970000401", "pass1234");
        // The bill is for store 6, whose name 甜心甜品屋 later appears as the review screen's title.
        bill(6);
        photo("a.jpg");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_3).performClick();
        shadowOf(getMainLooper()).idle();
        View tab = null;
        // The orders tab's view is found by looking for the FragmentOrder among the activity's
        // fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentOrder) tab = f.getView();
        }
        ListView orders = tab.findViewById(R.id.lv_listview);
        // Two order rows are expected, and the new bill is the one at position 1.
        StandIn.waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 2);
        orders.getAdapter().getView(1, null, orders).findViewById(R.id.isComment).performClick();
        Intent toComment = shadowOf(main).getNextStartedActivity();

        ActivityAssessApply a = Robolectric.buildActivity(ActivityAssessApply.class, toComment).setup().get();
        assertEquals("甜心甜品屋", ((TextView) a.findViewById(R.id.tv_center)).getText().toString());
        StarBar stars = a.findViewById(R.id.star_bar);
        // Touching at half the bar's width gives 3.0 stars, which the lists below confirm.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stars.getWidth() / 2f, 1, 0));
        ((EditText) a.findViewById(R.id.et_comment)).setText("甜品很好吃");
        // Ticks the anonymous box, so the store's list shows 匿名 instead of the user name.
        a.findViewById(R.id.isCheckBox).performClick();
        pick(a, 0);
        // The grid shows the one picked photo plus the add cell.
        assertEquals(2, ((GridView) a.findViewById(R.id.gridView)).getCount());
        submit(a);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        // 订单页重新加载：已完成，没有待评价
        shadowOf(main).receiveResult(toComment, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        StandIn.waitFor(() -> "已完成".equals(text(orders.getAdapter().getView(1, null, orders), R.id.orderStatus)));
        assertEquals(View.GONE, tab.findViewById(R.id.commentNum).getVisibility());
        orders.getAdapter().getView(1, null, orders).performClick();
        // Opening the finished order passes status "3".
        assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("status"));

        Intent store = new Intent().putExtra("storeId", "6");
        ListView list = Robolectric.buildActivity(ActivityStoreComment.class, store).setup().get().findViewById(R.id.lv_listview);
        // Store 6's list now has two reviews, and the first is this anonymous one, with 3 stars
        // and one photo.
        assertEquals("匿名 甜品很好吃 3.0 1", first(list, 2));
        list = Robolectric.buildActivity(ActivityAssess.class).setup().get().findViewById(R.id.lv_listview);
        assertEquals("甜品很好吃 3.0 1", first(list, 1));

        // 上传的是缩小后的照片
        String id = new JSONArray(myComments().getJSONObject(0).getString("commentImg")).getJSONObject(0).getString("id");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // The value StandIn.start() returns is used here as the server's base URL.
        try (InputStream in = new URL(StandIn.start() + "/zt_serve/imageShow?fileId=" + id).openStream()) {
            BitmapFactory.decodeStream(in, null, size);
        }
        // A width of 800 for a 1600-pixel-wide photo shows that the image was scaled down before
        // upload.
        assertEquals(800, size.outWidth);
    }

    @Test
    public void upToSixChosenPhotosMinusTheRemovedOnesAreSent() throws Exception {
        StandIn.signIn("13970000402", "pass1234");
        photo("b.jpg");
        photo("c.jpg");
        ActivityAssessApply a = open(bill(8));
        // The selector is opened with a limit of six photos, and rows 0 and 1 are picked.
        assertEquals(6, pick(a, 0, 1).getIntExtra("selector_max_image_number", 0));
        // Reopening the selector passes the two photos already picked as its initial selection,
        // and no new rows are ticked.
        assertEquals(2, pick(a).getStringArrayListExtra("selector_initial_selected_list").size());
        GridView grid = a.findViewById(R.id.gridView);
        // Deleting the first photo leaves one photo plus the add cell.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_delete).performClick();
        assertEquals(2, grid.getCount());
        submit(a);
        // Only the remaining photo reaches StandIn.
        assertEquals(1, new JSONArray(myComments().getJSONObject(0).getString("commentImg")).length());
    }

    @Test
    public void emptyTextSendsThePlaceholderAndASecondCommentFails() throws Exception {
        StandIn.signIn("13970000403", "pass1234");
        String id = bill(8);
        // Both screens are opened on the same order before either one submits.
        ActivityAssessApply first = open(id), second = open(id);
        submit(first);
        JSONObject c = myComments().getJSONObject(0);
        // A submit with no text, no star touch and no tick is expected to send the placeholder
        // text, a score of 5 and isAnonymous 1.
        assertEquals("此用户没有填写评价 5 1", c.getString("comment") + " " + c.getInt("commentScore") + " " + c.getInt("isAnonymous"));
        submit(second);
        assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
        // StandIn rejects a second review for the same order, and the screen stays open.
        assertFalse(second.isFinishing());
    }
}
