/*
 * Checks that the store history screen is declared in the manifest, since resolveActivity returns
 * null otherwise, and that its list holds three entries once setup() returns.
 */
package com.platform.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;

import com.platform.R;
import com.platform.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityStoreHistoryTest {
    @BeforeClass
    public static void server() {
        StandIn.start(); // before any app class reads Url
    }

    @Test
    public void isDeclaredAndShowsItsList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityStoreHistory.class);
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        ActivityStoreHistory a = Robolectric.buildActivity(ActivityStoreHistory.class, intent).setup().get();
        // There is no waitFor here: the count must already be three when setup() returns.
        assertEquals(3, ((ListView) a.findViewById(R.id.lv_listview)).getAdapter().getCount());
    }
}
