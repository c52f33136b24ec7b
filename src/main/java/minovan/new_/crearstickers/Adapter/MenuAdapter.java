/*
 * Binds a list of MenuItem objects to RecyclerView rows inflated from the menu_item layout,
 * showing each item's tag text. A tap on a row's item view goes to the onItemClickListener given
 * at construction, together with the position bound to that row. The caller then maps the index
 * back into its own list.
 */
package minovan.new_.crearstickers.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import minovan.new_.crearstickers.Dataclasses.MenuItem;
import minovan.new_.crearstickers.R;
import minovan.new_.crearstickers.Viewholders.MenuHolder;

public class MenuAdapter extends RecyclerView.Adapter<MenuHolder> {
    /**
     * Callback that onClick invokes directly, so a listener has to be supplied before any row is
     * tapped.
     */
    public interface onItemClickListener{
        void onItemClick(int position);
    }

    private Context context;
    private List<MenuItem> mlist;
    private onItemClickListener listener;

    public MenuAdapter(Context context,List<MenuItem> list, onItemClickListener listener){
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
    public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself, while the
        // parent still supplies the layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item,parent,false);
        return new MenuHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuHolder holder, final int position) {
        // A new click listener is set on every bind and replaces the one from the holder's earlier
        // binding, so a recycled row reports the position it now shows.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

        holder.tag.setText(mlist.get(position).tag);
    }
}
