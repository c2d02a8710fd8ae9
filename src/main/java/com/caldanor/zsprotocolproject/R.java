package com.caldanor.zsprotocolproject;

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
	}

	public static final class layout {
		private layout() {
		}

		public static final int br_activity_protocol=0x7f09001c;
		public static final int br_dialog_protocol=0x7f09001d;
	}

	public static final class style {
		private style() {
		}

		public static final int br_protocol=0x7f0c015d;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int br_bg_protocol=0x7f060054;
		public static final int br_protocol_positive=0x7f060055;
	}
}
