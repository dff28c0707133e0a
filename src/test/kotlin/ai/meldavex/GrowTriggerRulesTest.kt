/*
 * Checks the rules that decide when a local trigger fires a campaign. Each test registers
 * campaigns with addCampaign, starts the SDK and fetches them with startAndFetchCampaigns, then
 * sends events, attributes or device info through the public API. It then counts the "Triggered"
 * entries each campaign reported, or the notifications shown. Checks that something did not happen
 * use runFor, which advances the SDK clock a fixed number of seconds. Checks that something did
 * happen wait on a condition instead.
 */
package ai.meldavex

import android.app.AlarmManager
import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules of the local triggers, with notification campaigns (they show at once). */
@RunWith(RobolectricTestRunner::class)
class GrowTriggerRulesTest : GrowCampaignSupport() {

    @Test
    fun thresholdLimitAndFrequencyHoldBackFirings() {
        // Threshold 2 counts occurrences: the four taps below give second_tap two firings, on the
        // second and the fourth tap.
        addCampaign("second_tap", 2, trigger(condition("CustomEvent", "tap").put("threshold", 2)))
        addCampaign("limited", 2, trigger(condition("CustomEvent", "tap")).put("limit", 1))
        // Frequency allows one firing per 3600 seconds, so every tap in this test falls inside the
        // first window.
        addCampaign("hourly", 2, trigger(condition("CustomEvent", "tap")).put("frequency", JSONObject().put("period", 3600).put("limit", 1)))
        startAndFetchCampaigns()

        Grow.Events.Custom.send("tap")
        // The first tap fires limited and hourly together, and the wait is on hourly's
        // notification.
        waitForNotification("Title of hourly")
        Grow.Events.Custom.send("tap")
        waitForNotification("Title of second_tap")
        Grow.Events.Custom.send("tap")
        Grow.Events.Custom.send("tap")
        // Eight clock seconds for the last two taps to be handled. Limited stays at its limit of
        // 1, hourly stays inside its hour, and second_tap reaches its second firing.
        runFor(8)
        assertEquals(listOf(1, 1, 2), listOf("limited", "hourly", "second_tap").map { id -> campaignEvents(id).count { it == "Triggered" } })
    }

    @Test
    fun eventsBackToBackFireALimitedCampaignOnce() {
        // Builds four campaigns, two per type, with ids in the order limited_1, hourly_1,
        // limited_2, hourly_2. The assertions below index by that order.
        val ids = listOf(1, 2).flatMap { type ->
            addCampaign("limited_$type", type, trigger(condition("CustomEvent", "tap")).put("limit", 1))
            addCampaign("hourly_$type", type, trigger(condition("CustomEvent", "tap")).put("frequency", JSONObject().put("period", 3600).put("limit", 1)))
            listOf("limited_$type", "hourly_$type")
        }
        startAndFetchCampaigns()

        // The four taps go out without waiting between them, so limit and frequency must hold
        // while the first firing is still being processed.
        repeat(4) { Grow.Events.Custom.send("tap") }
        runFor(8)
        assertEquals(listOf(1, 1, 1, 1), ids.map { id -> campaignEvents(id).count { it == "Triggered" } })
        // Only the two type-2 campaigns produce notifications, one each.
        assertEquals(2, notifications().size)
    }

    @Test
    fun aCancelConditionDropsTheDelayedMessage() {
        // The delay of 3600 seconds holds the message back for an hour. A "bought" event before
        // then must drop it.
        addCampaign("delayed", 2, trigger(condition("CustomEvent", "cart")).put("delay", 3600)
            .put("cancelConditions", JSONArray().put(condition("CustomEvent", "bought"))))
        startAndFetchCampaigns()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        Grow.Events.Custom.send("cart")
        // The delayed message shows up as an AlarmManager alarm, which is how the test knows the
        // trigger was taken.
        waitFor("the alarm") { alarms.scheduledAlarms.isNotEmpty() }

        Grow.Events.Custom.send("bought")
        // The cancel must both remove the alarm and leave "Cancelled" as the campaign's only
        // event, with no "Triggered".
        waitFor("the alarm cancelled and the Cancelled event") { alarms.scheduledAlarms.isEmpty() && campaignEvents("delayed") == listOf("Cancelled") }
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun attributeValuesAndEventParametersMustMatch() {
        // Three conditions: the plan attribute compared as a string for equality with gold, the
        // item parameter of a purchase event equal to book, and the acc parameter of a location
        // event compared numerically as below 10.
        addCampaign("gold", 2, trigger(condition("AttributeChange", "plan")
            .put("valueType", "STRING").put("valueOperator", "==").put("values", JSONArray().put("gold"))))
        addCampaign("books", 2, trigger(condition("CustomEvent", "purchase")
            .put("key", "item").put("values", JSONArray().put("book"))))
        addCampaign("big", 2, trigger(condition("LocationEvent", "Location")
            .put("key", "acc").put("valueType", "NUMBER").put("valueOperator", "<").put("values", JSONArray().put("10"))))
        startAndFetchCampaigns()
        Grow.Device.setUserId("user-5")

        // The first round matches none of the three: silver, pen and an accuracy of 50.
        Grow.Attributes.setString("plan", "silver")
        Grow.Events.Custom.create("purchase").put("item", "pen").send()
        Grow.Events.Location.send(android.location.Location("gps").apply { accuracy = 50f })
        runFor(3)
        assertTrue(notifications().isEmpty())

        // The second round matches each condition once, so each of the three campaigns shows one
        // notification.
        Grow.Attributes.setString("plan", "gold")
        Grow.Events.Custom.create("purchase").put("item", "book").send()
        Grow.Events.Location.send(android.location.Location("gps").apply { accuracy = 5f })
        waitFor("the three notifications") { notifications().size == 3 }
    }

    @Test
    fun anAppVersionConditionFiresOnTheStartOnlyForMatchingVersions() {
        // The installed version is set before the SDK starts, because the AppVersion condition is
        // checked when the SDK starts.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "2.1.0"
        val version = { operator: String -> condition("DeviceInfo", "AppVersion").put("valueOperator", operator).put("values", JSONArray().put("2.0")) }
        addCampaign("new_version", 2, trigger(version(">=")).put("limit", 1))
        addCampaign("old_version", 2, trigger(version("<")).put("limit", 1))
        startAndFetchCampaigns()

        // 2.1.0 compared with 2.0 satisfies >= but not <. The extra three seconds confirm that
        // old_version adds no second notification.
        waitForNotification("Title of new_version")
        runFor(3)
        assertEquals(1, notifications().size)
    }
}
