/*
 * Holds the endpoint address for the category-wise video request.
 */
package com.selravex.lms.javaDashboard;

public class CommonURLS {

    public static String CAT_WISE_VIDEO_URL = "http://api.example/category_wise_video";

}
