/*
 * Declares one no-argument callback, onVerifyOtp, for implementers to run.
 */
package com.prilalia.app.interfaces;

public interface OtpSuccessCallback {
    void onVerifyOtp();
}
