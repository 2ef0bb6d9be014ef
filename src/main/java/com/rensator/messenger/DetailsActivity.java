/*
 * Shows a list of users tied to one stored message, in one of three modes read from the launch or
 * saved extras. Mode 3 lists the users in the message's like payload. Modes 1 and 2 hand the
 * message to a ChatLoadTask on a new thread. onCreate reads the message id, mode and scroll state,
 * builds a header label with a width-capped list under it, subscribes to message status events and
 * then calls loadMessageUsers. showUsers fills the adapter, restores a pending scroll position
 * once and puts a count in the label, and onSaveInstanceState writes the same keys back for
 * recreation.
 */
package com.rensator.messenger;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.MessagePayload;
import com.rensator.android.library.model.MessagePayloadUser;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.CustomListView;
import com.rensator.messenger.components.CustomTextView;

import app.chat.ui.UserListAdapter;
import app.emoji.MessageBus;
import app.store.DatabaseManager;
import app.text.TextUtil;
import t1.BaseActivity;
import app.ui.ChatLoadTask;
import app.ui.ColorResources;
import app.ui.DetailsClickListener;
import app.ui.DimenIds;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import app.ui.UiActionTask;

import enums.EnumUtils;

import theme.ThemeColor;

import types.PayloadType;

import errors.AccountException;

