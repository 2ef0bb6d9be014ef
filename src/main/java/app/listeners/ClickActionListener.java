/*
 * Runs one of several UI actions when a view is clicked, and the integer id fixed at construction
 * decides which one. Each branch casts the stored instance to the component that action works on,
 * then reads and writes that component's fields directly. The actions include downloading or
 * decrypting an attachment, toggling audio playback, and showing an emoji variant popup. Others
 * open a map or a chat from a search result, update popup and picker state, and dismiss panels.
 * Some branches write static fields of PanelPopup and DurationPickerPopup, so those must already
 * hold usable values when such a click arrives.
 */
package app.listeners;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.controllers.AttachmentController;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.messenger.components.AudioAttachment;
import com.rensator.messenger.components.EditTextValidator;
import com.rensator.messenger.components.EmailInputField;
import com.rensator.messenger.components.MainView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import t1.BaseActivity;

import callbacks.ChatSelectionListener;

import app.dialog.DialogUtils;

import app.emoji.EmojiCatalog;

import errors.AccountException;

import app.media.MediaUtils;

import app.popup.GuestAccessPanel;
import app.popup.PopupPanel;
import app.popup.ProgressPanel;

import app.chat.ui.ChatListAdapter2;
import app.chat.ui.PopupDismissListener;
import app.chat.ui.SearchTextWatcher;

import app.model.StatusType;

import util.StringUtils;

import app.ui2.AttachmentBubble;
import app.ui2.NumberPicker;
import app.ui2.DurationPickerPopup;
import app.ui2.EmojiImageView;
import app.ui2.EmojiPanel;
import app.ui2.IdentityProviderBaseView;
import app.ui2.LocationThumbnailView;
import app.ui2.PanelPopup;
import app.ui2.SearchResultView;
import app.ui2.ValidationState;

// Shared click listener; id selects which action runs on the given instance.
public final class ClickActionListener implements View.OnClickListener {

    /**
     * Selects the switch branch in onClick, where 1 to 12 have their own action and any other
     * value falls to the default branch.
     */
    public final int id;
    /**
     * Must be of the type the chosen branch casts to, or the cast throws ClassCastException at
     * click time; for id 8 it must be a SearchTextWatcher whose target is a MainView.
     */
    public final Object instance;

    public ClickActionListener(Object instance, int id) {
        this.id = id;
        this.instance = instance;
    }

