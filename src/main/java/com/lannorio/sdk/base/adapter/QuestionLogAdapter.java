/*
 * Binds the rows of one customer-service question conversation into a paged list. Each
 * QuestionInfoLog becomes a centred notice row, a left-side bubble (usertype "2") or a right-side
 * bubble (usertype "1"), and each bubble holds either text or an image. createItemView inflates
 * one shared row layout that contains all three areas, toggles which one is visible, and reuses
 * row views through QuestionLogViewHolder. Images come from a local file decoded in place or from
 * a remote URL fetched by loadImage, and both paths pass through roundBitmap to cap the size and
 * round the corners. Image taps and taps on a failed send status call back into the hosting
 * activity, which is why the constructor casts the context to that activity type.
 */
package com.lannorio.sdk.base.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.lannorio.sdk.activity.OasisSdkCustomerServiceQuestionLogActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.QuestionInfoLog;
import com.lannorio.sdk.base.integration.BitmapUtils;
import com.lannorio.sdk.base.integration.DateFormatter;
import com.lannorio.sdk.base.integration.SdkGlobals;
import com.lannorio.sdk.base.integration.SdkUtil;

import java.util.List;

/***
 * @desc	:	问题详情适配器
 * 
 */
public class QuestionLogAdapter extends PageAdapter<QuestionInfoLog> {
	View noticeView, rightView, leftView;
	/**
	 * Image taps and resends are routed to this activity, so the adapter must be built with that
	 * exact activity type or the constructor's cast throws ClassCastException.
	 */
	OasisSdkCustomerServiceQuestionLogActivity activity;

	public QuestionLogAdapter(Activity context, List<QuestionInfoLog> list, int limit, LinearLayout listViewLayout) {
		super(context, list, limit, listViewLayout, R.layout.oasisgames_sdk_common_listview_foot_more, 0);
		activity = (OasisSdkCustomerServiceQuestionLogActivity) context;
		noticeView = activity.getLayoutInflater().inflate(R.layout.oasisgames_sdk_customer_service_q_details_item_notice, null);
		rightView = activity.getLayoutInflater().inflate(R.layout.oasisgames_sdk_customer_service_q_details_item_right, null);
		leftView = activity.getLayoutInflater().inflate(R.layout.oasisgames_sdk_customer_service_q_details_item_left, null);
	}

