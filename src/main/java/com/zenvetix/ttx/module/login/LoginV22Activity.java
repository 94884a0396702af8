/*
 * Shows a two-tab login screen: a ViewPager with a phone page, where the user requests a
 * verification code and then signs up with it, and an email page, where the user signs in with
 * email and password. A CustomizeTabHost24 strip is kept in step with the pager in both
 * directions. Each page's widgets are looked up only when the pager instantiates that page, and
 * those lookups fill the shared fields that the click handlers and callbacks read. Requests go
 * through NetworkTask with IActionListener callbacks. On success the SSO token is stored in
 * ContextManager and CommonSelfProfileCmd runs with an AccountBean; otherwise a toast or error
 * message appears and the loading indicator is dismissed.
 */
package com.zenvetix.ttx.module.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.DeviceInfo;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.CommonSelfProfileCmd;
import com.zenvetix.ttx.module.friends.search.AddrBookManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.EmailRegisterRequest;
import com.zenvetix.ttx.network.protocal.EmailRegisterResponse;
import com.zenvetix.ttx.network.protocal.SendVerifyCodeRequest;
import com.zenvetix.ttx.network.protocal.SendVerifyCodeResponse;
import com.zenvetix.ttx.network.protocal.SignInRequest;
import com.zenvetix.ttx.network.protocal.SignInResponse;
import com.zenvetix.ttx.ui.view.CustomizeTabHost24;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.EditProfileFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.protocol.beans.VerifyCodeResponseBean;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.Map;

public class LoginV22Activity extends CommonActivity {

    /**
     * Page count of both the pager adapter and the tab strip; the two tab indexes below must stay
     * under it.
     */
    private final static int TAB_COUNT = 2;
    private final static int TAB_INDEX_LOGIN_PHONE = 0;
    private final static int TAB_INDEX_LOGIN_EMAIL = 1;
    /**
     * Countdown length in milliseconds: 90000 ms with the 1000 ms tick set when the timer is
     * built, so 90 seconds before a code can be requested again.
     */
    private final static int TOTAL_COUNT_DOWN_TIME = 90000;

