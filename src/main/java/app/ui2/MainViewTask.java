/*
 * Runs one of several jobs on a MainView, chosen by type, and hands results back through
 * mainView.post. Type 1 fetches the next page for the selected left pane, and type 3 runs an
 * account search. Each of these two clears its own thread field on mainView after posting its
 * result or error task. The other types reset or refresh adapters, pick which list to show, show a
 * notice, clear the stored chats and attachments, or tint the new button.
 */
package app.ui2;

import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import app.chat.ui.AttachmentAdapter;
import app.chat.ui.ChatListAdapter;
import app.chat.ui.ChatListAdapter2;
import app.tasks2.DispatchTask;
import t1.BaseActivity;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.messenger.components.AttachmentList;
import com.rensator.messenger.components.MainView;

import java.util.ArrayList;
import java.util.List;

import app.dialog.DialogUtils;
import errors.ApiException;
import prefs.Preferences;
import app.model.SortOrder;
import colors.ColorUtils;
import theme.ThemeColor;

public final class MainViewTask implements Runnable
{
	public final int type;
	public final MainView mainView;public MainViewTask(MainView view, int i) { this.type = i;
		this.mainView = view;
	}

	@Override public final void run()
	{
		switch(this.type)
		{
			case 0:
				AttachmentList attachments = mainView.attachmentList;
				if (attachments != null)
				{
					attachments.scrollToPosition(0, 0);
				}
				break;
			case 1:
				// The pane is read before the fetch so it can be compared with the pane selected
				// once the page arrives.
				int pane = mainView.selectedLeftPane;
				ApiClient client = mainView.sessionManager;
				Account account;
				List list;
				if (client != null)
				{
					account = client.getCurrentAccount();
					SortOrder order = mainView.sortOrder;
					boolean descending;
					// Only NAME_DESCENDING gives a descending fetch; every other order, null
					// included, fetches ascending.
					if (order == SortOrder.NAME_ASCENDING || order != SortOrder.NAME_DESCENDING)
					{
						descending = false;
					}
					else
					{
						descending = true;
					}

					if (account != null)
					{
						try
						{
							int mode = mainView.selectedLeftPane;
							if (mode == 1)
							{
								list = mainView.sessionManager.getCoWorkers(account, descending, mainView.loadedPage);
							}
							else if (mode == 2)
							{
								list = mainView.sessionManager.getOtherContacts(account, descending, mainView.loadedPage);
							}
							else if (mode == 3)
							{
								list = mainView.sessionManager.getChatsPage(account, descending, mainView.loadedPage);
							}
							else if (mode == 4)
							{
								list = mainView.sessionManager.getGroupChatsPage(account, mainView.loadedPage);
							}
							else
							{
								// A pane other than 1 to 4 pages through chats with the fixed
								// argument 20 and no sort direction.
								list = mainView.sessionManager.getChatsPage(account, mainView.loadedPage, 20);
							}
						}
						catch(Exception e)
						{
							// A failed fetch is handled like a missing account: list stays null,
							// so task 21 is posted below.
							list = null;
						}
					}
					else
					{
						list = null;
					}
				}
				else
				{
					account = null;
					list = null;
				}

				boolean loaded = false;
				if (list != null)
				{
					// list is only non-null when account was non-null, so getId never sees a null
					// account here.
					long accountId = account.getId();
					if (pane != mainView.selectedLeftPane)
					{
						// A page asked for a pane no longer shown moves no page count: the pane
						// shown now loads from its own first page.
					}
					else if (!list.isEmpty())
					{
						mainView.loadedPage++;
						// The page is copied into a new ArrayList so that the posted task holds
						// its own list.
						ArrayList items = new ArrayList<>(list);
						mainView.post(new MessageLoader(this, accountId, pane, items));
					}
					else
					{
						// An empty page means paging has reached the end, and the page count is
						// left unchanged.
						mainView.allChatsLoaded = true;
						mainView.post(new AccountRefreshTask(this, accountId, pane));
					}
					// This is set for any non-null page, stale pane included, so task 21 is posted
					// only when nothing was fetched.
					loaded = true;
				}

				if (!loaded)
				{
					mainView.post(new ViewUpdateTask(this, 21));
				}
				// Cleared last, so the field stays non-null for the whole fetch.
				mainView.loadThread = null;
				break;
			case 2:
				ChatListAdapter2 secondary = mainView.chatLoader;
				if (secondary != null)
				{
					// The rebuild and refresh run only while the adapter is marked loading, so a
					// repeated run does nothing.
					if (secondary.loading)
					{
						secondary.loading = false;
						secondary.rebuildItems();
						secondary.notifyDataSetChanged();
					}
				}
				break;
			case 3:
				String query = mainView.searchText;
				try
				{
					// The query is captured before the call so the results stay paired with the
					// query that produced them.
					// A new search text always starts over (loadChatList), so the first page is asked for.
					ArrayList results = mainView.sessionManager.searchAccount(mainView.currentAccount, query, 0, mainView.availableChatTypes);
					mainView.post(new DispatchTask(18, this, query, results));
				}
				catch(ApiException e)
				{
					// Only ApiException is caught; when it is thrown, task 22 is posted instead of
					// results.
					mainView.post(new ViewUpdateTask(this, 22));
				}
				mainView.chatListThread = null;
				break;
			case 4:
				mainView.updateListVisibility(false);
				break;
			case 5:
				BaseAdapter chats = mainView.chatListAdapter;
				// Chats are shown when the chat adapter exists, is empty and the pane type is not
				// 2. Otherwise, attachments are shown only for pane type 2, and only when the
				// attachment adapter is missing or empty.
				if (chats != null && chats.isEmpty() && mainView.leftPaneType != 2)
				{
					mainView.showChats();
				}
				else
				{
					AttachmentList attachmentList = mainView.attachmentList;
					if (attachmentList != null)
					{
						BaseAdapter attachmentItems = attachmentList.adapter;
						if (attachmentItems != null ? attachmentItems.isEmpty() : true)
						{
							if (mainView.leftPaneType == 2)
							{
								mainView.showAttachments();
							}
						}
					}
				}
				break;
			case 6:
				// The notice is skipped when no activity is resumed.
				if (BaseActivity.isAnyActivityResumed())
				{
					DialogUtils.showMessage(mainView.activityContext, StringResourceIds.main_view_notice);
				}
				break;
			case 7:
				ChatListAdapter chatAdapter = mainView.chatListAdapter;
				if (chatAdapter != null)
				{
					chatAdapter.clearChats();
				}

				AttachmentList attachmentView = mainView.attachmentList;
				if (attachmentView != null)
				{
					AttachmentAdapter attachmentAdapter = attachmentView.adapter;
					if (attachmentAdapter != null)
					{
						// All four attachment collections are emptied before a single
						// notifyDataSetChanged, so the list redraws once with nothing in it.
						attachmentAdapter.items.clear();
						attachmentAdapter.attachments.clear();
						attachmentAdapter.hiddenAttachments.clear();
						attachmentAdapter.selectedAttachments.clear();
						attachmentAdapter.notifyDataSetChanged();
					}
				}

				Preferences.setCleared(mainView.activityContext, true);
				break;
			default:
				// Any type outside 0 to 7 lands here and tints the new button with the active top
				// color.
				RelativeLayout topBar = (mainView).newButton;
				if (topBar != null)
				{
					ColorUtils.applyThemeColor(topBar, ThemeColor.TOP_ACTIVE, true);
				}
				break;
		}
	}
}
