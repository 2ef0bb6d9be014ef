/*
 * Inflates a small chip with a label, a remove button and a tinted rounded background, and holds
 * the pending extra it describes: an attachment, a location or a lifespan. Each setter stores its
 * value and overwrites the label, so the label shows the last setter called while values stored by
 * earlier setters are kept. The getters return the stored values, and the remove button's action
 * comes from setRemoveClickListener.
 */
package app.ui2;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Attachment;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.RoundedBackground;

import app.ui.ChatBaseActivity;
import app.ui.ColorResources;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.text.TextUtil;

public final class SpecialInputView extends RelativeLayout {

	public Context context;
	
	public CustomTextView label;
	public ImageView removeButton;
	
	public Attachment attachment;
	public Location location;
	/**
	 * Stays 0 until setLifespan is called.
	 */
	public long lifespan = 0;
	
	public SpecialInputView(ChatBaseActivity context) {
		super(context);
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Without an inflater the chip stays empty, and label and removeButton remain null.
		if(inflater == null) return;
		inflater.inflate(LayoutIds.special_input_layout, this);
		
		int backgroundColor = TextUtil.getColorCompat(context.getResources(), ColorResources.label_description);
		
		RoundedBackground background = (RoundedBackground) findViewById(IdRes.special_input_background);
		background.setColor(backgroundColor);
		
		label = (CustomTextView) findViewById(IdRes.special_input_label);
		removeButton = (ImageView) findViewById(IdRes.special_input_remove_button);
	}
	
	public Attachment getAttachment() {
		return attachment;
	}

	public long getLifespan() {
		return lifespan;
	}

	public Location getLocation() {
		return location;
	}
	
	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
		// A null attachment is stored, but the previous label text stays in place.
		if(attachment != null) {
			label.setText(attachment.getName());
		}
	}
	
	public void setLifespan(long lifespan) {
		this.lifespan = lifespan;
		// The label shows a fixed string resource, not the lifespan value itself.
		label.setText(context.getResources().getString(StringResourceIds.hash_ebb0afb44e1af6416af79eba485471c2));
	}
	
	public void setLocation(Location location) {
		this.location = location;
		label.setText(context.getResources().getString(StringResourceIds.hash_b3f19c8eb048f2a798b26891242ef453));
	}			
	
	public void setRemoveClickListener(OnClickListener listener) {
		removeButton.setOnClickListener(listener);
	}
}
