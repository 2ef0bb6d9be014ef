/*
 * Stores one selectable option of a message payload as an ObjectBox entity. It holds name, label
 * and style, each converted through EncryptionConverter, an answers count, and a to-one link to
 * the owning MessagePayload. Getters pass the strings through BaseModel's getSafeString, and
 * getPayload passes the ToOne target through getModel, which may throw AccountException. equals
 * treats two persisted options as equal by id, and otherwise compares payload and name.
 */
package com.rensator.android.library.model;

import com.rensator.android.library.storage.converters.EncryptionConverter;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;

import errors.AccountException;

@Entity
public class MessagePayloadOption extends BaseModel {

    private static final String TAG = MessagePayloadOption.class.getSimpleName();

    /**
     * Set by MessagePayloadOptionCursor on each put.
     */
    transient BoxStore __boxStore;

    @Id
    private long id;

    @Convert(converter = EncryptionConverter.class, dbType = String.class)
    private String name;
    @Convert(converter = EncryptionConverter.class, dbType = String.class)
    private String label;
    @Convert(converter = EncryptionConverter.class, dbType = String.class)
    private String style;
    /**
     * Plain int with no converter; the cursor writes it into a long slot.
     */
    private int answers;

    private ToOne<MessagePayload> payloadData = new ToOne<>(this, MessagePayloadOption_.payloadData);

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MessagePayloadOption)) { return false; }

        MessagePayloadOption payloadOption = (MessagePayloadOption) object;

        long payloadOptionId = payloadOption.getId();

        // Ids count only when both are above 0. An unsaved option with id 0 falls through to the
        // payload and name check, so two unsaved options with the same name on the same payload
        // are equal.
        if (id > 0 && payloadOptionId > 0) {
            return id == payloadOptionId;
        }

        String name = getName();
        if (payloadData == null || name == null) { return false; }

        MessagePayload payloadOptionPayload = null;
        MessagePayload payload = null;
        // An AccountException leaves a payload null, and the null checks below then make the
        // options unequal.
        try {
            payloadOptionPayload = payloadOption.getPayload();
            payload = getPayload();
        } catch (AccountException e) {
            // payload stays null, so the options are not equal
        }

        String payloadOptionName = payloadOption.getName();

        // Label, style and answers take no part, so options differing only in those compare equal.
        return payloadOptionPayload != null && payload != null && payloadOptionName != null && payloadOptionPayload.equals(payload) &&
                payloadOptionName.equals(name);
    }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getName() {
        return getSafeString(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return getSafeString(label);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getStyle() {
        return getSafeString(style);
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public int getAnswers() {
        return answers;
    }

    public void setAnswers(int answers) {
        this.answers = answers;
    }

    public ToOne<MessagePayload> getPayloadData() {
        return payloadData;
    }

    public void setPayloadData(ToOne<MessagePayload> payloadData) {
        this.payloadData = payloadData;
    }

    public MessagePayload getPayload() throws AccountException {
        return getModel(payloadData.b());
    }

    public void setPayload(MessagePayload payload) {
        this.payloadData.j(payload);
    }
}
