/*
 * Shows a customer-service screen with two tabbed pages of question lists, one for open questions
 * and one for closed ones, plus a button to start a new question. onCreate builds the pages and
 * their adapter first, then finds the views, then binds the pager to the tab strip. Pressing the
 * button fetches the question types from the server if none are cached yet, and stores them in
 * questionTypes for the type dialog. Picking a type asks the server to create a question, then
 * opens the question log screen with the new id. Each request raises the wait screen, and each of
 * its callbacks lowers it.
 */
package com.lannorio.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.http.callback.RequestCallback;
import com.lannorio.sdk.base.adapter.QuestionPagerAdapter;
import com.lannorio.sdk.base.adapter.QuestionTypeAdapter;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.entity.QuestionListFragment;
import com.lannorio.sdk.base.entity.QuestionType;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.notchfit.NotchFitManager;
import com.lannorio.sdk.base.notchfit.args.NotchScreenType;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds on the SDK base activity, whose toolbar setup, wait screen and page-closed check are used
 * below.
 */
public class OasisSdkCustomerServiceListFixActivity extends OasisSdkBaseActivity {

    TabLayout tabLayout;
    ViewPager pager;
    FloatingActionButton editFab;
    List<String> notices;
    QuestionPagerAdapter pagerAdapter;
    ArrayList<QuestionListFragment> fragments;
    List<QuestionType> questionTypes;
    /**
     * The last type dialog shown, kept so that onResume and the row click can dismiss it; it stays
     * null until a dialog first opens.
     */
    AlertDialog dialog;
    /**
     * These type codes pick which question list each pager page shows: open questions, then closed
     * ones. Pages are created in this order.
     */
    final int typeOpen = 1;
    final int typeClosed = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.oasisgames_sdk_customer_service_list);
        // initPager must run before the setAdapter call below, since it creates pagerAdapter;
        // initViews must run before it too, since it finds pager and tabLayout.
        this.initPager();
        this.initViews();
        pager.setAdapter(pagerAdapter);
        // The true argument lets the tabs refresh their titles when the adapter's data changes.
        tabLayout.setupWithViewPager(pager, true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A type dialog still showing when the screen comes back to the front is closed, so the
        // user starts again from the list.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    private void initViews() {
        this.initializeToolbar(R.drawable.oasisgames_sdk_common_head_sysback, 0, null);
        this.setTitle(R.string.oasisgames_sdk_head_title_customer);

        tabLayout = (TabLayout) findViewById(R.id.oasisgames_sdk_customer_service_list_func_tab);
        pager = (ViewPager) findViewById(R.id.oasisgames_sdk_customer_service_list_pager);
        editFab = (FloatingActionButton) findViewById(R.id.oasisgames_sdk_customer_service_list_edit_fab);
        editFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFabClick();
            }
        });

        pager.setOffscreenPageLimit(0);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // NOTCH SCREEN
        ArrayList<View> affectedViewList = new ArrayList<>();
        affectedViewList.add(findViewById(R.id.oasisgames_sdk_customer_service_list_func_tab));
        affectedViewList.add(findViewById(R.id.oasisgames_sdk_customer_service_list_pager));
        affectedViewList.add(findViewById(R.id.oasisgames_sdk_customer_service_list_edit_fab));
        // The tab strip, pager and button are passed with the toolbar to the notch helper in
        // full-screen mode, so these views can be fitted around a display cutout.
        NotchFitManager.fitNotch(this, affectedViewList, mToolbar, NotchScreenType.FULL_SCREEN, null);
        // END OF NOTCH SCREEN
    }

    private void initPager() {
        // notices and fragments are passed side by side to the pager adapter: index 0 in each
        // belongs to the open page and index 1 to the closed page.
        notices = new ArrayList<>();
        notices.add(getString(R.string.oasisgames_sdk_customer_notice1));
        notices.add(getString(R.string.oasisgames_sdk_customer_notice2));
        this.fragments = new ArrayList<>();
        fragments.add(QuestionListFragment.newInstance(typeOpen));
        fragments.add(QuestionListFragment.newInstance(typeClosed));
        pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(),
                notices, fragments);
    }

    private void onFabClick() {
        // Reuses the cached types when there are any. Otherwise it fetches them, and
        // QuestionTypesCallback opens the dialog once they arrive. An empty cached list counts as
        // missing, so it is fetched again.
        if (questionTypes != null && questionTypes.size() > 0)
            showTypeDialog();
        else {
            setWaitScreen(true);
            ApiClient.getInstance().getQuestionTypes(new QuestionTypesCallback());
        }
    }

    private void showTypeDialog() {
        // Checked again because the fetch callback also calls this with whatever the server
        // returned; a null or empty list shows a toast instead of a dialog.
        if (questionTypes != null && questionTypes.size() > 0) {

            LinearLayout titleLayout = (LinearLayout) View.inflate(this, R.layout.oasisgames_sdk_customer_service_type_item_title, null);
            RelativeLayout contentLayout = (RelativeLayout) View.inflate(this, R.layout.oasisgames_sdk_common_dialog_list, null);
            ListView dialogList = (ListView) contentLayout.findViewById(R.id.oasisgames_sdk_common_dialog_list_content);
            // The open type code is passed to the type adapter as well as to the first page's
            // fragment.
            dialogList.setAdapter(new QuestionTypeAdapter(this, questionTypes, typeOpen, null));
            dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int idx, long id) {
                    // The dialog closes before the create request starts. The clicked row index is
                    // used as the index into questionTypes, so the adapter must list types in that
                    // same order.
                    setWaitScreen(true);
                    dialog.dismiss();
                    ApiClient.getInstance().createQuestion(questionTypes.get(idx).id, new NewQuestionCallback());
                }
            });

            dialog = new AlertDialog.Builder(this).setView(contentLayout).setCustomTitle(titleLayout)
                    .show();
            dialog.show();
        } else SdkUtil.showToast(this, getString(R.string.oasisgames_sdk_customer_notice14));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears and drops the page lists and cached types so they are released along with the
        // activity.
        if (notices != null) {
            notices.clear();
            notices = null;
        }
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        if (questionTypes != null) {
            questionTypes.clear();
            questionTypes = null;
        }
    }


    private class QuestionTypesCallback implements RequestCallback {

        @Override
        public void success(Object result, String desc, String code) {
            // The result is cast to a type list without a check, and it replaces any earlier
            // cache, so later taps reuse it without a new request.
            questionTypes = (List<QuestionType>) result;
            // A screen closed while the request ran gets no dialog.
            if (!isPageClose()) showTypeDialog();
            // The wait screen is lowered whether or not the dialog was shown.
            setWaitScreen(false);
        }

        @Override
        public void exception(Exception e) {
            setWaitScreen(false);
            // A request exception gets a different message resource than a server-reported failure
            // in fail below. Both paths only lower the wait screen and report, leaving the cache
            // unchanged.
            SdkUtil.showMessageByName(OasisSdkCustomerServiceListFixActivity.this, "oasisgames_sdk_login_notice_autologin_exception");
        }

        @Override
        public void fail(String desc, String code) {
            setWaitScreen(false);
            SdkUtil.showMessageByName(OasisSdkCustomerServiceListFixActivity.this, "oasisgames_sdk_error_exception");
        }
    }

    private class NewQuestionCallback implements RequestCallback {

        @Override
        public void success(Object result, String desc, String code) {
            setWaitScreen(false);
            // The server result is taken as the new question's id string, and the questiontype
            // extra tells the log screen that this is a new question.
            startActivity(new Intent(getApplicationContext(), OasisSdkCustomerServiceQuestionLogActivity.class)
                    .putExtra("qid", (String) result)
                    .putExtra("questiontype", "new"));
        }

        @Override
        public void exception(Exception e) {
            setWaitScreen(false);
            SdkUtil.showMessageByName(OasisSdkCustomerServiceListFixActivity.this, "oasisgames_sdk_login_notice_autologin_exception");
        }

        @Override
        public void fail(String desc, String code) {
            setWaitScreen(false);
            SdkUtil.showMessageByName(OasisSdkCustomerServiceListFixActivity.this, "oasisgames_sdk_error_exception");
        }
    }
}
