/*
 * Registration screen with three modes: 0 offers private and business buttons, 1 shows the
 * private-account description, and 2 shows an email field with a register button. setMode switches
 * texts and view visibility for the chosen mode; clicks go to RegisterClickHandler instances with
 * codes 0 to 3, and back from mode 1 or 2 returns to mode 0. The mode and the typed email are
 * saved and read back through getSavedExtras, and the screen closes on any resume while
 * registration is disabled in the config.
 */
package com.rensator.messenger;

import util.StringUtils;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import app.popup.ProgressPanel;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.EditTextValidator;
import com.rensator.messenger.components.InputFieldView;
import com.rensator.messenger.components.RoundedButton;

import app.config.AppConfig;
import theme.ThemeColor;

import t1.BaseActivity;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.RegisterClickHandler;
import app.ui.RegisterLayoutListener;
import app.ui.ResourceKeys;

import app.text.TextUtil;

import app.ui2.InputFieldType;

import colors.ColorUtils;

public class RegisterActivity extends BaseActivity {

	/**
	 * Mode used when nothing saved or passed supplies one.
	 */
	public static final int INITIAL_MODE = 0;
	public int mode;

	public RelativeLayout scrollContainer;
	public CustomTextView titleText;
	public CustomTextView descriptionText;

	public RoundedButton privateButton;
	public RoundedButton businessButton;

	public InputFieldView emailInput;
	public EditTextValidator emailValidator;

	public RoundedButton registerButton;
	public CustomTextView haveAccountText;

	public boolean keyboardShown;
	public int minimumKeyboardHeight;
	public ProgressPanel keyboardPopup;

	public ApiClient client;
	public Thread pendingThread;

	@Override
	public final int getThemeColorIndex() {
		// The theme color here is the activity background color, not the main theme color used by
		// other screens.
		return TextUtil.getColorCompat(getResources(), ColorResources.activity_background);
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.activity_register);

		final BaseBundle extras = getSavedExtras();
		mode = extras.getInt(getResources().getString(ResourceKeys.key_mode), INITIAL_MODE);
		final String email = extras.getString(getResources().getString(ResourceKeys.key_email_address));

		minimumKeyboardHeight = getResources().getDimensionPixelSize(DimenIds.minimum_keyboard_height);

		// The global layout listener is attached only when the root layout has a view tree
		// observer.
		final RelativeLayout registerLayout = findViewById(IdRes.register_layout);
		final ViewTreeObserver viewTreeObserver = registerLayout.getViewTreeObserver();
		if(viewTreeObserver != null) {
			viewTreeObserver.addOnGlobalLayoutListener(new RegisterLayoutListener(this, registerLayout));
		}

		// The container width is capped by both the list maximum and the screen; e.g. a 600 px
		// maximum on a 1080 px screen gives 600, and on a 480 px screen gives 480.
		final int screenWidth = getResources().getDisplayMetrics().widthPixels;
		final int maxContainerWidth =
				Math.min(getResources().getDimensionPixelSize(DimenIds.list_max_width), screenWidth);

		scrollContainer = findViewById(IdRes.register_activity_scroll_container);
		final ViewGroup.LayoutParams scrollContainerParams = scrollContainer.getLayoutParams();
		// The params object is modified in place before the first layout, so no setLayoutParams
		// call follows.
		scrollContainerParams.width = maxContainerWidth;

		titleText = findViewById(IdRes.register_activity_title);
		descriptionText = findViewById(IdRes.register_activity_description);

		privateButton = findViewById(IdRes.register_activity_private_button);
		privateButton.setText(AppConfig.getInstance().privateAccountLabel);
		privateButton.setOnClickListener(new RegisterClickHandler(this, 0));

		businessButton = findViewById(IdRes.register_activity_business_button);
		businessButton.setText(AppConfig.getInstance().businessAccountLabel);
		businessButton.setOnClickListener(new RegisterClickHandler(this, 1));

