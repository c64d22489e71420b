/*
 * Describes an item by its width and height, both as floats.
 */
package com.zalrebex.transformviewpager

interface Transformable {
    val originalWidth: Float
    val orignalHeight: Float
}
