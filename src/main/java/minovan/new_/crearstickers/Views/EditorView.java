/*
 * Draws a picture scaled to fit the view with the user's outline over it, and on finger lift cuts
 * the enclosed part into a 512x512 sticker for the listener. One fit matrix from pictureToView
 * serves both directions: onDraw maps picture to view to paint, and onTouchEvent inverts it to
 * store touches in picture pixels. Because of this, the outline stays on the same part of the
 * picture if the view is resized. setBitmap and rotate both clear the outline, since its
 * coordinates belong to the old picture.
 */
package minovan.new_.crearstickers.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture scaled to fit and lets the user draw an outline round the part to keep. When the
 * finger lifts, the listener gets that part, transparent outside the outline, on a 512x512 sticker.
 */
public class EditorView extends View {
    /**
     * Called once per finger lift with the cut-out, or with null when the outline encloses nothing
     * of the picture.
     */
    public interface EditorListener {
        void onDrawFinishedListener(Bitmap img);
    }

    private static final int STICKER_SIZE = 512;
    private static final int TRAY_SIZE = 96;

    private Bitmap bitmap;
    private EditorListener listener;
    // The outline, in the picture's own pixels.
    private Path path = new Path();
    private Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        line.setStyle(Paint.Style.STROKE);
        line.setColor(Color.RED);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        reset();
    }

    public void setListener(EditorListener listener) {
        this.listener = listener;
    }

    public void reset() {
        path.reset();
        invalidate();
    }

    /**
     * Turns the picture 90 degrees clockwise and clears the outline.
     */
    public void rotate() {
        if (bitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // Rotates with filtering; createBitmap moves the rotated result back to 0,0 and swaps its
        // sides, so a 400x300 picture becomes 300x400.
        setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /**
     * The pack's tray icon: the sticker scaled to fit a 96x96 square.
     */
    public Bitmap cropTray(Bitmap sticker) {
        if (sticker == null) return null;
        Bitmap tray = Bitmap.createBitmap(TRAY_SIZE, TRAY_SIZE, Bitmap.Config.ARGB_8888);
        // Filtering smooths the downscale. A 512x300 sticker becomes about 96x56, centred with
        // about 20 transparent rows above and below.
        new Canvas(tray).drawBitmap(sticker, fit(sticker.getWidth(), sticker.getHeight(), TRAY_SIZE, TRAY_SIZE), new Paint(Paint.FILTER_BITMAP_FLAG));
        return tray;
    }

    /**
     * Scales a width x height area to fit inside a box, keeping its aspect ratio, and centres it.
     */
    private static Matrix fit(float width, float height, float boxWidth, float boxHeight) {
        Matrix matrix = new Matrix();
        // CENTER uses the smaller of the two scales. For example, 400x300 in a 1000x500 box scales
        // by 500/300 to about 667x500 and is shifted about 167 pixels right.
        matrix.setRectToRect(new RectF(0, 0, width, height), new RectF(0, 0, boxWidth, boxHeight), Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    private Matrix pictureToView() {
        return fit(bitmap.getWidth(), bitmap.getHeight(), getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        Matrix matrix = pictureToView();
        canvas.drawBitmap(bitmap, matrix, null);
        Path shown = new Path();
        path.transform(matrix, shown);
        // Scaled by screen density so the line is about 4dp thick on every screen. It is drawn on
        // the view-space copy of the path, so its width does not grow or shrink with the picture.
        line.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        canvas.drawPath(shown, line);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        Matrix viewToPicture = new Matrix();
        pictureToView().invert(viewToPicture);
        float[] point = {event.getX(), event.getY()};
        viewToPicture.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(point[0], point[1]);
                // Closing joins the last point back to the first, so even an open stroke encloses
                // a region.
                path.close();
                if (listener != null) listener.onDrawFinishedListener(cutOut());
                break;
        }
        invalidate();
        return true;
    }

    /**
     * The part of the picture inside the outline on a transparent 512x512 sticker, or null when the
     * outline encloses nothing.
     */
    private Bitmap cutOut() {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // intersect clips the bounds to the picture and returns false when they miss it entirely.
        // A tap, or a perfectly straight stroke, leaves bounds under one pixel wide or high, so no
        // sticker is made.
        if (!bounds.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || bounds.width() < 1 || bounds.height() < 1) {
            return null;
        }
        Bitmap sticker = Bitmap.createBitmap(STICKER_SIZE, STICKER_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sticker);
        // The clipped bounds are fitted onto the 512 square, and preTranslate first moves their
        // top-left corner to the origin. A 200x100 box therefore becomes 512x256, centred with 128
        // empty rows above.
        Matrix matrix = fit(bounds.width(), bounds.height(), STICKER_SIZE, STICKER_SIZE);
        matrix.preTranslate(-bounds.left, -bounds.top);
        canvas.concat(matrix);
        // The filled outline becomes the mask: SRC_IN then keeps picture pixels only where this
        // path left alpha, so everything outside the outline stays transparent.
        canvas.drawPath(path, new Paint(Paint.ANTI_ALIAS_FLAG));
        Paint inside = new Paint(Paint.FILTER_BITMAP_FLAG);
        inside.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, inside);
        return sticker;
    }
}
