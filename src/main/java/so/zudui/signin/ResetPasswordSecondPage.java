/*
 * Receives the phone number in the "tel" extra. Tapping the send area requests an SMS code in the
 * background and starts a 15-second countdown. The confirm button checks the two password fields,
 * then sends the number, the typed code and the new password to WebServiceUtil.resetPassword off
 * the main thread. The code is shared through the verification field: the confirm handler writes
 * it and ResetPasswordViaPhoneTask reads it. On success SigninViaPhonePage opens with a fade
 * transition.
 */
package so.zudui.signin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import so.zudui.launch.activity.R;
import so.zudui.webservice.WebServiceUtil;

/**
 * 重置密码的第二步：用户获取验证码并输入新密码。
 * 
 */
public class ResetPasswordSecondPage extends SherlockActivity {

	/* Variable */
	private Context context = null;
	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	private TextView abFunctionTextView = null;
	private EditText verificationEditText = null;
	/**
	 * Written on the UI thread just before the reset task starts, then read in that task's
	 * doInBackground.
	 */
	private String verification = null;
	private RelativeLayout sendVerificationArea = null;
	private TextView sendVerificationTextView = null;
	private TextView countDownTextView = null;
	private EditText passwordEditText = null;
	private EditText confirmPasswordEditText = null;
	/**
	 * Both background tasks call trim() on it, so it must be non-null; initVariable fills it from
	 * the intent before any click can start a task.
	 */
	private String tel = null;
	/**
	 * Multiplied by COUNTDOWN_INTERVAL to give the timer length: 15 × 1000 = 15000 ms.
	 */
	private static final long COUNTDOWN_IN_SECOND = 15;
	/**
	 * Tick period in milliseconds, and also the divisor that turns the remaining milliseconds into
	 * whole seconds for the label.
	 */
	private static final long COUNTDOWN_INTERVAL = 1000;

	/* Life Cycle */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_reset_password_page_second);
		// initVariable must come first, because initActionBar uses context to load the title
		// string.
		initVariable();
		initActionBar();
		initResetPasswordSecondPageView();
	}

	/* Init Function */
	private void initVariable() {
		context = this;
		tel = this.getIntent().getStringExtra("tel");
	}

	private void initActionBar() {
		final View view = getLayoutInflater().inflate(
				R.layout.actionbar_textbtn, null);
		// init action bar view
		getSupportActionBar()
				.setBackgroundDrawable(
						new ColorDrawable(Color
								.argb(245, 255, 255, 255)));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(view);
		abBackImageView = (ImageView) view.findViewById(R.id.actionbar_back);
		abTitleTextView = (TextView) view.findViewById(R.id.actionbar_title);
		abTitleTextView.setText(context.getResources().getString(
				R.string.title_signin_reset_password_page));
		abFunctionTextView = (TextView) view
				.findViewById(R.id.actionbar_textview_function);
		abFunctionTextView.setText(getResources().getString(
				R.string.text_btn_confirm));
		// init listener
		abBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		abFunctionTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verification = verificationEditText.getText().toString();
				String password = passwordEditText.getText().toString();
				String confirmPassword = confirmPasswordEditText.getText()
						.toString();
				// Checks run in order: an empty password is reported before a mismatch, and only
				// when both pass does the reset task start; the code is sent as typed.
				if (password.equals("")) {
					Toast
							.makeText(
									context,
									context.getResources()
											.getString(
													R.string.text_signup_notify_no_password),
									Toast.LENGTH_SHORT).show();
				} else if (!password.equals(confirmPassword)) {
					Toast
							.makeText(
									context,
									context.getResources()
											.getString(
													R.string.text_signup_notify_enter_wrong_password),
									Toast.LENGTH_SHORT).show();
				} else {
					ResetPasswordViaPhoneTask resetPasswordViaPhoneTask = new ResetPasswordViaPhoneTask();
					// The password is the single task parameter; the number and code come from
					// fields.
					resetPasswordViaPhoneTask.execute(password);
				}
			}
		});
	}

	private void initResetPasswordSecondPageView() {
		verificationEditText = (EditText) findViewById(R.id.reset_password_page_edittext_verification);
		sendVerificationTextView = (TextView) findViewById(R.id.reset_password_page_textview_send_verification);
		sendVerificationTextView.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		countDownTextView = (TextView) findViewById(R.id.reset_password_page_textview_count_down);
		sendVerificationArea = (RelativeLayout) findViewById(R.id.reset_password_page_send_verification_area);
		// Each tap starts a new GetVerificatonTask. Repeat taps are blocked only while the
		// countdown runs, since onPreExecute disables the area and the timer's onFinish enables it
		// again.
		sendVerificationArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetVerificatonTask getVerificationTask = new GetVerificatonTask();
				getVerificationTask.execute();
			}
		});
		passwordEditText = (EditText) findViewById(R.id.reset_password_page_edittext_password);
		confirmPasswordEditText = (EditText) findViewById(R.id.reset_password_page_edittext_password_confirm);
	}

	/* Task */
	private class GetVerificatonTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request, so the area is disabled and the 15000 ms
			// countdown starts whether or not the request later succeeds.
			sendVerificationArea.setClickable(false);
			// set timer
			VerifyCountDownTimer verifyCountDownTimer = new VerifyCountDownTimer(
					COUNTDOWN_IN_SECOND * COUNTDOWN_INTERVAL,
					COUNTDOWN_INTERVAL);
			verifyCountDownTimer.start();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			return webServiceUtil.getSmsVerification(tel.trim());
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 1112: failed to send the verification code
			if (result == WebServiceUtil.FAILED) {
				Toast
						.makeText(
								context,
								context.getResources()
										.getString(
												R.string.text_signup_notify_failed_verification),
								Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class ResetPasswordViaPhoneTask extends
			AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			String password = params[0];
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			return webServiceUtil.resetPassword(tel.trim(), verification, password);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 1000: reset succeeded, 1115: wrong verification code
			if (result == WebServiceUtil.SUCCESS) {
				Intent intent = new Intent(ResetPasswordSecondPage.this,
						SigninViaPhonePage.class);
				context.startActivity(intent);
				ResetPasswordSecondPage.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			} else if (result == WebServiceUtil.SIGNUP_WRONG_VERIFICATION) {
				Toast
						.makeText(
								context,
								context.getResources()
										.getString(
												R.string.text_signup_notify_wrong_verification),
								Toast.LENGTH_SHORT).show();
			} else {
				Toast
						.makeText(
								context,
								context
										.getResources()
										.getString(
												R.string.text_signup_notify_failed_reset_password),
								Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Updates the countdown label and is the only code that makes the send area clickable again; a
	 * new one is made for each code request.
	 */
	private class VerifyCountDownTimer extends CountDownTimer {
		public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates: with 9400 ms left, the label shows 9.
			countDownTextView
					.setText("("
							+ (millisUntilFinished / COUNTDOWN_INTERVAL)
							+ "秒后点击重发)");
		}

		@Override
		public void onFinish() {
			// Clearing the label and restoring clickability lets the user request another code.
			countDownTextView.setText(null);
			sendVerificationArea.setClickable(true);
		}
	}
}
