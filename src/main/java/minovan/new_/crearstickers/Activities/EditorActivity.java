/*
 * Turns a picked or captured picture into a sticker: onCreate decodes the image from the "data"
 * extra at about screen size, turns camera shots upright and hands the bitmap to EditorView. When
 * EditorView reports a finished drawing, the result is shown with redo and save buttons, and redo
 * returns to the editor. Saving either creates a new pack, using the drawing as both tray icon and
 * first sticker, or adds a sticker to an existing pack described by intent extras. Files go under
 * filesDir/packs/<identifier> and rows through the database helper.
 */
package minovan.new_.crearstickers.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.webp.libwebp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.TimeUnit;

import minovan.new_.crearstickers.Dataclasses.Sticker;
import minovan.new_.crearstickers.Helpers.BitmapHelper;
import minovan.new_.crearstickers.R;
import minovan.new_.crearstickers.Views.EditorView;

import top.defaults.checkerboarddrawable.CheckerboardDrawable;

public class EditorActivity extends BaseActivity {

    private Bitmap bitmap;
    private EditorView editorView;
    /**
     * Set only by the draw-finished listener; if save runs while it is null, saveImage returns
     * null and nothing is stored.
     */
    private Bitmap output;

    static {
        // Loaded once when the class is initialised, so the native call in bitmapToWebp can
        // resolve.
        System.loadLibrary("webp");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_close));
        ConstraintLayout background = findViewById(R.id.backgroundEditor);
        background.setBackgroundDrawable(CheckerboardDrawable.create());
        // True when the screen is opened to start a new pack; false means the intent carries an
        // existing pack's id, name, tray image, published flag and identifier.
        final boolean isTrayImage = getIntent().getBooleanExtra("is_tray_image", false);
        final LinearLayout editor = findViewById(R.id.editor);
        editor.setVisibility(View.VISIBLE);
        editorView = findViewById(R.id.editorView);

        try {
            // If the intent has no extras, getExtras() returns null; the resulting exception is
            // caught below and showError closes the screen.
            Uri selectedImage = (Uri) getIntent().getExtras().get("data");
            if (selectedImage != null) {
                InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // This first pass reads only the dimensions without allocating pixels, and it
                // consumes the stream, so the stream is reopened before the real decode.
                BitmapFactory.decodeStream(imageStream, null, options);
                imageStream.close();
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;
                // The sample size comes from the image bounds and the screen's pixel size; a
                // sample size of 2, for example, decodes a 4000x3000 photo as 2000x1500.
                options.inSampleSize = BitmapHelper.calculateInSampleSize(options, width, height);
                options.inJustDecodeBounds = false;
                imageStream = getContentResolver().openInputStream(selectedImage);
                Bitmap selectedBitmap = BitmapFactory.decodeStream(imageStream, null, options);
                imageStream.close();
                if (getIntent().getBooleanExtra("from_camera", false)) {
                    // A camera picture is turned upright by its EXIF orientation.
                    imageStream = getContentResolver().openInputStream(selectedImage);
                    ExifInterface exif = new ExifInterface(imageStream);
                    imageStream.close();
                    Matrix matrix = new Matrix();
                    matrix.postRotate(exifToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
                    // For ORIENTATION_ROTATE_90, a 1500x2000 bitmap comes out 2000x1500; filtering
                    // is on to smooth the resampled result.
                    selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight(), matrix, true);
                }
                editorView.setBitmap(selectedBitmap);
            } else showError();
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }

        // Shown even when loading failed and the error dialog is up.
        Toast.makeText(this, R.string.draw_message, Toast.LENGTH_LONG).show();
        final RelativeLayout result = findViewById(R.id.result);
        final ImageView resultImg = findViewById(R.id.resultImg);
        editorView.setListener(new EditorView.EditorListener() {
            @Override
            public void onDrawFinishedListener(Bitmap img) {
                // A null drawing is treated as a failure and closes the screen through showError.
                if (img != null) {
                    output = img;
                    editor.setVisibility(View.GONE);
                    result.setVisibility(View.VISIBLE);
                    resultImg.setImageBitmap(img);
                } else showError();
            }
        });
        Button redo = findViewById(R.id.redo);
        redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is reset, but output keeps the previous drawing until the next one
                // finishes.
                editorView.reset();
                result.setVisibility(View.GONE);
                editor.setVisibility(View.VISIBLE);
            }
        });
        Button save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSticker(isTrayImage);

            }
        });
    }

    public void saveSticker(boolean isTrayImage) {
        if (isTrayImage) {
            final Dialog newPack = new Dialog(this);
            newPack.setContentView(R.layout.dialog_new_pack);
            final EditText name = newPack.findViewById(R.id.name);
            Button save = newPack.findViewById(R.id.save_pack);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ad is shown as soon as save is pressed, before the name is checked or
                    // anything is written.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                    final Intent intent = new Intent(EditorActivity.this, MainActivity.class);
                    try {
                        String packName = name.getText().toString();
                        if (!packName.isEmpty()) {
                            // Names the pack by whole seconds since the epoch; 12345678 ms gives
                            // "pack12345".
                            String identifier = "pack" + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                            long packId = db.createPack(identifier, packName);
                            // A result of zero or less counts as failure; no row exists then, so
                            // nothing is removed.
                            if (packId > 0) {
                                // The tray icon is cropped from the same drawing that becomes the
                                // pack's first sticker.
                                Bitmap cropped = editorView.cropTray(output);
                                String trayImage = saveTray(identifier, packName, cropped);
                                if (trayImage != null) {
                                    db.updateTray(packId, trayImage);
                                    String sticker = saveImage(identifier, output);
                                    if (sticker != null) {
                                        db.addSticker(packId, sticker, "");
                                        newPack.dismiss();
                                        // Set only while the "shown_rating" preference flag is
                                        // still false.
                                        if (!shared.getBoolean("shown_rating", false)) {
                                            intent.putExtra("rate", true);
                                        }
                                    } else {
                                        // Removing the pack row rolls back the creation, so no
                                        // pack is left without its first sticker; the same happens
                                        // below when the tray image cannot be saved.
                                        db.removePack(packId);
                                        showError();
                                        return;
                                    }
                                } else {
                                    db.removePack(packId);
                                    showError();
                                    return;
                                }
                            } else {
                                showError();
                                return;
                            }
                        } else {
                            // The dialog stays open so the user can type a name and save again.
                            Toast.makeText(EditorActivity.this, R.string.name_message, Toast.LENGTH_SHORT).show();
                            // Every failure path returns before the navigation below, so the
                            // screen stays open behind the error dialog or toast.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError();
                        return;
                    }
                    // When an ad is loaded, navigation waits for the ad listener: either closing
                    // the ad or a load failure opens MainActivity and finishes this screen;
                    // otherwise it happens at once.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        startActivity(intent);
                        finish();
                    }
                }
            });
            newPack.show();
        } else {
            try {
                String packName = getIntent().getStringExtra("name");
                // Falls back to 0 when the "id" extra is missing.
                long packId = getIntent().getLongExtra("id", 0);
                String trayImage = getIntent().getStringExtra("tray_image");
                boolean published = getIntent().getBooleanExtra("published", false);
                String identifier = getIntent().getStringExtra("pack_identifier");
                String sticker = saveImage(identifier, output);
                // If the sticker file cannot be written, nothing else happens and the editor stays
                // open.
                if (sticker != null) {
                    db.addSticker(packId, sticker, "");
                    List<Sticker> packStickerList = db.getStickers(packId, identifier);
                    // The pack is handed to the contents helper only once it has at least three
                    // stickers. With exactly 3 it is added; with more, it is removed and re-added
                    // with the full list; with fewer, nothing is done. For example, a second
                    // sticker (size 2) changes nothing, and a fourth (size 4) re-adds the pack.
                    if (packStickerList.size() == 3) {
                        contents.addStickerPack(identifier, packName, trayImage, db.getStickers(packId, identifier));
                    } else if (packStickerList.size() > 3) {
                        contents.removeStickerPack(identifier);
                        contents.addStickerPack(identifier, packName, trayImage, db.getStickers(packId, identifier));
                    }
                    // The pack's details are passed on so StickerPackActivity reopens the same
                    // pack.
                    Intent intent = new Intent(this, StickerPackActivity.class);
                    intent.putExtra("showAd", true);
                    intent.putExtra("id", packId);
                    intent.putExtra("name", packName);
                    intent.putExtra("tray_image", trayImage);
                    intent.putExtra("published", published);
                    intent.putExtra("pack_identifier", identifier);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                // Failures are only printed, so the screen stays open without any message.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the file name relative to the pack folder, not a full path, or null when the bitmap
     * is null or writing fails; a pack named "Cats" gives "tray_Cats.png".
     */
    public String saveTray(String identifier, String name, Bitmap bmp) {
        if (bmp != null) {
            File pack = new File(getFilesDir() + "/packs", identifier);
            if (!pack.exists()) pack.mkdirs();
            String trayImage = "tray_" + name + ".png";
            File tray = new File(pack, trayImage);
            try {
                if (!tray.exists()) tray.createNewFile();
                FileOutputStream fos = new FileOutputStream(tray);
                // PNG is lossless, so the quality argument of 10 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 10, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return trayImage;
        } else return null;
    }

    public String saveImage(String identifier, Bitmap bmp) {
        if (bmp != null) {
            File pack = new File(getFilesDir() + "/packs", identifier);
            if (!pack.exists()) pack.mkdirs();
            // Named by whole seconds, so 12345678 ms gives "sticker12345.webp".
            String sticker = "sticker" + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + ".webp";
            File file = new File(pack, sticker);
            try {
                if (!file.exists()) file.createNewFile();
                // try-with-resources closes the stream even when encoding or writing throws, and
                // the catch then returns null.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(bitmapToWebp(bmp));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return sticker;
        } else return null;
    }

    /**
     * Assumes 4 bytes per pixel as in ARGB_8888: a 512x512 bitmap gives a 1,048,576-byte buffer
     * and a stride of 2048.
     */
    private byte[] bitmapToWebp(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] byteArray = buffer.array();
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        int stride = w * 4;
        byte[] pixel = new byte[3];
        // Reverse the first three bytes of each pixel before encoding as BGRA
        for (int row = 0; row < h; row++) {
            for (int offset = 0; offset < stride; offset += 4) {
                for (int channel = 0; channel < 3; channel++) pixel[channel] = byteArray[row * stride + offset + channel];
                // Byte 0 moves to 2 and byte 2 to 0 while byte 1 stays put, so the buffer's RGBA
                // order [R,G,B,A] becomes the [B,G,R,A] order this encoder expects.
                for (int channel = 0; channel < 3; channel++) byteArray[row * stride + offset + 2 - channel] = pixel[channel];
            }
        }
        // Lossy encoding at quality 30 on a 0 to 100 scale.
        return libwebp.WebPEncodeBGRA(byteArray, w, h, stride, 30);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the editor; rotate is passed to the EditorView when it exists. The method
        // returns false for every item, handled or not.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.rotate:
                if (editorView != null) {
                    editorView.rotate();
                }
                break;
        }
        return false;
    }

    /**
     * Any orientation other than the three rotations, flips included, maps to 0, so no rotation is
     * applied.
     */
    private int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
