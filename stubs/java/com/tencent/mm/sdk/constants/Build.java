// Stand-in for the WeChat open SDK (share, pay and sign-in service): the WeChat API level that can share to the timeline.
package com.tencent.mm.sdk.constants;

public final class Build {
	public static final int TIMELINE_SUPPORTED_SDK_INT = 2;
}
