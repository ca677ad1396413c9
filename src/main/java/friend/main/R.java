package friend.main;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg1=0x7f020000;
        public static final int buhuo2=0x7f020001;
        public static final int button_add=0x7f020002;
        public static final int button_add_pressed=0x7f020003;
        public static final int button_add_x=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int icon0=0x7f020006;
        public static final int lo=0x7f020007;
        public static final int prtscn10=0x7f020008;
        public static final int prtscn25=0x7f020009;
        public static final int splash=0x7f02000a;
    }
    public static final class id {
        public static final int about=0x7f05000a;
        public static final int editor=0x7f050001;
        public static final int editor2=0x7f050003;
        public static final int editor3=0x7f050005;
        public static final int editor6=0x7f050007;
        public static final int exit=0x7f05000b;
        public static final int getall=0x7f050000;
        public static final int label=0x7f050002;
        public static final int label2=0x7f050004;
        public static final int label3=0x7f050006;
        public static final int oauth=0x7f05000d;
        public static final int rank=0x7f050009;
        public static final int statistic=0x7f05000c;
        public static final int update=0x7f050008;
        public static final int webkit=0x7f05000e;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int edittext=0x7f030001;
        public static final int main=0x7f030002;
        public static final int splash=0x7f030003;
        public static final int statistic=0x7f030004;
        public static final int webkit=0x7f030005;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
