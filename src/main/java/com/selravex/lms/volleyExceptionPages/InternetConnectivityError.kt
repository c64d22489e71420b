package com.selravex.lms.volleyExceptionPages

import com.selravex.lms.R

/** Shown when the server could not be reached. */
class InternetConnectivityError : VolleyErrorActivity(R.string.error_internet)
