/*
 * Callbacks for a ZXing scan: the decoded result with an extras bundle, or the failure.
 */
package com.platform.widget;

import android.os.Bundle;

import com.google.zxing.Result;

public interface ScanListener
{
    void scanResult(Result rawResult, Bundle bundle);
    void scanError(Exception e);
}
