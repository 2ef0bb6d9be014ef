/*
 * Lists identity providers in the order they were added, building a card view or a small view for
 * each row depending on useCardLayout. addProvider refuses null and duplicates and redraws the
 * list. The click listeners and the background resource set on the adapter are applied to each
 * newly built row.
 */
package app.chat.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rensator.android.library.model.IdentityProvider;
import com.rensator.messenger.components.IdentityProviderSmallView;

import java.util.ArrayList;

import app.ui2.IdentityProviderBaseView;
import app.ui2.IdentityProviderView;

public final class IdentityProviderAdapter extends BaseAdapter
{
    public final Context context;

    public final ArrayList<IdentityProvider> providers;

    public View.OnClickListener itemClickListener, removeClickListener;
    public boolean useCardLayout;
    /**
     * -1 leaves the view's default background in place.
     */
    public int itemBackgroundRes;

    public IdentityProviderAdapter(Context context)
    {
        this.context = context;
        this.providers = new ArrayList<IdentityProvider>();
        this.useCardLayout = false;
        this.itemBackgroundRes = -1;
    }

    /**
     * Returns true only when the provider was actually added.
     */
    public boolean addProvider(final IdentityProvider provider)
    {
        if(provider != null && !providers.contains(provider))
        {
            providers.add(provider);
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public int getCount()
    {
        return providers.size();
    }

    @Override
    public Object getItem(int position)
    {
        return providers.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent)
    {
        final IdentityProvider provider = providers.get(position);

        IdentityProviderBaseView identityProviderView;

        // A recycled view is returned untouched only when it already shows an equal provider.
        // Otherwise a new view is built, so changes to the layout choice or the listeners reach
        // only rows built after them.
        if(provider != null && convertView instanceof IdentityProviderBaseView)
        {
            identityProviderView = (IdentityProviderBaseView) convertView;

            if(provider.equals(identityProviderView.getIdentityProvider()))
                return identityProviderView;
        }

        if(useCardLayout)
            identityProviderView = new IdentityProviderView(context);
        else
            identityProviderView = new IdentityProviderSmallView(context, null);

        identityProviderView.setIdentityProvider(provider);

        if(itemBackgroundRes != -1)
            identityProviderView.setBackgroundResource(itemBackgroundRes);

        if(itemClickListener != null)
            identityProviderView.setOnClickListener(itemClickListener);

        if(removeClickListener != null)
            identityProviderView.setOnRemoveClickListener(removeClickListener);

        identityProviderView.setId(View.generateViewId());
        return identityProviderView;
    }
}
