/*
 * Starts ResultActivity with a Bitmap extra and checks the ImageView shows the same pixels. It
 * then edits one of two sticker rows through DatabaseHelper and checks that only that row changed.
 */
package minovan.new_.crearstickers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

import java.util.List;

import minovan.new_.crearstickers.Activities.ResultActivity;
import minovan.new_.crearstickers.Dataclasses.Sticker;
import minovan.new_.crearstickers.Helpers.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The two parts that no screen of the app reaches yet: ResultActivity and DatabaseHelper.editSticker.
 */
public class ResultActivityTest extends AppTest {

    @Test
    public void showsTheBitmapPassedAsData() {
        Bitmap sticker = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        ResultActivity result = start(ResultActivity.class, new Intent(app, ResultActivity.class).putExtra("data", sticker));
        ImageView image = result.findViewById(R.id.result);
        // sameAs compares size, config and pixels, so the check holds even if the activity shows a
        // copy that came through the Intent.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(sticker));
    }

    @Test
    public void editStickerChangesOneStickersFileAndEmojis() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.addSticker(1, "a.webp", "");
        db.addSticker(1, "b.webp", "");
        List<Sticker> stickers = db.getStickers(1, "pack1");
        // The emoji is a surrogate pair, so the column must keep a supplementary character whole.
        // The test relies on getStickers giving a.webp first.
        db.editSticker(stickers.get(0).getId(), "c.webp", "\uD83D\uDE00");
        stickers = db.getStickers(1, "pack1");
        assertEquals("c.webp", stickers.get(0).getSticker());
        assertEquals("\uD83D\uDE00", stickers.get(0).getEmojis());
        assertEquals("b.webp", stickers.get(1).getSticker());
    }
}
