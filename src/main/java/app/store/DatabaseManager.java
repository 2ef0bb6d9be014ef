package app.store;

import android.content.Context;

import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Account_;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Attachment_;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.ChatDisclaimer;
import com.rensator.android.library.model.ChatDisclaimer_;
import com.rensator.android.library.model.ChatMember;
import com.rensator.android.library.model.ChatMember_;
import com.rensator.android.library.model.Chat_;
import com.rensator.android.library.model.Company;
import com.rensator.android.library.model.DisclaimerData;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.MessageData_;
import com.rensator.android.library.model.MessagePayload;
import com.rensator.android.library.model.MessagePayloadAnswer;
import com.rensator.android.library.model.MessagePayloadAnswer_;
import com.rensator.android.library.model.MessagePayloadOption;
import com.rensator.android.library.model.MessagePayloadUser;
import com.rensator.android.library.model.MyObjectBox;
import com.rensator.android.library.model.ThemeData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.model.UserInfo_;
import com.rensator.android.library.model.Verification;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.BoxStoreBuilder;
import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import util.StringUtils;
import app.emoji.CrashReporter;
import app.emoji.MessageBus;

public final class DatabaseManager
{
    public static DatabaseManager instance;

    /**
     * Shared by all DatabaseManager instances. It is null until init runs and is replaced when
     * resetStore reopens the store.
     */
    public static BoxStore boxStore;

    /**
     * Per-instance box caches, filled on first use by the matching getter. null means not fetched
     * yet or cleared by resetStore.
     */
    public Box accountBox;
    public Box attachmentBox;
    public Box chatBox;
    public Box chatDisclaimerBox;
    public Box companyBox;
    public Box disclaimerDataBox;
    public Box identityProviderBox;
    public Box chatMemberBox;
    public Box messageDataBox;
    public Box messagePayloadBox;
    public Box messagePayloadAnswerBox;
    public Box messagePayloadOptionBox;
    public Box messagePayloadUserBox;
    public Box themeDataBox;
    public Box userInfoBox;
    public Box verificationBox;

    /**
     * Open the object store in the "data" directory of the application.
     *
     * @param context used to find the application context.
     */
    public static void init(final Context context)
    {
        final BoxStoreBuilder builder = MyObjectBox.builder();
        final Context applicationContext = context.getApplicationContext();
        // A null context argument already fails on the line above. This check covers a context
        // whose getApplicationContext returns null.
        if (applicationContext == null)
        {
            throw new NullPointerException("Context may not be null");
        }
        final Object appContext;
        try
        {
            // getApplicationContext is called again by reflection on the application context. Any
            // failure there is rethrown as a RuntimeException that names a bad Context.
            appContext = applicationContext.getClass().getMethod("getApplicationContext").invoke(applicationContext);
        }
        catch (Exception exception)
        {
            throw new RuntimeException("context must be a valid Android Context", exception);
        }
        builder.c = appContext;

        // Make sure the base directory of the store exists.
        final File baseDir = BoxStoreBuilder.b(applicationContext);
        if (!baseDir.exists())
        {
            // The result of mkdir is not used; the directory is checked again instead. If it still
            // does not exist, opening stops with a RuntimeException.
            baseDir.mkdir();
            if (!baseDir.exists())
            {
                throw new RuntimeException("Could not init Android base dir at " + baseDir.getAbsolutePath());
            }
        }
        // An existing path that is a plain file also stops init, before the store is built.
        if (!baseDir.isDirectory())
        {
            throw new RuntimeException("Android base dir is not a dir: " + baseDir.getAbsolutePath());
        }

        final File directory = builder.b;
        if (directory != null)
        {
            throw new IllegalArgumentException("Already has directory, cannot assign name");
        }
        builder.d = 500;
        if (directory == null)
        {
            builder.b = new File(baseDir, "data");
        }
        // boxStore is static and replaced on every call. init does not close an earlier store;
        // resetStore closes the old one before calling this.
        boxStore = new BoxStore(builder);
    }

