/*
 * Callback through which a segment fragment asks its host to switch to segment pos.
 */
package com.syrotix.bridenix;

public interface CurrentRuteFragmentListener {

    public void onSwitch(Integer pos);
}
