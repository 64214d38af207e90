/*
 * Renders one waypoint row: an icon, the time into the tour, distance, elevation and a title. The
 * title shows as plain text, or as an editable field in edit mode. Title edits go from a per-item
 * TextWatcher to onWaypointUpdateListener along with the waypoint id. Row views are reused between
 * items, so the shared textChangeListenerReferences map records which watcher each EditText
 * currently carries. That lets bind detach the old watcher before writing new text and then attach
 * its own. Focus, keyboard, clear-icon and Done handling are wired in bindTitleInput on every
 * bind.
 */
package app.tours.items

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.util2.UnitFormatter
import app.util2.trimToNull
import ch.admin.swisstopo.R
import recycler.ItemViewHolder
import recycler.ListItem
import tours.WaypointListAdapter

/**
 * hasFocus asks bind to focus the title field and open the keyboard. textChangeListenerReferences
 * comes from the caller and is shared by all items, so the watcher on a reused EditText can be
 * found and removed.
 */
class WaypointItem(
    val waypointData: WaypointListAdapter.WaypointData,
    private val isInEditMode: Boolean,
    private val hasFocus: Boolean,
    private val isMetric: Boolean,
    private val onWaypointClickListener: () -> Unit,
    private val textChangeListenerReferences: MutableMap<View, TextWatcher?>,
    private val onWaypointUpdateListener: (waypointId: Long, title: String?) -> Unit,
) : ListItem() {
    /**
     * One watcher per item instance. It always reports this item's waypointData.id, so it must not
     * stay attached once the view shows another waypoint.
     */
    private val textWatcher = object : TextWatcher {

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            // unused
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            // unused
        }

        override fun afterTextChanged(p0: Editable?) {
            // The edited text passes through trimToNull before reaching the listener, and a null
            // Editable yields null.
            onWaypointUpdateListener(waypointData.id, p0?.toString()?.trimToNull())
        }
    }

    override fun bind(viewHolder: ItemViewHolder?) {
        viewHolder?.let {
            val iconBitmap = waypointData.drawable.toBitmap()
            val icon = viewHolder.findView<ImageView>(R.id.item_waypoint_icon)
            icon.setImageBitmap(iconBitmap)
            val timeIn = viewHolder.findView<TextView>(R.id.item_waypoint_data_time_in)
            timeIn.text = UnitFormatter.formatDuration(
                viewHolder.context,
                waypointData.timeIntoTourSecs,
                unitMinute = "\u2032"
            )
            val elevation = viewHolder.findView<TextView>(R.id.item_waypoint_data_elevation)
            val distance = viewHolder.findView<TextView>(R.id.item_waypoint_data_distance)

            val titleLayout = viewHolder.findView<View>(R.id.item_waypoint_layout_group)
            val title = viewHolder.findView<TextView>(R.id.item_waypoint_title)
            val titleInput = viewHolder.findView<EditText>(R.id.item_waypoint_title_edit)
            title.text = waypointData.title
            // Detaches the watcher the reused field still carries before setText. Otherwise
            // loading this title would report an edit, possibly under an earlier item's id.
            textChangeListenerReferences[titleInput]?.let { titleInput.removeTextChangedListener(it) }
            titleInput.setText(waypointData.title)
            // Must come after setText: the new watcher is added there, so it only sees later
            // edits.
            bindTitleInput(titleInput, viewHolder.context)
            titleLayout.setOnClickListener {
                onWaypointClick(it)
            }

            // Edit mode swaps the static title for the input field and gives the group a bordered
            // background; the other branch reverses both.
            if (isInEditMode) {
                titleLayout.setBackgroundResource(
                    R.drawable.bg_rounded_bordered
                )
                title.visibility = View.GONE
                titleInput.visibility = View.VISIBLE
            } else {
                titleLayout.setBackgroundResource(
                    R.drawable.bg_rounded_medium
                )
                title.visibility = View.VISIBLE
                titleInput.visibility = View.GONE
            }

            // Distance is formatted on every bind. When elevation is 0 or below, the
            // elevation view is hidden.
            distance.text = UnitFormatter.formatDistance(
                viewHolder.context,
                waypointData.distance,
                isMetric
            )
            if (waypointData.elevation > 0.0) {
                elevation.text = UnitFormatter.formatElevation(
                    viewHolder.context,
                    waypointData.elevation,
                    isMetric
                )
                elevation.visibility = View.VISIBLE
            } else {
                elevation.visibility = View.GONE
            }
        }
    }

    /**
     * The touch, editor-action and focus setters replace earlier listeners, but
     * addTextChangedListener stacks, which is why the watcher is recorded in the shared map.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun bindTitleInput(titleInput: EditText, context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (hasFocus && !titleInput.hasFocus()) {
            // Focus is wanted but not held, so the field takes it and the cursor moves past the
            // text. The keyboard opens in a posted task that runs after this bind returns.
            titleInput.requestFocus()
            titleInput.setSelection(titleInput.text.length)
            titleInput.post {
                showSoftInput(imm, titleInput)
            }
        } else if (titleInput.hasFocus()) {
            // Already focused, for example on a rebind; the cursor goes back to the end after
            // setText.
            titleInput.setSelection(titleInput.text.length)
        }
        titleInput.setOnTouchListener { view, event ->
            onClearIconTouch(titleInput, view, event)
        }
        titleInput.setOnEditorActionListener { view, actionId, event ->
            onTitleEditorAction(titleInput, imm, view, actionId, event)
        }
        titleInput.addTextChangedListener(textWatcher)
        textChangeListenerReferences[titleInput] = textWatcher
        titleInput.setOnFocusChangeListener { view, hasFocus ->
            onTitleFocusChange(titleInput, view, hasFocus)
        }
    }

    /**
     * Only isInEditMode and waypointData count, so items that differ only in hasFocus, isMetric or
     * their listeners compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WaypointItem

        if (isInEditMode != other.isInEditMode) return false
        if (waypointData != other.waypointData) return false

        return true
    }

    override fun itemId(): Long {
        return waypointData.id
    }

    override fun layoutRes(): Int {
        return R.layout.item_tour_detail_waypoint
    }

    override fun unbind(viewHolder: ItemViewHolder?) {
        // Removes this item's watcher; the map entry for the view stays until the next bind
        // overwrites it.
        viewHolder?.findView<EditText>(R.id.item_waypoint_title_edit)?.removeTextChangedListener(
            textWatcher
        )
        super.unbind(viewHolder)
    }

    fun onWaypointClick(view: View) {
        onWaypointClickListener()
    }

    private fun showSoftInput(
        imm: InputMethodManager?,
        titleInput: EditText,
    ) {
        imm?.showSoftInput(
            titleInput,
            InputMethodManager.SHOW_IMPLICIT
        )
    }

    // Clears the input when the trailing clear icon is tapped.
    private fun onClearIconTouch(
        titleInput: EditText,
        view: View,
        event: MotionEvent,
    ): Boolean {
        // Only the finger lift is examined, and returning false leaves normal EditText touch
        // handling intact.
        if (event.action == MotionEvent.ACTION_UP) {
            // Index 2 of compoundDrawables is the right-hand drawable, which is set only while the
            // field is focused with text.
            val drawableEnd = titleInput.compoundDrawables[2]
            drawableEnd?.let {
                // The touch counts as on the icon when x lies at or past view.width - icon
                // width - paddingRight. For example, width 500, icon 48 and padding 16 give x
                // >= 436.
                if (event.x >= (view.width - drawableEnd.bounds.width() - view.paddingRight)) {
                    // Clearing fires the text watcher, so the update listener receives the emptied
                    // title.
                    titleInput.setText(null)
                    return true
                }
            }
        }
        return false
    }

    private fun onTitleEditorAction(
        titleInput: EditText,
        imm: InputMethodManager?,
        view: TextView,
        actionId: Int,
        event: KeyEvent?,
    ): Boolean {
        // Done drops focus, which triggers onTitleFocusChange and removes the clear icon, then
        // hides the keyboard; true marks the action as handled.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            titleInput.clearFocus()
            imm?.hideSoftInputFromWindow(
                titleInput.windowToken,
                0
            )
            return true
        }
        return false
    }

    private fun onTitleFocusChange(
        titleInput: EditText,
        view: View,
        hasFocus: Boolean,
    ) {
        // The clear icon is decided only when focus arrives, shown if text exists at that moment,
        // and removed on every loss of focus.
        if (hasFocus) {
            titleInput.setSelection(titleInput.text.length)
            if (titleInput.text.isNotEmpty()) {
                titleInput.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_input_field_clear,
                    0
                )
            }
        } else {
            titleInput.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                0,
                0
            )
        }
    }
}
