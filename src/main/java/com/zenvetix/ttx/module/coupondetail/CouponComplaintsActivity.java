/*
 * Collects a free-text complaint about a coupon and submits it as feedback. onCreate reads the
 * coupon and POI ids from the launching intent and sets up the input box with a live
 * remaining-character counter. It wires the title-bar button to validate the text and wrap it,
 * together with those ids, into a JSON string. sendFeedback then posts that string and closes the
 * screen only when the server reports success.
 */
package com.zenvetix.ttx.module.coupondetail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.FeedbackRequest;
import com.zenvetix.ttx.network.protocal.FeedbackResponse;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity to collect user's complaints on the coupon.
 */
public class CouponComplaintsActivity extends CommonActivity {

	/**
	 * Character limit shared by the on-screen counter and the submit-time length check.
	 */
	private static final int MAX_CONTENT_LEN = 140;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.collect_user_need);
		ViewUtil.setScreenTitle(this, "");
		// Each of the three ids falls back to -1 when the extra is absent, and that value is sent
		// to the server as is.
		final long couponId = getIntent().getLongExtra("couponId", -1l);
		final long poiId = getIntent().getLongExtra("poiId", -1l);
		final long tnPoiId =  getIntent().getLongExtra("tnPoiId", -1l);
		final EditText yourSuggestion = (EditText) findViewById(R.id.record_content_input);
		yourSuggestion.setHint(R.string.complaints_coupon_content_hint);
		// Must run after setContentView, because it looks up the counter label and input box in
		// the inflated layout.
		initManualInput(this);

		TextView submitButton = (TextView) findViewById(R.id.title_button);
		submitButton.setText(getResources().getString(R.string.submit));
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reason = yourSuggestion.getEditableText().toString();
				// Text made only of whitespace counts as empty, so a blank complaint never reaches
				// the network.
				if(null == reason || 0 == reason.trim().length()) {
					ViewUtil.showToastMessage(CouponComplaintsActivity.this, R.string.complaints_coupon_empty_tips);
					return;
				}
				
				// The limit applies to the trimmed text, so leading and trailing spaces do not
				// count toward the 140.
				if(reason.trim().length() > MAX_CONTENT_LEN) {
					ViewUtil.showToastMessage(CouponComplaintsActivity.this, R.string.complaints_coupon_tips);
					return;
				}
				
				// The payload has four keys (couponId, poiId, tnPoiId, reason), and reason keeps
				// its untrimmed form.
				Map<String, Object> jsonMapper = new HashMap<String, Object>();
				jsonMapper.put("couponId", couponId);
				jsonMapper.put("poiId", poiId);
				jsonMapper.put("tnPoiId", tnPoiId);
				jsonMapper.put("reason", reason);
				String json = JsonSerializer.getInstance().toJson(jsonMapper);
				// The JSON is sent as the feedback content with type "COUPON" and an empty contact
				// string.
				sendFeedback(json, "COUPON", "");
			}
		});
	}
	
	private void initManualInput(CommonActivity activity) {
		// The label starts at the full limit because the box is empty when the screen opens.
		final TextView lenIndicator = (TextView) findViewById(R.id.comment_content_length_label);
		lenIndicator.setText(String.valueOf(MAX_CONTENT_LEN));
		final EditText edit = (EditText) findViewById(R.id.record_content_input);
		ViewUtil.showSoftKeyboard(activity, edit);
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows how many characters remain: 100 typed characters give 140 - 100 = 40, and
				// the count goes negative once the text is longer than the limit.
				lenIndicator.setText(String.valueOf(MAX_CONTENT_LEN - s.length()));
			}
		});
	}
	
	/**
	 * Shows a loading indicator and hides it when the network callback fires. On success it shows
	 * a toast and finishes the activity. On failure it shows a network error and leaves the screen
	 * open, so the typed text stays for another attempt.
	 */
	protected void sendFeedback(String content, String type, String strContact) {
		showLoading();
		FeedbackRequest request = new FeedbackRequest(content, type, strContact);
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				dismissLoading();
				FeedbackResponse feedbackResponse = new FeedbackResponse(response);
				if (feedbackResponse.isSuccess()) {
					ViewUtil.showToastMessage(CouponComplaintsActivity.this, R.string.complaints_coupon_success);
					finish();
				} else {
					ViewUtil.showNetworkErrorMessage(CouponComplaintsActivity.this);
				}
			}
		});
	}
}
