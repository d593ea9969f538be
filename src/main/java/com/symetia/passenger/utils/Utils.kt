/*
 * Adds a Context extension that makes and shows a new toast per call.
 */
package com.symetia.passenger.utils

import android.content.Context
import android.widget.Toast

fun Context.toast(message:String, length:Int = Toast.LENGTH_SHORT){
    Toast.makeText(this, message, length).show()
}
