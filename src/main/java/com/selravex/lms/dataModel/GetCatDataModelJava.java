/*
 * Holds one item's display and playback data as a plain mutable bean: a title, a thumbnail,
 * several video URL strings, like and bookmark flags, watch progress, a duration and a quiz JSON
 * array with a length that is supplied separately. The full constructor fills every field at once,
 * and the getters and setters read or replace single fields. No method computes or checks a value.
 */
package com.selravex.lms.dataModel;

import org.json.JSONArray;

public class GetCatDataModelJava
{
    /**
     * This boxed Float has no initializer, so it stays null after the no-argument constructor, and
     * callers that unbox it must handle that.
     */
    Float stDuration;
    /**
     * Null until set; the array is stored by reference, so later changes to the passed JSONArray
     * show through here.
     */
    JSONArray arr_quiz;
    /**
     * The string fields start as empty strings only under the no-argument constructor; the full
     * constructor copies whatever it is given, including null.
     */
    String stThumbnail = "";
    int watchedPercentage;
    String stIsBookmarked = "";
    String stVideoHigh = "";
    String stVideoMid = "";
    String stVideoURL= "";
    String stTitle= "";
    String isVideoPage= "";
    String stVideoid= "";
    String stLikedNo= "";
    String stIsLike= "";
    String stVideoLow= "";
    String catId = "";
    /**
     * Kept apart from arr_quiz and never derived from it, so it matches arr_quiz.length() only if
     * the caller passes matching values.
     */
    int arr_quiz_len ;
    int stWatchedTime;

    public GetCatDataModelJava()
    {

    }

    /**
     * Parameter order differs from field order: watchedPercentage is third and the quiz array and
     * its length come last, so positional calls must follow this signature exactly.
     */
    public GetCatDataModelJava
            (String stThumbnail, String stTitle, int watchedPercentage, String isVideoPage,
             String stVideoid, String stLikedNo, String stIsLike, String stIsBookmarked,
             String stVideoHigh, String stVideoMid, String stVideoLow, String stVideoURL, String categories, Float stDuration, int stWatchedTime, JSONArray quiz_array, int quiz_len)
    {
        this.stThumbnail = stThumbnail;
        this.stIsBookmarked = stIsBookmarked;
        this.stVideoHigh = stVideoHigh;
        this.stVideoMid = stVideoMid;
        this.stVideoURL = stVideoURL;
        this.stTitle = stTitle;
        this.isVideoPage = isVideoPage;
        this.stVideoid = stVideoid;
        this.stLikedNo = stLikedNo;
        this.stIsLike = stIsLike;
        this.stVideoLow = stVideoLow;
        // The categories argument is what getCatId later returns.
        this.catId = categories;
        this.stDuration = stDuration;
        this.arr_quiz = quiz_array;
        this.watchedPercentage = watchedPercentage;
        this.arr_quiz_len = quiz_len;
        this.stWatchedTime = stWatchedTime;
    }

    public String getStThumbnail() {
        return stThumbnail;
    }

    public void setStThumbnail(String stThumbnail) {
        this.stThumbnail = stThumbnail;
    }

    public String getStIsBookmarked() {
        return stIsBookmarked;
    }

    public void setStIsBookmarked(String stIsBookmarked) {
        this.stIsBookmarked = stIsBookmarked;
    }

    public String getStVideoHigh() {
        return stVideoHigh;
    }

    public void setStVideoHigh(String stVideoHigh) {
        this.stVideoHigh = stVideoHigh;
    }

    public String getStVideoMid() {
        return stVideoMid;
    }

    public void setStVideoMid(String stVideoMid) {
        this.stVideoMid = stVideoMid;
    }

    public String getStVideoURL() {
        return stVideoURL;
    }

    public void setStVideoURL(String stVideoURL) {
        this.stVideoURL = stVideoURL;
    }

    public String getStTitle() {
        return stTitle;
    }

    public void setStTitle(String stTitle) {
        this.stTitle = stTitle;
    }

    public String getIsVideoPage() {
        return isVideoPage;
    }

    public void setIsVideoPage(String isVideoPage) {
        this.isVideoPage = isVideoPage;
    }

    public String getStVideoid() {
        return stVideoid;
    }

    public void setStVideoid(String stVideoid) {
        this.stVideoid = stVideoid;
    }

    public String getStLikedNo() {
        return stLikedNo;
    }

    public void setStLikedNo(String stLikedNo) {
        this.stLikedNo = stLikedNo;
    }

    public String getStIsLike() {
        return stIsLike;
    }

    public void setStIsLike(String stIsLike) {
        this.stIsLike = stIsLike;
    }

    public String getStVideoLow() {
        return stVideoLow;
    }

    public void setStVideoLow(String stVideoLow) {
        this.stVideoLow = stVideoLow;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public Float getStDuration() {
        return stDuration;
    }

    public void setStDuration(Float stDuration) {
        this.stDuration = stDuration;
    }


    public JSONArray getArr_quiz() {
        return arr_quiz;
    }

    public void setArr_quiz(JSONArray arr_quiz) {
        this.arr_quiz = arr_quiz;
    }

    public int getWatchedPercentage() {
        return watchedPercentage;
    }

    public void setWatchedPercentage(int watchedPercentage) {
        this.watchedPercentage = watchedPercentage;
    }

    public int getArr_quiz_len() {
        return arr_quiz_len;
    }

    public void setArr_quiz_len(int arr_quiz_len) {
        this.arr_quiz_len = arr_quiz_len;
    }

    public int getStWatchedTime() {
        return stWatchedTime;
    }

    public void setStWatchedTime(int stWatchedTime) {
        this.stWatchedTime = stWatchedTime;
    }
}
