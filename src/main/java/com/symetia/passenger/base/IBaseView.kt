/*
 * Hooks that BaseActivity calls in order: layout id, view setup, business.
 */
package com.symetia.passenger.base

import android.content.Context

interface IBaseView {
    fun bindLayout(): Int

    fun initViews()

    fun doBusiness(context : Context)

}
