package com.tencent.android.tpush;

/** Stand-in for the XG push SDK's click result: the custom content of the clicked message. */
public class XGPushClickedResult {
	private final String customContent;

	XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
