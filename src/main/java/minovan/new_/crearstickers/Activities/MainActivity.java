/*
 * Lists the stored sticker packs and lets the user start a new one from the camera or the gallery.
 * Either picker is launched only once storage permission, and for the camera also camera
 * permission, is granted; its image is then handed to EditorActivity as a tray image. Tapping a
 * pack opens StickerPackActivity with the pack's fields as extras. Publishing records the pack's
 * position in publishIndex so the result callback can mark that pack published, both in the
 * database and in mlist. Permission requests and their results share request codes, so a later
 * grant resumes the action that asked for it.
 */
package minovan.new_.crearstickers.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;

import java.util.List;

import minovan.new_.crearstickers.Adapter.StickerPackAdapter;
import minovan.new_.crearstickers.Dataclasses.StickerPack;
import minovan.new_.crearstickers.R;

public class MainActivity extends BaseActivity {
    /**
     * Position in mlist of the pack whose publish was started. It is read back when the WHATSAPP
     * result arrives, so at that point it must still index the same pack.
     */
    private int publishIndex;
    /**
     * IMAGE_CAPTURE, IMAGE_SELECT and WHATSAPP are matched in onActivityResult, and the three
     * permission codes in onRequestPermissionsResult. Values within each group must differ so each
     * switch can tell the flows apart.
     */
    private static final int IMAGE_CAPTURE = 1;
    private static final int IMAGE_SELECT = 2;
    private static final int WHATSAPP = 1000;
    private static final int CAMERA_PERMISSION = 100;
    private static final int STORAGE_PERMISSION = 200;
    private static final int STORAGE_SELECT_PERMISSION = 201;
    /**
     * Assigned only in onCreate from the database. The adapter, the 10-pack limit checks and the
     * publish result all index it by adapter position.
     */
    private List<StickerPack> mlist;
    /**
     * MediaStore entry the camera writes into. It is set in openCamera before the capture starts
     * and passed to the editor when the result comes back.
     */
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setTitle("Stickerpacks");
        // A pending camera shot or publish outlives a recreation of this screen.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
            publishIndex = savedInstanceState.getInt("publishIndex");
        }

        // The rating dialog appears only when the launching intent carries rate=true. Each button
        // writes its own flag through the shared editor before closing the dialog.
        if(getIntent().getBooleanExtra("rate", false)){
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_rating);
            Button rate = dialog.findViewById(R.id.rate);
            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent store = new Intent(Intent.ACTION_VIEW);
                    store.setData(Uri.parse("https://play.google.com/store/apps/details?id=minovan.new.crearstickers"));
                    startActivity(store);
                    // The flag is written right after the store page is launched, regardless of
                    // what the user does there.
                    editor.putBoolean("rated", true);
                    editor.apply();
                }
            });
            Button rate_later = dialog.findViewById(R.id.rate_later);
            rate_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    editor.putBoolean("rate_later", true);
                    editor.apply();
                }
            });
            dialog.show();
            // Written as soon as the dialog is shown, before either button is pressed, so closing
            // it with back still counts as shown.
            editor.putBoolean("shown_rating", true);
            editor.apply();
        }

        mlist = db.getPacks();

        RecyclerView packs = findViewById(R.id.packs);
        packs.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        packs.setLayoutManager(manager);

        // Extras use the keys StickerPackActivity reads, so renaming a key on one side breaks the
        // other.
        StickerPackAdapter adapter = new StickerPackAdapter(this, mlist, new StickerPackAdapter.onItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent pack = new Intent(MainActivity.this, StickerPackActivity.class);
                pack.putExtra("tray_image", mlist.get(position).getTray_image());
                pack.putExtra("name", mlist.get(position).getName());
                pack.putExtra("id", mlist.get(position).getId());
                pack.putExtra("pack_identifier", mlist.get(position).getIdentifier());
                pack.putExtra("published", mlist.get(position).isPublished());
                startActivity(pack);
            }

            @Override
            public void onPublish(int position) {
                // A pack must be unpublished and hold at least three stickers to be published. The
                // count comes from a fresh database query, because mlist holds packs, not
                // stickers. Example: a pack with 2 stickers shows minimum_message and leaves
                // publishIndex unchanged.
                if (!mlist.get(position).isPublished()) {
                    long id = mlist.get(position).getId();
                    String pack_identifier = mlist.get(position).getIdentifier();
                    String pack_name = mlist.get(position).getName();
                    int total_stickers = db.getStickers(id, pack_identifier).size();

                    if (total_stickers >= 3) {
                        // Stored before the publish call so onActivityResult knows which pack to
                        // mark; it also survives recreation through onSaveInstanceState.
                        publishIndex = position;
                        publishPack(mlist.get(position).getIdentifier(), pack_name, WHATSAPP);
                    } else {
                        Toast.makeText(MainActivity.this, R.string.minimum_message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, R.string.published_message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        packs.setAdapter(adapter);

        FloatingActionButton capture = findViewById(R.id.capture);
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most 10 packs: with 10 already in mlist the button only shows the limit
                // message. Storage is checked before camera, and a missing permission is requested
                // with a code that lets onRequestPermissionsResult continue the same flow.
                if (mlist.size() < 10) {
                    int write_permission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (write_permission == PackageManager.PERMISSION_GRANTED) {
                        int camera_permission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
                        if (camera_permission == PackageManager.PERMISSION_GRANTED) {
                            openCamera();
                        } else {
                            Toast.makeText(MainActivity.this, R.string.permission_camera_message, Toast.LENGTH_SHORT).show();
                            requestPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION);
                        }
                    } else {
                        Toast.makeText(MainActivity.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION);
                    }
                } else {
                    Toast.makeText(MainActivity.this, R.string.stickerpack_limit_message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        FloatingActionButton select = findViewById(R.id.select);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery needs storage permission only. STORAGE_SELECT_PERMISSION makes a
                // later grant open the gallery rather than the camera.
                if (mlist.size() < 10) {
                    int write_permission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (write_permission == PackageManager.PERMISSION_GRANTED) {
                        openGallery();
                    } else {
                        Toast.makeText(MainActivity.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_SELECT_PERMISSION);
                    }
                } else {
                    Toast.makeText(MainActivity.this, R.string.stickerpack_limit_message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // imageUri is null when no capture was started; getParcelable then restores null.
        outState.putParcelable("imageUri", imageUri);
        outState.putInt("publishIndex", publishIndex);
    }

    /**
     * An empty MediaStore image row is created first and its URI is passed as EXTRA_OUTPUT, so the
     * camera app writes the picture there. If no installed app handles the capture intent, nothing
     * is started.
     */
    public void openCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Whatsapp sticker");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your camera");
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, IMAGE_CAPTURE);
        }
    }

    /**
     * Any image type is accepted through a chooser titled label_select. The picked URI arrives in
     * onActivityResult as data.getData().
     */
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.label_select)), IMAGE_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Both image cases open EditorActivity with is_tray_image=true, because a picture taken
        // from this screen starts a new pack. from_camera tells the editor whether data is the
        // MediaStore URI the camera wrote into or a picked content URI.
        switch (requestCode) {
            case IMAGE_CAPTURE:
                if (resultCode == RESULT_OK) {
                    Intent capture = new Intent(MainActivity.this, EditorActivity.class);
                    capture.putExtra("is_tray_image", true);
                    capture.putExtra("from_camera", true);
                    // The URI comes from the imageUri field, which is restored after recreation,
                    // and not from the result intent.
                    capture.putExtra("data", imageUri);
                    startActivity(capture);
                }
                break;
            case IMAGE_SELECT:
                if (resultCode == RESULT_OK) {
                    Uri selected = data.getData();
                    Intent capture = new Intent(MainActivity.this, EditorActivity.class);
                    capture.putExtra("is_tray_image", true);
                    capture.putExtra("from_camera", false);
                    capture.putExtra("data", selected);
                    startActivity(capture);
                }
                break;
            // Both the database row and the in-memory item are updated, so a second publish
            // attempt on the same pack takes the published_message branch.
            case WHATSAPP:
                if(resultCode == RESULT_OK){
                    // Sticker pack successfully added, back to normal flow.
                    // Just save the status
                    db.publishPack(mlist.get(publishIndex).getId());
                    mlist.get(publishIndex).setPublished(true);
                    // The ad appears only if it has already finished loading; otherwise nothing is
                    // shown and no wait happens.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
                break;
        }
    }

    /**
     * Runtime requests exist only from API 23 (M); below that, permissions are granted at install
     * and this method does nothing. An already granted permission is not requested again, so no
     * result callback follows.
     */
    public void requestPermission(String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int has_permission = ContextCompat.checkSelfPermission(this, permission);
            if (has_permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults means the request was interrupted, and it is treated like a
        // denial. A denial does nothing beyond ending the flow.
        switch (requestCode) {
            case CAMERA_PERMISSION:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
            case STORAGE_PERMISSION:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage granted for the camera flow still needs camera permission, so the
                    // camera is opened or requested next, one request at a time.
                    int camera_permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                    if (camera_permission == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        requestPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION);
                    }
                }
                break;
            case STORAGE_SELECT_PERMISSION:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                break;
        }
    }
}
