/*
 * Holds one advertisement's fields as an immutable Kotlin data class. Every constructor parameter
 * is read-only and non-nullable, so a caller building an instance must supply every value. Nested
 * values such as apo, cloud_control, monitors and st_op are held as their own types, and lurl
 * carries the list of third-party monitoring URLs.
 */
package com.cl.sdk.bean

/**
 * Because is_expose_enc is private, it is read through the is_expose_enc() function instead of a
 * property getter. Like every primary-constructor parameter, it still takes part in the generated
 * equals, hashCode, toString and copy. The type field is a String even though its documented click
 * types are numeric codes such as 1, 2, 4, 8 and 10, so comparisons against it must use string
 * values.
 */
data class Ads(
        val act: Int,
        val adslot: Int,
        /**
         * 下载App 的包名(dl=1时返回)
         */
        val apk_name: String,
        val apo: Apo,
        val app_version: String,
        val appname: String,
        /**
         * 自动播放 0：关闭 1：wifi下自动播放 2：全网络下自动播放
         */
        val auto_play: Int,
        val auto_play_non_wifi: Int,
        val buyer: Int,
        val charge: Int,
        /**
         * 整型，值为0/1（ 0：禁用关闭按钮，1：启用关闭按钮）
         */
        val closetype: Int,
        val cloud_control: CloudControl,
        val comments: Int,
        val container_height: Int,
        val container_width: Int,
        /**
         * 点击连接(deep link)
         */
        val curl: String,
        val desc: String,
        val download_num: Int,
        val dtime: Int,
        val expiration: Int,
        /**
         * 图片高度
         */
        val h: Int,
        val icon: String,
        /**
         * 该字段表示Bid request的ID
         */
        val id: Long,

        private val is_expose_enc: Int,
        /**
         * 第三方监测URL
         */
        val lurl: List<String>,
        val media_appid: String,

        val monitors: Monitors,
        val multirewards: Int,
        /**
         * 静音状态 false 静音，true  不静音
         */
        val mute: Boolean,
        /**
         * 0: 非wifi环境弹出下载提示框；1：非wifi环境自动下载，不弹下载提示框。默认弹（0）
         */
        val notice_dl_non_wifi: Int,
        /**
         * 0: 非wifi环境弹出下载提示框；1：非wifi环境自动下载，不弹下载提示框。默认弹（0）
         */
        val notice_dl_non_wifi_sec_jump: Int,
        val nurl: List<String>,
        val permission_link: String,
        val pk: String,
        val privacy_link: String,
        val publisher: String,
        val qk: String,
        val rating: Int,
        val size_type: Int,
        val skiptime: Int,
        val st_op: StOp,
        val sts: Int,
        val style_type: Int,
        val surl: String,
        val sz: Int,
        val tctr: String,
        val tit: String,
        val tit_c: String,
        /**
         * 点击类型 1-下载类应用; 2-网页点击; 4-deep link点击; 8-素材图片不可点击 10-点击Logo
         */
        val type: String,
        /**
         * 图片宽度
         */
        val w: Int,
        val w_picurl: String,
        /**
         *   胜出通知
         */
        val winurl: String){

    /**
     * 创意广告是否进行加密 0-不加密 1-加密
     */
    fun is_expose_enc():Int = is_expose_enc;
}
