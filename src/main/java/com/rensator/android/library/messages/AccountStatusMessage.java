package com.rensator.android.library.messages;

import com.rensator.android.library.model.Account;

/**
 * An account was added (NEW), changed (UPDATED) or became the current one (CURRENT).
 */
public final class AccountStatusMessage extends BaseMessage {

    public interface AccountListener extends BaseMessage.MessageListener {
        void onEvent(AccountStatusMessage message);
    }

    public enum EventType {
        NEW,
        UPDATED,
        CURRENT
    }

    public final Account account;
    public final EventType eventType;

    public AccountStatusMessage(Account account, EventType eventType) {
        this.account = account;
        this.eventType = eventType;
    }

    public static EventMessageType getType() {
        return EventMessageType.ACCOUNT_STATUS;
    }

    @Override
    public EventMessageType getEventMessageType() {
        return EventMessageType.ACCOUNT_STATUS;
    }

    public Account getAccount() {
        return account;
    }

    public EventType getEventType() {
        return eventType;
    }
}
