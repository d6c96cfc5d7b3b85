/*
 * Lists the selectable countries, each with a flag, a localized name and a radio button, and
 * reports a new choice to a LocaleSelectListener. The US row shows a "global" label with a bundled
 * image, while other rows load their flag from country_flag. The current country comes from
 * whichever pay activity hosts the list, or from SdkUtils.getCountry2() otherwise. Binding checks
 * the matching row and records it in selectedPosition; a checked change redraws the previously
 * selected row and calls the listener.
 */
package com.lannorio.sdk.base.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannorio.sdk.activity.OasisSdkPayActivity;
import com.lannorio.sdk.activity.OasisSdkPayGameShopActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.PayInfoList;
import com.lannorio.sdk.base.integration.BitmapUtils;
import com.lannorio.sdk.base.integration.ImageViewLoader;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.integration.SdkUtils;

import java.util.List;
import java.util.Locale;

/**
 * 地区选择适配器
 */
public class LocaleAdapter extends RecyclerView.Adapter<LocaleAdapter.LocaleViewHolder> {

    /**
     * Receives the chosen two-letter code and its adapter position.
     */
    public interface LocaleSelectListener {
        void onLocaleSelected(String countryCode2, int position);
    }

    /**
     * The checked row: the current country's once it is bound, or the one last tapped; -1 before
     * either.
     */
    public int selectedPosition = -1;

    Activity activity;
    List<PayInfoList> data;
    private LocaleSelectListener listener;

    private int itemWidth = 0;
    private int itemHeight = 0;

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public LocaleAdapter(Context context, List<PayInfoList> data) {
        this.activity = (Activity) context;
        this.data = data;

        // The 60 by 40 size, scaled by density, is used both for the bundled thumbnail and for
        // loaded flags.
        itemWidth = BitmapUtils.multiplyRounded(60.0F, SdkUtil.getDensity());
        itemHeight = BitmapUtils.multiplyRounded(40.0F, SdkUtil.getDensity());
    }

    /**
     * 创建并绑定记录控件
     */
    @Override
    public LocaleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.oasisgames_sdk_pay_changelocale_item, parent, false);
        return new LocaleViewHolder(view);
    }

    /**
     * 显示配置
     */
    @Override
    public void onBindViewHolder(final LocaleViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final PayInfoList payInfoList = data.get(position);
        // The US code matches in any case.
        if (payInfoList.country_code2.equalsIgnoreCase("US")) {
            holder.name.setText(activity.getString(R.string.oasisgames_sdk_pay_locale_global));
            Bitmap bitmapDefault = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.oasisgames_sdk_common_global_selected);
            // The bundled image is reduced to itemWidth by itemHeight.
            bitmapDefault = BitmapUtils.extractThumbnail(bitmapDefault, itemWidth, itemHeight);
            holder.flag.setTag(null);
            holder.flag.setImageBitmap(bitmapDefault);
        } else {
            // The name is looked up as a string resource "oasis_sdk_country_" plus the code;
            // Locale.ROOT keeps "ID" as "id" even under a Turkish device locale.
            holder.name.setText(activity.getString(SdkUtil.getResourceId("com.lannorio.sdk.activity", "string", "oasis_sdk_country_" + payInfoList.country_code2.toLowerCase(Locale.ROOT))));
            new ImageViewLoader(holder.flag, itemWidth, itemHeight, payInfoList.country_flag, 0).load();
        }

        // The device country is only the fallback when neither pay activity hosts the list.
        String countryCode2 = SdkUtils.getCountry2();
        if (activity instanceof OasisSdkPayActivity) {
            countryCode2 = ((OasisSdkPayActivity) activity).countryCode;
        } else if (activity instanceof OasisSdkPayGameShopActivity) {
            countryCode2 = ((OasisSdkPayGameShopActivity) activity).countryCode;
        }
        // Binding also updates the selection to the row whose code matches the current country.
        if (countryCode2.equals(payInfoList.country_code2)) {
            selectedPosition = position;
            // selectedPosition is set before checking, so a listener still attached from this
            // holder's earlier bind sees a matching position and does not call back.
            holder.radio.setChecked(true);
        } else {
            holder.radio.setChecked(false);
        }
        // The listener is replaced on every bind so it captures this row's country.
        holder.radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Rechecking the already selected row does nothing.
                    if (selectedPosition != holder.getAdapterPosition()) {
                        // The old row is rebound so its radio is redrawn from the country test.
                        notifyItemChanged(selectedPosition);
                        selectedPosition = holder.getAdapterPosition();
                        listener.onLocaleSelected(payInfoList.country_code2, holder.getAdapterPosition());
                    }
                }
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the row checks the radio, which goes through the same
                // checked-change handler.
                holder.radio.setChecked(true);
            }
        });
    }

    /**
     * 显示条数
     */
    @Override
    public int getItemCount() {
        // A null list shows as an empty list.
        if (data != null) {
            return data.size();
        } else {
            return 0;
        }
    }

    /**
     * 记录控件
     */
    static class LocaleViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView flag;
        TextView name;
        RadioButton radio;

        public LocaleViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.oasisgames_sdk_pay_selectlocale_rv);
            flag = (ImageView) view.findViewById(R.id.oasisgames_sdk_pay_selectlocale_flag);
            name = (TextView) view.findViewById(R.id.oasisgames_sdk_pay_selectlocale_name);
            radio = (RadioButton) view.findViewById(R.id.oasisgames_sdk_pay_selectlocale_radio);
        }
    }

    /**
     * Must be set before the user can check a radio, because the checked-change handler calls it
     * without a null test.
     */
    public void setListener(LocaleSelectListener listener) {
        this.listener = listener;
    }
}
