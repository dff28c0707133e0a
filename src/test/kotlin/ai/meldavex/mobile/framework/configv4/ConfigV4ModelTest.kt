/*
 * Parses an external-links JSON object with Gson and checks that its snake_case keys fill the
 * model's fields and that each presentation mode string becomes its enum constant.
 */
package ai.meldavex.mobile.framework.configv4

import ai.meldavex.mobile.framework.configv4.model.ConfigV4ExternalLinks
import ai.meldavex.mobile.framework.configv4.model.ConfigV4PresentationMode
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class ConfigV4ModelTest {
    @Test
    fun externalLinksReadTheirJsonNamesAndModes() {
        // The raw string keeps the doubled backslash, so the JSON parser yields the single
        // backslash that the assertion's escaped string also holds.
        val json = """{"custom":[{"presentation_mode":"modal_webview","url_regexp":".*\\.pdf"}],
            "different_domain":"outside_of_app","same_domain":"inapp_browser"}"""
        val links = Gson().fromJson(json, ConfigV4ExternalLinks::class.java)
        assertEquals(ConfigV4PresentationMode.OutsideOfApp, links.differentDomain)
        assertEquals(ConfigV4PresentationMode.InappBrowser, links.sameDomain)
        assertEquals(ConfigV4PresentationMode.ModalWebview, links.custom.single().presentationMode)
        assertEquals(".*\\.pdf", links.custom.single().urlRegexp)
    }
}
