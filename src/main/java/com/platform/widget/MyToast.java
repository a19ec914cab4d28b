/*
 * Constructing this immediately shows the text as a long toast; nothing is kept.
 */
package com.platform.widget;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
    public MyToast(Context context, String content) {
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
        toast.show();
    }
}
