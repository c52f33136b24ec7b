package minovan.new_.crearstickers.Dataclasses;

/**
 * One sticker. As filled by DatabaseHelper.getStickers, pack_id holds the pack's text identifier,
 * not its numeric key, and names the pack's folder.
 */
public class Sticker {
    public long id;
    public String pack_id;
    public String sticker;
    public String emojis;

    public void setId(long id) {
        this.id = id;
    }

    public void setPack_id(String pack_id) {
        this.pack_id = pack_id;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
    }

    public void setEmojis(String emojis) {
        this.emojis = emojis;
    }

    public long getId() {
        return id;
    }

    public String getPack_id() {
        return pack_id;
    }

    public String getSticker() {
        return sticker;
    }

    public String getEmojis() {
        return emojis;
    }
}
