/*
 * Maps readable names to the integer resource IDs that the app's drawable, view, style and layout
 * lookups use. There is one nested class per resource kind. Each value uses Android's packed form:
 * the top byte 0x7f marks the app's own package, the next byte is the resource type, and the low
 * 16 bits are the entry index. Every entry in a given nested class shares the same type byte. Each
 * constant must equal the ID in the packaged resource table. A mismatch loads the wrong resource,
 * returns a null view, or ends in a not-found exception.
 */
package com.spark.mobile.res;

/**
 * Holds only nested classes of static final int fields. These are compile-time constants, so Java
 * copies their values into every class that reads them, and changing a value here also needs those
 * callers recompiled.
 */
public final class ResourceIds {
    /**
     * Every drawable carries type byte 0x02. For example, btn_buy 0x7f020001 splits into package
     * 0x7f, type 0x02 and entry 1.
     */
    public static final class DrawableIds {
        public static final int bought = 0x7f020000;
        public static final int btn_buy = 0x7f020001;
        public static final int btn_buy_pressed = 0x7f020002;
        public static final int btn_freecoins = 0x7f020003;
        public static final int btn_freecoins_pressed = 0x7f020004;
        /**
         * The IDs carry no link between a selector and its plain and _pressed images. Each one is
         * a separate entry with its own index, so any pairing lives in the drawable resources
         * themselves.
         */
        public static final int btn_selector_buy = 0x7f020005;
        public static final int btn_selector_freecoins = 0x7f020006;
        public static final int btn_transparent = 0x7f020007;
        public static final int btn_transparent_pressed = 0x7f020008;
        public static final int close = 0x7f020009;
        public static final int close_button = 0x7f02000a;
        public static final int close_button2 = 0x7f02000b;
        public static final int dialog_bg_ics = 0x7f02000c;
        public static final int dialog_full_holo_dark = 0x7f02000d;
        public static final int dialog_full_holo_light = 0x7f02000e;
        /**
         * Entries are listed roughly by name, not by value: gv_border_black (0x11) comes before
         * good_items_background (0x0f). Match on the value, never on the position in this list.
         */
        public static final int gv_border_black = 0x7f020011;
        public static final int gv_border_light = 0x7f020012;
        public static final int good_items_background = 0x7f02000f;
        public static final int goodlistbackground = 0x7f020010;
        public static final int highlight_overlay = 0x7f020013;
        public static final int list_focused_holo = 0x7f020015;
        public static final int list_longpressed_holo = 0x7f020016;
        public static final int list_pressed_holo_dark = 0x7f020017;
        public static final int list_pressed_holo_light = 0x7f020018;
        public static final int list_selector_background_transition_holo_dark = 0x7f020019;
        public static final int list_selector_background_transition_holo_light = 0x7f02001a;
        public static final int list_selector_disabled_holo_dark = 0x7f02001b;
        public static final int list_selector_disabled_holo_light = 0x7f02001c;
        public static final int list_selector_holo_dark = 0x7f02001d;
        public static final int list_selector_holo_light = 0x7f02001e;
        public static final int mycoins = 0x7f020021;
        public static final int new_topapp_flag = 0x7f020022;
        public static final int overlay_focused = 0x7f020023;
        public static final int overlay_pressed = 0x7f020024;
        public static final int price = 0x7f020025;
        public static final int right_arrow = 0x7f020026;
        public static final int scroll_bar = 0x7f020027;
        public static final int scroll_bg = 0x7f020028;
        public static final int text_dialog_background = 0x7f02002a;
        public static final int title_background = 0x7f02002b;
        public static final int x = 0x7f02002c;
    }
    /**
     * Every view ID carries type byte 0x09. findViewById searches only the hierarchy it is called
     * on, so one view ID can appear in several layouts. A name shared across kinds gives unrelated
     * IDs: right_arrow is 0x7f090001 here but 0x7f020026 as a drawable, and price and btn_buy
     * differ the same way.
     */
    public static final class ViewIds {
        public static final int body = 0x7f090029;
        public static final int close_btn = 0x7f090020;
        public static final int close_image = 0x7f090028;
        public static final int content_frame = 0x7f09001e;
        public static final int dialog_button_divider = 0x7f090010;
        public static final int dialog_buttons = 0x7f090011;
        public static final int dialog_listview = 0x7f09000d;
        public static final int dialog_message = 0x7f09000c;
        public static final int icon = 0x7f090000;
        public static final int label = 0x7f090003;
        public static final int label_parent = 0x7f090002;
        public static final int layout_dialog_title = 0x7f090005;
        public static final int layout_dialog_view = 0x7f09000a;
        public static final int listview_divider = 0x7f09000e;
        public static final int loaderror_text = 0x7f090026;
        public static final int mywebview = 0x7f090027;
        public static final int negative_button_divider = 0x7f090013;
        public static final int negative_dialog_button = 0x7f090012;
        public static final int neutral_dialog_button = 0x7f090014;
        public static final int positive_button_divider = 0x7f090015;
        public static final int positive_dialog_button = 0x7f090016;
        public static final int progressBar1 = 0x7f090025;
        public static final int ratingbar = 0x7f09000f;
        public static final int right_arrow = 0x7f090001;
        public static final int scroll_dialog_message = 0x7f09000b;
        public static final int sublabel = 0x7f090004;
        public static final int subtitle_text = 0x7f090009;
        public static final int title_divider = 0x7f090006;
        public static final int title_icon = 0x7f090007;
        public static final int title_text = 0x7f090008;
        public static final int banlantext = 0x7f090018;
        public static final int closebtn = 0x7f090017;
        public static final int goodslist = 0x7f090019;
        public static final int title = 0x7f09001b;
        public static final int freecoinsbtn = 0x7f09001a;
        public static final int btn_buy = 0x7f09001d;
        public static final int price = 0x7f09001c;
        public static final int image_view = 0x7f09001f;
    }
    /**
     * Every style carries type byte 0x06. By the standard resource-name convention, underscores
     * here stand for dots in style names, so Theme_Dialog_Light names the style
     * Theme.Dialog.Light.
     */
    public static final class StyleIds {
        public static final int DialogIcon = 0x7f060001;
        public static final int DialogListView = 0x7f060009;
        public static final int DialogListView_Light = 0x7f060011;
        public static final int DialogSubtitle_Light = 0x7f06000f;
        public static final int DialogTitleText_Light = 0x7f06000e;
        public static final int DialogBottomButton = 0x7f06000b;
        public static final int DialogButtonDivider = 0x7f06000c;
        public static final int DialogButtonDividers = 0x7f06000a;
        public static final int DialogButtonDividers_Light = 0x7f060012;
        public static final int DialogBottomButton_Light = 0x7f060013;
        public static final int DialogButtonDivider_Light = 0x7f060014;
        public static final int Theme_Dialog_Light = 0x7f060015;
        public static final int DialogBottomButton_Transparent_Light = 0x7f060017;
        public static final int Theme_Dialog = 0x7f06000d;
        public static final int DialogMessageText = 0x7f060006;
        public static final int DialogTitleText = 0x7f060004;
        public static final int DialogSubtitle = 0x7f060005;
        public static final int ScrollableText = 0x7f060003;
        public static final int DialogMessageText_Light = 0x7f060010;
        public static final int DialogTitleDivider = 0x7f060000;
        public static final int DialogTitleProgress = 0x7f060002;
        public static final int DialogIndeterminateProgress = 0x7f060007;
        public static final int DialogProgressMessage = 0x7f060008;
        public static final int add_dialog = 0x7f06001b;
        public static final int DialogBottomButton_Transparent = 0x7f060016;
        /**
         * Theme_Dialog_ICS, Theme_Dialog_Light_ICS and Theme_Dialog_JB hold entries 0x18, 0x19 and
         * 0x1a, so they are told apart only by value.
         */
        public static final int Theme_Dialog_Light_ICS = 0x7f060019;
		public static final int Theme_Dialog_ICS = 0x7f060018;
		public static final int Theme_Dialog_JB = 0x7f06001a;
    }
    /**
     * Every layout carries type byte 0x03. These values go to inflation calls such as
     * setContentView or LayoutInflater.inflate, which throw if the ID names no layout.
     */
    public static final class LayoutIds {
        public static final int dialog_list_item = 0x7f030000;
        public static final int dialog_main = 0x7f030001;
        public static final int goodlist_main = 0x7f030002;
        public static final int goods_item = 0x7f030003;
        public static final int image_dialog = 0x7f030004;
        public static final int offerwall_main = 0x7f030006;
        public static final int text_dialog = 0x7f030007;
    }

}
