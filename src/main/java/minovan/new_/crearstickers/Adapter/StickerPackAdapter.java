/*
 * Lists sticker packs one row per StickerPack, showing the tray image loaded from
 * files/packs/<identifier>/<tray image file>, the pack's name and a "<n> sticker(s)" count. Each
 * row has two tap targets: the whole row calls onClick and the publish view calls onPublish. Both
 * get the bound position through the listener passed at construction. Every row except the last
 * gets a bottom border drawable as a divider.
 */
package minovan.new_.crearstickers.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import minovan.new_.crearstickers.Dataclasses.StickerPack;
import minovan.new_.crearstickers.R;
import minovan.new_.crearstickers.Viewholders.StickerPackHolder;

public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackHolder> {
    /**
     * Both callbacks receive the adapter position bound to the row, one for opening the pack and
     * one for its publish control.
     */
    public interface onItemClickListener{
        void onClick(int position);
        void onPublish(int position);
    }

    private Context context;
    private List<StickerPack> mlist;
    private onItemClickListener listener;

    public StickerPackAdapter(Context context,List<StickerPack> list, onItemClickListener listener){
        this.context = context;
        this.mlist = list;
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    @NonNull
    @Override
    public StickerPackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stickerpack,parent,false);
        return new StickerPackHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerPackHolder holder, final int position) {
        // Set again on every bind so that a recycled row reports its new position.
        holder.pack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(position);
            }
        });

        // The tray file is opened and decoded into a Drawable. If opening or closing it throws an
        // IOException, the stack trace is printed and the image view is not changed on this bind.
        try {
            File tray = new File(context.getFilesDir() + "/packs", mlist.get(position).getIdentifier() + "/" + mlist.get(position).getTray_image());
            FileInputStream inputStream = new FileInputStream(tray);
            Drawable d = Drawable.createFromStream(inputStream,null);
            // The stream is closed once createFromStream has returned, because the Drawable has
            // already been built from it.
            inputStream.close();
            holder.trayImage.setImageDrawable(d);
        } catch (IOException e) {
            e.printStackTrace();
        }
        holder.name.setText(mlist.get(position).getName());
        int count = mlist.get(position).getStickerCount();
        // The count is the number DatabaseHelper.getPacks stores from the pack's sticker rows; for
        // example, 3 becomes "3 sticker(s)".
        holder.count.setText(count + " sticker(s)");

        // With 5 items, positions 0 to 3 get the border and position 4 has it cleared. The else
        // branch matters because a recycled holder may still carry the border from an earlier
        // position.
        if(position < getItemCount()-1){
            holder.pack.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_bottom));
        } else {
            holder.pack.setBackgroundDrawable(null);
        }

        holder.publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPublish(position);
            }
        });
    }
}
