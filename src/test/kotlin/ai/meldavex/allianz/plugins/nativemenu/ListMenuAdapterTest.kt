/*
 * Checks ListMenuAdapter on its own in a plain AppCompatActivity. Items are decoded from menu
 * JSON, styled with a ListMenuItemsStyle of distinct colours and fonts, and bound in a laid-out
 * RecyclerView. The test then reads the first row's colours, fonts, icon and chevron, presses that
 * row, and taps the second row to capture its script.
 */
package ai.meldavex.allianz.plugins.nativemenu

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListMenuAdapterTest {
    /**
     * The state set used to read the pressed colour out of a ColorStateList.
     */
    private val pressed = intArrayOf(android.R.attr.state_pressed)

    @Test
    fun itemsFollowTheirStyleAndHandTheirScriptOnTap() {
        // The first item has an icon and the second has none, which is what the GONE icon check on
        // the second row relies on.
        val menu = Json.decodeFromString<PluginNativeMenus>(
            """{"items":[{"icon_filename":"separator","title":"Contracts","script":"open('contracts')"},
                {"title":"Help","script":"open('help')"}],
                "layout_presentation":"left","layout_size":"half"}"""
        )
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val regular = ResourcesCompat.getFont(activity, R.font.allianz_neo_regular)!!
        val bold = ResourcesCompat.getFont(activity, R.font.allianz_neo_bold)!!
        // The assertions below tie the positional arguments to roles: WHITE background, LTGRAY
        // pressed background, BLACK text, BLUE pressed text, DKGRAY icon tint, regular and bold
        // fonts, and an icon width of 40.
        val style = ListMenuItemsStyle(
            Color.WHITE, Color.LTGRAY, Color.BLACK, Color.BLUE, Color.DKGRAY, Color.RED,
            regular, bold, 18f, 40, null
        )
        val scripts = mutableListOf<String>()
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            // Each tap appends the tapped item's script to scripts.
            adapter = ListMenuAdapter(
                menu.items.map { ListMenuEntry(it.iconFilename, it.title, it.script) }, style, { scripts += it }
            )
        }
        activity.setContentView(list)
        // Idling lets the RecyclerView lay out its rows as children.
        shadowOf(Looper.getMainLooper()).idle()

        val first = list.getChildAt(0)
        val text = first.findViewById<DynamicFontTextView>(R.id.native_menu_item_text)
        val icon = first.findViewById<ImageView>(R.id.native_menu_item_icon)
        assertEquals("Contracts", text.text)
        assertEquals(Color.WHITE, first.backgroundTintList!!.defaultColor)
        assertEquals(Color.LTGRAY, first.backgroundTintList!!.getColorForState(pressed, 0))
        assertEquals(Color.BLACK, text.currentTextColor)
        assertSame(regular, text.typeface)
        assertEquals(Color.DKGRAY, icon.imageTintList!!.defaultColor)
        assertEquals(40, icon.layoutParams.width)
        assertEquals(View.GONE, first.findViewById<View>(R.id.native_menu_item_chevron).visibility)
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.native_menu_item_icon).visibility)

        // Pressing the row alone switches the text to the pressed colour and the bold font;
        // nothing else is called.
        first.isPressed = true
        assertEquals(Color.BLUE, text.currentTextColor)
        assertSame(bold, text.typeface)

        // Only the tapped row's script reaches the callback.
        list.getChildAt(1).performClick()
        assertEquals(listOf("open('help')"), scripts)
    }
}
