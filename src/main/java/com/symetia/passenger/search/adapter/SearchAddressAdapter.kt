/*
 * Binds address search results into item_search_history rows. An item with an empty address is
 * drawn as a footer: the icon, name and line views are hidden, and the clear button is shown at
 * the start of its span with the more-address text. Any other item shows its address as the name,
 * and its detail address, or the address again, as the second line.
 */
package com.symetia.passenger.search.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.symetia.passenger.R
import com.symetia.passenger.adapter.CommonAdapter
import com.symetia.passenger.adapter.ViewHolder
import com.symetia.passenger.search.entity.AddressEntity
import com.symetia.passenger.utils.StringUtil

class SearchAddressAdapter(context: Context, searchAddressList: List<AddressEntity>) :
    CommonAdapter<AddressEntity>(context, searchAddressList, R.layout.item_search_history) {

    override fun convert(helper: ViewHolder, item: AddressEntity, position: Int) {
        val child = helper.convertView
        //显示清空历史
        val visible = if (StringUtil.isEmpty(item.address)) {
            child.findViewById<TextView>(R.id.btn_search_his_clear).run {
                visibility = View.VISIBLE
                setLastViewPosition(child)
            }
            View.GONE
        } else {
            child.findViewById<TextView>(R.id.btn_search_his_clear).visibility = View.GONE
            View.VISIBLE
        }
        //line icon
        child.findViewById<ImageView>(R.id.iv_item_left).visibility = visible
        // line name
        child.findViewById<TextView>(R.id.tv_item_name).visibility = visible
        // line detail
        child.findViewById<TextView>(R.id.tv_item_line).visibility = visible

        child.findViewById<TextView>(R.id.tv_item_name).text = item.address
        // Falls back to address when detailAddress is empty; this view is outside the footer
        // toggle and stays visible on footer rows.
        child.findViewById<TextView>(R.id.tv_item_address).text =
            if (StringUtil.isNotEmpty(item.detailAddress)) item.detailAddress else item.address
        //地址
        child.findViewById<ImageView>(R.id.iv_item_left)
            .setImageResource(R.drawable.icon_search_his_address);

    }

    /**
     * Copies the row's current constraints, sets the clear button's horizontal bias to 0 so it
     * sits at the start of its constrained span, and writes them back; the button text is set
     * directly and is not part of the constraint set.
     */
    private fun setLastViewPosition(child: View) {
        val constraint = ConstraintSet()
        constraint.clone(child.findViewById<ConstraintLayout>(R.id.item_search_constraint))
        constraint.setHorizontalBias(R.id.btn_search_his_clear, 0.0f)
        child.findViewById<TextView>(R.id.btn_search_his_clear).text =
            mContext.resources.getString(R.string.search_detail_more_address)
        constraint.applyTo(child.findViewById(R.id.item_search_constraint))
    }


}
