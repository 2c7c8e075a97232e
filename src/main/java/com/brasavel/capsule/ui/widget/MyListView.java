package com.brasavel.capsule.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.it.capsule.R;

/**
 * ListView with pull-to-refresh. A hidden header row sits above the items; pulling down while the
 * list is at its top reveals it, and releasing it once fully shown calls the OnRefreshListener.
 * The header stays in its refreshing state until onRefreshComplete. The owner keeps
 * firstItemIndex up to date from its own scroll listener, so the list sets none itself.
 */
public class MyListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** First visible position, written by the owner's scroll listener; pulling works only at 0. */
    public static int firstItemIndex;

    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private LinearLayout headView;
    private ProgressBar headProgress;
    private TextView headText;
    private int headHeight;
    private int state = DONE;
    private boolean pulling;
    private float startY;
    private OnRefreshListener refreshListener;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headView = new LinearLayout(context);
        headView.setGravity(Gravity.CENTER);
        headHeight = (int) (50 * getResources().getDisplayMetrics().density);
        headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headProgress.setVisibility(View.GONE);
        headView.addView(headProgress);
        headText = new TextView(context);
        headText.setPadding(headHeight / 5, 0, 0, 0);
        headText.setGravity(Gravity.CENTER_VERTICAL);
        // A fixed-height row, so a top padding of -headHeight hides the header completely.
        headView.addView(headText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, headHeight));
        addHeaderView(headView, null, false);
        setState(DONE);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void onRefreshComplete() {
        setState(DONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            pulling = firstItemIndex == 0 && state != REFRESHING;
            startY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (!pulling && firstItemIndex == 0 && state != REFRESHING) {
                pulling = true;
                startY = event.getY();
            }
            if (pulling) {
                // The header follows half the finger's travel.
                int shown = (int) ((event.getY() - startY) / 2);
                if (shown > 0) {
                    setState(shown >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                    headView.setPadding(0, shown - headHeight, 0, 0);
                } else if (state != DONE) {
                    setState(DONE);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            pulling = false;
            if (state == RELEASE_TO_REFRESH) {
                setState(REFRESHING);
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            } else if (state == PULL_TO_REFRESH) {
                setState(DONE);
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    private void setState(int newState) {
        state = newState;
        switch (state) {
        case DONE:
            headView.setPadding(0, -headHeight, 0, 0);
            headProgress.setVisibility(View.GONE);
            headText.setText(R.string.widget_pull_to_refresh);
            break;
        case PULL_TO_REFRESH:
            headText.setText(R.string.widget_pull_to_refresh);
            break;
        case RELEASE_TO_REFRESH:
            headText.setText(R.string.widget_release_to_refresh);
            break;
        case REFRESHING:
            headView.setPadding(0, 0, 0, 0);
            headProgress.setVisibility(View.VISIBLE);
            headText.setText(R.string.widget_refreshing);
            break;
        }
    }
}
