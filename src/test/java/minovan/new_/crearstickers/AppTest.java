/*
 * Base for the screen tests. Its helpers launch activities through Robolectric, play the gallery
 * answering with a picture, draw outlines on the editor with touch events, and save packs and
 * stickers. Each helper ends by opening the screen the app itself asked for, via next, which also
 * asserts the expected class. The helpers therefore chain like a user's path through the app:
 * list, gallery, editor, name dialog, list again. Outlines are given as fractions of the view, so
 * they land on the same part of the picture whatever the view's size.
 */
package minovan.new_.crearstickers;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import minovan.new_.crearstickers.Activities.EditorActivity;
import minovan.new_.crearstickers.Activities.MainActivity;
import minovan.new_.crearstickers.Activities.StickerPackActivity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the user and the other apps (gallery, camera, WhatsApp) through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** An outline round the middle of the editor view, as fractions of its width and height. */
    protected static final float[] OUTLINE = {0.3f, 0.4f, 0.7f, 0.4f, 0.7f, 0.6f, 0.3f, 0.6f};

    protected final Application app = RuntimeEnvironment.getApplication();

    /** A blue width x height JPEG, as a camera or the gallery hands it over. */
    protected File picture(int width, int height) throws IOException {
        // A solid colour compressed to JPEG decodes fully opaque, so any cut-out from it is opaque
        // everywhere inside the outline.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(app.getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start and resume and makes the activity visible, so its views are
        // laid out and can take touches.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that the app started last, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when the app started a different screen. getNextStartedActivity also
        // removes the intent, so each started screen is taken only once.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Makes another app answer the given action. */
    protected void install(String action) {
        // Registers another app's activity under a default-category filter, so resolving an intent
        // with this action finds an app to open.
        ComponentName other = new ComponentName("other.app", "other.app." + action);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);
    }

    /** Taps the gallery button of the list or the pack screen and picks a picture there. */
    protected EditorActivity fromGallery(Activity screen) throws IOException {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.select).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The chooser's result carries a file URI to a 400x300 picture, the way a gallery returns
        // its pick.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(400, 300))));
        return next(screen, EditorActivity.class);
    }

    /** Draws through points given as fractions of the editor view; returns the cut-out shown. */
    protected static Bitmap draw(EditorActivity editor, float... points) {
        View view = editor.findViewById(R.id.editorView);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            // The first point is the finger down, the last is the lift, and the rest are moves, so
            // two points give only down and up. With OUTLINE's eight numbers, i = 0 is down, i = 2
            // and 4 are moves, and i = 6 is up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, points[i] * view.getWidth(), points[i + 1] * view.getHeight(), 0));
        }
        ImageView result = editor.findViewById(R.id.resultImg);
        return result.getDrawable() == null ? null : ((BitmapDrawable) result.getDrawable()).getBitmap();
    }

    /** Names the new pack in the editor's dialog and saves it. */
    protected static void name(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        dialog.findViewById(R.id.save_pack).performClick();
    }

    /** A new pack from the list's gallery button; returns the list that opens after it. */
    protected MainActivity newPack(String name) throws IOException {
        EditorActivity editor = fromGallery(start(MainActivity.class, null));
        draw(editor, OUTLINE);
        editor.findViewById(R.id.save).performClick();
        name(name);
        // Packs and stickers are named by the second they are made in.
        SystemClock.sleep(1000);
        return next(editor, MainActivity.class);
    }

    protected static StickerPackActivity openPack(MainActivity list, int row) {
        RecyclerView packs = list.findViewById(R.id.packs);
        // The row must be laid out, because findViewHolderForAdapterPosition gives null for a row
        // not on screen.
        packs.findViewHolderForAdapterPosition(row).itemView.performClick();
        return next(list, StickerPackActivity.class);
    }

    /** Adds a sticker from the pack screen's gallery button; returns the pack screen opened after. */
    protected StickerPackActivity addSticker(StickerPackActivity pack) throws IOException {
        EditorActivity editor = fromGallery(pack);
        draw(editor, OUTLINE);
        editor.findViewById(R.id.save).performClick();
        SystemClock.sleep(1000);
        return next(editor, StickerPackActivity.class);
    }

    /** Draws round the whole editor view: the cut-out holds the whole picture, scaled to fit. */
    protected static Bitmap drawAll(EditorActivity editor) {
        // The view's four corners in order. The outline also covers the empty bands beside the
        // picture, but the cut clips it to the picture's own bounds, so the whole picture fills
        // the sticker.
        return draw(editor, 0, 0, 1, 0, 1, 1, 0, 1);
    }

    /** True when the picture's top middle is covered and its left middle is not. */
    protected static boolean portrait(Bitmap sticker) {
        // Samples 20 pixels in from the top and left edges on the centre lines. A 300x400 portrait
        // fitted to 512 is 384 wide with 64 empty columns each side, so (20,256) is clear and
        // (256,20) covered; a 400x300 landscape gives the reverse.
        return Color.alpha(sticker.getPixel(256, 20)) == 255 && Color.alpha(sticker.getPixel(20, 256)) == 0;
    }

    protected File packFile(String identifier, String file) {
        return new File(app.getFilesDir() + "/packs", identifier + "/" + file);
    }
}
