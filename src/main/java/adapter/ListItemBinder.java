package adapter;

/**
 * Binding hooks of a {@link ListItem}. Declared in Java so that rows may override them with a
 * holder parameter typed either {@code ItemViewHolder} or {@code ItemViewHolder?}.
 */
public abstract class ListItemBinder {

    public void bind(ItemViewHolder viewHolder) {
    }

    public void bindViewHolder(ItemViewHolder viewHolder) {
    }

    public void unbind(ItemViewHolder viewHolder) {
    }
}
