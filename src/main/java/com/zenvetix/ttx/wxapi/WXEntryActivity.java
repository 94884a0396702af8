/*
 * Receives WeChat SDK callbacks: onCreate hands its launch intent to the shared WXAPIHelper with
 * itself as handler. A request just closes it. A response closes it too, after showing a success
 * toast on ERR_OK.
 */
package com.zenvetix.ttx.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.util.ViewUtil;
import com.zenvetix.ttx.util.WXAPIHelper;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements
		IWXAPIEventHandler {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WXAPIHelper.getInstance().handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq baseRequest) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if(resp.errCode ==  BaseResp.ErrCode.ERR_OK) {
			//Send success
			WXAPIHelper.getInstance().handleShareSuccess();
			ViewUtil.showToastMsgWithImage(this, R.string.share_succed, R.drawable.ok_icon, null);
		}
		finish();
		
		// The helper's callback is cleared on every response, not only successful ones.
		WXAPIHelper.getInstance().setWxApiCallback(null);
	}
}
