/*
 * Tests the personal-info screen: renaming through the nickname dialog, choosing a head photo in
 * the multiple-images selector, and renewing an expired token. rename drives the dialog and
 * profile reads back the stored user through StandIn.call, so the assertions check what the
 * backend holds and not just the UI. The photo test writes a reddish JPEG to external storage,
 * hands the picker's result back by hand, and checks that the served copy is narrower and that the
 * shown pixel is red.
 */
package com.platform.ui.my.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.url.Url;
import com.platform.widget.MySharedPreferences;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /**
     * Builds a fresh screen, opens the nickname dialog, types the name and confirms. Toasts are
     * reset just before the confirm so that waiters see only this rename's toast.
     */
    private static ActivityPersonInfo rename(String name) {
        ActivityPersonInfo activity = Robolectric.buildActivity(ActivityPersonInfo.class).setup().get();
        activity.findViewById(R.id.ll_nickname).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return activity;
    }

    private static String profile() throws Exception {
        // Needs a signed-in user, because a null entityReturn throws here.
        return StandIn.call("/zt_serve/app/getUserReg", "token=" + MyApplication.entityReturn.getData().getTcode());
    }

    /**
     * Native graphics mode makes the Canvas drawing below produce real pixels, which the colour
     * check depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savesNicknameAndUploadsTheSmallerPickedPicture() throws Exception {
        StandIn.signIn("13990000301", "pass9301");
        ActivityPersonInfo activity = rename("小九");
        StandIn.waitFor(() -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(profile().contains("\"nickName\":\"小九\""));

        // 相册里一张偏红的大照片
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/p9.jpg");
        photo.getParentFile().mkdirs();
        // The image is 1600×1200, so a served width under 1600 shows that the upload was reduced.
        BufferedImage image = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        // A fixed seed keeps the noise the same from run to run.
        Random random = new Random(9);
        // Because & binds before |, red is 0xC0 to 0xFF while green and blue stay in 0x00 to 0x0F.
        for (int y = 0; y < 1200; y++) for (int x = 0; x < 1600; x++) image.setRGB(x, y, 0xC00000 | random.nextInt() & 0x3F0F0F);
        ImageIO.write(image, "jpg", photo);

        activity.findViewById(R.id.ll_headphoto).performClick();
        // The picker intent is used both to build the picker and as the request passed to
        // receiveResult.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        ImagesSelectorActivity picker = Robolectric.buildActivity(ImagesSelectorActivity.class, pick).setup().get();
        // The picker's views are reached by position: the first child of the content root, in
        // which child 1 is the list and child 0 is clicked to finish the pick.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        // The photo written above must be the first entry in the picker's list.
        assertEquals(photo.getPath(), list.getAdapter().getItem(0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        root.getChildAt(0).performClick();
        ShadowToast.reset();
        // Robolectric does not pass results between activities on its own, so the picker's result
        // code and intent are delivered to the info screen by hand.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        StandIn.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The profile must store MyApplication.user_image, and the file must be fetchable at
        // Url.fileID followed by that path.
        assertTrue(profile().contains("\"userImg\":\"" + MyApplication.user_image + "\""));
        BufferedImage served = ImageIO.read(new URL(Url.fileID + MyApplication.user_image));
        assertTrue(served.getWidth() < 1600);

        ImageView head = Robolectric.buildActivity(ActivityPersonInfo.class).setup().get().findViewById(R.id.iv_head_photo);
        // The head image loads asynchronously, so the test polls for a TransitionDrawable; layer 1
        // of it is the newly loaded picture.
        StandIn.waitFor(() -> head.getDrawable() instanceof TransitionDrawable);
        Drawable loaded = ((TransitionDrawable) head.getDrawable()).getDrawable(1);
        // Drawing into a 20×20 bitmap and sampling its centre keeps the check independent of the
        // view's own size.
        Bitmap shown = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        loaded.setBounds(0, 0, 20, 20);
        loaded.draw(new Canvas(shown));
        int pixel = shown.getPixel(10, 10);
        assertTrue(Color.red(pixel) > 0x90 && Color.green(pixel) < 0x60); // 偏红：是上传的照片
    }

    @Test
    public void expiredSignInIsRenewedWithTheRememberedPasswordOrSaysSo() throws Exception {
        StandIn.signIn("13990000302", "pass9302");
        // A bad token makes the next request fail as expired. The app must sign in again with the
        // remembered password and retry, which leaves a new token and the saved nickname.
        MyApplication.entityReturn.getData().setTcode("expired");
        rename("续期");
        StandIn.waitFor(() -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals("expired", MyApplication.entityReturn.getData().getTcode());
        assertTrue(profile().contains("续期"));

        MyApplication.entityReturn.getData().setTcode("expired");
        // With no remembered password the token cannot be renewed, so the rename ends with the
        // expiry toast.
        new MySharedPreferences().setUserPassword("");
        rename("不会保存");
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("登录过期，重新登录", ShadowToast.getTextOfLatestToast());
    }
}
