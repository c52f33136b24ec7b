/*
 * Plain holder for one pack's row values: public fields with matching setters and getters, with no
 * checks and no derived values, so calling a setter and writing the field directly have the same
 * effect.
 */
package minovan.new_.crearstickers.Dataclasses;

/**
 * One pack as DatabaseHelper.getPacks fills it. identifier names the pack's folder and its entry
 * in contents.json; id is its numeric row key.
 */
public class StickerPack {
    /**
     * Numeric row key; EditorActivityTest passes it, together with identifier, to
     * DatabaseHelper.getStickers.
     */
    public long id;
    public String identifier;
    public String name;
    /**
     * File name of the tray icon inside the pack's folder; EditorActivityTest expects
     * tray_<name>.png, so a pack named Cats gives tray_Cats.png.
     */
    public String tray_image;
    public boolean published;
    public int stickerCount;

    public void setId(long id) {
        this.id = id;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTray_image(String tray_image) {
        this.tray_image = tray_image;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setStickerCount(int stickerCount) {
        this.stickerCount = stickerCount;
    }

    public long getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getTray_image() {
        return tray_image;
    }

    public boolean isPublished() {
        return published;
    }

    public int getStickerCount() {
        return stickerCount;
    }
}
