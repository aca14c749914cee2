/*
 * Second signup step: collects a phone number and a password and adds them to the SignupEntity
 * that the first page stored in EntityTableUtil. The Next button checks the phone number first,
 * with an empty check and then RegexUtil. It then checks that the password is not empty and that
 * it matches the confirmation field, and only then opens SignupThirdPage. Every failed check shows
 * its own toast and leaves the user on this page. The entity is changed in place, so the third
 * page sees these values through the same shared instance.
 */
package so.zudui.signup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import so.zudui.entity.SignupEntity;
import so.zudui.launch.activity.R;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.RegexUtil;

public class SignupSecondPage extends SherlockActivity {
    private Context context = null;

    private ImageView abBackImageView = null;
    private TextView abTitleTextView = null;
    private TextView abFunctionTextView = null;

    private EditText telEditText = null;
    private EditText passwordEditText = null;
    private EditText confirmPasswordEditText = null;

    /**
     * The same instance the first page created. Setting values on it is how the data reaches
     * SignupThirdPage.
     */
    private SignupEntity signupEntity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_signup_page_second);

        initVariable();
        initActionBar();
        initSignupSecondPageView();
    }

    private void initVariable() {
        context = this;

        // This assumes the first page has already called EntityTableUtil.setSignupEntity, which
        // happens just before it starts this page.
        signupEntity = EntityTableUtil.getSignupEntity();
    }

    private void initActionBar() {
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_textbtn, null);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255, 255, 255)));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarView);

        abBackImageView = (ImageView) actionBarView.findViewById(R.id.actionbar_back);
        abTitleTextView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        abTitleTextView.setText(context.getResources().getString(R.string.title_signup_page_second));
        abFunctionTextView = (TextView) actionBarView.findViewById(R.id.actionbar_textview_function);
        abFunctionTextView.setText(getResources().getString(R.string.text_btn_next));

        abBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        abFunctionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = telEditText.getText().toString();
                // An empty entry fails here without calling RegexUtil.checkTelNumber.
                boolean isCorrentTel = !tel.equals("") && RegexUtil.checkTelNumber(tel);

                if (isCorrentTel) {
                    // The number is stored as soon as it passes, even if the password checks below
                    // fail. A later attempt overwrites it.
                    signupEntity.setTelNumber(tel);
                    String password = passwordEditText.getText().toString();
                    String confirmPassword = confirmPasswordEditText.getText().toString();

                    // Checks run in order: empty password, then mismatch with the confirmation.
                    // The password is stored only when both pass.
                    if (password.equals("")) {
                        Toast.makeText(context, context.getResources().getString(R.string.text_signup_notify_no_password),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (!password.equals(confirmPassword)) {
                            Toast.makeText(context, context.getResources().getString(R.string.text_signup_notify_enter_wrong_password),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            signupEntity.setPassword(password);
                            Intent intent = new Intent(context, SignupThirdPage.class);
                            // This page stays on the back stack, so going back from the third page
                            // keeps the entries.
                            context.startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.text_signup_notify_no_tel),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initSignupSecondPageView() {
        telEditText = (EditText) findViewById(R.id.signup_second_page_edittext_tel);
        passwordEditText = (EditText) findViewById(R.id.signup_second_page_edittext_password);
        confirmPasswordEditText = (EditText) findViewById(R.id.signup_second_page_edittext_password_confirm);
    }
}
