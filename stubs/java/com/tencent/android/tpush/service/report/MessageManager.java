package com.tencent.android.tpush.service.report;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the XG push SDK's MessageManager: only the two report calls ReportTask makes, recorded in REPORTS. */
public class MessageManager {
	public static final List<String> REPORTS = new ArrayList<String>();

	public static void access$2800(MessageManager manager, Context context, Object ref) {
		REPORTS.add("2800 " + ref);
	}

	public static void access$3500(MessageManager manager, Context context, long value) {
		REPORTS.add("3500 " + value);
	}
}
