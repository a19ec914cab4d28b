/*
 * Robolectric tests of the home tab of MainActivity, run against the StandIn server. Before each
 * test, sign-in and city are cleared and a fixed GPS fix is fed in. A fresh MainActivity is then
 * built, and the test waits until the category grid holds four entries, which shows the home reply
 * has been bound. Tests click views, fire pull-to-refresh and load-more, and read the activities
 * the screen tried to start from the shadowed activity. Replies and animations only advance while
 * the main looper is run, through StandIn.waitFor or idleFor.
 */
package com.platform.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jude.rollviewpager.RollPagerView;
import com.platform.MainActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.entity.EntityHome;
import com.platform.ui.login.ActivityLogin;
import com.platform.ui.qrcode.ActivityQrCode;
import com.platform.ui.search.AcivitySearchinFragHome;
import com.platform.ui.store.ActivityStoreDetails;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {
    /**
     * Built fresh in start for each test; the offline test replaces it with an activity built
     * while the network is off.
     */
    private MainActivity home;

    @BeforeClass
    public static void server() {
        // The first call in the JVM sets the platform.server property, so it must run before any
        // activity is built.
        StandIn.start();
    }

    @Before
    public void start() throws Exception {
        // Static app state carries over between tests, so the sign-in and city left by another
        // test are cleared here and home loads as signed out.
        MyApplication.entityReturn = null;
        MyApplication.selectedCity = null;
        // The fix goes to the shadowed LocationManager and the looper is idled before the activity
        // exists.
        StandIn.locate(22.54, 114.06);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Until the grid reaches four entries the home data has not been bound, and every test
        // below reads views filled from it.
        StandIn.waitFor(() -> ((AdapterView<?>) home.findViewById(R.id.dv_gridView)).getCount() == 4);
    }

    /**
     * The row view comes from the adapter with no recycled view, and the position doubles as the
     * item id, so listeners see the same index either way.
     */
    private static void click(AdapterView<?> list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** 上一次的动画走完后下拉或上拉，等列表有 rows 家店 */
    private void pull(Runnable pull, int rows) throws Exception {
        // Advancing the looper clock by one second lets the previous gesture's animation end
        // before pull.run starts the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pull.run();
        ListView stores = home.findViewById(R.id.lv_listview);
        // The adapter holds one item more than the store count: rows 4 waits for 5 items, and rows
        // 0 for 1.
        StandIn.waitFor(() -> stores.getAdapter().getCount() == rows + 1);
    }

    private Intent next() {
        // Each call consumes the oldest intent not yet read, and returns null if nothing was
        // started.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void categoriesBannersAndPopupOpenTheMatchingStoreList() {
        click(home.findViewById(R.id.dv_gridView), 1);
        Intent list = next();
        assertEquals("2", list.getStringExtra("categoryId"));

        // The RollPagerView's first child is taken to be its ViewPager, whose current page is what
        // auto-play moves.
        ViewPager banner = (ViewPager) ((RollPagerView) home.findViewById(R.id.roll_view_pager)).getChildAt(0);
        int first = banner.getCurrentItem();
        // 6.1 s of looper time must move the banner exactly three pages on from where it stood.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
        assertEquals(first + 3, banner.getCurrentItem());

        home.findViewById(R.id.ll_Choice).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Style position 2 and date position 3 are chosen, then ok; the intent must carry
        // categoryId "3", categoryName "西餐" and the date at index 3 of the weekDate list in the
        // EntityHome it passes on.
        click(popup.getContentView().findViewById(R.id.horizontal_style_listview), 2);
        click(popup.getContentView().findViewById(R.id.horizontal_date_listview), 3);
        popup.getContentView().findViewById(R.id.ok).performClick();
        list = next();
        assertEquals("3", list.getStringExtra("categoryId"));
        assertEquals("西餐", list.getStringExtra("categoryName"));
        EntityHome data = (EntityHome) list.getSerializableExtra("entityHome");
        assertEquals(data.getData().getWeekDate().get(3).getDate(), list.getStringExtra("strDate"));
    }

    @Test
    public void recommendedStoresPageReloadAndOpenTheirStore() throws Exception {
        BGARefreshLayout refresh = home.findViewById(R.id.rl_refresh);
        // Load-more gives 4 and then 6 stores. A refresh then leaves 0, and the next load-more
        // gives 4 again, so paging after a refresh restarts at the first page.
        pull(refresh::beginLoadingMore, 4);
        pull(refresh::beginLoadingMore, 6);
        pull(refresh::beginRefreshing, 0);
        pull(refresh::beginLoadingMore, 4);
        // Row 1 of the reloaded list is the store with id "2".
        click(home.findViewById(R.id.lv_listview), 1);
        Intent details = next();
        assertEquals(ActivityStoreDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("2", details.getStringExtra("storeId"));
    }

    @Test
    public void scanOpensQrForSignedInUserAndLoginOtherwise() throws Exception {
        home.findViewById(R.id.ll_QRcode).performClick();
        // With no sign-in the QR entry opens login.
        assertEquals(ActivityLogin.class.getName(), next().getComponent().getClassName());
        // signIn sets MyApplication.entityReturn without rebuilding the activity, so the next
        // click must read the sign-in state at click time.
        StandIn.signIn("13940000001", "pass4001");
        home.findViewById(R.id.ll_QRcode).performClick();
        assertEquals(ActivityQrCode.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void loadMoreBeforeTheLocationIsKnownStillStartsAtPageOne() throws Exception {
        BGARefreshLayout refresh = home.findViewById(R.id.rl_refresh);
        String lat = MyApplication.mobileLat;
        // With no latitude, load-more yields no stores. Once the latitude is restored, load-more
        // gives 4, the first page, not a second.
        MyApplication.mobileLat = null;
        pull(refresh::beginLoadingMore, 0);
        MyApplication.mobileLat = lat;
        pull(refresh::beginLoadingMore, 4);

        click(home.findViewById(R.id.lv_listview), 1);
        assertEquals("2", next().getStringExtra("storeId"));
    }

    @Test
    public void withoutNetworkTheSearchBarOpensSearchAndAPullLoadsHomeOnceItIsBack() throws Exception {
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = net.getActiveNetworkInfo();
        // A null active network makes the activity built on the next line start offline.
        shadowOf(net).setActiveNetworkInfo(null);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.home_search).performClick();
        // The search bar still opens the search screen with no network.
        assertEquals(AcivitySearchinFragHome.class.getName(), next().getComponent().getClassName());

        // With the network restored, a refresh alone has to fill the grid with its four
        // categories.
        shadowOf(net).setActiveNetworkInfo(on);
        ((BGARefreshLayout) home.findViewById(R.id.rl_refresh)).beginRefreshing();
        StandIn.waitFor(() -> ((AdapterView<?>) home.findViewById(R.id.dv_gridView)).getCount() == 4);
    }
}