import colors.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailsActivity extends BaseActivity implements MessageStatusMessage.MessageStatusListener{

    /**
     * Sentinel for "no usable mode"; onCreate closes the activity while mode still equals it.
     */
    public static final int NO_MODE = 0;

    /**
     * Values 1, 2 and 3 pick the header title and decide how users are loaded; it survives
     * recreation through onSaveInstanceState.
     */
    public int mode = NO_MODE;

    /**
     * Left at -1 when the extras lack the key, and loadMessageUsers then does nothing.
     */
    public long messageId;
    public UserListAdapter adapter;
    public CustomListView listView;
    public CustomTextView labelView;

    /**
     * Row to scroll to once users arrive, or -1 for none; showUsers clears it after use so later
     * refills keep the user's scroll.
     */
    public int listPosition;
    /**
     * Pixel offset of that row from the list top, used together with listPosition.
     */
    public int listOffset;

    @Override
    public final int getThemeColorIndex(){
        return ColorUtils.getThemeColor(ThemeColor.MAIN);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_details);
        final BaseBundle bundle = getSavedExtras();
        // A missing id defaults to -1, the value loadMessageUsers checks for.
        messageId = bundle.getLong(getResources().getString(ResourceKeys.key_message_id), -1L);

        listPosition = bundle.getInt(getResources().getString(ResourceKeys.key_list_position), -1);
        listOffset = bundle.getInt(getResources().getString(ResourceKeys.key_list_offset), 0);

        // This local shadows the field. A stored -1 means the key was absent and leaves this.mode
        // at NO_MODE.
        final int mode = bundle.getInt(getResources().getString(ResourceKeys.key_mode), -1);
        if(mode != -1){
            try{
                // The stored int is used as an index into EnumUtils.values(3), the counterpart of
                // EnumUtils.ordinal in onSaveInstanceState; an out-of-range index is swallowed and
                // leaves NO_MODE.
                this.mode = EnumUtils.values(3)[mode];
            } catch(IndexOutOfBoundsException ignore){
            }
        }
        // With no mode there is nothing to show, so the activity closes; the return stops any view
        // setup from running on a finishing activity.
        if(this.mode == NO_MODE){
            finish();
            return;
        }

        final RelativeLayout detailsLayout = (RelativeLayout) findViewById(IdRes.details_layout);
        detailsLayout.setBackgroundColor(TextUtil.getColorCompat(getResources(), ColorResources.activity_background));

        final ImageView backButton = (ImageView) findViewById(IdRes.details_back_button);
        ColorUtils.applyThemeColor(backButton, ThemeColor.MAIN, ThemeColor.MAIN_ACTIVE);
        backButton.setOnClickListener(new DetailsClickListener(this, 0));

        labelView = (CustomTextView) findViewById(IdRes.details_activity_label);
        labelView.setBackgroundColor(ColorUtils.getThemeColor(ThemeColor.MAIN));

        // Initial title per mode; showUsers later replaces it with a count for modes 1 and 3.
        if(this.mode == 1){
            labelView.setText(StringResourceIds.details_title_primary);
        } else
        if(this.mode == 2){
            labelView.setText(StringResourceIds.details_title_secondary);
        } else
        if(this.mode == 3){
            labelView.setText(StringResourceIds.details_title_likes);
        }

        detailsLayout.setBackgroundColor(TextUtil.getColorCompat(getResources(), ColorResources.list_background));

        final int windowWidth = getResources().getDisplayMetrics().widthPixels;

        final int maxListWidthPx = getResources().getDimensionPixelSize(DimenIds.list_max_width);
        // Caps the list width, e.g. a 1440 px wide screen with a 600 px maximum gives a 600 px
        // list centred below; a 480 px screen gives 480 px.
        final int listWidthPx = Math.min(maxListWidthPx, windowWidth);

        adapter = new UserListAdapter(this);
        adapter.searchMode = 3;
        if(adapter.showPlaceholder){
            adapter.notifyDataSetChanged();
        }
        // Only modes 1 and 2 load in the background, so only they put the adapter into its loading
        // state before results arrive.
        if(this.mode == 1 || this.mode == 2){
            adapter.startLoading(true);
        }
        adapter.itemClickListener = new DetailsClickListener(this, 1);

        listView = new CustomListView(this);
        listView.setBackgroundColor(TextUtil.getColorCompat(getResources(), ColorResources.activity_background));
        listView.setHorizontalFadingEdgeEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setOverScrollMode(CustomListView.OVER_SCROLL_NEVER);
        listView.setCacheColorHint(TextUtil.getColorCompat(getResources(), ColorResources.list_background));
        listView.setAdapter(adapter);

        // A generated id lets the list take part in RelativeLayout rules.
        listView.setId(View.generateViewId());
        detailsLayout.addView(listView);
        // Layout params exist only after addView, so they are fetched here and edited in place.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();

        params.width = listWidthPx;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Together with ALIGN_PARENT_BOTTOM this fills the space between the header label and the
        // bottom edge.
        params.addRule(RelativeLayout.BELOW, labelView.getId());

        // Undone in onDestroy; onEvent is the callback for these messages.
        MessageBus.getInstance().addListener(this, MessageStatusMessage.getType());

        // Called last because showUsers returns early while adapter is still null.
        loadMessageUsers();
    }

    @Override
    public final void onDestroy(){
        MessageBus.getInstance().removeListener(this, MessageStatusMessage.getType());
        super.onDestroy();
    }

    /**
     * Finds users for messageId according to mode, either directly from the like payload or by
     * starting a ChatLoadTask thread.
     */
    public final void loadMessageUsers(){
        if(messageId == -1L) return;
        final DatabaseManager databaseManager = DatabaseManager.getInstance();

        final MessageData messageData = databaseManager.getMessageData(messageId);
        // An id that is not in the database leaves the list untouched.
        if(messageData == null) return;

        // Likes come from the message payload; the other modes load their users in the background.
        if(mode == 3){
            // Users whose getUser throws AccountException are skipped, so the list can be shorter
            // than the payload.
            final List<UserInfo> userInfos = new ArrayList<>();
            final MessagePayload payload = messageData.getMessagePayload(PayloadType.MESSAGE_LIKED);
            if(payload != null){
                for(final MessagePayloadUser payloadUser : payload.getMessagePayloadUsers()){
                    try{
                        userInfos.add(payloadUser.getUser());
                    } catch(AccountException ignore){
                    }
                }
            }
            // With no likes showUsers is not called, so the label keeps its initial title.
            if(!userInfos.isEmpty()){
                showUsers(userInfos);
            }
        } else
        if(mode == 1){
            (new Thread(new ChatLoadTask(this, messageData, 0))).start();
        } else
        if(mode == 2){
            (new Thread(new ChatLoadTask(this, messageData, 1))).start();
        }
    }

    @Override
    public void onEvent(MessageStatusMessage event){
        final MessageData messageData = event.getMessageData();
        if(messageData == null) return;
        final MessageStatusMessage.EventType eventType = event.getEventType();
        // Only UPDATED events for the message on screen react; the UiActionTask is posted to the
        // UI thread.
        if(messageData.getId() == messageId) {
            if (eventType == MessageStatusMessage.EventType.UPDATED) {
                runOnUiThread(new UiActionTask(this, 13));
            }
        }
    }

    /**
     * Replaces the adapter rows with the given users, skips null entries, applies any pending
     * scroll, then writes a count into the label for modes 1 and 3.
     */
    public final void showUsers(final List<UserInfo> userInfos){
        if(adapter == null) return;

        // Clearing first means a repeated call replaces the rows instead of appending a second
        // copy.
        if(!adapter.isEmpty()) adapter.reset(true);

        if(listView != null){
            for(final UserInfo userInfo : userInfos){
                if(userInfo == null) continue;

                adapter.addContact(userInfo);
            }
            // Scrolling happens after the rows are added so the target position exists.
            if(listView != null && listPosition != -1){
                listView.scrollToPositionFromTop(listPosition, listOffset);
                listPosition = -1;
                listOffset = 0;
            }
        }

        if(labelView != null){
            if(mode == 3){
                // Exactly one user takes the singular string; any other size, zero included, takes
                // the plural, e.g. 3 gives prefix + " 3 " + likes_count_users.
                if(userInfos.size() == 1){
                    labelView.setText(getResources().getString(StringResourceIds.likes_count_prefix) +
                            " 1 " + getResources().getString(StringResourceIds.likes_count_user));
                } else {
                    labelView.setText(getResources().getString(StringResourceIds.likes_count_prefix) +
                            " " + userInfos.size() + " " + getResources().getString(StringResourceIds.likes_count_users));
                }
            } else
            if(mode == 1){
                if(userInfos.size() == 1){
                    labelView.setText(getResources().getString(StringResourceIds.details_title_primary) +
                            " 1 " + getResources().getString(StringResourceIds.primary_count_user));
                } else {
                    labelView.setText(getResources().getString(StringResourceIds.details_title_primary) +
                            " " + userInfos.size() + " " + getResources().getString(StringResourceIds.primary_count_users));
                }
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        // The mode is stored as EnumUtils.ordinal and read back through EnumUtils.values(3) in
        // onCreate.
        if(mode != NO_MODE) savedInstanceState.putInt(getResources().getString(ResourceKeys.key_mode), EnumUtils.ordinal(mode));
        savedInstanceState.putLong(getResources().getString(ResourceKeys.key_message_id), messageId);
        if(listView != null){
            // First visible row plus its child's top make the listPosition/listOffset pair
            // onCreate restores; with no child the offset key is not written and reads back as 0.
            savedInstanceState.putInt(getResources().getString(ResourceKeys.key_list_position), listView.getFirstVisiblePosition());
            final View view = listView.getChildAt(0);
            if(view != null){
                savedInstanceState.putInt(getResources().getString(ResourceKeys.key_list_offset), view.getTop());
            }
        }
    }
}
