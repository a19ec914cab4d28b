/*
 * Tests the wallet screen. open clicks a button, asserts which activity it started and builds that
 * activity from the recorded intent, while title reads tv_center. The test checks each screen's
 * title, that the history list has 40 rows right after setup, and that a pull-to-refresh shows its
 * completion toast within one second of looper time.
 */
package com.platform.ui.mywallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.R;
import com.platform.StandIn;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyWalletBalanceTest {
    @BeforeClass
    public static void server() {
        StandIn.start(); // before any app class reads Url
    }

    // 点击按钮，打开下一个页面，返回它的标题
    private Activity open(Activity from, int button, Class<? extends Activity> screen) {
        from.findViewById(button).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class is asserted before building, so a wrong target fails here instead of being
        // built and checked as the expected screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_center)).getText().toString();
    }

    @Test
    public void walletButtonsOpenRechargeWithdrawAndHistory() {
        Activity wallet = Robolectric.buildActivity(ActivityMyWalletBalance.class).setup().get();
        assertEquals("我的钱包", title(wallet));
        assertEquals("充值", title(open(wallet, R.id.tv_recharge, ActivityRecharge.class)));
        assertEquals("提现详情", title(open(wallet, R.id.tv_withdraw, ActivityWithdraw.class)));
        Activity history = open(wallet, R.id.tv_Right, ActivityHistoryDetails.class);
        assertEquals("历史明细", title(history));
        // The count is read with no waiting, so the history rows must be present as soon as setup
        // ends.
        assertEquals(40, ((ListView) history.findViewById(R.id.lv_listview)).getAdapter().getCount());
        ((BGARefreshLayout) history.findViewById(R.id.rl_refresh)).beginRefreshing();
        // idleFor advances the paused main looper by one second, so delayed refresh-completion
        // work runs before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("下拉刷新完成", ShadowToast.getTextOfLatestToast());
    }
}
