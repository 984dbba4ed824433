package com.briravio.common.utils.staticUtil;

/**
 * 在线统计的上报
 */
public interface OnLineImpl {

    /**
     * 应用回到前台
     */
    void onReportAlive();

    /**
     * 应用退到后台，duration 为本次在前台的整秒数
     */
    void onReportDuration(String duration);
}
