/*
 * Checks a loaded pack in a fixed order: identifier, then name, publisher and tray file, then
 * sticker count, then each sticker's size. It throws at the first rule broken, so the message
 * describes only that one.
 */
package minovan.new_.crearstickers.WhatsApp;

import android.content.Context;
import android.text.TextUtils;

import minovan.new_.crearstickers.Dataclasses.WhatsappSticker;
import minovan.new_.crearstickers.Dataclasses.WhatsappStickerPack;

/**
 * Refuses, with an IllegalStateException, a pack that WhatsApp would not take.
 */
public class StickerPackValidator {
    private static final int STICKER_COUNT_MIN = 3;
    private static final int STICKER_COUNT_MAX = 30;
    /**
     * 102400 bytes; the size tested is the asset length that StickerPackLoader sets.
     */
    private static final long STICKER_SIZE_MAX = 100 * 1024;

    public static void verifyStickerPackValidity(Context context, WhatsappStickerPack pack) throws IllegalStateException {
        if (TextUtils.isEmpty(pack.identifier)) {
            throw new IllegalStateException("sticker pack identifier is empty");
        }
        // The three fields are checked together, so the message does not say which of them is
        // empty.
        if (TextUtils.isEmpty(pack.name) || TextUtils.isEmpty(pack.publisher) || TextUtils.isEmpty(pack.trayImageFile)) {
            throw new IllegalStateException("sticker pack name, publisher or tray image is empty, sticker pack identifier: " + pack.identifier);
        }
        // Both bounds are inclusive: 3 and 30 stickers pass, while 2 or 31 fail.
        if (pack.stickers.size() < STICKER_COUNT_MIN || pack.stickers.size() > STICKER_COUNT_MAX) {
            throw new IllegalStateException("sticker pack should have " + STICKER_COUNT_MIN + " to " + STICKER_COUNT_MAX
                    + " stickers, it has " + pack.stickers.size() + ", sticker pack identifier: " + pack.identifier);
        }
        for (WhatsappSticker sticker : pack.stickers) {
            // A size of 0 fails, and so does 102401, while exactly 102400 passes.
            if (sticker.size == 0 || sticker.size > STICKER_SIZE_MAX) {
                throw new IllegalStateException("sticker " + sticker.imageFileName + " should be between 1 byte and 100 KB, it is "
                        + sticker.size + " bytes, sticker pack identifier: " + pack.identifier);
            }
        }
    }
}
