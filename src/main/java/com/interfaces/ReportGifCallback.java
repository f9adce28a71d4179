/*
 * Receives the progress of a ReportGifTask: onStart before the request, onReported once the reply
 * is parsed.
 */
package com.interfaces;

public interface ReportGifCallback {

    void onStart();

    void onReported(String status, String loginStatus, String message);
}
