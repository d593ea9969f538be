/*
 * Offers a full-screen popup that hands a walking route, from WalkEntity's start point to its end
 * point, to an external map app. Construction inflates the layout and wires both the icon and the
 * text of each option to gotoBaiduMap or gotoGaodeMap. The caller then opens or closes the popup
 * with showWalkNavPwd. Each goto method closes the popup and checks with isInstalled whether the
 * target package is present. If it is missing, the method opens that app's store page; otherwise
 * it builds a route URI from coordinates passed through getLocation and starts the app. The
 * context must be an Activity for showWalkNavPwd.
 */
package com.symetia.passenger.route_detail.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.symetia.passenger.R
import com.symetia.passenger.route_detail.entity.WalkEntity
import com.symetia.passenger.utils.Location
import com.symetia.passenger.utils.PositionUtil
import com.symetia.passenger.utils.ToastUtils

/**
 * 步行导航方式选择弹出窗
 */

class WalkNavPwd
/**
 * 构造函数
 *
 * @param context 上下文
 * @param walkEntity 步行实体
 */
(
        /**
         * 上下文
         */
        var context: Context,
        /**
         * 步行实体
         */
        var walkEntity: WalkEntity) : PopupWindow() {

    // Runs after context and walkEntity are assigned, so the click handlers set up in initViews
    // can read them later.
    init {
        init()
    }

    /**
     * 初始化
     */
    @SuppressLint("InflateParams")
    private fun init() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_walk_nav_view, null)

        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        contentView = view
        isOutsideTouchable = true
        isTouchable = true
        // Full-screen size and a transparent colour-0 background, the same window setup as the
        // line selection popup.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(0))
        update()
        initViews(view)
    }

    /**
     * 初始化控件
     *
     * @param v view
     */
    private fun initViews(v: View) {
        v.findViewById<TextView>(R.id.tv_walk_nav_cancle).setOnClickListener { dismiss() }
        // The icon and the text of an option do the same thing, so the user can tap either one.
        v.findViewById<ImageView>(R.id.iv_walk_nav_other).setOnClickListener {
            gotoBaiduMap()
        }
        v.findViewById<TextView>(R.id.tv_walk_nav_other).setOnClickListener {
            gotoBaiduMap()
        }

        v.findViewById<ImageView>(R.id.iv_walk_nav_gaode).setOnClickListener {
            gotoGaodeMap()
        }
        v.findViewById<TextView>(R.id.tv_walk_nav_gaode).setOnClickListener {
            gotoGaodeMap()
        }
    }

    /**
     * 提示对应地图未安装
     */
    private fun showToast(mapStr:String) {
        // Inserts the map app's display name into the not-installed message.
        ToastUtils.getInstance().showToast(context, String.format(context.getString(R.string.walk_navigation_not_installed), mapStr))
    }

    // The popup is dismissed first, so it is already closed whichever branch runs below.
    private fun gotoBaiduMap() {
        dismiss()
        // When the app is missing, the user gets a toast and the store page for that package where
        // an app opens store links, and no navigation starts.
        if(!isInstalled(context, BAIDU_MAP_PACKNAME)){ //百度地图没有安装
            showToast(context.getString(R.string.walk_navigation_baidu))    //使用Toast提示
            var uri = Uri.parse("market://details?id=" + BAIDU_MAP_PACKNAME)    //跳转到市场，查看百度地图
            var intent = Intent(Intent.ACTION_VIEW, uri)
            try { context.startActivity(intent) } catch (e: ActivityNotFoundException) { }
            return
        }
        val intent = Intent()
        // getLocation takes longitude before latitude. Passing true applies both coordinate
        // conversions, which gives the points that the bd09ll coord_type in the URI refers to.
        val start = getLocation(true, walkEntity.startLng, walkEntity.startLat) //第一个位置
        val end = getLocation(true, walkEntity.endLng, walkEntity.endLat)   //第二个位置
        //打开第三方的导航功能
        val intentUri = String.format("baidumap://map/direction?coord_type= bd09ll&origin=%s,%s&destination=%s,%s&mode=walking&src=%s", start.latitude, start.longitude, end.latitude, end.longitude, context.packageName)
        // The URI gives origin and destination as latitude,longitude of the converted points, with
        // walking mode and this app's package name as the source.
        intent.data = Uri.parse(intentUri)
        context.startActivity(intent)
    }

    private fun gotoGaodeMap() {
        dismiss()
        //高德地图包名
        if (!isInstalled(context, GAODE_MAP_PACKNAME)) {
            showToast(context.getString(R.string.walk_navigation_gaode))
            val uri = Uri.parse("market://details?id=" + GAODE_MAP_PACKNAME)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try { context.startActivity(intent) } catch (e: ActivityNotFoundException) { }
            return
        }
        // Passing false applies only the gps84_To_Gcj02 conversion, unlike the Baidu path.
        val start = getLocation(false, walkEntity.startLng, walkEntity.startLat)
        val end = getLocation(false, walkEntity.endLng, walkEntity.endLat)
        // The start and end names in the URI come from string resources, not from the route
        // itself.
        var url = String.format("amapuri://route/plan/?slat=%s&slon=%s&sname=%s&dlat=%s&dlon=%s&dname=%s&dev=0&t=2",
                start.latitude, start.longitude, context.getString(R.string.plan_list_start_position), end.latitude, end.longitude, context.getString(R.string.plan_list_end_position))
        val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse(url))
        // setPackage limits resolution of the route URI to the app that was just checked with
        // isInstalled.
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.setPackage(GAODE_MAP_PACKNAME)
        context.startActivity(intent)
    }

    // Always runs PositionUtil.gps84_To_Gcj02 first. Only when isBaidu is true is that result
    // passed on to gcj02_To_Bd09, so a Baidu request goes through two conversions and any other
    // request through one.
    private fun getLocation(isBaidu: Boolean, longitude: Double, Latitude: Double): Location {
        var location = PositionUtil.gps84_To_Gcj02(longitude, Latitude)
        if (!isBaidu) {
            return location
        }
        location = PositionUtil.gcj02_To_Bd09(location.getLongitude(), location.getLatitude())
        return location
    }

    // Unlike the other two paths, this one puts WalkEntity's coordinates into the URI as they are,
    // with no getLocation conversion.
    private fun gotoGoogleMap() {
        dismiss()
        if(!isInstalled(context, GOOGLE_MAP_PACKNAME)){
            showToast(context.getString(R.string.walk_navigation_google))  //使用Toast提示
            val uri = Uri.parse("market://details?id=" + GOOGLE_MAP_PACKNAME)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try { context.startActivity(intent) } catch (e: ActivityNotFoundException) { }
            return
        }

        // The q parameter holds start latitude,longitude and end latitude,longitude, separated by
        // a semicolon.
        val url = String.format("google.navigation:q=%s,%s;%s,%s",
                walkEntity.startLat, walkEntity.startLng, walkEntity.endLat, walkEntity.endLng)
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        //只能通过google地图打开不能跳转到网页
        intent.setPackage(GOOGLE_MAP_PACKNAME)
        context.startActivity(intent)
    }

    /**
     * 显示点击弹窗
     */
    fun showWalkNavPwd() {
        // Calling this while the popup is open closes it instead of showing it again.
        if (isShowing) {
            dismiss()
        } else {
            val window = (context as Activity).window
            showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
        }
    }

    // Each package name is used for the install check, the store link and, where it is set, the
    // intent's target package.
    companion object {

        //百度地图包名
        private const val BAIDU_MAP_PACKNAME = "com.baidu.BaiduMap"
        //高德(Amap)地图包名
        private const val GAODE_MAP_PACKNAME = "com.autonavi.minimap"
        //谷歌(Google)地图包名
        private const val GOOGLE_MAP_PACKNAME = "com.google.android.apps.maps"
    }

    /**
     * 判断某个app是否安装
     */
    private fun isInstalled(context: Context, packageName: String): Boolean {
        // Lists installed packages with flags 0, collects their names and checks for an exact
        // match. A null list leaves the set empty, so the result is false.
        var packageInfo:List<PackageInfo>? = context.packageManager.getInstalledPackages(0)

        var packages = mutableListOf<String>()

        packageInfo?.let {
            for (pName in it) {
                packages.add(pName.packageName)
            }
        }
        return packages.contains(packageName)
    }
}
