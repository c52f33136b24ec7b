package minovan.new_.crearstickers.Dataclasses;

/**
 * One sticker. As filled by DatabaseHelper.getStickers, pack_identifier holds the pack's text
 * identifier, which names the pack's folder.
 */
public class Sticker {
    public long id;
    public String pack_identifier;
    public String sticker;
    public String emojis;

    public void setId(long id) {
        this.id = id;
    }

    public void setPack_identifier(String pack_identifier) {
        this.pack_identifier = pack_identifier;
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

    public String getPack_identifier() {
        return pack_identifier;
    }

    public String getSticker() {
        return sticker;
    }

    public String getEmojis() {
        return emojis;
    }
}
