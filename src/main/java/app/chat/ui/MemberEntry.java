/*
 * Holds one row of a UserSuggestionAdapter2: either a special row with no user, whose text is the
 * owner's hint, or a row wrapping a UserInfo that renders as an @-mention. Equality and hashing
 * look only at the user, so the owner and the special flag play no part in them.
 */
package app.chat.ui;

import com.rensator.android.library.model.UserInfo;

import app.text.TextUtil;

public final class MemberEntry {
  public final UserInfo user;
  public final UserSuggestionAdapter2 owner;
  public final boolean isSpecial;

  public MemberEntry(UserSuggestionAdapter2 owner)
  {
    this.owner = owner;
    this.user = null;
    // The one-argument constructor always makes the hint row; the two-argument one never does,
    // even if it is given a null user.
    this.isSpecial = true;
  }

  public MemberEntry(UserSuggestionAdapter2 owner, UserInfo userInfo)
  {
    this.owner = owner;
    this.user = userInfo;
    this.isSpecial = false;
  }

  @Override
  public boolean equals(Object obj) {

    if(obj instanceof MemberEntry)
    {
      MemberEntry entry = (MemberEntry) obj;
      // Two entries without a user are equal, even with different owners or flags; an entry with a
      // user never equals one without.
      if(this.user == null && entry.user == null)
      {
        return true;
      }
      else if(this.user != null && entry.user != null)
      {
        return this.user.equals(entry.user);
      }

    }

    return false;
  }

  @Override
  public int hashCode() {
    // Returns 0 for a null user, which keeps it in line with equals, where all user-less entries
    // match.
    return user == null ? 0 : user.hashCode();
  }

  @Override
  public String toString() {
    if(isSpecial)
    {
      return owner.hint;
    }
    else if(this.user != null)
    {
      // non-breaking spaces keep the mention in one piece
      return ("@"+TextUtil.getUserDisplayName(owner.context, user)).replace(" ", "\u00A0");
    }
    else
    {
      // Reached only by a non-special entry built with a null UserInfo.
      return "";
    }
  }
}
