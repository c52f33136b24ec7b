/*
 * Each bind decodes the sticker's image in two passes. The first pass reads only the image's
 * dimensions, and the second decodes a bitmap downsampled by the factor that
 * BitmapHelper.calculateInSampleSize chooses for a 200 by 200 target. The bitmap is set on the
 * holder together with the sticker's emoji string. The listener from setOnItemClickListener is
 * called straight from onClick, so it needs to be registered before any card is tapped.
 */
package minovan.new_.crearstickers.Adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.List;

import minovan.new_.crearstickers.Dataclasses.Sticker;
import minovan.new_.crearstickers.Helpers.BitmapHelper;
import minovan.new_.crearstickers.R;
import minovan.new_.crearstickers.Viewholders.StickerHolder;

/**
 * Shows each sticker's image, read from files/packs/<pack identifier>/<sticker file>, with its
 * emojis. The click listener is set separately through setOnItemClickListener.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerHolder> {
    public interface onItemClickListener{
        void onItemClick(int position);
    }

    private Context context;
    private List<Sticker> mlist;
    private onItemClickListener listener;

    /**
     * Only the list reference is kept and read again on each bind, so changes to that list appear
     * once the adapter is notified of them.
     */
    public StickerAdapter(Context context,List<Sticker> list){
        this.context = context;
        this.mlist = list;
    }

    public void setOnItemClickListener(onItemClickListener listener){
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    @NonNull
    @Override
    public StickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker,parent,false);
        return new StickerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerHolder holder, final int position) {
        // Replaced on every bind so that a recycled card reports its current position rather than
        // an earlier one.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

        File file = new File(context.getFilesDir() + "/packs", mlist.get(position).getPack_identifier() + "/" + mlist.get(position).getSticker());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
        // bitmap. This lets the sample size be chosen before any pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);

        // These are lower bounds for the sample calculation, not the output size. For example, a
        // 512 by 512 image gets a sample size of 2 and decodes to 256 by 256, which is still at
        // least 200 on each side.
        int imageHeight = 200;
        int imageWidth = 200;

        options.inSampleSize = BitmapHelper.calculateInSampleSize(options,imageWidth,imageHeight);
        // This has to be cleared before the second decode, or decodeFile would again return only
        // the bounds and no bitmap.
        options.inJustDecodeBounds = false;

        holder.sticker.setImageBitmap(BitmapFactory.decodeFile(file.getPath(),options));
        holder.emojis.setText(mlist.get(position).getEmojis());
    }
}
