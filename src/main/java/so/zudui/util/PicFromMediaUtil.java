/*
 * Opens the gallery picker, camera or crop screen and routes the result to the given Fragment, or
 * else to the Activity behind the context. Camera and crop write to a file in the app folder whose
 * name sits in a static field, so getFile called from onActivityResult returns what the last
 * capture or crop wrote.
 */
package so.zudui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * 从相册或相机取得图片,以及裁剪图片
 * 结果在onActivityResult中返回:1000相册(data.getData()),1001拍照(写入getFile()),1002裁剪(写入getFile())
 * 传入Fragment时由Fragment接收结果,否则由context所在的Activity接收
 */
public class PicFromMediaUtil {

	private static final int REQUEST_ALBUM = 1000;
	private static final int REQUEST_CAMERA = 1001;
	private static final int REQUEST_CROP = 1002;

	//裁剪后图片的边长
	private static final int CROP_SIDE = 200;

	//当前临时图片的文件名,每次拍照或裁剪换一个新名字,免得图片缓存显示旧图
	private static String currentFileName = null;

	/**
	 * currentFileName above is static, so every instance and the static getFile share one name;
	 * starting a capture or crop anywhere changes the file all callers see.
	 */
	private Context context = null;
	private Fragment fragment = null;

	public PicFromMediaUtil(Context context) {
		this(context, null);
	}

	public PicFromMediaUtil(Context context, Fragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}

	/**
	 * 弹出选择对话框:从相册选取或拍照
	 */
	public void getPhotosDialog() {
		new AlertDialog.Builder(context)
				.setTitle("选择图片")
				.setItems(new String[] { "从相册选取", "拍照" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intent, REQUEST_ALBUM);
						} else {
							currentFileName = "photo_" + System.currentTimeMillis() + ".jpg";
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFile()));
							startActivityForResult(intent, REQUEST_CAMERA);
						}
					}
				}).show();
	}

	/**
	 * 把uri的图片裁剪为正方形,写入新的getFile(),同时在"data"中返回Bitmap
	 */
	public void performCrop(Uri uri) {
		// Renamed before getFile so the crop writes a new file rather than over the source when
		// uri points at the last camera file.
		currentFileName = "crop_" + System.currentTimeMillis() + ".jpg";
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIDE);
		intent.putExtra("outputY", CROP_SIDE);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFile()));
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * 当前拍照或裁剪的临时图片文件,在程序文件夹中
	 */
	public static File getFile() {
		// Fallback for a call before any capture or crop, so the file never has a null name.
		if (currentFileName == null) {
			currentFileName = "photo_" + System.currentTimeMillis() + ".jpg";
		}
		return new File(GetFileUtil.getZuduiFile(), currentFileName);
	}

	private void startActivityForResult(Intent intent, int requestCode) {
		// Starting from the fragment returns the result to the fragment's onActivityResult;
		// without one, the context must be an Activity or the cast throws ClassCastException.
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			((Activity) context).startActivityForResult(intent, requestCode);
		}
	}
}
