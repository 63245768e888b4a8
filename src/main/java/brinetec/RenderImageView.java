package brinetec;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class RenderImageView {
	/**
	 * Shows render in the view and recycles the bitmap it replaces, never the one it shows.
	 */
	public static void recycleRender(Bitmap render, ImageView view) {
		Drawable old = view.getDrawable();
		view.setImageBitmap(render);
		if (old instanceof BitmapDrawable) {
			Bitmap oldBitmap = ((BitmapDrawable) old).getBitmap();
			if (oldBitmap != null && oldBitmap != render && !oldBitmap.isRecycled()) {
				oldBitmap.recycle();
			}
		}
	}
}
