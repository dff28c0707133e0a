package ai.meldavex.push

import ai.meldavex.util.Codable
import org.json.JSONObject

/**
 * A notification the SDK shows, kept until it is opened or dismissed so that it can be shown again
 * on the next start: the campaign id, its texts, and the tag it is posted under.
 */
data class PushMessage(
    var id: String = "",
    var title: String? = null,
    var body: String? = null,
    var tag: String? = null
) : Codable {

    override fun fromJSON(json: JSONObject) {
        id = json.getString(ID)
        title = json.optString(TITLE).takeIf { json.has(TITLE) }
        body = json.optString(BODY).takeIf { json.has(BODY) }
        tag = json.optString(TAG).takeIf { json.has(TAG) }
    }

    override fun toJSON(): JSONObject = JSONObject().put(ID, id).put(TITLE, title).put(BODY, body).put(TAG, tag)

    override fun getUniqueKey(): String = id

    companion object {
        const val ID = "id"
        const val TITLE = "title"
        const val BODY = "body"
        const val TAG = "tag"
    }
}
