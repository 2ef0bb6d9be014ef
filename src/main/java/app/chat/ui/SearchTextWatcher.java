/*
 * A TextWatcher that acts only in onTextChanged, dispatching on mode to one of three targets. Mode
 * 0 stores the edited chat subject, with newlines removed and ends trimmed, as the settings
 * adapter's pending subject. Mode 1 hands the text to a validator and runs it. Any other mode runs
 * the main view's chat search. Text of three or more characters shows a loading list and schedules
 * the search 500 ms later, while shorter text clears the results and shows the placeholder.
 */
package app.chat.ui;

import android.view.View;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListAdapter;

import com.rensator.messenger.components.EditTextValidator;
import com.rensator.messenger.components.MainView;

import app.listeners.ClickActionListener;
import app.media.MediaUtils;
import app.text.TextUtil;
import app.ui2.ViewUpdateTask;

public final class SearchTextWatcher implements TextWatcher
{
    /**
     * 0 and 1 select their own branches; every other value runs the search branch, and target must
     * be of the type that branch casts to.
     */
    public final int mode;
    public final Object target;

    public SearchTextWatcher(Object obj, int i)
    {
        mode = i;
        target = obj;
    }

    @Override public final void afterTextChanged(Editable editable){}

    @Override public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k){}

    @Override 
    public final void onTextChanged(CharSequence charSequence, int i, int j, int k)
    {
        int mode = this.mode;
        Object target = this.target;
        switch(mode)
        {
            case 0:
                String charsequence2 = charSequence.toString();
                // Newlines are removed before trimming, so "  Team\nA " becomes "TeamA".
                String charsequence3 = charsequence2.replace("\n", "");
                String s = charsequence3.trim();
                ((ChatSettingsPagerAdapter)target).pendingSubject = s;
                break;

            case 1:
                EditTextValidator editTextValidator = ((EditTextValidator)target);
                String s2 = charSequence.toString();
                editTextValidator.text = s2;
                editTextValidator.validate();
                break;

            default:
                String s3 = charSequence.toString();
                MainView mainView = (MainView) target;
                // Nothing runs when the text equals the stored search text.
                if (!mainView.searchText.equals(s3))
                {
                    String s4 = TextUtil.stripUnsupportedChars(mainView.activityContext, s3);
                    mainView.searchText = s4;
                    // Needs at least three characters, so "ab" clears the results while "abc"
                    // starts a search.
                    if (mainView.searchText.length() > 2)
                    {
                        if (mainView.chatLoader == null)
                        {
                            // The adapter is built in tablet mode only when the screen is both
                            // landscape and large.
                            boolean tablet = true;
                            Context context = mainView.activityContext;
                            boolean isLandscape = MediaUtils.isLandscape(context);
                            if (!isLandscape || !MediaUtils.isLargeScreen(context))
                                tablet = false;
                            Context context2 = mainView.activityContext;
                            com.rensator.android.library.model.Account accountId = mainView.currentAccount;

                            // Created once on the first long enough query and reused afterwards;
                            // its item clicks go to a ClickActionListener of kind 8.
                            mainView.chatLoader = new ChatListAdapter2(mainView.activityContext, accountId, tablet);
                            mainView.chatLoader.itemClickListener = new ClickActionListener(this, 8);
                        }
                        ListAdapter listAdapter = mainView.chatListView.getAdapter();
                        ChatListAdapter2 chatListAdapter2 = mainView.chatLoader;

                        // The adapter is set only when the list is not already showing it, so the
                        // list is not reset on every keystroke.
                        if (listAdapter != chatListAdapter2)
                            mainView.chatListView.setAdapter(chatListAdapter2);

                        // Paging state is reset and old results are cleared before each new query.
                        mainView.refreshMode = 0;
                        mainView.loadingInProgress = false;
                        mainView.chatLoader.clearItems();
                        String searchText = mainView.searchText;
                        String searchText2 = chatListAdapter2.searchText;
                        // A null adapter text counts as changed; the adapter is re-sorted only
                        // when its text actually differs.
                        if (searchText2 == null || !searchText2.equals(searchText))
                        {
                            chatListAdapter2.searchText = searchText;
                            chatListAdapter2.sortItems();
                        }
                        mainView.chatLoader.showLoading(true);
                        mainView.showListView();
                        // One runnable is reused, and removing it before posting cancels any
                        // pending search. Only the last change within 500 ms triggers the search.
                        if (mainView.pendingRunnable == null)
                            mainView.pendingRunnable = new ViewUpdateTask(this, 24);
                        mainView.removeCallbacks(mainView.pendingRunnable);
                        mainView.postDelayed(mainView.pendingRunnable, 500L);
                    }
                    else
                    {
                        ChatListAdapter2 chatListAdapter3 = mainView.chatLoader;
                        if (chatListAdapter3 != null)
                        {
                            chatListAdapter3.clearItems();
                            // The loading state is turned off and the list rebuilt only if it was
                            // on, so an idle adapter is just cleared.
                            if (chatListAdapter3.loading)
                            {
                                chatListAdapter3.loading = false;
                                chatListAdapter3.rebuildItems();
                                chatListAdapter3.notifyDataSetChanged();
                            }
                        }
                        mainView.showPlaceholder(false);
                    }
                    // The add buttons are hidden whenever the search text changes, in both
                    // branches.
                    if (mainView.addButtonsScroll != null)
                        mainView.addButtonsScroll.setVisibility(View.GONE);
                }
                break;

        }
    }
}
