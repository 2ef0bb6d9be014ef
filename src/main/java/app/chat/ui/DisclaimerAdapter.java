/*
 * Backs a disclaimer list with a plain ArrayList that its owner fills directly and then notifies.
 * Each row is a DisclaimerView showing one DisclaimerData.
 */
package app.chat.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rensator.android.library.model.DisclaimerData;

import java.util.ArrayList;

import app.ui2.DisclaimerView;

public final class DisclaimerAdapter extends BaseAdapter {

    public final Context context;
    /**
     * Filled from outside this class; notifyDataSetChanged must be called after changing it.
     */
    public final ArrayList<DisclaimerData> disclaimers;

    public DisclaimerAdapter(Context context) {
        this.context = context;
        this.disclaimers = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return this.disclaimers.size();
    }

    @Override
    public Object getItem(int position) {
        return this.disclaimers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View disclaimerView;
        // Positions out of range get an empty placeholder view instead of throwing.
        if (position < 0 || position >= disclaimers.size()) {
            disclaimerView = new View(context);
            disclaimerView.setId(View.generateViewId());
            return disclaimerView;
        }

        DisclaimerData disclaimer = disclaimers.get(position);

        // A recycled view is reused only when it already shows an equal disclaimer. Otherwise a
        // new DisclaimerView is built and given a freshly generated id.
        if (convertView instanceof DisclaimerView) {
            DisclaimerView disclaimerView1 = (DisclaimerView) convertView;
            if (disclaimer.equals(disclaimerView1.getDisclaimerData())) {
                return disclaimerView1;
            }
        }

        disclaimerView = new DisclaimerView(context);
        ((DisclaimerView) disclaimerView).setDisclaimerData(disclaimer);
        disclaimerView.setId(View.generateViewId());

        return disclaimerView;
    }
}
