/*
 * Shows the stickers of one pack in a three-column grid and lets the user add, remove or publish
 * them. The pack's name, id, identifier, tray file and published flag arrive as extras and are
 * forwarded unchanged to EditorActivity when a camera or gallery image comes back; this screen
 * then finishes. Removing a sticker deletes its row, rewrites the pack through contents, and then
 * takes one of two paths. If the pack is now empty, the whole pack is dropped; if the first
 * sticker was removed, a new tray is built from the new first sticker. Camera, gallery and
 * permission handling follow the same request codes as the pack list screen.
 */
package minovan.new_.crearstickers.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import minovan.new_.crearstickers.Adapter.MenuAdapter;
import minovan.new_.crearstickers.Adapter.StickerAdapter;
import minovan.new_.crearstickers.Dataclasses.MenuItem;
import minovan.new_.crearstickers.Dataclasses.Sticker;
import minovan.new_.crearstickers.R;
import minovan.new_.crearstickers.Views.EditorView;

public class StickerPackActivity extends BaseActivity {
    private static final int IMAGE_CAPTURE = 1;
    private static final int IMAGE_SELECT = 2;
    private static final int WHATSAPP = 1000;
    private static final int CAMERA_PERMISSION = 100;
    private static final int STORAGE_PERMISSION = 200;
    private static final int STORAGE_SELECT_PERMISSION = 201;
    /**
     * Tray file name inside the pack folder. It is replaced by saveNewTray's result when the first
     * sticker is removed, and forwarded to EditorActivity.
     */
    private String tray_image;
    private String name;
    private String pack_identifier;
    private long pack_id;
    /**
     * Starts from the extra and becomes true after a successful publish result. It gates the
     * add_whatsapp menu action.
     */
    private boolean isPublished;
    /**
     * Stickers of this pack from the database. Positions here are the grid's adapter positions,
     * and the size drives the 3-sticker minimum and the 30-sticker maximum.
     */
    private List<Sticker> mlist;
    private Uri imageUri;
    /**
     * Created without being attached to any layout, only so cropTray can be called when a new tray
     * is needed.
     */
    private EditorView editorView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickerpack);

        tray_image = getIntent().getStringExtra("tray_image");
        name = getIntent().getStringExtra("name");
        // The id defaults to 0 when the extra is missing.
        pack_id = getIntent().getLongExtra("id", 0);
        pack_identifier = getIntent().getStringExtra("pack_identifier");
        isPublished = getIntent().getBooleanExtra("published", false);
        // A pending camera shot outlives a recreation of this screen.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        editorView = new EditorView(this, null);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(name);

        // Loaded once here; afterwards the list changes only through in-place removal in the menu
        // handler.
        mlist = db.getStickers(pack_id, pack_identifier);

        RecyclerView stickers = findViewById(R.id.stickers);
        stickers.setHasFixedSize(true);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        stickers.setLayoutManager(manager);

        final StickerAdapter adapter = new StickerAdapter(this, mlist);
        adapter.setOnItemClickListener(new StickerAdapter.onItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                final Dialog menu = new Dialog(StickerPackActivity.this);
                menu.setContentView(R.layout.dialog_menu);
                List<MenuItem> list = new ArrayList<>();
                list.add(new MenuItem("Remove"));
                RecyclerView menu_view = menu.findViewById(R.id.menu);
                menu_view.setHasFixedSize(false);
                LinearLayoutManager manager = new LinearLayoutManager(StickerPackActivity.this);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                menu_view.setLayoutManager(manager);
                MenuAdapter menuAdapter = new MenuAdapter(StickerPackActivity.this, list, new MenuAdapter.onItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        if(index == 0){
                            try {
                                menu.dismiss();

                                Log.d("Sticker Studio", "Index: " + position);
                                Log.d("Sticker Studio", "Sticker id: " + mlist.get(position).getId());

                                // Remove sticker in the database
                                db.removeSticker(mlist.get(position).getId());

                                // The sticker leaves the list before the pack is rebuilt, the
                                // empty check and the tray rebuild, which all rely on the
                                // shortened list.
                                mlist.remove(position);
                                adapter.notifyItemRemoved(position);
                                adapter.notifyDataSetChanged();

                                // Now remove the stickers in the folder
                                contents.removeStickerPack(pack_identifier);

                                // The pack is rebuilt from the shortened list with the current
                                // tray. When the removed sticker was the first, it is rebuilt
                                // again below with a new tray.
                                contents.addStickerPack(pack_identifier, name, tray_image, mlist);

                                //The main pack will be removed too.
                                if(mlist.size() == 0){
                                    // Removing the last sticker drops the pack row and its files.
                                    // It then starts a fresh MainActivity, whose onCreate reloads
                                    // the pack list without this pack.
                                    db.removePack(pack_id);
                                    contents.removeStickerPack(pack_identifier);
                                    Intent main = new Intent(StickerPackActivity.this, MainActivity.class);
                                    startActivity(main);
                                    finish();
                                } else {
                                    // If the first item is removed, it means a new tray is needed
                                    if(position == 0){
                                        // Generate new tray image here
                                        File store = new File(getFilesDir() + "/packs", pack_identifier + "/" + mlist.get(position).getSticker());
                                        Bitmap sticker = BitmapFactory.decodeFile(store.getPath());

                                        Bitmap new_tray = editorView.cropTray(sticker);
                                        // Only the file name comes back, which is the form
                                        // contents and the tray_image field both use.
                                        String tray = saveNewTray(pack_identifier, name, new_tray);

                                        contents.removeStickerPack(pack_identifier);
                                        contents.addStickerPack(pack_identifier, name, tray, mlist);

                                        // Later rebuilds and EditorActivity then receive the new
                                        // tray file.
                                        tray_image = tray;
                                    }
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
                menu_view.setAdapter(menuAdapter);
                menu.show();
            }
        });
        stickers.setAdapter(adapter);

        FloatingActionButton capture = findViewById(R.id.capture);
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pack holds at most 30 stickers; at 30, the camera and gallery buttons only
                // show sticker_limit_message. Permissions are handled as on the pack list: storage
                // first, then camera, each request coded so that a grant resumes the same flow.
                if(mlist.size() < 30) {
                    int write_permission = ContextCompat.checkSelfPermission(StickerPackActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if(write_permission == PackageManager.PERMISSION_GRANTED) {
                        int camera_permission = ContextCompat.checkSelfPermission(StickerPackActivity.this, Manifest.permission.CAMERA);
                        if(camera_permission == PackageManager.PERMISSION_GRANTED) {
                            openCamera();
                        } else {
                            Toast.makeText(StickerPackActivity.this, R.string.permission_camera_message, Toast.LENGTH_SHORT).show();
                            requestPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION);
                        }
                    } else {
                        Toast.makeText(StickerPackActivity.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION);
                    }
                } else {
                    Toast.makeText(StickerPackActivity.this, R.string.sticker_limit_message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        FloatingActionButton select = findViewById(R.id.select);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mlist.size() < 30) {
                    int write_permission = ContextCompat.checkSelfPermission(StickerPackActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (write_permission == PackageManager.PERMISSION_GRANTED) {
                        openGallery();
                    } else {
                        Toast.makeText(StickerPackActivity.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_SELECT_PERMISSION);
                    }
                } else {
                    Toast.makeText(StickerPackActivity.this, R.string.sticker_limit_message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    /**
     * Same capture setup as the pack list: the camera writes into a new MediaStore row whose URI
     * is kept in imageUri and saved across recreation.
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

    public void openGallery(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.label_select)), IMAGE_SELECT);
    }

    /**
     * Writes bitmap as a PNG named tray_<name>.png in the pack's folder, creating the folder and
     * file when absent, and returns the bare file name. An IO failure is only logged, and the name
     * is returned either way. Example: name Cats gives tray_Cats.png in files/packs/<identifier>.
     */
    public String saveNewTray(String identifier, String name, Bitmap bitmap){
        File pack = new File(getFilesDir() + "/packs", identifier);
        if(!pack.exists()){
            pack.mkdirs();
        }
        // Create a file to save the image
        String fileName = "tray_" + name + ".png";
        File tray = new File(pack, fileName);
        try{
            if(!tray.exists()){
                tray.createNewFile();
            }
            FileOutputStream ostream = new FileOutputStream(tray);
            // Compress image
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);

            ostream.close();
        } catch (Exception e){
            e.printStackTrace();
        }
        return fileName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode){
            case IMAGE_CAPTURE:
                if(resultCode == RESULT_OK){
                    Intent capture = new Intent(StickerPackActivity.this, EditorActivity.class);
                    capture.putExtra("name", name);
                    capture.putExtra("id", pack_id);
                    capture.putExtra("pack_identifier", pack_identifier);
                    capture.putExtra("published", isPublished);
                    capture.putExtra("tray_image", tray_image);
                    capture.putExtra("is_tray_image", false);
                    capture.putExtra("from_camera", true);
                    capture.putExtra("data", imageUri);
                    startActivity(capture);
                    finish();
                }
                break;
            case IMAGE_SELECT:
                if(resultCode == RESULT_OK){
                    Uri selected = data.getData();
                    Intent capture = new Intent(StickerPackActivity.this, EditorActivity.class);
                    capture.putExtra("name", name);
                    capture.putExtra("id", pack_id);
                    capture.putExtra("pack_identifier", pack_identifier);
                    capture.putExtra("published", isPublished);
                    capture.putExtra("tray_image", tray_image);
                    capture.putExtra("is_tray_image", false);
                    capture.putExtra("from_camera", false);
                    capture.putExtra("data", selected);
                    startActivity(capture);
                    finish();
                }
                break;
            case WHATSAPP:
                if(resultCode == RESULT_OK){
                    // Sticker pack successfully added, back to normal flow
                    // Just save the status
                    isPublished = true;
                    db.publishPack(pack_id);
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
                break;
        }
    }

    /**
     * Requests only on API 23 and above, and only when the permission is not yet granted, so a
     * call may produce no result callback.
     */
    public void requestPermission(String permission, int request){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int has_permission = ContextCompat.checkSelfPermission(this, permission);
            if(has_permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, request);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // As on the pack list: empty grantResults counts as a denial, and a storage grant for the
        // camera chains to the camera permission.
        switch (requestCode){
            case CAMERA_PERMISSION:
                if(grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    openCamera();
                }
                break;
            case STORAGE_PERMISSION:
                if(grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int camera_permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                    if(camera_permission == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        requestPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION);
                    }
                }
                break;
            case STORAGE_SELECT_PERMISSION:
                if(grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    openGallery();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_stickerpack, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Returns false for every item, including the ones handled here.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.add_whatsapp:
                // The sticker count is checked before the published flag. Example: a published
                // pack with 2 stickers shows minimum_message, not published_message.
                if(mlist.size() >= 3){
                    try{
                        if(!isPublished) {
                            publishPack(pack_identifier, name, WHATSAPP);
                        } else {
                            Toast.makeText(this, R.string.published_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, R.string.minimum_message, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.remove:
                // Files go first through contents, then sticker rows, then the pack row. An
                // exception stops the sequence at the failing step and keeps this screen open; on
                // success, a fresh MainActivity is started without the pack.
                try {
                    // Delete all the stickers first
                    contents.removeStickerPack(pack_identifier);
                    // Now remove the pack
                    db.removeAllStickers(pack_id);
                    db.removePack(pack_id);

                    Intent main = new Intent(StickerPackActivity.this, MainActivity.class);
                    startActivity(main);
                    finish();
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
        return false;
    }
}
