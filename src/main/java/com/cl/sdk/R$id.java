package com.cl.sdk;

/**
 * Values jump, e.g. iv_logo 2131231142 to ll_content 2131231814, so an ID can only be taken from
 * its own field, never computed by offset.
 */
public final class R$id {
    public static final int btn_detail = 2131231069;
    public static final int et_id = 2131231110;
    public static final int et_name = 2131231111;
    public static final int iv_close = 2131231138;
    public static final int iv_icon = 2131231140;
    public static final int iv_loading = 2131231141;
    public static final int iv_logo = 2131231142;
    public static final int ll_content = 2131231814;
    public static final int ll_splash = 2131231816;
    public static final int rl_content = 2131231859;
    public static final int toolbar = 2131231939;
    public static final int toolbar_title = 2131231940;
    /**
     * Field names mirror the resource names exactly, including this camelCase one, so renaming the
     * resource renames the field.
     */
    public static final int tvCountdown = 2131231975;
    public static final int tv_agree = 2131231976;
    public static final int tv_close = 2131231982;
    public static final int tv_content = 2131231983;
    public static final int tv_desc = 2131231984;
    public static final int tv_exit = 2131231987;
    public static final int tv_go = 2131231989;
    public static final int tv_money = 2131231990;
    public static final int tv_permission_description_message = 2131231992;
    public static final int tv_str = 2131231995;
    public static final int tv_tip_text = 2131231996;
    public static final int tv_title = 2131231997;
    public static final int tv_txt = 2131231998;
    public static final int web_container = 2131232020;
    
    private R$id() {
    }
}
