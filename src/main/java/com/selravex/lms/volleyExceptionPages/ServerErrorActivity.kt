package com.selravex.lms.volleyExceptionPages

import com.selravex.lms.R

/** Shown when the server answered with an error. */
class ServerErrorActivity : VolleyErrorActivity(R.string.error_server)
