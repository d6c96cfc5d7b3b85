/*
 * Adds a footer with a progress bar and an end-of-list image to a ListView, and asks a listener
 * for the next page when scrolling stops with the last row in view. A scroll stop sets isLoading
 * and calls onLoad. The caller then fetches data and calls finishLoad, which clears isLoading and,
 * through setLoadFull, records whether everything is loaded. While isLoading or isLoadFull is
 * true, scroll stops request nothing.
 */
package com.lannorio.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lannorio.sdk.activity.R;

public class LoginHistoryListView extends ListView {
    private LinearLayout footerView; // 加载更多的View
    private ProgressBar loadingProgressBar;// View中的进度条
    private ImageView loadFullImage;// View中到底了的标示
    /**
     * Once true, scroll stops never call onLoad until setLoadFull(false) or finishLoad(false)
     * resets it.
     */
    private boolean isLoadFull = false; // 标记是否已加载完整个数据列表
    /**
     * Keeps a second onLoad from starting while the first is still out; only finishLoad clears it,
     * so each load has to end with finishLoad or no further load is ever requested.
     */
    private boolean isLoading = false; // 判断是否正在加载
    private OnLoadListener onLoadListener; // 监听事件
    private boolean scrollLoadEnabled = true; // 设置是否开启滚动加载，默认开启
    /**
     * Only stored and returned here; nothing reads it when loading.
     */
    private int pageSize = 10; // 设置每次加载项数目

    public LoginHistoryListView(Context context) {
        super(context);
        initView(context);
    }

    public LoginHistoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoginHistoryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 设置滚动的监听器
     *
     * @param loadListener
     */
    public void setOnLoadListener(OnLoadListener loadListener) {
        this.onLoadListener = loadListener;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 初始化按钮
     * 初始化的时候设置OnScrollListener监听器
     */
    private void initView(Context context) {
        // 加载底部布局
        footerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.oasisgames_sdk_login_history_footer, null);
        loadingProgressBar = (ProgressBar) footerView.findViewById(R.id.oasisgames_sdk_login_history_loading);
        loadFullImage = (ImageView) footerView.findViewById(R.id.oasisgames_sdk_login_history_loadfull);
        addFooterView(footerView);
        // Setting a listener makes the footer clickable, so a tap on it is consumed by this empty
        // handler and starts no load.
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                checkLoadMore(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 提供给外部调用，当滚动到底部时加载数据
     */
    public void onLoad() {
        if (onLoadListener != null) {
            onLoadListener.onLoad();
        }
    }

    /**
     * 加载完毕，在获取数据之后调用
     *
     * @param isLoadFull 是否已加载全部
     */
    public void finishLoad(boolean isLoadFull) {
        isLoading = false;
        setLoadFull(isLoadFull);
    }

    private void checkLoadMore(AbsListView view, int scrollState) {
        if (!scrollLoadEnabled) {
            return;
        }
        // Any exception thrown during the check, such as from a list with no adapter set yet, ends
        // it without loading.
        try {
            // Checking only on SCROLL_STATE_IDLE starts at most one load per scroll stop, not one
            // on every scroll frame.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) { // 停止滚动
                // Once a footer is added, getAdapter() returns a wrapping adapter that also counts
                // the footer; with 10 data rows the count is 11, so the check passes only when
                // position 10, the footer, is the last visible row.
                if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) { // 滚动到底部
                    if (!isLoadFull && !isLoading) { // 没有加载完全，并且没有在加载数据
                        // Set before onLoad(), so a listener that calls finishLoad synchronously
                        // clears it again.
                        isLoading = true;
                        onLoad();
                    }
                }
            }
        } catch (Exception e) {
            // 出现异常时直接返回，啥事不干
            return;
        }
    }

    /**
     * 加载完成时的处理
     *
     * @param isLoadFull 是否已加载全部
     */
    public void setLoadFull(boolean isLoadFull) {
        // false shows the spinner and hides the end image, and true does the reverse, so after
        // each call the footer shows exactly one of the two.
        if (!isLoadFull) {
            this.isLoadFull = false;
            loadingProgressBar.setVisibility(View.VISIBLE);
            loadFullImage.setVisibility(View.GONE);
        } else { // 加载全部了
            this.isLoadFull = true;
            loadingProgressBar.setVisibility(View.GONE);
            loadFullImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 监听事件，当拉到底部，加载数据的回调
     */
    public interface OnLoadListener {
        void onLoad();
    }
}
