package com.mivator.dianfengzhanjian.birui;

public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static final int com_ixbevan_blue_long_button = 2130837504;
        public static final int com_ixbevan_blue_long_button_down = 2130837505;
        public static final int com_ixbevan_btn_back_selector = 2130837506;
        public static final int com_ixbevan_btn_pay_check = 2130837507;
        public static final int com_ixbevan_btn_pay_selector = 2130837508;
        public static final int com_ixbevan_icon_alipay = 2130837509;
        public static final int com_ixbevan_icon_weixin = 2130837510;
        public static final int com_ixbevan_loading = 2130837511;
        public static final int com_ixbevan_pay_menu_bg = 2130837512;
        public static final int com_ixbevan_pay_menu_header_bg = 2130837513;
        public static final int com_ixbevan_pay_menu_shadow = 2130837514;
        public static final int com_ixbevan_sub_item_back_ground = 2130837515;
        public static final int com_ixbevan_sub_item_tick_normal = 2130837516;
        public static final int com_ixbevan_sub_item_tick_pressed = 2130837517;
        public static final int com_ixbevan_sub_item_title = 2130837518;
        public static final int com_ixbevan_title_btn = 2130837519;
        public static final int com_ixbevan_title_btn_disabled = 2130837520;
        public static final int com_ixbevan_title_btn_pressed = 2130837521;
    }

    public static final class string {
        public static final int com_ixbevan_back = 2130968576;
        public static final int com_ixbevan_pay = 2130968583;
        public static final int com_ixbevan_pay_alipay = 2130968581;
        public static final int com_ixbevan_pay_goodsname = 2130968578;
        public static final int com_ixbevan_pay_goodsprice = 2130968579;
        public static final int com_ixbevan_pay_title = 2130968577;
        public static final int com_ixbevan_pay_type = 2130968580;
        public static final int com_ixbevan_pay_wxpay = 2130968582;
    }

    public static final class layout {
        public static final int com_ixbevan_layout_pay_dialog = 2130903040;
    }

    public static final class id {
        public static final int com_ixbevan_dialog_alipay = 2131034115;
        public static final int com_ixbevan_dialog_bottom = 2131034124;
        public static final int com_ixbevan_dialog_content = 2131034112;
        public static final int com_ixbevan_dialog_content_ali_ic = 2131034116;
        public static final int com_ixbevan_dialog_content_alipay_check = 2131034117;
        public static final int com_ixbevan_dialog_content_goodsname = 2131034113;
        public static final int com_ixbevan_dialog_content_goodsprice = 2131034114;
        public static final int com_ixbevan_dialog_content_wx_ic = 2131034119;
        public static final int com_ixbevan_dialog_content_wxpay_check = 2131034120;
        public static final int com_ixbevan_dialog_ok = 2131034121;
        public static final int com_ixbevan_dialog_scroll = 2131034125;
        public static final int com_ixbevan_dialog_title_back = 2131034123;
        public static final int com_ixbevan_dialog_wxpay = 2131034118;
        public static final int com_ixbevan_title_layout = 2131034122;
    }
}
