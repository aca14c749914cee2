/*
 * Turns a bitmap, an image file or a content uri into an in-memory byte array ready for upload.
 * File and uri reads decode twice. The first pass reads only the bounds so getSampleSize can pick
 * a power-of-two subsample. The second pass decodes the pixels, and compress scales the longest
 * side down to MAX_SIDE and encodes JPEG at QUALITY. compress recycles every bitmap it handles. A
 * failed decode or read comes back as null rather than as an exception.
 */
package so.zudui.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 把图片转为上传用的字节数组(JPEG),过大的图片先缩小
 */
public class SerializePicturesUtil {

	//上传图片的最大边长
	private static final int MAX_SIDE = 1024;
	//JPEG压缩质量
	private static final int QUALITY = 85;

	/**
	 * Bitmap转为字节数组,带透明度的图片(如默认头像)保存为PNG,其他为JPEG
	 */
	public byte[] getByteArrayFromBitMap(Bitmap bitmap) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// JPEG cannot store transparency, so bitmaps with an alpha channel are written as PNG and
		// keep it. Unlike compress, this method leaves the caller's bitmap usable.
		if (bitmap.hasAlpha()) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		} else {
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, outputStream);
		}
		byte[] buffer = outputStream.toByteArray();
		outputStream.close();
		return buffer;
	}

	/**
	 * 读取图片文件,读不到时返回null
	 */
	public byte[] getByteArrayByFile(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
		// outHeight, which getSampleSize reads next.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		// The sample size must be set before inJustDecodeBounds is cleared so that the second,
		// real decode is already subsampled. Otherwise a very large photo would be decoded at full
		// size.
		options.inSampleSize = getSampleSize(options);
		options.inJustDecodeBounds = false;
		return compress(BitmapFactory.decodeFile(file.getAbsolutePath(), options));
	}

	/**
	 * 读取相册中的图片,读不到时返回null
	 */
	public byte[] getByteArrayByUri(Uri uri, ContentResolver contentResolver) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The uri is opened twice because the bounds pass consumes the first stream. The
			// second decode needs a fresh stream from the start.
			InputStream inputStream = contentResolver.openInputStream(uri);
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			options.inSampleSize = getSampleSize(options);
			options.inJustDecodeBounds = false;
			inputStream = contentResolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			return compress(bitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 按2的幂缩小,使解码后的边长不超过MAX_SIDE的两倍
	 */
	private int getSampleSize(BitmapFactory.Options options) {
		int sampleSize = 1;
		// Example: a 5000x3000 image gives 5000 > 2048, then 2500 > 2048, then 1250, so the sample
		// size is 4 and the decoded bitmap is about 1250x750. When the bounds decode fails, both
		// sides are -1, the loop is skipped and the result is 1.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE * 2) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * 缩放到最大边长以内并压缩为JPEG
	 */
	private byte[] compress(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side > MAX_SIDE) {
			// Integer arithmetic keeps the aspect ratio. For 1250x750 the side is 1250, giving
			// 1250*1024/1250 = 1024 by 750*1024/1250 = 614.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side,
					bitmap.getHeight() * MAX_SIDE / side, true);
			// The oversized original is freed as soon as its scaled copy exists, so at most one
			// large bitmap stays alive.
			bitmap.recycle();
			bitmap = scaled;
		}
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, outputStream);
		// The bitmap handed to compress is always recycled here, so callers must not use it
		// afterwards.
		bitmap.recycle();
		return outputStream.toByteArray();
	}
}
