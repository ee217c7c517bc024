/*
 * Holds Android resource ids as mutable static ints; HybridClientActivity passes titleRes,
 * messageRes and both button ids to the no-network dialog.
 */
package com.zaltedex.smc;

/**
 * 支付控件中使用的资源文件
 */
public final class ResIds {
	public static int loadingRes1 = 2131099652;
	public static int loadingRes2 = 2131099655;
	public static int messageRes = 2131099651;
	public static int negativeButtonRes = 2131099656;
	public static int titleRes = 2131099653;
	public static int loadingRes3 = 2131099648;
	public static int tipRes1 = 2131099649;
	public static int tipRes2 = 2131099650;
	public static int positiveButtonRes = 2131099654;
}
