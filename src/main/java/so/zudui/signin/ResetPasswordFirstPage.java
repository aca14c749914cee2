/*
 * Reads a phone number and, when the custom action-bar button is tapped, opens
 * ResetPasswordSecondPage with that number in the "tel" extra. onCreate sets context before
 * initActionBar because the title lookup and both click handlers use it. telEditText is looked up
 * afterwards but is only read when the button is tapped, so the order is still sound.
 */
package so.zudui.signin;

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

import so.zudui.launch.activity.R;

/**
 * 
 * 重置密码的第一步：用户输入电话号码。
 * 
 */
public class ResetPasswordFirstPage extends SherlockActivity {
	/* Variable */
	private Context context = null;
	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	private TextView abFunctionTextView = null;
	private EditText telEditText = null;

	/* Life Cycle */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_reset_password_page_first);
		context = this;
		initActionBar();
		initResetPasswordFirstPageView();
	}

	/* Init Function */
	private void initActionBar() {
		// Inflated without a parent; it becomes the whole action bar, because setDisplayOptions
		// with DISPLAY_SHOW_CUSTOM alone turns off the default title and home options.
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
				R.string.text_btn_next));
		// init listener
		abBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right-hand text button acts as "next": an empty field only shows a toast and stays
		// here, while any non-empty text, even spaces, is passed on untrimmed; the next page trims
		// it.
		abFunctionTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tel = telEditText.getText().toString();
				if (!(tel.equals("")) && tel != null) {
					Intent intent = new Intent(context,
							ResetPasswordSecondPage.class);
					intent.putExtra("tel", tel);
					context.startActivity(intent);
				} else {
					Toast
							.makeText(
									context,
									context.getResources().getString(
											R.string.text_signup_notify_no_tel),
									Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initResetPasswordFirstPageView() {
		telEditText = (EditText) findViewById(R.id.reset_password_page_edittext_tel);
	}

}
