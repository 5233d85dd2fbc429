package com.iflytek.opensdk.zhkt;

public final class R {

	public static final class drawable {
		public static final int ic_launcher = 0x7f0201be;
	}

	public static final class layout {
		public static final int activity_main = 0x7f03000a;
	}

	public static final class string {
		public static final int app_name = 0x7f080040;
		public static final int hello_world = 0x7f08008c;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f090001;
		public static final int AppTheme = 0x7f090002;
	}
}
