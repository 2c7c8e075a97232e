/*
 * Shows a web page whose address and title come from the intent extras "url" and "title", with a
 * back button that closes the screen. A progress bar tracks loading. It is shown when loading
 * starts or a link is followed, updated from the chrome client's progress, and hidden at 100 or
 * when the page finishes.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.it.capsule.R;

/**
 * 加载web页面
 * 
 */
public class WebViewActivity extends Activity {

	private WebView webview;
	private ProgressBar pb;
	private TextView tv_titile;
	String url="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview);
		// Requires extras. The same bundle supplies "title" in findViewId.
		url = getIntent().getExtras().getString("url");
		findViewId();
		
		init();
	}

	private void findViewId() {
		webview = (WebView) findViewById(R.id.webview);
		pb = (ProgressBar) findViewById(R.id.progressbar);
		tv_titile = (TextView) findViewById(R.id.tv_titile);
		tv_titile.setText(getIntent().getExtras().getString("title"));
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		WebSettings set = webview.getSettings();
		// 支持脚本
		set.setJavaScriptEnabled(true);
		// 支持缩放
		set.setSupportZoom(true);
		// 设置插件可用
		set.setPluginState(WebSettings.PluginState.ON);
		// 设置字体大小
		set.setTextSize(WebSettings.TextSize.NORMAL);
		// 设置排版方式
		set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		pb.setVisibility(View.VISIBLE);
		pb.setMax(100);
		// 加载网页
		webview.loadUrl(url);
		// 监听网页
		webview.setWebViewClient(new myWebViewClient());
		// Progress updates go to the bar through this client, while the view client hides it on
		// finish.
		webview.setWebChromeClient(new myWebChromeClient());
	}

	/**
	 * 监听网页加载情况
	 * 
	 */
	private class myWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// 结束
			if (pb.getVisibility() == View.VISIBLE) {
				pb.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// 开始
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 重定向
			pb.setVisibility(View.VISIBLE);
			pb.setMax(100);
			// The default returns false, so the WebView loads the followed link itself and the bar
			// tracks it.
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	/**
	 * 监听网页加载进度
	 * 
	 */
	private class myWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 网页加载的进度
			pb.setProgress(newProgress);
			// Hides the bar at 100 even before onPageFinished. Whichever comes first hides it, and
			// the other finds it already gone.
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			}
			// Requests a redraw so the new progress shows.
			pb.postInvalidate();
			super.onProgressChanged(view, newProgress);
		}
	}

}
