/*
 * Shows the app's about screen: the installed version name plus a set of link rows, three of which
 * are hidden on creation. onCreate inflates the layout, lets xUtils bind the annotated views and
 * click handler, then fills in the version and hides rows. Taps reach onClick through the @OnClick
 * binding: link rows open WebViewActivity with a "url" and "title" extra, the back button returns,
 * and ll_gfwx opens an in-page dialog through weixinShow.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.ui.widget.MessageDialog;

public class AboutCapsuleActivity extends MyBaseActivity {

    @ViewInject(R.id.version_name)
    private TextView tvVersion;
    
    @ViewInject(R.id.ll_gfwb)
    private LinearLayout ll_weibo;
    
    @ViewInject(R.id.ll_gfwx)
    private LinearLayout ll_wechat;
    
    @ViewInject(R.id.ll_cjwt)
    private LinearLayout ll_faq;
    
    @ViewInject(R.id.v_wb)
    private View v_weibo;
    
    @ViewInject(R.id.v_wx)
    private View v_wechat;
    
    @ViewInject(R.id.v_wt)
    private View v_faq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the base class's onCreate already runs
        // with this layout in place.
        setContentView(R.layout.about_capsule);
        super.onCreate(savedInstanceState);
        // Injection must come after setContentView, since it looks up each annotated id in the
        // current layout to fill the fields and bind onClick.
        ViewUtils.inject(this);
        PackageManager packageManager = getPackageManager();

        PackageInfo packInfo = null;
        try {
            // Flags 0 ask only for basic package data, which is enough for versionName.
            packInfo = packageManager
                    .getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure packInfo stays null and the version label keeps its layout text.
            e.printStackTrace();
        }

        if (packInfo != null) {
            tvVersion.setText("Version " + packInfo.versionName);
        }
        
        // These three rows are hidden, so their onClick cases cannot be reached by a tap while
        // they stay GONE; ll_gfwz and ll_ysxy remain visible.
        ll_weibo.setVisibility(View.GONE);
        ll_wechat.setVisibility(View.GONE);
        ll_faq.setVisibility(View.GONE);
        
        // The v_ views are hidden together with their matching rows.
        v_weibo.setVisibility(View.GONE);
        v_wechat.setVisibility(View.GONE);
        v_faq.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(value = { R.id.back_button,R.id.ll_gfwb
            ,R.id.ll_gfwx,R.id.ll_cjwt,R.id.ll_gfwz,R.id.ll_ysxy })
    public void onClick(View v) {
        // Each case that opens a page builds a fresh Intent, so no extras carry over between taps.
        Intent intent;
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.ll_gfwb:
                intent = new Intent();
                intent.setClass(AboutCapsuleActivity.this, WebViewActivity.class);
                intent.putExtra("url", getString(R.string.about_gfwb_html));
                intent.putExtra("title", getString(R.string.about_gfwb));
                startActivity(intent);
                break;
            case R.id.ll_gfwx:
                weixinShow();
                break;
            case R.id.ll_cjwt:
                intent = new Intent();
                intent.setClass(AboutCapsuleActivity.this, WebViewActivity.class);
                intent.putExtra("url", getString(R.string.about_cjwt_html));
                intent.putExtra("title", getString(R.string.about_cjwt));
                startActivity(intent);
                break;
            case R.id.ll_gfwz:
                intent = new Intent();
                intent.setClass(AboutCapsuleActivity.this, WebViewActivity.class);
                intent.putExtra("url", getString(R.string.about_gfwz_html));
                intent.putExtra("title", getString(R.string.about_gfwz));
                startActivity(intent);
                break;
            // Unlike the other page rows, the address here is a literal rather than a string
            // resource, and the title comes from R.string.install.
            case R.id.ll_ysxy:
                intent = new Intent();
                intent.setClass(AboutCapsuleActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://www.capsule-vendor.example/disclaimer/default.asp");
                intent.putExtra("title", getString(R.string.install));
                startActivity(intent);
                break;

            default:
                break;
        }
    }
    
    private void weixinShow() {
        // Inflating with a null parent means the root's layout params are not applied; the dialog
        // supplies the window.
        View weixinview = LayoutInflater.from(AboutCapsuleActivity.this).inflate(
                R.layout.weixin_dialog, null);
        Button btn_cancel = (Button) weixinview.findViewById(R.id.btn_cancel);
        // The dialog is final so the anonymous cancel listener can dismiss it; the listener is
        // attached after show, which is fine because a tap can only arrive later on the UI thread.
        final MessageDialog dialog = new MessageDialog(AboutCapsuleActivity.this,
                R.style.dw_dialog, weixinview);
        dialog.show();
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
}
