// Stand-in for the checkerboard drawable library (not served in a registry here): a Drawable that
// paints a grey-and-white checkerboard, the usual backdrop for transparent pictures.
package top.defaults.checkerboarddrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Fills the canvas white, then draws light-grey 20-pixel squares on alternating cells, starting
 * inside the bounds and offsetting every other row by one square.
 */
public class CheckerboardDrawable extends Drawable {
    private static final int SQUARE = 20;
    private final Paint paint = new Paint();

    public static CheckerboardDrawable create() {
        return new CheckerboardDrawable();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.LTGRAY);
        for (int y = bounds.top; y < bounds.bottom; y += SQUARE) {
            for (int x = bounds.left + ((y - bounds.top) / SQUARE % 2) * SQUARE; x < bounds.right; x += 2 * SQUARE) {
                canvas.drawRect(x, y, x + SQUARE, y + SQUARE, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
