package com.lanrotia.life;

public final class R {
    public static final class array {
        public static final int patterns=0x7f070000;
        public static final int speed=0x7f070002;
        public static final int style_keys=0x7f070001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int big_x=0x7f020000;
        public static final int big_x_d=0x7f020001;
        public static final int dots=0x7f020002;
        public static final int dots_d=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int lines=0x7f020005;
        public static final int lines_d=0x7f020006;
        public static final int noise=0x7f020007;
        public static final int squares=0x7f020008;
        public static final int squares_d=0x7f020009;
        public static final int stripes=0x7f02000a;
        public static final int stripes_d=0x7f02000b;
        public static final int thick_square=0x7f02000c;
        public static final int thick_square_d=0x7f02000d;
        public static final int x=0x7f02000e;
        public static final int x_d=0x7f02000f;
    }
    public static final class id {
        public static final int color_picker_view=0x7f0a0000;
        public static final int new_color_panel=0x7f0a0002;
        public static final int old_color_panel=0x7f0a0001;
    }
    public static final class integer {
        public static final int COLOR_BLACK=0x7f060000;
        public static final int COLOR_GREEN=0x7f060001;
    }
    public static final class layout {
        public static final int dialog_color_picker=0x7f030000;
    }
    public static final class raw {
        public static final int pop=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f080001;
        public static final int color1_summary=0x7f080006;
        public static final int color1_title=0x7f080005;
        public static final int color2_summary=0x7f080008;
        public static final int color2_title=0x7f080007;
        public static final int color3_summary=0x7f08000a;
        public static final int color3_title=0x7f080009;
        public static final int color4_summary=0x7f08000c;
        public static final int color4_title=0x7f08000b;
        public static final int dialog_color_picker=0x7f080002;
        public static final int hello=0x7f080000;
        public static final int pref_category=0x7f080004;
        public static final int press_color_to_apply=0x7f080003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
        public static final int wallpaper=0x7f040001;
    }
}
