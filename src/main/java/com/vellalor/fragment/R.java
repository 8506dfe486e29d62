package com.vellalor.fragment;

public final class R {

	public static final class style {
		public static final int AppBaseTheme = 2131296268;
		public static final int AppTheme = 2131296417;
	}

	public static final class string {
		public static final int action_settings = 2131165310;
		public static final int app_name = 2131165316;
		public static final int hello_world = 2131165355;
	}

	public static final class menu {
		public static final int main = 2131689472;
	}

	public static final class layout {
		public static final int activity_main = 2130903067;
		public static final int fragment_1 = 2130903089;
		public static final int fragment_2 = 2130903090;
		public static final int fragment_3 = 2130903091;
		public static final int fragment_4 = 2130903092;
		public static final int fragment_5 = 2130903093;
		public static final int fragment_6 = 2130903094;
		public static final int fragment_7 = 2130903095;
	}

	public static final class id {
		public static final int action_settings = 2131624528;
		public static final int button1 = 2131624103;
		public static final int button2 = 2131624104;
	}

	public static final class drawable {
		public static final int ic_launcher = 2130837679;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131230744;
		public static final int activity_vertical_margin = 2131230806;
	}

	public static final class anim {
		public static final int default_exit_anim = 2130968586;
		public static final int left_enter_anim = 2130968593;
		public static final int right_exit_anim = 2130968594;
	}
}
