package com.pelmetro.callfilter.listener;

/**
 * Told once when a tutorial popup has been closed, however it was closed.
 */
public interface TutorialDismissListener {
    /**
     * Called once per popup, whatever closed it.
     */
    void onDismiss();
}
