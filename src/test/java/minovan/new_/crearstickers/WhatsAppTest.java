/*
 * Reads a three-sticker pack back through the app's content provider the way WhatsApp does: the
 * metadata rows, the sticker list, and each file served as an asset, checked byte for byte against
 * the pack folder. It then loads the packs with StickerPackLoader and runs StickerPackValidator on
 * them. Last, it checks the validator on hand-built packs.
 */
package minovan.new_.crearstickers;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import minovan.new_.crearstickers.Dataclasses.StickerPack;
import minovan.new_.crearstickers.Dataclasses.WhatsappSticker;
import minovan.new_.crearstickers.Dataclasses.WhatsappStickerPack;
import minovan.new_.crearstickers.Helpers.DatabaseHelper;
import minovan.new_.crearstickers.WhatsApp.StickerPackLoader;
import minovan.new_.crearstickers.WhatsApp.StickerPackValidator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class WhatsAppTest extends AppTest {
    private static final String PROVIDER = "content://minovan.new.crearstickers.stickercontentprovider/";

    private Cursor query(String path) {
        return app.getContentResolver().query(Uri.parse(PROVIDER + path), null, null, null, null);
    }

    @Test
    public void whatsAppReadsAPackOfThreeThroughTheProvider() throws Exception {
        // With no packs the provider returns an empty cursor, not null.
        assertEquals(0, query("metadata").getCount());
        addSticker(addSticker(openPack(newPack("Cats"), 0)));
        StickerPack pack = new DatabaseHelper(app).getPacks().get(0);
        String id = pack.getIdentifier();

        Cursor metadata = query("metadata");
        assertEquals(1, metadata.getCount());
        metadata.moveToFirst();
        assertEquals(id, metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_identifier")));
        assertEquals("Cats", metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_name")));
        assertEquals("Sticker Studio for WhatsApp", metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_publisher")));
        assertEquals("tray_Cats.png", metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_icon")));
        assertEquals(1, query("metadata/" + id).getCount());

        ContentResolver resolver = app.getContentResolver();
        // The tray goes first, so files.get(1) is the first sticker the provider lists, which the
        // size check below uses.
        List<String> files = new ArrayList<>(Arrays.asList("tray_Cats.png"));
        Cursor stickers = query("stickers/" + id);
        while (stickers.moveToNext()) files.add(stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
        // 1 tray plus 3 stickers.
        assertEquals(4, files.size());
        for (String file : files) {
            AssetFileDescriptor asset = resolver.openAssetFileDescriptor(Uri.parse(PROVIDER + "stickers_asset/" + id + "/" + file), "r");
            // Each asset is read into a buffer of its declared length and must equal the file in
            // the pack folder.
            byte[] served = new byte[(int) asset.getLength()];
            new FileInputStream(asset.getFileDescriptor()).read(served);
            assertArrayEquals(Files.readAllBytes(packFile(id, file).toPath()), served);
        }
        assertThrows(FileNotFoundException.class, () -> resolver.openAssetFileDescriptor(Uri.parse(PROVIDER + "stickers_asset/" + id + "/contents.json"), "r"));

        WhatsappStickerPack loaded = StickerPackLoader.fetchStickerPacks(app).get(0);
        assertEquals(3, loaded.stickers.size());
        // The loader fills each sticker's size with its file length in bytes.
        assertEquals(packFile(id, files.get(1)).length(), loaded.stickers.get(0).size);
        StickerPackValidator.verifyStickerPackValidity(app, loaded);
    }

    /**
     * Every sticker is sticker.webp with no emojis and the given byte size, so only the count, the
     * sizes and the tray name vary between cases.
     */
    private static WhatsappStickerPack pack(String tray, long... sizes) {
        List<WhatsappSticker> stickers = new ArrayList<>();
        for (long size : sizes) {
            WhatsappSticker sticker = new WhatsappSticker("sticker.webp", new ArrayList<String>());
            sticker.setSize(size);
            stickers.add(sticker);
        }
        return new WhatsappStickerPack("pack1", "Cats", "Sticker Studio for WhatsApp", tray, "", stickers);
    }

    @Test
    public void validatorRefusesWhatWhatsAppWouldRefuse() {
        // Three 1000-byte stickers and a tray pass. Two stickers are too few, a sticker of 200 *
        // 1024 = 204800 bytes is too large, and an empty tray name fails.
        StickerPackValidator.verifyStickerPackValidity(app, pack("tray.png", 1000, 1000, 1000));
        assertThrows(IllegalStateException.class, () -> StickerPackValidator.verifyStickerPackValidity(app, pack("tray.png", 1000, 1000)));
        assertThrows(IllegalStateException.class, () -> StickerPackValidator.verifyStickerPackValidity(app, pack("tray.png", 1000, 1000, 200 * 1024)));
        assertThrows(IllegalStateException.class, () -> StickerPackValidator.verifyStickerPackValidity(app, pack("", 1000, 1000, 1000)));
    }
}
