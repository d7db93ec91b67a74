/*
 * Reads the current display's pixel width and height from a context's resource display metrics.
 */
package com.taptap.sdk.update.utils

import android.content.Context

fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
