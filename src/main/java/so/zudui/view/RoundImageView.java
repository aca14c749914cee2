/*
 * Draws the image's drawable as a circle. onDraw gets a bitmap through getBitmap, scales it so its
 * shorter side matches the circle's diameter, and centers it. It then paints a circle filled by a
 * BitmapShader. The circle is the largest one that fits inside the padding, centered in that area.
 * The paint and matrix are reused on every draw, and the ImageView's own image drawing is replaced
 * entirely.
 */
package so.zudui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示图片的ImageView(用于头像),图片按中心裁剪填满圆
 */
public class RoundImageView extends ImageView {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix matrix = new Matrix();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no drawable, or with padding that leaves no room, nothing is drawn at all.
		if (bitmap == null || width <= 0 || height <= 0) {
			return;
		}
		float diameter = Math.min(width, height);
		// Example: in a 200x100 content area, a 400x300 bitmap gets diameter 100 and scale 100/300
		// = 0.33. The bitmap is drawn at 133x100, and left is the left padding plus 50.
		float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
		float left = getPaddingLeft() + (width - diameter) / 2;
		float top = getPaddingTop() + (height - diameter) / 2;
		matrix.setScale(scale, scale);
		// The translation centers the scaled bitmap on the circle. In the example, (100 - 133) / 2
		// = -16.7, so the surplus width is cut off equally on both sides.
		matrix.postTranslate(left + (diameter - bitmap.getWidth() * scale) / 2,
				top + (diameter - bitmap.getHeight() * scale) / 2);
		// Because the shorter side equals the diameter, the bitmap always covers the circle. CLAMP
		// never has to stretch edge pixels into it.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(left + diameter / 2, top + diameter / 2, diameter / 2, paint);
	}

	/**
	 * 取得drawable的Bitmap,不是BitmapDrawable时画到新的Bitmap上
	 */
	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as a plain color, report -1 here and are rendered
		// at the view's size instead.
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		// For non-bitmap drawables, a new ARGB bitmap is created and drawn into on every onDraw
		// call.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