    @Override
    public final void onClick(View view) {
        switch(this.id) {
            case 1:
                AttachmentBubble attachmentView =(AttachmentBubble) instance;

                Context context = attachmentView.context;
                boolean decrypted = AttachmentController.isEncrypted(context, attachmentView.attachment);
                // An attachment already stored here (encrypted) goes straight to the decrypt path.
                // Any other attachment starts a download.
                if (decrypted) {
                    attachmentView.decryptAttachment(true);
                    return;
                }
                attachmentView.downloadAttachment(false);
                return;

            case 2:
                AudioAttachment audioAttachment =(AudioAttachment) instance;
                MediaPlayer mediaPlayer = audioAttachment.player;
                // A player that was never created counts as not playing, so the click starts
                // playback through the static play method.
                boolean playing = false;
                if (mediaPlayer != null) {
                    playing = mediaPlayer.isPlaying();
                }
                if (playing) {
                    audioAttachment.stopPlayback();
                    return;
                }
                AudioAttachment.play(audioAttachment);
                return;

            case 3:

                EditTextValidator editTextValidator = (EditTextValidator)instance;

                ValidationState state = editTextValidator.validation;
                // Only input that is not VALID is cleared, and a valid entry stays as typed.
                if (state != ValidationState.VALID) {
                    TextView editText = editTextValidator.editText;
                    if (editText != null) {
                        editText.setText("");
                    }
                }
                return;

            case 4:
                EmailInputField inputField = (EmailInputField)instance;
                // Forwards the click to the domain spinner so that tapping the field opens the
                // domain list.
                inputField.domainSpinner.performClick();
                return;

            case 5:

                EmojiImageView emojiImageView = (EmojiImageView)instance;

                boolean selected = emojiImageView.selected;

                // An emoji that is not selected reports its own code point through the callback at
                // once and shows no popup.
                if (!selected) {
                    ChatSelectionListener callback = emojiImageView.callback;
                    if(callback != null) {
                        String emoji = emojiImageView.unicode;
                        callback.onSelected(emoji);
                    }
                    return;
                }

                EmojiCatalog catalog = EmojiCatalog.getInstance(emojiImageView.context);

                String unicode = emojiImageView.unicode;
                // The variant map is built lazily on first use, so later clicks reuse it.
                if(catalog.variantMap == null) {
                    catalog.initVariants();
                }

                List variants = (List) catalog.variantMap.get(unicode);
                // An emoji with no entry in the map behaves like a plain tap.
                if (variants == null) {
                    ChatSelectionListener callback = emojiImageView.callback;
                    if(callback != null) {
                        String emoji = emojiImageView.unicode;
                        callback.onSelected(emoji);
                    }
                    return;
                }

                boolean isEmpty = variants.isEmpty();
                // An empty variant list is treated the same as a missing one.
                if (isEmpty) {
                    ChatSelectionListener callback = emojiImageView.callback;
                    if(callback != null) {
                        String emoji = emojiImageView.unicode;
                        callback.onSelected(emoji);
                    }
                    return;
                }

                Context imageViewContext = emojiImageView.context;

                // The popup needs an Activity window to attach to; from any other context the
                // click is silently ignored.
                if (!(imageViewContext instanceof Activity)) {
                    return;
                }

                Activity activity = (Activity) imageViewContext;

                Window window = activity.getWindow();
                if (window == null) {
                    return;
                }

                View decorView = window.getDecorView();
                if (decorView == null) {
                    return;
                }

                try {
                    // The popup lists the base emoji first, followed by its variants in map order.
                    ArrayList items = new ArrayList();
                    String baseEmoji = emojiImageView.unicode;
                    items.add(baseEmoji);
                    items.addAll(variants);
                    // The anchor is the view's horizontal centre in screen coordinates, so a view
                    // 40 px wide at screen position (100, 500) anchors at x = 20 + 100 = 120 and y
                    // = 500.
                    int anchorX = emojiImageView.getWidth() / 2;

                    int[] location = new int[2];
                    emojiImageView.getLocationOnScreen(location);
                    anchorX += location[0];
                    int anchorY = location[1];

                    Context popupContext = emojiImageView.context;
                    ChatSelectionListener callback = emojiImageView.callback;
                    Resources resources = emojiImageView.getResources();
                    DisplayMetrics metrics = resources.getDisplayMetrics();
                    int screenWidth = metrics.widthPixels;
                    int contentHeight = MediaUtils.getContentHeight(activity);

                    final PanelPopup popup = new PanelPopup(popupContext, callback, items, screenWidth, contentHeight, anchorX, anchorY);

                    // A panel keeps at most one variant popup, so any earlier one is dismissed
                    // before the new one replaces it.
                    EmojiPanel emojiPanel = emojiImageView.emojiPanel;
                    if (emojiPanel != null) {
                        PanelPopup previousPopup = emojiPanel.dialog;
                        if (previousPopup != null) {
                            previousPopup.dismiss();
                        }

                        emojiPanel.dialog = popup;
                    }

                    // The dismiss listener receives this listener, the popup and selector 1.
                    popup.setOnDismissListener(new PopupDismissListener(this, popup, 1));
                    int statusBarHeight = MediaUtils.getStatusBarHeight(activity);
                    // Gravity 51 is Gravity.TOP | Gravity.LEFT, so the popup is laid out from the
                    // decor view's top-left corner, shifted down by the status bar height.
                    popup.showAtLocation(decorView, 51, 0, statusBarHeight);
                } catch (WindowManager.BadTokenException e) {
                    return;
                }

                return;

            case 6:
                IdentityProviderBaseView identityProviderBaseView = (IdentityProviderBaseView)instance;
                View.OnClickListener removeClickListener = identityProviderBaseView.removeClickListener;
                // Passes the provider view itself to the remove listener rather than the view that
                // was clicked.
                removeClickListener.onClick(identityProviderBaseView);
                return;

            case 7:
                LocationThumbnailView locationThumbnailView = (LocationThumbnailView)instance;
                Context ctx = locationThumbnailView.context;
                // Starting the map intent and showing the error dialog both need a BaseActivity,
                // so any other context does nothing.
                if (!(ctx instanceof BaseActivity)) {
                    return;
                }
                Location loc = locationThumbnailView.location;
                if (loc != null) {
                    BaseActivity baseActivity = (BaseActivity)ctx;

                    double latitude = loc.getLatitude();
                    double longitude = loc.getLongitude();
                    // Locale.ENGLISH keeps a dot as the decimal separator; with latitude 52.5 and
                    // longitude 13.4 the final URI is
                    // geo:52.500000,13.400000?q=52.500000,13.400000.
                    Locale locale = Locale.ENGLISH;
                    String geoUri = String.format(locale, "geo:%f,%f", latitude, longitude);
                    latitude = loc.getLatitude();
                    longitude = loc.getLongitude();
                    Object[] args = new Object[] {latitude, longitude};
                    String queryFormat = "?q=%f,%f";
                    String query = String.format(locale, queryFormat, args);
                    StringBuilder uriBuilder = StringUtils.newBuilder(geoUri);
                    uriBuilder = uriBuilder.append(query);
                    String uri = uriBuilder.toString();
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));

                    try {
                        baseActivity.startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException e) {

                        // When no installed app handles the geo URI, an error dialog is shown
                        // instead of the map.
                        int messageId = StringResourceIds.error_no_map_app;

                        DialogUtils.showMessage(baseActivity, messageId);

                        return;
                    }
                }
                return;

