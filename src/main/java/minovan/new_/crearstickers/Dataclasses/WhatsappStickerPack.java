/*
 * Value object that StickerPackLoader builds from one metadata row of the provider plus that
 * pack's stickers, and that StickerPackValidator then checks. The constructor stores each argument
 * as given, so the stickers list is shared with the caller, not copied.
 */
package minovan.new_.crearstickers.Dataclasses;

import java.util.List;

/**
 * One pack as WhatsApp reads it through StickerContentProvider.
 */
public class WhatsappStickerPack {
    public String identifier;
    public String name;
    public String publisher;
    public String trayImageFile;
    public String androidPlayStoreLink;
    public List<WhatsappSticker> stickers;

    public WhatsappStickerPack(String identifier, String name, String publisher, String trayImageFile, String androidPlayStoreLink, List<WhatsappSticker> stickers) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.androidPlayStoreLink = androidPlayStoreLink;
        this.stickers = stickers;
    }
}
