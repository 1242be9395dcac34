/*
 * Listener with one callback that reports a boolean state for all messages received.
 */
package hu.ralnovik.bscisobusconfigapp;

import java.util.EventListener;

public interface allMessageRead extends EventListener {
    void allMessageReceived(boolean state);
}