    /**
     * Lazy initialize the DatabaseManager.
     * 
     * @return the shared instance.
     */
    public static DatabaseManager getInstance()
    {
        if (instance == null)
        {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /**
     * Any DbException from a single save, update or lookup wipes the whole store, not just the
     * failing box. The steps run in order: report, then reset, then post CLEARED_CACHE.
     * Subscribers therefore only hear about it after the store was cleared or reopened.
     */
    public void onDatabaseError(final DbException dbException)
    {
        CrashReporter.instance.reportException(dbException);
        // resetStore does not call back into this method, so a failure during the reset cannot
        // recurse. It can still throw IllegalStateException out of here.
        resetStore();
        MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.CLEARED_CACHE));
    }

    /**
     * These getters read the static boxStore. init must have run before the first call, or this
     * throws NullPointerException.
     */
    public Box getIdentityProviderBox()
    {
        if (identityProviderBox == null)
        {
            identityProviderBox = boxStore.y(IdentityProvider.class);
        }
        return identityProviderBox;
    }

    public Box getChatMemberBox()
    {
        if (chatMemberBox == null)
        {
            chatMemberBox = boxStore.y(ChatMember.class);
        }
        return chatMemberBox;
    }

    public Box getMessageDataBox()
    {
        if (messageDataBox == null)
        {
            messageDataBox = boxStore.y(MessageData.class);
        }
        return messageDataBox;
    }

    public Box getMessagePayloadBox()
    {
        if (messagePayloadBox == null)
        {
            messagePayloadBox = boxStore.y(MessagePayload.class);
        }
        return messagePayloadBox;
    }

    public Box getMessagePayloadAnswerBox()
    {
        if (messagePayloadAnswerBox == null)
        {
            messagePayloadAnswerBox = boxStore.y(MessagePayloadAnswer.class);
        }
        return messagePayloadAnswerBox;
    }

    public Box getMessagePayloadOptionBox()
    {
        if (messagePayloadOptionBox == null)
        {
            messagePayloadOptionBox = boxStore.y(MessagePayloadOption.class);
        }
        return messagePayloadOptionBox;
    }

    public Box getMessagePayloadUserBox()
    {
        if (messagePayloadUserBox == null)
        {
            messagePayloadUserBox = boxStore.y(MessagePayloadUser.class);
        }
        return messagePayloadUserBox;
    }

    /**
     * Save the given data object
     *
     * @param data object to store.
     */
    public void saveAccount(final Account data)
    {
        // On a DbException nothing is returned to the caller. The object is lost together with
        // everything else, because onDatabaseError clears the store.
        try { getAccountBox().i(data); } catch (DbException dbException) { onDatabaseError(dbException); }
    }

    /**
     * Save the given data object
     *
     * @param data object to store.
     */
    public void saveAttachment(final Attachment data)
    {
        try { getAttachmentBox().i(data); } catch (DbException dbException) { onDatabaseError(dbException); }
    }

    /**
     * Save the given data object
     *
     * @param data object to store.
     */
    public void saveMessageData(final MessageData data)
    {
        try { getMessageDataBox().i(data); } catch (DbException dbException) { onDatabaseError(dbException); }
    }

    /**
     * Save the given data object
     *
     * @param data object to store.
     */
    public void saveMessagePayload(final MessagePayload data)
    {
        try { getMessagePayloadBox().i(data); } catch (DbException dbException) { onDatabaseError(dbException); }
    }

    /**
     * Save the given data object
     *
     * @param data object to store.
     */
    public void saveMessagePayloadUser(final MessagePayloadUser data)
    {
        try { getMessagePayloadUserBox().i(data); } catch (DbException dbException) { onDatabaseError(dbException); }
    }

    /**
     * Save the given data object
     *
     * @param user object to store.
     */
    public void saveUserInfo(final UserInfo user)
    {
        try { getUserInfoBox().i(user); } catch (DbException dbException) { onDatabaseError(dbException); }
    }

    /**
     * Update the given data object
     *
     * @param data object to update.
     */
    public void updateDisclaimerData(final DisclaimerData data)
    {
        // Updates follow the same rule as saves: an error is not rethrown and the store is wiped.
        try { getDisclaimerDataBox().m(data); } catch (DbException dbException) { onDatabaseError(dbException); }
    }

