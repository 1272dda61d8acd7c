/*
 * Orders banks by name with case-sensitive String.compareTo; a null name throws.
 */
package com.prilalia.app.component;

import com.prilalia.app.model.Bank;

import java.util.Comparator;

public class CustomComparator implements Comparator<Bank> {
    @Override
    public int compare(Bank o1, Bank o2) {
        return o1.getBankName().compareTo(o2.getBankName());
    }
}
