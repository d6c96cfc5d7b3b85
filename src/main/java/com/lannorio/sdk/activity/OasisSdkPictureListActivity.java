/*
 * Shows a four-column grid of image file paths read from the media store and keeps an ordered list
 * of the ones the user taps. Picture paths are loaded once in onCreate before the adapter is
 * built, and each tap toggles a path in selectedPictures and then refreshes both the grid and the
 * send button. Sending returns the selection to the caller as the activity result and closes the
 * screen.
 */
package com.lannorio.sdk.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lannorio.sdk.base.adapter.GridDividerDecoration;
import com.lannorio.sdk.base.adapter.PictureListAdapter;
import com.lannorio.sdk.base.integration.BitmapUtils;
import com.lannorio.sdk.base.integration.SdkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择页面: lists the device's pictures, newest first; a tap selects or deselects one and the
 * send button hands the selected paths back in the "pictures" extra.
 */
public class OasisSdkPictureListActivity extends OasisSdkBaseActivity {

    /**
     * Used for both the grid's span count and the adapter and divider, so all three agree on the
     * column count.
     */
    static final int COLUMN = 4;
    /**
     * Paths appear in the order they were tapped, with no duplicates, because the click handler
     * toggles rather than appends.
     */
    public ArrayList<String> selectedPictures = new ArrayList<>();
    List<String> pictures = new ArrayList<>();
    PictureListAdapter adapter;
    TextView sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oasisgames_sdk_picture_list);
        initializeToolbar(R.drawable.oasisgames_sdk_common_head_sysback, 0, null);
        setTitle(R.string.oasisgames_sdk_customer_picture_title);
        loadPictures();

        RecyclerView pictureList = (RecyclerView) findViewById(R.id.oasisgames_sdk_pictrue_list);
        pictureList.setLayoutManager(new GridLayoutManager(this, COLUMN));
        pictureList.addItemDecoration(new GridDividerDecoration(this, COLUMN, R.color.oasisgames_sdk_picture_list_divider,
                BitmapUtils.multiplyRounded(4.0F, SdkUtil.getDensity())));
        adapter = new PictureListAdapter(this, pictures, 0, null, COLUMN);
        adapter.setOnItemClickListener(new PictureListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, String url) {
                // List.remove returns false when the path was not selected, so a first tap adds it
                // and a second tap removes it.
                if (!selectedPictures.remove(url)) {
                    selectedPictures.add(url);
                }
                // The whole grid is refreshed rather than one cell, which lets the adapter redraw
                // selection marks anywhere.
                adapter.notifyDataSetChanged();
                updateSendButton();
            }
        });
        pictureList.setAdapter(adapter);

        sendButton = (TextView) findViewById(R.id.oasisgames_sdk_pictrue_list_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result carries the paths in the order they were selected; an empty list
                // cannot be sent because the button is then disabled.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("pictures", selectedPictures));
                finish();
            }
        });
        // Must run after sendButton is assigned, since updateSendButton dereferences it; the
        // initial call shows the disabled button with a count of 0.
        updateSendButton();
    }

    private void loadPictures() {
        // Only the file path column is read, ordered by DATE_ADDED descending so the newest
        // picture fills the first cell.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves pictures empty and the grid blank, without any error.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            pictures.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
        }
        cursor.close();
    }

    private void updateSendButton() {
        // The button is enabled only with at least one selection; its label is formatted with the
        // count, for example 3 after three taps.
        sendButton.setEnabled(!selectedPictures.isEmpty());
        sendButton.setText(getString(R.string.oasisgames_sdk_customer_picture_send, selectedPictures.size()));
    }
}