    /**
     * Update the given data object.
     * 
     * @param data object to update.
     */
    public void updateMessageData(final MessageData data)
    {
        try { getMessageDataBox().m(data); } catch (DbException dbException) { onDatabaseError(dbException); }
    }

    /**
     * Remove all stored objects. When that fails, the database files are deleted
     * and the store is opened again.
     */
    public void resetStore()
    {
        // If any box throws, the remaining boxes are skipped and the code falls through to
        // deleting the files. Calls that already ran are not undone.
        try
        {
            getAccountBox().o();
            getAttachmentBox().o();
            getChatBox().o();
            getChatDisclaimerBox().o();
            getCompanyBox().o();
            getDisclaimerDataBox().o();
            getIdentityProviderBox().o();
            getChatMemberBox().o();
            getMessageDataBox().o();
            getMessagePayloadBox().o();
            getMessagePayloadAnswerBox().o();
            getMessagePayloadOptionBox().o();
            getMessagePayloadUserBox().o();
            getThemeDataBox().o();
            getUserInfoBox().o();
            getVerificationBox().o();
        }
        catch (DbException dbException)
        {
            CrashReporter.instance.reportException(dbException);
            // The store is closed before anything is deleted. After this point the old boxStore
            // must not be used; the only way back is the init call at the end of this block.
            boxStore.f0();
            boxStore.close();

            // The getters fetch a box only when their field is null. Every cached box came from
            // the old store object, so each field has to be cleared here. Otherwise later calls
            // would keep using boxes from the closed store instead of the one init opens.
            accountBox = null;
            attachmentBox = null;
            chatBox = null;
            chatDisclaimerBox = null;
            companyBox = null;
            disclaimerDataBox = null;
            identityProviderBox = null;
            chatMemberBox = null;
            messageDataBox = null;
            messagePayloadBox = null;
            messagePayloadAnswerBox = null;
            messagePayloadOptionBox = null;
            messagePayloadUserBox = null;
            themeDataBox = null;
            userInfoBox = null;
            verificationBox = null;

            // Aggressive database delete.
            final Object storeContext;
            // The static field is read while holding the BoxStore class lock. resetStore has no
            // context parameter, so the base directory is found again from this value.
            synchronized (BoxStore.class)
            {
                storeContext = BoxStore.t;
            }
            final File baseDir = BoxStoreBuilder.b(storeContext);
            final File dataDir = new File(baseDir, "data");
            // This must be the same directory init opens: the same base directory lookup and the
            // same "data" name. If either name changes in only one place, the wrong directory is
            // deleted and the broken store is reopened.
            if (dataDir.exists())
            {
                if (BoxStore.j0(BoxStore.g0(dataDir)))
                {
                    // This is an IllegalStateException, not a DbException. It escapes resetStore
                    // and also escapes onDatabaseError, so callers of any save or lookup can
                    // receive it. When it is thrown, the store stays closed and init is not
                    // reached.
                    throw new IllegalStateException("Cannot delete files: store is still open");
                }
                final File[] files = dataDir.listFiles();
                // listFiles returns null when the directory cannot be read. Nothing is deleted in
                // that case, but init still runs on the old files.
                if (files != null)
                {
                    boolean allDeleted = true;
                    for (final File file : files)
                    {
                        // A file that failed to delete but no longer exists still counts as
                        // deleted. The loop stops at the first file that really remains, and then
                        // the directory itself is kept.
                        if (!file.delete() && file.exists())
                        {
                            allDeleted = false;
                            break;
                        }
                    }
                    if (allDeleted)
                    {
                        dataDir.delete();
                    }
                }
            }
            // The store is reopened whether or not deletion succeeded. init only accepts a
            // Context, so a value of another type throws ClassCastException here.
            init((Context) BoxStore.h0());
        }
    }

    /**
     * Migration of the stored data for settings version 9 (AppPreferences). The store only holds
     * copies of server data, so it is emptied and filled again by the next sync.
     */
    public void runMigration()
    {
        resetStore();
    }

    /**
     * Remove the given chat disclaimer links from the store.
     * 
     * @param keep links to remove.
     */
    public void removeItems(final List keep)
    {
        try { getChatDisclaimerBox().n(keep); } catch (DbException dbException) { onDatabaseError(dbException); }
    }

