/*
 * Shows the countries with their dialing numbers in an alphabetically grouped list, and returns
 * the number the user taps to the calling activity. onCreate loads the country map, turns each
 * entry into a CountryInfo with a localized name and a sort letter, and sorts the list. It then
 * builds the adapter over that list and hooks the side bar to it. loadCountries must run before
 * setupViews, because the adapter is built from countryList. Touching a letter in the side bar
 * jumps to that letter's first row; tapping a row ends the activity with RESULT_OK and a
 * "country_number" extra.
 */
package com.lannorio.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lannorio.sdk.base.adapter.PageAdapter;
import com.lannorio.sdk.base.entity.CountryInfo;
import com.lannorio.sdk.base.entity.CountryUtils;
import com.lannorio.sdk.base.integration.CountryInfoComparator;
import com.lannorio.sdk.base.integration.LetterIndexer;
import com.lannorio.sdk.base.integration.PinyinHelper;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.notchfit.NotchFitManager;
import com.lannorio.sdk.base.notchfit.args.NotchScreenType;
import com.lannorio.sdk.base.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OasisSdkCountryListActivity extends OasisSdkBaseActivity {

    private List<CountryInfo> countryList;
    private Map<String, String> countryNameMap;
    private TextView dialogTextView;
    private SideBar sideBar;
    ListView countryListView;
    CountryListAdapter adapter;
    private PinyinHelper pinyinHelper;

    private LetterIndexer initialsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oasisgames_sdk_country_list);

        countryNameMap = CountryUtils.getAll();
        loadCountries();
        setupViews();
        bindSideBar();
        NotchFitManager.fitNotch(this, findViewById(R.id.oasisgames_sdk_country_list_notch_content), mToolbar, NotchScreenType.FULL_SCREEN, null);
    }

    private void bindSideBar(){
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The letter's char code is used as the section key. A -1 means no country starts
                // with that letter, so the list stays where it is. The listener expects a
                // non-empty string.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    countryListView.setSelection(position);
                }
            }
        });
    }

    private void setupViews() {
        initializeToolbar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.oasisgames_sdk_common_head_sysback,
                0, null);
        setTitle(getString(R.string.oasisgames_sdk_choice_country));

        dialogTextView = findViewById(R.id.oasisgames_sdk_country_dialog);
        sideBar = findViewById(R.id.oasisgames_sdk_country_sidebar);
        sideBar.setTextView(dialogTextView);
        countryListView = findViewById(R.id.oasisgames_sdk_country_list);
        adapter = new CountryListAdapter(OasisSdkCountryListActivity.this, countryList, 1, null);
        countryListView.setAdapter(adapter);
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent data = new Intent();
                // The clicked position indexes countryList directly, which relies on the rows
                // appearing in the same order as that list.
                data.putExtra("country_number", OasisSdkCountryListActivity.this.countryList.get(position).country_number);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void loadCountries() {
        countryList = new ArrayList<CountryInfo>();
        pinyinHelper = new PinyinHelper();
        initialsHelper = new LetterIndexer();
        String name = null;
        String number = null;
        Iterator<String> it = this.countryNameMap.keySet().iterator();
        while (it.hasNext()) {
            String countryKey = it.next();
            // The string resource name comes from the lower-cased map key, so a key "AB" looks up
            // "oasis_sdk_country_ab".
            int keyId = SdkUtil.getResourceId("com.lannorio.sdk.activity", "string", "oasis_sdk_country_" + countryKey.toLowerCase(Locale.ROOT));
            name = getString(keyId);
            number = this.countryNameMap.get(countryKey);
            String pinyin = pinyinHelper.toPinyin(name);
            CountryInfo countryCodeEntity = new CountryInfo(name, number, pinyin);
            // The sort letter is taken from the pinyin form first, and from the displayed name
            // only when the pinyin gives none.
            String sortLetter = initialsHelper.getSortLetter(pinyin);
            if (sortLetter == null) {
                sortLetter = initialsHelper.getSortLetter(name);
            }
            countryCodeEntity.sortLetters = sortLetter;
            countryList.add(countryCodeEntity);
        }

// 根据a-z进行排序源数据
        CountryInfoComparator pinyinComparator = new CountryInfoComparator();
        // Sorting keeps rows with the same sort letter next to each other. getPositionForSection
        // depends on this to find the first row of each group.
        Collections.sort(this.countryList, pinyinComparator);
    }

    class CountryListAdapter extends PageAdapter<CountryInfo> implements SectionIndexer {

        CountryListAdapter(Activity context, List<CountryInfo> data, int type, LinearLayout linearLayout) {
            super(context, data, type, linearLayout);
        }

        @Override
        public void showLoading() {
            // Every country is loaded before the adapter exists, so there is no loading state to
            // show.
            return;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            CountryInfo countryInfo = getItem(position);
            ViewHolder holder;
            View view;
            // A recycled row already carries its ViewHolder in its tag, so views are inflated and
            // looked up only for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                view = OasisSdkCountryListActivity.this.getLayoutInflater().inflate(R.layout.oasisgames_sdk_country_item, null);
                holder.nameTextView = view.findViewById(R.id.oasisgames_sdk_country_name);
                holder.numberTextView = view.findViewById(R.id.oasisgames_sdk_country_number);
                holder.catalogTextView = view.findViewById(R.id.oasisgames_sdk_country_catalog);
                view.setTag(holder);
            }
            else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // A letter header shows only on the first row of its group. For example, if rows 3 and
            // 4 both have sort letter "B", getPositionForSection('B') returns 3, so row 3 shows
            // "B" and row 4 hides its header.
            int section = getSectionForPosition(position);

            if (position == getPositionForSection(section)) {

                holder.catalogTextView.setVisibility(View.VISIBLE);
                holder.catalogTextView.setText(countryInfo.sortLetters);
            }
            else {
                holder.catalogTextView.setVisibility(View.GONE);
            }

            holder.nameTextView.setText(countryInfo.country_name);
            holder.numberTextView.setText(countryInfo.country_number);
            return view;

        }

        @Override
        public Object[] getSections() {
            // No section labels are given to the ListView; navigating by letter goes through the
            // SideBar instead.
            return null;
        }

        @Override
        public int getPositionForSection(int section) {
            int position;
            // '*' maps to the top of the list
            if (section == 42) {
                position = 0;
            }
            else {

                // A linear scan returns the first row whose upper-cased sort letter matches, which
                // is the group start because the list is sorted. If nothing matches, the result is
                // -1.
                for (int i = 0; i < getCount(); i++) {

                    char firstChar = this.data.get(i).sortLetters.toUpperCase(Locale.CHINESE).charAt(0);
                    if (firstChar == section) {
                        return i;
                    }
                }

                position = -1;
            }
            return position;
        }

        @Override
        public int getSectionForPosition(int position) {
            // The section number is the char code of the row's first sort letter, the same key the
            // side bar passes to getPositionForSection.
            return this.data.get(position).sortLetters.charAt(0);
        }

        class ViewHolder {
            TextView nameTextView;
            TextView numberTextView;
            TextView catalogTextView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears and drops the country list and the name map when the activity is destroyed.
        if (null != countryList) {
            countryList.clear();
            countryList = null;
        }
        if (null != this.countryNameMap) {
            this.countryNameMap.clear();
            this.countryNameMap = null;
        }
    }
}
