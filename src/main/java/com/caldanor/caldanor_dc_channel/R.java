package com.caldanor.caldanor_dc_channel;

/*
 * Generated resources ids
 */
public final class R {
	private R() {
	}

	public static final class id {
		private id() {
		}

		public static final int brActivityLayout=0x7f070031;
		public static final int brProtocolMessage=0x7f070032;
		public static final int brProtocolNegative=0x7f070033;
		public static final int brProtocolPositive=0x7f070034;
		public static final int brProtocolTitle=0x7f070035;
		public static final int qk_img_loading=0x7f070094;
	}

	public static final class layout {
		private layout() {
		}

		public static final int br_activity_protocol=0x7f09001c;
		public static final int br_dialog_protocol=0x7f09001d;
		public static final int qk_game_view_loading=0x7f090024;
	}

	public static final class style {
		private style() {
		}

		public static final int br_protocol=0x7f0c015d;
		public static final int qk_game_style_loading=0x7f0c015e;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int br_bg_protocol=0x7f060054;
		public static final int br_protocol_positive=0x7f060055;
		public static final int qk_game_load01=0x7f060063;
		public static final int qk_game_load02=0x7f060064;
		public static final int qk_game_load03=0x7f060065;
		public static final int qk_game_load04=0x7f060066;
		public static final int qk_game_load05=0x7f060067;
		public static final int qk_game_load06=0x7f060068;
		public static final int qk_game_load07=0x7f060069;
		public static final int qk_game_load08=0x7f06006a;
		public static final int qk_game_loadbg=0x7f06006b;
		public static final int qk_game_loading=0x7f06006c;
	}
}
