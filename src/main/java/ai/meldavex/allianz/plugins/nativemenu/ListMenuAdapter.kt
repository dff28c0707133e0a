/*
 * Shows menu entries as RecyclerView rows, all styled from one shared ListMenuItemsStyle. The
 * adapter inflates each row and gives it a holder that applies the style once, when the holder is
 * created. bind then fills in the icon and text each time a row is reused for another entry.
 * Tapping a row passes the bound entry's script to onClick.
 */
package ai.meldavex.allianz.plugins.nativemenu

import ai.meldavex.mobile.framework.shared.getDrawable
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

class ListMenuAdapter constructor(
    private val entries: List<ListMenuEntry>,
    private val style: ListMenuItemsStyle,
    private val onClick: (String) -> Unit,
) : RecyclerView.Adapter<ListMenuAdapter.ListViewHolder>() {

    override fun getItemCount(): Int {
        return entries.size
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        holder.bind(entries[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.native_menu_list_item, parent, false)
        return ListViewHolder(view, style, onClick)
    }


    class ListViewHolder(
        private val view: View,
        val style: ListMenuItemsStyle,
        val onClick: (String) -> Unit,
    ) :
        RecyclerView.ViewHolder(view) {

        /**
         * The click listener reads this field at tap time. A reused holder therefore reports the
         * entry it currently shows, not the one it showed when it was created.
         */
        lateinit var item: ListMenuEntry

        private val icon: ImageView = view.findViewById(R.id.native_menu_item_icon)
        private val text: DynamicFontTextView = view.findViewById(R.id.native_menu_item_text)
        private val chevron: ImageView = view.findViewById(R.id.native_menu_item_chevron)

        /**
         * This setup runs once per holder rather than on every bind, because the style is the same
         * for every row.
         */
        init {
            view.setOnClickListener { onClick(item.script) }
            if (style.chevron != null) {
                chevron.setImageDrawable(style.chevron)
                chevron.visibility = View.VISIBLE
            } else {
                chevron.visibility = View.GONE
            }

            // ColorStateList uses the first state set that matches, and the empty set matches any
            // state. The pressed set must therefore come first: a pressed row gets the Selected
            // colours, and any other row gets the Default colours.
            val states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf())

            val backgroundColors = intArrayOf(
                style.itemBackgroundSelected,
                style.itemBackgroundDefault
            )
            view.backgroundTintList = ColorStateList(states, backgroundColors)
            // SRC_IN draws the tint colour only where the background drawable is opaque, so the
            // drawable's shape is kept.
            view.backgroundTintMode = PorterDuff.Mode.SRC_IN

            val fontColors = intArrayOf(style.itemFontColorSelected, style.itemFontColorDefault)
            text.setTextColor(ColorStateList(states, fontColors))

            val iconColors = intArrayOf(style.itemIconColorSelected, style.itemIconColorDefault)
            icon.imageTintList = ColorStateList(states, iconColors)
            // The chevron uses the same pressed and default colours as the icon.
            chevron.imageTintList = ColorStateList(states, iconColors)

            text.defaultFont = style.itemFontDefault
            text.selectedFont = style.itemFontSelected
            text.textSize = style.itemFontSize

            // Only the width is changed; the icon's height still comes from the inflated layout.
            val iconParams = icon.layoutParams
            iconParams.width = style.itemIconSize
            icon.layoutParams = iconParams
        }

        fun bind(newItem: ListMenuEntry) {
            item = newItem
            val iconName = item.iconName
            // Visibility is set on every bind because holders are reused. A row without an icon
            // uses GONE, so the icon takes no space.
            if (iconName != null) {
                icon.setImageDrawable(view.context.getDrawable(iconName))
                icon.visibility = View.VISIBLE
            } else {
                icon.visibility = View.GONE
            }
            text.text = item.text
        }
    }
}
