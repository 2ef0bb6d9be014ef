package app.filter;

import android.widget.Filter;

import app.chat.ui.UserSuggestionAdapter;

/**
 * The suggestion filter of the new-chat members field: matching runs through
 * UserSuggestionAdapter.filterUsers, and the list is redrawn once the results are published.
 */
public final class UserFilter extends Filter {
    public final UserSuggestionAdapter adapter;

    public UserFilter(UserSuggestionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        UserSuggestionAdapter.filterUsers(adapter, constraint);
        results.values = adapter.matches;
        results.count = adapter.matches.size();
        return results;
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        if (results != null && results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
