package binder;

import android.os.Binder;

import com.rensator.messenger.services.ChatService;

/**
 * What ChatService hands to a bound activity: the service itself, reached in the same process.
 */
public final class ChatServiceBinder extends Binder {
    public final ChatService chatService;

    public ChatServiceBinder(ChatService chatService) {
        this.chatService = chatService;
    }
}
