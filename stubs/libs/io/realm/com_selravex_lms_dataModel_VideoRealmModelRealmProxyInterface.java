/*
 * Stand-in for the accessor interface Realm's annotation processor generates for
 * com.selravex.lms.dataModel.VideoRealmModel (see Realm.java): the realmGet$/realmSet$ accessors
 * of its stored fields, which VideoRealmModel implements.
 */
package io.realm;

public interface com_selravex_lms_dataModel_VideoRealmModelRealmProxyInterface {

    String realmGet$st_video_id();

    void realmSet$st_video_id(String value);

    String realmGet$st_video_title();

    void realmSet$st_video_title(String value);

    String realmGet$st_video_url();

    void realmSet$st_video_url(String value);

    String realmGet$st_video_thumbnail();

    void realmSet$st_video_thumbnail(String value);
}
