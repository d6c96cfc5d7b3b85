/*
 * Shows the player's payment history as a list loaded ten orders per page. onCreate shows the wait
 * screen and requests the first page. Each ApiClient answer replaces payHistory and posts a
 * message to HistoryHandler on the main thread. A page with orders creates the HistoryAdapter or
 * adds to it and updates its page count. Every successful or failed load then passes through
 * LOAD_COMPLETED_FAILED, which hides the wait screen and installs an empty adapter if none exists,
 * so the no-data text can show.
 */
package com.lannorio.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.callback.RequestCallback;
import com.lannorio.sdk.base.adapter.HistoryAdapter;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.entity.PayHistoryList;
import com.lannorio.sdk.base.notchfit.NotchFitManager;
import com.lannorio.sdk.base.notchfit.args.NotchProperty;
import com.lannorio.sdk.base.notchfit.args.NotchScreenType;
import com.lannorio.sdk.base.notchfit.callback.NotchReadyCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 支付历史记录页面
 */
public class OasisSdkPayHistoryActivity extends OasisSdkBaseActivity {

    public static final String TAG = OasisSdkPayHistoryActivity.class.getName();
    HistoryHandler handler;
    ListView listView;
    private TextView emptyView;
    /**
     * Holds only the latest response; its page field decides which page loadHistoryPage asks for
     * next.
     */
    private PayHistoryList payHistory;
    /**
     * Null until the first handler message, then created once; later pages are appended to its
     * data.
     */
    private HistoryAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oasisgames_sdk_pay_history);
        handler = new HistoryHandler(this);
        initializeToolbar(R.drawable.oasisgames_sdk_common_head_sysback, 0, null);
        setTitle(R.string.oasisgames_sdk_pcenter_notice_4);
        this.init();
        setWaitScreen(true);
        loadHistoryPage();   //加载列表数据
        // Pads the list on the side of a left or right cutout by the notch size; other cutout
        // locations leave the padding unchanged.
        NotchFitManager.fitNotch(this, findViewById(R.id.oasisgames_sdk_pay_history_nodata), mToolbar, NotchScreenType.FULL_SCREEN, new NotchReadyCallback() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.hasNotch()) {
                    if (notchProperty.getCutOutLocation() == NotchProperty.CutOutLocation.LEFT) {
                        listView.setPadding(notchProperty.getNotchSize(), listView.getPaddingTop(), listView.getPaddingRight(), listView.getPaddingBottom());
                    } else if (notchProperty.getCutOutLocation() == NotchProperty.CutOutLocation.RIGHT) {
                        listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), notchProperty.getNotchSize(), listView.getPaddingBottom());
                    }
                }
            }
        });
    }

    private void init() {
        emptyView = (TextView) findViewById(R.id.oasisgames_sdk_pay_history_nodata);  //无数据提示
        listView = (ListView) findViewById(R.id.oasisgames_sdk_pay_history_list);   //列表
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void loadHistoryPage() {
        // Example: before any response this asks for page 1; after a response for page 2 it asks
        // for page 3. A failed request leaves payHistory unchanged, so the same page is asked for
        // again.
        int page = payHistory != null ? payHistory.page + 1 : 1;
        // The page size 10 must match the 10 the handler uses to decide whether a further page may
        // exist.
        ApiClient.getInstance().getPayHistory(page, 10, new RequestCallback() {
            @Override
            public void success(Object data, String msg, String code) {
                payHistory = (PayHistoryList) data;//新请求到的数据
                handler.sendEmptyMessage(HistoryHandler.LOAD_COMPLETED);
            }

            @Override
            public void exception(Exception e) {
                handler.sendEmptyMessage(HistoryHandler.LOAD_COMPLETED_FAILED);
            }

            @Override
            public void fail(String code, String msg) {
                handler.sendEmptyMessage(HistoryHandler.LOAD_COMPLETED_FAILED);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs only if a response with an order list arrived.
        if (payHistory != null && payHistory.msg != null) {
            payHistory.msg.clear();
            payHistory.msg = null;
            payHistory = null;
        }
    }

    /**
     * Static with a weak reference; messages are dropped once the activity has been collected.
     */
    public static class HistoryHandler extends Handler {
        private static final int LOAD_COMPLETED = 0;        //数据加载完毕
        private static final int LOAD_COMPLETED_FAILED = 3; //数据加载失败
        private static final int RETURN = 1;
        private WeakReference<OasisSdkPayHistoryActivity> mOuter;

        public HistoryHandler(OasisSdkPayHistoryActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OasisSdkPayHistoryActivity activity = mOuter.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case LOAD_COMPLETED:
                    if (activity.payHistory != null && activity.payHistory.msg != null && activity.payHistory.msg.size() > 0) {
                        if (activity.adapter == null) {
                            // The first non-empty page builds the adapter from that response's
                            // list and page number and attaches the no-data view.
                            activity.adapter = new HistoryAdapter(activity, activity.payHistory.msg, activity.payHistory.page, null);
                            activity.listView.setAdapter(activity.adapter);   //填充列表
                            activity.listView.setEmptyView(activity.emptyView);
                        } else {
                            //追加新一页数据
                            activity.adapter.data.addAll(activity.payHistory.msg);
                        }
                        // A full page means the next page may hold more orders.
                        activity.adapter.pages = activity.payHistory.msg.size() < 10 ? activity.payHistory.page : activity.payHistory.page + 1;
                        // Example for pages: page 2 with 10 orders sets pages to 3, while page 2
                        // with 7 orders keeps it at 2.
                        activity.adapter.notifyDataSetChanged();
                    }
                    // Success always continues into LOAD_COMPLETED_FAILED, which hides the wait
                    // screen and, for an empty first page, installs the empty adapter.
                    this.sendEmptyMessage(LOAD_COMPLETED_FAILED);
                    break;
                case LOAD_COMPLETED_FAILED:
                    activity.setWaitScreen(false);//关闭进度 dialog
                    if (activity.adapter == null) {
                        // An empty adapter at page 1 makes setEmptyView show the no-data text;
                        // once any adapter exists this is skipped, so a failed later page keeps
                        // the rows already shown.
                        activity.adapter = new HistoryAdapter(activity, new ArrayList<>(), 1, null);
                        activity.listView.setAdapter(activity.adapter);//填充列表
                        activity.listView.setEmptyView(activity.emptyView);
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;
                case RETURN:
                    // Sets RESULT_OK with no data and closes the page.
                    activity.setResult(Activity.RESULT_OK, null);
                    activity.finish();
                    break;
            }
        }
    }

}
