/*
 * Callback contract that receives either a typed success result or a message string.
 */
package com.alsarix.doutu.custom

interface BaseView<D> {
    fun getSuccessful(data: D)
    fun getMessage(message: String)
}
