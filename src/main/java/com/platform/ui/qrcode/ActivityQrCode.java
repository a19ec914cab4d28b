/*
 * Scans QR codes from the camera preview. The camera is opened in onResume and released in
 * onPause. Preview starts once both camera and surface exist, so whichever of onResume or
 * surfaceCreated comes second starts it. Each frame is decoded with ZXing, and a found code opens
 * ActivityPay with its text as "storeid".
 */
package com.platform.ui.qrcode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.ui.store.ActivityPay;
import com.platform.widget.MyToast;
import com.platform.widget.ScanListener;

import java.io.IOException;

/*扫描商家二维码，识别出店铺id后去付款*/
public class ActivityQrCode extends BaseActivity implements ScanListener, SurfaceHolder.Callback {
    private SurfaceView sv_preview; // 相机预览
    private LinearLayout ll_back;
    private Camera camera;
    /**
     * Set and cleared by the SurfaceHolder callbacks, so onResume knows whether it can start
     * preview right away.
     */
    private boolean hasSurface = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        MyApplication.getInstance().addActivity(this);
        sv_preview = (SurfaceView) findViewById(R.id.sv_preview);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        sv_preview.getHolder().addCallback(this);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a device with no camera, nothing is opened and no message is shown.
        if (Camera.getNumberOfCameras() > 0) {
            try {
                // If opening fails, scanError is called and no preview callback is installed.
                camera = Camera.open();
            } catch (RuntimeException e) {
                scanError(e);
                return;
            }
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Frames can still arrive after scanResult calls finish; this check stops them
                    // from launching another ActivityPay.
                    if (!isFinishing()) {
                        Camera.Size size = camera.getParameters().getPreviewSize();
                        decode(data, size.width, size.height);
                    }
                }
            });
            if (hasSurface) {
                startPreview(sv_preview.getHolder());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is removed before stopPreview and release so no frame reaches a
            // released camera. Nulling camera keeps surfaceCreated from using it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            scanError(e);
        }
    }

    /**
     * 识别一帧预览数据(YUV)，识别出二维码则回调scanResult
     */
    public void decode(byte[] data, int width, int height) {
        // The first width*height bytes are read as luminance, matching the Y plane of the camera's
        // default NV21 preview format, and the whole frame is used as the crop.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            scanResult(result, null);
        } catch (NotFoundException e) {
            // 本帧没有二维码，等下一帧
        } catch (ReaderException e) {
            // ChecksumException and FormatException land here, so a code that is seen but
            // unreadable shows the toast on each such frame.
            scanError(e); // 有二维码但无法识别
        }
    }

    @Override
    public void scanResult(Result rawResult, Bundle bundle) {
        Intent intent = new Intent(this, ActivityPay.class);
        intent.putExtra("storeid", rawResult.getText()); // 二维码内容为店铺id
        startActivity(intent);
        finish();
    }

    @Override
    public void scanError(Exception e) {
        new MyToast(this, "扫描失败，请重试");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Preview is not stopped here; onPause handles the camera, and a later surfaceCreated
        // restarts preview if the camera is still open.
        hasSurface = false;
    }
}
