/*
 * An ArrayAdapter of MemberEntry suggestions that ignores duplicates and draws two kinds of row.
 * An entry with a user gets an inflated two-line row: the user's toString as the name, and as
 * details either the private-user label from AppConfig or the company name. An entry without a
 * user gets a single TextView showing emptyLabel. getView and getDropDownView follow the same
 * steps and differ only in the last fallback. Every row needs the inflater set up in the
 * constructor; without it a bare View is returned.
 */
package app.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.CustomTextView;

import app.ui.ChatBaseActivity;
import app.ui.IdRes;
import app.ui.LayoutIds;

import app.model.UserType;
import app.config.AppConfig;
import app.support.util.DateFormatter;

public final class UserSuggestionAdapter2 extends ArrayAdapter
{
    public final Context context;
    /**
     * Text shown in rows whose entry has no user.
     */
    public String emptyLabel;
    public String hint;
    public LayoutInflater inflater;
    public MemberEntry pendingItem;

    public UserSuggestionAdapter2(ChatBaseActivity chatBaseActivity, int i)
    {
        // The layout id is passed to ArrayAdapter, but both row methods below inflate their own
        // layouts.
        super(chatBaseActivity, i);
        context = chatBaseActivity;
        if(inflater == null) {
            // The inflater and both strings are loaded once here and read by the row methods.
            inflater = (LayoutInflater) chatBaseActivity.getSystemService(ChatBaseActivity.LAYOUT_INFLATER_SERVICE);
            String string = chatBaseActivity.getResources().getString(StringResourceIds.hash_31451767653424148986e1634fe1fb53);
            hint = string;
            // Spaces become non-breaking spaces, so "Add member" cannot be split across two lines.
            hint = string.replace(" ", "\u00a0");
            emptyLabel = chatBaseActivity.getResources().getString(StringResourceIds.hash_7cfb8c961a934c2c0e028f043024de1f);
        }
    }

    public final void addUnique(MemberEntry memberEntry)
    {
        // getPosition compares with equals, so adding an entry that is already present does
        // nothing.
        if(getPosition(memberEntry) == -1)
            super.add(memberEntry);
    }

    @Override 
    public final void add(Object obj)
    {
        // Every add goes through the duplicate check; a non-MemberEntry argument throws
        // ClassCastException.
        addUnique((MemberEntry) obj);
    }

    @Override 
    public final View getDropDownView(int i, View view, ViewGroup viewGroup)
    {
        LayoutInflater layoutInflater = inflater;
        Context context = this.context;
        if(layoutInflater == null)
            return new View(context);

        MemberEntry memberEntry = (MemberEntry) getItem(i);
        // A null item returns the recycled view unchanged, which may itself be null.
        if(memberEntry == null)
            return view;

        UserInfo userInfo = memberEntry.user;
        if(userInfo != null)
        {
            if(view != null)
            {
                CustomTextView textView = (CustomTextView) view.findViewById(IdRes.user_suggestion_drop_down_name);
                CustomTextView textView2 = (CustomTextView) view.findViewById(IdRes.user_suggestion_drop_down_details);
                // A recycled row is reused only when both texts already match the name and
                // company; otherwise a new row is inflated rather than rebound.
                if((textView != null) && (textView2 != null) && userInfo.toString().equals(textView.getStringText()) && userInfo.getCompanyName().equals(textView2.getStringText()))
                    return view;
            }
            View inflate = inflater.inflate(LayoutIds.user_suggestion_drop_down_style, viewGroup, false);
            TextView textView3 = (CustomTextView) inflate.findViewById(IdRes.user_suggestion_drop_down_name);
            if(textView3 != null)
                textView3.setText(userInfo.toString());

            TextView textView4 = (CustomTextView) inflate.findViewById(IdRes.user_suggestion_drop_down_details);
            if(textView4 != null)
            {
                // Private users show the configured label in place of a company name.
                if(userInfo.getType() == UserType.PRIVATE) {
                    textView4.setText(AppConfig.getInstance().privateUserLabel);
                }
                else textView4.setText(userInfo.getCompanyName());
            }
            return inflate;
        }
        // For an entry without a user, any recycled TextView is returned as it is.
        if(view instanceof TextView)
            return view;

        TextView textView5 = (TextView) inflater.inflate(LayoutIds.user_drop_down_style, viewGroup, false);
        if(textView5 != null)
        {
            // The placeholder row uses the Lato typeface from DateFormatter and shows emptyLabel.
            textView5.setTypeface(DateFormatter.getLatoTypeface(context));
            textView5.setText(emptyLabel);
        }
        return textView5;
    }

    @Override 
    public final View getView(int i, View view, ViewGroup viewGroup)
    {
        LayoutInflater layoutInflater = inflater;
        Context context = this.context;
        if(layoutInflater == null) {
            return new View(context);
        }
        MemberEntry memberEntry = (MemberEntry) getItem(i);
        // Same null-item and recycling rules as getDropDownView.
        if(memberEntry == null)
            return view;

        UserInfo userInfo = memberEntry.user;
        if(userInfo != null)
        {
            if(view != null)
            {
                CustomTextView textView = (CustomTextView) view.findViewById(IdRes.user_suggestion_drop_down_name);
                CustomTextView textView2 = (CustomTextView) view.findViewById(IdRes.user_suggestion_drop_down_details);
                if((textView != null) && (textView2 != null) && userInfo.toString().equals(textView.getStringText()) && userInfo.getCompanyName().equals(textView2.getStringText()))
                    return view;
            }
            View inflate = inflater.inflate(LayoutIds.user_suggestion_drop_down_style, viewGroup, false);
            TextView textView3 = (CustomTextView) inflate.findViewById(IdRes.user_suggestion_drop_down_name);
            if(textView3 != null)
                textView3.setText(userInfo.toString());

            TextView textView4 = (CustomTextView) inflate.findViewById(IdRes.user_suggestion_drop_down_details);
            if(textView4 != null)
            {
                if(userInfo.getType() == UserType.PRIVATE) {
                    textView4.setText(AppConfig.getInstance().privateUserLabel);
                }
                else textView4.setText(userInfo.getCompanyName());
            }
            return inflate;
        }
        if(view instanceof TextView)
            return view;

        TextView textView5 = (TextView) inflater.inflate(LayoutIds.user_drop_down_style, viewGroup, false);
        // Unlike getDropDownView, a null placeholder falls back to an empty View so a view is
        // still returned.
        if(textView5 != null) {
            textView5.setTypeface(DateFormatter.getLatoTypeface(context));
            textView5.setText(emptyLabel);
            return textView5;
        }
        else return new View(context);
    }
}
