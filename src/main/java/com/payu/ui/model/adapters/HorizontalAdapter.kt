/*
 * Shows each string of the list as a padded TextView row and hands the tapped row's string to the
 * callback.
 */
package com.payu.ui.model.adapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A row of texts, e.g. UPI handles; tapping one hands it to the callback. */
class HorizontalAdapter(
    private val list: ArrayList<String>,
    private val callback: (String) -> Unit
) : RecyclerView.Adapter<HorizontalAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(TextView(parent.context).apply {
        // This is 8 dp in pixels: at density 2.0 the padding is 16 px on each side.
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
    })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = list[position]
        // The listener is set again on each bind, so a recycled view reports the string it now
        // shows.
        holder.text.setOnClickListener { callback(list[position]) }
    }

    override fun getItemCount() = list.size

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
