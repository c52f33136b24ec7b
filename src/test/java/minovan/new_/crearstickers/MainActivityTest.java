/*
 * Robolectric tests that drive MainActivity as a user would: the pack list after the app opens a
 * version-1 database, the camera and gallery paths through runtime permissions into
 * EditorActivity, the ten-pack limit, publishing a pack to WhatsApp, and the rating prompt. Each
 * step taps a view, then reads what the shadows recorded, such as the latest toast, the last
 * permission request or the last started intent. Calls to answer must follow the order in which
 * the activity asks for permissions.
 */
package minovan.new_.crearstickers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import minovan.new_.crearstickers.Activities.EditorActivity;
import minovan.new_.crearstickers.Activities.MainActivity;
import minovan.new_.crearstickers.Helpers.DatabaseHelper;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Plays the user granting the system dialog. It fails unless the latest request named exactly
     * this permission. It then grants the permission in the shadow application, so later
     * self-checks pass, and gives the activity PERMISSION_GRANTED under the request's own code.
     */
    private void answer(Activity screen, String permission) {
        PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        shadowOf(app).grantPermissions(permission);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
    }

    @Test
    public void listsThePacksWithTrayNameAndCount() throws Exception {
        // The database of an install still at version 1, whose packs have no identifier.
        File file = app.getDatabasePath("MinoVan");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE packs ( _id INTEGER PRIMARY KEY, name TEXT, tray_image TEXT, published INTEGER )");
        old.execSQL("CREATE TABLE stickers ( _id INTEGER PRIMARY KEY, sticker TEXT, emojis TEXT, pack_id INTEGER )");
        old.execSQL("INSERT INTO stickers (sticker, emojis, pack_id) VALUES (?, ?, ?)", new Object[]{"old.webp", "", 1});
        // Stores 1 as SQLite's user_version, so the file looks like an older schema when the app
        // opens it after close.
        old.setVersion(1);
        old.close();

        MainActivity list = newPack("Cats");
        // findViewHolderForAdapterPosition finds only rows already laid out, so this relies on the
        // activity that newPack returns having drawn its list.
        RecyclerView.ViewHolder row = ((RecyclerView) list.findViewById(R.id.packs)).findViewHolderForAdapterPosition(0);
        assertEquals("Cats", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        assertEquals("1 sticker(s)", ((TextView) row.itemView.findViewById(R.id.count)).getText().toString());
        assertNotNull(((ImageView) row.itemView.findViewById(R.id.trayImage)).getDrawable());
        assertEquals("Stickerpacks", list.getSupportActionBar().getTitle());
    }

    @Test
    public void cameraAsksForStorageThenCameraAndOpensTheEditorWithThePhoto() throws Exception {
        install(MediaStore.ACTION_IMAGE_CAPTURE);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity list = screen.get();
        list.findViewById(R.id.capture).performClick();
        // The toast comes from the first tap itself, before any answer. Storage is asked for first
        // and the camera only after it, which the two answer calls check in turn.
        assertEquals(app.getString(R.string.permission_storage_message), ShadowToast.getTextOfLatestToast());
        answer(list, WRITE_EXTERNAL_STORAGE);
        answer(list, CAMERA);

        IntentForResult capture = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes its photo to EXTRA_OUTPUT, a landscape picture tagged to be turned
        // 90 degrees, and answers OK.
        File file = picture(400, 300);
        // A 400 by 300 picture tagged ROTATE_90 is 300 wide and 400 tall once turned, so the
        // portrait check below passes only if the app reads the EXIF tag and rotates.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        byte[] photo = Files.readAllBytes(file.toPath());
        // The supplier makes a new stream on each open of the output Uri, so the app may read the
        // photo more than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(photo));
        // The list is made anew while the camera is in front, as after a rotation.
        list = screen.recreate().get();
        // The new instance never built the capture intent, so this passes only if the output Uri
        // outlives the old instance. Data is null, so the app must use the Uri it kept.
        shadowOf(list).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        EditorActivity editor = next(list, EditorActivity.class);
        assertTrue(editor.getIntent().getBooleanExtra("is_tray_image", false));
        assertTrue(portrait(drawAll(editor)));

        // At 10 packs the button only tells the limit.
        DatabaseHelper db = new DatabaseHelper(app);
        // The ten packs are added straight through the helper. The list is then started afresh, so
        // its state comes from this database.
        for (int i = 0; i < 10; i++) db.createPack("pack" + i, "Pack " + i);
        list = start(MainActivity.class, null);
        // peekNextStartedActivity returns the latest started intent, or null, without removing it.
        // The same object after the tap shows the tap started nothing.
        Intent last = shadowOf(list).peekNextStartedActivity();
        list.findViewById(R.id.capture).performClick();
        assertEquals(app.getString(R.string.stickerpack_limit_message), ShadowToast.getTextOfLatestToast());
        assertSame(last, shadowOf(list).peekNextStartedActivity());
    }

    @Test
    public void galleryAsksForStorageAndOpensTheEditorWithThePickedPicture() throws Exception {
        MainActivity list = start(MainActivity.class, null);
        list.findViewById(R.id.select).performClick();
        answer(list, WRITE_EXTERNAL_STORAGE);

        // The pick intent is wrapped in a chooser, so the GET_CONTENT request is read from the
        // chooser's EXTRA_INTENT.
        IntentForResult chooser = shadowOf(list).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picked = Uri.fromFile(picture(400, 300));
        // receiveResult finds the request code by matching the intent that was started, hence the
        // chooser intent rather than the inner pick.
        shadowOf(list).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        EditorActivity editor = next(list, EditorActivity.class);
        // The picked Uri reaches the editor unchanged under the extra key data.
        assertEquals(picked, editor.getIntent().getExtras().get("data"));
        assertNotNull(draw(editor, OUTLINE));
    }

    @Test
    public void publishesAPackOfThreeToWhatsApp() throws Exception {
        newPack("Cats");
        MainActivity list = start(MainActivity.class, null);
        RecyclerView packs = list.findViewById(R.id.packs);
        packs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.publish).performClick();
        // A pack with fewer than three stickers is refused before WhatsApp is asked; the validator
        // test shows that two are too few.
        assertEquals(app.getString(R.string.minimum_message), ShadowToast.getTextOfLatestToast());

        // Two addSticker calls bring the pack to the three stickers the test name speaks of, and
        // the list is started again to read the new count.
        addSticker(addSticker(openPack(list, 0)));
        list = start(MainActivity.class, null);
        packs = list.findViewById(R.id.packs);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity handles, so without WhatsApp the app must catch it and show the error toast.
        shadowOf(app).checkActivities(true);
        packs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.publish).performClick();
        assertEquals(app.getString(R.string.whatsapp_error_message), ShadowToast.getTextOfLatestToast());

        install("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        packs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.publish).performClick();
        IntentForResult publish = shadowOf(list).getNextStartedActivityForResult();
        String identifier = new DatabaseHelper(app).getPacks().get(0).getIdentifier();
        assertEquals(identifier, publish.intent.getStringExtra("sticker_pack_id"));
        assertEquals("minovan.new.crearstickers.stickercontentprovider", publish.intent.getStringExtra("sticker_pack_authority"));
        assertEquals("Cats", publish.intent.getStringExtra("sticker_pack_name").trim());
        // RESULT_OK from WhatsApp is what marks the pack published in the database.
        shadowOf(list).receiveResult(publish.intent, Activity.RESULT_OK, null);
        assertTrue(new DatabaseHelper(app).getPacks().get(0).isPublished());
        packs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.publish).performClick();
        assertEquals(app.getString(R.string.published_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingPromptStoresTheAnswer() {
        SharedPreferences shared = app.getSharedPreferences("stickerstudio", 0);
        MainActivity list = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("rate", true));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(shared.getBoolean("shown_rating", false));
        prompt.findViewById(R.id.rate).performClick();
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=minovan.new.crearstickers", store.getDataString());
        assertTrue(shared.getBoolean("rated", false));

        assertFalse(shared.getBoolean("rate_later", false));
        // The rate extra alone brings the prompt back, even with rated already true.
        start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("rate", true));
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_later).performClick();
        assertTrue(shared.getBoolean("rate_later", false));
    }
}
