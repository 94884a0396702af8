/*
 * Process-wide singleton that holds the signed-in Account and the normal and anonymous SSO tokens,
 * and serves the tokens through ISsoTokenProvider. init must run first: it saves the Context,
 * which the load, store, setter and logout paths all use for preferences and app-private files.
 * Tokens come from shared preferences, with same-named files as a fallback. The account is kept as
 * JSON in a file. The instance also listens for the server-changed notification, which logs out
 * and points the service proxy and the static network URLs at the newly configured server.
 */
package com.zenvetix.ttx.util;

import android.content.Context;

import com.zenvetix.ttx.app.IManager;
import com.zenvetix.ttx.app.configuration.ConfigurationManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.framework.identity.ISsoTokenProvider;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.messenger.MessageDownloadChannel;
import com.fenvovel.ttx.serviceproxy.DefaultServiceProxyFactory;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Observable;
import java.util.Observer;

public class ContextManager implements ISsoTokenProvider, Observer, IManager {

	/**
	 * Built eagerly, so the constructor subscribes to server-change notifications when the class
	 * loads, even before init is called.
	 */
	private static ContextManager manager = new ContextManager();

	public static final String ACCOUNT_INFO = "account";
	private static final String SSO_TOKEN = "ssotoken";
	private static final String ANONYMOUS_SSO_TOKEN = "anonymousSsoToken";

	Context context;
	Account account;
	String ssoToken;
	String anonymousSsoToken;

	private ContextManager() {
		TNMessageCenter.defaultMessageCenter().registerObserver(this,
				"ttx.notification.serverchanged");
	}

	public void init(Context context) {
		// The context must be set before initSsoToken, which reads it from the field and not from
		// the parameter.
		this.context = context;
		initAccountInfo(context);
		initSsoToken();
	}

	/**
	 * If the file is missing (load gives null) or decoding fails, account keeps its current value.
	 */
	private void initAccountInfo(Context context) {
		File file = new File(context.getFilesDir(), ACCOUNT_INFO);

		byte[] data = FileHelper.load(file);
		if (data != null) {
			try {
				AccountBean accountBean = JsonSerializer.getInstance().fromJsonString(new String(data, "UTF-8"),
						AccountBean.class);
				account = new Account(accountBean);
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
		}
	}

	private void initSsoToken() {
		ssoToken = SharePreferenceUtil.getString(context, SSO_TOKEN);
		anonymousSsoToken = SharePreferenceUtil.getString(context, ANONYMOUS_SSO_TOKEN);

		// A file of the same name is read only when the preference gives null. Its bytes are
		// decoded with the platform default charset.
		if (ssoToken == null) {
			File file = new File(context.getFilesDir(), SSO_TOKEN);
			byte[] data = FileHelper.load(file);
			if (data != null) {
				ssoToken = new String(data);
			}
		}
		if (anonymousSsoToken == null) {
			File file = new File(context.getFilesDir(), ANONYMOUS_SSO_TOKEN);
			byte[] data = FileHelper.load(file);
			if (data != null) {
				anonymousSsoToken = new String(data);
			}
		}
	}

	public static ContextManager getInstance() {
		return manager;
	}

	public long getCurrentUserId() {
		long userId = 0;
		if (account != null) {
			try {
				// Any exception in this chain, such as missing user info, gives 0, and so does
				// having no account.
				userId = account.getAccountBean().getUserInfo().getUserId();
			} catch (Throwable e) {

			}
		}
		return userId;
	}

	/**
	 * Only the account is written here. Tokens are saved by their setters. Before init this does
	 * nothing.
	 */
	public void store() {
		if (context != null) {
			storeAccountInfo();
		}
	}

	/**
	 * Clears the token in memory and in preferences, then deletes the fallback file so
	 * initSsoToken cannot read it back. The account and the anonymous token are left alone.
	 */
	public void logout() {
		getInstance().setSsoToken(null);
		getInstance().delete();
	}

	private void delete() {
		File file = new File(context.getFilesDir(), SSO_TOKEN);
		if (file.exists())
			file.delete();
	}

	private void storeAccountInfo() {
		File file = new File(context.getFilesDir(), ACCOUNT_INFO);
		// With no account the existing file is kept as it is, not deleted.
		if (account != null) {
			FileHelper.save(file, JsonSerializer.getInstance().toJson(account.getAccountBean()).getBytes());
		}
	}

	public Account getAccount() {
		return account;
	}
	
	public void setAccount(Account act) {
		account = act;
	}

	@Override
	public String getSsoToken() {
		return ssoToken;
	}

	public void setSsoToken(String sso) {
		ssoToken = sso;
		// Writes through to preferences using the context, so init must have run.
		SharePreferenceUtil.setString(context, SSO_TOKEN, sso);
	}

	@Override
	public String getAnonymousSsoToken() {
		return anonymousSsoToken;
	}
	
	public void setAnonymousSsoToken(String anonToken) {
		anonymousSsoToken = anonToken;
		SharePreferenceUtil.setString(context, ANONYMOUS_SSO_TOKEN, anonToken);
	}

	public boolean isNicknameEmpty() {
		// An account must be set before calling this. It is used directly.
		String nickName = account.getAccountBean().getUserInfo().getNickName();
		return (nickName == null) || (nickName.length() == 0);
	}
	
	public boolean isMobilePhoneEmpty() {
		String phoneNumber = account.getAccountBean().getUserInfo().getMobile();
		return (phoneNumber == null) || (phoneNumber.length() == 0);
	}

	@Override
	public void update(Observable observer, Object data) {
		if (data instanceof TNMessageCenter.ITnNotification) {
			TNMessageCenter.ITnNotification notification = (TNMessageCenter.ITnNotification) data;
			// Other notification names and payload types are ignored. The normal and anonymous
			// tokens are cleared before the new server's URLs are read and applied.
			if ("ttx.notification.serverchanged".equals(notification.getName())) {
				// data server is changed. logout
				logout();
				setAnonymousSsoToken(null);
				String appBaseUrl = ConfigurationManager.getInstance().getServer().getAppBaseUrl();
				
				DefaultServiceProxyFactory.getInstance().init(appBaseUrl);
				HttpRequest.APP_BASE_URL = ConfigurationManager.getInstance().getServer().getAppBaseUrl();
				HttpRequest.APP_CLOUD_URL = ConfigurationManager.getInstance().getServer().getCloudServerUrl();
				MessageDownloadChannel.TARGET_URL = ConfigurationManager.getInstance().getServer().getImServerUrl();
			}
		}
	}

	@Override
	public boolean isMemoryReleased() {
		// Reports true only until init supplies a context. clear does not reset the context.
		return (context == null);
	}

	@Override
	public void clear() {
		// Clears memory only. Preferences and files remain, so a later init would load them again.
		account = null;
		ssoToken = null;
		anonymousSsoToken = null;
	}

}
