/*
 * Shows a list of users as Avatar rows and marks users found in composingUsers as composing.
 * getView reuses a recycled Avatar only when it holds the same user by id or jid, and then
 * refreshes only the status, verification, background and composing settings. Otherwise it builds
 * a new Avatar with padding, click listener and size taken from dimensions read once in the
 * constructor.
 */
package app.chat.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.Avatar;

import java.util.ArrayList;

import app.text.TextUtil;
import app.ui.ChatBaseActivity;
import app.ui.ColorResources;
import app.ui.DimenIds;

public final class UserAdapter extends BaseAdapter {

	public final Context context;

	/**
	 * Displayed rows in order; each time a row is shown, composingUsers is checked with contains,
	 * which uses equals.
	 */
	public final ArrayList<UserInfo> users;
	public final ArrayList<UserInfo> composingUsers;

	public final int backgroundColor;
	public final int padding;
	public final int avatarWidth;
	public final int avatarHeight;

	/**
	 * Read again on every getView call, so a change appears the next time each row is drawn.
	 */
	public boolean showStatus;
	public final boolean showVerifications;

	public UserAdapter(final ChatBaseActivity chat) {
		super();
		this.context = chat;

		this.showStatus = true;
		this.showVerifications = true;

		this.backgroundColor = TextUtil.getColorCompat(chat.getResources(), ColorResources.list_background);
		this.padding = chat.getResources().getDimensionPixelSize(DimenIds.half_default_padding);
		this.avatarWidth = chat.getResources().getDimensionPixelSize(DimenIds.avatar_width);
		this.avatarHeight = chat.getResources().getDimensionPixelSize(DimenIds.avatar_height);

		this.users = new ArrayList<>();
		this.composingUsers = new ArrayList<>();
	}
	/**
	 * Attached only to newly created Avatars; assigning it later does not reach views that are
	 * reused.
	 */
	public View.OnClickListener clickListener;

	@Override
	public int getCount() {
		return this.users.size();
	}

	@Override
	public Object getItem(final int position) {
		// Throws IndexOutOfBoundsException for a position outside users, as ArrayList.get does.
		return this.users.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final Context context = this.context;

		if(position < 0 || position >= this.users.size()) {
			final View view = new View(context);
			view.setId(View.generateViewId());
			return view;
		}
		final UserInfo item = this.users.get(position);
		final ArrayList<UserInfo> composingUsers = this.composingUsers;

		final int backgroundColor = this.backgroundColor;
		final boolean showVerifications = this.showVerifications;

		if(convertView != null) {
			if(convertView instanceof Avatar) {
				final Avatar oldView = (Avatar) convertView;
				// On reuse, the click listener, padding and layout size set at creation stay as
				// they were.
				if(oldView.user != null &&
						(oldView.user.getId() == item.getId() || oldView.user.getJid().equals(item.getJid()))) {
					oldView.setShowStatus(this.showStatus);
					oldView.setShowVerifications(showVerifications);
					oldView.setDefaultBackground(backgroundColor);
					oldView.setComposing(composingUsers.contains(item));
					return oldView;
				}
			}
		}
		final Avatar view = new Avatar(context);
		view.setUser(item);
		view.setShowStatus(this.showStatus);
		view.setShowVerifications(showVerifications);
		view.setDefaultBackground(backgroundColor);
		view.setComposing(composingUsers.contains(item));
		view.setOnClickListener(this.clickListener);
		view.setPadding(0, this.padding, 0, this.padding);
		// Row height is the avatar height plus padding above and below; for example, 48 px with 8
		// px padding gives 64 px.
		view.setLayoutParams(new AbsListView.LayoutParams(this.avatarWidth, this.avatarHeight + this.padding * 2));
		view.setId(View.generateViewId());
		return view;
	}
}
