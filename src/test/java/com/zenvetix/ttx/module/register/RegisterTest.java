/*
 * Walks through registering as the register link opens it: by email, with refusals for a short
 * password or a taken email or nickname, by phone with the server's SMS code, then the gender and
 * photo screen, and the agreement page. Each test starts from openRegister, fills fields, taps
 * done and reads the new account from the server by the id the app then holds as the current user.
 * The photo test plays the picker and the cropper by feeding results for their launched intents,
 * and the agreement test fetches the page from the server's base URL.
 */
package com.zenvetix.ttx.module.register;

import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.profile.Screens;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.FileHelper;
import com.zenvetix.ttx.util.PhotoUtil;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.server.Store;

/** Register by email or phone, finish registering with gender and photo, the agreement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Shuts the app down after every test, so each one starts again from openRegister.
     */
    @After
    public void endApp() {
        Screens.endApp();
    }

    @Test
    public void theRegisterLinkOpensRegisteringByEmailWhichMakesTheAccount() {
        Activity register = openRegister();
        // The email form is used only after its tab is tapped and the screen laid out.
        Screens.click(register, register.getString(R.string.register_email));
        Screens.layout(register);
        ((EditText) register.findViewById(R.id.email_name)).setText("neo@example.com");
        ((EditText) register.findViewById(R.id.email_password)).setText("secret1");
        ((EditText) register.findViewById(R.id.email_nickname)).setText("NeoLee");
        // With all three fields filled the done button is enabled.
        assertTrue(register.findViewById(R.id.email_complete_register).isEnabled());
        register.findViewById(R.id.email_complete_register).performClick();
        // Registering waits for the server, so the wait for the gender screen is longer.
        Intent gender = AppRun.nextStarted(3000);
        assertEquals(ActivityNames.NEW_REGISTER_GENDER, gender.getComponent().getClassName());

        // The server's new account is found by the id the app now holds as the current user.
        Store.Account account = AppRun.server().getAccount(ContextManager.getInstance().getCurrentUserId());
        assertEquals("neo@example.com", account.email);
        assertEquals("secret1", account.password);
        assertEquals("NeoLee", account.getNickName());
        // The nickname is passed on to the gender screen.
        assertEquals("NeoLee", gender.getStringExtra("nickname"));
    }

    @Test
    public void aTakenEmailOrNicknameOrAShortPasswordIsRefused() {
        // An account whose email and nickname the refusals below reuse.
        Screens.addUser("TakenName", "taken@example.com", "secret1");
        Activity register = openRegister();
        Screens.click(register, register.getString(R.string.register_email));
        Screens.layout(register);
        EditText email = (EditText) register.findViewById(R.id.email_name);
        EditText password = (EditText) register.findViewById(R.id.email_password);
        EditText nickname = (EditText) register.findViewById(R.id.email_nickname);
        View done = register.findViewById(R.id.email_complete_register);
        email.setText("fresh@example.com");
        password.setText("abc");
        nickname.setText("FreshName");
        done.performClick();
        // The short password is refused with no wait, while the taken email and nickname below are
        // each waited for.
        assertEquals(register.getString(R.string.password_too_short), Screens.toast());

        password.setText("secret1");
        email.setText("taken@example.com");
        done.performClick();
        // Here only the email is taken; in the next step only the nickname is.
        waitFor(() -> register.getString(R.string.duplicate_mail).equals(Screens.toast()));
        email.setText("fresh@example.com");
        nickname.setText("TakenName");
        done.performClick();
        waitFor(() -> register.getString(R.string.duplicate_nickname).equals(Screens.toast()));
        // None of the three refused attempts started another screen.
        assertEquals(null, AppRun.nextStarted(200));
    }

    @Test
    public void aPhoneRegistersWithTheSmsCode() {
        Activity register = openRegister();
        ((EditText) register.findViewById(R.id.register_phone)).setText("13600000001");
        register.findViewById(R.id.send_confirm_number_button).performClick();
        // The code is read back from the server and typed, as the user would type it from the SMS.
        waitFor(() -> AppRun.server().getVerifyCode("13600000001") != null);
        ((EditText) register.findViewById(R.id.phone_password)).setText("secret1");
        ((EditText) register.findViewById(R.id.phone_nickname)).setText("PhoneLee");
        ((EditText) register.findViewById(R.id.confirm_number)).setText(AppRun.server().getVerifyCode("13600000001"));
        register.findViewById(R.id.phone_complete_register).performClick();
        Intent gender = AppRun.nextStarted(3000);
        assertEquals(ActivityNames.NEW_REGISTER_GENDER, gender.getComponent().getClassName());
        Store.Account account = AppRun.server().getAccount(ContextManager.getInstance().getCurrentUserId());
        assertEquals("13600000001", account.mobile);
        assertEquals("PhoneLee", account.getNickName());
    }

    @Test
    public void theNewUserChoosesAGenderAndAPhotoThatTheServerKeeps() throws Exception {
        Activity register = openRegister();
        Screens.click(register, register.getString(R.string.register_email));
        Screens.layout(register);
        ((EditText) register.findViewById(R.id.email_name)).setText("gia@example.com");
        ((EditText) register.findViewById(R.id.email_password)).setText("secret1");
        ((EditText) register.findViewById(R.id.email_nickname)).setText("GiaWong");
        register.findViewById(R.id.email_complete_register).performClick();
        Intent genderIntent = AppRun.nextStarted(3000);
        Store.Account account = AppRun.server().getAccount(ContextManager.getInstance().getCurrentUserId());

        // External storage is set as mounted before the gender screen starts, since the photo
        // steps below use PhotoUtil's temp file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity gender = AppRun.start(new Intent(genderIntent));
        // Done without a gender asks for one first.
        gender.findViewById(R.id.complete_register).performClick();
        assertEquals(gender.getString(R.string.register_choose_gender),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        ShadowDialog.getLatestDialog().dismiss();

        gender.findViewById(R.id.female).performClick();
        gender.findViewById(R.id.set_icon).performClick();
        // Item 1 of the dialog opens a picker; its result names a photo, after which the screen
        // starts a crop.
        shadowOf(selectIconDialog(gender)).clickOnItem(1);
        Intent pick = AppRun.nextStarted(1000);
        shadowOf(gender).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/2")));
        Intent crop = AppRun.nextStarted(1000);
        byte[] image = Screens.png();
        // The crop result carries no data, so the image the screen uploads is the one saved in the
        // photo temp file here.
        FileHelper.save(PhotoUtil.getPhotoTempFile(), image);
        shadowOf(gender).receiveResult(crop, Activity.RESULT_OK, null);
        AppRun.idle();

        gender.findViewById(R.id.complete_register).performClick();
        // Completing sends the gender and the photo; the wait ends once the account's profile
        // holds a photo name.
        waitFor(() -> {
            synchronized (AppRun.server().getStore()) {
                return account.profile.get("photo") != null;
            }
        });
        synchronized (AppRun.server().getStore()) {
            // The female choice is kept as sex 2.
            assertEquals(2, ((Number) account.profile.get("sex")).intValue());
        }
        String photo = String.valueOf(account.profile.get("photo"));
        // The avatar is fetched from the server under its stored name and compared byte for byte
        // with the saved image.
        try (InputStream in = new URL(AppRun.server().getBaseUrl()
                + "/tnws/services/MediaService/view/tnimages/avatar/usr-" + photo).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
    }

    @Test
    public void theAgreementPageLoadsFromTheWebsiteAndOffersAgreeOrNot() throws Exception {
        Activity register = openRegister();
        register.findViewById(R.id.mobile_agreement_btn).performClick();
        Intent protocolIntent = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.TTX_PROTOCOL, protocolIntent.getComponent().getClassName());
        Activity protocol = AppRun.start(protocolIntent);
        WebView page = (WebView) protocol.findViewById(R.id.ttx_protocol);
        String url = shadowOf(page).getLastLoadedUrl();
        // The agreement page is loaded from the server's base URL.
        assertEquals(AppRun.server().getBaseUrl() + "/docs/user_contract.html", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("User agreement"));
        }
        // Agree stays hidden until the page reports it has loaded.
        assertEquals(View.GONE, protocol.findViewById(R.id.agree).getVisibility());

        // The page reports its progress as the web view loads it.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        AppRun.idle();
        assertEquals(View.VISIBLE, protocol.findViewById(R.id.agree).getVisibility());
        protocol.findViewById(R.id.agree).performClick();
        // Agreeing closes the page.
        assertTrue(protocol.isFinishing());
    }

    /**
     * The dialog that a tap on set_icon opens. The tap calls showDialog(DIALOG_SELECT_ICON), which
     * Android hands to the screen's onCreateDialog(int, Bundle); Robolectric's showDialog calls
     * onCreateDialog(int) only, so the dialog is made and shown here as Android would.
     */
    static AlertDialog selectIconDialog(Activity gender) throws Exception {
        java.lang.reflect.Method create = gender.getClass().getDeclaredMethod("onCreateDialog", int.class,
                android.os.Bundle.class);
        create.setAccessible(true);
        AlertDialog dialog = (AlertDialog) create.invoke(gender,
                com.zenvetix.ttx.module.register.gender.NewGenderActivity.DIALOG_SELECT_ICON, null);
        dialog.show();
        return dialog;
    }

    /**
     * The register screen as the register link starts it (ActivityFlowUtil.startRegister). The link
     * itself opens it only while no token is held, which the start-up flow always leaves.
     */
    static Activity openRegister() {
        Activity home = AppRun.toHome();
        com.zenvetix.ttx.util.ActivityFlowUtil.startRegister(home);
        Intent register = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.NEW_REGISTER_TYPE, register.getComponent().getClassName());
        return AppRun.start(register);
    }
}
