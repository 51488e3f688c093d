package com.lornenor;

public final class R {
    private R() {}

    public static final class anim {
        public static final int update_loading_progressbar_anim = 0x7f010011;
        private anim() {}
    }

    public static final class color {
        public static final int bge6 = 0x7f040000;
        private color() {}
    }

    public static final class dimen {
        public static final int bookshelf_horizontal_height = 0x7f050000;
        public static final int footer_height = 0x7f050009;
        public static final int picture_pull_to_refresh_last_update_time_text_size = 0x7f05001a;
        public static final int picture_pull_to_refresh_last_update_time_top_margin = 0x7f05001b;
        private dimen() {}
    }

    public static final class drawable {
        public static final int default_ptr_rotate = 0x7f06007c;
        public static final int fav_bg = 0x7f060082;
        public static final int refresh_font_top = 0x7f06013f;
        public static final int xsearch_loading = 0x7f060174;
        public static final int xsearch_msg_pull_arrow_down = 0x7f060175;
        private drawable() {}
    }

    public static final class id {
        public static final int pull_to_load_footer_hint_textview = 0x7f07015d;
        public static final int pull_to_load_footer_progressbar = 0x7f07015e;
        public static final int pull_to_refresh_header_arrow = 0x7f07015f;
        public static final int pull_to_refresh_header_content = 0x7f070160;
        public static final int pull_to_refresh_header_hint_textview = 0x7f070161;
        public static final int pull_to_refresh_header_progressbar = 0x7f070162;
        public static final int pull_to_refresh_header_text = 0x7f070163;
        public static final int pull_to_refresh_header_time = 0x7f070164;
        public static final int pull_to_refresh_last_update_time_text = 0x7f070165;
        private id() {}
    }

    public static final class layout {
        public static final int pull_to_load_footer = 0x7f090079;
        public static final int pull_to_refresh_header = 0x7f09007a;
        public static final int pull_to_refresh_header2 = 0x7f09007b;
        private layout() {}
    }

    public static final class string {
        public static final int content_description = 0x7f0b0051;
        public static final int pull_to_refresh_header_hint_loading = 0x7f0b00d3;
        public static final int pull_to_refresh_header_hint_normal = 0x7f0b00d4;
        public static final int pull_to_refresh_header_hint_normal2 = 0x7f0b00d5;
        public static final int pull_to_refresh_header_hint_ready = 0x7f0b00d6;
        public static final int pull_to_refresh_header_last_time = 0x7f0b00d7;
        public static final int pull_to_refresh_no_more_data = 0x7f0b00d8;
        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f0c0000;
        public static final int AppTheme = 0x7f0c0001;
        private style() {}
    }

}