            case 8:
                // This branch takes its result from the clicked view, and uses the instance only
                // to reach the MainView.
                if (!(view instanceof SearchResultView)) {
                    return;
                }

                SearchResultView searchResultView = (SearchResultView) view;
                Object data = searchResultView.getData();
                SearchTextWatcher searchTextWatcher = (SearchTextWatcher)instance;
                MainView mainView = (MainView) searchTextWatcher.target;

                ChatListAdapter2 chatLoader = mainView.chatLoader;
                if (data != null) {
                    SearchResultView selectedView = chatLoader.selectedView;
                    // The stored selection changes only when the clicked data differs from that of
                    // the currently selected view, and the list is redrawn only when highlighting
                    // is enabled.
                    if (selectedView == null || !data.equals(selectedView.getData())) {
                        chatLoader.selectedItem = data;
                        boolean highlightEnabled = chatLoader.highlightEnabled;
                        if (highlightEnabled) {
                            chatLoader.notifyDataSetChanged();
                        }
                    }
                }

                // A chat result opens with an empty search text and message id -1, while a message
                // result passes the current search text and its own message id.
                if (data instanceof Chat) {
                    Chat chat = (Chat) data;
                    long chatId = chat.getId();
                    ((MainView) searchTextWatcher.target).activityContext.openChat(chatId, true, false, "", -1L);
                } else if (data instanceof MessageData) {
                    MessageData messageData = (MessageData) data;
                    Chat messageChat = null;
                    try {
                        messageChat = messageData.getChat();
                    } catch (AccountException ignored) { }
                    if (messageChat != null) {
                        MainView targetView = (MainView) searchTextWatcher.target;
                        String searchText = targetView.searchText;

                        long chatId = messageChat.getId();

                        long messageId = messageData.getId();

                        targetView.activityContext.openChat(chatId, true, false, searchText, messageId);
                    }
                }

                return;

            case 9:
                StatusType statusType = (StatusType)instance;
                // The chosen status and the shown flag are stored in static fields before
                // statusPopup is dismissed, and statusPopup must be non-null here.
                PanelPopup.selectedStatus = statusType;
                PanelPopup.statusPanelShown = true;
                PanelPopup.statusPopup.dismiss();
                return;


            case 10:

                // Copies the toggle's state into toggleOn and enables both pickers exactly when it
                // is on; a null picker is skipped.
                boolean checked = DurationPickerPopup.toggle.on;
                DurationPickerPopup.toggleOn = checked;

                NumberPicker picker = DurationPickerPopup.startPicker;
                if (picker != null) {
                    boolean startEnabled = DurationPickerPopup.toggleOn;
                    picker.setEnabled(startEnabled);
                }

                picker = DurationPickerPopup.endPicker;
                if (picker != null) {
                    boolean endEnabled = DurationPickerPopup.toggleOn;
                    picker.setEnabled(endEnabled);
                }

                return;

            case 11:
                PopupPanel popupPanel = (PopupPanel)this.instance;

                boolean active = popupPanel.active;
                // An inactive panel ignores the click, and an active one has dismissed reset to
                // false before it is dismissed.
                if (active) {
                    popupPanel.dismissed = false;
                    popupPanel.dismiss();
                }

                return;

            case 12:
                GuestAccessPanel guestAccessPanel =(GuestAccessPanel) this.instance;
                // Dismisses the guest panel on every click, with no checks.
                guestAccessPanel.dismiss();
                return;
            default:

                // Any id outside 1 to 12 ends here, and it acts only when the clicked view is an
                // IdentityProviderBaseView; otherwise the click does nothing.
                if (view instanceof IdentityProviderBaseView) {
                    IdentityProviderBaseView providerView = (IdentityProviderBaseView)view;
                    ProgressPanel progressPanel =(ProgressPanel) instance;
                    // Records the clicked provider and marks the panel visible before dismissing
                    // it.
                    progressPanel.progressCircle = providerView.getIdentityProvider();
                    progressPanel.visible = true;
                    progressPanel.dismiss();
                }

                return;
        }
    }
}
