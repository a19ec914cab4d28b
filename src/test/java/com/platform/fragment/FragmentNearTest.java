/*
 * Tests for the Near tab (the second tab) of MainActivity, and for FragmentNearssss hosted on its
 * own. The Near list is reached through the fragment's own view, since MainActivity holds several
 * fragments. Rows are rendered through the adapter and read by view id. The tests cover the
 * category tabs, a load-more that brings nothing and keeps the rows already shown, the
 * "fragment.near" city broadcast and how long its receiver lives, loading after starting offline,
 * and a refresh that outlives its fragment. reset clears the chosen city after each test, because
 * one test picks another city.
 */
package com.platform.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.MainActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.ui.near.ActivityNearMap;
import com.platform.ui.store.ActivityStoreDetails;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FragmentNearTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @After
    public void reset() {
        // The city test sets a static selected city; left set, it would change which stores later
        // tests load.
        MyApplication.selectedCity = null;
    }

    /**
     * Returns the root view of the first attached FragmentNear, or null when none is attached.
     */
    private static View near(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentNear) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Inflates row pos with no recycled view and reads the text of the given TextView.
     */
    private static String text(ListView list, int pos, int id) {
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsNearStoresByTabPageByPageAndOpensDetailsAndMap() throws Exception {
        MyApplication.selectedCity = null;
        // The latitude is cleared and the test waits until the fed fix sets it again, so the Near
        // request is made with known coordinates.
        MyApplication.mobileLat = null;
        StandIn.locate(22.54, 114.06);
        StandIn.waitFor(() -> MyApplication.mobileLat != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_2).performClick();
        View near = null;
        // Unlike near(), this loop keeps the last FragmentNear found rather than the first.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentNear) {
                near = f.getView();
            }
        }
        ListView list = near.findViewById(R.id.lv_listview);
        StandIn.waitFor(() -> list.getAdapter() != null);
        // The first category gives two stores, the nearest shown with a 3.5km distance.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("粤香茶餐厅", text(list, 0, R.id.storeName));
        assertEquals("3.5km", text(list, 0, R.id.apart));

        // tv_ktv switches the category; the list is reloaded, and a different store comes first.
        near.findViewById(R.id.tv_ktv).performClick();
        StandIn.waitFor(() -> text(list, 0, R.id.storeName).equals("老码头火锅"));

        // 上拉加载第二页（空）：已有的商家保留
        ((BGARefreshLayout) near.findViewById(R.id.rl_refresh)).beginLoadingMore();
        StandIn.settle();
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityStoreDetails.class.getName(), details.getComponent().getClassName());
        // Row 0 under the new category is the store with id "3". The map entry passes categoryId
        // "2", the category of the tab now chosen.
        assertEquals("3", details.getStringExtra("storeId"));
        near.findViewById(R.id.ll_near_map).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityNearMap.class.getName(), map.getComponent().getClassName());
        assertEquals("2", map.getStringExtra("categoryId"));
    }

    @Test
    public void openedWithoutNetworkATabTapLoadsItsStoresOnceTheNetworkIsBack() throws Exception {
        StandIn.locate(22.54, 114.06);
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = net.getActiveNetworkInfo();
        // The activity is built and the tab chosen with no network.
        shadowOf(net).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_2).performClick();
        // The network comes back before the tap, so only the category tap can trigger the load
        // that fills the list.
        shadowOf(net).setActiveNetworkInfo(on);
        View near = near(main);
        near.findViewById(R.id.tv_ktv).performClick();
        ListView list = near.findViewById(R.id.lv_listview);
        StandIn.waitFor(() -> list.getAdapter() != null);
        assertEquals("老码头火锅", text(list, 0, R.id.storeName));
    }

    @Test
    public void cityChangeAfterALoadMoreShowsTheNewCitysFirstPageAndTheReceiverGoesWithTheView() throws Exception {
        StandIn.locate(22.54, 114.06);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View near = near(controller.get());
        ListView list = near.findViewById(R.id.lv_listview);
        StandIn.waitFor(() -> list.getAdapter() != null);
        ((BGARefreshLayout) near.findViewById(R.id.rl_refresh)).beginLoadingMore();
        StandIn.settle();
        assertEquals(2, list.getAdapter().getCount());

        // 首页选了城市后发出的广播
        MyApplication.selectedCity = "广州";
        // With a new city set, the broadcast must replace the two stores with the single store of
        // that city, not add it to them.
        controller.get().sendBroadcast(new Intent("fragment.near"));
        StandIn.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("羊城酒家", text(list, 0, R.id.storeName));

        Intent city = new Intent("fragment.near");
        // Exactly one receiver is registered for the action while the activity lives, and none
        // once it is destroyed.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(city).size());
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(city).size());
    }

    @Test
    public void leavingTheDropDownNearScreenDuringARefreshLetsItsDelayedEndPass() throws Exception {
        // A bare FragmentActivity hosts the screen alone, so only FragmentNearssss reacts to the
        // refresh.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentNearssss screen = new FragmentNearssss();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        ((BGARefreshLayout) screen.getView().findViewById(R.id.dropDownMenu).findViewById(R.id.rl_refresh)).beginRefreshing();
        // The fragment is removed at once, before its refresh can end.
        host.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
        // Two seconds of looper time let the refresh's delayed end run after the fragment is gone;
        // no toast may appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowToast.getLatestToast());
    }
}
