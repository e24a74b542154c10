/*
 * Declares a launcher-injectable support entry: implementations receive a platform object through
 * inject, set up the user, report a count and open FAQ or conversation screens.
 */
package com.dralevia.engine.platform.support;

import com.dralevia.engine.platform.LauncherInjectable;

/**
 * Cross-platform abstraction for a support service entry.
 */
public interface ISupportProvider<T> extends LauncherInjectable<T> {

    @Override
    void inject(T injectable);

    void initUser();
    int getActiveTicketCount();

    void showSingleFaq(String faqId);

    void showSupportService();

    void showSupportConversation(String[] tags);
}
