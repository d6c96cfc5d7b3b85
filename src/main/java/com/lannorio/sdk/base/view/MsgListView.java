/*
 * Implements pull-to-refresh on a ListView. A header with an arrow, a spinner and two texts is
 * measured, added as the first row and hidden by a negative top padding equal to its height.
 * onTouchEvent tracks how far the finger has moved down since the header row became first visible
 * and drives a four-state machine, and refreshHeaderView redraws the header for each state.
 * Releasing past the header height enters REFRESHING and calls the OnRefreshListener. The caller
 * ends the refresh with onRefreshComplete, which returns to DONE and hides the header again.
 */
package com.lannorio.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannorio.sdk.activity.R;

import java.util.Date;

public class MsgListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Header states; state starts as DONE in init, and each later change is followed by
     * refreshHeaderView.
     */
    private final static int RELEASE_To_REFRESH = 0;
    private final static int PULL_To_REFRESH = 1;
    private final static int REFRESHING = 2;
    private final static int DONE = 3;
    public OnRefreshListener onRefreshListener;
    private LayoutInflater inflater;
    private LinearLayout headView;
    private TextView tipsTextView;
    private TextView lastUpdatedTextView;
    private ImageView arrowImageView;
    private ProgressBar progressBar;
    private RotateAnimation rotateUpAnimation;
    private RotateAnimation rotateDownAnimation;
    /**
     * Set on entering RELEASE_To_REFRESH, so the next return to PULL_To_REFRESH plays the arrow's
     * flip-back animation; cleared by that redraw and on finger up.
     */
    private boolean rotateBack;
    private int state;
    private int headWidth;
    /**
     * Measured height of the header in pixels; the pull distance is compared with it, and the
     * hidden top padding is its negative.
     */
    private int headHeight;
    /**
     * Finger Y when tracking began; every move measures currentY - startY from it.
     */
    private int startY;
    /**
     * Adapter position of the first visible row, kept by onScroll; position 0 is the header, so
     * pulls are tracked only while the header row is at the top.
     */
    private int firstVisibleItem;
    // 手指按下的移动，false为未按下，ture为按下移动
    private boolean touchStarted;

    public MsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MsgListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        state = DONE;
        inflater = LayoutInflater.from(context);
        headView = (LinearLayout) inflater.inflate(R.layout.oasisgames_sdk_common_listview_head, null);
        arrowImageView = (ImageView) headView.findViewById(R.id.oasisgames_sdk_common_listview_head_arrowImageView);
        // 设置显示图片的区域大小,这里不需要大的距离只需要一点的距离
        arrowImageView.setMinimumWidth(50);
        arrowImageView.setMinimumHeight(50);
        progressBar = (ProgressBar) headView.findViewById(R.id.oasisgames_sdk_common_listview_head_progressBar);
        tipsTextView = (TextView) headView.findViewById(R.id.oasisgames_sdk_common_listview_head_tipsTextView);
        lastUpdatedTextView = (TextView) headView
                .findViewById(R.id.oasisgames_sdk_common_listview_head_lastUpdatedTextView);
        // The header is not laid out yet, so it is measured by hand; without this
        // getMeasuredHeight would return 0 and the padding below would not hide it.
        measureView(headView);

        headHeight = headView.getMeasuredHeight();
        headWidth = headView.getMeasuredWidth();
        // A top padding of minus the height, for example -60 for a 60 px header, pushes the whole
        // header above the list's top edge.
        headView.setPadding(0, -1 * headHeight, 0, 0);
        headView.invalidate();
        Log.v("size", "width:" + headWidth + " height:" + headHeight);
        addHeaderView(headView);
        // 设置监听器
        setOnScrollListener(this);

        // 设置箭头的旋转动画
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Both animations pivot on the arrow's centre and last 250 ms; fillAfter keeps the arrow
        // at its end angle until clearAnimation is called.
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(250);
        rotateDownAnimation.setFillAfter(true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press counts as the start of a pull only while the header row is first
                // visible; otherwise startY is set later, by the first move that sees the top.
                if (firstVisibleItem == 0 && !touchStarted) {
                    startY = (int) ev.getY();
                    touchStarted = true;
                    Log.v("abc", "在down时候记录当前位置‘");
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release, a pull short of the header height collapses the header and a pull
                // past it starts the refresh; during REFRESHING a release changes nothing.
                if (state != REFRESHING) {
                    if (state == PULL_To_REFRESH) {
                        state = DONE;
                        refreshHeaderView();
                        Log.v("abc", "由下拉刷新状态，到done状态");
                    }
                    if (state == RELEASE_To_REFRESH) {
                        state = REFRESHING;
                        refreshHeaderView();
                        onRefresh();
                        Log.v("abc", "由松开刷新状态，到done状态");
                    }
                }
                // Reset on every release so the next gesture records a fresh startY.
                touchStarted = false;
                rotateBack = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int currentY = (int) ev.getY();
                // 如果没按下且屏幕位置在顶部
                if (!touchStarted && firstVisibleItem == 0) {
                    Log.v("abc", "在move时候记录下位置");
                    touchStarted = true;
                    startY = currentY;
                }
                // The blocks below run in sequence on the same move, so one event can pass through
                // two states. From DONE with an 80 px pull and a 60 px header, the DONE block
                // moves to PULL_To_REFRESH and the padding block then sets -60 + 80 = 20. The
                // switch to RELEASE_To_REFRESH comes on the next move.
                if (state != REFRESHING && touchStarted) { // 如果不是刷新状态，
                    if (state == RELEASE_To_REFRESH) {
                        // Moving back under the threshold without lifting returns to
                        // PULL_To_REFRESH; at or above the start point the header hides as DONE.
                        if (currentY - startY < headHeight && currentY - startY > 0) {
                            state = PULL_To_REFRESH;
                            refreshHeaderView();
                            Log.v("abc", "由松开刷新状态转变到下拉刷新状态");
                        } else if (currentY - startY <= 0) { // 滚动到头部
                            state = DONE;
                            refreshHeaderView();
                            Log.v("abc", "由松开刷新状态转变到done状态");
                        }
                    }
                    if (state == PULL_To_REFRESH) {
                        if (currentY - startY >= headHeight) { // 当前滑动大于头部的距离松开
                            state = RELEASE_To_REFRESH;
                            rotateBack = true;
                            refreshHeaderView();
                            Log.v("abc", "由done或者下拉刷新状态转变到松开刷新");
                        } else if (currentY - startY <= 0) {
                            state = DONE;
                            refreshHeaderView();
                            Log.v("abc", "由DOne或者下拉刷新状态转变到done状态");
                        }
                    }
                    if (state == DONE) {
                        if (currentY - startY > 0) {
                            state = PULL_To_REFRESH;
                            refreshHeaderView();
                        }
                    }
                    if (state == PULL_To_REFRESH) {
                        // The header slides down with the finger: with a 60 px header, a 30 px
                        // pull gives padding -30, so half the header is in view.
                        headView.setPadding(0, -1 * headHeight + (currentY - startY), 0, 0);
                        headView.invalidate();
                    }
                    if (state == RELEASE_To_REFRESH) {
                        // Same value as above; past the threshold the padding turns positive, so a
                        // 90 px pull gives 30 px of space above the header.
                        headView.setPadding(0, currentY - startY - headHeight, 0, 0);
                        headView.invalidate();
                    }
                }
                break;
            default:
                break;
        }
        // Passing the event on keeps the list's normal scrolling and clicks working alongside the
        // pull tracking.
        return super.onTouchEvent(ev);
    }

    // 刷新头部的状态，设置头部隐藏显示
    private void refreshHeaderView() {
        switch (state) {
            case RELEASE_To_REFRESH: // 松开刷新
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(rotateUpAnimation);
                tipsTextView.setText("松开刷新");
                Log.v("abc", "当前状态，松开刷新");
                break;
            case PULL_To_REFRESH: // 下拉刷新
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                // Only a return from RELEASE_To_REFRESH flips the arrow back; a fresh pull from
                // DONE shows it without animation.
                if (rotateBack) {
                    rotateBack = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(rotateDownAnimation);
                    tipsTextView.setText("下拉刷新");
                } else {
                    tipsTextView.setText("下拉刷新");
                }
                Log.v("abc", "当前状态，下拉刷新");
                break;
            case REFRESHING:// 正在刷新状态
                // A fixed padding of 20 at top and bottom keeps the header fully visible while
                // refreshing, whatever the pull distance was.
                headView.setPadding(0, 20, 0, 20);// 设置头部布局显示区域
                headView.invalidate();
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                tipsTextView.setText("正在刷新...");
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                Log.v("abc", "当前状态,正在刷新...");
                break;
            case DONE:// 刷新完成后的状态
                // Hides the header again with the same negative padding that init used.
                headView.setPadding(0, -1 * headHeight, 0, 0);
                headView.invalidate();
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                tipsTextView.setText("下拉刷新");
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                Log.v("abc", "当前状态，done");
                break;
            default:
                break;
        }
    }

    // 设置下拉刷新监听器
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * 刷新完毕时调用
     */
    public void onRefreshComplete() {
        // Stamps the current time into the header text before hiding it, so the next pull shows
        // when the list was last refreshed.
        state = DONE;
        lastUpdatedTextView.setText("最近更新:" + new Date().toString());
        refreshHeaderView();
    }

    public void startRefreshing() {
        // Shows the refreshing header without a pull and without calling the OnRefreshListener;
        // the caller runs its own load and ends it with onRefreshComplete.
        this.state = REFRESHING;
        lastUpdatedTextView.setText("最近更新:" + new Date().toString());
        refreshHeaderView();
    }

    private void onRefresh() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    // 测量view的尺寸
    private void measureView(View child) {
        // A view inflated with a null parent has no layout params, so full width and wrap-content
        // height are assumed.
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Parent spec 0 means UNSPECIFIED with size 0, so the width is measured with no limit from
        // a parent.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int lpHeight = layoutParams.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; match-parent or wrap-content is measured
        // unconstrained, so the header takes its natural height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
