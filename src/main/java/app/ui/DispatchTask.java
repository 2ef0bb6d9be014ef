/*
 * Holds an action code plus a target and payload, and when run casts both to the types the chosen
 * branch expects and carries out that branch. The branches fill the new-chat form from saved chat
 * preferences, create a chat through the API, show profile status, verifications and identity
 * providers, build and show a QR login code, register an email, copy shared text, a vCard and
 * shared files into a chat's drafts, and load attachments into a media pager. Several branches
 * pass their results on by posting further tasks to the activity's UI thread. Kind 6 posts a kind
 * 5 task whose target is the kind 6 task itself. Every cast is unchecked, so a kind paired with
 * the wrong target or payload type throws ClassCastException.
 */
package app.ui;

import android.view.View;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.NewChatActivity;
import com.rensator.messenger.ProfileActivity;
import com.rensator.messenger.QRCodeActivity;
import com.rensator.messenger.RegisterActivity;
import com.rensator.messenger.ShareActivity;
import com.rensator.messenger.ViewMediaActivity;
import com.rensator.messenger.components.OptionText;
import com.rensator.messenger.components.OptionToggle;

import app.chat.ui.AttachmentPagerAdapter;
import app.dialog.DialogUtils;
import app.emoji.AppPreferences;
import errors.AccountException;
import errors.ApiException;
import app.support.util.DateFormatter;
import app.media.CipherHelper;
import app.media.MediaUtils;
import app.media.ProgressFileOutputStream;
import app.settings.ChatPreferences;
import config.InviteUser;
import app.model.SortOrder;
import app.store.DatabaseManager;
import strings.TextBuilder;
import app.tasks.AuthErrorRunnable;
import app.text.TextUtil;
import util.StringUtils;

