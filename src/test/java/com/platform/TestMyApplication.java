package com.platform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.platform.okhttp.OkHttpHelper;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric uses this in place of MyApplication (Test + its name). After each test it waits until the app's requests
 * are answered and their callbacks have run, so none runs in the next test against this test's screens.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            Field client = OkHttpHelper.class.getDeclaredField("mHttpClient");
            client.setAccessible(true);
            Dispatcher d = ((OkHttpClient) client.get(OkHttpHelper.getInstance())).dispatcher();
            StandIn.waitFor(() -> d.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
