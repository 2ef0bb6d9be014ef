/*
 * Turns a spinner selection into a change of one display setting on the main view: the chat status
 * filter, the attachment media type, one of three sort-order menus, or attachment grouping by
 * period. Each branch maps the chosen item's text back to a value by comparing it with localized
 * string resources, so the spinner must be filled from those same resources. A branch acts only
 * when the text matched and the value differs from the one the main view already holds. It then
 * writes that value into the main view and pushes it into the chat list adapter or the attachment
 * list when that pane is active. The listener keeps no state of its own beyond which spinner it
 * serves.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;

import app.model.SortOrder;
import app.ui.MediaFilterType;
import app.ui.RetentionPeriod;
import enums.EnumUtils;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.MainView;

public final class FilterSpinnerListener implements AdapterView.OnItemSelectedListener {

    /**
     * Chooses the branch in onItemSelected: 0 is the chat filter, 1 the media type, 2 to 4 the
     * sort menus, and any other value the grouping period.
     */
    public final int filterType;
    public final MainView mainView;

    public FilterSpinnerListener(MainView mainView, int filterType) {
        this.filterType = filterType;
        this.mainView = mainView;
    }

    /**
     * The chosen item's text, not its position, picks the value, so reordering spinner entries
     * needs no change here, but renaming a string resource does.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        switch (this.filterType) {
            case 0:
                // A null item leaves every setting unchanged.
                Object itemObject = parent.getItemAtPosition(pos);
                if (itemObject != null) {
                    String filter = itemObject.toString();
                    // 0 means no match; the codes run from 1 for the 'all' text up to 8 for
                    // chat_list_filter_7, so for example chat_list_filter_3 gives 4.
                    int chatFilter = 0;
                    if (filter.equals(this.mainView.getResources().getString(StringResourceIds.messenger_view_attachments_type_all))) {
                        chatFilter = 1;
                    } else if (filter.equals(this.mainView.getResources().getString(StringResourceIds.chat_list_filter_1))) {
                        chatFilter = 2;
                    } else if (filter.equals(this.mainView.getResources().getString(StringResourceIds.chat_list_filter_2))) {
                        chatFilter = 3;
                    } else if (filter.equals(this.mainView.getResources().getString(StringResourceIds.chat_list_filter_3))) {
                        chatFilter = 4;
                    } else if (filter.equals(this.mainView.getResources().getString(StringResourceIds.chat_list_filter_4))) {
                        chatFilter = 5;
                    } else if (filter.equals(this.mainView.getResources().getString(StringResourceIds.chat_list_filter_5))) {
                        chatFilter = 6;
                    } else if (filter.equals(this.mainView.getResources().getString(StringResourceIds.chat_list_filter_6))) {
                        chatFilter = 7;
                    } else if (filter.equals(this.mainView.getResources().getString(StringResourceIds.chat_list_filter_7))) {
                        chatFilter = 8;
                    }
                    // Reselecting the current filter, or a text that matched nothing, is ignored,
                    // so neither the preference nor the adapter is touched.
                    if (chatFilter != 0 && chatFilter != this.mainView.chatFilter) {
                        this.mainView.chatFilter = chatFilter;
                        // Written to preferences under the ".chat_list_filter" key before the pane
                        // check, so it is stored even when no chat list is showing.
                        mainView.preferences.putIntSetting(EnumUtils.ordinal(this.mainView.chatFilter), ".chat_list_filter");

                        // The adapter is only updated when the left pane type is 1 and the adapter
                        // exists; otherwise only the field and the preference change.
                        if (this.mainView.leftPaneType == 1) {
                            if (this.mainView.chatListAdapter != null) {
                                this.mainView.chatListAdapter.setStatusFilter(this.mainView.chatFilter);
                                // For selected left panes 1, 2 and 3, an empty filtered list while
                                // not all chats are loaded triggers a server load, so the list is
                                // not left empty while the server may hold more chats.
                                if ((this.mainView.selectedLeftPane == 3 || this.mainView.selectedLeftPane == 2 || this.mainView.selectedLeftPane == 1) && !this.mainView.chatListAdapter.hasChats() && !mainView.allChatsLoaded) {
                                    mainView.loadChatsFromServer(false);
                                }
                                this.mainView.updateListVisibility(true);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            // Media type menu for the attachment pane.
            case 1:
                Object itemString = parent.getItemAtPosition(pos);
                if (itemString != null) {
                    String filter = itemString.toString();
                    // This local shadows the field of the same name, which still holds the branch
                    // number; it stays null when the text matches none of the eight media strings,
                    // ending the branch.
                    MediaFilterType filterType = null;
                    if (filter.equals(this.mainView.getResources().getString(StringResourceIds.messenger_view_attachments_type_all))) {
                        filterType = MediaFilterType.ALL;
                    } else if (filter.equals(this.mainView.getResources().getString(StringResourceIds.messenger_view_attachments_type_images))) {
                        filterType = MediaFilterType.IMAGES;
                    } else if (filter.equals(this.mainView.getResources().getString(StringResourceIds.messenger_view_attachments_type_videos))) {
                        filterType = MediaFilterType.VIDEOS;
                    } else if (filter.equals(this.mainView.getResources().getString(StringResourceIds.messenger_view_attachments_type_audio))) {
                        filterType = MediaFilterType.AUDIO;
                    } else if (filter.equals(this.mainView.getResources().getString(StringResourceIds.messenger_view_attachments_type_documents))) {
                        filterType = MediaFilterType.DOCUMENTS;
                    } else if (filter.equals(this.mainView.getResources().getString(StringResourceIds.messenger_view_attachments_type_pdf))) {
                        filterType = MediaFilterType.PDF;
                    } else if (filter.equals(this.mainView.getResources().getString(StringResourceIds.messenger_view_attachments_type_spreadsheets))) {
                        filterType = MediaFilterType.SPREADSHEETS;
                    } else if (filter.equals(this.mainView.getResources().getString(StringResourceIds.messenger_view_attachments_type_text))) {
                        filterType = MediaFilterType.TEXT;
                    }
                    // The main view's media type is stored whatever pane is active; the attachment
                    // list is only updated when the left pane type is 2 and the list exists.
                    if (filterType != null && filterType != this.mainView.filterType) {
                        this.mainView.filterType = filterType;
                        if (this.mainView.leftPaneType == 2 && this.mainView.attachmentList != null) {
                            this.mainView.attachmentList.setFilterType(this.mainView.filterType);
                            this.mainView.updateListVisibility(true);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 2:
                Object selectedItem = parent.getItemAtPosition(pos);
                if (selectedItem != null) {
                    String string = selectedItem.toString();
                    // This menu offers all four orders: recent first, recent last, name ascending
                    // and name descending.
                    SortOrder selectedSortOrder = null;
                    if (string.equals(this.mainView.activityContext.getResources().getString(StringResourceIds.group_contact_sort_recent_desc))) {
                        selectedSortOrder = SortOrder.DATE_DESCENDING;
                    } else {
                        if (string.equals(this.mainView.activityContext.getResources().getString(StringResourceIds.group_contact_sort_recent_asc))) {
                            selectedSortOrder = SortOrder.DATE_ASCENDING;
                        } else if (string.equals(this.mainView.activityContext.getResources().getString(StringResourceIds.group_contact_sort_alphabetical_asc))) {
                            selectedSortOrder = SortOrder.NAME_ASCENDING;
                        } else if (string.equals(this.mainView.activityContext.getResources().getString(StringResourceIds.group_contact_sort_alphabetical_desc))) {
                            selectedSortOrder = SortOrder.NAME_DESCENDING;
                        }
                    }
                    if (selectedSortOrder != null && selectedSortOrder != this.mainView.sortOrder) {
                        // Unlike the filters, the order is stored only when the left pane type is
                        // 1, the selected pane is 0 or 4 and the adapter exists; otherwise the
                        // selection is dropped and the main view keeps its old order.
                        if (this.mainView.leftPaneType == 1 && ((this.mainView.selectedLeftPane == 0 || this.mainView.selectedLeftPane == 4) && this.mainView.chatListAdapter != null)) {
                            this.mainView.sortOrder = selectedSortOrder;
                            this.mainView.chatListAdapter.setSortOrder(this.mainView.sortOrder);
                            this.mainView.updateListVisibility(true);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 3:
                // Name-only sort menu, reusing the alphabetical strings of the four-order menu.
                selectedItem = parent.getItemAtPosition(pos);
                if (selectedItem != null) {
                    String string = selectedItem.toString();
                    SortOrder selectedSortOrder = null;
                    if (string.equals(this.mainView.activityContext.getResources().getString(StringResourceIds.group_contact_sort_alphabetical_asc))) {
                        selectedSortOrder = SortOrder.NAME_ASCENDING;
                    } else if (string.equals(this.mainView.activityContext.getResources().getString(StringResourceIds.group_contact_sort_alphabetical_desc))) {
                        selectedSortOrder = SortOrder.NAME_DESCENDING;
                    }
                    if (selectedSortOrder != null && selectedSortOrder != this.mainView.sortOrder) {
                        // Applies to selected panes 1 to 3 and refreshes with showChats instead of
                        // updateListVisibility; as in the previous branch, the order is kept only
                        // when the pane condition holds.
                        if (this.mainView.leftPaneType == 1 && ((this.mainView.selectedLeftPane == 1 || this.mainView.selectedLeftPane == 2 || this.mainView.selectedLeftPane == 3) && this.mainView.chatListAdapter != null)) {
                            this.mainView.sortOrder = selectedSortOrder;
                            this.mainView.chatListAdapter.setSortOrder(this.mainView.sortOrder);
                            this.mainView.showChats();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 4:
                selectedItem = parent.getItemAtPosition(pos);
                if (selectedItem != null) {
                    String string = selectedItem.toString();
                    // Only the two date orders are offered here, and they apply only to the
                    // attachment pane (left pane type 2, selected pane 5).
                    SortOrder selectedSortOrder = null;
                    if (string.equals(this.mainView.activityContext.getResources().getString(StringResourceIds.group_contact_sort_recent_desc))) {
                        selectedSortOrder = SortOrder.DATE_DESCENDING;
                    } else if (string.equals(this.mainView.activityContext.getResources().getString(StringResourceIds.group_contact_sort_recent_asc))) {
                        selectedSortOrder = SortOrder.DATE_ASCENDING;
                    }
                    if (selectedSortOrder != null && selectedSortOrder != this.mainView.sortOrder) {
                        if (this.mainView.leftPaneType == 2 && this.mainView.selectedLeftPane == 5 && this.mainView.attachmentList != null) {
                            this.mainView.sortOrder = selectedSortOrder;
                            this.mainView.attachmentList.setSortType(this.mainView.sortOrder);
                            if (this.mainView.sortOrder == SortOrder.DATE_DESCENDING || this.mainView.sortOrder == SortOrder.DATE_ASCENDING) {
                                this.mainView.groupSpinner.setVisibility(View.VISIBLE);
                            } else {
                                this.mainView.groupSpinner.setVisibility(View.INVISIBLE);
                            }
                            this.mainView.updateListVisibility(true);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                Object object = parent.getItemAtPosition(pos);
                if (object != null) {
                    String string = object.toString();

                    // Maps the grouping text to a period from none to year; any other text leaves
                    // it null and nothing changes.
                    RetentionPeriod selectedRetentionPeriod = null;
                    if (string.equals(this.mainView.activityContext.getResources().getString(StringResourceIds.filter_media_group_none))) {
                        selectedRetentionPeriod = RetentionPeriod.NONE;
                    } else if (string.equals(this.mainView.activityContext.getResources().getString(StringResourceIds.filter_media_group_day))) {
                        selectedRetentionPeriod = RetentionPeriod.DAY;
                    } else if (string.equals(this.mainView.activityContext.getResources().getString(StringResourceIds.filter_media_group_week))) {
                        selectedRetentionPeriod = RetentionPeriod.WEEK;
                    } else if (string.equals(this.mainView.activityContext.getResources().getString(StringResourceIds.filter_media_group_month))) {
                        selectedRetentionPeriod = RetentionPeriod.MONTH;
                    } else if (string.equals(this.mainView.activityContext.getResources().getString(StringResourceIds.filter_media_group_year))) {
                        selectedRetentionPeriod = RetentionPeriod.YEAR;
                    }
                    // groupType is saved even when the attachment list is absent; unlike the other
                    // branches, no updateListVisibility call follows the list update.
                    if (selectedRetentionPeriod != null && selectedRetentionPeriod != this.mainView.groupType) {
                        mainView.groupType = selectedRetentionPeriod;

                        if (this.mainView.leftPaneType == 2 && this.mainView.attachmentList != null) {
                            this.mainView.attachmentList.setGroupType(this.mainView.groupType);
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Clearing the selection keeps every current setting.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
