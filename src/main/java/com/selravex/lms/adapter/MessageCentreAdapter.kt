/*
 * Binds message-centre entries to RecyclerView rows that show title, message body and date, each
 * read from the list by position. A tap sends the entry of that row to the supplied callback.
 */
package com.selravex.lms.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selravex.lms.R
import com.selravex.lms.dashboard.MsgCenterData

import java.util.ArrayList

class MessageCentreAdapter(
    val arr_notice: ArrayList<MsgCenterData>,
    val clickListener: (MsgCenterData) -> Unit,
    val context: Context
) : RecyclerView.Adapter<MessageCentreAdapter.ViewHolder>() {


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var items = arr_notice[position]
        holder.bind(items, clickListener)

        holder.tv_title.text = arr_notice.get(position).stTitle
        holder.tv_msg_body.text=arr_notice.get(position).stNoticeMsg

        holder.tv_date.text=arr_notice.get(position).stNotifyDt

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.msg_center_item, parent, false)
        return ViewHolder(view)
    }


    override fun getItemCount(): Int {

        return arr_notice.size
    }

    fun View.setVisibilityVisible() {

        visibility = View.VISIBLE
    }

    fun View.setVisibilityGone() {

        visibility = View.GONE
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_title: TextView = view.findViewById(R.id.tv_title)
        val tv_msg_body: TextView = view.findViewById(R.id.tv_msg_body)
        val tv_date: TextView = view.findViewById(R.id.tv_date)

        /**
         * The listener is set again on each bind, so a click on a recycled row reports the entry
         * bound to it now.
         */
        fun bind(part: MsgCenterData, clickListener: (MsgCenterData) -> Unit) {
            itemView.setOnClickListener { clickListener(part) }

        }
    }

    /**
     * Returning the position makes every row a separate view type, so holders are not shared
     * between positions.
     */
    override fun getItemViewType(position: Int): Int {

        return position
    }

    /**
     * The id equals the position, so an entry's id changes when it moves in the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
