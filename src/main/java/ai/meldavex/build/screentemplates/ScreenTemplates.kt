/*
 * Builds a screen by inflating one of four layout resources, chosen by the Layout value, and then
 * styling child views that it looks up by id. Each setter returns the same instance, so calls can
 * be chained in any order before getView hands the finished view to the caller. Every setter
 * except setTint does nothing when its id is absent from the chosen layout; setTint requires
 * top_background_imageview to exist. Colors arrive as strings parsed by Color.parseColor, which
 * throws IllegalArgumentException on text it cannot parse. The layout kept from construction also
 * makes setTint skip both split variants.
 */
package ai.meldavex.build.screentemplates

import ai.meldavex.build.plugin.screentemplates.R
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.button.MaterialButton

class ScreenTemplates {
    /**
     * Both SPLIT_* values make setTint a no-op; the FLOATING_ITEM variants differ only in which
     * resource is inflated.
     */
    enum class Layout {
        SPLIT_BACKGROUND,
        FULL_BACKGROUND,
        FULL_BACKGROUND_FLOATING_ITEM,
        SPLIT_BACKGROUND_FLOATING_ITEM
    }

    private val view: View
    private val layout: Layout

    constructor(context: Context, layout: Layout, inflater: LayoutInflater? = null, group: ViewGroup? = null) {
        this.layout = layout
        // attachToRoot is false, so group only supplies layout params; the caller must still add
        // getView() to a parent. Without an explicit inflater, the context's system LayoutInflater
        // is used.
        this.view = (inflater ?: context.getSystemService(LayoutInflater::class.java))
            .inflate(
                when (layout) {
                    Layout.SPLIT_BACKGROUND -> R.layout.split_background
                    Layout.FULL_BACKGROUND -> R.layout.full_background
                    Layout.SPLIT_BACKGROUND_FLOATING_ITEM -> R.layout.split_background_floating_item
                    Layout.FULL_BACKGROUND_FLOATING_ITEM -> R.layout.full_background_floating_item
                }, group, false
            )
    }

    // Null colors map to a transparent color
    private fun colorOrTransparent(colorString: String?): Int {
        // A non-null string still goes through parseColor, so malformed text throws instead of
        // falling back to transparent.
        if (colorString != null) {
            return Color.parseColor(colorString)
        }
        return Color.TRANSPARENT
    }

    /**
     * Styles button1_button; a null underline, strokeWidth or cornerRadius leaves that property as
     * it already is.
     */
    fun configureButton1(
        label: String,
        labelColor: String,
        typeface: Typeface?,
        textSize: Float,
        underline: Boolean?,
        backgroundColor: String?,
        strokeColor: String?,
        strokeWidth: Int?,
        cornerRadius: Int?,
        action: () -> Unit,
    ): ScreenTemplates {
        val button: MaterialButton? = view.findViewById(R.id.button1_button)
        button?.apply {
            text = label
            setTextColor(Color.parseColor(labelColor))
            // setTextSize(Float) takes scaled pixels (sp), so 16f means 16sp.
            this.setTypeface(typeface)
            this.setTextSize(textSize)
            // The flag is only ever ORed in, so a later call with false does not remove an
            // underline already set.
            if (underline == true) { // Set paint flags to underline
                this.setPaintFlags(this.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG);
            }

            // With a color, the Material background keeps its shape and is tinted. With null, the
            // whole background drawable is replaced by a transparent one, so only the stroke stays
            // visible.
            if (backgroundColor != null) {
                backgroundTintList = ColorStateList.valueOf(Color.parseColor(backgroundColor))
            } else {
                background = ColorDrawable(Color.TRANSPARENT)
            }
            // The stroke color is always overwritten; a null strokeColor makes it transparent
            // instead of leaving the theme stroke.
            this.strokeColor = ColorStateList.valueOf(colorOrTransparent(strokeColor))
            strokeWidth?.let {
                this.strokeWidth = it
            }
            cornerRadius?.let {
                setCornerRadius(it)
            }
            // A view holds a single click listener, so configuring the button again replaces the
            // earlier action.
            setOnClickListener { action.invoke() }
        }
        return this
    }

