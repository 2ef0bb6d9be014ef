/*
 * Runs one chat-room task chosen by mode. Mode 0 loads the chat through client.loadChat and
 * ignores an AccountException. Mode 1 makes sure the room is joined on the account's XMPP
 * connection when the network is up, then syncs the chat's messages. Any other mode leaves the
 * room and drops it from the connection's room map. Every read or change of xmpp.rooms happens
 * while holding that map's lock.
 */
package com.rensator.android.library;

import com.rensator.android.library.model.Account;
import com.rensator.android.library.xmpp.XmppConnection;

import errors.AccountException;
import app.media.MediaUtils;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

public final class ChatRoomRunnable implements Runnable {
   public final int mode;
   public final ApiClient client;
   public final String chatJid;
   public final Account account;

   public ChatRoomRunnable(ApiClient client, Account account, String chatJid, int mode) {
      this.mode = mode;
      this.client = client;
      this.account = account;
      this.chatJid = chatJid;
   }

   /**
    * Fixes mode 0, so run() only loads the chat.
    */
   public ChatRoomRunnable(ApiClient client, Account account, String chatJid) {
      this.mode = 0;
      this.client = client;
      this.chatJid = chatJid;
      this.account = account;
   }

   /**
    * Handles every mode other than 0 and 1. It stops without network or without an XmppConnection,
    * reconnects when the wrapper has no underlying connection, and does nothing unless the
    * connection is both connected and authenticated.
    */
   private void runnable() {
      if(!MediaUtils.isNetworkAvailable(this.client.context)) {
         return;
      }
      XmppConnection xmpp = this.client.getXmppConnection(this.account, false);
      if(xmpp == null) {
         return;
      }
      String chatJid = this.chatJid;
      AbstractXMPPConnection connection = xmpp.connection;
      if(connection == null) {
         xmpp.reconnect();
      } else if(connection.isConnected() && xmpp.connection.isAuthenticated()) {
         MultiUserChat chat;
         synchronized(xmpp.rooms) {
            chat = (MultiUserChat)xmpp.rooms.get(chatJid);
         }

         if(chat != null) {
            // The entry is removed before leave() is tried, so the map no longer holds the room
            // even when leaving fails.
            synchronized(xmpp.rooms) {
               xmpp.rooms.remove(chatJid);
            }

            if(chat.isJoined()) {
               try {
                  chat.leave();
               } catch (SmackException | XMPPException.XMPPErrorException e) {
                  // Both kinds of leave failure end in a reconnect.
                  xmpp.reconnect();
               } catch (InterruptedException e) {
                  xmpp.reconnect();
               }
            }
         }
      }
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         try {
            this.client.loadChat(this.chatJid, this.account, true);
         } catch (AccountException e) {
            // the chat is not loaded
         }
         return;
      case 1: {
         if(MediaUtils.isNetworkAvailable(this.client.context)) {
            XmppConnection xmpp = this.client.getXmppConnection(this.account, true);
            if(xmpp != null) {
               String chatJid = this.chatJid;
               MultiUserChat chat;
               synchronized(xmpp.rooms) {
                  chat = (MultiUserChat)xmpp.rooms.get(chatJid);
               }

               // Joins again unless a cached room has the same address string and is already
               // joined. For example, a cached room that is no longer joined is joined again.
               if(!(chat != null && chat.getRoom().toString().equals(chatJid) && chat.isJoined())) {
                  xmpp.joinRoom(this.chatJid);
               }
            }
         }

         // Runs even when the network check or the connection lookup above failed.
         this.client.syncChatMessages(this.chatJid, this.account, true, true);
         return;
      }
      default:
         runnable();
         return;
      }
   }
}
