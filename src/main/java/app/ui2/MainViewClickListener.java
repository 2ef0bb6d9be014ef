/*
 * Click listener for MainView controls, where the action code fixed at construction picks the
 * behaviour. Actions 8, 9, 10, 0 and 1 select left panes 0, 1, 2, 4 and 5, and any other unlisted
 * code selects pane 3. The remaining actions toggle the attachment list between grid and list,
 * open a new chat, show two lazily built popup panels, focus the search field, or start an invite
 * chosen by the selected pane. State is read from and written into the MainView's public fields.
 */
package app.ui2;

import android.view.Gravity;
import android.view.View;

import com.rensator.messenger.components.MainView;

import popup.DismissListener;
import app.model.ItemKind;
import app.ui.DrawableIds;
import app.ui.ViewMode;
import app.media.MediaUtils;

import java.util.ArrayList;
import java.util.Collections;

public final class MainViewClickListener implements View.OnClickListener
{
    public final int action;
    public final MainView mainView;

    public MainViewClickListener(final MainView mainView, final int action)
    {
        this.action = action;
        this.mainView = mainView;
    }

    @Override
    public final void onClick(final View v)
    {
        switch (action)
        {
            case 0:
                mainView.selectLeftPane(4, true);
                break;
            case 1:
                mainView.selectLeftPane(5, true);
                break;
            case 2:
                    // Toggles only between GRID and LIST, and any other mode is left unchanged.
                    // The view type is mirrored into mainView.viewType, and the toggle icon shows
                    // the mode a further tap would switch to.
                    if(mainView.attachmentList != null)
                    {
                        final ViewMode type = mainView.attachmentList.getViewType();
                        if(type == ViewMode.GRID)
                        {
                            mainView.attachmentList.setViewType(ViewMode.LIST);
                            mainView.viewType = ViewMode.LIST;
                            mainView.viewToggleImage.setImageResource(DrawableIds.icon_view_grid);
                        }
                        else if(mainView.attachmentList.getViewType() == ViewMode.LIST)
                        {
                            mainView.attachmentList.setViewType(ViewMode.GRID);
                            mainView.viewType = ViewMode.GRID;
                            mainView.viewToggleImage.setImageResource(DrawableIds.icon_view_list);
                        }
                    }
                break;
            case 3:
                    if(mainView.activityContext != null)
                    {
                        mainView.activityContext.openNewChat();
                    }
                    // The add-button indicator is hidden the first time this runs while it is
                    // visible. The preference is written as false so the indicator stays off on
                    // later launches.
                    if(mainView.newButtonIndicator != null && mainView.newButtonIndicator.getVisibility() == View.VISIBLE)
                    {
                        mainView.newButtonIndicator.setVisibility(View.GONE);
                        mainView.newButtonIndicator.setActive(false);
                        mainView.preferences.putBoolean(".show_add_button_indicator", false);
                    }
                    // Search focus is cleared after opening a new chat, whether or not an activity
                    // context was present.
                    mainView.setSearchFieldFocused(false);
                break;
            case 4:
                    // The first panel is offered only when the current account has its company
                    // flag active; otherwise the click does nothing.
                    if(mainView.currentAccount != null && mainView.currentAccount.getCompanyActive())
                    {
                        if(mainView.primaryAdapter == null)
                        {
                            mainView.primaryAdapter = new PanelPopup(mainView.activityContext);
                            // The popup is built once and kept on MainView. Dismiss code 2 marks
                            // this panel, and the popup is added to the activity's popupWindows
                            // list.
                            mainView.primaryAdapter.setOnDismissListener(new DismissListener(this, 2));
                            if(mainView.primaryAdapter != null)
                            {
                                mainView.activityContext.popupWindows.add(mainView.primaryAdapter);
                            }
                        }
                        if(mainView.mainLayout != null)
                        {
                            // The popup is placed at the top-left corner, pushed down by the
                            // status bar height so it starts below the status bar.
                            mainView.primaryAdapter.showAtLocation(mainView.mainLayout, Gravity.TOP | Gravity.LEFT, 0, MediaUtils.getStatusBarHeight(mainView.activityContext));
                        }
                    }
                break;
            case 5:
                    if(mainView.secondaryAdapter == null)
                    {
                        // The chat type list is filled only while empty: it takes every ItemKind
                        // except CHANNEL and NOTIFICATION, and later clicks reuse it unchanged.
                        if(mainView.availableChatTypes == null)
                        {
                            mainView.availableChatTypes = new ArrayList<>();
                        }
                        if(mainView.availableChatTypes.isEmpty())
                        {
                            Collections.addAll(mainView.availableChatTypes, ItemKind.values());
                            mainView.availableChatTypes.remove(ItemKind.CHANNEL);
                            mainView.availableChatTypes.remove(ItemKind.NOTIFICATION);
                        }
                        mainView.secondaryAdapter = new PanelPopup(mainView.activityContext, mainView.availableChatTypes);
                        // Like the first panel, this popup is built once and registered with the
                        // activity, but it uses dismiss code 3.
                        mainView.secondaryAdapter.setOnDismissListener(new DismissListener(this, 3));
                        if(mainView.secondaryAdapter != null)
                        {
                            mainView.activityContext.popupWindows.add(mainView.secondaryAdapter);
                        }
                    }
                    if(mainView.mainLayout != null)
                    {
                        mainView.secondaryAdapter.showAtLocation(mainView.mainLayout, Gravity.TOP | Gravity.LEFT, 0, MediaUtils.getStatusBarHeight(mainView.activityContext));
                    }
                break;
            case 6:
                    // Search focus is requested unless the left pane type is 3, and the chat view
                    // is refreshed only when focus was requested.
                    final boolean enabled = mainView.leftPaneType != 3;
                    mainView.setSearchFieldFocused(enabled);
                    if(mainView.activityContext != null && enabled)
                    {
                        mainView.activityContext.refreshChatView();
                    }
                break;
            case 7:
                    // Panes 1 to 3 open an invite with the matching number, pane 4 opens the
                    // attachment picker with 23, and any other pane opens a new chat.
                    if(mainView.selectedLeftPane == 3)
                    {
                        mainView.activityContext.openInvite(3);
                    }
                    else if(mainView.selectedLeftPane == 2)
                    {
                        mainView.activityContext.openInvite(2);
                    }
                    else if(mainView.selectedLeftPane == 1)
                    {
                        mainView.activityContext.openInvite(1);
                    }
                    else if(mainView.selectedLeftPane == 4)
                    {
                        mainView.activityContext.openAttachmentPicker(23);
                    }
                    else
                    {
                        mainView.activityContext.openNewChat();
                    }
                break;
            case 8:
                mainView.selectLeftPane(0, true);
                break;
            case 9:
                mainView.selectLeftPane(1, true);
                break;
            case 10:
                mainView.selectLeftPane(2, true);
                break;
            default:
                mainView.selectLeftPane(3, true);
                break;
        }
    }
}
