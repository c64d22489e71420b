/*
 * Requires implementers to expose their items as a list of Transformable.
 */
package com.zalrebex.transformviewpager

interface TransformableAdapter {
    val transformableItems: List<Transformable>
}
