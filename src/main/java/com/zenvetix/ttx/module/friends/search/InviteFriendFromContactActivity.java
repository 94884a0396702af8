/*
 * Shows the name, email and phone of a contact passed in the "info" bundle, and offers two ways to
 * invite that contact. The email route opens a chooser of email apps with a prefilled
 * recommendation text. The SMS route first sends an invite request for the phone number to the
 * server, then opens the messaging screen with a message taken from server config or, failing
 * that, the local recommendation text.
 */
package com.zenvetix.ttx.module.friends.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.configuration.ConfigurationManager;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.TTXServerConfigManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.InviteFriendRequest;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.util.StringUtil;

public class InviteFriendFromContactActivity extends CommonActivity {
	private String name;

	private TextView friendName;

	private String email;

	private String phoneNum;

	private TextView friendEmail;

	private TextView friendPhone;

	LinearLayout layout_email;

	LinearLayout layout_from_email;

	LinearLayout layout_from_sms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friend_from_contact);
		ViewUtil.setScreenTitle(this, R.string.invite_friend_from_contact);

		// The starting intent must carry the "info" bundle; without it the bundle is null and the
		// getString calls throw.
		Bundle bundle = getIntent().getBundleExtra("info");
		name = bundle.getString("name");
		phoneNum = bundle.getString("mobile");
		email = bundle.getString("email");

		friendName = (TextView) findViewById(R.id.friend_name);
		friendEmail = (TextView) findViewById(R.id.friend_email);
		friendPhone = (TextView) findViewById(R.id.friend_phone);
		friendName.setText(name);
		friendEmail.setText(email);
		friendPhone.setText(phoneNum);

		layout_email = (LinearLayout) findViewById(R.id.layout_email);

		// The email row is made visible only when an email value was passed; otherwise it keeps
		// the layout's default visibility. An empty string still counts as present.
		if (email != null) {
			layout_email.setVisibility(View.VISIBLE);
		}
		layout_from_email = (LinearLayout) findViewById(R.id.layout_invite_by_email);
		layout_from_sms = (LinearLayout) findViewById(R.id.layout_invite_by_sms);

		layout_from_email.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent it = new Intent(Intent.ACTION_SEND);
				// EXTRA_EMAIL expects an array of addresses. The body is the recommend_tip pattern
				// filled with the configured server's website.
				it.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
				String recommondTip = StringUtil.processPattern(getString(R.string.recommend_tip), ConfigurationManager.getInstance().getServer().getWebsite());
				it.putExtra(Intent.EXTRA_TEXT, recommondTip);
				it.setType("text/plain");
				startActivity(Intent.createChooser(it, "Choose Email Client"));

			}

		});

		layout_from_sms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// The server request is started and its result is ignored: the messaging screen
				// opens right away, whatever the request's outcome.
				InviteFriendRequest request = new InviteFriendRequest(phoneNum);

				NetworkTask.execute(request, new IActionListener() {
					@Override
					public void actionFinished(HttpRequest request, HttpResponse response) {

					}
				});

				// This runs from a click listener, which is already on the UI thread, so
				// runOnUiThread runs the block at once.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Uri smsUri = Uri.parse("tel:10086");
						Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
						// The "address" and "sms_body" extras carry the recipient and the message
						// text for the messaging app.
						intent.putExtra("address", phoneNum);

						// server-configured message, falls back to the local recommend tip
						String message = TTXServerConfigManager.getStringValue("key_invite_message");
						// A missing or empty server value falls back to the same recommend_tip
						// text the email route uses.
						if (message == null || message.length() == 0) {
							message = StringUtil.processPattern(getString(R.string.recommend_tip), ConfigurationManager.getInstance().getServer().getWebsite());
						}

						intent.putExtra("sms_body", message);
						intent.setType("vnd.android-dir/mms-sms");
						startActivity(intent);
					}
				});
			}
		});
	}
}
