/*
 * Shows a page of customer-service questions in a list and reloads it every 30 seconds while the
 * fragment is resumed. An UpdateHandler drives the cycle. Message 0 makes loadQuestions call
 * ApiClient, and QuestionListCallback refills the shared questions list, posts message 1 to run
 * updateView, then posts a delayed 0 for the next load. The loading flag allows one request at a
 * time, and onResume, onPause, onDestroy and the retry button clear the handler queue before a new
 * cycle. The host must be OasisSdkCustomerServiceListFixActivity, which onAttach casts to and
 * later steps use for the wait screen and the page-closed check.
 */
package com.lannorio.sdk.base.entity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.callback.RequestCallback;
import com.lannorio.sdk.activity.OasisSdkCustomerServiceListFixActivity;
import com.lannorio.sdk.activity.OasisSdkCustomerServiceQuestionLogActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.adapter.QuestionListAdapter;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.integration.SdkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class QuestionListFragment extends Fragment {

    public static final String TAG = "QuestionListFragment";

    private OasisSdkCustomerServiceListFixActivity activity;
    LinearLayout emptyLayout;
    TextView retryButton;
    TextView emptyStatus;
    ListView questionList;
    QuestionListAdapter adapter;
    LinearLayout parentLayout;

    /**
     * Only page 1 is ever requested, with this size.
     */
    final int pageSize = 50;
    /**
     * Delay in milliseconds (30 seconds) that every reply waits before posting the next load
     * message.
     */
    final int refreshInterval = 30000;
    /**
     * initAdapter replaces this with the list the adapter holds, and the callback changes that
     * same list in place so notifyDataSetChanged shows the new rows.
     */
    List<QuestionInfo> questions = new ArrayList<>();
    // 当请求未返回时，不允许下一次加载
    boolean loading = false;

    private int loadState = 0;//0 : 显示空列表提示 1： 加载异常，显示重试

    UpdateHandler handler;


    /**
     * The type is kept in the arguments, which Android restores when it re-creates the fragment.
     * It is sent to the API as the list type, picks the log tag (1 gives ing_question, any other
     * value ed_question) and is passed as questionstatus to the detail page.
     */
    public static QuestionListFragment newInstance(int loadingType) {
        Bundle arguments = new Bundle();
        arguments.putInt("loading_type", loadingType);
        QuestionListFragment fragment = new QuestionListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is already set because onAttach runs before onCreate, and the wait screen stays
        // up until the first updateView.
        activity.setWaitScreen(true);
    }

    @Override
    public void onResume() {
        // The handler is reused across pauses, and clearing leftovers keeps a stale delayed reload
        // from running beside the immediate load sent below.
        if (null == handler) {
            handler = new UpdateHandler(this);
        } else {
            handler.removeCallbacksAndMessages(null);
        }

        handler.sendEmptyMessage(0);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Dropping queued messages stops the 30-second chain while hidden; a reply that arrives
        // later still posts messages, but handleMessage ignores its loads until resumed.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    private void loadQuestions() {
        // A call made while a request is in flight is dropped; every callback method clears the
        // flag again.
        if (loading) {
            return;
        }
        loading = true;
        ApiClient.getInstance().loadQuestionList(getArguments().getInt("loading_type"), 1, pageSize, new QuestionListCallback());
    }

    private class QuestionListCallback implements RequestCallback {
        @Override
        public void success(Object obj, String msg, String extra) {
            // Clears the guard before the null check so a null result does not block later loads;
            // that result keeps the list, closes the wait screen and schedules the next refresh.
            loading = false;
            QuestionList info = (QuestionList) obj;
            if (null == info) {
                SdkUtil.logInfo(TAG, "加载数据失败 ");
                handler.sendEmptyMessage(1);
                handler.sendEmptyMessageDelayed(0, refreshInterval);
                return;
            }
            // Clearing and refilling in place, rather than assigning a new list, keeps the adapter
            // reading the same data.
            questions.clear();
            if (info.question_list != null) {
                questions.addAll(info.question_list);
            }
            // The server's page count is stored on the adapter.
            adapter.pages = info.TotalPage;
            // After a good reply an empty list is really empty, so updateView shows the notice
            // instead of the retry button.
            loadState = 0;

            // Message 1 redraws now; the delayed 0 starts the next load 30 seconds later.
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessageDelayed(0, refreshInterval);
        }

        @Override
        public void exception(Exception e) {
            loading = false;
            e.printStackTrace();
            SdkUtil.showMessageByName(activity, "oasisgames_sdk_login_notice_autologin_exception");
            // Marks a request error, so an empty list shows the retry button; rows from an earlier
            // load are kept.
            loadState = 1;
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessageDelayed(0, refreshInterval);
        }

        @Override
        public void fail(String stateCode, String msg) {
            loading = false;
            SdkUtil.showMessageByName(activity, "oasisgames_sdk_error_exception");
            SdkUtil.logInfo("Fragment:" + (getArguments().getInt("loading_type") == 1 ? "ing_question" : "ed_question"),
                    "statusCode:" + stateCode + "msg:" + msg);
            // A server-reported failure shows the plain empty notice, without retry.
            loadState = 0;
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessageDelayed(0, refreshInterval);
        }
    }

    /**
     * Chooses the view from the list and loadState. For example, an exception with no rows gives
     * the exception text and a visible retry button; a failure or an empty success gives notice5
     * and no retry; any rows hide the empty layout and refresh the list.
     */
    private void updateView() {
        activity.setWaitScreen(false);
        if (questions == null || questions.size() == 0) { //无内容显示
            emptyLayout.setVisibility(View.VISIBLE);
            emptyStatus.setVisibility(View.VISIBLE);
            questionList.setVisibility(View.GONE);

            if (loadState == 0) {
                retryButton.setVisibility(View.GONE);
                emptyStatus.setText(R.string.oasisgames_sdk_customer_notice5);
            } else {
                emptyStatus.setText(R.string.oasisgames_sdk_login_notice_autologin_exception);
                retryButton.setVisibility(View.VISIBLE);
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
            emptyStatus.setVisibility(View.GONE);
            questionList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity class.
        this.activity = (OasisSdkCustomerServiceListFixActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.oasisgames_sdk_customer_service_list_meterial_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        questionList = (ListView) view.findViewById(R.id.oasisgames_sdk_customer_service_list_question);
        emptyLayout = (LinearLayout) view.findViewById(R.id.oasisgames_sdk_customer_service_list_empty);
        emptyStatus = (TextView) view.findViewById(R.id.oasisgames_sdk_customer_service_list_empty_status);
        retryButton = (TextView) view.findViewById(R.id.oasisgames_sdk_customer_service_list_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pending reloads are dropped so the immediate load below is not followed by a
                // duplicate.
                if (null != handler) {
                    handler.removeCallbacksAndMessages(null);
                }
                handler.sendEmptyMessage(0);
            }
        });
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // The tapped position maps straight to an adapter item, and the detail page gets
                // its qid, "old" as question type and this list's loading_type as status.
                QuestionInfo info = (QuestionInfo) adapter.getItem(position);
                startActivity(new Intent(activity.getApplicationContext(), OasisSdkCustomerServiceQuestionLogActivity.class)
                        .putExtra("qid", info.qid)
                        .putExtra("questiontype", "old")
                        .putExtra("questionstatus", QuestionListFragment.this.getArguments().getInt("loading_type")));
            }
        });
        initAdapter();
    }

    /**
     * Being static and holding the fragment only weakly, queued messages do not keep a finished
     * fragment in memory; each branch checks mOuter.get() before use.
     */
    static class UpdateHandler extends Handler {
        private WeakReference<QuestionListFragment> mOuter;

        public UpdateHandler(QuestionListFragment fragment) {
            mOuter = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && mOuter.get() != null) {
                // Skips work once the host page reports closed, even if messages are still queued,
                // and while paused, so a reply that came in meanwhile refreshes no more until
                // onResume loads again.
                if (!mOuter.get().activity.isPageClose() && mOuter.get().isResumed()) {
                    SdkUtil.logDebug("handleMessage", "loadQuestionList" + (mOuter.get().getArguments().getInt("loading_type") == 1 ? "ing_question" : "ed_question"));
                    mOuter.get().loadQuestions();
                }
            }
            // A redraw checks only that the page is open, not isResumed, so a reply that lands
            // while paused still updates the views.
            if (msg.what == 1 && mOuter.get() != null) {
                if (!mOuter.get().activity.isPageClose()) {
                    mOuter.get().updateView();
                }
            }
        }
    }

    private void initAdapter() {
        // Any earlier list is replaced by a fresh one that the adapter shares with the callback.
        questions = new ArrayList<>();
        adapter = new QuestionListAdapter(activity, questions, 1, parentLayout);
        questionList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Drops pending loads and redraws before the fragment is destroyed.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
