package com.symetia.passenger.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * ListView adapter with one row layout. Subclasses only fill a row in convert; rows are recycled
 * through ViewHolder.
 */
abstract class CommonAdapter<T>(protected val mContext: Context, datas: List<T>, private val mItemLayoutId: Int) : BaseAdapter() {

    /**
     * Always a copy in a new ArrayList, so what data returns is Serializable even when a caller
     * hands in a subList, and later changes to the caller's list do not reach the rows.
     */
    private var mDatas: ArrayList<T> = ArrayList(datas)

    val data: List<T>
        get() = mDatas

    /**
     * Replaces the rows with a copy of datas and redraws the list.
     */
    fun setDatas(datas: List<T>) {
        mDatas = ArrayList(datas)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = mDatas.size

    override fun getItem(position: Int): T = mDatas[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val helper = ViewHolder.get(mContext, convertView, parent, mItemLayoutId)
        convert(helper, getItem(position), position)
        return helper.convertView
    }

    abstract fun convert(helper: ViewHolder, item: T, position: Int)
}
