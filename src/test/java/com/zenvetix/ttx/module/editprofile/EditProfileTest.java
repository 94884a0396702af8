/*
 * Exercises the profile editor's settings beyond the plain fields: the privacy switch, binding and
 * unbinding third-party accounts, and replacing the avatar through pick, crop and upload. Each
 * test signs in, sets matching state on the server Store and, where the screen reads it, on the
 * local UserInfoBean, then drives the screen and checks both sides. Child screens run from copies
 * of the intents the editor started, and their results go back through receiveResult, followed by
 * AppRun.idle where the editor's update is then read.
 */
package com.zenvetix.ttx.module.editprofile;

import static com.zenvetix.ttx.module.profile.Screens.signedIn;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.net.Weibo;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.login.TCWeiboAuthActivity;
import com.zenvetix.ttx.module.profile.Screens;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.FileHelper;
import com.zenvetix.ttx.util.PhotoUtil;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.server.Store;

/** Edit profile: the privacy switch, binding and unbinding Sina or Tencent Weibo. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @After
    public void endApp() {
        Screens.endApp();
    }

    @After
    public void signOutOfWeibo() {
        // Clears the access token held by the Weibo instance so a Sina session from one test is
        // not seen by the next.
        Weibo.getInstance().setAccessToken(null);
    }

    @Test
    public void thePrivacySwitchIsSentWhenTheScreenIsLeft() {
        Store.Account me = signedIn("Lin");
        // Built through a controller rather than AppRun.start so the test can pause the activity
        // itself.
        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class,
                editProfile()).setup();
        controller.get().findViewById(R.id.fav_switch_btn).performClick();
        // The value reaches the server after the pause, so the test pauses before polling.
        controller.pause();
        waitFor(() -> {
            synchronized (AppRun.server().getStore()) {
                // Compared with Boolean.TRUE so that a missing key counts as not yet sent.
                return Boolean.TRUE.equals(me.profile.get("favoriteProtected"));
            }
        });
        assertTrue(ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().isFavoriteProtected());
    }

    @Test
    public void aBoundSinaAccountIsUnbound() {
        Store.Account me = signedIn("Lin");
        synchronized (AppRun.server().getStore()) {
            me.thirdPartyCredential.put("SINA", true);
            me.thirdPartyUserName.put("SINA", "lin_weibo");
        }
        // The binding is set in the local bean as well as on the server, because the editor's
        // label reads lin_weibo from the local user info.
        UserInfoBean mine = ContextManager.getInstance().getAccount().getAccountBean().getUserInfo();
        mine.getThirdPartyCredential().put("SINA", true);
        mine.getThirdPartyUserName().put("SINA", "lin_weibo");
        Activity edit = AppRun.start(editProfile());
        assertEquals("lin_weibo", text(edit, R.id.sina_binding_text));

        edit.findViewById(R.id.binding_to_sina).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's negative button is the one that unbinds here; the wait ends when the label
        // goes back to the plain sina_binding text.
        waitFor(() -> edit.getString(R.string.sina_binding).equals(text(edit, R.id.sina_binding_text)));
        synchronized (AppRun.server().getStore()) {
            assertFalse(me.thirdPartyCredential.get("SINA"));
        }
        assertFalse(mine.hasBindSina());
    }

    @Test
    public void aTencentAccountIsBoundThroughItsSignInScreen() {
        Store.Account me = signedIn("Lin");
        Activity edit = AppRun.start(editProfile());
        edit.findViewById(R.id.binding_to_tencent).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // For Tencent, the negative button starts the sign-in screen by its action rather than by
        // class.
        Intent auth = AppRun.nextStarted(1000);
        assertEquals("com.fenvovel.ttx.action.tcweiboauth", auth.getAction());

        Activity signIn = AppRun.start(new Intent(auth));
        assertEquals(TCWeiboAuthActivity.class, signIn.getClass());
        ((EditText) signIn.findViewById(R.id.name)).setText("lin_qq");
        signIn.findViewById(R.id.login_button).performClick();
        waitFor(signIn::isFinishing);
        shadowOf(edit).receiveResult(auth, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        // Lets the editor finish handling the result before its label is read.
        AppRun.idle();
        assertEquals("lin_qq", text(edit, R.id.tencent_binding_text));
        synchronized (AppRun.server().getStore()) {
            // Tencent bindings are stored on the server under the key QQ.
            assertEquals("lin_qq", me.thirdPartyUserName.get("QQ"));
        }
    }

    @Test
    public void bindingNeedsAnAccountNameThatNoOneElseHas() {
        signedIn("Lin");
        Store.Account other = Screens.addUser("Bo", null, null);
        synchronized (AppRun.server().getStore()) {
            other.thirdPartyCredential.put("QQ", true);
            other.thirdPartyUserName.put("QQ", "taken_qq");
        }
        // The sign-in screen is started by its action, with isBinding set, and no editor behind
        // it.
        Intent bind = new Intent("com.fenvovel.ttx.action.tcweiboauth").putExtra("extra.tcweibo.isBinding", true);
        Activity signIn = AppRun.start(bind);
        signIn.findViewById(R.id.login_button).performClick();
        // An empty name is refused at once; a name already bound to Bo is refused only after a
        // wait, and the screen stays open.
        assertEquals(signIn.getString(R.string.hint_account), Screens.toast());

        ((EditText) signIn.findViewById(R.id.name)).setText("taken_qq");
        signIn.findViewById(R.id.login_button).performClick();
        waitFor(() -> signIn.getString(R.string.third_party_binding_duprecate).equals(Screens.toast()));
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void aPickedAndCroppedPhotoBecomesTheAvatarThatTheMediaBaseServes() throws Exception {
        Store.Account me = signedIn("Lin");
        // The photo flow is run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity edit = AppRun.start(editProfile());
        edit.findViewById(R.id.change_profile_icon_parent).performClick();
        // Item 1 of the chooser is the entry that leads to the picker.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = AppRun.nextStarted(1000);
        // The picker's reply carries a content uri, after which the editor starts the crop.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/1")));
        Intent crop = AppRun.nextStarted(1000);
        // The crop screen leaves the cropped image in the photo temp file.
        byte[] image = Screens.png();
        // The same bytes are kept to compare with what the media path serves.
        FileHelper.save(PhotoUtil.getPhotoTempFile(), image);
        // The crop reply carries no data; the editor goes on from the temp file.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        Intent confirm = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.SETTING_ICON_FINISHED, confirm.getComponent().getClassName());

        Activity confirmScreen = AppRun.start(new Intent(confirm));
        confirmScreen.findViewById(R.id.modify_button).performClick();
        waitFor(confirmScreen::isFinishing);
        String photo = ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().getPhoto();
        synchronized (AppRun.server().getStore()) {
            assertEquals(photo, me.profile.get("photo"));
        }
        // The avatar is fetched from the server's media path, usr- followed by the stored photo
        // name, and must equal the uploaded bytes exactly.
        HttpURLConnection media = (HttpURLConnection) new URL(AppRun.server().getBaseUrl()
                + "/tnws/services/MediaService/view/tnimages/avatar/usr-" + photo).openConnection();
        // try-with-resources closes the stream; readAllBytes needs Java 9 or later.
        try (InputStream in = media.getInputStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
        shadowOf(edit).receiveResult(confirm, shadowOf(confirmScreen).getResultCode(),
                shadowOf(confirmScreen).getResultIntent());
        AppRun.idle();
        // After the result and idle, the icon holds a bitmap.
        assertTrue(((ImageView) edit.findViewById(R.id.profile_icon)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void theChangePhotoScreenSendsThePickedAndCroppedPhoto() {
        Store.Account me = signedIn("Lin");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity change = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                ActivityNames.CHANGE_ICON));
        change.findViewById(R.id.register_action).performClick();
        // Pressing the action before any photo is chosen only gives the select-no-icon toast.
        assertEquals(change.getString(R.string.select_no_icon), Screens.toast());

        change.findViewById(R.id.select_icon).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = AppRun.nextStarted(1000);
        shadowOf(change).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/1")));
        Intent crop = AppRun.nextStarted(1000);
        FileHelper.save(PhotoUtil.getPhotoTempFile(), Screens.png());
        shadowOf(change).receiveResult(crop, Activity.RESULT_OK, null);
        change.findViewById(R.id.register_action).performClick();
        waitFor(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        String photo = ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().getPhoto();
        synchronized (AppRun.server().getStore()) {
            assertEquals(photo, me.profile.get("photo"));
        }
    }

    @Test
    public void theScreenOpensWithNoAccountSignedIn() {
        AppRun.toHome();
        // The account is cleared after home is reached, so the editor opens with a null account
        // and must still show its default Sina label.
        ContextManager.getInstance().setAccount(null);
        Activity edit = AppRun.start(editProfile());
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.sina_binding), text(edit, R.id.sina_binding_text));
    }

    /**
     * Same target as the editor intent in ChangeProfileTest.
     */
    static Intent editProfile() {
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), ActivityNames.EDIT_PROFILE);
    }

    /**
     * Throws ClassCastException unless the id names a TextView or subclass.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
