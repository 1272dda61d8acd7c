package com.prilalia.app.interfaces;

/**
 * visible and isRefIdEdit are boxed Booleans, so either may arrive as null.
 */
public interface InputTextChange {
    void onInputTextChange(String content, int start, int before, Boolean visible, Boolean isRefIdEdit);
}
