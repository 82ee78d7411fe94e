/*
 * Declares two callbacks, one for a press and one for a release.
 */
package com.zenderex.browser.common.callback;

public interface ViewStateListener {

    void onPress();

    void onRelease();

}
