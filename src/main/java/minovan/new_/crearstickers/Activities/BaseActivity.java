/*
 * Shared base for the app's screens: onCreate starts loading an interstitial ad, builds the
 * database and contents helpers, opens the "stickerstudio" preferences with an editor, sends an
 * update to the sticker content provider and starts a background task that fetches and validates
 * sticker packs, then initialises SoLoader. The public fields are set only in onCreate, so
 * subclasses must call super.onCreate before using them. showError and publishPack are helpers for
 * subclasses; publishPack's result comes back through the subclass's onActivityResult under the
 * request code it was given.
 */
package minovan.new_.crearstickers.Activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.facebook.soloader.SoLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import minovan.new_.crearstickers.Dataclasses.WhatsappStickerPack;
import minovan.new_.crearstickers.Helpers.ContentsHelper;
import minovan.new_.crearstickers.Helpers.DatabaseHelper;
import minovan.new_.crearstickers.R;
import minovan.new_.crearstickers.WhatsApp.StickerPackLoader;
import minovan.new_.crearstickers.WhatsApp.StickerPackValidator;

public class BaseActivity extends AppCompatActivity {

    /**
     * Public so subclasses such as EditorActivity use them directly; all five stay null until
     * onCreate has run.
     */
    public DatabaseHelper db;
    public ContentsHelper contents;
    public SharedPreferences shared;
    public SharedPreferences.Editor editor;
    /**
     * The ad request only starts here and may not have finished when a subclass wants the ad, so
     * callers check isLoaded before showing it.
     */
    public InterstitialAd interstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        interstitialAd.loadAd(adRequest);
        db = new DatabaseHelper(this);
        contents = new ContentsHelper(this);
        // Subclasses read flags such as "shown_rating" from this file.
        shared = getSharedPreferences("stickerstudio", MODE_PRIVATE);
        // A single editor is created per activity; changes made through it persist only once a
        // subclass calls commit or apply.
        editor = shared.edit();
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority("minovan.new.crearstickers.stickercontentprovider")
                .build();
        // The update carries no values and no selection, and its return value is ignored; the
        // authority must match the one publishPack sends.
        getContentResolver().update(uri, null, null, null);
        // The fetch runs off the main thread; its result goes to onPostExecute, which does nothing
        // with it here.
        new LoadListAsyncTask(this).execute();
        try {
            // Failures are only printed, so onCreate still finishes if native library setup
            // throws.
            SoLoader.init(this, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog's only button dismisses it and finishes the activity, so "Try again" returns to
     * the previous screen rather than retrying in place.
     */
    public void showError() {
        new AlertDialog.Builder(this)
                .setMessage("Something went wrong, please try again")
                .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create().show();
    }

    /**
     * identifier must match the pack's identifier in the content provider, and request is the code
     * the result comes back under; if no installed app handles the action, a toast is shown
     * instead.
     */
    public void publishPack(String identifier, String name, int request) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", "minovan.new.crearstickers.stickercontentprovider");
        intent.putExtra("sticker_pack_name", name + " ");

        try {
            startActivityForResult(intent, request);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.whatsapp_error_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Yields a Pair of (error message, pack list) where one side is null; if the caught exception
     * has no message, both sides are null.
     */
    private class LoadListAsyncTask extends AsyncTask<Void, Void, Pair<String, ArrayList<WhatsappStickerPack>>> {
        private Context context;

        private LoadListAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected Pair<String, ArrayList<WhatsappStickerPack>> doInBackground(Void... voids) {
            try {
                if (context != null) {
                    ArrayList<WhatsappStickerPack> stickerPackList = StickerPackLoader.fetchStickerPacks(context);
                    // An empty list counts as an error, not as an empty success.
                    if (stickerPackList.size() == 0) {
                        return new Pair<>("could not find any packs", null);
                    }
                    for (WhatsappStickerPack sticker_pack : stickerPackList) {
                        // Packs are checked in order; the first one whose validation throws ends
                        // the loop, and the catch below turns its message into the result.
                        StickerPackValidator.verifyStickerPackValidity(context, sticker_pack);
                    }
                    return new Pair<>(null, stickerPackList);
                } else {
                    return new Pair<>("could not fetch sticker packs", null);
                }

            } catch (Exception e) {
                Log.e("EntryActivity", "error fetching sticker packs", e);
                return new Pair<>(e.getMessage(), null);
            }
        }

        @Override
        protected void onPostExecute(Pair<String, ArrayList<WhatsappStickerPack>> stringListPair) {

        }
    }
}
