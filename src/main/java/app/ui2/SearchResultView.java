/*
 * Builds one row of a search result list for a chat or a chat message and fills its texts with the
 * search string highlighted. The constructor works out the chat, sender and message from the data
 * object, lays out an avatar with a single-line title and two-line description beside it above a
 * bottom divider, then calls updateContent. updateContent rebuilds title, description, lock icon
 * and background from the current fields. setHighlighted and setLatestSearchString only store
 * values, so updateContent must be called again for them to show.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.Avatar;
import com.rensator.messenger.components.CustomTextView;

import util.StringUtils;
import app.text.TextUtil;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.config.AppConfig;
import app.model.ChatType;
import app.model.UserType;
import errors.AccountException;
import strings.TextBuilder;

public final class SearchResultView extends RelativeLayout
{
    public final Context context;
    /**
     * The object the row was created for; only a Chat or a MessageData leads the constructor to
     * fill the chat, user and message fields.
     */
    public final Object data;
    
    public final Avatar avatar;

    public final CustomTextView titleView, descriptionView;
    public final RelativeLayout textContainer;
    public ImageView lockIcon;

    public final Account account;
    /**
     * Set in the constructor from a message's sender; stays null for a Chat or when the lookup
     * throws.
     */
    public UserInfo user;
    public Chat chat;
    public MessageData messageData;

    public String searchString;
    
    public boolean highlighted;

    public SearchResultView(Activity context, Object data, Account account)
    {       
        super(context);
        
        this.context = context;
        this.data = data;
        this.account = account;
    
        this.searchString = "";
        this.highlighted = false;
    
        // A Chat fills only chat. A MessageData fills messageData, then sender and chat; an
        // AccountException on either lookup is swallowed and leaves that field null, so later code
        // null-checks them.
        if(data instanceof Chat)
        {
            chat = (Chat)data;
        }
        else if(data instanceof MessageData)
        {
            messageData = (MessageData)data;
            
            try 
            {
                user = messageData.getUser();
            } catch (AccountException e) {}

            try 
            {
                chat = messageData.getChat();
            } catch (AccountException e) {}
        }
        
        Resources resources = context.getResources();
        
        // The same colour goes to the row and to the avatar's default background, keeping them
        // matched until updateContent applies a new colour.
        final int defaultBackground = TextUtil.getColorCompat(resources, ColorResources.result_button_background);
        
        setClickable(true);
        setLongClickable(true);
        setBackgroundColor(defaultBackground);
        
        final float LARGE_TEXT_SIZE = resources.getDimension(DimenIds.label_text_size);
        final int PADDING_SIZE = resources.getDimensionPixelSize(DimenIds.half_default_padding);
        
        textContainer = new RelativeLayout(context);
        textContainer.setPadding(PADDING_SIZE, PADDING_SIZE, PADDING_SIZE, PADDING_SIZE);
        textContainer.setId(View.generateViewId());
        
        addView(textContainer);
        
        // addView has given the child RelativeLayout.LayoutParams, so the cast holds and the
        // object can be changed in place; each child below is handled the same way.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)textContainer.getLayoutParams();
        p.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		p.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		
        avatar = new Avatar(context);
        avatar.setShowStatus(true);
        // A chat avatar takes precedence over a user avatar; with neither, the avatar gets no
        // subject.
        if(chat != null)
        {
        	 avatar.setChat(chat);
        }
        else if(user != null)
        {
        	avatar.setUser(user);
        }
        avatar.setDefaultBackground(defaultBackground);
        avatar.setId(View.generateViewId());
        textContainer.addView(avatar);
        
        p = (RelativeLayout.LayoutParams)avatar.getLayoutParams();
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        p.width = resources.getDimensionPixelSize(DimenIds.avatar_width);
        p.height = resources.getDimensionPixelSize(DimenIds.avatar_height);
        
        titleView = new CustomTextView(context);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LARGE_TEXT_SIZE);
        titleView.setTextColor(TextUtil.getColorCompat(getResources(), ColorResources.label_title));
        titleView.setPadding(PADDING_SIZE, 0, PADDING_SIZE, PADDING_SIZE);
        titleView.setId(View.generateViewId());
        textContainer.addView(titleView);
        
        p = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        p.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
        
        descriptionView = new CustomTextView(context);
        descriptionView.setLines(2);    
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(DimenIds.description_text_size));
        descriptionView.setPadding(PADDING_SIZE, 0, PADDING_SIZE, 0);
        descriptionView.setId(View.generateViewId());
        textContainer.addView(descriptionView);
        
        p = (RelativeLayout.LayoutParams)descriptionView.getLayoutParams();
        p.addRule(RelativeLayout.BELOW, titleView.getId());
        p.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
        p.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		p.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        
        View divider = new View(context);
        divider.setBackgroundColor(TextUtil.getColorCompat(getResources(), ColorResources.divider));
        divider.setId(View.generateViewId());
        addView(divider);
        
        p = (RelativeLayout.LayoutParams)divider.getLayoutParams();
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.height = resources.getDimensionPixelSize(DimenIds.divider_size);
        p.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        
        // Placing the text area above the divider needs the divider's generated id, so this rule
        // comes after the divider is added.
        p = (RelativeLayout.LayoutParams)textContainer.getLayoutParams();
        p.addRule(RelativeLayout.ABOVE, divider.getId());
        
        // Checked in this order because a message row also has a chat; only a row with just a user
        // gets italic description text.
        if(messageData != null)
        {
            descriptionView.setTextColor(TextUtil.getColorCompat(getResources(), ColorResources.result_button_description_message));
        }
        else if(chat != null)
        {
            descriptionView.setTextColor(TextUtil.getColorCompat(getResources(), ColorResources.label_description));
        }
        else if(user != null)
        {
            descriptionView.setStyle(Typeface.ITALIC);
            descriptionView.setTextColor(TextUtil.getColorCompat(getResources(), ColorResources.label_description));
        }
        
        updateContent();
    }

    /**
     * Fills title and description from the shown data and highlights the latest search string.
     */
    public void updateContent()
    {
    	Spannable.Factory f = Spannable.Factory.getInstance();
        CharSequence title = null;
        CharSequence description = null;
        
        final boolean showSearch = (searchString != null) && !searchString.isEmpty();
        boolean showSearchInTitle = false;
        boolean showSearchInDescription = false;
        // Highlight range inside the description, set only in the user branch; the other branches
        // leave it at -1.
        int descrStart = -1;
        int descrEnd = -1;
        
        if(messageData != null)
        {
            if(chat != null) title = f.newSpannable(TextUtil.getChatTitle(context, chat));
            
            String from = "";
            
            // The account's own messages get a resource label as sender prefix, others the
            // sender's text; with no sender the prefix stays empty.
            if(user != null)
            {
                if(user.getJid().equals(account.getJid()))
                {
                    from = context.getResources().getString(StringResourceIds.hash_afac2fe8f5a25283199ddd0051b06606) + ": ";
                }
                else from = user.toString() + ": ";
            }
            
            CharSequence start = TextUtil.createStyledSpannable(from, 0, from.length());
            // The message text is highlighted here, before the sender prefix is joined, so the
            // prefix never gets highlights; that is why the description is not highlighted again
            // below.
            CharSequence end = TextUtil.highlightSearchTerms(context, TextUtil.createMessageText(context, messageData, false, false), searchString, 0, Integer.MAX_VALUE);
            
            description = TextUtils.concat(start, end);
            showSearchInDescription = false;
        }
        else if(chat != null)
        {
            title = f.newSpannable(TextUtil.getChatTitle(context, chat));
            showSearchInTitle = true;
            
            if(chat.getType() == ChatType.PRIVATE) description = f.newSpannable(context.getResources().getString(AppConfig.get().privateLabel));
            else description = f.newSpannable(chat.getCompanyName());
            
            // Only closed multi-user chats show the lock. The icon is created once and kept in the
            // field, added when it is not already in the container and removed otherwise, so
            // repeated calls never add it twice.
            final boolean showLockIcon = chat.isClosed() && chat.isMultiUserChat();
            final ViewGroup container = textContainer;
            
            if(showLockIcon)
            {
                if(lockIcon == null)
                {
                    final int PADDING_SIZE = context.getResources().getDimensionPixelSize(DimenIds.half_default_padding);
                    
                    lockIcon = new ImageView(context);
                    lockIcon.setImageResource(DrawableIds.icon_lock_enabled);
                    lockIcon.setPadding(0, PADDING_SIZE, 0, PADDING_SIZE);
                    lockIcon.setId(View.generateViewId());
                }
                
                if(lockIcon.getParent() != container)
                {    
                    container.addView(lockIcon);
                    
                    // Size and bottom-right placement are set only when the icon is newly added to
                    // the container.
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)lockIcon.getLayoutParams();
                    p.width = context.getResources().getDimensionPixelSize(DimenIds.result_button_lock_width);
                    p.height = context.getResources().getDimensionPixelSize(DimenIds.result_button_lock_height);
                    p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
            }
            else
            {
                if((lockIcon != null) && (lockIcon.getParent() == container))
                {
                    container.removeView(lockIcon);
                }
            }
        }
        else if(user != null)
        {
            title = f.newSpannable(user.toString());
            
            // Private users show the private label with no highlight; others get a description
            // built from job title and company.
            if(user.getType() == UserType.PRIVATE)
            {
                description = f.newSpannable(context.getResources().getString(AppConfig.get().privateLabel));
                showSearchInDescription = false;
            }
            else
            {
                showSearchInTitle = true;

                String descr = "";
                String jobTitle = user.getJobTitle();
                String company = user.getCompanyName();

                // With both set the text is job title, a space, a resource word, a space and
                // company; with one set it is that value alone; with neither it stays empty. Both
                // getters must return non-null strings, since isEmpty and equals are called on
                // them.
                if(!jobTitle.isEmpty() && !company.isEmpty())
                {
                    descr = TextBuilder.concatBuilder(jobTitle, " ").append(context.getResources().getString(StringResourceIds.hash_2f201da6cb2f3a81188cb738ef9b7130)).append(" ").toString();
                    descr = StringUtils.concat(descr, company);           
                }
                else if(!jobTitle.isEmpty()) descr = jobTitle;
                else if(!company.equals("")) descr = company; 
                
                // Only the job title part is highlighted: for an 8-character job title the range
                // is 0 to 8, so matches in the company stay plain.
                if(!jobTitle.isEmpty())
                {
                    descrStart = 0; descrEnd = jobTitle.length();
                    showSearchInDescription = true;
                }

                description = f.newSpannable(descr);
            }
        }
        
        if(showSearch)
        {
            if((title != null) && showSearchInTitle) title = TextUtil.highlightSearchTerms(context, title, searchString, 0, Integer.MAX_VALUE);            
            if((description != null) && showSearchInDescription) description = TextUtil.highlightSearchTerms(context, description, searchString, descrStart, descrEnd);
        }

        // A null title or description leaves the view's previous text in place.
        if(title != null) titleView.setText(title);
        if(description != null) descriptionView.setText(description);
        
        int color = 0;
        
        // The background and avatar colour follow the highlighted flag on every call.
        if(highlighted) color = TextUtil.getColorCompat(context.getResources(), ColorResources.result_button_highlighted_background);
        else color = TextUtil.getColorCompat(context.getResources(), ColorResources.result_button_background);
        
        setBackgroundColor(color);
        avatar.setDefaultBackground(color);
    }
    
    public Avatar getAvatar() {
        return avatar;
    }
    
    public Object getData() {
        return data;
    }
    
    /**
     * Only stores the flag; the background changes at the next updateContent call.
     */
    public void setHighlighted(boolean highlighted)
    {
    	this.highlighted = highlighted;
    }
    
    /**
     * Only stores the string; null or empty turns highlighting off at the next updateContent call.
     */
    public void setLatestSearchString(String searchString) {
        this.searchString = searchString;
    }
}
