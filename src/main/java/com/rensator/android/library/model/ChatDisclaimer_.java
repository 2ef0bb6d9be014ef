package com.rensator.android.library.model;

import c6.a_2;
import c6.h_2;

import e6.b_2;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.relation.ToOne;

/**
 * Properties for entity "ChatDisclaimer". The ids must agree with ChatDisclaimerCursor and with the stored rows.
 */
public final class ChatDisclaimer_ implements EntityInfo<ChatDisclaimer> {

    public static final String __DB_NAME = "ChatDisclaimer";

    public static final int __ENTITY_ID = 8;

    public static final String __ENTITY_NAME = "ChatDisclaimer";

    public static final Class<ChatDisclaimer> __ENTITY_CLASS = ChatDisclaimer.class;

    public static final a_2<ChatDisclaimer> __CURSOR_FACTORY = new ChatDisclaimerCursor.Factory();

    static final ChatDisclaimerIdGetter __ID_GETTER = new ChatDisclaimerIdGetter();

    public final static ChatDisclaimer_ __INSTANCE = new ChatDisclaimer_();

    public final static Property<ChatDisclaimer> id = new Property<>();

    public final static Property<ChatDisclaimer> chatDataId = new Property<>(1, 2, "chatDataId", 0);

    public final static Property<ChatDisclaimer> disclaimerDataId = new Property<>(2, 3, "disclaimerDataId", 0);

    @SuppressWarnings("unchecked")
    public final static Property<ChatDisclaimer>[] __ALL_PROPERTIES = new Property[] {
            id,
            chatDataId,
            disclaimerDataId
    };

    public final static Property<ChatDisclaimer> __ID_PROPERTY = id;

    public final static b_2<ChatDisclaimer, Chat> chatData;

    public final static b_2<ChatDisclaimer, DisclaimerData> disclaimerData;

    static {
        chatData = new b_2<>(__INSTANCE, Chat_.__INSTANCE, chatDataId, new h_2<ChatDisclaimer, Chat>() {
            @Override
            public ToOne<Chat> getToOne(ChatDisclaimer entity) {
                return entity.getChatData();
            }
        });
        disclaimerData = new b_2<>(__INSTANCE, DisclaimerData_.__INSTANCE, disclaimerDataId, new h_2<ChatDisclaimer, DisclaimerData>() {
            @Override
            public ToOne<DisclaimerData> getToOne(ChatDisclaimer entity) {
                return entity.getDisclaimerData();
            }
        });
    }

    @Override
    public Property<ChatDisclaimer>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<ChatDisclaimer> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public c6.b_2<ChatDisclaimer> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public a_2<ChatDisclaimer> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<ChatDisclaimer> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    public static final class ChatDisclaimerIdGetter implements c6.b_2<ChatDisclaimer> {
        @Override
        public long getId(ChatDisclaimer object) {
            return object.getId();
        }
    }
}
