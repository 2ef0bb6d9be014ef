package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.Base64;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.MessagePayload;
import com.rensator.android.library.model.MessagePayloadAnswer;
import com.rensator.android.library.model.MessagePayloadAnswer_;
import com.rensator.android.library.model.MessagePayloadUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import app.emoji.CrashReporter;
import app.emoji.MessageBus;
import app.media.CipherHelper;
import app.model.ChatType;
import errors.AccountException;
import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;
import types.PayloadType;

/**
 * The local store as the app uses it: objects saved through DatabaseManager come back through
 * the queries it runs, relations resolve through the store, and a database error wipes the store
 * and announces CLEARED_CACHE.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private DatabaseManager database;

    @Before
    public void openStore() {
        // RensatorApplication has keyed CipherHelper and opened the store, as at every start.
        DatabaseManager.instance = null;
        database = DatabaseManager.getInstance();
    }

    @After
    public void closeStore() {
        DatabaseManager.boxStore.close();
    }

    private MessageData message(Chat chat, String referenceId, long created, boolean inOrder) {
        MessageData message = new MessageData();
        message.setChat(chat);
        message.setReferenceId(referenceId);
        message.setMessage("text of " + referenceId);
        message.setCreated(new Date(created));
        message.setInOrder(inOrder);
        database.saveMessageData(message);
        return message;
    }

    @Test
    public void accountChatsAndMessagesComeBackThroughTheAppsQueries() throws AccountException {
        Account account = new Account();
        account.setJid("alice@example.org");
        database.saveAccount(account);

        Chat group = new Chat();
        group.setJid("team@conference.example.org");
        group.setType(ChatType.GROUP);
        group.setAccount(account);
        database.getChatBox().put(group);
        Chat other = new Chat();
        other.setJid("bob@example.org");
        other.setAccount(account);
        database.getChatBox().put(other);

        message(group, "m1", 1000, true);
        MessageData second = message(group, "m2", 2000, true);
        message(group, "m3", 3000, false);
        message(other, "m4", 4000, true);

        assertEquals(account.getId(), database.findAccountByJid("Alice@example.org").getId());
        Chat found = database.getChatByJid(account.getId(), "team@conference.example.org");
        assertEquals(group.getId(), found.getId());
        assertEquals(account.getId(), found.getAccount().getId());
        assertEquals(second.getId(), database.getMessageDataByReference(group.getId(), "m2").getId());
        assertEquals(group.getId(), second.getChat().getId());
        assertNull(database.getMessageDataByReference(other.getId(), "m2"));
        assertEquals("m1", database.getLastMessageBefore(new Date(2000), group.getId()).getReferenceId());
    }

    @Test
    public void expiredMessagesAreThoseWithALifespanInLifespanOrder() {
        Chat chat = new Chat();
        chat.setJid("bob@example.org");
        database.getChatBox().put(chat);
        MessageData later = message(chat, "later", 1000, true);
        later.setLifespan(new Date(9000));
        database.saveMessageData(later);
        message(chat, "forever", 2000, true);
        MessageData sooner = message(chat, "sooner", 3000, true);
        sooner.setLifespan(new Date(5000));
        database.saveMessageData(sooner);

        assertEquals(List.of(sooner, later), database.getExpiredMessages());
    }

    @Test
    public void answersAddedToAPayloadAreFoundByItsId() {
        MessageData request = message(null, "request", 1000, true);
        MessagePayload payload = new MessagePayload();
        payload.setPayloadType(PayloadType.REQUEST);
        payload.setMessage(request);
        MessagePayloadUser user = new MessagePayloadUser();
        user.setUserJid("bob@example.org");
        payload.addMessagePayloadUser(user);
        MessagePayloadAnswer answer = new MessagePayloadAnswer();
        answer.setUserJid("bob@example.org");
        answer.setAnswer("yes");
        payload.addMessagePayloadAnswer(answer);
        database.saveMessagePayload(payload);

        QueryBuilder<MessagePayloadAnswer> builder = database.getMessagePayloadAnswerBox().j();
        builder.d(MessagePayloadAnswer_.payloadDataId, payload.getId());
        assertEquals(List.of(answer), builder.b().y());
        assertEquals(payload.getId(), request.getMessagePayload(PayloadType.REQUEST).getId());
        assertTrue(payload.isTargetedByRequest("bob@example.org"));
        assertEquals(answer.getId(), database.getMessagePayloadAnswer("bob@example.org", payload.getId(), CipherHelper.encryptDefault("yes")).getId());
    }

    @Test
    public void relationTargetRemovedByResetThrowsAccountException() {
        Account account = new Account();
        account.setJid("alice@example.org");
        Chat chat = new Chat();
        chat.setJid("bob@example.org");
        chat.setAccount(account);
        // The account is new, so putting the chat puts it too.
        database.getChatBox().put(chat);
        assertTrue(account.getId() > 0);

        database.resetStore();

        assertTrue(database.getAccounts().isEmpty());
        try {
            chat.getAccount();
            fail("the account is gone");
        } catch (AccountException expected) {
            // the chat's account no longer resolves
        }
    }

    @Test
    public void databaseErrorClearsStoreAndPostsClearedCache() {
        Account account = new Account();
        account.setJid("alice@example.org");
        database.saveAccount(account);
        final List<ConnectionMessage.EventType> received = new ArrayList<>();
        ConnectionMessage.ConnectionListener listener = message -> received.add(message.getEventType());
        MessageBus.getInstance().addListener(listener, ConnectionMessage.getType());
        CrashReporter.instance = new CrashReporter(RuntimeEnvironment.getApplication());

        database.onDatabaseError(new DbException("disk I/O error"));

        MessageBus.getInstance().removeListener(listener, ConnectionMessage.getType());
        assertEquals(List.of(ConnectionMessage.EventType.CLEARED_CACHE), received);
        assertNull(database.findAccountByJid("alice@example.org"));
    }
}
