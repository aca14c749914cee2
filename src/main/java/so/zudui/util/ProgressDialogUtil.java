/*
 * Builds indeterminate spinner dialogs that all look the same, using the context given at
 * construction. Each call returns a new dialog that has not been shown.
 */
package so.zudui.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 生成统一样式的等待对话框,由调用者负责show和dismiss
 */
public class ProgressDialogUtil {

	private Context context = null;

	public ProgressDialogUtil(Context context) {
		this.context = context;
	}

	/**
	 * 返回一个显示message的转圈对话框,可按返回键取消(调用者可设置OnCancelListener)
	 */
	public ProgressDialog getProgressDialog(String message) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		// The back key cancels the dialog, but a touch outside it does not, so a stray tap cannot
		// dismiss a wait that is still running.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		return progressDialog;
	}
}
