package com.dalnera.unfollowers.ipa.com.instaprivateapi;

/**
 * This package's R, with drawable, id, layout and string groups. Every value is copied from a field
 * of the app's R, so these constants follow that R whenever it is regenerated.
 */
public final class R {

    public final class drawable {
        public static final int instagram = com.dalnera.unfollowers.R.drawable.abc_btn_check_material;
    }

    public final class id {
        public static final int login = com.dalnera.unfollowers.R.style.Theme_AppCompat_DayNight;
        public static final int password = com.dalnera.unfollowers.R.style.Base_Widget_AppCompat_Spinner_Underlined;
        public static final int username = com.dalnera.unfollowers.R.style.Base_Theme_AppCompat_Light_DialogWhenLarge;
    }

    public final class layout {
        public static final int login = com.dalnera.unfollowers.R.mipmap.app_icon;
    }

    public final class string {
        public static final int auth_progress = com.dalnera.unfollowers.R.layout.abc_alert_dialog_button_bar_material;
        public static final int error_password = com.dalnera.unfollowers.R.layout.abc_list_menu_item_checkbox;
        public static final int error_username = com.dalnera.unfollowers.R.layout.abc_list_menu_item_icon;
        public static final int login_error = com.dalnera.unfollowers.R.layout.abc_popup_menu_item_layout;
        public static final int login_using_account = com.dalnera.unfollowers.R.layout.abc_screen_content_include;
        public static final int tip_forgot = com.dalnera.unfollowers.R.layout.design_layout_snackbar_include;
    }
}
