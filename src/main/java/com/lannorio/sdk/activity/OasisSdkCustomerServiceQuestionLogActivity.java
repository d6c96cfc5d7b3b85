/*
 * Shows and extends the conversation of one customer-service question. loadLog fetches the
 * messages through ApiClient and merges them with the player's messages that are not yet
 * confirmed. The send button and the picture picker append a new message marked sending, and
 * resendMessage uploads it and then marks it ok or failed. logs is the one list the adapter also
 * shows, so each change to it is followed by notifyDataSetChanged.
 */
package com.lannorio.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.http.callback.RequestCallback;
import com.lannorio.sdk.base.adapter.QuestionLogAdapter;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.entity.QuestionInfoLog;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.view.MsgListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题详情页面: the conversation of one question (extras qid, questiontype "new"/"old",
 * questionstatus 1 open / 2 closed). Pulling the list down reloads it; the player sends text and
 * pictures to an open question.
 */
public class OasisSdkCustomerServiceQuestionLogActivity extends OasisSdkBaseActivity {

    /**
     * Request code for the picture picker; onActivityResult ignores any other code.
     */
    static final int REQUEST_PICTURES = 1;
    String qid;
    MsgListView listView;
    EditText contentEdit;
    QuestionLogAdapter adapter;
    /**
     * The adapter holds this same list, so it is changed in place with clear and addAll, never
     * replaced.
     */
    List<QuestionInfoLog> logs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oasisgames_sdk_customer_service_q_details);
        // The navigation icon acts as back; action icon 0 hides the second icon.
        initializeToolbar(R.drawable.oasisgames_sdk_common_head_sysback, 0, null);
        setTitle(R.string.oasisgames_sdk_head_title_customer);
        qid = getIntent().getStringExtra("qid");

        listView = (MsgListView) findViewById(R.id.oasisgames_sdk_customer_service_q_details_list);
        adapter = new QuestionLogAdapter(this, logs, 1, null);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLog();
            }
        });

        contentEdit = (EditText) findViewById(R.id.oasisgames_sdk_customer_service_q_details_edit);
        findViewById(R.id.oasisgames_sdk_customer_service_q_details_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty or only whitespace is not sent.
                String text = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                contentEdit.setText("");
                // Content type "1" is text and "2" a picture; resendMessage picks the upload call
                // by this value.
                QuestionInfoLog item = newMessage("1");
                item.content = text;
                sendMessage(item);
            }
        });
        findViewById(R.id.oasisgames_sdk_customer_service_q_details_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(OasisSdkCustomerServiceQuestionLogActivity.this, OasisSdkPictureListActivity.class), REQUEST_PICTURES);
            }
        });
        // A closed question (status 2) can only be read.
        if (getIntent().getIntExtra("questionstatus", 1) == 2) {
            findViewById(R.id.oasisgames_sdk_customer_service_q_details_input).setVisibility(View.GONE);
        }

        // The wait screen covers only this first load; a pull-down refresh shows the list's own
        // indicator, and loadDone ends both.
        setWaitScreen(true);
        loadLog();
    }

    private void loadLog() {
        ApiClient.getInstance().loadQuestionLog(qid, new RequestCallback() {
            @Override
            public void success(Object result, String desc, String code) {
                // Messages still sending or failed are not on the server yet, so they stay at the
                // end of the list.
                List<QuestionInfoLog> unsent = new ArrayList<>();
                for (QuestionInfoLog log : logs) {
                    // Example: logs [A ok, B failed, C sending] plus 5 messages from the server
                    // becomes those 5 followed by B and C.
                    if (!QuestionInfoLog.status_ok.equals(log.status)) {
                        unsent.add(log);
                    }
                }
                logs.clear();
                // A null result leaves only the unconfirmed messages.
                if (result != null) {
                    logs.addAll((List<QuestionInfoLog>) result);
                }
                logs.addAll(unsent);
                loadDone();
                // Scrolls to the newest message at the end.
                listView.setSelection(adapter.getCount());
            }

            @Override
            public void exception(Exception e) {
                loadDone();
                SdkUtil.showMessageByName(OasisSdkCustomerServiceQuestionLogActivity.this, "oasisgames_sdk_login_notice_autologin_exception");
            }

            @Override
            public void fail(String desc, String code) {
                loadDone();
                SdkUtil.showMessageByName(OasisSdkCustomerServiceQuestionLogActivity.this, "oasisgames_sdk_error_exception");
            }
        });
    }

    /**
     * Shared by all three outcomes, so a failed load also stops the wait screen and the refresh
     * indicator.
     */
    private void loadDone() {
        setWaitScreen(false);
        listView.onRefreshComplete();
        adapter.notifyDataSetChanged();
    }

    private QuestionInfoLog newMessage(String contentType) {
        QuestionInfoLog item = new QuestionInfoLog();
        item.usertype = "1";
        item.content_type = contentType;
        // A message still sending survives every reload until resendMessage marks it ok.
        item.status = QuestionInfoLog.status_sending;
        return item;
    }

    private void sendMessage(QuestionInfoLog item) {
        // The message is shown at the end at once, before the server answers.
        logs.add(item);
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount());
        resendMessage(item);
    }

    /**
     * Sends a message of the player's; the adapter also calls it for a failed one the player taps.
     */
    public void resendMessage(final QuestionInfoLog item) {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void success(Object result, String desc, String code) {
                // Once a message is ok, the next loadLog drops the local copy and relies on the
                // server's list to contain it.
                item.status = QuestionInfoLog.status_ok;
                if ("2".equals(item.content_type)) {
                    // For a picture, the result is the server's address of the upload, kept as
                    // img_url.
                    item.img_url = (String) result;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void exception(Exception e) {
                // A failed message stays in the list across reloads, so the player can send it
                // again.
                item.status = QuestionInfoLog.status_fail;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void fail(String desc, String code) {
                item.status = QuestionInfoLog.status_fail;
                adapter.notifyDataSetChanged();
            }
        };
        // A picture uploads its local file path; text sends its content.
        if ("2".equals(item.content_type)) {
            ApiClient.getInstance().sendQuestionImage(qid, item.local_img_url, callback);
        } else {
            ApiClient.getInstance().sendQuestionText(qid, item.content, callback);
        }
    }

    /**
     * Opens the picture large in the gallery: the local file of a picture sent from here, else its
     * address on the server.
     */
    public void showLargeImage(QuestionInfoLog item) {
        ArrayList<String> data = new ArrayList<>();
        // A picture sent from this screen has local_img_url set and opens from the file; messages
        // loaded from the server fall back to getImg_url.
        data.add(TextUtils.isEmpty(item.local_img_url) ? item.getImg_url() : item.local_img_url);
        startActivity(new Intent(this, OasisSdkPictureGalleryActivity.class).putStringArrayListExtra("data", data));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, an empty result or another request code changes nothing.
        if (requestCode != REQUEST_PICTURES || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Each chosen path becomes its own picture message. The messages are started one after
        // another, and each succeeds or fails on its own.
        for (String path : data.getStringArrayListExtra("pictures")) {
            QuestionInfoLog item = newMessage("2");
            item.local_img_url = path;
            sendMessage(item);
        }
    }
}
