/*
 * Looks up the menu row's container and label once, when the holder is made, so binding a row only
 * sets views already found; either field is null if the layout lacks that id.
 */
package minovan.new_.crearstickers.Viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import minovan.new_.crearstickers.R;

/**
 * One row of the menu dialog (layout menu_item).
 */
public class MenuHolder extends RecyclerView.ViewHolder {
    public LinearLayout item;
    public TextView tag;

    public MenuHolder(View itemView) {
        super(itemView);
        item = itemView.findViewById(R.id.item);
        tag = itemView.findViewById(R.id.tag);
    }
}
