/*
 * Stores packs and their stickers in two SQLite tables, where stickers.pack_id holds the _id of a
 * row in packs. Each public method opens the database, runs one statement or query and closes it
 * again. getPacks reads every pack row and calls getStickers for each one to count its stickers.
 * getStickers copies the pack's text identifier into every Sticker so callers can build its file
 * path. No foreign key joins the tables, so deleting a pack together with its stickers takes both
 * removePack and removeAllStickers.
 */
package minovan.new_.crearstickers.Helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import minovan.new_.crearstickers.Dataclasses.Sticker;
import minovan.new_.crearstickers.Dataclasses.StickerPack;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "MinoVan";
    /**
     * When this number is higher than the version stored in an existing database, SQLiteOpenHelper
     * calls onUpgrade with both numbers.
     */
    private static final int DB_VERSION = 2;

    //Packs
    private static final String TABLE_PACKS = "packs";
    private static final String KEY_ID_PACK = "_id";
    private static final String KEY_PACK_IDENTIFIER = "identifier";
    private static final String KEY_NAME_PACK = "name";
    private static final String KEY_TRAY_IMAGE = "tray_image";
    /**
     * Stored as 0 or 1. getPacks maps exactly 1 to true and any other value to false.
     */
    private static final String KEY_PUBLISHED = "published";

    //Stickers
    private static final String TABLE_STICKERS = "stickers";
    private static final String KEY_ID_STICKER = "_id";
    /**
     * Holds the packs._id of the owning pack, not its text identifier.
     */
    private static final String KEY_PACK_ID_STICKER = "pack_id";
    private static final String KEY_FILE_STICKER = "sticker";
    private static final String KEY_EMOJIS_STICKER = "emojis";

    private static final String SQLITE_UPDATE_1_PACK_IDENTIFIER = "DROP TABLE " + TABLE_PACKS;
    /**
     * Used with it: the stickers of the dropped packs go too, and onCreate makes the table anew.
     */
    private static final String SQLITE_UPDATE_1_STICKERS = "DROP TABLE IF EXISTS " + TABLE_STICKERS;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // _id is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid. New rows get a fresh
        // id automatically, and insert returns it.
        sqLiteDatabase.execSQL(
                "CREATE TABLE " + TABLE_PACKS + " ( " +
                        KEY_ID_PACK + " INTEGER PRIMARY KEY, " +
                        KEY_PACK_IDENTIFIER + " TEXT, " +
                        KEY_NAME_PACK + " TEXT, " +
                        KEY_TRAY_IMAGE + " TEXT, " +
                        KEY_PUBLISHED + " INTEGER )"
        );

        sqLiteDatabase.execSQL(
                "CREATE TABLE " + TABLE_STICKERS + " ( " +
                        KEY_ID_STICKER + " INTEGER PRIMARY KEY, " +
                        KEY_FILE_STICKER + " TEXT, " +
                        KEY_EMOJIS_STICKER + " TEXT, " +
                        KEY_PACK_ID_STICKER + " INTEGER )"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Version 1 pack rows and their stickers are dropped, not migrated.
        if (oldVersion < 2) {
            // Packs is dropped first, then stickers, and onCreate then builds both tables empty. A
            // database already at version 2 skips all three steps.
            sqLiteDatabase.execSQL(SQLITE_UPDATE_1_PACK_IDENTIFIER);
            sqLiteDatabase.execSQL(SQLITE_UPDATE_1_STICKERS);
            onCreate(sqLiteDatabase);
        }
    }

    /**
     * Inserts the pack as unpublished with no tray image yet. It returns the new _id, or -1 if the
     * insert fails. That id is what updateTray, publishPack, removePack, addSticker and
     * getStickers expect.
     */
    public long createPack(String identifier,String name){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_PACK_IDENTIFIER,identifier);
        contentValues.put(KEY_NAME_PACK,name);
        contentValues.put(KEY_PUBLISHED,0);

        long pack_id = db.insert(TABLE_PACKS,null,contentValues);
        db.close();

        return pack_id;
    }

    /**
     * Sets tray_image on the pack row with this _id; an id with no row updates nothing.
     */
    public void updateTray(long pack_id,String tray){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_TRAY_IMAGE,tray);

        db.update(TABLE_PACKS,contentValues,KEY_ID_PACK + " =? ",new String[]{String.valueOf(pack_id)});
        db.close();
    }

    /**
     * Sets published to 1; nothing in this class sets it back to 0.
     */
    public void publishPack(long pack_id){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_PUBLISHED,1);
        db.update(TABLE_PACKS,contentValues,KEY_ID_PACK + " =? ",new String[]{String.valueOf(pack_id)});

        db.close();
    }

    /**
     * Deletes only the pack row. Its sticker rows remain until removeAllStickers is called with
     * the same id.
     */
    public void removePack(long pack_id){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PACKS,KEY_ID_PACK + " =? ",new String[]{String.valueOf(pack_id)});

        db.close();
    }

    public List<StickerPack> getPacks(){
        List<StickerPack> packList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PACKS,null);
        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list
        // comes back.
        if(cursor.moveToFirst()){
            do{
                StickerPack pack = new StickerPack();
                pack.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID_PACK)));
                pack.setIdentifier(cursor.getString(cursor.getColumnIndex(KEY_PACK_IDENTIFIER)));
                pack.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME_PACK)));
                pack.setTray_image(cursor.getString(cursor.getColumnIndex(KEY_TRAY_IMAGE)));

                if(cursor.getInt(cursor.getColumnIndex(KEY_PUBLISHED))==1){
                    pack.setPublished(true);
                } else {
                    pack.setPublished(false);
                }

                // The count comes from loading the full sticker list for this pack's _id. The
                // identifier passed along is only copied into the loaded Sticker objects.
                List<Sticker> stickerList = getStickers(cursor.getLong(cursor.getColumnIndex(KEY_ID_PACK)),cursor.getString(cursor.getColumnIndex(KEY_PACK_IDENTIFIER)));
                pack.setStickerCount(stickerList.size());

                packList.add(pack);
            }while(cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return packList;
    }

    /**
     * pack_id is not checked against the packs table. emojis is stored as one string exactly as
     * given.
     */
    public void addSticker(long pack_id,String filename,String emojis){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_PACK_ID_STICKER,pack_id);
        contentValues.put(KEY_FILE_STICKER,filename);
        contentValues.put(KEY_EMOJIS_STICKER,emojis);

        db.insert(TABLE_STICKERS,null,contentValues);
        db.close();
    }

    /**
     * Replaces the file name and emojis of the sticker with this _id, leaving its pack_id as it
     * was.
     */
    public void editSticker(long sticker_id,String filename,String emojis){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_FILE_STICKER,filename);
        contentValues.put(KEY_EMOJIS_STICKER,emojis);

        db.update(TABLE_STICKERS,contentValues,KEY_ID_STICKER + " =? ",new String[]{String.valueOf(sticker_id)});
        db.close();
    }

    /**
     * Deletes every sticker row whose pack_id matches. This is the stickers' counterpart to
     * removePack, which leaves these rows in place.
     */
    public void removeAllStickers(long pack_id){
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_STICKERS,KEY_PACK_ID_STICKER + " =? ",new String[]{String.valueOf(pack_id)});
        db.close();
    }

    public void removeSticker(long sticker_id){
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_STICKERS,KEY_ID_STICKER + " =? ", new String[]{String.valueOf(sticker_id)});
        db.close();
    }

    public List<Sticker> getStickers(long pack_id,String identifier){
        List<Sticker> stickers = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        // The id is bound as text, for example 5 as "5". The column's INTEGER affinity makes
        // SQLite compare it as the number 5.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_STICKERS + " WHERE " + KEY_PACK_ID_STICKER + " =?",new String[]{String.valueOf(pack_id)});
        if(cursor.moveToFirst()){
            do{
                Sticker sticker = new Sticker();
                sticker.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID_STICKER)));
                sticker.setPack_identifier(identifier);
                sticker.setSticker(cursor.getString(cursor.getColumnIndex(KEY_FILE_STICKER)));
                sticker.setEmojis(cursor.getString(cursor.getColumnIndex(KEY_EMOJIS_STICKER)));

                stickers.add(sticker);
            }while(cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return stickers;
    }
}