import io.objectbox.Cursor;
import io.objectbox.exception.DbException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * Runs one of several background or UI-thread actions, selected by {@link #kind}.
 */
public final class DispatchTask implements Runnable {
   /**
    * Selects the branch of run; values 0 to 8 have their own case, and every other value falls to
    * the media-pager branch in default.
    */
   public final int kind;
   /**
    * The object the branch acts on: an activity, a loader or listener that wraps one, or another
    * DispatchTask for kind 5.
    */
   public final Object target;
   /**
    * Branch input such as chat preferences, a subject string, a date, a list, a secret, an email,
    * a chat or an encoded code; its type depends on kind.
    */
   public final Object payload;

   /**
    * Stores the three values unchanged; nothing is checked until run casts them.
    */
   public DispatchTask(int kind, Object target, Object payload) {
      this.kind = kind;
      this.target = target;
      this.payload = payload;
   }

   @Override
   public void run() {
      // Copied into locals so the branches below read them without going through the fields.
      Object target = this.target;
      Object payload = this.payload;
      switch(this.kind) {
         // Copies loaded ChatPreferences into the NewChatActivity controls; each option toggle is
         // null-checked, but the mail and forwarding toggles are used directly and must exist.
         case 0: {
            NewChatLoadRunnable loader = (NewChatLoadRunnable)target;
            ChatPreferences prefs = (ChatPreferences)payload;
            if (loader.activity.allowContactsToggle != null) {
               loader.activity.allowContactsToggle.setOn(prefs.allowContacts);
            }

            NewChatActivity newChat = loader.activity;
            if (newChat.allowPrivateToggle != null) {
               newChat.allowPrivateToggle.setOn(prefs.allowPrivate);
            }

            if (newChat.membersCanAddToggle != null) {
               newChat.membersCanAddToggle.setOn(prefs.allowMemberInvite);
            }

            newChat.autoExpireEnabled = prefs.autoExpire;
            newChat.autoCloseEnabled = prefs.autoClose;
            OptionText inactivityTimeOption = newChat.inactivityTimeOption;
            if (inactivityTimeOption != null) {
               // closeAfter is taken as a whole number of days and multiplied by one day in
               // milliseconds, so 7 days gives 604800000 ms for the label.
               newChat.autoCloseDays = (int)prefs.closeAfter;
               long duration = newChat.autoCloseDays * 86400000L;
               inactivityTimeOption.setChosen(DateFormatter.formatDuration(newChat.getResources(), duration));
            }

            OptionText expireTimeOption = newChat.expireTimeOption;
            if (expireTimeOption != null) {
               long expireAfter = prefs.expireAfter;
               // expireAfter is in seconds, unlike closeAfter, so the label multiplies it by 1000:
               // 3600 becomes 3600000 ms.
               newChat.autoExpireAfter = (int)expireAfter;
               expireTimeOption.setChosen(DateFormatter.formatDuration(newChat.getResources(), expireAfter * 1000L));
            }

            // The forwarding toggles copy the saved values only while mail conversation is on;
            // otherwise all three are forced off, whatever the preferences hold.
            if (prefs.mailConversation) {
               newChat.mailConversationToggle.setOn(true);
               newChat.forwardAllOwnerToggle.setOn(prefs.ownerForwardAllMessages);
               newChat.forwardAllContactsToggle.setOn(prefs.contactsForwardAllMessages);
               newChat.forwardAllCoworkersToggle.setOn(prefs.coWorkerForwardAllMessages);
            } else {
               newChat.mailConversationToggle.setOn(false);
               newChat.forwardAllOwnerToggle.setOn(false);
               newChat.forwardAllContactsToggle.setOn(false);
               newChat.forwardAllCoworkersToggle.setOn(false);
            }

            // Runs after every toggle is set, so the member lists and the mail section visibility
            // reflect the loaded state.
            NewChatActivity.refreshMemberLists(newChat);
            newChat.updateMailConversationVisibility();
            break;
         }
         // Reads the form state from NewChatActivity, creates the chat through the API, and
         // finishes the activity with the new chat id, or posts a failure task.
         case 1: {
            NewChatActivity activity = (NewChatActivity)target;
            Account account = activity.libraryController.getCurrentAccount();
            boolean allowContacts = activity.allowContactsToggle.toggleButton.on;
            boolean allowPrivate = activity.allowPrivateToggle.toggleButton.on;
            boolean allowMemberInvite = activity.membersCanAddToggle.toggleButton.on;
            boolean autoClose = activity.autoCloseEnabled;
            long autoCloseDays = (long)activity.autoCloseDays;
            boolean autoExpire = activity.autoExpireEnabled;
            long autoExpireAfter = (long)activity.autoExpireAfter;
            boolean mailConversation = activity.mailConversationToggle.toggleButton.on;
            boolean forwardAllOwner = activity.forwardAllOwnerToggle.toggleButton.on;
            boolean forwardAllContacts = activity.forwardAllContactsToggle.toggleButton.on;
            boolean forwardAllCoworkers = activity.forwardAllCoworkersToggle.toggleButton.on;
            ApiClient ctx = activity.libraryController;
            String subject = (String)payload;
            ArrayList selectedUsers = activity.selectedUsers;
            ArrayList selectedGroups = activity.selectedGroups;
            ApiClient client = ctx;
            Account owner = account;
            String subjectArg = subject;
            ArrayList users = selectedUsers;
            ArrayList groups = selectedGroups;
            String jid = null;
            Chat chat = null;
            // Without a current account, or when the account lacks the create-thread feature, no
            // request is made and chat stays null, which leads to the failure task.
            if (owner != null && owner.getFeatureCreateThread()) {
               // Selected users are sent by JID as extraMembers; groups go separately as
               // inviteMembers, and only when at least one group is selected.
               ArrayList extraMembers = new ArrayList();
               Iterator userIterator = users.iterator();

               while(userIterator.hasNext()) {
                  UserInfo userInfo = (UserInfo)userIterator.next();
                  extraMembers.add(userInfo.getJid());
               }

               HashMap params = StringUtils.mapOf(client.api, "userJid", owner.getJid(), "subject", subjectArg);
               params.put("extraMembers", extraMembers);
               if (!groups.isEmpty()) {
                  ArrayList inviteMembers = new ArrayList();
                  Iterator groupIterator = groups.iterator();

                  while(groupIterator.hasNext()) {
                     InviteUser inviteUser = (InviteUser)groupIterator.next();
                     inviteMembers.add(inviteUser.getJid());
                  }

                  params.put("inviteMembers", inviteMembers);
               }

               // The chat is marked private only when both contacts and private access are off,
               // for example allowContacts false and allowPrivate false gives private true.
               boolean priv = !allowContacts && !allowPrivate;
               HashMap settings = new HashMap();
               settings.put("private", priv);
               settings.put("allowContacts", allowContacts);
               settings.put("allowPrivate", allowPrivate);
               settings.put("allowMemberInvite", allowMemberInvite);
               settings.put("showMessageHistory", true);
               settings.put("autoClose", autoClose);
               // Days and seconds are sent as read from the activity, with no unit conversion,
               // matching the units used when case 0 loaded them.
               settings.put("closeAfter", autoCloseDays);
               settings.put("autoExpire", autoExpire);
               settings.put("expireAfter", autoExpireAfter);
               settings.put("mailConversation", mailConversation);
               settings.put("ownerForwardAllMessages", forwardAllOwner);
               settings.put("contactsForwardAllMessages", forwardAllContacts);
               settings.put("coWorkerForwardAllMessages", forwardAllCoworkers);
               settings.put("conferenceMixing", true);
               settings.put("conferenceStartEverybody", false);
               settings.put("conferenceSpeaker", false);
               params.put("settings", settings);

               Object resp;
               try {
                  // With no groups, createThread returns the JID directly; with groups,
                  // createThreadAndInvite returns a map whose jid entry is read.
                  if (groups.isEmpty()) {
                     resp = client.api.request(params, "chat", "createThread");
                     jid = ApiClient2.asString(resp);
                  } else {
                     resp = client.api.request(params, "chat", "createThreadAndInvite");
                     Map result = ApiClient2.asMap(resp);
                     if (result != null) {
                        jid = ApiClient2.asString(result.get("jid"));
                     }
                  }
               } catch (ApiException e) {
               }

               if (jid != null && !jid.isEmpty()) {
                  chat = client.findChatByJid(jid, owner, false, false);
                  // A found chat whose id is zero or negative counts as not found, because its id
                  // is what goes back to the caller.
                  if (chat != null && chat.getId() <= 0L) {
                     chat = null;
                  }
               }
            }

            if (chat != null) {
               Intent intent = new Intent();
               Bundle extras = new Bundle();
               // The chat id goes in under a key read from resources, and result code -1 is
               // Activity.RESULT_OK.
               extras.putLong(activity.getResources().getString(ResourceKeys.key_chat_id), chat.getId());
               intent.putExtras(extras);
               activity.setResult(-1, intent);
               activity.finish();
            } else {
               // Failure is handed to UiActionTask with code 20 on the UI thread; the activity
               // stays open.
               activity.runOnUiThread(new UiActionTask(this, 20));
            }
            break;
         }
         case 2: {
            ProfileLoader loader = (ProfileLoader)target;
            // Shows the last status date on ProfileActivity, and only when the status text view
            // exists.
            if (loader.activity.statusText != null) {
               Date opDate = (Date)payload;
               ProfileActivity activity = loader.activity;
               String statusText = null;
               // A null date, or one not later than 604800000 ms (seven days) after the epoch,
               // leaves statusText null and falls back to the no-date string.
               if (opDate != null && opDate.getTime() > 604800000L) {
                  statusText = activity.getResources().getString(StringResourceIds.status_date_prefix) + " " + DateFormatter.formatRelativeDate(activity.getResources(), opDate);
               }

               if (statusText == null) {
                  statusText = activity.getResources().getString(StringResourceIds.status_no_date);
               }

               activity.statusText.setText(statusText);
            }
            break;
         }
         case 3: {
            // Passes the payload list of verification infos to the activity to display.
            ProfileActivity activity = ((ProfileLoader)target).activity;
            List infos = (List)payload;
            int latestDate = ProfileActivity.DEFAULT_FLAGS;
            activity.addVerifications(infos);
            break;
         }
         case 4: {
            ProfileLoader loader = (ProfileLoader)target;
            // The remaining providers list is cleared before refilling, so one that was loaded
            // earlier does not stay once the payload no longer contains it.
            loader.activity.remainingIdentityProviders.clear();
            List providers = (List)payload;
            // An empty payload shows a message dialog instead of the provider menu.
            if (providers.isEmpty()) {
               DialogUtils.showMessage(loader.activity, StringResourceIds.no_identity_providers, true, false);
            } else {
               loader.activity.remainingIdentityProviders.addAll(providers);
               loader.activity.showMenu();
            }
            break;
         }
         case 5: {
            // Shows the login code produced by kind 6 as a QR code.
            DispatchTask loginTask = (DispatchTask)target;
            // The QR activity is reached through the target of the kind 6 task that posted this
            // one.
            int padding = ((QRCodeActivity)loginTask.target).getResources().getDimensionPixelSize(DimenIds.default_padding);
            QRCodeActivity act = (QRCodeActivity)loginTask.target;
            int currentWidth = act.getResources().getDisplayMetrics().widthPixels;
            int currentHeight = act.getResources().getDisplayMetrics().heightPixels;
            // The bitmap fills the shorter screen side minus padding on both edges, for example
            // 1080 by 1920 with 32 px padding gives 1016 px.
            int minSide = Math.min(currentWidth, currentHeight);
            int size = minSide - 2 * padding;
            Bitmap qrBitmap = TextUtil.createQrBitmap(size, (String)payload);
            // A null bitmap changes nothing, so the progress circle stays visible.
            if (qrBitmap != null) {
               act.actionText.setText(StringResourceIds.qr_code_ready);
               act.qrCodeImage.setImageBitmap(qrBitmap);
               act.progressCircle.setVisibility(View.GONE);
               act.qrCodeImage.setVisibility(View.VISIBLE);
               // After 300000 ms (five minutes) UiActionTask code 22 runs on the image view.
               act.qrCodeImage.postDelayed(new UiActionTask(this, 22), 300000L);
               // The flag is set and the window brightness forced to full, 1.0F, while the code is
               // shown; the window step is skipped if there is no window.
               act.highScreenBrightness = true;
               Window window = act.getWindow();
               if (window != null) {
                  WindowManager.LayoutParams params = window.getAttributes();
                  params.screenBrightness = 1.0F;
                  window.setAttributes(params);
               }
            }
            break;
         }
         case 6: {
            // Fetches a login code and builds the encoded QR payload for the chat.
            QRCodeActivity act = (QRCodeActivity)target;
            String secret = (String)payload;
            ApiClient2 api = act.client.api;
            String consumerKey = null;
            HashMap params = new HashMap();
            // A consumer key is fetched first, and the login code request is sent only when that
            // key came back non-empty.
            params.put("device", "android-handsfree");

            Object resp;
            try {
               resp = api.request(params, "user", "getConsumerKeyFor");
               consumerKey = ApiClient2.asString(resp);
            } catch (ApiException e) {
            }

            // Starts empty so that any API failure, or a null code, reaches the first finish task
            // below.
            String loginCode = "";
            if (consumerKey != null && !consumerKey.isEmpty()) {
               HashMap loginParams = StringUtils.mapOf("consumerKey", consumerKey, "secret", secret);

               try {
                  resp = api.request(loginParams, "user", "getLoginCode");
                  String code = ApiClient2.asString(resp);
                  if (code != null) {
                     loginCode = code;
                  }
               } catch (ApiException e) {
               }
            }

            // Each failure stage posts FinishActivityTask with its own code: 0 for no login code,
            // 1 for an unknown chat, 2 for a chat without an account.
            if (loginCode.isEmpty()) {
               act.runOnUiThread(new FinishActivityTask(this, 0));
            } else {
               Chat chat = DatabaseManager.getInstance().getChat(act.chatId);
               if (chat == null) {
                  act.runOnUiThread(new FinishActivityTask(this, 1));
               } else {
                  Account account = null;

                  try {
                     account = chat.getAccount();
                  } catch (AccountException e) {
                  }

                  if (account == null) {
                     act.runOnUiThread(new FinishActivityTask(this, 2));
                  } else {
                     String chatJid = chat.getJid();
                     // Only the part before the first @ is kept, then t is appended for a
                     // multi-user chat and c otherwise, so abc@host in a group chat gives abct.
                     String localJid = chatJid.split("@")[0];
                     String suffix;
                     if (chat.isMultiUserChat()) {
                        suffix = StringUtils.concat(localJid, "t");
                     } else {
                        suffix = StringUtils.concat(localJid, "c");
                     }

                     // The path takes the form secret/loginCode/suffix, with an account prefix
                     // appended below when more than one account exists.
                     String basePath = secret + "/" + loginCode + "/" + suffix;
                     DatabaseManager database = DatabaseManager.getInstance();
                     // If the count fails it stays 0 and the error goes to onDatabaseError, so the
                     // account prefix is left off.
                     long accountCount = 0L;
                     try {
                        io.objectbox.a_2 accountBox = database.getAccountBox();
                        Cursor cursor = accountBox.g();
                        long count;
                        try {
                           count = cursor.count(0L);
                        } finally {
                           accountBox.k(cursor);
                        }
                        accountCount = count;
                     } catch (DbException e) {
                        database.onDatabaseError(e);
                     }

                     // With several accounts, a short hash prefix tells which account the code belongs to.
                     if (accountCount > 1L) {
                        String accountId = account.getJid();
                        String hashed = MediaUtils.digestHex(accountId, "MD5");
                        // Takes at most the first four hex characters of the MD5 digest of the
                        // account JID.
                        int prefixLen = hashed.length() > 4 ? 4 : hashed.length();
                        String prefix = hashed.substring(0, prefixLen);
                        basePath = StringUtils.concat(basePath, "/", prefix);
                     }

                     // Uses the platform default charset for the bytes and Base64 flag 0
                     // (DEFAULT), then posts a kind 5 task whose target is this task.
                     String encoded = Base64.encodeToString(basePath.getBytes(), 0);
                     act.runOnUiThread(new DispatchTask(5, this, encoded));
                  }
               }
            }
            break;
         }
         case 7:
            try {
               // registerEmail's boolean result picks RegisterResultTask code 0 for true or 1 for
               // false; both are run on the UI thread.
               if (((RegisterActivity)target).client.registerEmail((String)payload)) {
                  ((RegisterActivity)target).runOnUiThread(new RegisterResultTask(this, 0));
               } else {
                  ((RegisterActivity)target).runOnUiThread(new RegisterResultTask(this, 1));
               }
            } catch (ApiException e) {
               // The API error code is passed to AuthErrorRunnable along with 4 and this task.
               int code = e.code;
               ((RegisterActivity)target).runOnUiThread(new AuthErrorRunnable(code, 4, this));
            }

            ((RegisterActivity)target).pendingThread = null;
            // pendingThread is cleared on both the success and the ApiException path, but only
            // after the result task has been posted.
            break;
         // Merges shared text and files into the chosen chat's drafts, then posts a UI task chosen
         // by whether anything was added; nothing happens if the chat is no longer in the
         // database.
         case 8: {
            ShareActivity shareAct = (ShareActivity)((ListItemClickListener)target).activity;
            Chat sharedChat = (Chat)payload;
            long chatId = sharedChat.getId();
            Chat chat = DatabaseManager.getInstance().getChat(chatId);
            if (chat != null) {
               shareAct.runOnUiThread(new ShareActionRunnable(shareAct, 3));
               // Both draft keys are built from this chat key, one for the message text and one
               // for the attachments set.
               String baseKey = AppPreferences.getChatKey(chat);
               boolean hasText = false;
               String sharedText = shareAct.sharedText;
               // Shared text is appended to any existing draft after a blank line, so a draft hi
               // plus shared text url gives hi, a blank line, then url. The stored draft is
               // decrypted first and the result encrypted again.
               if (sharedText != null && !sharedText.isEmpty()) {
                  sharedText = shareAct.prefs.getStringSetting(".draft_message_for_chat_" + baseKey, "");
                  if (!sharedText.isEmpty()) {
                     sharedText = CipherHelper.decryptDefault(sharedText);
                  }

                  if (sharedText.isEmpty()) {
                     sharedText = shareAct.sharedText;
                  } else {
                     sharedText = TextBuilder.concatBuilder(sharedText, "\n\n").append(shareAct.sharedText).toString();
                  }

                  shareAct.prefs.putStringSetting(StringUtils.concat(".draft_message_for_chat_", baseKey), CipherHelper.encryptDefault(sharedText));
                  hasText = true;
               }

               ArrayList shareUris = new ArrayList();
               if (shareAct.sharedVcardUri != null) {
                  InputStream is = null;

                  // If opening the vCard fails, is stays null and the vCard is skipped without
                  // affecting the other shares.
                  try {
                     is = shareAct.getContentResolver().openInputStream(shareAct.sharedVcardUri);
                  } catch (SecurityException | IOException e) {
                  }

                  if (is != null) {
                     String displayName = "";
                     StringBuffer buffer = new StringBuffer();

                     int character;
                     boolean readComplete = false;
                     try {
                        InputStreamReader reader = new InputStreamReader(is, "UTF-8");
                        // Reads the whole vCard as UTF-8, one character at a time; a read error
                        // keeps the text read so far but leaves readComplete false, which stops
                        // the file being written.
                        while((character = reader.read()) != -1) {
                           buffer.append((char)character);
                        }
                        readComplete = true;
                     } catch (IOException e) {
                     } finally {
                        try {
                           is.close();
                        } catch (IOException e) {
                        }
                     }

                     String vcardText = new String(buffer);
                     Scanner scanner = new Scanner(vcardText);

                     while(scanner.hasNextLine()) {
                        String line = scanner.nextLine();
                        // The first line starting with FN: supplies the display name used for the
                        // file name.
                        if (line != null && line.startsWith("FN:")) {
                           displayName = line.replace("FN:", "");
                           break;
                        }
                     }

                     if (displayName.isEmpty()) {
                        // Without an FN line, the current time in the pattern
                        // year-month-day_hour-minute-second becomes the name, in the default time
                        // zone.
                        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                        sdf.setTimeZone(TimeZone.getDefault());
                        Date date = new Date();
                        displayName = sdf.format(date);
                     }

                     String baseDir = MediaUtils.baseDir;
                     // The .vcf file is written only when the whole stream was read and a media
                     // base directory is set.
                     if (readComplete && !baseDir.isEmpty()) {
                        String safeName = MediaUtils.sanitizeFileName(displayName, true);
                        String vcfPath = TextBuilder.concatBuilder(baseDir, "/").append(safeName).append(".vcf").toString();
                        ProgressFileOutputStream outputStream = null;
                        OutputStreamWriter writer = null;
                        boolean copied = false;

                        try {
                           File vcfFile = new File(vcfPath);
                           outputStream = new ProgressFileOutputStream(vcfFile);
                           writer = new OutputStreamWriter(outputStream);
                           writer.write(vcardText);
                           copied = true;
                        } catch (IOException e) {
                        } finally {
                           try {
                              if (writer != null) {
                                 writer.close();
                              }

                              if (outputStream != null) {
                                 outputStream.close();
                              }
                           } catch (IOException e) {
                           }

                        }

                        // The path is recorded only after the write call returns without an
                        // exception.
                        if (copied) {
                           shareUris.add(vcfPath);
                        }
                     }
                  }
               }

               ArrayList sharedUris = shareAct.sharedUris;
               if (sharedUris != null) {
                  for (Object item : sharedUris) {
                     Uri uri = (Uri)item;
                     // The cache copy is tried first; only when it yields no path does a content
                     // URI get copied by hand. Other schemes that fail here are dropped.
                     String cachedPath = MediaUtils.copyUriToCache(shareAct, uri);
                     if (cachedPath != null && !cachedPath.isEmpty()) {
                        shareUris.add(cachedPath);
                        continue;
                     }

                     String scheme = uri.getScheme();
                     if (scheme != null && scheme.equals("content")) {
                        ContentResolver resolver = shareAct.getContentResolver();
                        String copiedPath = "";
                        InputStream is = null;
                        ProgressFileOutputStream outputStream = null;

                        // Each continue below skips just this URI, and the finally block still
                        // closes whatever stream was opened.
                        try {
                           is = resolver.openInputStream(uri);
                           if (is == null) {
                              continue;
                           }

                           // The file extension comes from the URI's MIME type through MimeTypeMap
                           // when possible.
                           String originalMime = resolver.getType(uri);
                           String ext = null;
                           if (originalMime != null) {
                              MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                              ext = mimeTypeMap.getExtensionFromMimeType(originalMime);
                           }

                           if (ext == null) {
                              // Otherwise the value after display_name= is taken up to the next &
                              // (char 38) or the end, so display_name=photo.jpg&x=1 yields
                              // photo.jpg, which then goes through getSafeExtension.
                              String uriString = uri.toString();
                              String token = "display_name=";
                              int idxToken = uriString.indexOf(token);
                              if (idxToken == -1) {
                                 continue;
                              }

                              int valueStart = idxToken + token.length();
                              int ampersandIdx = uriString.indexOf(38, valueStart);
                              if (ampersandIdx == -1) {
                                 ext = uriString.substring(valueStart);
                              } else {
                                 ext = uriString.substring(valueStart, ampersandIdx);
                              }

                              ext = MediaUtils.getSafeExtension(ext);
                           }

                           String baseDir = MediaUtils.baseDir;
                           if (baseDir.isEmpty()) {
                              continue;
                           }

                           // The file name is just a dot and the extension, run through
                           // sanitizeFileName and then made unique inside the base directory.
                           String path = MediaUtils.uniqueFileName(baseDir + "/" + MediaUtils.sanitizeFileName("." + ext, true));
                           File outputFile = new File(path);
                           outputStream = new ProgressFileOutputStream(outputFile);
                           MediaUtils.copyStream(is, outputStream);
                           copiedPath = path;
                        } catch (IOException | SecurityException e) {
                        } finally {
                           try {
                              if (is != null) {
                                 is.close();
                              }

                              if (outputStream != null) {
                                 outputStream.close();
                              }
                           } catch (IOException e) {
                           }

                        }

                        // A path is set only after copyStream returns, so a failed copy adds
                        // nothing.
                        if (copiedPath != null && !copiedPath.isEmpty()) {
                           shareUris.add(copiedPath);
                        }
                     }
                  }
               }

               if (!shareUris.isEmpty()) {
                  String draftAttachmentsKey = StringUtils.concat(".draft_attachments_for_chat_", baseKey);
                  // New paths are added to the set already stored for the chat, so earlier draft
                  // attachments are kept.
                  HashSet draftAttachments = shareAct.prefs.getStringSetSetting(draftAttachmentsKey, new HashSet());

                  String shareUri;
                  // The update clause runs after next() has assigned shareUri, so each path is
                  // encrypted and added once.
                  for(Iterator pathIterator = shareUris.iterator(); pathIterator.hasNext(); draftAttachments.add(CipherHelper.encryptDefault(shareUri))) {
                     shareUri = (String)pathIterator.next();
                  }

                  HashSet storedDraftAttachments = draftAttachments;

                  shareAct.prefs.putStringSetSetting(".draft_attachments_for_chat_" + baseKey, storedDraftAttachments);
               }

               // When neither text nor files were added, ShareActionRunnable code 0 is posted;
               // otherwise ChatActionRunnable2 code 2 is posted with the chat id.
               if (!hasText && shareUris.isEmpty()) {
                  shareAct.runOnUiThread(new ShareActionRunnable(shareAct, 0));
               } else {
                  shareAct.runOnUiThread(new ChatActionRunnable2(2, chatId, shareAct));
               }
            }
            break;
         }
         default: {
            // Builds a new attachment pager for ViewMediaActivity from the payload list; nothing
            // happens if the activity has no view pager.
            ViewMediaActivity activity = (ViewMediaActivity)target;
            if (activity.viewPager == null) {
               break;
            }

            activity.pagerAdapter = new AttachmentPagerAdapter(activity);
            if (activity.sortOrder != null) {
               AttachmentPagerAdapter pagerAdapter = activity.pagerAdapter;
               SortOrder order = activity.sortOrder;
               // The sort order is set on the new adapter before the payload is merged, so the
               // later re-sort uses it too.
               pagerAdapter.sortOrder = order;
               pagerAdapter.sortAttachments();
            }

            AttachmentPagerAdapter adapter = activity.pagerAdapter;
            boolean changed = false;
            for (Object item : (List)payload) {
               Attachment attachment = (Attachment)item;
               // contains uses equals, so attachments already held by the adapter are not added
               // twice.
               if (!adapter.attachments.contains(attachment)) {
                  adapter.attachments.add(attachment);
                  changed = true;
               }
            }

            // The adapter is sorted again only when at least one attachment was added.
            if (changed) {
               adapter.sortAttachments();
            }

            activity.viewPager.addPageSelectionListener(activity);
            activity.viewPager.setAdapter(activity.pagerAdapter);
            activity.viewPager.setCurrentItem(activity.selectedIndex);
            // The saved index is read before selectedIndex is reset to -1, and that saved position
            // is then passed to onPageSelected.
            int newPosition = activity.selectedIndex;
            activity.selectedIndex = -1;
            activity.onPageSelected(newPosition);
            break;
         }
      }

   }
}
