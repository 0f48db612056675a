package com.cl.sdk;

/**
 * cl_activity_splash through cl_web_activity are consecutive (2131427478 to 2131427492), while
 * permission_description_popup sits apart at 2131427694, so iterate by explicit field, not by
 * range.
 */
public final class R$layout {
    public static final int cl_activity_splash = 2131427478;
    public static final int cl_ad_close_layout = 2131427479;
    public static final int cl_ad_tip_layout = 2131427480;
    public static final int cl_ad_txt_layout = 2131427481;
    public static final int cl_ad_view_layout = 2131427482;
    public static final int cl_conten_dialog = 2131427483;
    public static final int cl_loading_layout = 2131427484;
    public static final int cl_notification_custom = 2131427485;
    public static final int cl_payment_tip2_layout = 2131427486;
    public static final int cl_payment_tip_layout = 2131427487;
    public static final int cl_privacy_dialog_layout = 2131427488;
    public static final int cl_privacy_dialog_layout2 = 2131427489;
    public static final int cl_sm_layout = 2131427490;
    public static final int cl_tip_layout = 2131427491;
    public static final int cl_web_activity = 2131427492;
    public static final int permission_description_popup = 2131427694;
    
    private R$layout() {
    }
}
