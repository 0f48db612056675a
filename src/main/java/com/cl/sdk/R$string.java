package com.cl.sdk;

/**
 * Each ID stays the same across locales; the text is picked at lookup time from the current
 * configuration.
 */
public final class R$string {
    public static final int app_update_background_downloading = 2131624144;
    public static final int cl_dialog_content = 2131624161;
    public static final int cl_tip_text = 2131624163;
    /**
     * The common_permission_ entries fill 2131624164 through 2131624253 without gaps, 90 IDs, but
     * that contiguity is not promised across builds.
     */
    public static final int common_permission_access_media_location_information = 2131624164;
    public static final int common_permission_access_media_location_information_description = 2131624165;
    public static final int common_permission_accessibility_service = 2131624166;
    public static final int common_permission_accessibility_service_description = 2131624167;
    public static final int common_permission_activity_recognition_api29 = 2131624168;
    public static final int common_permission_activity_recognition_api30 = 2131624169;
    public static final int common_permission_activity_recognition_description = 2131624170;
    public static final int common_permission_alarms_reminders = 2131624171;
    public static final int common_permission_alarms_reminders_description = 2131624172;
    public static final int common_permission_alert = 2131624173;
    public static final int common_permission_all_file_access = 2131624174;
    public static final int common_permission_all_file_access_description = 2131624175;
    public static final int common_permission_allow_notifications = 2131624176;
    public static final int common_permission_allow_notifications_access = 2131624177;
    public static final int common_permission_allow_notifications_access_description = 2131624178;
    public static final int common_permission_allow_notifications_description = 2131624179;
    public static final int common_permission_apps_with_usage_access = 2131624180;
    public static final int common_permission_apps_with_usage_access_description = 2131624181;
    public static final int common_permission_background_default_option_label_api29 = 2131624182;
    public static final int common_permission_background_default_option_label_api30 = 2131624183;
    /**
     * A label and its _description are not always adjacent: body_sensors is 2131624184 but
     * body_sensors_description is 2131624187, so always resolve each by its own field.
     */
    public static final int common_permission_body_sensors = 2131624184;
    public static final int common_permission_body_sensors_background = 2131624185;
    public static final int common_permission_body_sensors_background_description = 2131624186;
    public static final int common_permission_body_sensors_description = 2131624187;
    public static final int common_permission_calendar = 2131624188;
    public static final int common_permission_calendar_description = 2131624189;
    public static final int common_permission_call_logs = 2131624190;
    public static final int common_permission_call_logs_description = 2131624191;
    public static final int common_permission_camera = 2131624192;
    public static final int common_permission_camera_description = 2131624193;
    public static final int common_permission_colon = 2131624194;
    public static final int common_permission_comma = 2131624195;
    public static final int common_permission_confirm = 2131624196;
    public static final int common_permission_contacts = 2131624197;
    public static final int common_permission_contacts_description = 2131624198;
    public static final int common_permission_description_title = 2131624199;
    public static final int common_permission_device_admin = 2131624200;
    public static final int common_permission_device_admin_description = 2131624201;
    public static final int common_permission_display_over_other_apps = 2131624202;
    public static final int common_permission_display_over_other_apps_description = 2131624203;
    public static final int common_permission_do_not_disturb_access = 2131624204;
    public static final int common_permission_do_not_disturb_access_description = 2131624205;
    public static final int common_permission_fail_assign_hint_1 = 2131624206;
    public static final int common_permission_fail_assign_hint_2 = 2131624207;
    public static final int common_permission_full_screen_notifications = 2131624208;
    public static final int common_permission_full_screen_notifications_description = 2131624209;
    public static final int common_permission_get_installed_apps = 2131624210;
    public static final int common_permission_get_installed_apps_description = 2131624211;
    public static final int common_permission_go_to_authorization = 2131624212;
    public static final int common_permission_ignore_battery_optimize = 2131624213;
    public static final int common_permission_ignore_battery_optimize_description = 2131624214;
    public static final int common_permission_image_and_video = 2131624215;
    public static final int common_permission_image_and_video_description = 2131624216;
    public static final int common_permission_install_unknown_apps = 2131624217;
    public static final int common_permission_install_unknown_apps_description = 2131624218;
    public static final int common_permission_location = 2131624219;
    public static final int common_permission_location_background = 2131624220;
    public static final int common_permission_location_background_description = 2131624221;
    public static final int common_permission_location_description = 2131624222;
    /**
     * The numbered hints _1 to _6 are distinct fields; code that loops over them needs its own
     * array of these constants.
     */
    public static final int common_permission_location_fail_hint_1 = 2131624223;
    public static final int common_permission_location_fail_hint_2 = 2131624224;
    public static final int common_permission_location_fail_hint_3 = 2131624225;
    public static final int common_permission_location_fail_hint_4 = 2131624226;
    public static final int common_permission_location_fail_hint_5 = 2131624227;
    public static final int common_permission_location_fail_hint_6 = 2131624228;
    public static final int common_permission_microphone = 2131624229;
    public static final int common_permission_microphone_description = 2131624230;
    public static final int common_permission_modify_system_settings = 2131624231;
    public static final int common_permission_modify_system_settings_description = 2131624232;
    public static final int common_permission_music_and_audio = 2131624233;
    public static final int common_permission_music_and_audio_description = 2131624234;
    public static final int common_permission_nearby_devices = 2131624235;
    public static final int common_permission_nearby_devices_description = 2131624236;
    public static final int common_permission_phone = 2131624237;
    public static final int common_permission_phone_description = 2131624238;
    public static final int common_permission_picture_in_picture = 2131624239;
    public static final int common_permission_picture_in_picture_description = 2131624240;
    public static final int common_permission_post_notifications = 2131624241;
    public static final int common_permission_post_notifications_description = 2131624242;
    public static final int common_permission_sensors_fail_hint_1 = 2131624243;
    public static final int common_permission_sensors_fail_hint_2 = 2131624244;
    public static final int common_permission_sensors_fail_hint_3 = 2131624245;
    public static final int common_permission_sms = 2131624246;
    public static final int common_permission_sms_description = 2131624247;
    public static final int common_permission_storage = 2131624248;
    public static final int common_permission_storage_description = 2131624249;
    public static final int common_permission_unknown = 2131624250;
    public static final int common_permission_unknown_description = 2131624251;
    public static final int common_permission_vpn = 2131624252;
    public static final int common_permission_vpn_description = 2131624253;
    
    private R$string() {
    }
}
