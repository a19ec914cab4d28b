/*
 * Tests the QR code scanner by passing synthetic camera frames straight to ActivityQrCode.decode.
 * frame() renders a real QR code into a luminance plane and can invert part of it. A readable code
 * for store 3 must open the pay screen for that store and finish the scanner, a damaged code must
 * show the scan error toast, and a frame with no code must show nothing and stay open.
 */
package com.platform.ui.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.platform.MainActivity;
import com.platform.R;
import com.platform.StandIn;
import com.platform.ui.store.ActivityPay;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityQrCodeTest {
    /**
     * Each module is drawn 8 pixels square; a 21-module code plus a 4-module margin on each side
     * is 29 modules, so SIZE is 29 * 8 = 232 pixels.
     */
    private static final int PX = 8, SIZE = (21 + 8) * PX;

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /** A camera frame (its Y plane) showing a store's QR code; damaged = its data modules inverted. */
    private static byte[] frame(String text, boolean damaged) throws Exception {
        // Text this short fits a 21 by 21 code at level L, which the bounds in the loop below rely
        // on.
        ByteMatrix m = Encoder.encode(text, ErrorCorrectionLevel.L).getMatrix();
        byte[] y = new byte[SIZE * SIZE];
        for (int i = 0; i < y.length; i++) {
            // Pixel i lies at row i / SIZE and column i % SIZE; dividing by PX and taking off the
            // margin gives its module, so i = 40 * 232 + 40 maps to module row 1, column 1, while
            // negative values or values of 21 and up fall in the margin.
            int r = i / SIZE / PX - 4, c = i % SIZE / PX - 4;
            // ByteMatrix.get takes x, then y, hence (c, r); the damage flips only modules with
            // both row and column above 8, which leaves all three finder corners intact.
            boolean dark = r >= 0 && c >= 0 && r < 21 && c < 21 && (m.get(c, r) == 1 ^ (damaged && r > 8 && c > 8));
            // Dark modules become 0 and light ones 255 in the Y plane.
            y[i] = (byte) (dark ? 0 : 255);
        }
        return y;
    }

    @Test
    public void scanningAStoresCodeOpensItsBill() throws Exception {
        StandIn.signIn("13960000031", "pass1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_QRcode).performClick();
        ActivityQrCode scan = Robolectric.buildActivity(ActivityQrCode.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The frame is SIZE by SIZE pixels; the started intent is read right after the call, so
        // decoding and the screen change must happen within it.
        scan.decode(frame("3", false), SIZE, SIZE);
        Intent pay = shadowOf(scan).getNextStartedActivity();
        assertEquals(ActivityPay.class.getName(), pay.getComponent().getClassName());
        assertEquals("3", pay.getStringExtra("storeid"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void unreadableCodeShowsTheScanErrorAndAFrameWithoutOneWaits() throws Exception {
        ActivityQrCode scan = Robolectric.buildActivity(ActivityQrCode.class).setup().get();
        // An all-zero plane is uniformly dark and holds no code, so it must raise no toast.
        scan.decode(new byte[SIZE * SIZE], SIZE, SIZE);
        assertEquals(null, ShadowToast.getLatestToast());
        scan.decode(frame("3", true), SIZE, SIZE);
        assertEquals("扫描失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(scan).getNextStartedActivity());
        assertFalse(scan.isFinishing());
    }
}
