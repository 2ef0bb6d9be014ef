package com.rensator.android.library.model;

import io.objectbox.BoxStoreBuilder;

/**
 * Registers every stored entity with the store builder. An entity left out here has no box:
 * BoxStore.y(Class) then throws IllegalArgumentException for it.
 */
public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder();
        builder.entity(ThemeData_.__INSTANCE);
        builder.entity(MessagePayloadUser_.__INSTANCE);
        builder.entity(Account_.__INSTANCE);
        builder.entity(Attachment_.__INSTANCE);
        builder.entity(UserInfo_.__INSTANCE);
        builder.entity(Chat_.__INSTANCE);
        builder.entity(MessagePayloadAnswer_.__INSTANCE);
        builder.entity(ChatDisclaimer_.__INSTANCE);
        builder.entity(ChatMember_.__INSTANCE);
        builder.entity(Company_.__INSTANCE);
        builder.entity(MessagePayloadOption_.__INSTANCE);
        builder.entity(DisclaimerData_.__INSTANCE);
        builder.entity(IdentityProvider_.__INSTANCE);
        builder.entity(MessagePayload_.__INSTANCE);
        builder.entity(MessageData_.__INSTANCE);
        builder.entity(Verification_.__INSTANCE);
        return builder;
    }
}
