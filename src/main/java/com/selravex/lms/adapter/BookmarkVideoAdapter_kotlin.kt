/*
 * Binds GetCatDataModel entries to RecyclerView rows that show a thumbnail, a title and a progress
 * bar with the watched time. Every row comes from one layout. Binding reads each field from the
 * list by position, and a tap sends the entry of that row to the supplied callback.
 */
package com.selravex.lms.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selravex.lms.R
import com.selravex.lms.dataModel.GetCatDataModel
import com.squareup.picasso.Picasso

import java.util.ArrayList

class BookmarkVideoAdapter_kotlin(
    val arr_video: ArrayList<GetCatDataModel>,
    val clickListener: (GetCatDataModel) -> Unit,
    val context: Context
) : RecyclerView.Adapter<BookmarkVideoAdapter_kotlin.ViewHolder>() {


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var items = arr_video[position]
        holder.bind(items, clickListener)
        // Thumbnail and title pass through toString(), so a null field becomes the text "null"
        // rather than an empty value.
        var stThumbnail = arr_video.get(position).stThumbnail.toString()
        var stTitle = arr_video.get(position).stTitle.toString()
        var isVideoPage = arr_video.get(position).isVideoPage
        var watchedPercentage = arr_video.get(position).watchedPercentage
        var progress_duration = arr_video.get(position).stWatchedTime
        var total_duration = arr_video.get(position).stDuration

        Log.d("watchedPercentage", watchedPercentage.toString())


        Log.d("isVideoPage", isVideoPage.toString() + "")


        // The bar's max is the duration converted to Int and its progress is the watched time, so
        // both must use the same unit; for example, max 300 with progress 150 fills half the bar.
        // The label shows the raw watched time.
        holder.run {
            tv_percentage_rlv.text = progress_duration.toString()
            progressBar_video_rlv.setVisibilityVisible()
            progressBar_video_rlv.max = total_duration.toInt()
            progressBar_video_rlv.progress = progress_duration
        }

        //img_thumbnail
        Picasso.with(context)
            .load(stThumbnail)
            .placeholder(R.drawable.profile_default_icon)
            .resize(40, 40)
            .error(R.drawable.profile_default_icon).into(holder.img_thumbnail)

        holder.tv_title.text = stTitle

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.rlv_cat_item, parent, false)
        return ViewHolder(view)
    }


    override fun getItemCount(): Int {

        return arr_video.size
    }

    fun View.setVisibilityVisible() {

        visibility = View.VISIBLE
    }

    fun View.setVisibilityGone() {

        visibility = View.GONE
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val img_thumbnail: ImageView = view.findViewById(R.id.img_thumbnail)
        val tv_title: TextView = view.findViewById(R.id.tv_title)

        val tv_percentage_rlv: TextView =view.findViewById(R.id.tv_percentage_rlv)

        val progressBar_video_rlv: ProgressBar =view.findViewById(R.id.progressBar_video_rlv)


        /**
         * The listener is set again on every bind and replaces the previous one, so a recycled row
         * reports the entry bound to it now.
         */
        fun bind(part: GetCatDataModel, clickListener: (GetCatDataModel) -> Unit) {
            itemView.setOnClickListener { clickListener(part) }

        }
    }

    /**
     * Each position is its own view type, so a holder is reused only for that same position.
     */
    override fun getItemViewType(position: Int): Int {

        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
