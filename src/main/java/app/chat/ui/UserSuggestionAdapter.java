/*
 * Supplies autocomplete suggestions for users. Users added to the underlying ArrayAdapter form the
 * source set, reached through getSourceCount and getSourceItem. filterUsers rebuilds matches from
 * that set, and the overridden getCount and getItem expose only matches, so the list shows nothing
 * until a filter has run. getView and getDropDownView build the same rows: a name and details
 * layout for a UserInfo, or a fixed single-text row for any other item.
 */
package app.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.CustomTextView;

import java.util.ArrayList;
import java.util.Locale;

import app.config.AppConfig;
import app.filter.UserFilter;
import app.model.UserType;
import app.support.util.DateFormatter;
import app.ui.IdRes;
import app.ui.LayoutIds;

public final class UserSuggestionAdapter extends ArrayAdapter
    implements Filterable {

  public final Context context;
  /**
   * The only items the adapter reports; starts empty.
   */
  public ArrayList matches;
  public String filterText;
  public LayoutInflater inflater;

  public UserSuggestionAdapter(Context context, int textViewResourceId) {
    super(context, textViewResourceId);
    this.context = context;

    if(this.inflater == null)
    {
      this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.matches = new ArrayList<>();
      this.filterText = "";
    }
  }

  @Override
  public int getCount() {
    if (matches != null)
      return matches.size();
    else
      return 0;
  }

  @Override
  public Object getItem(int position) {
    if (matches != null)
      return matches.get(position);
    else
      return null;
  }

  public static void filterUsers(UserSuggestionAdapter adapter, CharSequence charSequence) {
    // Matches are cleared first, so a null sequence leaves the list empty.
    adapter.matches.clear();
    if(charSequence != null)
    {
      adapter.filterText = charSequence.toString().toLowerCase(Locale.FRENCH);
      for(int i = 0; i< adapter.getSourceCount(); i++)
      {
        Object item = adapter.getSourceItem(i);

        if(item instanceof UserInfo)
        {
          UserInfo userInfo = (UserInfo) item;

          // A user matches when any space-separated word of the lowercased name starts with the
          // lowercased text. For example, Marie Dupont matches "du" but not "ie", and text
          // containing a space such as "marie d" never matches a single word.
          String[] nameParts = userInfo.toString().toLowerCase(Locale.FRENCH).split(" ");

          for(String part : nameParts)
          {
            if(part.startsWith(adapter.filterText))
            {
              adapter.matches.add(userInfo);
              // Breaking after the first matching word adds each user at most once.
              break;
            }
          }
        }
      }
    }

  }

  @Override
  public Filter getFilter() {
    return new UserFilter(this);
  }

  public View getView(int position, View convertView, ViewGroup parent) {

    // Without an inflater, a blank view is returned.
    if(inflater == null)
    {
      return new View(context);
    }

    Object item = getItem(position);
    if(item instanceof UserInfo)
    {
      UserInfo userInfo = (UserInfo) item;

      // A recycled row is reused only when both its name and its company text already match this
      // user.
      if(convertView != null)
      {
        CustomTextView name = (CustomTextView) convertView.findViewById(IdRes.user_suggestion_drop_down_name);
        CustomTextView details = (CustomTextView) convertView.findViewById(IdRes.user_suggestion_drop_down_details);
        if(name != null &&
            details != null &&
            userInfo.toString().equals(name.getStringText()) &&
            userInfo.getCompanyName().equals(details.getStringText()))
        {
          return convertView;
        }
      }

      View dropDownStyle = inflater.inflate(LayoutIds.user_suggestion_drop_down_style, parent, false);

      TextView nameTxtView = (CustomTextView) dropDownStyle.findViewById(IdRes.user_suggestion_drop_down_name);
      if (nameTxtView != null) {
        nameTxtView.setText(userInfo.toString());
      }

      TextView detailsTxtView = (CustomTextView) dropDownStyle.findViewById(IdRes.user_suggestion_drop_down_details);
      if (detailsTxtView != null) {
        // Private users show the configured privateDetails text instead of a company name.
        if(userInfo.getType() == UserType.PRIVATE)
          detailsTxtView.setText(AppConfig.getInstance().privateDetails);
        else
          detailsTxtView.setText(userInfo.getCompanyName());
      }

      return dropDownStyle;
    }
    else
    {
      // Any item that is not a UserInfo gets a fixed text row, using the typeface from
      // DateFormatter.
      TextView textView = (TextView) inflater.inflate(LayoutIds.user_drop_down_style, parent, false);
      textView.setTypeface(DateFormatter.getLatoTypeface(context));
      textView.setText(StringResourceIds.hash_4fa4aeb72519f75c03cd48861199eb4a);

      return textView;
    }
  }

  /**
   * Builds the same rows as getView, but has no check for a null inflater.
   */
  public View getDropDownView(int position, View convertView, ViewGroup parent) {

    Object item = getItem(position);
    if(item instanceof UserInfo)
    {
      UserInfo userInfo = (UserInfo) item;

      if(convertView != null)
      {
        CustomTextView name = (CustomTextView) convertView.findViewById(IdRes.user_suggestion_drop_down_name);
        CustomTextView details = (CustomTextView) convertView.findViewById(IdRes.user_suggestion_drop_down_details);
        if(name != null &&
           details != null &&
           userInfo.toString().equals(name.getStringText()) &&
           userInfo.getCompanyName().equals(details.getStringText()))
        {
          return convertView;
        }
      }

      View dropDownStyle = inflater.inflate(LayoutIds.user_suggestion_drop_down_style, parent, false);

      TextView nameTxtView = (CustomTextView) dropDownStyle.findViewById(IdRes.user_suggestion_drop_down_name);
      if (nameTxtView != null) {
        nameTxtView.setText(userInfo.toString());
      }

      TextView detailsTxtView = (CustomTextView) dropDownStyle.findViewById(IdRes.user_suggestion_drop_down_details);
      if (detailsTxtView != null) {
        if(userInfo.getType() == UserType.PRIVATE)
          detailsTxtView.setText(AppConfig.getInstance().privateDetails);
        else
          detailsTxtView.setText(userInfo.getCompanyName());
      }

      return dropDownStyle;
    }
    else
    {
      TextView textView = (TextView) inflater.inflate(LayoutIds.user_drop_down_style, parent, false);
      textView.setTypeface(DateFormatter.getLatoTypeface(context));
      textView.setText(StringResourceIds.hash_4fa4aeb72519f75c03cd48861199eb4a);

      return textView;
    }
  }

  // Count and items of all added users, not only of the current matches
  private int getSourceCount() {
    return super.getCount();
  }

  private Object getSourceItem(int position) {
    return super.getItem(position);
  }
}
