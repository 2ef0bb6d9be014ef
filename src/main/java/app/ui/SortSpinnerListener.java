/*
 * Turns a sort choice picked in a spinner into a SortOrder on the forward or share screen: action
 * 0 casts the host to ForwardActivity and any other value to ShareActivity. The picked item's text
 * is compared with the localized sort labels. A recognized choice that differs from the current
 * order is stored on the activity and passed to its chat adapter, with section headers switched to
 * match. A refresh of that screen's list visibility or alphabet chooser follows.
 */
package app.ui;

import t1.BaseActivity;
import android.view.View;
import android.widget.AdapterView;

import app.model.SortOrder;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.ForwardActivity;
import com.rensator.messenger.ShareActivity;

public final class SortSpinnerListener implements AdapterView.OnItemSelectedListener {
    /**
     * Selects the host type. A host of the other type makes the first cast in the branch throw
     * ClassCastException.
     */
    public final int action;
    public final BaseActivity host;

    public SortSpinnerListener(final BaseActivity host, final int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> adapterView, final View view, int position, final long id) {
        switch (action) {
            // The default label comes first in the switch, but Java matches case 0 wherever it is
            // placed, so only non-zero actions reach this branch.
            default:
                final Object itemAtPosition = adapterView.getItemAtPosition(position);
                if (itemAtPosition != null) {
                    final String string = itemAtPosition.toString();
                    SortOrder selectedSort = null;
                    // Matching uses the displayed text, so the spinner entries must be exactly the
                    // strings returned for these resource ids. Text matching none of the five
                    // labels leaves selectedSort null, and nothing changes. The negated test sends
                    // only an exact sort_date_ascending match to DATE_ASCENDING.
                    if (string.equals(((ShareActivity)host).getResources().getString(StringResourceIds.sort_date_descending))) {
                        selectedSort = SortOrder.DATE_DESCENDING;
                    } else if (!string.equals(((ShareActivity)host).getResources().getString(StringResourceIds.sort_date_ascending))) {
                        if (string.equals(((ShareActivity)host).getResources().getString(StringResourceIds.sort_name_ascending))) {
                            selectedSort = SortOrder.NAME_ASCENDING;
                        } else if (string.equals(((ShareActivity)host).getResources().getString(StringResourceIds.sort_name_descending))) {
                            selectedSort = SortOrder.NAME_DESCENDING;
                        } else if (string.equals(((ShareActivity)host).getResources().getString(StringResourceIds.sort_user_type))) {
                            selectedSort = SortOrder.USER_TYPE;
                        }
                    } else {
                        selectedSort = SortOrder.DATE_ASCENDING;
                    }
                    // Picking the order already in effect is ignored, which also skips the adapter
                    // update and the refresh below.
                    if (selectedSort != null && selectedSort != ((ShareActivity)host).sortOrder) {
                        ((ShareActivity)host).sortOrder = selectedSort;
                        // With no adapter yet, only sortOrder is stored and the list visibility is
                        // refreshed.
                        if (((ShareActivity)host).chatAdapter != null) {
                            ((ShareActivity)host).chatAdapter.setSortOrder(selectedSort);
                            // Section headers are on for the name and user type orders and off for
                            // both date orders. For example, switching from NAME_ASCENDING to
                            // DATE_DESCENDING turns them off.
                            if (((ShareActivity)host).sortOrder == SortOrder.NAME_ASCENDING || ((ShareActivity)host).sortOrder == SortOrder.NAME_DESCENDING || ((ShareActivity)host).sortOrder == SortOrder.USER_TYPE) {
                                ((ShareActivity)host).chatAdapter.setSectionHeadersEnabled(true);
                            } else {
                                ((ShareActivity)host).chatAdapter.setSectionHeadersEnabled(false);
                            }
                        }
                        ((ShareActivity)host).updateListVisibility();
                        break;
                    }
                    break;
                }
                break;
            case 0:
                final Object itemAtPosition2 = adapterView.getItemAtPosition(position);
                if (itemAtPosition2 != null) {
                    final String string2 = itemAtPosition2.toString();
                    SortOrder selectedSort2 = null;
                    if (string2.equals(((ForwardActivity)host).getResources().getString(StringResourceIds.sort_date_descending))) {
                        selectedSort2 = SortOrder.DATE_DESCENDING;
                    } else if (!string2.equals(((ForwardActivity)host).getResources().getString(StringResourceIds.sort_date_ascending))) {
                        if (string2.equals(((ForwardActivity)host).getResources().getString(StringResourceIds.sort_name_ascending))) {
                            selectedSort2 = SortOrder.NAME_ASCENDING;
                        } else if (string2.equals(((ForwardActivity)host).getResources().getString(StringResourceIds.sort_name_descending))) {
                            selectedSort2 = SortOrder.NAME_DESCENDING;
                        } else if (string2.equals(((ForwardActivity)host).getResources().getString(StringResourceIds.sort_user_type))) {
                            selectedSort2 = SortOrder.USER_TYPE;
                        }
                    } else {
                        selectedSort2 = SortOrder.DATE_ASCENDING;
                    }
                    // The same rules as the ShareActivity branch apply here. Only the final
                    // refresh differs: it updates the alphabet chooser instead of list visibility.
                    if (selectedSort2 != null && selectedSort2 != ((ForwardActivity)host).sortOrder) {
                        ((ForwardActivity)host).sortOrder = selectedSort2;
                        if (((ForwardActivity)host).chatAdapter != null) {
                            ((ForwardActivity)host).chatAdapter.setSortOrder(selectedSort2);
                            if (((ForwardActivity)host).sortOrder == SortOrder.NAME_ASCENDING || ((ForwardActivity)host).sortOrder == SortOrder.NAME_DESCENDING || ((ForwardActivity)host).sortOrder == SortOrder.USER_TYPE) {
                                ((ForwardActivity)host).chatAdapter.setSectionHeadersEnabled(true);
                            } else {
                                ((ForwardActivity)host).chatAdapter.setSectionHeadersEnabled(false);
                            }
                        }
                        ((ForwardActivity)host).updateAlphabetChooser();
                        break;
                    }
                    break;
                }
                break;
        }
    }
    
    @Override
    public final void onNothingSelected(final AdapterView<?> adapterView) {
    }
}