    /**
     *  Delete specific items from the store.
     *
     * @param chatId of the chat whose messages are removed.
     */
    public void deleteMessagesOfChat(final long chatId)
    {
        try
        {
            // If building or running the query fails, nothing is removed. The error goes to
            // onDatabaseError, which clears the whole store anyway.
            final QueryBuilder<MessageData> query = getMessageDataBox().j();
            query.d(MessageData_.chatDataId, chatId);
            query.a();
            query.i(MessageData_.status);

            final List removes = query.b().y();
            getMessageDataBox().n(removes);
        }
        catch (DbException dbException)
        {
            onDatabaseError(dbException);
        }
    }

    /**
     *  Delete specific items from the store.
     *
     * @param reference of attachments to remove.
     */
    public void deleteAttachmentsByReference(final String reference)
    {
        try
        {
            final QueryBuilder<Attachment> query = getAttachmentBox().j();
            query.g(Attachment_.attachmentId);
            query.a();
            query.e(Attachment_.messageReferenceId, reference);

            final List removes = query.b().y();
            getAttachmentBox().n(removes);
        }
        catch (DbException dbException)
        {
            onDatabaseError(dbException);
        }
    }

    public Box getThemeDataBox()
    {
        if (themeDataBox == null)
        {
            themeDataBox = boxStore.y(ThemeData.class);
        }
        return themeDataBox;
    }

    public Box getUserInfoBox()
    {
        if (userInfoBox == null)
        {
            userInfoBox = boxStore.y(UserInfo.class);
        }
        return userInfoBox;
    }

    public Box getVerificationBox()
    {
        if (verificationBox == null)
        {
            verificationBox = boxStore.y(Verification.class);
        }
        return verificationBox;
    }

    public Box getAccountBox()
    {
        if (accountBox == null)
        {
            accountBox = boxStore.y(Account.class);
        }
        return accountBox;
    }

    public Box getAttachmentBox()
    {
        if (attachmentBox == null)
        {
            attachmentBox = boxStore.y(Attachment.class);
        }
        return attachmentBox;
    }

    public Box getChatBox()
    {
        if (chatBox == null)
        {
            chatBox = boxStore.y(Chat.class);
        }
        return chatBox;
    }

    public Box getChatDisclaimerBox()
    {
        if (chatDisclaimerBox == null)
        {
            chatDisclaimerBox = boxStore.y(ChatDisclaimer.class);
        }
        return chatDisclaimerBox;
    }

    public Box getCompanyBox()
    {
        if (companyBox == null)
        {
            companyBox = boxStore.y(Company.class);
        }
        return companyBox;
    }

    public Box getDisclaimerDataBox()
    {
        if (disclaimerDataBox == null)
        {
            disclaimerDataBox = boxStore.y(DisclaimerData.class);
        }
        return disclaimerDataBox;
    }

    /**
     * Get the Account with the matching id.
     * 
     * @param id
     * 
     * @return requested object.
     */
    public Account getAccount(final long id)
    {
        // A null result means either no matching object or a database error that already cleared
        // the store. Callers cannot tell the two apart.
        try { return (Account) getAccountBox().c(id); } catch (DbException dbException) {onDatabaseError(dbException); return null; }
    }

    /**
     * Get the Account with the matching jid.
     *
     * @param jid
     *
     * @return requested object.
     */
    public Account findAccountByJid(final String jid)
    {
        try
        {
            final QueryBuilder<Account> query = getAccountBox().j();
            query.e(Account_.jid, jid);

            return (Account) query.b().d0();
        }
        catch (DbException dbException)
        {
            onDatabaseError(dbException);
            return null;
        }
    }

    /**
     * Get all Account objects.
     * 
     * @return list of all found objects.
     */
    public ArrayList<Account> getAccounts()
    {
        // List lookups pass the error to StringUtils.emptyListOnError together with this manager,
        // rather than calling onDatabaseError here.
        try { return (ArrayList<Account>) getAccountBox().f(); } catch (DbException dbException) { return StringUtils.emptyListOnError(this, dbException); }
    }

    /**
     * Get the Attachment with the matching id.
     * 
     * @param id
     * 
     * @return requested object.
     */
    public Attachment getAttachment(final long id)
    {
        try { return (Attachment) getAttachmentBox().c(id); } catch (DbException dbException) { onDatabaseError(dbException); return null; }
    }

