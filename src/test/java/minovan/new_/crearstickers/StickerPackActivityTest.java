/*
 * Robolectric tests for StickerPackActivity: its three-column grid, removing stickers one at a
 * time through the tap menu, removing the whole pack from the options menu, and publishing from
 * that menu. Removals are checked in places that must stay in step: the database, the grid's
 * adapter, the contents JSON that ContentsHelper reads, and the content provider WhatsApp queries.
 * packOf builds every fixture, remove plays the menu, and stickersInContents counts the first
 * pack's stickers in the JSON.
 */
package minovan.new_.crearstickers;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import minovan.new_.crearstickers.Activities.MainActivity;
import minovan.new_.crearstickers.Activities.StickerPackActivity;
import minovan.new_.crearstickers.Dataclasses.StickerPack;
import minovan.new_.crearstickers.Helpers.ContentsHelper;
import minovan.new_.crearstickers.Helpers.DatabaseHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StickerPackActivityTest extends AppTest {
    private final DatabaseHelper db = new DatabaseHelper(app);

    /**
     * newPack's pack already holds one sticker, as the count of 2 for packOf(2) shows, so the loop
     * adds stickers minus one: packOf(4) runs i = 1, 2, 3 and calls addSticker three times.
     */
    private StickerPackActivity packOf(int stickers) throws Exception {
        StickerPackActivity pack = openPack(newPack("Cats"), 0);
        for (int i = 1; i < stickers; i++) pack = addSticker(pack);
        return pack;
    }

    private static RecyclerView grid(StickerPackActivity pack) {
        return pack.findViewById(R.id.stickers);
    }

    /** Taps a sticker and "Remove" in its menu. */
    private static void remove(StickerPackActivity pack, int position) {
        grid(pack).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the posted work of the tap, so the menu dialog exists before it is looked up.
        shadowOf(getMainLooper()).idle();
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.menu);
        // Item 0 of the menu is Remove.
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The next frame lays the shortened grid out.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private int stickersInContents() throws Exception {
        JSONArray packs = new ContentsHelper(app).getStickerPacks();
        // An empty array, as after the last pack goes, counts as 0 instead of failing on
        // getJSONObject(0).
        return packs.length() == 0 ? 0 : packs.getJSONObject(0).getJSONArray("stickers").length();
    }

    @Test
    public void showsTheStickersInAThreeColumnGrid() throws Exception {
        StickerPackActivity pack = packOf(2);
        assertEquals("Cats", pack.getSupportActionBar().getTitle());
        assertEquals(3, ((GridLayoutManager) grid(pack).getLayoutManager()).getSpanCount());
        assertEquals(2, grid(pack).getAdapter().getItemCount());
        assertNotNull(((ImageView) grid(pack).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sticker)).getDrawable());
    }

    @Test
    public void removingStickersRebuildsThePackAndTheLastRemovesIt() throws Exception {
        StickerPackActivity pack = packOf(4);
        StickerPack row = db.getPacks().get(0);
        remove(pack, 1);
        assertEquals(3, db.getStickers(row.getId(), row.getIdentifier()).size());
        assertEquals(3, grid(pack).getAdapter().getItemCount());
        // Removing one of four leaves 3 in the database, the grid and the JSON alike.
        assertEquals(3, stickersInContents());
        // WhatsApp reads the pack again once a screen has opened.
        start(MainActivity.class, null);
        Uri stickers = Uri.parse("content://minovan.new.crearstickers.stickercontentprovider/stickers/" + row.getIdentifier());
        // The provider's stickers path for this identifier serves the same 3 rows.
        try (Cursor cursor = app.getContentResolver().query(stickers, null, null, null, null)) {
            assertEquals(3, cursor.getCount());
        }

        File tray = packFile(row.getIdentifier(), row.getTray_image());
        // Deleting the tray first shows that the next removal writes the tray image again rather
        // than leaving the old file.
        tray.delete();
        remove(pack, 0);
        assertTrue(tray.exists());
        assertEquals(2, stickersInContents());

        remove(pack, 0);
        remove(pack, 0);
        // Removing the last sticker also removes the pack row and its JSON entry, finishes this
        // screen and opens MainActivity.
        assertTrue(db.getPacks().isEmpty());
        assertEquals(0, new ContentsHelper(app).getStickerPacks().length());
        assertTrue(pack.isFinishing());
        next(pack, MainActivity.class);
    }

    @Test
    public void removingThePackDeletesItsEntryStickersAndRow() throws Exception {
        StickerPackActivity pack = packOf(3);
        StickerPack row = db.getPacks().get(0);
        // Removing from the options menu clears the JSON entry, the sticker rows and the pack row
        // in one step.
        shadowOf(pack).clickMenuItem(R.id.remove);
        assertEquals(0, new ContentsHelper(app).getStickerPacks().length());
        assertTrue(db.getStickers(row.getId(), row.getIdentifier()).isEmpty());
        assertTrue(db.getPacks().isEmpty());
        next(pack, MainActivity.class);
    }

    @Test
    public void publishesFromThePackMenu() throws Exception {
        StickerPackActivity pack = packOf(2);
        shadowOf(pack).clickMenuItem(R.id.add_whatsapp);
        // Two stickers are below the minimum, so the menu only shows a toast.
        assertEquals(app.getString(R.string.minimum_message), ShadowToast.getTextOfLatestToast());

        pack = addSticker(pack);
        install("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        shadowOf(pack).clickMenuItem(R.id.add_whatsapp);
        IntentForResult publish = shadowOf(pack).getNextStartedActivityForResult();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", publish.intent.getAction());
        assertEquals(db.getPacks().get(0).getIdentifier(), publish.intent.getStringExtra("sticker_pack_id"));
        // The result is matched to the publish intent. RESULT_OK marks the pack published, and a
        // later menu tap only shows a toast.
        shadowOf(pack).receiveResult(publish.intent, Activity.RESULT_OK, null);
        assertTrue(db.getPacks().get(0).isPublished());
        shadowOf(pack).clickMenuItem(R.id.add_whatsapp);
        assertEquals(app.getString(R.string.published_message), ShadowToast.getTextOfLatestToast());
    }
}
