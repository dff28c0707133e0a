/*
 * Subclasses give the list, inflate a binding for each row and fill it. The base class creates the
 * holders, binds each row by position and reports the list size.
 */
package ai.meldavex.allianz.plugins.filemanagement.util

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** A RecyclerView adapter over a fixed list, each row held by its view binding. */
abstract class AbstractAdapter<B : ViewBinding, T> : RecyclerView.Adapter<AbstractAdapter.ViewHolder<B>>() {

    abstract val data: List<T>

    abstract fun getBinding(layoutInflater: LayoutInflater): B

    abstract fun onItemBind(binding: B, data: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<B> {
        val binding = getBinding(LayoutInflater.from(parent.context))
        // The binding is inflated without a parent, so its root has no layout params; these make
        // every row full width and as tall as its content.
        binding.root.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder<B>, position: Int) =
        onItemBind(holder.binding, data[position], position)

    override fun getItemCount() = data.size

    class ViewHolder<B : ViewBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)
}