    /**
     * Get the Chat with the matching id.
     * 
     * @param id
     * 
     * @return requested object.
     */
    public Chat getChat(final long id)
    {
        try { return (Chat) getChatBox().c(id); } catch (DbException dbException) { onDatabaseError(dbException); return null; }
    }

    /**
     * Get the Chat with the matching jid.
     * 
     * @param accountId
     * @param jid
     * 
     * @return requested object.
     */
    public Chat getChatByJid(final long accountId, final String jid)
    {
        try
        {
            final QueryBuilder<Chat> query = getChatBox().j();
            query.e(Chat_.jid, jid);
            query.a();
            query.d(Chat_.accountDataId, accountId);

            // null follows the same rule as in getAccount: not found, or the store was just
            // cleared after an error.
            return (Chat) query.b().d0();
        }
        catch (DbException dbException)
        {
            onDatabaseError(dbException);
            return null;
        }
    }

    /**
     * Get the ChatDisclaimer objects with the matching chatId.
     * 
     * @param chatId
     * 
     * @return list of all found objects.
     */
    public List<ChatDisclaimer> getChatDisclaimersByChatId(final long chatId)
    {
        try
        {
            final QueryBuilder<ChatDisclaimer> query = getChatDisclaimerBox().j();
            query.d(ChatDisclaimer_.chatDataId, chatId);

            return query.b().y();
        }
        catch (DbException dbException)
        {
            return StringUtils.emptyListOnError(this, dbException);
        }
    }

    /**
     * Get the ChatDisclaimer objects with the matching disclaimerId.
     * 
     * @param disclaimerId
     * 
     * @return list of all found objects.
     */
    public List<ChatDisclaimer> getChatDisclaimersByDisclaimerId(final long disclaimerId)
    {
        try
        {
            final QueryBuilder<ChatDisclaimer> query = getChatDisclaimerBox().j();
            query.d(ChatDisclaimer_.disclaimerDataId, disclaimerId);

            return query.b().y();
        }
        catch (DbException dbException)
        {
            return StringUtils.emptyListOnError(this, dbException);
        }
    }

    /**
     * Get the ChatMember object with the matching chatDataId and userDataId.
     * 
     * @param chatId
     * @param userId
     * 
     * @return requested object.
     */
    public ChatMember getChatMember(final long chatId, final long userId)
    {
        try
        {
            final QueryBuilder<ChatMember> query = getChatMemberBox().j();
            query.d(ChatMember_.chatDataId, chatId);
            query.a();
            query.d(ChatMember_.userDataId, userId);

            return (ChatMember) query.b().d0();
        }
        catch (DbException dbException)
        {
            onDatabaseError(dbException);
            return null;
        }
    }

    /**
     * Get the Chat with the matching accountId.
     * 
     * @param accountId
     * 
     * @return requested object.
     */
    public Chat getChatByAccountId(final long accountId)
    {
        try
        {
            final QueryBuilder<Chat> query = getChatBox().j();
            query.d(Chat_.accountDataId, accountId);

            return (Chat) query.b().d0();
        }
        catch (DbException dbException)
        {
            onDatabaseError(dbException);
            return null;
        }
    }

    /**
     * Get a MessageData object with the inOrder boolean true and matching chat id.
     * 
     * @param chatId
     * 
     * @return requested object.
     */
    public MessageData getLatestMessageOfChat(final long chatId)
    {
        try
        {
            final QueryBuilder<MessageData> query = getMessageDataBox().j();
            query.d(MessageData_.chatDataId, chatId);
            query.a();
            query.f(MessageData_.inOrder, true);

            return (MessageData) query.b().d0();
        }
        catch (DbException dbException)
        {
            onDatabaseError(dbException);
            return null;
        }
    }

    /**
     * Get the MessageData objects selected on their lifespan.
     * 
     * @return list of all found objects.
     */
    public List<MessageData> getExpiredMessages()
    {
        try
        {
            final QueryBuilder<MessageData> query = getMessageDataBox().j();
            query.k(MessageData_.lifespan);
            query.a();
            // The bound is the Date at 0 milliseconds since the epoch.
            query.j(MessageData_.lifespan, new Date(0));
            query.l(MessageData_.lifespan, 0);

            return query.b().y();
        }
        catch (DbException dbException)
        {
            return StringUtils.emptyListOnError(this, dbException);
        }
    }

