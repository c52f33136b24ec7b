/*
 * Holds the five views of one pack-list row, found once inside that row's own view. An adapter can
 * then fill in the tray image, name and sticker count, and hook up the publish button, on every
 * bind without searching the layout again.
 */
package minovan.new_.crearstickers.Viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import minovan.new_.crearstickers.R;

/**
 * One row of the pack list (layout stickerpack).
 */
public class StickerPackHolder extends RecyclerView.ViewHolder {
    public LinearLayout pack;
    public ImageView trayImage;
    public TextView name;
    public TextView count;
    public Button publish;

    public StickerPackHolder(View itemView) {
        super(itemView);
        pack = itemView.findViewById(R.id.pack);
        trayImage = itemView.findViewById(R.id.trayImage);
        name = itemView.findViewById(R.id.name);
        count = itemView.findViewById(R.id.count);
        publish = itemView.findViewById(R.id.publish);
    }
}
