/*
 * A row view for a user or invitee, made of an avatar, a name, a secondary line, and an optional
 * role label and check toggle. The constructor inflates the layout and subscribes to user status
 * messages on the MessageBus. setUserInfo and setChat both call updateLabel, which shows a label
 * only when both values are set and the database holds an admin or owner member record.
 * setInviteUser reuses the name and secondary lines for an invitee. onEvent posts a DispatchTask
 * for status changes about the shown user, and detaching unsubscribes only when the Activity is
 * finishing.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.UserStatusMessage;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.ChatMember;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.Avatar;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.ToggleCheck;

import strings.TextBuilder;
import chat.ChatToggleListener;
import app.emoji.MessageBus;
import app.config.AppConfig;
import config.InviteUser;
import theme.ThemeColor;
import app.store.DatabaseManager;
import util.StringUtils;
import app.text.TextUtil;
import app.types.ChatMemberType;
import app.model.UserType;
import app.ui.ColorResources;
import app.ui.IdRes;
import app.ui.LayoutIds;
import colors.ColorUtils;

public final class UserThumbnail extends RelativeLayout implements UserStatusMessage.UserListener {

	public UserInfo userInfo;
    public InviteUser inviteUser;
    public Chat chat;

	public Avatar avatar;
	public CustomTextView nameText, functionText, labelText;
	public ToggleCheck checkBox;

    public Context context;

	/**
	 * If the inflater service is missing, the constructor returns before the child views are
	 * looked up and before subscribing, so every child field stays null.
	 */
	public UserThumbnail(Activity context) {
		super(context);

		this.context = context;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater == null) {
            return;
        }

        inflater.inflate(LayoutIds.user_thumbnail, this);

        avatar = (Avatar)findViewById(IdRes.user_thumbnail_avatar);
        avatar.setShowStatus(true);
        avatar.setDefaultBackground(TextUtil.getColorCompat(context.getResources(), ColorResources.white_button_background));

        nameText = (CustomTextView)findViewById(IdRes.user_thumbnail_name);

        functionText = (CustomTextView)findViewById(IdRes.user_thumbnail_function);
        functionText.setStyle(Typeface.ITALIC);

        labelText = (CustomTextView)findViewById(IdRes.user_thumbnail_label);
        // The label and the check start hidden; updateLabel and setCheckable show them.
        labelText.setVisibility(View.GONE);

        checkBox = (ToggleCheck)findViewById(IdRes.user_thumbnail_toggle);
        checkBox.setVisibility(View.GONE);

        MessageBus.getInstance().addListener(this, UserStatusMessage.getType());
	}

    @Override
    public void setOnClickListener(OnClickListener listener) {
		checkBox.setOnClickListener(listener);
		super.setOnClickListener(listener);
	}

    @Override
    public boolean performClick() {
        if(checkBox.getVisibility() == View.VISIBLE) {
			checkBox.toggle();
		}
        return super.performClick();
    }

	public void setToggleCallBack(ChatToggleListener listener) {
		checkBox.setToggleCallback(listener);
	}
	
	public void setCheckable(boolean checkable) {
		if(checkable) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}
	}

	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

    public UserInfo getUserInfo() {
        return userInfo;
    }
	
	/**
	 * userInfo must be non-null, and for non-private users the job title and company name must be
	 * non-null as well, since equals is called on them.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
		
		avatar.setUser(userInfo);

		String name = TextUtil.getUserDisplayName(context, userInfo);
		nameText.setText(name);

		if(functionText != null) {
            // Private users show the configured private label instead of a job title and company.
            if(this.userInfo.getType() == UserType.PRIVATE) {
                functionText.setText(AppConfig.getInstance().privateLabel);
            } else {
                String jobTitle = this.userInfo.getJobTitle();
                String companyName = this.userInfo.getCompanyName();

                // With both title and company set, the line is "T j C", where j is a joiner from a
                // string resource. With only a company, the line is the company. With only a
                // title, the title stays as it is. With neither, the line is empty.
                if (!jobTitle.equals("") && !companyName.equals("")) {
                    StringBuilder builder = TextBuilder.concatBuilder(jobTitle, " ").append(context.getResources().getString(StringResourceIds.hash_2f201da6cb2f3a81188cb738ef9b7130)).append(" ");
                    jobTitle = StringUtils.concat(builder.toString(), companyName);
                } else if (jobTitle.equals("")) {
                    if (!companyName.equals("")) {
                        jobTitle = companyName;
                    } else {
                        jobTitle = "";
                    }
                }
                functionText.setText(jobTitle);
            }
		 }
		updateLabel();
	}

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
        updateLabel();
    }

    public void updateLabel() {
        if(userInfo == null || chat == null) {
            labelText.setVisibility(View.GONE);
            return;
        }

        final DatabaseManager databaseManager = DatabaseManager.getInstance();
        // The member record is looked up by chat id and user id on every call; if there is no
        // record, the label is hidden.
        final ChatMember chatMember = databaseManager.getChatMember(chat.getId(), userInfo.getId());
        if(chatMember == null) {
            labelText.setVisibility(View.GONE);
            return;
        }

        final ChatMemberType type = chatMember.getChatMemberType();
        if(type == null && type == ChatMemberType.MEMBER) {
            labelText.setVisibility(View.GONE);
            return;
        }

        String label = null;
        int labelColor = 0;
        // Only ADMIN and OWNER produce a label, each with its own colour; any other type leaves
        // label null, and the label is hidden below.
        if(type == ChatMemberType.ADMIN) {
            label = context.getResources().getString(StringResourceIds.hash_b6f4a2ec6356bbd56d49f2096bf9d3d3);
            labelColor = ColorUtils.getThemeColor(ThemeColor.BUTTON);

        } else if(type == ChatMemberType.OWNER) {
            label = context.getResources().getString(StringResourceIds.hash_166c8020b609116baef4433e9a2e6799);
            labelColor = TextUtil.getColorCompat(context.getResources(), ColorResources.user_thumbnail_owner_span);
        }

        if(label == null) {
            labelText.setVisibility(View.GONE);
            return;
        }

        labelText.setVisibility(View.VISIBLE);
        CharSequence prefix = "";
        // The whole label string is passed as both the text and the span target, with a span
        // length equal to its full length.
        CharSequence labelSequence = TextUtil.createCustomSpannable(context, label, label, labelColor, 0, false, true, label.length());

        CharSequence sequence = TextUtils.concat(prefix, labelSequence);
        labelText.setText(sequence);
    }

    public void setInviteUser(InviteUser inviteUser) {
        this.inviteUser = inviteUser;

		// The secondary line shows the email, falls back to the phone when the email is null or
		// empty, and is empty when both are missing.
		nameText.setText(this.inviteUser.getName());
        String email = inviteUser.email;
        if(email == null) {
            email = "";
        }
		if(email.isEmpty()) {
            String phone = inviteUser.phone;
            if(phone == null) {
                phone = "";
            }
			email = phone;
		}
		functionText.setText(email);
	}

    public InviteUser getInviteUser() {
        return inviteUser;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching alone does not unsubscribe; the listener is removed only when the hosting
        // Activity is finishing.
        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            if(activity.isFinishing()) {
                MessageBus.getInstance().removeListener(this, UserStatusMessage.getType());
            }
        }
    }

    @Override
    public void onEvent(UserStatusMessage message) {
        final UserInfo userInfo = message.getUserInfo();
        if(userInfo == null) {
            return;
        }
        if(userInfo.equals(this.userInfo)) {
            post(new DispatchTask(5, this, userInfo));
        }
    }
}
