package com.dalnera.unfollowers.ipa.com.instaprivateapi;

import com.dalnera.unfollowers.R;

/**
 * The nested classes mirror R's drawable, id, layout and string groups. Every value is copied from
 * a field of the app's R, so these constants follow R whenever it is regenerated.
 */
public final class C2414R {

    public final class drawable {
        public static final int instagram = R.drawable.abc_btn_check_material;
    }

    public final class id {
        public static final int login = R.style.Theme_AppCompat_DayNight;
        public static final int password = R.style.Base_Widget_AppCompat_Spinner_Underlined;
        public static final int username = R.style.Base_Theme_AppCompat_Light_DialogWhenLarge;
    }

    public final class layout {
        public static final int login = R.mipmap.app_icon;
    }

    public final class string {
        public static final int auth_progress = R.layout.abc_alert_dialog_button_bar_material;
        public static final int error_password = R.layout.abc_list_menu_item_checkbox;
        public static final int error_username = R.layout.abc_list_menu_item_icon;
        public static final int login_error = R.layout.abc_popup_menu_item_layout;
        public static final int login_using_account = R.layout.abc_screen_content_include;
        public static final int tip_forgot = R.layout.design_layout_snackbar_include;
    }
}
