/*
 * Builds prompt dialogs from one translucent-styled Dialog created in the constructor. Each getter
 * installs a different layout and returns that same instance. Because the object is shared, a
 * later getter call replaces the content of a dialog obtained earlier from the same creator.
 */
package so.zudui.promptbox;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import so.zudui.launch.activity.R;

public class PromptBoxCreater {

	private Context context = null;
	private Dialog dialog = null;
	
	public PromptBoxCreater(Context context)
	{
		this.context = context;
		setDialogBaseProperties();
	}
	
	private void setDialogBaseProperties()
	{
		// The dialog starts out cancelable both by a touch outside and by the back key.
		dialog = new Dialog(context,R.style.translucent_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
	}
	
	public Dialog getLogoutDialog()
	{
		dialog.setContentView(R.layout.dialog_prompt_logout);
		return dialog;
	}
	
	public Dialog getUnfoDialog()
	{
		dialog.setContentView(R.layout.dialog_prompt_unfo);
		return dialog;
	}
	
	public Dialog getApplyDialog()
	{
		dialog.setContentView(R.layout.dialog_prompt_apply);
		return dialog;
	}
	
	public Dialog getHasAppliedDialog()
	{
		dialog.setContentView(R.layout.dialog_prompt_has_applied);
		return dialog;
	}
	
	public Dialog getApplySuccessDialog()
	{
		// Nothing sets these flags back to true, so later getters on the same creator also return
		// a dialog that back or an outside touch cannot dismiss.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_prompt_share);
		// findViewById finds the text view only after setContentView has installed the layout.
		TextView dialogTextView = (TextView)dialog.findViewById(R.id.prompt_textview);
		dialogTextView.setText(R.string.text_prompt_apply_success);
		return dialog;
	}
	
	public Dialog getPublishDialog()
	{
		dialog.setContentView(R.layout.dialog_prompt_publish);
		return dialog;
	}
	
	public Dialog getSharePublishDialog()
	{
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_prompt_share);
		TextView dialogTextView = (TextView)dialog.findViewById(R.id.prompt_textview);
		dialogTextView.setText(R.string.text_prompt_share);
		return dialog;
	}
	
	/**
	 * Uses the same layout and text as getSharePublishDialog but leaves the cancel flags as they
	 * are.
	 */
	public Dialog getShareDialog()
	{
		dialog.setContentView(R.layout.dialog_prompt_share);
		TextView dialogTextView = (TextView)dialog.findViewById(R.id.prompt_textview);
		dialogTextView.setText(R.string.text_prompt_share);
		return dialog;
	}
}
