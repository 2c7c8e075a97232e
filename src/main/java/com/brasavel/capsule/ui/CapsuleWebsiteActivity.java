/*
 * Shows a fixed web page in an embedded WebView with zoom and JavaScript enabled, and drives a
 * progress bar from the page load. The chrome client feeds load progress to the bar and hides it
 * at 100. The view client shows the bar again when a link is followed and hides it when a page
 * finishes.
 */
package com.brasavel.capsule.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.base.MyBaseActivity;

public class CapsuleWebsiteActivity extends MyBaseActivity {
    @ViewInject(R.id.webview)
    private WebView webView;
    @ViewInject(R.id.progressbar)
    private ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ac_capsule_website);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        WebSettings set = webView.getSettings();
        set.setSupportZoom(true);
        set.setBuiltInZoomControls(true);
        set.setDefaultTextEncodingName("UTF-8");
        set.setJavaScriptEnabled(true);
        set.setPluginState(WebSettings.PluginState.ON);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The bar starts visible with a 0-100 range, which matches the progress values
        // WebChromeClient reports.
        pb.setVisibility(View.VISIBLE);
        pb.setMax(100);
        try{
            webView.loadUrl("http://www.company.example");
            webView.setWebViewClient(new myWebViewClient());
            webView.setWebChromeClient(new myWebChromeClient());

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back is the only bound view and defers to onBackPressed, so it behaves like the system back
     * key.
     */
    @OnClick({R.id.back_button})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    private class myWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            pb.setProgress(newProgress);
            // The bar is hidden both here at 100 and in onPageFinished, so whichever of the two
            // callbacks arrives first hides it.
            if(newProgress == 100){
                pb.setVisibility(View.GONE);
            }
            pb.postInvalidate();
            super.onProgressChanged(view, newProgress);
        }
    }

    private class myWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            pb.setVisibility(View.VISIBLE);
            pb.setMax(100);
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(pb.getVisibility() == View.VISIBLE){
                pb.setVisibility(View.GONE);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
            super.onPageStarted(view, url, favicon);
        }
    }
}
