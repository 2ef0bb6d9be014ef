/*
 * Builds the pages of a ViewPager for editing the current account's profile; only FIRST_PAGE gets
 * content: avatar, name and job title fields, a verification list, and newsletter, password and
 * delete actions. The constructor loads account and userInfo from ApiClient. instantiateItem
 * inflates the page, keeps its views in public fields and hands itself to ProfileButtonListener
 * and ProfileActionListener, which read those fields back. refreshVerifications fills the shared
 * IdentityProviderAdapter either from pendingProviderIds in the local database or from the
 * account's verifications. setUser and addVerifications are the entry points for new data.
 */
package app.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import colors.ColorUtils;
import app.emoji.AccountFeatures;
import enums.EnumUtils;
import errors.AccountException;
import strings.TextBuilder;
import app.model.VerificationType;
import app.pager.PagerAdapterBase;
import app.popup.ProgressPanel;
import app.store.DatabaseManager;
import app.text.TextUtil;
import theme.ThemeColor;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.model.Verification;
import com.rensator.messenger.EditProfileActivity;
import com.rensator.messenger.components.Avatar;
import com.rensator.messenger.components.BorderLayout;
import com.rensator.messenger.components.CustomListView;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.InputFieldView;
import com.rensator.messenger.components.OptionText;
import com.rensator.messenger.components.SmallRoundedButton;

import io.objectbox.exception.DbException;

import java.util.List;

