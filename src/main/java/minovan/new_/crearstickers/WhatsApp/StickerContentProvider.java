/*
 * Answers WhatsApp's sticker queries from a cached copy of the packs array that ContentsHelper
 * reads, plus the download link read from the same file. load fills packs and playStoreLink at
 * creation and again on every update call. query, openAssetFile and getType all read that cached
 * copy, so edits to contents.json stay unseen until an update arrives. MATCHER sorts each URI into
 * one of four codes. Metadata rows come from packsCursor, sticker rows from query, and files from
 * openAssetFile, which opens only names listed in the pack's entry.
 */
package minovan.new_.crearstickers.WhatsApp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import minovan.new_.crearstickers.Helpers.ContentsHelper;

/**
 * Serves the packs of packs/contents.json to WhatsApp with its sticker provider contract:
 * metadata, metadata/<identifier>, stickers/<identifier> and stickers_asset/<identifier>/<file>.
 * Any update reloads contents.json; BaseActivity sends one whenever a screen opens.
 */
public class StickerContentProvider extends ContentProvider {
    /**
     * MATCHER and StickerPackLoader both build URIs on this value, so a URI under any other
     * authority matches nothing here.
     */
    public static final String AUTHORITY = "minovan.new.crearstickers.stickercontentprovider";
    public static final String METADATA = "metadata";
    public static final String STICKERS = "stickers";
    public static final String STICKERS_ASSET = "stickers_asset";

    /**
     * StickerPackLoader reads the cursor columns back by these same constants, so renaming one of
     * them changes both sides.
     */
    public static final String STICKER_PACK_IDENTIFIER_IN_QUERY = "sticker_pack_identifier";
    public static final String STICKER_PACK_NAME_IN_QUERY = "sticker_pack_name";
    public static final String STICKER_PACK_PUBLISHER_IN_QUERY = "sticker_pack_publisher";
    public static final String STICKER_PACK_ICON_IN_QUERY = "sticker_pack_icon";
    public static final String ANDROID_APP_DOWNLOAD_LINK_IN_QUERY = "android_play_store_link";
    public static final String STICKER_FILE_NAME_IN_QUERY = "sticker_file_name";
    public static final String STICKER_FILE_EMOJI_IN_QUERY = "sticker_emoji";

