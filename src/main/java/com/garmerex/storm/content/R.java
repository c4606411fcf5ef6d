package com.garmerex.storm.content;

public final class R {
    private R() {}

    public static final class bool {
        private bool() {}

        public static final int enable_system_alarm_service_default = 0x7f050003;

        public static final int enable_system_foreground_service_default = 0x7f050004;

        public static final int enable_system_job_service_default = 0x7f050005;
        public static final int workmanager_test_configuration = 0x7f05000a;
    }

    public static final class string {
        private string() {}

        public static final int androidx_startup = 0x7f12001c;
    }
}
