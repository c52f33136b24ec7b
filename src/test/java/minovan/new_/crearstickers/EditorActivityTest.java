/*
 * Drives the editor end to end through AppTest's helpers. It covers cutting out and redoing,
 * rotating, making the tray icon, and saving a new pack with its name checks. It also adds
 * stickers until the pack enters contents.json and until the 30-sticker limit stops the gallery
 * button. Each test reads back what the app wrote, through DatabaseHelper, ContentsHelper, the
 * files under files/packs and the activity started last, not only through the screens.
 */
package minovan.new_.crearstickers;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.List;

import minovan.new_.crearstickers.Activities.EditorActivity;
import minovan.new_.crearstickers.Activities.MainActivity;
import minovan.new_.crearstickers.Activities.StickerPackActivity;
import minovan.new_.crearstickers.Dataclasses.Sticker;
import minovan.new_.crearstickers.Dataclasses.StickerPack;
import minovan.new_.crearstickers.Helpers.ContentsHelper;
import minovan.new_.crearstickers.Helpers.DatabaseHelper;
import minovan.new_.crearstickers.Views.EditorView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditorActivityTest extends AppTest {

    @Test
    public void anOutlineCutsOutASticker() throws Exception {
        EditorActivity editor = fromGallery(start(MainActivity.class, null));
        View drawing = editor.findViewById(R.id.editor);
        View result = editor.findViewById(R.id.result);

        // A tap makes an outline with no area, so no cut-out appears and an alert is shown
        // instead.
        assertNull(draw(editor, 0.5f, 0.5f, 0.5f, 0.5f));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        // Three points close into a right triangle whose long side runs from top left to bottom
        // right. The lower-left pixel (60,380) is therefore opaque and the upper-right pixel
        // (450,150) transparent.
        Bitmap sticker = draw(editor, 0.3f, 0.4f, 0.3f, 0.6f, 0.7f, 0.6f);
        assertEquals(512, sticker.getWidth());
        assertEquals(512, sticker.getHeight());
        assertEquals(255, Color.alpha(sticker.getPixel(60, 380)));
        assertEquals(0, Color.alpha(sticker.getPixel(450, 150)));
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(View.GONE, drawing.getVisibility());

        editor.findViewById(R.id.redo).performClick();
        assertEquals(View.VISIBLE, drawing.getVisibility());
        assertEquals(View.GONE, result.getVisibility());
        // The 400x300 picture is landscape, so the sticker fails the portrait check before
        // rotating and passes it after the rotate menu item.
        assertFalse(portrait(drawAll(editor)));
        editor.findViewById(R.id.redo).performClick();
        shadowOf(editor).clickMenuItem(R.id.rotate);
        assertTrue(portrait(drawAll(editor)));
    }

    @Test
    public void cropTrayMakesA96PixelIcon() {
        // A 512x300 source fits into about 96x56, yet the icon itself is always the full 96x96
        // square.
        Bitmap tray = new EditorView(app, null).cropTray(Bitmap.createBitmap(512, 300, Bitmap.Config.ARGB_8888));
        assertEquals(96, tray.getWidth());
        assertEquals(96, tray.getHeight());
        assertNull(new EditorView(app, null).cropTray(null));
    }

    @Test
    public void savingANewPackStoresTrayStickerAndRows() throws Exception {
        EditorActivity editor = fromGallery(start(MainActivity.class, null));
        draw(editor, OUTLINE);
        editor.findViewById(R.id.save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Kept to show later that none of the failed saves started a screen.
        Object last = shadowOf(editor).peekNextStartedActivity();
        // An empty name is refused with a toast: the dialog stays open, the editor stays, and no
        // pack row exists.
        name("");
        assertEquals(app.getString(R.string.name_message), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(editor.isFinishing());
        assertSame(last, shadowOf(editor).peekNextStartedActivity());
        DatabaseHelper db = new DatabaseHelper(app);
        assertTrue(db.getPacks().isEmpty());

        // A name that cannot be part of a file name: no pack, an error, and the dialog stays.
        name("Cats/Dogs");
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertTrue(dialog.isShowing());
        assertSame(last, shadowOf(editor).peekNextStartedActivity());
        assertTrue(db.getPacks().isEmpty());

        ((EditText) dialog.findViewById(R.id.name)).setText("Cats");
        // The kept dialog is used directly, because the latest dialog is now the error alert.
        dialog.findViewById(R.id.save_pack).performClick();
        StickerPack pack = db.getPacks().get(0);
        assertEquals("Cats", pack.getName());
        // The tray name is built from the pack name: Cats gives tray_Cats.png.
        assertEquals("tray_Cats.png", pack.getTray_image());
        Bitmap tray = BitmapFactory.decodeFile(packFile(pack.getIdentifier(), "tray_Cats.png").getPath());
        assertEquals(96, tray.getWidth());
        List<Sticker> stickers = db.getStickers(pack.getId(), pack.getIdentifier());
        assertEquals(1, stickers.size());
        byte[] webp = Files.readAllBytes(packFile(pack.getIdentifier(), stickers.get(0).getSticker()).toPath());
        // A WebP file starts with RIFF, then a four-byte size, then WEBP, hence offsets 0 and 8.
        assertEquals("RIFF", new String(webp, 0, 4, "US-ASCII"));
        assertEquals("WEBP", new String(webp, 8, 4, "US-ASCII"));
        assertEquals(512, BitmapFactory.decodeByteArray(webp, 0, webp.length).getWidth());
        // Any width is encoded whole; a file that cannot be written gives no sticker name.
        String odd = editor.saveImage("odd", Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888));
        assertEquals(5, BitmapFactory.decodeFile(packFile("odd", odd).getPath()).getWidth());
        // A plain file sits where the pack folder would go, so the folder cannot be made and
        // saving into it gives null.
        assertTrue(packFile("blocked", "").createNewFile());
        assertNull(editor.saveImage("blocked", tray));

        // The list opens with the rating prompt the first time only.
        assertTrue(next(editor, MainActivity.class).getIntent().getBooleanExtra("rate", false));
        // newPack starts a fresh list and makes a second pack; the list opened after it carries no
        // rate extra.
        assertFalse(newPack("Dogs").getIntent().getBooleanExtra("rate", false));
    }

    @Test
    public void addedStickersEnterContentsJsonFromTheThird() throws Exception {
        // The new pack holds one sticker, and adding one more makes two, still too few, so
        // contents.json lists no pack yet.
        StickerPackActivity pack = addSticker(openPack(newPack("Cats"), 0));
        ContentsHelper contents = new ContentsHelper(app);
        assertEquals(0, contents.getStickerPacks().length());
        pack = addSticker(pack);
        // At the third sticker the pack enters contents.json with all three stickers.
        assertEquals(3, contents.getStickerPacks().getJSONObject(0).getJSONArray("stickers").length());
        pack = addSticker(pack);
        JSONArray packs = contents.getStickerPacks();
        assertEquals(1, packs.length());
        JSONObject entry = packs.getJSONObject(0);
        assertEquals("Cats", entry.getString("name"));
        assertEquals(4, entry.getJSONArray("stickers").length());
        assertEquals(4, ((RecyclerView) pack.findViewById(R.id.stickers)).getAdapter().getItemCount());

        // A pack holds 30 stickers at most.
        DatabaseHelper db = new DatabaseHelper(app);
        // Rows for stickers 4 to 29 go straight into the database, 26 rows, taking the pack to 30
        // stickers without any files.
        for (int i = 4; i < 30; i++) db.addSticker(pack.getIntent().getLongExtra("id", 0), "sticker" + i + ".webp", "");
        pack = openPack(start(MainActivity.class, null), 0);
        Object last = shadowOf(pack).peekNextStartedActivity();
        pack.findViewById(R.id.select).performClick();
        assertEquals(app.getString(R.string.sticker_limit_message), ShadowToast.getTextOfLatestToast());
        // At 30 stickers the gallery button only shows the limit toast and starts nothing.
        assertSame(last, shadowOf(pack).peekNextStartedActivity());
    }
}
