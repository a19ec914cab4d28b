package com.platform;

import org.robolectric.TestLifecycleApplication;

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
            StandIn.settle();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
