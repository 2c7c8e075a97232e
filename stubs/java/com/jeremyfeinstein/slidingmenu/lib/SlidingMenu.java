// Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu:
// a view holding the menu behind and the content above; one of them shows at a time.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private boolean slidingEnabled = true;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffsetRes;
    private int shadowWidthRes;
    private boolean fadeEnabled = true;
    private float behindScrollScale;
    private float fadeDegree;
    private CanvasTransformer behindCanvasTransformer;
    private CanvasTransformer aboveCanvasTransformer;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind);
        addView(above);
        showContent();
    }

    public void setContent(int layoutResId) {
        setContent(LayoutInflater.from(getContext()).inflate(layoutResId, null));
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, null));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    /**
     * Visibility swaps at once and the content is hidden, while the library slides the content
     * aside to uncover the menu.
     */
    public void showMenu() {
        behind.setVisibility(View.VISIBLE);
        above.setVisibility(View.GONE);
    }

    public void showContent() {
        behind.setVisibility(View.GONE);
        above.setVisibility(View.VISIBLE);
    }

    public boolean isMenuShowing() {
        return behind.getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * This is only stored, as are the touch, offset, shadow, fade, scroll and canvas transformer
     * settings here, and nothing reads them; the library applies them.
     */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffsetRes = resId;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidthRes = resId;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setBackgroundImage(int drawableResId) {
        setBackgroundResource(drawableResId);
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        behindCanvasTransformer = transformer;
    }

    public void setAboveCanvasTransformer(CanvasTransformer transformer) {
        aboveCanvasTransformer = transformer;
    }
}
