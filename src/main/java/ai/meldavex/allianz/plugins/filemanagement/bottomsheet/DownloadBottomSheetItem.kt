/*
 * Models the rows of the download sheet as a sealed type: an Action tying a DownloadOption to an
 * icon and a label, a Divider singleton, and prebuilt default actions. Action holds the icon and
 * the label each as either a resource id or a direct value. Every public constructor sets exactly
 * one source per pair, and the getters check the resource id first, then the direct value. The
 * copy helpers return a new Action with one field replaced and the other source of that pair
 * cleared, so the replacement is what the getters return.
 */
package ai.meldavex.allianz.plugins.filemanagement.bottomsheet

import ai.meldavex.allianz.plugins.filemanagement.R
import ai.meldavex.allianz.plugins.filemanagement.data.DownloadOption
import ai.meldavex.allianz.plugins.filemanagement.data.FileOption
import ai.meldavex.allianz.plugins.filemanagement.data.LinkOption
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat

@Keep
sealed class DownloadBottomSheetItem {

    /**
     * The fields are mutable so the copy helpers can change a fresh copy; outside code builds
     * actions through the four public constructors.
     */
    class Action private constructor(
        internal var mOption: DownloadOption,
        internal var mIcon: Drawable? = null,
        internal var mLabelText: String? = null,
        @DrawableRes internal var mDrawableId: Int? = null,
        @StringRes internal var mStringId: Int? = null
    ) : DownloadBottomSheetItem() {

        constructor(option: DownloadOption, icon: Drawable, labelText: String) :
                this(mOption = option, mIcon = icon, mLabelText = labelText)

        constructor(option: DownloadOption, icon: Drawable, @StringRes labelStringRes: Int) :
                this(mOption = option, mIcon = icon, mStringId = labelStringRes)

        constructor(
            option: DownloadOption, @DrawableRes iconDrawableRes: Int, labelText: String
        ) : this(mOption = option, mDrawableId = iconDrawableRes, mLabelText = labelText)

        constructor(
            option: DownloadOption, @DrawableRes iconDrawableRes: Int, @StringRes labelStringRes: Int
        ) : this(mOption = option, mDrawableId = iconDrawableRes, mStringId = labelStringRes)

        /**
         * Order: resource id, then mIcon. For example, after copyIcon(drawable) the id is null, so
         * that drawable is returned. If getDrawable returns null, the code falls back to mIcon.
         */
        fun getIcon(context: Context): Drawable = mDrawableId
            ?.let { ResourcesCompat.getDrawable(context.resources, it, null) }
            ?: mIcon
            ?: throw IllegalArgumentException("Required value was null.")

        /**
         * Uses the same order as getIcon: string resource first, then plain text.
         */
        fun getLabelText(context: Context) = mStringId?.let { context.getString(it) }
            ?: mLabelText
            ?: throw IllegalArgumentException("Required value was null.")

        /**
         * A shallow copy; the new Action shares the same Drawable object.
         */
        fun copy() = Action(this.option, this.mIcon, this.mLabelText, this.mDrawableId, this.mStringId)

        fun copyOption(option: DownloadOption) = copy().also { it.mOption = option }

        fun copyIcon(icon: Drawable) = copy().also {
            it.mIcon = icon
            // The id must be cleared, because getIcon checks it first and would otherwise ignore
            // the new drawable.
            it.mDrawableId = null
        }

        fun copyIcon(@DrawableRes iconDrawableRes: Int) = copy().also {
            it.mDrawableId = iconDrawableRes
            // Clearing mIcon keeps exactly one icon source, although the id would win anyway.
            it.mIcon = null
        }

        fun copyLabel(labelText: String) = copy().also {
            it.mLabelText = labelText
            // The string id must be cleared, or getLabelText would still return the resource text.
            it.mStringId = null
        }

        fun copyLabel(@StringRes labelStringRes: Int) = copy().also {
            it.mStringId = labelStringRes
            // Clearing the text keeps exactly one label source.
            it.mLabelText = null
        }

        val option: DownloadOption
            get() = this.mOption
    }

    /**
     * A single shared instance; the adapter shows only the divider view for it.
     */
    @Keep
    object Divider : DownloadBottomSheetItem()

    @Keep
    object DefaultActions {

        /**
         * File actions use FileOption values and link actions use LinkOption values, both passed
         * as DownloadOption.
         */
        val sendFile = Action(
            FileOption.SEND_FILE, R.drawable.ic_download_action_send_file, R.string.download_action_send_file_text
        )

        val downloadFile = Action(
            FileOption.DOWNLOAD_FILE, R.drawable.ic_download_action_download_file, R.string.download_action_download_file_text
        )

        val previewFile = Action(
            FileOption.PREVIEW_FILE, R.drawable.ic_download_action_preview_file, R.string.download_action_preview_file_text
        )

        val openFile = Action(
            FileOption.OPEN_FILE, R.drawable.ic_download_action_open_file, R.string.download_action_open_file_text
        )

        val shareLink = Action(
            LinkOption.SHARE_LINK, R.drawable.ic_download_action_share_link, R.string.download_action_share_link_text
        )

        val copyLink = Action(
            LinkOption.COPY_LINK, R.drawable.ic_download_action_copy_link, R.string.download_action_copy_link_text
        )

        val openLink = Action(
            LinkOption.OPEN_LINK, R.drawable.ic_download_action_open_link, R.string.download_action_open_link_text
        )

    }

}
