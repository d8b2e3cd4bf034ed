package com.FENNOLIN.ClientAccel;

public final class R 
{
	public static final class attr 
	{
	}
	public static final class drawable 
	{
		public static final int connect=0x7f020000;
		public static final int green=0x7f020001;
		public static final int ic_launcher=0x7f020002;
		public static final int icon=0x7f020003;
		public static final int red=0x7f020004;
		public static final int trainbanner=0x7f020005;
	}
	public static final class id 
	{
		public static final int banner_iv=0x7f050000;
		public static final int connect_btn=0x7f05001c;
		public static final int disconnect_btn=0x7f050007;
		public static final int forward_btn=0x7f050002;
		public static final int idle_btn=0x7f050003;
		public static final int ip_addr=0x7f05001e;
		public static final int ip_id=0x7f050020;
		public static final int light_btn=0x7f050005;
		public static final int port_et=0x7f05001d;
		public static final int port_id=0x7f05001f;
		public static final int reverse_btn=0x7f050004;
		public static final int sound_btn=0x7f050006;
		public static final int speed_tv=0x7f05001a;
		public static final int stop_btn=0x7f05001b;
		public static final int to1_indicator=0x7f050014;
		public static final int to1_label=0x7f050012;
		public static final int to2_indicator=0x7f050016;
		public static final int to2_label=0x7f050011;
		public static final int to3_indicator=0x7f050015;
		public static final int to3_label=0x7f050010;
		public static final int to4_indicator=0x7f050013;
		public static final int to4_label=0x7f05000f;
		public static final int to5_indicator=0x7f050018;
		public static final int to5_label=0x7f05000e;
		public static final int to6_indicator=0x7f050017;
		public static final int to6_label=0x7f050019;
		public static final int to_btn1=0x7f050008;
		public static final int to_btn2=0x7f050009;
		public static final int to_btn3=0x7f05000a;
		public static final int to_btn4=0x7f05000b;
		public static final int to_btn5=0x7f05000c;
		public static final int to_btn6=0x7f05000d;
		public static final int trainNum_tv=0x7f050001;
	}
	public static final class layout 
	{
		public static final int client=0x7f030000;
		public static final int main=0x7f030001;
	}
	public static final class string 
	{
		public static final int app_name=0x7f040001;
		public static final int banner=0x7f04001a;
		public static final int connect=0x7f040004;
		public static final int error_Dialog_message=0x7f040006;
		public static final int error_Dialog_message2=0x7f040008;
		public static final int error_Dialog_ok=0x7f040009;
		public static final int error_Dialog_title=0x7f040005;
		public static final int error_Dialog_title2=0x7f040007;
		public static final int faster=0x7f040019;
		public static final int forward=0x7f04000c;
		public static final int hello=0x7f040000;
		public static final int idle=0x7f04000d;
		public static final int ip_addr=0x7f040002;
		public static final int light=0x7f040016;
		public static final int port=0x7f040003;
		public static final int reverse=0x7f04000e;
		public static final int slower=0x7f040017;
		public static final int sound=0x7f040015;
		public static final int speed_default=0x7f04000b;
		public static final int stop=0x7f040018;
		public static final int train_default=0x7f04000a;
		public static final int turnout1=0x7f04000f;
		public static final int turnout2=0x7f040010;
		public static final int turnout3=0x7f040011;
		public static final int turnout4=0x7f040012;
		public static final int turnout5=0x7f040013;
		public static final int turnout6=0x7f040014;
	}
}
