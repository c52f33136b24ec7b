/*
 * Finds the card, image and emoji label of one grid cell once, at construction, so binding can
 * reuse them as RecyclerView recycles the cell. The views are searched for only inside this cell's
 * own view, so two cells never share them.
 */
package minovan.new_.crearstickers.Viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import minovan.new_.crearstickers.R;

/**
 * One cell of a pack's sticker grid (layout sticker).
 */
public class StickerHolder extends RecyclerView.ViewHolder {
    public LinearLayout card;
    public ImageView sticker;
    public TextView emojis;

    public StickerHolder(View itemView) {
        super(itemView);
        card = itemView.findViewById(R.id.card);
        sticker = itemView.findViewById(R.id.sticker);
        emojis = itemView.findViewById(R.id.emojis);
    }
}
