/*
 * Holds app-wide settings on a nested object: the server base address, the current app version
 * number, the local database name, and the endpoint URLs built from the base address.
 */
package com.selravex.lms.commonPages

class GlobalSettings {
    object CommonVariables{
        /**
         * Read from the lms.base_url system property, with a built-in address used when that
         * property is unset.
         */
        var BASE_URL = System.getProperty("lms.base_url") ?: "https://portal.example/"

        const val current_app_version = 11

        var LOCAL_DB_NAME = "LMS"

        var VIMEO_BASE_URL = "https://vimeo.com/"

        /**
         * Each endpoint is concatenated once, when the object initialises, so reassigning BASE_URL
         * later leaves these values unchanged. For a base B, this one is B followed by
         * distributor_id_check.
         */
        var VALIDATE_DIST_URL = BASE_URL + "distributor_id_check"
        var REGISTER_NEW_USER_URL = BASE_URL + "user_registration"
        var LOGIN_AUTHENTICATE_URL = BASE_URL + "login_v2"
        var FORGET_PWD_URL = BASE_URL + "forgot_password"
        var CAT_WISE_VIDEO_URL = BASE_URL + "category_wise_video"
        var LIKE_DISLIKE_VIDEO_URL = BASE_URL + "video_likes_dislikes"
        var BOOKMARK_VIDEO_URL = BASE_URL + "video_bookmark"
        var UPDATE_PROFILE_URL = BASE_URL + "update_profile"
        var GET_RELATED_VIDEO_URL = BASE_URL + "video_list_by_category"
        var GET_BOOKMARKED_VIDEO_URL = BASE_URL + "show_video_bookmark"
        var SAVE_WATCHED_TIME_URL = BASE_URL + "video_watch_time"
        var SEARCHED_LIST_URL = BASE_URL + "search_category_wise_video"
        var CHANGE_PASSWORD_URL = BASE_URL + "change_password"
        var LOGOUT_URL = BASE_URL + "logout"
        var NOTIFICATION_URL = BASE_URL + "insert_notification"
        var GET_NOTIFICATION_LIST = BASE_URL + "get_user_notification"
        var IMAGE_UPLOAD_URL = BASE_URL + "upload_profilepic/"
        /**
         * Uses its own lms.shop_url property and ends in the ID query parameter, so callers append
         * the id value directly.
         */
        var DIST_CHECK_URL = (System.getProperty("lms.shop_url") ?: "https://shop.example/") + "returnapi/Load_verify_guest?ID="
        var GET_QUIZ_QUESTIONS = BASE_URL + "quiz"
        var SUBMIT_QUIZ_URL = BASE_URL + "submit_ans"
        var GET_OTP_URL = BASE_URL + "send_otp"
        var EDUCATION_CARD_URL = BASE_URL + "education-card"

        var stImagePath = "AppImages"
    }
}