    private static final int METADATA_CODE = 1;
    private static final int METADATA_CODE_FOR_SINGLE_PACK = 2;
    private static final int STICKERS_CODE = 3;
    private static final int STICKERS_ASSET_CODE = 4;
    /**
     * With NO_MATCH, an unregistered URI yields -1. query and getType turn that into
     * IllegalArgumentException, and openAssetFile turns it into FileNotFoundException.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, METADATA, METADATA_CODE);
        // * matches exactly one segment, so metadata/Cats selects a single pack while
        // metadata/Cats/x matches nothing.
        MATCHER.addURI(AUTHORITY, METADATA + "/*", METADATA_CODE_FOR_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, STICKERS + "/*", STICKERS_CODE);
        MATCHER.addURI(AUTHORITY, STICKERS_ASSET + "/*/*", STICKERS_ASSET_CODE);
    }

    /**
     * Starts empty and is reset to empty when a load fails, so queries then return cursors with no
     * rows instead of failing.
     */
    private JSONArray packs = new JSONArray();
    private String playStoreLink = "";

    @Override
    public boolean onCreate() {
        load();
        return true;
    }

    private void load() {
        try {
            ContentsHelper contents = new ContentsHelper(getContext());
            playStoreLink = contents.read().optString(ANDROID_APP_DOWNLOAD_LINK_IN_QUERY);
            packs = contents.getStickerPacks();
        } catch (Exception e) {
            // No contents.json yet, or an empty one: there are no packs to serve.
            packs = new JSONArray();
        }
    }

    /**
     * Linear search by identifier over the cached array. It returns the first match, so when
     * identifiers repeat, later entries are never served; it returns null when none match.
     */
    private JSONObject findPack(String identifier) {
        for (int i = 0; i < packs.length(); i++) {
            JSONObject pack = packs.optJSONObject(i);
            if (pack != null && identifier.equals(pack.optString("identifier"))) return pack;
        }
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        switch (MATCHER.match(uri)) {
            case METADATA_CODE:
                return packsCursor(null);
            case METADATA_CODE_FOR_SINGLE_PACK:
                return packsCursor(uri.getLastPathSegment());
            case STICKERS_CODE:
                MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_FILE_NAME_IN_QUERY, STICKER_FILE_EMOJI_IN_QUERY});
                JSONObject pack = findPack(uri.getLastPathSegment());
                // An unknown identifier yields an empty cursor, not an error.
                JSONArray stickers = pack == null ? new JSONArray() : pack.optJSONArray("stickers");
                for (int i = 0; i < stickers.length(); i++) {
                    // contents.json keeps no emojis.
                    cursor.addRow(new Object[]{stickers.optJSONObject(i).optString("image_file"), ""});
                }
                return cursor;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private Cursor packsCursor(String identifier) {
        MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_PACK_IDENTIFIER_IN_QUERY, STICKER_PACK_NAME_IN_QUERY,
                STICKER_PACK_PUBLISHER_IN_QUERY, STICKER_PACK_ICON_IN_QUERY, ANDROID_APP_DOWNLOAD_LINK_IN_QUERY});
        for (int i = 0; i < packs.length(); i++) {
            JSONObject pack = packs.optJSONObject(i);
            if (identifier == null || identifier.equals(pack.optString("identifier"))) {
                // With a null identifier every pack is listed; otherwise only an exact identifier
                // match is, so an empty cursor means an unknown pack. Every row carries the same
                // download link.
                cursor.addRow(new Object[]{pack.optString("identifier"), pack.optString("name"),
                        pack.optString("publisher"), pack.optString("tray_image_file"), playStoreLink});
            }
        }
        return cursor;
    }

    /**
     * Opens the tray or a sticker file of a listed pack, read-only, from files/packs/<identifier>/.
     */
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != STICKERS_ASSET_CODE) throw new FileNotFoundException("Unknown URI: " + uri);
        List<String> segments = uri.getPathSegments();
        String identifier = segments.get(1);
        String fileName = segments.get(2);
        JSONObject pack = findPack(identifier);
        // The name must be the tray file or a sticker file in the pack's entry, so only files that
        // contents.json lists can be opened.
        if (pack == null || !holds(pack, fileName)) {
            throw new FileNotFoundException("Not a file of a listed pack: " + uri);
        }
        File file = new File(getContext().getFilesDir() + "/packs", identifier + "/" + fileName);
        // Opened read-only whatever mode is passed, and the descriptor covers the whole file from
        // offset 0; StickerPackLoader takes its length as the sticker size.
        // ParcelFileDescriptor.open throws FileNotFoundException when the file is absent.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
    }

    private static boolean holds(JSONObject pack, String fileName) {
        // The tray file counts too, since tray icons are served through the same URI shape as
        // stickers.
        if (fileName.equals(pack.optString("tray_image_file"))) return true;
        JSONArray stickers = pack.optJSONArray("stickers");
        for (int i = 0; i < stickers.length(); i++) {
            if (fileName.equals(stickers.optJSONObject(i).optString("image_file"))) return true;
        }
        return false;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA_CODE:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + METADATA;
            case METADATA_CODE_FOR_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + METADATA;
            case STICKERS_CODE:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + STICKERS;
            case STICKERS_ASSET_CODE:
                // The type depends only on the extension: names ending in .png are PNG, everything
                // else is WebP.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Any update reloads contents.json and ignores the values and selection given. It returns
        // the number of packs now cached, which is 0 if loading failed.
        load();
        return packs.length();
    }
}
