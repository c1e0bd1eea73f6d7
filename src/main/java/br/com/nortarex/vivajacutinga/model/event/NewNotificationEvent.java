/*
 * Carries a badge count as a plain event object. Its @Subscribe method takes NewMessageEvent and
 * runs on the main thread, but only once an instance is registered on an EventBus.
 */
package br.com.nortarex.vivajacutinga.model.event;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Class representing a new notification event.
 *
 */

public class NewNotificationEvent {

    private int badge;

    public NewNotificationEvent(int badge) {
        this.badge = badge;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NewMessageEvent event) {}


    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }
}