public final class ProfilePagerAdapter
  extends PagerAdapterBase {

  /**
   * Set only when the context is an EditProfileActivity; otherwise it stays null.
   */
  public EditProfileActivity activity;

  public final ApiClient accountManager;

  /**
   * Created in the constructor, so it posts to the Looper of the thread that builds the adapter.
   */
  public final Handler handler;

  public final Context context;

  public Avatar avatar;

  public ProgressPanel busyDialog;

  public static final int FIRST_PAGE = 0;

  /**
   * When set, its values override the userInfo text in the name and job title fields the next time
   * the first page is built, and decide whether each field is enabled.
   */
  public Bundle savedState;

  public InputFieldView firstNameField;
  public InputFieldView lastNameField;
  public InputFieldView jobTitleField;
  public OptionText newsletterButton;
  public CustomTextView forgotButton;

  public CustomTextView noVerificationsText;
  public BorderLayout notVerifiedLayout;
  public CustomTextView notVerifiedText;

  /**
   * Created once in instantiateItem and never cleared in destroyItem, so it and its providers
   * survive page rebuilds.
   */
  public IdentityProviderAdapter verificationsAdapter;

  public Account account;
  public UserInfo userInfo;

  /**
   * While true, refreshVerifications does not start the second status update for a verified user;
   * setUser with fullUpdate resets it.
   */
  public boolean verificationsLoading;

  /**
   * When non-null, refreshVerifications lists these identity provider ids from the local database
   * instead of asking ApiClient; setUser with fullUpdate clears it.
   */
  public long[] pendingProviderIds;

  public ProfilePagerAdapter(final Context context) {
    this.context = context;
    if (context instanceof EditProfileActivity) {
      this.activity = (EditProfileActivity) context;
    }
    this.verificationsLoading = false;
    handler = new Handler();
    accountManager = ApiClient.getInstance(context);
    // An AccountException leaves account and userInfo null, and instantiateItem then returns empty
    // pages.
    try {
      account = accountManager.getCurrentAccount();
      if (account != null) {
        userInfo = account.getUser();
      }
    }
    catch (AccountException e) {
    }
  }

  @Override
  public int getCount() {
    return EnumUtils.values(1).length;
  }

  @Override
  public boolean isViewFromObject(final View view, final Object object) {
    // instantiateItem returns the page layout itself as its key, so an identity comparison is
    // enough.
    return view == object;
  }

  @Override
  public Object instantiateItem(final ViewGroup container, final int position) {
    final RelativeLayout layout = new RelativeLayout(context);
    // Adding the layout first gives it default layout params from the container, which the width
    // change below relies on.
    container.addView(layout);
    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (inflater == null) {
      return layout;
    }
    final int maxViewWidth = context.getResources().getDisplayMetrics().widthPixels;
    final int layoutWidth = context.getResources().getDimensionPixelSize(DimenIds.list_max_width);
    // Width is the smaller of the screen width and list_max_width; e.g. a 1080 px screen and a 720
    // px maximum give 720.
    final int width = Math.min(layoutWidth, maxViewWidth);
    final ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
    layoutParams.width = width;
    if (userInfo == null) {
      return layout;
    }
    // Pages other than FIRST_PAGE stay as empty layouts.
    if (position == ProfilePagerAdapter.FIRST_PAGE) {
      inflater.inflate(LayoutIds.vcard_edit_layout, layout);

      // Action 0 is shared by the warning and the add button, and the container, not the page,
      // anchors its progress panel.
      final ProfileButtonListener buttonListener = new ProfileButtonListener(this, container, 0);
      notVerifiedLayout = (BorderLayout) layout.findViewById(IdRes.edit_profile_not_verified_layout);
      notVerifiedLayout.setInnerColor(TextUtil.getColorCompat(context.getResources(), ColorResources.chat_message_mail_warning));
      notVerifiedLayout.setBorderColor(TextUtil.getColorCompat(context.getResources(), ColorResources.chat_message_mail_warning_edge));
      notVerifiedLayout.setOnClickListener(buttonListener);
      notVerifiedText = (CustomTextView) layout.findViewById(IdRes.edit_profile_not_verified_text);
      noVerificationsText = (CustomTextView) layout.findViewById(IdRes.edit_profile_user_has_no_verifications_text);
      if (verificationsAdapter == null) {
        verificationsAdapter = new IdentityProviderAdapter(context);
        verificationsAdapter.useCardLayout = false;
        verificationsAdapter.notifyDataSetChanged();
        verificationsAdapter.removeClickListener = new ProfileActionListener(this, 0);
      }
      final RelativeLayout verificationsLayout = (RelativeLayout) layout.findViewById(IdRes.edit_profile_user_verifications_layout);
      final SmallRoundedButton addVerificationButton = (SmallRoundedButton) layout.findViewById(IdRes.edit_profile_add_user_verification);
      addVerificationButton.setText(StringResourceIds.hash_fb68b66a4b8ccbef24a73069db1bee70);
      addVerificationButton.setColor(ColorUtils.getColor(ThemeColor.BUTTON));
      addVerificationButton.setOnClickListener(buttonListener);

      final CustomTextView verificationsText = (CustomTextView) layout.findViewById(IdRes.edit_profile_user_verifications_text);
      verificationsText.setLight(true);

      final CustomListView verificationsList = (CustomListView) layout.findViewById(IdRes.edit_profile_user_verifications_list);
      verificationsList.setScrollingEnabled(false);
      verificationsList.setAdapter(verificationsAdapter);

      // Runs only after notVerifiedLayout, notVerifiedText and noVerificationsText are found,
      // because refreshVerifications writes to them.
      refreshVerifications();

      final CustomTextView accountActionsText = (CustomTextView) layout.findViewById(IdRes.edit_profile_account_actions_text);
      accountActionsText.setLight(true);

      newsletterButton = (OptionText) layout.findViewById(IdRes.edit_profile_account_newsletter_button);
      // The newsletter row and its divider are hidden when the account cannot subscribe; otherwise
      // the chosen text reflects the current subscription.
      if (account.isCanSubscribeNewsletter()) {
        newsletterButton.setText(StringResourceIds.hash_ffb7e666a70151215b4c55c6268d7d72);
        if (account.isNewsletter()) {
          newsletterButton.setChosen(StringResourceIds.hash_d518047b65465e371339a86c891e632b);
        }
        else {
          newsletterButton.setChosen(StringResourceIds.hash_f734eb01c9b9d0d81e39b6d9cb4981a6);
        }
        newsletterButton.setOnClickListener(new ProfileActionListener(this, 1));
      }
      else {
        newsletterButton.setVisibility(View.GONE);
        layout.findViewById(IdRes.edit_profile_account_newsletter_divider).setVisibility(View.GONE);
      }

      forgotButton = (CustomTextView) layout.findViewById(IdRes.edit_profile_account_forgot_button);
      // Action 2 reaches the default branch of ProfileButtonListener.
      forgotButton.setOnClickListener(new ProfileButtonListener(this, container, 2));

      final CustomTextView deleteButton = (CustomTextView) layout.findViewById(IdRes.edit_profile_account_delete_button);
      // Shared accounts lose the delete button along with the forgot divider.
      if (account.isShared()) {
        deleteButton.setVisibility(View.GONE);
        layout.findViewById(IdRes.edit_profile_account_forgot_divider).setVisibility(View.GONE);
      }
      else {
        deleteButton.setOnClickListener(new ProfileActionListener(this, 3));
      }

      // The avatar and the edit photo text share one listener, so both start the same action.
      final View.OnClickListener avatarListener = new ProfileActionListener(this, 2);
      avatar = (Avatar) layout.findViewById(IdRes.edit_profile_avatar);
      avatar.setVerificationSize(context.getResources().getDimensionPixelSize(DimenIds.profile_activity_avatar_verification_size));
      avatar.setShowStatus(false);
      avatar.setOnClickListener(avatarListener);
      avatar.setDefaultBackground(TextUtil.getColorCompat(context.getResources(), ColorResources.activity_background));
      if (this.userInfo != null) {
        avatar.setUser(this.userInfo);
      }
      final CustomTextView editPhotoButton = (CustomTextView) layout.findViewById(IdRes.edit_profile_edit_photo_text);
      editPhotoButton.setOnClickListener(avatarListener);

      firstNameField = (InputFieldView) layout.findViewById(IdRes.edit_profile_first_name);
      firstNameField.setText(userInfo.getFirstName());
      firstNameField.setSingleLine(true);
      firstNameField.setLabelResource(StringResourceIds.hash_b2a451cec39cd48f2475bf74bac52f3e, false);

      lastNameField = (InputFieldView) layout.findViewById(IdRes.edit_profile_last_name);
      lastNameField.setText(userInfo.getLastName());
      lastNameField.setSingleLine(true);
      lastNameField.setLabelResource(StringResourceIds.hash_4e6d92d5c8a58f0552eeb6bb8bf3db47, false);

      jobTitleField = (InputFieldView) layout.findViewById(IdRes.edit_profile_job_title);
      jobTitleField.setText(userInfo.getJobTitle());
      jobTitleField.setSingleLine(true);
      jobTitleField.setLabelResource(StringResourceIds.hash_d3a3de911ecb6a276e308719e0c3733c, false);
      // With the job title hidden, ProfileButtonListener saves an empty title for private
      // accounts.
      if (account.isPrivateAccount()) {
        jobTitleField.setVisibility(View.GONE);
      }
      final SmallRoundedButton saveButton = (SmallRoundedButton) layout.findViewById(IdRes.edit_profile_save_vcard_button);
      saveButton.setText(StringResourceIds.hash_6ca9bfa0d2157b274751140927893201);
      saveButton.setColor(ColorUtils.getColor(ThemeColor.BUTTON));
      saveButton.setOnClickListener(new ProfileButtonListener(this, container, 1));

      // Saved text replaces the userInfo values set above, and each field stays enabled unless its
      // saved flag is false; a missing flag counts as true.
      if (savedState != null) {
        String firstName = savedState.getString(context.getResources().getString(ResourceKeys.key_first_name));
        if (firstName != null) {
          firstNameField.setText(firstName);
        }
        firstNameField.setEnabled(savedState.getBoolean(context.getResources().getString(ResourceKeys.key_first_name_editable), true));
        String lastName = savedState.getString(context.getResources().getString(ResourceKeys.key_last_name));
        if (lastName != null) {
          lastNameField.setText(lastName);
        }
        lastNameField.setEnabled(savedState.getBoolean(context.getResources().getString(ResourceKeys.key_last_name_editable), true));
        String jobTitle = savedState.getString(context.getResources().getString(ResourceKeys.key_job_title));
        if (jobTitle != null) {
          jobTitleField.setText(jobTitle);
        }
        jobTitleField.setEnabled(savedState.getBoolean(context.getResources().getString(ResourceKeys.key_job_title_editable), true));
      }
    }
    return layout;
  }

  // pages are always recreated on data changes
  @Override
  public int getItemPosition(final Object object) {
    // -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged the ViewPager removes the
    // page through destroyItem and builds it again through instantiateItem.
    return -2;
  }

  @Override
  public void destroyItem(final ViewGroup container, final int position, final Object object) {
    ((ViewPager) container).removeView((View) object);
    // Drops references to the removed page's views, so setUser no longer touches the avatar; the
    // verification views and adapter are kept, and refreshVerifications still writes to them.
    if (position == ProfilePagerAdapter.FIRST_PAGE) {
      avatar = null;
      firstNameField = null;
      lastNameField = null;
      jobTitleField = null;
      newsletterButton = null;
      forgotButton = null;
    }
  }

  public void refreshVerifications() {
    // No adapter means the first page was never built, so the warning and list views this method
    // writes to do not exist yet.
    if (verificationsAdapter == null) {
      return;
    }
    // The list is emptied first so that either path below fills it from scratch.
    verificationsAdapter.providers.clear();
    verificationsAdapter.notifyDataSetChanged();
    final long[] providerIds = pendingProviderIds;
    if (providerIds != null) {
      // Each id is looked up in the IdentityProvider box. A DbException is reported to
      // DatabaseManager and that id is skipped, as is an id with no stored provider; e.g. ids {4,
      // 9} where 9 is missing show one entry.
      for (final long providerId : providerIds) {
        final DatabaseManager databaseManager = DatabaseManager.getInstance();
        IdentityProvider pendingProvider;
        try {
          pendingProvider = (IdentityProvider) databaseManager.getIdentityProviderBox().get(providerId);
        }
        catch (DbException e) {
          databaseManager.onDatabaseError(e);
          pendingProvider = null;
        }
        if (pendingProvider != null) {
          verificationsAdapter.addProvider(pendingProvider);
        }
      }
      if (verificationsAdapter.isEmpty()) {
        noVerificationsText.setVisibility(View.VISIBLE);
      }
      else {
        noVerificationsText.setVisibility(View.GONE);
      }
    }
    else {
      // Lists the verifications ApiClient already has for the user on this thread, then starts
      // StatusUpdateRunnable with 0 on another thread.
      addVerifications(accountManager.getVerifications(this.userInfo));
      new Thread(new StatusUpdateRunnable(this, 0)).start();
    }
    // userInfo must be non-null here. A verified user hides the warning and, unless a load is
    // running, starts StatusUpdateRunnable with 1.
    if (userInfo.getHasUserVerification()) {
      notVerifiedLayout.setVisibility(View.GONE);
      if (!verificationsLoading) {
        new Thread(new StatusUpdateRunnable(this, 1)).start();
      }
    }
    else {
      final AccountFeatures accountFeatures = AccountFeatures.getInstance(context);
      final Account featureAccount = accountFeatures.account;
      // The warning shows only when a features account exists and all four of its flags are true:
      // company active, can verify, uses verification services and shows the warning.
      final boolean showVerificationWarning = featureAccount != null
          && featureAccount.getCompanyActive()
          && accountFeatures.account.isCanVerifyAccount()
          && accountFeatures.account.isUseVerificationServices()
          && accountFeatures.account.isShowVerificationWarning();
      if (showVerificationWarning) {
        notVerifiedLayout.setVisibility(View.VISIBLE);
        final String goToHint = context.getResources().getString(StringResourceIds.hash_ff6ec8350526ee4e68578d2ed0b3406a);
        // The hint is the first string, a space and the second string, and the colour runs from
        // the end of the first string. E.g. a 10-char first and a 6-char second give 17 chars with
        // the span from 10 to 17, covering the space and the second part.
        final String hint = TextBuilder.concatBuilder(goToHint, " ").append(context.getResources().getString(StringResourceIds.hash_658c6bdacd7338e7ba6acc558834a4c0)).toString();
        final int color = TextUtil.getColorCompat(context.getResources(), ColorResources.go_to_chat_text);
        notVerifiedText.setText(TextUtil.createColoredSpannable(hint, color, goToHint.length(), hint.length()));
      }
      else {
        notVerifiedLayout.setVisibility(View.GONE);
      }
    }
  }

  public void setUser(final UserInfo userInfo, final boolean fullUpdate) {
    // The avatar exists only while the first page is built, so it is updated only then; the list
    // is refreshed either way.
    this.userInfo = userInfo;
    if (avatar != null) {
      avatar.setUser(userInfo);
    }
    // A full update discards pending ids and the loading flag, so the refresh asks ApiClient and
    // may start the verified-user status update.
    if (fullUpdate) {
      verificationsLoading = false;
      pendingProviderIds = null;
    }
    refreshVerifications();
  }

  public void addVerifications(final List<Verification> verifications) {
    if (verificationsAdapter == null) {
      return;
    }
    // the list shows these verifications alone: a load that ends after a later refresh would otherwise add to it
    verificationsAdapter.providers.clear();
    verificationsAdapter.notifyDataSetChanged();
    for (final Verification verification : verifications) {
      // Only USER verifications are listed; others are skipped.
      if (verification.getVerificationType() != VerificationType.USER) {
        continue;
      }
      IdentityProvider provider = null;
      try {
        provider = verification.getIdentityProvider();
      }
      catch (AccountException ex) {}
      verificationsAdapter.addProvider(provider);
    }
    // The empty text appears when no provider was added, e.g. for a list holding only non-USER
    // verifications.
    if (verificationsAdapter.isEmpty()) {
      noVerificationsText.setVisibility(View.VISIBLE);
    }
    else {
      noVerificationsText.setVisibility(View.GONE);
    }
  }

}
