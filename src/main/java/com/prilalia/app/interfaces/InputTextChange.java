package com.prilalia.app.interfaces;

/**
 * isReset and isPatternMatched are boxed Booleans, so either may arrive as null.
 */
public interface InputTextChange {
    void onInputTextChange(String text, int identifierPos, int bankPos, Boolean isReset, Boolean isPatternMatched);
}
