/*
 * A BaseAdapter over Verification objects that skips duplicates and draws each one as a
 * VerificationView. addItem appends an item and refreshes the list, and getIds exports the item
 * ids in list order.
 */
package app.chat.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rensator.android.library.model.Verification;

import java.util.ArrayList;

import app.ui2.VerificationView;

public final class VerificationAdapter
        extends BaseAdapter
{
    public final Context context;
    /**
     * Items in insertion order; no two are equal, since addItem skips duplicates.
     */
    public final ArrayList items;

    public VerificationAdapter(Context context)
    {
        this.context = context;
        items = new ArrayList();
    }

    public final void addItem(Verification verification)
    {
        ArrayList arraylist = items;
        // contains compares with equals, so a duplicate is ignored and no refresh is triggered.
        if(!arraylist.contains(verification))
        {
            arraylist.add(verification);
            notifyDataSetChanged();
        }
    }

    public final long[] getIds()
    {
        ArrayList arraylist = items;
        // An empty list gives null rather than an empty array, so callers must check for null.
        if(arraylist.isEmpty())
            return null;
        long al[] = new long[arraylist.size()];
        for(int i = 0;i < arraylist.size();i++){
            Verification verification = (Verification)arraylist.get(i);
            long id = verification.getId();
            al[i] = id;
        }
        return al;
    }

    @Override
    public final int getCount()
    {
        return items.size();
    }

    @Override
    public final Object getItem(int n)
    {
        return items.get(n);
    }

    @Override
    public final long getItemId(int n)
    {
        // Every row reports id 0, so row ids do not tell items apart.
        return 0L;
    }

    @Override
    public final View getView(int n, View newView, ViewGroup parent)
    {
        ArrayList arraylist;
        arraylist = items;
        Verification verification = (Verification)arraylist.get(n);
        // A recycled view is reused only if it already shows an equal verification; otherwise a
        // fresh view is built instead of rebinding.
        if(newView instanceof VerificationView)
        {
            VerificationView verificationView = (VerificationView)newView;
            boolean flag = verification.equals(verificationView.getVerification());
            if(flag){
                return newView;
            }
        }
        VerificationView verificationView2 = new VerificationView(context);
        verificationView2.setVerification(verification);
        // Each new row gets its own generated view id.
        int id = View.generateViewId();
        verificationView2.setId(id);
        return verificationView2;

    }
}
