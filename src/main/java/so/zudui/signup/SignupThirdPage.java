/*
 * Final signup step: requests an SMS verification code for the phone number on the shared
 * SignupEntity, checks the user's entry against it, and submits the signup. Tapping the send area
 * starts GetVerificatonTask. That task disables the area and starts a 15-second
 * VerifyCountDownTimer, which shows the seconds left and re-enables the area when it ends. On
 * success the task stores the returned code in verification. The confirm button compares the entry
 * with that code, writes it to the entity, and runs SignupViaPhoneTask. A successful result opens
 * SigninViaPhonePage, and every other result shows a matching toast.
 */
package so.zudui.signup;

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

import so.zudui.entity.SignupEntity;
import so.zudui.launch.activity.R;
import so.zudui.signin.SigninViaPhonePage;
import so.zudui.util.EntityTableUtil;
import so.zudui.webservice.WebServiceUtil;

public class SignupThirdPage extends SherlockActivity {
    /**
     * Number of one-second ticks. Multiplied by COUNTDOWN_INTERVAL, this gives 15 × 1000 = 15000
     * ms for the timer.
     */
    private static final long COUNTDOWN_IN_SECOND = 15;
    private static final long COUNTDOWN_INTERVAL = 1000;
    private Context context = null;

    private ImageView abBackImageView = null;
    private TextView abTitleTextView = null;
    private TextView abFunctionTextView = null;

    private EditText verificationEditText = null;
    /**
     * Null until a code request succeeds. String.equals(null) is false, so confirming before any
     * code has arrived always shows the wrong-code toast.
     */
    private String verification = null;

    private RelativeLayout sendVerificationArea = null;
    private TextView sendVerificationTextView = null;
    private TextView countDownTextView = null;

    private SignupEntity signupEntity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_signup_page_third);

        initVariable();
        initActionBar();
        initSignupThirdPageView();
    }

    private void initVariable() {
        context = this;
        verification = null;

        signupEntity = EntityTableUtil.getSignupEntity();
    }

    private void initActionBar() {
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_textbtn, null);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255, 255, 255)));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarView);

        abBackImageView = (ImageView) actionBarView.findViewById(R.id.actionbar_back);
        abTitleTextView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        abTitleTextView.setText(context.getResources().getString(R.string.title_signup_page_third));
        abFunctionTextView = (TextView) actionBarView.findViewById(R.id.actionbar_textview_function);
        abFunctionTextView.setText(getResources().getString(R.string.text_btn_confirm));

        abBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        abFunctionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enteredVerification = verificationEditText.getText().toString();

                if (!enteredVerification.equals(verification)) {
                    Toast.makeText(context, context.getResources().getString(R.string.text_signup_notify_enter_wrong_verification),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The matched code is written to the shared entity before the signup request
                    // starts.
                    signupEntity.setVerificationCode(verification);

                    SignupViaPhoneTask task = new SignupViaPhoneTask();
                    task.execute();
                }
            }
        });
    }

    private void initSignupThirdPageView() {
        verificationEditText = (EditText) findViewById(R.id.signup_third_page_edittext_verification);
        sendVerificationTextView = (TextView) findViewById(R.id.signup_third_page_textview_send_verification);
        sendVerificationTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        countDownTextView = (TextView) findViewById(R.id.signup_third_page_textview_count_down);
        sendVerificationArea = (RelativeLayout) findViewById(R.id.signup_third_page_send_verification_area);

        sendVerificationArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task starts on each tap. onPreExecute makes the area unclickable until the
                // timer finishes, so only one request can start per 15-second window.
                GetVerificatonTask task = new GetVerificatonTask();
                task.execute();
            }
        });
    }

    private class VerifyCountDownTimer extends CountDownTimer {

        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives the whole seconds left. For example, 9500 ms left shows 9.
            countDownTextView.setText("(" + millisUntilFinished / COUNTDOWN_INTERVAL + "秒后点击重发)");
        }

        @Override
        public void onFinish() {
            countDownTextView.setText(null);
            // The area is re-enabled when the timer ends, whatever the request's outcome was, so
            // the user can ask for a new code.
            sendVerificationArea.setClickable(true);
        }
    }

    private class GetVerificatonTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // The area is disabled and the timer started on the UI thread before the network call.
            // The countdown runs on its own, independent of the request.
            sendVerificationArea.setClickable(false);
            VerifyCountDownTimer verifyCountDownTimer = new VerifyCountDownTimer(COUNTDOWN_IN_SECOND * COUNTDOWN_INTERVAL, COUNTDOWN_INTERVAL);
            verifyCountDownTimer.start();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String tel = signupEntity.getTelNumber();
            WebServiceUtil webServiceUtil = new WebServiceUtil();

            // Runs off the UI thread. The returned integer is either WebServiceUtil.FAILED or is
            // treated as the code itself in onPostExecute.
            return webServiceUtil.getSmsVerification(tel);
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == WebServiceUtil.FAILED) {
                Toast.makeText(context, context.getResources().getString(R.string.text_signup_notify_failed_verification),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The code is kept as the integer's decimal text, which is what the confirm button
                // compares the user's entry against.
                verification = result.toString();
            }
        }
    }

    private class SignupViaPhoneTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            WebServiceUtil webServiceUtil = new WebServiceUtil();

            // signupViaPhone is called with no arguments here.
            return webServiceUtil.signupViaPhone();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only SUCCESS leaves this page. An existing user, a wrong verification code and any
            // other value each show their own toast, so the user can retry.
            if (result == WebServiceUtil.SUCCESS) {
                Intent intent = new Intent(SignupThirdPage.this, SigninViaPhonePage.class);
                context.startActivity(intent);
                // Called right after startActivity so that the sign-in page fades in instead of
                // using the default animation.
                SignupThirdPage.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else if (result == WebServiceUtil.SIGNUP_EXIST) {
                Toast.makeText(context, context.getResources().getString(R.string.text_signup_notify_user_exist), Toast.LENGTH_SHORT).show();
            } else if (result == WebServiceUtil.SIGNUP_WRONG_VERIFICATION) {
                Toast.makeText(context, context.getResources().getString(R.string.text_signup_notify_wrong_verification), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.text_signup_notify_failed_signup), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
