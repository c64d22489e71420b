/*
 * Feeds an ExpandableListView from a list of header titles and six maps keyed by those titles.
 * Each map holds one index-aligned list per header: child titles, durations, watch times, quiz
 * flags, thumbnails and trainer names. getGroupView writes the header text, and getChildView looks
 * up the same header and child index in every map to fill one row with title, trainer, thumbnail
 * and a watched percentage with progress bar. Group and child counts come only from the header
 * list and the child-title map, so every other map must hold a list at least as long for each
 * header or the lookup fails.
 */
package com.selravex.lms.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selravex.lms.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<String> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, List<String>> _listDataChild, _listDataChild_duration, _listDataChild_watchTime, _listDataChild_isQuiz, listDataChild_thumb, listdatachildTname;

    /**
     * The header list and all maps are stored as given, not copied, so later changes to them
     * change what later calls return.
     */
    public ExpandableListViewAdapter(Context context, List<String> listDataHeader,
                                     HashMap<String, List<String>> listChildData, HashMap<String, List<String>> listChildData_duration,
                                     HashMap<String, List<String>> listChildData_watchTime, HashMap<String, List<String>> listChildData_isQuiz,
                                     HashMap<String, List<String>> listDataChild_thumb, HashMap<String, List<String>> listdatachildTname) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this._listDataChild_duration = listChildData_duration;
        this._listDataChild_watchTime = listChildData_watchTime;
        this._listDataChild_isQuiz = listChildData_isQuiz;
        this.listDataChild_thumb = listDataChild_thumb;
        this.listdatachildTname = listdatachildTname;
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    /**
     * A header missing from the child-title map gives null here and the size call throws.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child ids restart at zero in each group, so they are unique only within a group;
     * hasStableIds returns false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        Log.d("headerTitle",headerTitle);
        // A recycled convertView is reused and a view is inflated only when none is given, so
        // every piece of view state must be set on each call.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_item, null);
        }

        TextView lblListHeader = convertView.findViewById(R.id.listTitle);
        lblListHeader.setText(headerTitle);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }
        String childText = (String) getChild(groupPosition, childPosition);
        Log.d("childText",childText);
        String stWatchTimeAdapter = _listDataChild_watchTime.get(this._listDataHeader.get(groupPosition))
                .get(childPosition);
        // An empty or "null" text counts as zero; any other non-numeric text makes parseInt below
        // throw NumberFormatException.
        if (stWatchTimeAdapter.equalsIgnoreCase("") || stWatchTimeAdapter.equalsIgnoreCase("null")) {
            stWatchTimeAdapter = "0";
        }
        String stDurationAdapter = _listDataChild_duration.get(this._listDataHeader.get(groupPosition))
                .get(childPosition);
        if (stDurationAdapter.equalsIgnoreCase("") || stDurationAdapter.equalsIgnoreCase("null")) {
            stDurationAdapter = "0";
        }
        int watchTime = Integer.parseInt(stWatchTimeAdapter);
        int duration = Integer.parseInt(stDurationAdapter);
        Log.d("stWatchTimeAdapter",""+watchTime);
        Log.d("stDurationAdapter",""+duration);
        int percentage = 0;
        // A zero duration leaves the percentage at 0 instead of dividing by zero.
        if (duration != 0) {
            // Integer division truncates: 45 watched of 60 gives 4500 / 60 = 75, and 59 of 60
            // gives 98. watchTime * 100 overflows int above about 21.4 million.
            percentage = (watchTime * 100) / duration;
        }
        TextView childTxt = convertView.findViewById(R.id.expandedListItem);
        TextView tv_TrainerName = convertView.findViewById(R.id.tv_TrainerName);
        TextView tv_percentage = convertView.findViewById(R.id.tv_percentage);
        tv_percentage.setText("" + percentage + "%");
        ProgressBar progressBar = convertView.findViewById(R.id.progressBar_video);
        String stIsQuizAdapter = _listDataChild_isQuiz.get(this._listDataHeader.get(groupPosition))
                .get(childPosition);
        // Quiz flag "false" shows the bar and percentage and "true" hides them; any other value
        // keeps whatever visibility the recycled view had.
        if (stIsQuizAdapter.equalsIgnoreCase("false")) {
            progressBar.setVisibility(View.VISIBLE);
            tv_percentage.setVisibility(View.VISIBLE);
        } else if (stIsQuizAdapter.equalsIgnoreCase("true")) {
            progressBar.setVisibility(View.GONE);
            tv_percentage.setVisibility(View.GONE);
        }
        // The bar takes the raw duration as its maximum and the watch time as progress, so it
        // shows the exact ratio rather than the truncated percentage; 45 of 60 fills three
        // quarters.
        progressBar.setMax(duration);
        progressBar.setProgress(watchTime);
        String stTrainerName = listdatachildTname.get(this._listDataHeader.get(groupPosition)).get(childPosition);
        Log.d("stTrainerName",stTrainerName);
        childTxt.setText(childText);
        // A name of "null" shows as empty, so a recycled view does not keep its old text.
        tv_TrainerName.setText(stTrainerName.equalsIgnoreCase("null") ? "" : stTrainerName);
        // The thumbnail lookup uses the same header and child index as the title, so the thumbnail
        // list must line up with the child titles.
        String stThumbnail = listDataChild_thumb.get(this._listDataHeader.get(groupPosition)).get(childPosition);
        ImageView img_thumbnail = convertView.findViewById(R.id.img_vidThumb_main);
        // An empty thumbnail skips loading and shows the default icon, not a reused view's old
        // image.
        if (!stThumbnail.equalsIgnoreCase("")) {
            Picasso.with(_context)
                    .load(stThumbnail)
                    .placeholder(R.drawable.profile_default_icon)
                    .resize(40, 40)
                    .error(R.drawable.profile_default_icon)
                    .into(img_thumbnail);
        } else {
            Picasso.with(_context).cancelRequest(img_thumbnail);
            img_thumbnail.setImageResource(R.drawable.profile_default_icon);
        }

        return convertView;
    }

    /**
     * Every child row is selectable, so child click listeners on the list view receive taps.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
