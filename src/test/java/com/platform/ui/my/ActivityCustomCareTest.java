/*
 * Robolectric tests for the feedback form. A valid submission is sent to StandIn and read back
 * from its feedback endpoint. Each missing or malformed field shows its own toast while the screen
 * stays open. submit fills the three fields and taps submit without waiting, so the success test
 * waits for the screen to finish.
 */
package com.platform.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.platform.R;
import com.platform.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityCustomCareTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private ActivityCustomCare submit(ActivityCustomCare activity, String problem, String name, String phone) {
        ((EditText) activity.findViewById(R.id.problem_content)).setText(problem);
        ((EditText) activity.findViewById(R.id.user_name)).setText(name);
        ((EditText) activity.findViewById(R.id.user_phone)).setText(phone);
        activity.findViewById(R.id.submit).performClick();
        return activity;
    }

    private ActivityCustomCare open() {
        return Robolectric.buildActivity(ActivityCustomCare.class).setup().get();
    }

    @Test
    public void feedbackGoesToTheStandInWhichKeepsIt() throws Exception {
        ActivityCustomCare activity = submit(open(), "找不到发票入口", "小八", "13980000301");
        StandIn.waitFor(activity::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // Called with no form, the endpoint returns the stored feedback as JSON. The check looks
        // for the problem text and the phone side by side.
        assertTrue(StandIn.call("/zt_serve/feedback", null).contains("\"troubleDescribe\":\"找不到发票入口\",\"mobile\":\"13980000301\""));
    }

    @Test
    public void missingOrWrongFieldsShowTheirMessages() {
        // Each case blanks or breaks one field. The last case has a phone number with only ten
        // digits.
        String[][] cases = {{"", "小八", "13980000302", "描述问题为空"}, {"慢", "", "13980000302", "联系人为空"},
                {"慢", "小八", "", "联系方式为空"}, {"慢", "小八", "1398000030", "请输入正确的11位手机号码"}};
        // One screen is reused for all cases, because a failed submit leaves it open.
        ActivityCustomCare activity = open();
        for (String[] c : cases) {
            assertFalse(submit(activity, c[0], c[1], c[2]).isFinishing());
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
    }
}
