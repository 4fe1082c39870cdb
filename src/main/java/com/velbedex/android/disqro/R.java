package com.velbedex.android.disqro;

public final class R {
    public static final class array {
        public static final int dlg_connect_lists=0x7f060004;
        public static final int entries_list_theme=0x7f060002;
        public static final int entries_list_uptime=0x7f060000;
        public static final int entryvalues_list_theme=0x7f060003;
        public static final int entryvalues_list_uptime=0x7f060001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int disqro=0x7f020000;
        public static final int disqro_b=0x7f020001;
        public static final int ic_menu_mark=0x7f020002;
        public static final int ic_menu_refresh=0x7f020003;
        public static final int icon_new=0x7f020004;
        public static final int icon_star=0x7f020005;
    }
    public static final class id {
        public static final int DateLayout=0x7f08000c;
        public static final int LinearLayout01=0x7f080002;
        public static final int TitleLayout=0x7f080008;
        public static final int btn_list=0x7f080006;
        public static final int btn_more=0x7f080007;
        public static final int btn_pdf=0x7f080005;
        public static final int btn_tw=0x7f080004;
        public static final int btn_yahoo=0x7f080003;
        public static final int date=0x7f08000d;
        public static final int icon_new=0x7f08000e;
        public static final int icon_star=0x7f080009;
        public static final int stocklist=0x7f08000f;
        public static final int summary=0x7f08000b;
        public static final int textinfo=0x7f080001;
        public static final int texttitle=0x7f080000;
        public static final int title=0x7f08000a;
    }
    public static final class layout {
        public static final int item=0x7f030000;
        public static final int lists=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f05001a;
        public static final int button_list=0x7f05001f;
        public static final int button_more=0x7f050020;
        public static final int button_pdf=0x7f05001c;
        public static final int button_tw=0x7f05001e;
        public static final int button_yafoo=0x7f05001d;
        public static final int dialog_message_info=0x7f05001b;
        public static final int dlg_connect_title=0x7f050021;
        public static final int dlg_empty_message=0x7f05002f;
        public static final int dlg_empty_title=0x7f05002e;
        public static final int dlg_list_title=0x7f050030;
        public static final int entryvalues_list_theme_default=0x7f05000f;
        public static final int entryvalues_list_uptimer_default=0x7f050003;
        public static final int menu_clear_mark=0x7f050029;
        public static final int menu_filter=0x7f050026;
        public static final int menu_info=0x7f050022;
        public static final int menu_list=0x7f050027;
        public static final int menu_mark=0x7f050028;
        public static final int menu_refresh=0x7f050024;
        public static final int menu_search=0x7f050023;
        public static final int menu_setting=0x7f050025;
        public static final int notif_update=0x7f050038;
        public static final int notif_update_listin_mes=0x7f05003a;
        public static final int notif_update_mes=0x7f050039;
        public static final int prefer_clear_list=0x7f050016;
        public static final int prefer_clear_list_name=0x7f050017;
        public static final int prefer_clear_mark=0x7f050018;
        public static final int prefer_clear_mark_name=0x7f050019;
        public static final int prefer_clear_search=0x7f050014;
        public static final int prefer_clear_search_name=0x7f050015;
        public static final int prefer_company=0x7f050007;
        public static final int prefer_company_summary=0x7f050009;
        public static final int prefer_company_title=0x7f050008;
        public static final int prefer_etf=0x7f050004;
        public static final int prefer_etf_summary=0x7f050006;
        public static final int prefer_etf_title=0x7f050005;
        public static final int prefer_init_title=0x7f050011;
        public static final int prefer_reset=0x7f050012;
        public static final int prefer_reset_name=0x7f050013;
        public static final int prefer_setting_title=0x7f050000;
        public static final int prefer_theme=0x7f05000d;
        public static final int prefer_theme_name=0x7f05000e;
        public static final int prefer_theme_summary=0x7f050010;
        public static final int prefer_timer=0x7f050001;
        public static final int prefer_timer_name=0x7f050002;
        public static final int prefer_vib=0x7f05000a;
        public static final int prefer_vib_summary=0x7f05000c;
        public static final int prefer_vib_title=0x7f05000b;
        public static final int search_error_info=0x7f05003d;
        public static final int search_hint=0x7f05003c;
        public static final int search_label=0x7f05003b;
        public static final int search_not_found=0x7f05003e;
        public static final int select_tditem_add_list=0x7f05002a;
        public static final int select_tditem_add_mark=0x7f05002c;
        public static final int select_tditem_remove_list=0x7f05002b;
        public static final int select_tditem_remove_mark=0x7f05002d;
        public static final int toast_db_empty=0x7f050037;
        public static final int toast_db_update=0x7f050036;
        public static final int toast_filter_off=0x7f050043;
        public static final int toast_filter_on=0x7f050042;
        public static final int toast_list_limitover=0x7f050031;
        public static final int toast_list_nothing=0x7f050032;
        public static final int toast_marked=0x7f05003f;
        public static final int toast_marked_clear=0x7f050040;
        public static final int toast_marked_empty=0x7f050041;
        public static final int toast_receive_empty=0x7f050034;
        public static final int toast_receive_parser_error=0x7f050035;
        public static final int toast_receive_update=0x7f050033;
    }
    public static final class style {
        public static final int TextAppearanceDisqroDarkLarge=0x7f070000;
        public static final int TextAppearanceDisqroDarkSmall=0x7f070001;
        public static final int TextAppearanceDisqroSmallLarge=0x7f070003;
        public static final int TextAppearanceDisqroSmallSmall=0x7f070004;
        public static final int Theme_disqro_dark=0x7f070002;
        public static final int Theme_disqro_green=0x7f070006;
        public static final int Theme_disqro_small=0x7f070005;
    }
    public static final class xml {
        public static final int preference=0x7f040000;
    }
}
