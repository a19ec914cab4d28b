/*
 * Loads an image URI at a reduced size, and writes a bitmap out as a JPEG temp file.
 */
package com.platform.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageOptimized {
    /**
     * 按目标宽高缩小读取图片
     */
    public static Bitmap decodeUri(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, so no pixels are allocated. That pass uses up
        // the stream, which is why the URI is opened a second time.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving still leaves both sides at or above the
        // maximum. For example, a 4000x3000 image with a 1000x750 maximum ends with a sample size
        // of 4.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * 质量压缩为 JPEG 临时文件，返回文件路径
     */
    public static String compressImage(Bitmap bitmap) throws IOException {
        File file = File.createTempFile("img", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written at quality 80. The file stays in the temp directory and is not deleted here.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getPath();
    }
}