    /**
     * This field and the widget fields below stay null until instantiateItem inflates their page,
     * and they are reassigned whenever that page is inflated again.
     */
    private EditText mobilePhone;
    private EditText confirmNumber;
    private EditText email;
    private EditText password;
    private TextView sendConfirmNumber;
    private CustomizeTabHost24 tabManager;
    /**
     * Replaced by a fresh timer each time the phone page is instantiated; it drives the label and
     * the enabled state of sendConfirmNumber.
     */
    private CustomizeTimeCounter timeCounter;
    /**
     * Starts on the phone tab; beforeChange updates it when a tab is tapped, and it sets the
     * initial tab and page.
     */
    private int tabIndex = TAB_INDEX_LOGIN_PHONE;
    /**
     * False means the password starts as plain text; switchPassword applies whichever state is
     * current.
     */
    private boolean isHidePassword = false;
    private ImageView imageview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_v22);
        ViewUtil.setScreenTitle(this, R.string.login_with_phone);
        initScreenView();
    }

    /**
     * Order matters: the adapter and page listener are set first, then tabManager is created. The
     * page listener reads tabManager, so it must exist before any page change is delivered.
     */
    private void initScreenView() {
        final ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public int getCount() {
                return TAB_COUNT;
            }

            // Removes only the page view; the widget fields keep pointing at it until the page is
            // instantiated again.
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(View container, int position) {
                LayoutInflater inflator = LayoutInflater.from(container.getContext());
                View view = null;
                // Positions 0 and 1 are the only ones a count of 2 produces; each case inflates
                // its layout with no parent and binds that page's widgets.
                switch (position) {
                    case TAB_INDEX_LOGIN_PHONE:
                        view = inflator.inflate(R.layout.login_view_phone, null);
                        mobilePhone = (EditText) view.findViewById(R.id.mobile_phone);
                        confirmNumber = (EditText) view.findViewById(R.id.verify_code);
                        sendConfirmNumber = (TextView) view.findViewById(R.id.send_confirm_number_button);
                        // 90000 ms total with 1000 ms ticks, so onTick fires about once per
                        // second.
                        timeCounter = new CustomizeTimeCounter(TOTAL_COUNT_DOWN_TIME, 1000);
                        sendConfirmNumber.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String phone = mobilePhone.getText().toString();
                                // Nothing happens unless EditProfileFlowUtil accepts the phone
                                // number.
                                if (EditProfileFlowUtil
                                        .isMobilePhoneValid(LoginV22Activity.this, phone, "")) {
                                    // The countdown starts and the button is disabled in the same
                                    // click, so no second code can be requested until onFinish
                                    // re-enables the button, or until a status 2 reply cancels the
                                    // timer and re-enables it.
                                    timeCounter.start();
                                    sendVerifyCode(phone);
                                    sendConfirmNumber.setEnabled(false);
                                }
                            }
                        });
                        view.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String phone = mobilePhone.getText().toString();
                                if (EditProfileFlowUtil
                                        .isMobilePhoneValid(LoginV22Activity.this, phone, "")) {
                                    // The phone is checked here; signUp itself rejects an empty
                                    // verification code.
                                    signUp(phone, confirmNumber.getText().toString());
                                }
                            }
                        });
                        break;
                    case TAB_INDEX_LOGIN_EMAIL:
                        view = inflator.inflate(R.layout.login_view_email, null);
                        email = (EditText) view.findViewById(R.id.email);
                        password = (EditText) view.findViewById(R.id.password);
                        imageview = (ImageView) view.findViewById(R.id.switch_password);
                        // Called right after password and imageview are bound, so the new page
                        // shows the current isHidePassword state. Calling it earlier would hit
                        // null fields.
                        switchPassword();
                        imageview.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Each tap flips the flag and then re-applies it; for example, the
                                // initial false becomes true and the text is masked.
                                isHidePassword = !isHidePassword;
                                switchPassword();
                            }
                        });
                        view.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String emailString = email.getText().toString();
                                String pwdString = password.getText().toString();
                                // The email is checked before the password, so an empty email
                                // shows only the no_mail toast. signIn runs only when both fields
                                // are non-empty.
                                if (emailString == null || emailString.length() == 0) {
                                    ViewUtil.showToastMessage(LoginV22Activity.this, R.string.no_mail);
                                } else if (pwdString == null || pwdString.length() == 0) {
                                    ViewUtil.showToastMessage(LoginV22Activity.this, R.string.no_password);
                                } else {
                                    signIn(emailString, pwdString);
                                }
                            }
                        });
                        break;
                }
                ((ViewPager) container).addView(view, 0);
                return view;
            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // A swipe moves the strip's focus and shown tab to the same index as the page.
                tabManager.setCurrentFocusIndex(position);
                tabManager.showTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The strip starts at tabIndex, and the pager is then moved to the same index so the two
        // agree from the start.
        tabManager = CustomizeTabHost24.createTabHost(findViewById(R.id.common_tab_layout), TAB_COUNT, tabIndex);
        tabManager.setTabText(TAB_INDEX_LOGIN_PHONE, R.string.login_phone);
        tabManager.setTabText(TAB_INDEX_LOGIN_EMAIL, R.string.login_email);
        tabManager.showTab(tabIndex);
        pager.setCurrentItem(tabIndex);
        tabManager.setTabSelectListener(new CustomizeTabHost24.TabSelectListener() {

            @Override
            public void beforeChange(int currentIndex, int nextIndex) {
                // A tapped tab moves the pager straight to the new index, with false turning off
                // the scroll animation.
                tabIndex = nextIndex;
                pager.setCurrentItem(tabIndex, false);
            }

            @Override
            public void afterChange(int newSelectIndex) {
            }
        });
    }

    /**
     * true masks the text with PasswordTransformationMethod and shows the hide icon; false clears
     * the transformation so the text is plain and shows the show icon.
     */
    private void switchPassword() {
        if (isHidePassword) {
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imageview.setImageResource(R.drawable.switch_hide_icon);
        } else {
            password.setTransformationMethod(null);
            imageview.setImageResource(R.drawable.switch_show_icon);
        }
        // Puts the cursor back after the last character once the transformation has changed.
        if (password.getText() != null) {
            password.setSelection(password.getText().length());
        }
    }

    private void sendVerifyCode(String phone) {
        SendVerifyCodeRequest request = new SendVerifyCodeRequest(phone, false);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                // The raw HttpResponse is wrapped, then read as a VerifyCodeResponseBean whose
                // status picks the branch.
                SendVerifyCodeResponse sendVerifyCodeResponse = new SendVerifyCodeResponse(response);
                final VerifyCodeResponseBean verifyCodeResponse = sendVerifyCodeResponse.getVerifyCodeResponse();
                // A missing bean or status 0 shows the network error message. The countdown is not
                // cancelled here, so the button stays disabled until the timer finishes.
                if (verifyCodeResponse == null || verifyCodeResponse.getStatus() == 0) {
                    // View changes from this callback are posted with runOnUiThread so they happen
                    // on the main thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismissLoading();
                            ViewUtil.showNetworkErrorMessage(LoginV22Activity.this);
                        }
                    });
                } else if (verifyCodeResponse != null && verifyCodeResponse.getStatus() == 2) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            timeCounter.cancel();
                            sendConfirmNumber.setText(R.string.send_confirm_number);
                            sendConfirmNumber.setEnabled(true);
                            ViewUtil.hideSoftKeyboard(LoginV22Activity.this, confirmNumber);
                            ViewUtil.showToastMessage(LoginV22Activity.this, R.string.duplicate_phone);
                        }
                    });
                }
            }
        });
    }

    /**
     * Registers or logs in by phone: checks the code, shows loading, serializes the device-info
     * map to JSON, and sends an EmailRegisterRequest carrying only the phone, the code and that
     * JSON.
     */
    private void signUp(String mobilePhone, String verifyCode) {
        // A null or empty code shows a toast and returns before showLoading, so no indicator is
        // left on screen.
        if (verifyCode == null || "".equals(verifyCode)) {
            Toast.makeText(this, R.string.verify_code_null_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        Map<String, String> deviceInfo = DeviceInfo.getInstance().getDeviceInfo();
        String deviceJson = JsonSerializer.getInstance().toJson(deviceInfo);
        EmailRegisterRequest signUpRequest = new EmailRegisterRequest(null, mobilePhone, null, verifyCode, null,
                deviceJson);
        NetworkTask.execute(signUpRequest, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                // Any HTTP status other than 200 shows the network error message and then falls
                // through to dismissLoading.
                if (response.getStatus() != 200) {
                    ViewUtil.showNetworkErrorMessage(LoginV22Activity.this);
                } else {
                    EmailRegisterResponse signUpResponse = new EmailRegisterResponse(response);
                    String status = signUpResponse.getMapStatus();
                    // The server status is a string. "0" is a failure; "1" or "7" is treated as
                    // success; any other value goes to showFailMessage, for example "3" is passed
                    // through as is.
                    if ("0".equals(status)) {
                        Toast.makeText(LoginV22Activity.this, R.string.register_failed, Toast.LENGTH_SHORT).show();
                    } else if ("1".equals(status) || "7".equals(status)) {
                        // On success the SSO token from the AccountBean is stored before the
                        // address book load and CommonSelfProfileCmd, both of which come after it.
                        AccountBean accountBean = signUpResponse.getRegisterResponse();
                        ClientLogger.logEvent("EVENT_USER_SIGN_UP_SUCCESS", LoginV22Activity.this);
                        String ssoToken = accountBean.getSsoToken();
                        ContextManager.getInstance().setSsoToken(ssoToken);
                        AddrBookManager.getInstance().load();
                        CommonSelfProfileCmd.execute(LoginV22Activity.this, accountBean);
                        // Returns before dismissLoading, so the loading indicator stays up while
                        // CommonSelfProfileCmd continues the flow.
                        return;
                    } else {
                        EditProfileFlowUtil.showFailMessage(LoginV22Activity.this, status);
                    }
                }
                dismissLoading();
            }
        });
    }

    /**
     * Countdown for the send-code button; it updates sendConfirmNumber on each tick and when the
     * countdown finishes.
     */
    class CustomizeTimeCounter extends CountDownTimer {

        public CustomizeTimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends the button shows the re-send label and is enabled again.
            sendConfirmNumber.setText(R.string.re_send_confirm_number);
            sendConfirmNumber.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds come from integer division, for example 45300 ms left gives 45, shown
            // in brackets after the resend label.
            sendConfirmNumber.setText(getString(R.string.repeat_send_verify_code) + "(" + millisUntilFinished / 1000
                    + getString(R.string.common_time_second) + ")");
        }
    }

    /**
     * Signs in by email: shows loading, sends a SignInRequest with the email, the password and the
     * device JSON, and handles the reply in the callback.
     */
    public void signIn(final String email, String pwd) {
        showLoading();

        Map<String, String> deviceInfo = DeviceInfo.getInstance().getDeviceInfo();
        String deviceJson = JsonSerializer.getInstance().toJson(deviceInfo);
        SignInRequest signInRequest = new SignInRequest(email, pwd, deviceJson);
        NetworkTask.execute(signInRequest, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse httpResponse) {
                if (httpResponse.getStatus() != 200) {
                    ViewUtil.showNetworkErrorMessage(LoginV22Activity.this);
                } else {
                    SignInResponse signInResponse = new SignInResponse(httpResponse);

                    // On success only the SSO token is stored and the AccountBean carries only the
                    // email as account id. That is why email is final: the callback captures it.
                    if (signInResponse.isSuccess()) {
                        ContextManager.getInstance().setSsoToken(signInResponse.getSsoToken());
                        AccountBean accountBean = new AccountBean();
                        accountBean.setAccountId(email);

                        CommonSelfProfileCmd.execute(LoginV22Activity.this, accountBean);
                        // Skips dismissLoading, leaving the indicator up while
                        // CommonSelfProfileCmd runs.
                        return;
                    } else {
                        // Statuses 0, 2 and 3 map to login_failed, account_no_exist and pwd_error;
                        // any other failure status shows nothing but still dismisses loading.
                        int status = signInResponse.getStatus();
                        switch (status) {
                            case 0:
                                ViewUtil.showToastMessage(LoginV22Activity.this, R.string.login_failed);
                                break;
                            case 2:
                                ViewUtil.showToastMessage(LoginV22Activity.this, R.string.account_no_exist);
                                break;
                            case 3:
                                ViewUtil.showToastMessage(LoginV22Activity.this, R.string.pwd_error);
                                break;
                            default:
                                break;
                        }
                    }
                }
                dismissLoading();
            }
        });
    }

}
