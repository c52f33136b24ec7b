/*
 * Collects every pack the provider lists into WhatsappStickerPack objects. It goes through the
 * ContentResolver rather than the provider's fields, so it sees exactly the URIs and columns an
 * outside reader sees. fetchStickerPacks walks the metadata cursor and, for each row, calls
 * fetchStickers, which queries that pack's sticker rows and opens each sticker's asset only to
 * read its length as the size. Every URI is built by uri on the provider's authority.
 */
package minovan.new_.crearstickers.WhatsApp;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import minovan.new_.crearstickers.Dataclasses.WhatsappSticker;
import minovan.new_.crearstickers.Dataclasses.WhatsappStickerPack;

import static minovan.new_.crearstickers.WhatsApp.StickerContentProvider.*;

/**
 * Reads every pack through StickerContentProvider, as WhatsApp does, with each sticker's size
 * taken from its asset.
 */
public class StickerPackLoader {

    public static ArrayList<WhatsappStickerPack> fetchStickerPacks(Context context) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        // A null cursor means the resolver found no provider for the URI; it is reported as an
        // IllegalStateException.
        Cursor cursor = resolver.query(uri(METADATA), null, null, null, null);
        if (cursor == null) {
            throw new IllegalStateException("could not fetch from content provider, " + AUTHORITY);
        }
        ArrayList<WhatsappStickerPack> packs = new ArrayList<>();
        while (cursor.moveToNext()) {
            String identifier = cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_IDENTIFIER_IN_QUERY));
            packs.add(new WhatsappStickerPack(identifier,
                    cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_NAME_IN_QUERY)),
                    cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_PUBLISHER_IN_QUERY)),
                    cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_ICON_IN_QUERY)),
                    cursor.getString(cursor.getColumnIndexOrThrow(ANDROID_APP_DOWNLOAD_LINK_IN_QUERY)),
                    fetchStickers(resolver, identifier)));
        }
        cursor.close();
        return packs;
    }

    private static List<WhatsappSticker> fetchStickers(ContentResolver resolver, String identifier) throws IOException {
        Cursor cursor = resolver.query(uri(STICKERS, identifier), null, null, null, null);
        if (cursor == null) {
            throw new IllegalStateException("could not fetch the stickers of pack " + identifier);
        }
        List<WhatsappSticker> stickers = new ArrayList<>();
        while (cursor.moveToNext()) {
            String fileName = cursor.getString(cursor.getColumnIndexOrThrow(STICKER_FILE_NAME_IN_QUERY));
            String emojis = cursor.getString(cursor.getColumnIndexOrThrow(STICKER_FILE_EMOJI_IN_QUERY));
            // Emojis come as one comma-separated string, so a,b gives two entries. No text gives
            // an empty list, and that is what the provider's rows carry.
            WhatsappSticker sticker = new WhatsappSticker(fileName, emojis.isEmpty() ? new ArrayList<String>() : Arrays.asList(emojis.split(",")));
            // This goes through openAssetFile, so a sticker that is not listed in its pack's
            // entry, or is missing on disk, fails here with FileNotFoundException. That exception
            // is an IOException, and it ends the whole fetch.
            AssetFileDescriptor asset = resolver.openAssetFileDescriptor(uri(STICKERS_ASSET, identifier, fileName), "r");
            sticker.setSize(asset.getLength());
            // Closed as soon as the length is read, since only the size is wanted.
            asset.close();
            stickers.add(sticker);
        }
        cursor.close();
        return stickers;
    }

    private static Uri uri(String... segments) {
        // Each segment is appended path-encoded, so uri(STICKERS, id) gives the path stickers/<id>
        // under AUTHORITY.
        Uri.Builder builder = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY);
        for (String segment : segments) builder.appendPath(segment);
        return builder.build();
    }
}
