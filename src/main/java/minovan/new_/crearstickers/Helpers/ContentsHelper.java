/*
 * Keeps files/packs/contents.json, a JSON object holding a store link and a sticker_packs array,
 * matched to the packs the app has. The constructor writes the file with an empty array if it does
 * not yet exist. addStickerPack and removeStickerPack each load the whole document through read,
 * change the parsed object and rewrite the entire file. read, getStickerPacks and both editing
 * methods throw if the file is missing or does not parse as JSON.
 */
package minovan.new_.crearstickers.Helpers;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import minovan.new_.crearstickers.Dataclasses.Sticker;

public class ContentsHelper {
    private File contents;
    private static final String PLAYSTORE_URL = "https://play.google.com/store/apps/details?id=minovan.new.crearstickers";
    private static final String PUBLISHER = "Sticker Studio for WhatsApp";


    /**
     * The packs folder has to exist already, because createNewFile makes no parent folders. Any
     * failure here is printed rather than thrown, which leaves contents pointing at a file that
     * may not exist.
     */
    public ContentsHelper(Context context){
        try {
            contents = new File(context.getFilesDir() + "/packs","contents.json");
            if(!contents.exists()){
                contents.createNewFile();
                JSONObject json = new JSONObject();
                json.put("android_play_store_link",PLAYSTORE_URL);
                json.put("sticker_packs",new JSONArray());
                String contentsJson = json.toString();

                Log.d("Sticker Maker", "contents.json: " + contentsJson);

                BufferedWriter writer = new BufferedWriter(new FileWriter(contents));
                writer.write(contentsJson);
                writer.flush();
                writer.close();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Appends one pack object with identifier, name, the fixed publisher, tray_image_file and a
     * stickers array. No check is made for an existing identifier, so calling this twice for one
     * pack adds two entries.
     */
    public void addStickerPack(String identifier,String name,String trayFile,List<Sticker> list) throws Exception {
        JSONObject json = read();
        JSONArray packs = json.getJSONArray("sticker_packs");
        JSONObject pack = new JSONObject();
        pack.put("identifier",identifier);
        pack.put("name",name);
        pack.put("publisher",PUBLISHER);
        pack.put("tray_image_file",trayFile);

        JSONArray stickers = new JSONArray();

        // Only file names go into the JSON, one object per sticker such as
        // {"image_file":"s1.webp"}; emojis are not written.
        for(Sticker sticker : list){
            JSONObject img = new JSONObject();
            img.put("image_file",sticker.getSticker());
            stickers.put(img);
        }

        pack.put("stickers",stickers);
        packs.put(pack);

        String contentsJson = json.toString();
        Log.d("Sticker Maker", "contents.json: " + contentsJson);
        // FileWriter truncates the file first, so the string written replaces the whole previous
        // document.
        BufferedWriter writer = new BufferedWriter(new FileWriter(contents));
        writer.write(contentsJson);
        writer.flush();
        writer.close();
    }

    /**
     * Rebuilds the array without every entry whose identifier matches. An unknown identifier
     * leaves the pack list as it was, but the file is still rewritten.
     */
    public void removeStickerPack(String identifier) throws Exception {
        JSONObject json = read();
        JSONArray oldPacks = json.getJSONArray("sticker_packs");
        JSONArray newPacks = new JSONArray();

        for(int i = 0 ; i < oldPacks.length() ; i++){
            JSONObject pack = oldPacks.getJSONObject(i);
            if(!identifier.equals(pack.getString("identifier"))){
                newPacks.put(pack);
            }
        }
        json.put("sticker_packs",newPacks);

        String contentsJson = json.toString();
        Log.d("Sticker Maker", "contents.json: " + contentsJson);
        BufferedWriter writer = new BufferedWriter(new FileWriter(contents));
        writer.write(contentsJson);
        writer.flush();
        writer.close();
    }


    public JSONArray getStickerPacks() throws Exception {
        JSONObject json = read();
        return json.getJSONArray("sticker_packs");
    }

    /**
     * Lines are joined with their line breaks dropped; the file this class writes is a single line
     * of JSON anyway.
     */
    public JSONObject read() throws Exception {
        String json="";
        String line;
        BufferedReader reader = new BufferedReader(new FileReader(contents));
        while((line = reader.readLine())!=null){
            json+=line;
        }
        reader.close();

        return new JSONObject(json);
    }
}