	/**
	 * The annotation covers setTextIsSelectable, which is only reached behind an SDK_INT check for
	 * Honeycomb and above.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View createItemView(int position, View convertView, ViewGroup parent) {
		QuestionLogViewHolder holder = null;
		final QuestionInfoLog item = this.getItem(position);

		// Row views are recycled, so every branch below must reset the visibility of the areas and
		// views it does not use. The holder stored in the tag saves repeating the findViewById
		// lookups.
		if (convertView == null) {
			holder = new QuestionLogViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.oasisgames_sdk_customer_service_q_details_item, null);
			holder.noticeLayout = convertView.findViewById(R.id.oasisgames_sdk_customer_service_q_details_item_notice);
			holder.leftLayout = convertView.findViewById(R.id.oasisgames_sdk_customer_service_q_details_item_left);
			holder.rightLayout = convertView.findViewById(R.id.oasisgames_sdk_customer_service_q_details_item_right);

			holder.noticeTitle = (TextView) convertView.findViewById(R.id.oasisgames_sdk_customer_service_q_details_item_notice_title);
			holder.leftWord = (TextView) convertView.findViewById(R.id.oasisgames_sdk_customer_service_q_details_item_content_word_left);
			holder.leftImage = (ImageView) convertView.findViewById(R.id.oasisgames_sdk_customer_service_q_details_item_content_image_local_left);
			holder.rightWord = (TextView) convertView.findViewById(R.id.oasisgames_sdk_customer_service_q_details_item_content_word_right);
			holder.rightImage = (ImageView) convertView.findViewById(R.id.oasisgames_sdk_customer_service_q_details_item_content_image_local_right);
			holder.leftStatus = (LinearLayout) convertView.findViewById(R.id.oasisgames_sdk_customer_service_q_details_item_content_status_left);
			holder.rightStatus = (LinearLayout) convertView.findViewById(R.id.oasisgames_sdk_customer_service_q_details_item_content_status_right);

			convertView.setTag(holder);
		} else {
			holder = (QuestionLogViewHolder) convertView.getTag();
		}

		// content_type "-1" / "0": notice row
		if ("-1".equals(item.content_type) || "0".equals(item.content_type)) {
			holder.noticeLayout.setVisibility(View.VISIBLE);
			holder.leftLayout.setVisibility(View.GONE);
			holder.rightLayout.setVisibility(View.GONE);

			// A "-1" notice gets the filled notice background with white text, while a "0" notice
			// sits on a transparent background with grey text.
			if ("-1".equals(item.content_type)) {
				holder.noticeTitle.setBackgroundResource(R.drawable.oasisgames_sdk_customer_details_notice_bg);
				holder.noticeTitle.setTextColor(Color.parseColor("#FFFFFF"));
			} else {
				holder.noticeTitle.setBackgroundResource(R.color.transparent_background);
				holder.noticeTitle.setTextColor(Color.parseColor("#757575"));
			}

			// Content starting with the marker is shown as plain text with the marker stripped.
			// Any other notice content must be a whole number: it is parsed and multiplied by 1000
			// before formatting, so "90" becomes 90000. Non-numeric text here makes Long.valueOf
			// throw NumberFormatException.
			if (item.content.startsWith("CUSTOMERNOTICETAGCLOSED")) {
				String strNotice = item.content.substring("CUSTOMERNOTICETAGCLOSED".length());
				holder.noticeTitle.setText(strNotice);
			} else {
				Long timestamp = Long.valueOf(item.content);
				holder.noticeTitle.setText(DateFormatter.formatDateTime(activity, Long.valueOf(timestamp * 1000)));

			}

			return convertView;
		}
		// usertype "2": left side
		if ("2".equals(item.usertype)) {
			holder.noticeLayout.setVisibility(View.GONE);
			holder.leftLayout.setVisibility(View.VISIBLE);
			holder.rightLayout.setVisibility(View.GONE);

			// content_type "1": text, "2": image
			if ("1".equals(item.content_type)) {
				holder.leftWord.setText(item.content);
				// Long-click together with selectable text lets the user copy the message text.
				holder.leftWord.setLongClickable(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// 设置可复制文字
					holder.leftWord.setTextIsSelectable(true);
				}
				holder.leftWord.setVisibility(View.VISIBLE);
				holder.leftImage.setVisibility(View.GONE);
			}
			if ("2".equals(item.content_type)) {
				holder.leftWord.setVisibility(View.GONE);
				holder.leftImage.setVisibility(View.VISIBLE);
				// The old image and tag are cleared before binding. This stops a recycled view
				// from showing the previous row's picture, and it makes a still-pending remote
				// load for that picture fail loadImage's tag check.
				holder.leftImage.setImageDrawable(null);
				holder.leftImage.setTag(null);
				// A local path ending in a jpg, jpeg or png extension, all lower case or all upper
				// case, takes priority. Otherwise only an http: or https: URL is fetched, and any
				// other value leaves the image empty.
				if (item.local_img_url != null && !item.local_img_url.isEmpty() && (item.local_img_url.endsWith(".jpg") || item.local_img_url.endsWith(".jpeg") || item.local_img_url.endsWith(".JPG") || item.local_img_url.endsWith(".JPEG") || item.local_img_url.endsWith(".png") || item.local_img_url.endsWith(".PNG"))) {
					// The local file is decoded synchronously during binding, using the same
					// density-scaled 200 and 13 values that roundBitmap uses for its size cap and
					// corner radius.
					Bitmap bitmap = BitmapUtils.loadProcessedBitmap(item.local_img_url, BitmapUtils.multiplyRounded(200, SdkUtil.getDensity()), BitmapUtils.multiplyRounded(200, SdkUtil.getDensity()), true,
							BitmapUtils.multiplyRounded(13, SdkUtil.getDensity()));
					if (bitmap != null) {
						holder.leftImage.setImageBitmap(roundBitmap(bitmap, null, BitmapUtils.multiplyRounded(13,SdkUtil.getDensity())));
						holder.leftImage.postInvalidate();
						bitmap.recycle();
					}
				} else {
					if (item.getImg_url() != null && !item.getImg_url().isEmpty() && (item.getImg_url().startsWith("http:") || item.getImg_url().startsWith("https:"))) {

						// The response may arrive after this view has been recycled for another
						// row; loadImage then drops it.
						loadImage(activity, item.getImg_url(), holder.leftImage);
					}
				}
				// The listener is set again on every bind so it captures this row's item rather
				// than the item of whichever row last used the view.
				holder.leftImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.showLargeImage(item);
					}
				});
			}

		}

		// usertype "1": right side
		if ("1".equals(item.usertype)) {
			holder.noticeLayout.setVisibility(View.GONE);
			holder.leftLayout.setVisibility(View.GONE);
			holder.rightLayout.setVisibility(View.VISIBLE);

			if ("1".equals(item.content_type)) {
				holder.rightWord.setText(item.content);
				holder.rightWord.setLongClickable(true);
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// 设置可复制文字
					holder.rightWord.setTextIsSelectable(true);
				}
				holder.rightWord.setVisibility(View.VISIBLE);
				holder.rightImage.setVisibility(View.GONE);

			}

			// Image handling on the right side follows the same local-file-then-URL order as the
			// left side.
			if ("2".equals(item.content_type)) {
				holder.rightWord.setVisibility(View.GONE);
				holder.rightImage.setVisibility(View.VISIBLE);
				holder.rightImage.setImageDrawable(null);
				holder.rightImage.setTag(null);
				if (item.local_img_url != null && !item.local_img_url.isEmpty() && (item.local_img_url.endsWith(".jpg") || item.local_img_url.endsWith(".jpeg") || item.local_img_url.endsWith(".JPG") || item.local_img_url.endsWith(".JPEG") || item.local_img_url.endsWith(".png") || item.local_img_url.endsWith(".PNG"))) {
					Bitmap bitmap = BitmapUtils.loadProcessedBitmap(item.local_img_url, BitmapUtils.multiplyRounded(200, SdkUtil.getDensity()), BitmapUtils.multiplyRounded(200, SdkUtil.getDensity()), true, BitmapUtils.multiplyRounded(13, SdkUtil.getDensity()));
					if (bitmap != null) {
						holder.rightImage.setImageBitmap(roundBitmap(bitmap, null, BitmapUtils.multiplyRounded(13, SdkUtil.getDensity())));
						holder.rightImage.postInvalidate();
						bitmap.recycle();
					}
				} else {
					if (item.getImg_url() != null && !item.getImg_url().isEmpty() && (item.getImg_url().startsWith("http:") || item.getImg_url().startsWith("https:"))) {
						loadImage(activity, item.getImg_url(), holder.rightImage);
					}
				}

				// 网络图片查看大图
				holder.rightImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.showLargeImage(item);
					}
				});
			}

			// 发送状态
			if (QuestionInfoLog.status_ok.equals(item.status)) {

				// A sent message hides the status area with INVISIBLE rather than GONE, so the
				// bubble keeps the same position as messages that are still unsent.
				holder.rightStatus.setVisibility(View.INVISIBLE);

			} else {

				holder.rightStatus.setVisibility(View.VISIBLE);

				// In the failed state, child 0 shows the resend background and child 1 is hidden.
				// The status layout must hold at least these two children in this order.
				if (QuestionInfoLog.status_fail.equals(item.status)) {
					holder.rightStatus.getChildAt(1).setVisibility(View.GONE);
					holder.rightStatus.getChildAt(0).setVisibility(View.VISIBLE);
					holder.rightStatus.getChildAt(0).setBackgroundResource(R.drawable.oasisgames_sdk_customer_send_status);
					holder.rightStatus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The item is marked as sending and the children are swapped before
							// resendMessage is called. The row therefore shows the sending state
							// at once, and a later rebind of this item keeps that state.
							item.status = QuestionInfoLog.status_sending;
							((LinearLayout) v).getChildAt(1).setVisibility(View.VISIBLE);
							((LinearLayout) v).getChildAt(0).setVisibility(View.GONE);

							activity.resendMessage(item);// 重发

						}
					});
				}

				// The sending state shows child 1 and hides child 0, which is the same state the
				// resend click switches to.
				if (QuestionInfoLog.status_sending.equals(item.status)) {
					holder.rightStatus.getChildAt(1).setVisibility(View.VISIBLE);
					holder.rightStatus.getChildAt(0).setVisibility(View.GONE);
				}
			}

		}

		return convertView;
	}

	@Override
	public void showLoading() {

	}

	/**
	 * Loads a remote image through the shared request queue and sets it on the view when it
	 * arrives, unless the view has been bound to another picture since (its tag holds the URL).
	 * Failures are ignored, so the view stays empty.
	 */
	private void loadImage(Activity activity, final String url, final ImageView imageView) {
		// The tag is set before the request is queued, so the response check compares against this
		// URL until the view is bound to something else.
		imageView.setTag(url);
		// The decoded image is capped at the screen's pixel width and height and uses ARGB_8888.
		// The result is still passed through roundBitmap before display.
		ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				if (bitmap != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(roundBitmap(bitmap, imageView, BitmapUtils.multiplyRounded(13, SdkUtil.getDensity())));
					imageView.postInvalidate();
					bitmap.recycle();
				}
			}
		}, activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});

		SdkGlobals.getRequestQueue().add(imageRequest);
	}

	/**
	 * Caps the longer side at a density-scaled 200 (call it S), keeps the aspect ratio, then
	 * rounds the corners by roundSize. With S = 400, an 800×600 bitmap becomes 400×300
	 * (400*600/800), and a 300×900 bitmap becomes 133×400 through integer division. A 300×200
	 * bitmap is only rounded, not scaled.
	 */
	private Bitmap roundBitmap(Bitmap bitmap, ImageView imageView, int roundSize) {
		int bitmapSize = BitmapUtils.multiplyRounded(200, SdkUtil.getDensity());
		if (bitmap.getWidth() > bitmapSize || bitmap.getHeight() > bitmapSize) {
			if (bitmap.getWidth() > bitmap.getHeight()) {
				int width = bitmapSize;
				int height = bitmapSize * bitmap.getHeight() / bitmap.getWidth();

				bitmap = BitmapUtils.toRoundedBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true), width, height, roundSize);
			} else {
				int width = bitmapSize * bitmap.getWidth() / bitmap.getHeight();
				int height = bitmapSize;

				bitmap = BitmapUtils.toRoundedBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true), width, height, roundSize);
			}

		} else {
			bitmap = BitmapUtils.toRoundedBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), roundSize);
		}
		return bitmap;
	}

	/** 列表项缓存View类 **/
	static class QuestionLogViewHolder {
		/**
		 * Each row view holds all three areas at once, and createItemView picks which of them is
		 * visible.
		 */
		View noticeLayout, leftLayout, rightLayout;
		TextView noticeTitle, leftWord, rightWord;
		ImageView leftImage, rightImage;
		/**
		 * Only rightStatus is used during binding; its first two children are the failed view and
		 * the sending view.
		 */
		LinearLayout leftStatus, rightStatus;
	}
}
