/*
 * Declares an empty class with no members and no supertype.
 */
package com.selravex.lms.adapter

class TransformViewPagerAdapter
