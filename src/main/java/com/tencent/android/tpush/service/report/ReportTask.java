/*
 * Runnable that, when run, calls one of two MessageManager report routines, chosen by an integer
 * type fixed at construction.
 */
package com.tencent.android.tpush.service.report;

import android.content.Context;

class ReportTask implements Runnable {
    Context          context;
    int              reportType;
    final MessageManager manager;

    public ReportTask(MessageManager manager, Context context, int reportType) {
        this.manager = manager;
        this.context = context;
        this.reportType = reportType;
    }

    @Override
    public void run() {
        // Type 1 passes null as the last argument and type 2 passes -1L; the meaning of these
        // values is not shown here.
        switch (this.reportType) {
            case 1:
                MessageManager.access$2800(this.manager, this.context, null);
                break;
            case 2:
                MessageManager.access$3500(this.manager, this.context, -1L);
                break;
            // Any other type only logs a message and sends no report.
            default:
                com.tencent.android.tpush.logging.Logger.log("MessageManager", "unknown report type");
                break;
        }
    }
}
