/*
 * Lets a user report corrections to a point of interest, or mark it as closed, and submits the
 * report as JSON feedback. onCreate builds the form from a Poi passed as JSON in the launching
 * intent. The current phone numbers, business hours and address appear as read-only rows beside
 * editable fields. Time-picker and district-menu callbacks store the user's choices in string
 * fields, which sendReport later reads along with the edit texts. sendReport posts a
 * FeedbackRequest and, on success, shows a toast and finishes the activity.
 */
package com.zenvetix.ttx.module.poi.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.category.CbdCategory;
import com.zenvetix.ttx.module.common.CommonPopupMenu;
import com.zenvetix.ttx.module.common.CommonPopupMenuItem;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.FeedbackRequest;
import com.zenvetix.ttx.network.protocal.FeedbackResponse;
import com.zenvetix.ttx.ui.RoundBgImageView;
import com.zenvetix.ttx.util.TextUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PoiReportActivity extends CommonActivity {

	private EditText poiName;

	private EditText telephone;

	private TextView startTime;

	private TextView endTime;

	private TextView district;

	private EditText street;

	private CheckBox close;

	/**
	 * Taken from the Poi bean in setupLayout and included in every report, whether or not the
	 * place is marked closed.
	 */
	private long poiId;

	private long tnPoiId;

	// for upload
	private String startTimeStr = "";

	private String endTimeStr = "";

	private String districtStr = "";

	// time text view the picker result is written to
	private TextView datetimeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_report);
		ViewUtil.setScreenTitle(this, R.string.poi_report);

		setupLayout(getIntent());
	}

	private void setupLayout(Intent intent) {
		TextView sendButton = ((TextView) findViewById(R.id.title_button));
		sendButton.setText(R.string.submit);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendReport();
			}
		});

		final LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 1. init view
		String poiJson = getIntent().getStringExtra(
				"extra.detail.poi.bean");
		// The Poi is rebuilt from the JSON string extra; its bean supplies the ids, city, name and
		// icon extras used below.
		final Poi poi = JsonSerializer.getInstance().fromJsonString(poiJson,
				Poi.class);
		poiId = poi.getPoiBean().getId();
		tnPoiId = poi.getPoiBean().getTnPoiId();

		// Districts are loaded for the POI's city once, and the district popup menu reads this
		// list each time it is built.
		final List<CbdCategory> districtList = CategoryManager.getInstance()
				.loadCbdCategory(poi.getPoiBean().getCity());

		// 2. name
		String name = poi.getPoiBean().getName();
		ViewGroup namelayout = (ViewGroup) findViewById(R.id.report_name_layout);
		((TextView) namelayout.findViewById(R.id.poi_icon_textview))
		.setText(name);
		RoundBgImageView image = (RoundBgImageView) namelayout
				.findViewById(R.id.poi_icon);
		Map extra = poi.getPoiBean().getExtra();
		ViewUtil.setupPoiColorIcon(this, image, extra);
		poiName = (EditText) namelayout.findViewById(R.id.edit);

		// 3. phone
		String phone = poi.getPhone();
		// A blank or missing phone is replaced by a placeholder message, which then shows as a
		// single row.
		if (phone == null || phone.trim().length() <= 0) {
			phone = getString(R.string.poi_report_no_business_telephone);
		}
		// Each semicolon-separated number gets its own row, so "123;456" gives two rows. Only the
		// first row shows the phone icon; the others use INVISIBLE, which keeps the icon's space
		// so the text stays aligned.
		String[] phoneList = phone.split(";");
		ViewGroup phoneLayout = (ViewGroup) findViewById(R.id.report_phone_layout);
		ViewGroup layout = (ViewGroup) findViewById(R.id.phone_layout);
		for (int i = 0; i < phoneList.length; i++) {
			View itemView = inflater.inflate(R.layout.poi_detail_phone_time_item, null);
			itemView.findViewById(R.id.arrow_right).setVisibility(View.GONE);
			ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
			if(i == 0){
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.phone_icon);
			} else {
				icon.setVisibility(View.INVISIBLE);
			}
			TextView phoneText = (TextView) itemView.findViewById(R.id.textview);
			phoneText.setText(phoneList[i]);
			itemView.setContentDescription(phoneList[i]);
			layout.addView(itemView);
		}
		telephone = (EditText) phoneLayout.findViewById(R.id.phone_edit);

		// 4. time
		ViewGroup timeLayout = (ViewGroup) findViewById(R.id.report_time_layout);
		layout = (ViewGroup) findViewById(R.id.time_layout);
		String businessTime = poi.getBusinessHour();
		// Business hours are split on semicolons like the phones, and each entry is formatted by
		// TextUtil.bussinessTime before it is shown.
		if (businessTime != null && businessTime.trim().length() > 0) {
			String[] timeList = businessTime.split(";");
			for (int i = 0; i < timeList.length; i++) {
				View itemView = inflater.inflate(R.layout.poi_detail_phone_time_item, null);
				ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
				if(i == 0){
					icon.setVisibility(View.VISIBLE);
					icon.setImageResource(R.drawable.time_icon);
				} else {
					icon.setVisibility(View.INVISIBLE);
				}
				String time = TextUtil.bussinessTime(this, timeList[i]);
				((TextView) itemView.findViewById(R.id.textview)).setText(time);
				itemView.findViewById(R.id.arrow_right).setVisibility(
						View.GONE);
				layout.addView(itemView);
			}
		} else {
			businessTime = getString(R.string.poi_report_no_business_time);
			View itemView = inflater.inflate(R.layout.poi_detail_phone_time_item, null);
			ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.time_icon);
			((TextView) itemView.findViewById(R.id.textview)).setText(businessTime);
			itemView.findViewById(R.id.arrow_right).setVisibility(View.GONE);
			layout.addView(itemView);
		}

		// One picker serves both the open and close rows; onSet compares datetimeView with
		// startTime by identity to decide which upload string to update, and any other row counts
		// as the end time. Changing the text colour marks the row as filled in.
		final DateTimePicker timePicker = new DateTimePicker(this,
				DateTimePicker.TIME_PICKER, new DateTimePicker.OnSetListener() {

			@Override
			public void onSet(String time) {
				datetimeView.setTextColor(getResources().getColor(R.color.font_1));
				datetimeView.setText(time);
				if (datetimeView == startTime) {
					startTimeStr = time;
				} else {
					endTimeStr = time;
				}
			}

		});

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tapped row's textview is the same object stored in startTime or endTime
				// below, which is what makes the identity check in onSet work.
				datetimeView = (TextView) v.findViewById(R.id.textview);
				timePicker.show();
			}

		};

		View start = timeLayout.findViewById(R.id.open_time_layout);
		startTime = (TextView) start.findViewById(R.id.textview);
		start.setOnClickListener(listener);

		// This local variable hides the close field inside this method, so the checkbox below is
		// assigned through this.close.
		View close = timeLayout.findViewById(R.id.close_time_layout);
		endTime = (TextView) close.findViewById(R.id.textview);
		close.setOnClickListener(listener);

		// 5. address
		String address = poi.getAddress();
		if (address == null || address.trim().length() <= 0) {
			address = getString(R.string.poi_report_no_address);
		}
		ViewGroup addrLayout = (ViewGroup) findViewById(R.id.report_address_layout);
		((ImageView) addrLayout.findViewById(R.id.icon)).setImageResource(R.drawable.address_icon);
		((TextView) addrLayout.findViewById(R.id.textview)).setText(address);
		View districtView = addrLayout.findViewById(R.id.district_layout);
		district = (TextView) districtView.findViewById(R.id.textview);
		districtView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu lists districts in list order, with each item's index and code
				// attached, but selecting one keeps only its title in districtStr.
				ViewUtil.startPopupMenu(PoiReportActivity.this, district,
						new CommonPopupMenu.ICommonPopupMenuHandler() {

					@Override
					public Vector<CommonPopupMenuItem> getMenuData(
							int nGroupIndex) {
						Vector<CommonPopupMenuItem> menuItems = new Vector<CommonPopupMenuItem>();
						int n = districtList.size();
						for (int i = 0; i < n; i++) {
							CbdCategory businessCategory = districtList.get(i);
							menuItems.add(new CommonPopupMenuItem(businessCategory
									.getName(), i)
									.setItemCode(businessCategory.getCode()));
						}
						return menuItems;
					}

					@Override
					public void onMenuItemSelected(CommonPopupMenuItem item) {
						district.setTextColor(getResources().getColor(R.color.font_1));
						String name = item.getItemTitle();
						district.setText(name);
						districtStr = name;
					}
				}
						);
			}
		});
		View streetView = addrLayout.findViewById(R.id.street_layout);
		street = (EditText) streetView.findViewById(R.id.edit);

		// 6. close
		layout = (ViewGroup) findViewById(R.id.report_close_layout);
		this.close = (CheckBox) layout.findViewById(R.id.checkbox);
		this.close
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box hides the name, phone, time and address sections; sendReport
				// then sends only the ids and the close flag.
				if (isChecked) {
					findViewById(R.id.report_name_layout).setVisibility(View.GONE);
					findViewById(R.id.report_phone_layout).setVisibility(View.GONE);
					findViewById(R.id.report_time_layout).setVisibility(View.GONE);
					findViewById(R.id.report_address_layout).setVisibility(View.GONE);
				} else {
					findViewById(R.id.report_name_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.report_phone_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.report_time_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.report_address_layout).setVisibility(View.VISIBLE);
				}

			}
		});

	}

	private void sendReport() {
		boolean isClose = this.close.isChecked();
		String name = poiName.getText().toString();
		String tel = telephone.getText().toString();
		String st = street.getText().toString();
		// When the place is not marked closed, at least one of name, phone, street, start time or
		// end time must be non-blank. A chosen district alone does not count, so picking only a
		// district shows the prompt instead of sending.
		if (!isClose
				&& name.trim().length() == 0 && tel.trim().length() == 0
				&& st.trim().length() == 0 && startTimeStr.trim().length() == 0
				&& endTimeStr.trim().length() == 0) {
			ViewUtil.showToastMessage(PoiReportActivity.this, R.string.poi_report_input_info);
		} else {
			showLoading();
			// Keys are plain strings that the serializer writes as a flat JSON object; the detail
			// fields are added only for a report that is not a closure.
			Map jsonMapper = new HashMap();
			jsonMapper.put("id", poiId);
			jsonMapper.put("tnPoiId", tnPoiId);
			jsonMapper.put("close", isClose);
			if (!isClose) {
				jsonMapper.put("name", name);
				jsonMapper.put("tel", tel);
				jsonMapper.put("startTime", startTimeStr);
				jsonMapper.put("endTime", endTimeStr);
				jsonMapper.put("district", districtStr);
				jsonMapper.put("street", st);
			}
			String json = JsonSerializer.getInstance().toJson(jsonMapper);
			FeedbackRequest request = new FeedbackRequest(json, "POI", "");
			// The request runs through NetworkTask, and the loading indicator shown above is
			// dismissed when the callback fires.
			NetworkTask.execute(request, new IActionListener() {

				@Override
				public void actionFinished(HttpRequest request,
						HttpResponse response) {
					dismissLoading();
					final FeedbackResponse feedbackResponse = new FeedbackResponse(
							response);
					// Success shows a toast and closes the screen; any other result shows the
					// network error message and leaves the form filled in so it can be sent again.
					if(feedbackResponse.isSuccess()){
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(PoiReportActivity.this,
										getString(R.string.poi_report_send_success), Toast.LENGTH_SHORT).show();
								finish();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								ViewUtil.showNetworkErrorMessage(PoiReportActivity.this);
							}
						});
					}
				}
			});
		}

	}
}
