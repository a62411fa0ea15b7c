package com.lanlarix.gestionale;

public final class R {
    private R() {
    }

    public static final class color {
        public static int lanlarix_amber = 2130837508;
        public static int lanlarix_bg = 2130837509;
        public static int lanlarix_blue = 2130837510;
        public static int lanlarix_green = 2130837511;
        public static int lanlarix_red = 2130837512;
        public static int lanlarix_text = 2130837513;

        private color() {
        }
    }

    public static final class drawable {
        public static int card_background = 2130968576;
        public static int ic_launcher = 2130968583;
        public static int input_background = 2130968584;
        public static int logo = 2130968585;
        public static int primary_button = 2130968599;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_name = 2131230721;
        public static int plate_api_endpoint = 2131230729;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131296256;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131427328;

        private xml() {
        }
    }
}
