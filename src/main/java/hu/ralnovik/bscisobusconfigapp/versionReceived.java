/*
 * Listener with one callback that reports a boolean version state.
 */
package hu.ralnovik.bscisobusconfigapp;

import java.util.EventListener;

public interface versionReceived extends EventListener {
    void versionState(boolean state);
}
