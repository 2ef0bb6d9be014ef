/*
 * Shows a QR code for one chat. onCreate reads the chat id, wires the back button and label, and
 * sets up an indeterminate progress circle and the image view. onResume starts a single
 * DispatchTask on a background thread with a random request id, or closes the activity with a
 * toast when there is no network.
 */
package com.rensator.messenger;

import android.os.Bundle;
import android.widget.ImageView;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.components.ProgressCircle;
import com.rensator.messenger.components.CustomTextView;

import app.media.MediaUtils;
import t1.BaseActivity;
import app.ui.DimenIds;
import app.ui.DispatchTask;
import app.ui.FinishClickListener;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;

import java.util.UUID;

import theme.ThemeColor;

import colors.ColorUtils;

import app.dialog.DialogUtils;

public class QRCodeActivity extends BaseActivity {

	public ApiClient client;

	/**
	 * Set before the request starts so later resumes do not start another; it is not saved, so a
	 * recreated activity requests again.
	 */
	public boolean qrRequested;

	public long chatId;

	public ImageView qrCodeImage;
	public ProgressCircle progressCircle;
	public CustomTextView actionText;

	@Override
	public final int getThemeColorIndex() {
		return ColorUtils.getThemeColor(ThemeColor.MAIN);
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.activity_qrcode);

		// -1 when no chat id is present, in which case onResume never starts a request.
		chatId = getSavedExtras().getLong(getResources().getString(ResourceKeys.key_chat_id), -1);

		client = ApiClient.getInstance(this);

		qrRequested = false;

		final ImageView back = findViewById(IdRes.qr_code_back_button);
		ColorUtils.applyThemeColor(back, ThemeColor.MAIN, ThemeColor.MAIN_ACTIVE);
		back.setOnClickListener(new FinishClickListener(this, 5));

		final CustomTextView labelText = findViewById(IdRes.qr_code_activity_label);
		labelText.setBackgroundColor(ColorUtils.getThemeColor(ThemeColor.MAIN));

		actionText = findViewById(IdRes.qr_code_action_text);

		progressCircle = findViewById(IdRes.qr_code_progress);
		progressCircle.setIndeterminate(true);
		progressCircle.setMaximumSize(getResources().getDimensionPixelSize(DimenIds.qr_code_progress_max_size));

		qrCodeImage = findViewById(IdRes.qr_code_image);
	}

    @Override
    public final void onResume() {
        super.onResume();

	    if(!qrRequested && chatId != -1) {
		    qrRequested = true;
		    if(!MediaUtils.isNetworkAvailable(this)) {
			    DialogUtils.showToast(this, StringResourceIds.toast_no_network);
			    finish();
		    }
		    else {
			    // A UUID string without hyphens has 32 hex characters; the first 16 are kept as
			    // the request id.
			    final String requestId =
					    UUID.randomUUID().toString().replace("-", "").substring(0,16);
				new Thread(new DispatchTask(6, this, requestId)).start();
		    }
	    }
    }

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Written only when set, so a restore without the key falls back to the -1 default.
		if(chatId != -1) {
			outState.putLong(getResources().getString(ResourceKeys.key_chat_id), chatId);
		}
	}
}
