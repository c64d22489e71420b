/*
 * Shows bookmarked items in a RecyclerView, inflating one row per entry of the list given to the
 * constructor. onBindViewHolder reads each item's thumbnail, title, video flag and watched
 * percentage and fills the row. A video row gets a small thumbnail with a progress bar, and any
 * other row gets a larger thumbnail without one. Each holder attaches the adapter's click listener
 * when it is built, so setOnItemClickListener must run before rows are created for them to receive
 * it.
 */
package com.selravex.lms.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selravex.lms.R;
import com.selravex.lms.dataModel.GetCatDataModel;
import com.selravex.lms.dataModel.GetCatDataModelJava;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BookmarkVideoAdapter extends RecyclerView.Adapter<BookmarkVideoAdapter.ViewHolder> {
    private List<GetCatDataModelJava> mValues;
    private View.OnClickListener mOnItemClickListener;
    Context mContext;
    View view;
    /**
     * The list is kept by reference and the item count follows its size, so changes to it need a
     * notify call on this adapter before the rows redraw.
     */
    public BookmarkVideoAdapter(Context context, List<GetCatDataModelJava> items) {
        mValues = items;
        mContext = context;
    }

    @Override
    public BookmarkVideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rlv_cat_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BookmarkVideoAdapter.ViewHolder holder, final int position) {
        final GetCatDataModelJava getCatDataModel = mValues.get(position);
        // Each getter result is turned to text with toString, so an item with a null thumbnail,
        // title or flag throws here.
        String stThumbnailUrl = getCatDataModel.getStThumbnail().toString();
        String stTitleName = getCatDataModel.getStTitle().toString();
        String stIsVideo = getCatDataModel.getIsVideoPage().toString();
        int watchedPercentage = getCatDataModel.getWatchedPercentage();
        Log.d("watchedPercentage",""+watchedPercentage);
        Log.d("isVideoPage",""+stIsVideo);
        // Only a flag equal to "Yes", in any letter case, counts as a video: it shows the bar with
        // the watched value and loads a 40 by 40 thumbnail. "No", "yes " with a trailing space, or
        // anything else takes the other branch.
        if(stIsVideo.equalsIgnoreCase("Yes"))
        {
            holder.tv_percentage_rlv.setVisibility(View.VISIBLE);
            holder.progressBar_video_rlv.setVisibility(View.VISIBLE);
            holder.progressBar_video_rlv.setProgress(watchedPercentage);
            // Picasso shows the default icon while loading and again if the load fails.
            Picasso.with(mContext)
                    .load(stThumbnailUrl)
                    .placeholder(R.drawable.profile_default_icon)
                    .resize(40,40)
                    .error(R.drawable.profile_default_icon)
                    .into(holder.img_thumbnail);
        }
        else
        {
            holder.tv_percentage_rlv.setVisibility(View.GONE);
            holder.progressBar_video_rlv.setVisibility(View.GONE);
            holder.progressBar_video_rlv.setProgress(watchedPercentage);
            Picasso.with(mContext)
                    .load(stThumbnailUrl)
                    .placeholder(R.drawable.profile_default_icon)
                    .resize(70,70)
                    .error(R.drawable.profile_default_icon)
                    .into(holder.img_thumbnail);
        }
        holder.tv_title.setText(stTitleName);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        GetCatDataModel item;
        ImageView img_thumbnail;
        TextView tv_title;
        ProgressBar progressBar_video_rlv;
        TextView tv_percentage_rlv;

        public ViewHolder(View view) {
            super(view);
            img_thumbnail = view.findViewById(R.id.img_thumbnail);
            tv_title = view.findViewById(R.id.tv_title);
            progressBar_video_rlv = view.findViewById(R.id.progressBar_video_rlv);
            tv_percentage_rlv = view.findViewById(R.id.tv_percentage_rlv);
            // The tag lets the shared click listener get this holder back from the clicked view.
            view.setTag(this);
            view.setOnClickListener(mOnItemClickListener);
        }
    }

    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }
}
