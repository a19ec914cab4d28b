/*
 * Robolectric tests for the message list fed by push. A UMessage is built and passed to the
 * message handler the app set on the push agent, which stores it where MyApplication.functionDao
 * can read it. The list screen then shows the message, marks it unread and opens the screen that
 * matches its type. pushAndShow waits until the stored news is non-empty before it builds the
 * list.
 */
package com.platform.ui.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.ui.order.ActivityOrderDetails;
import com.platform.ui.store.ActivityReservationDetails;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class ActivityMyMessageTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    // 预约并支付定金，返回订单 id
    private String book() throws Exception {
        // Books at a store through StandIn and pays the deposit; the three booking values come
        // from StandIn.booked.
        return StandIn.order("toPay", "type=2&" + StandIn.booked(3, 1, 2), true);
    }

    // 推送服务把消息交给 MyApplication 设置的处理器
    private ListView pushAndShow(String displayType, String type, String orderId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The "extra" type and orderId decide which screen a tap opens.
        UMessage msg = new UMessage(new JSONObject().put("msg_id", "m" + orderId).put("display_type", displayType)
                .put("body", new JSONObject().put("title", "提醒").put("text", "订单" + orderId).put("ticker", "提醒"))
                .put("extra", new JSONObject().put("type", type).put("orderId", orderId)));
        // Calls the handler the app registered, just as the push service would when a message
        // arrives.
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, msg);
        StandIn.waitFor(() -> !MyApplication.functionDao.queryNews().isEmpty());
        return Robolectric.buildActivity(ActivityMyMessage.class).setup().get().findViewById(R.id.lv_message);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pushedMessageIsUnreadUntilTappedAndOpensItsBooking() throws Exception {
        StandIn.signIn("13980000101", "pass1234");
        String id = book();
        ListView list = pushAndShow("custom", "2", id);
        View row = list.getAdapter().getView(0, null, list);
        // Type "2" shows the title 温馨提示 instead of the pushed 提醒.
        assertEquals("温馨提示", text(row, R.id.title));
        assertEquals("订单" + id, text(row, R.id.content));
        // The visible record marker shows that the message is unread.
        assertEquals(View.VISIBLE, row.findViewById(R.id.record).getVisibility());

        list.performItemClick(row, 0, 0);
        // The list's context is the message activity, which is the one that started the next
        // screen.
        Activity activity = (Activity) list.getContext();
        Intent next = shadowOf(activity).getNextStartedActivity();
        ActivityReservationDetails details = Robolectric.buildActivity(ActivityReservationDetails.class, next).setup().get();
        TextView store = details.findViewById(R.id.storeName);
        // The details screen loads the booked store's name from StandIn.
        StandIn.waitFor(() -> "老码头火锅".equals(store.getText().toString()));
        // Returning from the details, even with a cancel, is enough for the row to be marked read.
        shadowOf(activity).receiveResult(next, Activity.RESULT_CANCELED, null);
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.record).getVisibility());
    }

    @Test
    public void notifiedRefundOpensTheOrdersRefundDetails() throws Exception {
        // orderId "1234" need not exist, because only the started intent is checked.
        ListView list = pushAndShow("notification", "1", "1234");
        View row = list.getAdapter().getView(0, null, list);
        // Type "1" shows the title 已退款.
        assertEquals("已退款", text(row, R.id.title));
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ActivityOrderDetails.class.getName(), next.getComponent().getClassName());
        // A refund opens the order details with status "2".
        assertEquals("2", next.getStringExtra("status"));
        assertEquals("1234", next.getStringExtra("orderId"));
    }
}
