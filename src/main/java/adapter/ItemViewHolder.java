package adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder of a {@link ListItem} row: the row's root view and look-ups of its child views.
 * The look-ups return the view or null when the row has no view with that id.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public final View root;
    public final View containerView;
    public final View view;

    public ItemViewHolder(View itemView) {
        super(itemView);
        this.root = itemView;
        this.containerView = itemView;
        this.view = itemView;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public <T extends View> T findViewById(int id) {
        return itemView.findViewById(id);
    }

    public <T extends View> T findView(int id) {
        return itemView.findViewById(id);
    }

    public <T extends View> T find(int id) {
        return itemView.findViewById(id);
    }
}