		emailValidator = new EditTextValidator(this, InputFieldType.EMAIL);
		emailInput = findViewById(IdRes.register_activity_email);
		emailInput.addValidator(emailValidator);
		emailInput.setLabelResource(StringResourceIds.hint_edit_text_email, true);
		// A restored or passed email is put back into the field.
		if(email != null) {
			emailInput.setText(email);
		}
		registerButton = findViewById(IdRes.register_activity_register_button);
		registerButton.setText(StringResourceIds.label_button_register);
		registerButton.setOnClickListener(new RegisterClickHandler(this, 2));

		haveAccountText = findViewById(IdRes.register_activity_have_an_account);
		haveAccountText.setOnClickListener(new RegisterClickHandler(this, 3));

		// The span covers the trailing sign-in part; e.g. "Have an account?" plus " " plus "Sign
		// in" is 24 characters long, giving start 17 and end 24, which mark "SIGN IN" in the
		// upper-cased copy.
		String signIn = getResources().getString(StringResourceIds.label_already_have_an_account);
		final String loginString = getResources().getString(StringResourceIds.label_sign_in);
		signIn = StringUtils.concat(signIn, " ", loginString);
		final int linkColor = ColorUtils.getThemeColor(ThemeColor.LINK);
		final int startLink = signIn.length() - loginString.length();
		final int endLink = signIn.length();
		final CharSequence loginSpannable = TextUtil.createColoredSpannable(signIn.toUpperCase(), linkColor, startLink, endLink);
		haveAccountText.setText(loginSpannable);

		client = ApiClient.getInstance(this);

		// Called last because it touches views found above.
		setMode(mode);
	}

	@Override
	public final void onDestroy() {
		// Dismisses the keyboard popup before the window goes away.
		dismissKeyboardPopup();
		super.onDestroy();
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Checked on every resume, so a config change that disables registration closes the screen
		// the next time it returns.
		if(!AppConfig.getInstance().registrationEnabled) {
			finish();
		}
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In mode 1 or 2, back returns to the chooser and consumes the key; in mode 0 the
			// default handling runs.
			if(mode != 0) {
				setMode(0);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(getResources().getString(ResourceKeys.key_mode), mode);
		// The email is saved even while the field is hidden, so text typed in mode 2 survives a
		// trip back to mode 0.
		outState.putString(getResources().getString(ResourceKeys.key_email_address),
				emailInput.getStringText());
	}

	public final void dismissKeyboardPopup() {
		if(keyboardPopup != null && keyboardPopup.isShowing()) {
			keyboardPopup.dismiss();
		}
	}

	/**
	 * Any value is stored, but only 0, 1 and 2 change the views; another value leaves them as they
	 * were.
	 */
	public final void setMode(int mode) {
		this.mode = mode;

		if(mode == 0) {
			titleText.setText(StringResourceIds.registration_title);
			descriptionText.setText(AppConfig.getInstance().registrationDescription);
			privateButton.setVisibility(View.VISIBLE);
			businessButton.setVisibility(View.VISIBLE);
			emailInput.setVisibility(View.GONE);
			registerButton.setVisibility(View.GONE);
		}
		else if(mode == 1) {
			titleText.setText(AppConfig.getInstance().privateAccountLabel);
			String description = getResources().getString(AppConfig.getInstance().privateRegistrationDescription);
			// The %%app_name%% placeholder in the configured description is replaced with the app
			// name string.
			description = description.replace("%%app_name%%", getResources().getString(ResourceKeys.app_name));
			descriptionText.setText(description);
			privateButton.setVisibility(View.GONE);
			businessButton.setVisibility(View.GONE);
			emailInput.setVisibility(View.GONE);
			registerButton.setVisibility(View.GONE);
		}
		else if(mode == 2) {
			titleText.setText(StringResourceIds.label_button_register);
			descriptionText.setText(StringResourceIds.registration_email_description);
			privateButton.setVisibility(View.GONE);
			businessButton.setVisibility(View.GONE);
			emailInput.setVisibility(View.VISIBLE);
			registerButton.setVisibility(View.VISIBLE);
		}
	}
}
