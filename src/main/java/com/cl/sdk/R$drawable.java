package com.cl.sdk;

/**
 * IDs rise in name order but skip numbers (cl_title_bg 2131165515, hongbao 2131165524), so never
 * derive one drawable ID from a neighbour's.
 */
public final class R$drawable {
    public static final int btn_bg = 2131165494;
    public static final int btn_bg2 = 2131165495;
    public static final int cl_back = 2131165504;
    public static final int cl_btn_lin_bg = 2131165505;
    public static final int cl_close = 2131165506;
    public static final int cl_content_bg = 2131165507;
    public static final int cl_cursor_color = 2131165508;
    public static final int cl_go_game = 2131165509;
    public static final int cl_iv_exit = 2131165510;
    public static final int cl_iv_green = 2131165511;
    public static final int cl_round_10 = 2131165512;
    public static final int cl_splah_bg = 2131165513;
    public static final int cl_splash_bg1 = 2131165514;
    public static final int cl_title_bg = 2131165515;
    public static final int hongbao = 2131165524;
    public static final int ic_close = 2131165525;
    public static final int icon_loading = 2131165530;
    public static final int logo = 2131165778;
    public static final int permission_description_popup_bg = 2131165794;
    public static final int round_buler_bg = 2131165795;
    public static final int round_content_bg = 2131165796;
    public static final int round_corner_bg = 2131165797;
    public static final int round_corner_bg_5 = 2131165798;
    public static final int round_right = 2131165799;
    public static final int round_tip_black = 2131165800;
    
    private R$drawable() {
    }
}
