package com.platform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.platform.widget.MyGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's example (README): the host's part only. Starts the server stand-in, points the
 * app at it, starts MainActivity, lets its first answers come in and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: " + StandIn.start());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.waitFor(() -> ((MyGridView) activity.findViewById(R.id.dv_gridView)).getCount() > 0);
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }
}
