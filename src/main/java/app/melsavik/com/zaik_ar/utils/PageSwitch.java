/*
 * Holds one no-argument callback, optionA, with no result.
 */
package app.melsavik.com.zaik_ar.utils;

public interface PageSwitch {
    void optionA();
}
