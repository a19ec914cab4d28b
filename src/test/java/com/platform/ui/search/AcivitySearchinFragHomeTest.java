/*
 * Exercises the search screen: hot words, matches listed while typing, the prompt for a word with
 * no stores, result mode when nextType is "2", and the search history kept in MySharedPreferences.
 * open waits for the hot-word tags before a test acts. Reopening the screen with the same intent
 * is how the tests see what history was saved.
 */
package com.platform.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.MainActivity;
import com.platform.R;
import com.platform.StandIn;
import com.platform.entity.EntityStoreList;
import com.platform.ui.store.ActivityStoreList;
import com.platform.widget.MySharedPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AcivitySearchinFragHomeTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static AcivitySearchinFragHome open(Intent intent) throws Exception {
        AcivitySearchinFragHome search = Robolectric.buildActivity(AcivitySearchinFragHome.class, intent).setup().get();
        ViewGroup hot = search.findViewById(R.id.popular_search);
        // Hot words load asynchronously, so their tags filling popular_search marks the screen as
        // ready.
        StandIn.waitFor(() -> hot.getChildCount() > 0);
        return search;
    }

    private static String tag(AcivitySearchinFragHome search, int id, int i) {
        return ((TextView) ((ViewGroup) search.findViewById(id)).getChildAt(i)).getText().toString();
    }

    @Test
    public void typedWordListsStoresAndResultOpensTheStoreKeptInHistory() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.home_search).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        AcivitySearchinFragHome search = open(intent);
        // Five hot words; the history block is hidden because nothing has been searched yet in
        // this test.
        assertEquals(5, ((ViewGroup) search.findViewById(R.id.popular_search)).getChildCount());
        assertEquals("火锅", tag(search, R.id.popular_search, 0));
        assertEquals(View.GONE, search.findViewById(R.id.rlHistory).getVisibility());

        ((EditText) search.findViewById(R.id.edit_search)).setText("火锅");
        ListView list = search.findViewById(R.id.listView);
        // Typing alone starts the lookup, and the match list turns visible once results arrive,
        // three for this word.
        StandIn.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(3, list.getCount());
        // Without nextType, picking a match starts the store list with the store's name in qname
        // rather than returning a result.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals("老码头火锅", next.getStringExtra("qname"));

        ActivityStoreList stores = Robolectric.buildActivity(ActivityStoreList.class, next).setup().get();
        // The list view appears once stores load, and the filtered list holds only store 3.
        StandIn.waitFor(() -> stores.findViewById(R.id.lv_listview) != null);
        ListView found = stores.findViewById(R.id.lv_listview);
        assertEquals("3", ((EntityStoreList.DataBean.PageDataBean) found.getItemAtPosition(0)).getId());
        assertEquals(1, found.getCount());
        ((EditText) search.findViewById(R.id.edit_search)).setText("川味");
        // The second word is searched with the button, so after reopening the history shows it
        // first and the store name picked earlier second, newest first.
        search.findViewById(R.id.ll_search).performClick();

        search = open(intent);
        assertEquals(View.VISIBLE, search.findViewById(R.id.rlHistory).getVisibility());
        assertEquals("川味", tag(search, R.id.recent_search, 0));
        assertEquals("老码头火锅", tag(search, R.id.recent_search, 1));
        // Deleting removes the tags at once, and a fresh screen hides the history, so the deletion
        // was saved.
        search.findViewById(R.id.deleteHistory).performClick();
        assertEquals(0, ((ViewGroup) search.findViewById(R.id.recent_search)).getChildCount());
        assertEquals(View.GONE, open(intent).findViewById(R.id.rlHistory).getVisibility());
    }

    @Test
    public void wordWithoutStoresShowsItsMessageAndHotTagSearchesItsWord() throws Exception {
        // With nextType "2", picking a store returns it to the caller instead of opening another
        // screen.
        AcivitySearchinFragHome search = open(new Intent().putExtra("nextType", "2"));
        EditText word = search.findViewById(R.id.edit_search);
        word.setText("zzz");
        View none = search.findViewById(R.id.ll_searchin_view);
        StandIn.waitFor(() -> none.getVisibility() == View.VISIBLE);
        // A word with no matches shows a row quoting the word, and no toast appears until that row
        // is tapped.
        assertEquals("查找(zzz)", ((TextView) search.findViewById(R.id.tv_name)).getText().toString());
        assertNull(ShadowToast.getLatestToast());
        none.performClick();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("没有相关数据、换个词试试", ShadowToast.getTextOfLatestToast());
        // Clearing the text brings back the default view and hides the no-match row.
        word.setText("");
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_view).getVisibility());
        assertEquals(View.GONE, none.getVisibility());

        ((ViewGroup) search.findViewById(R.id.popular_search)).getChildAt(1).performClick();
        // Tapping the second hot tag fills the box with its word and runs the same lookup as
        // typing.
        assertEquals("茶餐厅", word.getText().toString());
        ListView list = search.findViewById(R.id.listView);
        StandIn.waitFor(() -> list.getVisibility() == View.VISIBLE);
        list.performItemClick(null, 0, 0);
        // Result code 1, with the store's name in frag_name.
        assertEquals(1, shadowOf(search).getResultCode());
        assertEquals("粤香茶餐厅", shadowOf(search).getResultIntent().getStringExtra("frag_name"));
    }

    @Test
    public void searchingTheNewestOfTwentyHistoryWordsKeepsItFirst() throws Exception {
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            // Twenty words are stored as one string, each followed by &.
            words.append("w").append(i).append("&");
        }
        new MySharedPreferences().addHistoryContent(words.toString());
        AcivitySearchinFragHome search = open(new Intent());
        ((EditText) search.findViewById(R.id.edit_search)).setText("w0");
        // Searching a word already in the list must neither duplicate it nor drop another: the
        // reopened list still has 20 tags, with w0 first and w19 last.
        search.findViewById(R.id.ll_search).performClick();

        search = open(new Intent());
        assertEquals(20, ((ViewGroup) search.findViewById(R.id.recent_search)).getChildCount());
        assertEquals("w0", tag(search, R.id.recent_search, 0));
        assertEquals("w19", tag(search, R.id.recent_search, 19));
    }
}
