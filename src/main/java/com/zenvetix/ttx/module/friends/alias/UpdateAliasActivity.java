/*
 * Lets the user change the alias shown for one friend, who arrives as a UserInfo parcelable extra.
 * The field is prefilled with the current alias. The modify button sends an
 * UpdateFriendAliasRequest through NetworkTask while a loading indicator is up. On success the
 * alias is written to the user bean and pushed to TTXMomentsManager. The new alias is then
 * returned to the caller under "alias" with RESULT_OK. On failure a network error is shown and the
 * screen stays open.
 */
package com.zenvetix.ttx.module.friends.alias;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.UpdateFriendAliasRequest;
import com.zenvetix.ttx.network.protocal.UpdateFriendAliasResponse;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.user.UserInfo;

public class UpdateAliasActivity extends CommonActivity {

    EditText aliasField;

    UserInfo user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_alias);
        aliasField = (EditText) findViewById(R.id.alias);
        ViewUtil.setScreenTitle(this, R.string.set_alias_title);

        Bundle bundle = getIntent().getExtras();
        // Without extras or a target user the button gets no listener, so tapping it does nothing.
        if (bundle != null) {
            user = (UserInfo) bundle.getParcelable("extra.friend.manage.targetuser");
            if (user != null) {
                aliasField.setText(user.getUserInfoBean().getAlias());
                findViewById(R.id.modify_button).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Captured at click time and final, so the callback stores exactly the
                        // text that was sent, even if the field is edited during the request.
                        final String alias = aliasField.getText().toString();
                        showLoading();
                        UpdateFriendAliasRequest request = new UpdateFriendAliasRequest(user.getUserInfoBean()
                                .getUserId(), alias);
                        NetworkTask.execute(request, new IActionListener() {

                            @Override
                            public void actionFinished(HttpRequest request, HttpResponse response) {
                                // Dismissed before the result is checked, so the indicator goes
                                // away on success and on failure alike.
                                dismissLoading();
                                UpdateFriendAliasResponse updateFriendAliasResponse = new UpdateFriendAliasResponse(
                                        response);
                                if (updateFriendAliasResponse.isSucceed()) {
                                    // The local bean and the moments cache change only after the
                                    // server confirms, keeping them in step with the server.
                                    user.getUserInfoBean().setAlias(alias);
                                    TTXMomentsManager.getInstance().updateUserInfo(user.getUserInfoBean());
                                    ViewUtil.showToastMessage(UpdateAliasActivity.this, R.string.set_success);
                                    Intent i = new Intent();
                                    Bundle b = new Bundle();
                                    // The caller reads the new alias from this "alias" key in
                                    // onActivityResult.
                                    b.putString("alias", alias);
                                    i.putExtras(b);
                                    setResult(RESULT_OK, i);
                                    finish();
                                } else {
                                    ViewUtil.showNetworkErrorMessage(UpdateAliasActivity.this);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

}
