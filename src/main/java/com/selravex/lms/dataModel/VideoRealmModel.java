/*
 * Stores a video's id, title, URL and thumbnail as a Realm object keyed by the video id, plus a
 * trainer and a download date kept only in memory. The public getters and setters for the four
 * stored fields go through the realmGet$/realmSet$ accessors, which Realm's proxy subclass
 * overrides to read and write the database for managed objects; on a plain instance these
 * accessors touch the fields directly. The two @Ignore fields are read and written as ordinary
 * fields.
 */
package com.selravex.lms.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.com_selravex_lms_dataModel_VideoRealmModelRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

@RealmClass
public class VideoRealmModel extends RealmObject implements com_selravex_lms_dataModel_VideoRealmModelRealmProxyInterface {

    /**
     * Primary key: it must be unique among stored VideoRealmModel objects, and Realm uses it to
     * identify an existing row.
     */
    @PrimaryKey
    private String st_video_id;

    private String st_video_title;
    private String st_video_url;
    private String st_video_thumbnail;

    @Ignore
    private String st_trainer;
    @Ignore
    private String st_downloadDate;

    public VideoRealmModel()
    {
        // Only a Realm proxy instance gets its object context injected; a plain new
        // VideoRealmModel skips this step and stays unmanaged.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public VideoRealmModel( String st_video_id, String st_video_title, String st_video_thumbnail, String st_video_url, String st_trainer, String st_downloadDate) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Stored fields are set through realmSet$ so that a proxy instance routes the write to
        // Realm, while the ignored fields below are assigned directly.
        realmSet$st_video_id(st_video_id);
        realmSet$st_video_title(st_video_title);
        realmSet$st_video_thumbnail(st_video_thumbnail);
        realmSet$st_video_url(st_video_url);
        this.st_trainer = st_trainer;
        this.st_downloadDate = st_downloadDate;
    }

    public String getSt_video_url() {
        return realmGet$st_video_url();
    }

    public void setSt_video_url(String st_video_url) {
        realmSet$st_video_url(st_video_url);
    }

    public String getSt_video_id() {
        return realmGet$st_video_id();
    }

    public void setSt_video_id(String st_video_id) {
        realmSet$st_video_id(st_video_id);
    }

    public String getSt_video_title() {
        return realmGet$st_video_title();
    }

    public void setSt_video_title(String st_video_title) {
        realmSet$st_video_title(st_video_title);
    }

    public String getSt_video_thumbnail() {
        return realmGet$st_video_thumbnail();
    }

    public void setSt_video_thumbnail(String st_video_thumbnail) {
        realmSet$st_video_thumbnail(st_video_thumbnail);
    }

    public String getSt_trainer() {
        return st_trainer;
    }

    public void setSt_trainer(String st_trainer) {
        this.st_trainer = st_trainer;
    }

    public String getSt_downloadDate() {
        return st_downloadDate;
    }

    public void setSt_downloadDate(String st_downloadDate) {
        this.st_downloadDate = st_downloadDate;
    }

    @Override
    public String realmGet$st_video_id() {
        return st_video_id;
    }

    @Override
    public String realmGet$st_video_thumbnail() {
        return st_video_thumbnail;
    }

    @Override
    public String realmGet$st_video_title() {
        return st_video_title;
    }

    @Override
    public String realmGet$st_video_url() {
        return st_video_url;
    }

    @Override
    public void realmSet$st_video_id(String st_video_id) {
        this.st_video_id = st_video_id;
    }

    @Override
    public void realmSet$st_video_thumbnail(String st_video_thumbnail) {
        this.st_video_thumbnail = st_video_thumbnail;
    }

    @Override
    public void realmSet$st_video_title(String st_video_title) {
        this.st_video_title = st_video_title;
    }

    @Override
    public void realmSet$st_video_url(String st_video_url) {
        this.st_video_url = st_video_url;
    }
}