    /**
     * Repeats configureButton1 step for step, but targets button2_button.
     */
    fun configureButton2(
        label: String,
        labelColor: String,
        typeface: Typeface?,
        textSize: Float,
        underline: Boolean?,
        backgroundColor: String?,
        strokeColor: String?,
        strokeWidth: Int?,
        cornerRadius: Int?,
        action: () -> Unit,
    ): ScreenTemplates {
        val button: MaterialButton? = view.findViewById(R.id.button2_button)
        button?.apply {
            text = label
            setTextColor(Color.parseColor(labelColor))
            this.setTypeface(typeface)
            this.setTextSize(textSize)
            if (underline == true) { // Set paint flags to underline
                this.setPaintFlags(this.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG);
            }

            if (backgroundColor != null) {
                backgroundTintList = ColorStateList.valueOf(Color.parseColor(backgroundColor))
            } else {
                background = ColorDrawable(Color.TRANSPARENT)
            }
            this.strokeColor = ColorStateList.valueOf(colorOrTransparent(strokeColor))
            strokeWidth?.let {
                this.strokeWidth = it
            }
            cornerRadius?.let {
                setCornerRadius(it)
            }
            setOnClickListener { action.invoke() }
        }
        return this
    }

    /**
     * Fills message_textview; textSize is in sp, because the Kotlin property maps to
     * setTextSize(Float).
     */
    fun configureContent(content: String, typeface: Typeface?, textSize: Float, color: String): ScreenTemplates {
        val textView: TextView? = view.findViewById(R.id.message_textview)
        textView?.apply {
            text = content
            this.typeface = typeface
            this.textSize = textSize
            setTextColor(Color.parseColor(color))
        }

        return this
    }

    /**
     * SRC_ATOP paints the color only where the icon is opaque, so the icon keeps its shape but
     * loses its own colors.
     */
    fun configureIcon(iconImageDrawable: Drawable?, color: String, backgroundColor: String): ScreenTemplates {
        val imageView: ImageView? = view.findViewById(R.id.icon_image_view)
        imageView?.apply {
            imageView.setImageDrawable(iconImageDrawable)
            imageView.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP)
        }

        val containerView: View? = view.findViewById(R.id.icon_container_view)
        containerView?.apply {
            // Create a drawable
            val backgroundDrawable = ShapeDrawable(OvalShape())
            backgroundDrawable.paint.color = Color.parseColor(backgroundColor)
            this.background = backgroundDrawable
        }
        return this
    }

    fun configureTitle(title: String, titleFont: Typeface?, titleTextSize: Float, color: String): ScreenTemplates {
        val textView: TextView? = view.findViewById(R.id.title_textview)
        textView?.apply {
            text = title
            this.typeface = titleFont
            // titleTextSize is in sp.
            this.textSize = titleTextSize
            setTextColor(Color.parseColor(color))
        }
        return this
    }

    fun getLayout(): Layout {
        return layout
    }

    fun getView(): View {
        return view
    }

    /**
     * Draws the color as the image of top_background_imageview rather than as a view background.
     * This means setTint's image tint also applies to it, and a later setBackgroundImage replaces
     * it.
     */
    fun setBackgroundColor(colorString: String): ScreenTemplates {
        val imageView: ImageView? = view.findViewById(R.id.top_background_imageview)
        imageView?.apply {
            setImageDrawable(ColorDrawable(Color.parseColor(colorString)))
        }
        return this
    }

    /**
     * Shares its target with setBackgroundColor, so whichever of the two runs last wins.
     */
    fun setBackgroundImage(drawable: Drawable): ScreenTemplates {
        val imageView: ImageView? = view.findViewById(R.id.top_background_imageview)
        imageView?.apply {
            setImageDrawable(drawable)
        }
        return this
    }

    fun setSplitBottomBackgroundColor(colorString: String): ScreenTemplates {
        // Colors the inflated root, which shows wherever child views leave it uncovered.
        view.setBackgroundColor(Color.parseColor(colorString))
        return this
    }

    fun setTint(
        color: Int = Color.parseColor("#55000000"),
        opacity: Int = 100,
        mixMode: PorterDuff.Mode = PorterDuff.Mode.SRC_OVER
    ): ScreenTemplates {
        // Returns before any view lookup, so on split layouts the missing-view requirement below
        // never applies.
        if (layout == Layout.SPLIT_BACKGROUND || layout == Layout.SPLIT_BACKGROUND_FLOATING_ITEM) {
            Log.d("ScreenTemplates", "Ignoring tint for split background layouts")
            return this
        }

        // Adjust alpha if opacity differs from 100 and the color is fully opaque
        val alphaAdjustedColor = if (opacity != 100 && Color.alpha(color) == 255) {
            val alpha = (opacity * 255) / 100
            Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
        } else {
            color
        }

        // Set tint on the top_background_imageview
        val imageView: ImageView = view.findViewById(R.id.top_background_imageview)
        // A single-color tint list applies the same tint in every state; with the default SRC_OVER
        // the tint is drawn over the image.
        imageView.imageTintList = ColorStateList.valueOf(alphaAdjustedColor)
        imageView.imageTintMode = mixMode
        return this
    }
}