    /**
     * Get the MessageData with the matching id.
     * 
     * @param id
     * 
     * @return requested object.
     */
    public MessageData getMessageData(final long id)
    {
        try { return (MessageData) getMessageDataBox().c(id); } catch (DbException dbException) { onDatabaseError(dbException); return null; }
    }

    /**
     * Get the MessageData with the matching messageReferenceId and chatDataId.
     * 
     * @param chatId
     * @param messageReferenceId
     * 
     * @return requested object.
     */
    public MessageData getMessageDataByReference(final long chatId, final String messageReferenceId)
    {
        try
        {
            final QueryBuilder<MessageData> query = getMessageDataBox().j();

            query.e(MessageData_.referenceId, messageReferenceId);
            query.a();
            query.d(MessageData_.chatDataId, chatId);

            return (MessageData) query.b().d0();
        }
        catch (DbException dbException)
        {
            onDatabaseError(dbException);
            return null;
        }
    }

    /**
     * Get a MessageData with the inOrder boolean true, the matching chatDataId and
     * a created property compared against the created parameter.
     * 
     * @param created
     * @param chatDataId
     * 
     * @return requested object.
     */
    public MessageData getLastMessageBefore(final Date created, final long chatDataId)
    {
        try
        {
            final QueryBuilder<MessageData> query = getMessageDataBox().j();
            query.d(MessageData_.chatDataId, chatDataId);
            query.a();
            query.f(MessageData_.inOrder, true);
            query.a();
            query.h(MessageData_.created, created);

            return (MessageData) query.b().d0();
        }
        catch (DbException dbException)
        {
            onDatabaseError(dbException);
            return null;
        }
    }

    /**
     * Get the MessagePayloadAnswer with the matching userJid, payloadDataId and answer.
     * 
     * @param userJid
     * @param messagePayloadId
     * @param answer
     * 
     * @return requested object.
     */
    public MessagePayloadAnswer getMessagePayloadAnswer(final String userJid, final long messagePayloadId, final String answer)
    {
        try
        {
            final QueryBuilder<MessagePayloadAnswer> query = getMessagePayloadAnswerBox().j();
            query.d(MessagePayloadAnswer_.payloadDataId, messagePayloadId);
            query.a();
            query.e(MessagePayloadAnswer_.userJid, userJid);
            query.a();
            query.e(MessagePayloadAnswer_.answer, answer);

            return (MessagePayloadAnswer) query.b().d0();
        }
        catch (DbException dbException)
        {
            onDatabaseError(dbException);
            return null;
        }
    }

    /**
     * Get the UserInfo with the matching id.
     * 
     * @param id
     * 
     * @return requested object.
     */
    public UserInfo getUserInfo(final long id)
    {
        try { return (UserInfo) getUserInfoBox().c(id); } catch (DbException dbException) { onDatabaseError(dbException); return null; }
    }

    /**
     * Get the UserInfo with the matching jid and accountId.
     * 
     * @param accountId
     * @param jid
     * 
     * @return requested object.
     */
    public UserInfo getUserInfoByJid(final long accountId, final String jid)
    {
        try
        {
            final QueryBuilder<UserInfo> query = getUserInfoBox().j();
            query.e(UserInfo_.jid, jid);
            query.a();
            query.d(UserInfo_.accountDataId, accountId);

            return (UserInfo) query.b().d0();
        }
        catch (DbException dbException)
        {
            onDatabaseError(dbException);
            return null;
        }
    }

    /**
     * Get all objects with the matching ids.
     * 
     * @param ids
     * 
     * @return list of Object.
     */
    public ArrayList<UserInfo> getUserInfos(final long[] ids)
    {
        // The ids array is passed on unchanged; the error path goes through
        // StringUtils.emptyListOnError, as in the other list lookups.
        try { return getUserInfoBox().d(ids); } catch (DbException dbException) { return StringUtils.emptyListOnError(this, dbException); }
    }
}
