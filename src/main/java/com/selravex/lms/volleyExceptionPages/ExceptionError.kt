package com.selravex.lms.volleyExceptionPages

import com.selravex.lms.R

/** Shown when the answer could not be read. */
class ExceptionError : VolleyErrorActivity(R.string.error_exception)
