/*
 * Drives the phone account pages against the backend. The tests cover sign-in from the launch
 * screen, the three-page sign-up with an avatar crop and an SMS code, and the two-page password
 * reset. The statically imported Screens helpers operate the pages and wait on their results.
 * BackendServer.smsCode supplies the code the server issued for a number. Each test takes its own
 * number from newTel.
 */
package so.zudui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static so.zudui.account.Screens.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import so.zudui.TestEnv;
import so.zudui.entity.SignupEntity;
import so.zudui.entity.User;
import so.zudui.home.HomePage;
import so.zudui.launch.LaunchActivity;
import so.zudui.launch.activity.R;
import so.zudui.signin.ResetPasswordFirstPage;
import so.zudui.signin.ResetPasswordSecondPage;
import so.zudui.signin.SigninViaPhonePage;
import so.zudui.signup.SignupFirstPage;
import so.zudui.signup.SignupSecondPage;
import so.zudui.signup.SignupThirdPage;
import so.zudui.util.EntityTableUtil;
import so.zudui.webservice.WebServiceUtil;
import zudui.backend.BackendServer;

/** Phone sign-in, phone sign-up in three pages, password reset in two pages. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAccountTest {

	@Before
	public void setUp() {
		TestEnv.init();
		// Clearing the main user means any user found afterwards was created by this test's own
		// sign-in.
		EntityTableUtil.setMainUser(null);
	}

	/** A phone account made on the server through the app's own sign-up calls. */
	private static void newPhoneAccount(String tel, String password) {
		SignupEntity entity = new SignupEntity();
		entity.setTelNumber(tel);
		entity.setUserName("手机用户");
		entity.setPassword(password);
		entity.setGender(1);
		entity.setAvatar(new byte[] { 1, 2, 3 });
		// The entity is registered with EntityTableUtil before the web calls. The verification
		// code is then set on that same object.
		EntityTableUtil.setSignupEntity(entity);
		WebServiceUtil webServiceUtil = new WebServiceUtil(RuntimeEnvironment.getApplication());
		// The code returned by getSmsVerification is stored as a string before the sign-up call
		// uses the entity.
		entity.setVerificationCode("" + webServiceUtil.getSmsVerification(tel));
		// The account exists only if signupViaPhone returns 1000. Any other result stops the test
		// here.
		assertEquals(1000, webServiceUtil.signupViaPhone());
	}

	/** Fills in the phone sign-in page and confirms. */
	private static void signIn(Activity page, String tel, String password) {
		type(page, R.id.signin_via_phone_page_edittext_tel, tel);
		type(page, R.id.signin_via_phone_page_edittext_password, password);
		confirm(page);
	}

	/** Phone sign-in from the sign-in screen's phone button; empty fields and a wrong password get their toasts. */
	@Test
	public void phoneSignInGoesHome() {
		String tel = newTel();
		newPhoneAccount(tel, "secret");
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		click(launch, R.id.signin_page_button_phone_sign_in_area);
		SigninViaPhonePage page = next(launch, SigninViaPhonePage.class);

		// Each bad attempt must show its own toast. The main user must still be null after all
		// three.
		signIn(page, "", "secret");
		waitToast(page, R.string.text_signup_notify_no_tel);
		signIn(page, tel, "");
		waitToast(page, R.string.text_signup_notify_no_password);
		signIn(page, tel, "wrong");
		waitToast(page, R.string.text_signup_notify_failed_signin);
		assertNull(EntityTableUtil.getMainUser());

		signIn(page, tel, "secret");
		started(page, HomePage.class);
		// A phone account's uid is "tp_" followed by the number.
		assertEquals("tp_" + tel, EntityTableUtil.getMainUser().getUid());
		assertEquals("手机用户", storedName("tp_" + tel));
		// The device token the server records for the user must equal the one this device reports.
		assertEquals(deviceToken(), new WebServiceUtil().queryUser("tp_" + tel).getDevtoken());
		// The same uid is also saved in the "Uid" preferences under "phoneuid".
		assertEquals("tp_" + tel, page.getSharedPreferences("Uid", Context.MODE_PRIVATE).getString("phoneuid", null));
	}

	/** Phone sign-up: avatar, name and gender; phone and password twice; SMS code; then sign-in with the new account. */
	@Test
	public void phoneSignUpThenSignIn() throws IOException {
		String tel = newTel();
		SigninViaPhonePage signin = Robolectric.buildActivity(SigninViaPhonePage.class).setup().get();
		click(signin, R.id.signin_via_phone_page_textview_signup);
		SignupFirstPage first = next(signin, SignupFirstPage.class);

		// the avatar: album, then crop
		click(first, R.id.signup_first_page_imageview_avatar);
		// The first item of the avatar dialog must lead to a picker started with request code
		// 1000.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(first).getNextStartedActivityForResult();
		assertEquals(1000, pick.requestCode);
		// Returning a media content uri from the picker must make the page start a crop with
		// request code 1002.
		shadowOf(first).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		IntentForResult crop = shadowOf(first).getNextStartedActivityForResult();
		assertEquals(1002, crop.requestCode);
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.RGB_565);
		photo.eraseColor(Color.BLUE);
		// The test writes a 200x200 blue JPEG to the crop's output path, as a crop activity would,
		// before reporting RESULT_OK.
		FileOutputStream out = new FileOutputStream(new File(output.getPath()));
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(first).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// Clearing the queued intents keeps the picker and crop intents out of the page-to-page
		// checks that follow.
		shadowOf(first).clearNextStartedActivities();

		confirm(first);
		// Without a name, the first page must stay put and show the no-name toast.
		waitToast(first, R.string.text_signup_notify_no_name);
		type(first, R.id.signup_first_page_edittext_name, "新用户");
		// Picking female is what the test later expects to find as sex 2 on the signed-in user.
		click(first, R.id.signup_first_page_radiobtn_female);
		confirm(first);
		SignupSecondPage second = next(first, SignupSecondPage.class);

		confirm(second);
		waitToast(second, R.string.text_signup_notify_no_tel);
		type(second, R.id.signup_second_page_edittext_tel, tel);
		type(second, R.id.signup_second_page_edittext_password, "pw1");
		type(second, R.id.signup_second_page_edittext_password_confirm, "pw2");
		confirm(second);
		// Different password and confirmation values must stop the second page with the mismatch
		// toast.
		waitToast(second, R.string.text_signup_notify_enter_wrong_password);
		type(second, R.id.signup_second_page_edittext_password_confirm, "pw1");
		confirm(second);
		SignupThirdPage third = next(second, SignupThirdPage.class);

		// no code sent yet: nothing typed matches
		type(third, R.id.signup_third_page_edittext_verification, "0");
		confirm(third);
		waitToast(third, R.string.text_signup_notify_enter_wrong_verification);
		click(third, R.id.signup_third_page_send_verification_area);
		settle();
		// After settle, the code the backend issued for this number is typed in. A correct code
		// finishes the sign-up and returns to phone sign-in.
		type(third, R.id.signup_third_page_edittext_verification, BackendServer.smsCode(tel));
		confirm(third);
		SigninViaPhonePage again = next(third, SigninViaPhonePage.class);

		signIn(again, tel, "pw1");
		started(again, HomePage.class);
		User user = EntityTableUtil.getMainUser();
		assertEquals("新用户", user.getUname());
		// Sex 2 on the user confirms that the female choice from the first page reached the
		// server.
		assertEquals(2, user.getSex());
		// the cropped photo (200 px), not the default avatar, is the one uploaded
		assertEquals(200, ImageIO.read(new URL(user.getUpicUrl())).getWidth());
		assertEquals("新用户", storedName("tp_" + tel));

		// the same phone a second time: the server says the user exists (1114)
		click(third, R.id.signup_third_page_send_verification_area);
		settle();
		type(third, R.id.signup_third_page_edittext_verification, BackendServer.smsCode(tel));
		confirm(third);
		waitToast(third, R.string.text_signup_notify_user_exist);
	}

	/** Password reset: phone (typed with spaces), SMS code and new password twice; a wrong code is refused (1115); then sign-in. */
	@Test
	public void resetPasswordThenSignIn() {
		String tel = newTel();
		newPhoneAccount(tel, "old");
		SigninViaPhonePage signin = Robolectric.buildActivity(SigninViaPhonePage.class).setup().get();
		click(signin, R.id.signin_via_phone_page_textview_forget_password);
		ResetPasswordFirstPage first = next(signin, ResetPasswordFirstPage.class);
		confirm(first);
		waitToast(first, R.string.text_signup_notify_no_tel);
		// The number is padded with spaces. The page moving on shows that it accepts the padded
		// input.
		type(first, R.id.reset_password_page_edittext_tel, " " + tel + " ");
		confirm(first);
		ResetPasswordSecondPage second = next(first, ResetPasswordSecondPage.class);

		click(second, R.id.reset_password_page_send_verification_area);
		settle();
		String code = BackendServer.smsCode(tel);
		// Appending "9" makes a code that differs from the one issued, so the server must refuse
		// it.
		type(second, R.id.reset_password_page_edittext_verification, code + "9");
		type(second, R.id.reset_password_page_edittext_password, "new");
		type(second, R.id.reset_password_page_edittext_password_confirm, "new");
		confirm(second);
		waitToast(second, R.string.text_signup_notify_wrong_verification);
		type(second, R.id.reset_password_page_edittext_verification, code);
		// With the right code but a mismatched confirmation, the page must stop at the password
		// toast.
		type(second, R.id.reset_password_page_edittext_password_confirm, "neu");
		confirm(second);
		waitToast(second, R.string.text_signup_notify_enter_wrong_password);
		type(second, R.id.reset_password_page_edittext_password_confirm, "new");
		confirm(second);
		SigninViaPhonePage again = next(second, SigninViaPhonePage.class);

		// After the reset, the old password must be rejected before the new one is tried.
		signIn(again, tel, "old");
		waitToast(again, R.string.text_signup_notify_failed_signin);
		signIn(again, tel, "new");
		started(again, HomePage.class);
		assertEquals("tp_" + tel, EntityTableUtil.getMainUser().getUid());
	}
}
