/*
 * A Runnable that applies an account change to a MainView; the action code picks one of three
 * paths. Action 0 only flags a refresh in Preferences. Action 1 re-applies the account's features
 * to the buttons, panes, chat list and right-pane width. Any other value shows a message and
 * refreshes the action bar and list. holder supplies the view, and for action 1 also the account
 * handed to the chat loader.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.components.MainView;

import app.dialog.DialogUtils;
import app.media.MediaUtils;
import prefs.Preferences;

public final class MainViewUpdater implements Runnable {

    /**
     * 0, 1 or any other value; the switch in run picks the path.
     */
    public final int action;
    public final AccountUpdateTask holder;

    public MainViewUpdater(final AccountUpdateTask holder, final int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public void run() {
        MainView view;
        switch (action) {
            case 0 : {
                view = holder.view;
                // Only stores a needs-refresh flag through Preferences; no view is changed.
                Preferences.setNeedsRefresh(view.activityContext, true);
                break;
            }
            case 1 : {
                view = holder.view;
                view.updateAddButton();

                MainView mainView = view;
                // The coworkers and privates buttons show only when the account can use
                // coworkers.
                if(mainView.coworkersButton != null && mainView.privatesButton != null) {
                    if (!mainView.accountFeatures.canUseCoworkers()) {
                        mainView.coworkersButton.setVisibility(View.GONE);
                        mainView.privatesButton.setVisibility(View.GONE);

                        // Leave the coworkers or privates pane when those buttons are hidden
                        if (mainView.selectedLeftPane == 1
                                || mainView.selectedLeftPane == 3) {
                            mainView.selectLeftPane(0, true);
                        }
                    } else {
                        mainView.coworkersButton.setVisibility(View.VISIBLE);
                        mainView.privatesButton.setVisibility(View.VISIBLE);
                    }
                }
                // The chat loader gets the holder's account so that later loads use it.
                if(mainView.chatLoader != null) {
                    mainView.chatLoader.account = holder.account;
                }

                // When leftPaneType is 3, search field focus is dropped before the list is shown.
                if(mainView.leftPaneType == 3) {
                    mainView.setSearchFieldFocused(false);
                }

                // Type 2 shows attachments; every other type shows chats.
                if(mainView.leftPaneType == 2) {
                    mainView.showAttachments();
                } else {
                    mainView.showChats();

                    // Opens the first chat automatically only when the list has chats, none is
                    // selected (selectedChatId is -1), and the screen is both landscape and large.
                    if (mainView.chatListAdapter != null && !mainView.chatListAdapter.isEmpty() && mainView.selectedChatId == -1) {
                        if (MediaUtils.isLandscape(mainView.activityContext) && MediaUtils.isLargeScreen(mainView.activityContext)) {
                            Chat currentChat = mainView.chatListAdapter.getFirstChat();
                            if (currentChat != null) {
                                mainView.chatListAdapter.setHighlightedChat(currentChat);
                                mainView.activityContext.openChat(currentChat.getId(), false, false, null, -1L);
                            }
                        }
                    }
                }
                boolean updateScrollPosition = true;
                mainView.updateListVisibility(updateScrollPosition);

                Account currentAccount = mainView.currentAccount;
                boolean hasCompany = false;
                if(currentAccount != null) {
                    hasCompany = currentAccount.getCompanyActive();
                }
                final View rightPaneLayout = mainView.rightPaneLayout;
                boolean rightPaneWidthCollapsed = false;
                if(rightPaneLayout != null) {
                    ViewGroup.LayoutParams params = rightPaneLayout.getLayoutParams();
                    if(params != null) {
                        // The right pane counts as collapsed when its width is MATCH_PARENT.
                        rightPaneWidthCollapsed = params.width == ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                }
                // With no company and no collapse, the view is expanded (true). With a company and
                // a collapsed pane, it passes false unless leftPaneType is 2. The other two
                // combinations change nothing. For example, a company account with a MATCH_PARENT
                // pane showing chats calls applyViewExpanded(false).
                if(hasCompany || rightPaneWidthCollapsed) {
                    if(hasCompany) {
                        if(rightPaneWidthCollapsed) {
                            if(mainView.leftPaneType != 2) {
                                MainView.applyViewExpanded(mainView, false);
                            }
                        }
                    }
                } else {
                    MainView.applyViewExpanded(mainView, true);
                }
                break;
            }
            // The message is shown only if the view has an activity context; the action bar then
            // receives the view's current account.
            default: {
                if(holder.view.activityContext != null) {
                    DialogUtils.showMessage(holder.view.activityContext, StringResourceIds.hash_607dfa036bf9baea6ed43d8e6dbf9d93);
                }

                view = holder.view;
                if(view.actionBar != null) {
                    view.actionBar.setCurrentAccount(view.currentAccount);
                }

                view = holder.view;
                // The list is refreshed only when a chat list adapter exists, using the same pane
                // rules as action 1 but without opening a chat automatically.
                if(view.chatListAdapter != null) {

                    view = holder.view;
                    if(view.leftPaneType == 3) {
                        view.setSearchFieldFocused(false);
                    }

                    if(view.leftPaneType == 2) {
                        view.showAttachments();
                    } else {
                        view.showChats();
                    }
                }
                break;
            }
        }
    }
}
