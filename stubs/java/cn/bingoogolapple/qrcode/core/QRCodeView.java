// Stand-in for BGAQRCode's cn.bingoogolapple.qrcode.core.QRCodeView: a plain view keeping the
// camera and scanning state. The host delivers a scan by calling the Delegate.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private Delegate delegate;
    private boolean cameraOpen;
    private boolean scanRectShown;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        cameraOpen = true;
    }

    public void stopCamera() {
        spotting = false;
        cameraOpen = false;
    }

    public void showScanRect() {
        scanRectShown = true;
    }

    public void startSpot() {
        spotting = true;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }
}
