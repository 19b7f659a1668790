package me.dm7.barcodescanner.zxing;

public final class R {

    public static final class color {
        public static final int viewfinder_border = 2131034258;
        public static final int viewfinder_laser = 2131034259;
        public static final int viewfinder_mask = 2131034260;

        private color() {
        }
    }

    public static final class id {
        public static final int camera_preview = 2131230829;
        public static final int view_finder_view = 2131231327;

        private id() {
        }
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131296266;
        public static final int viewfinder_border_width = 2131296267;

        private integer() {
        }
    }

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 2131361895;

        private layout() {
        }
    }

    private R() {
    }
}
