/*
 * Callback interface whose single method reports that something was dismissed.
 */
package com.zenderex.browser.common.callback;

public interface DismissListener {

    void onDismiss();

}
