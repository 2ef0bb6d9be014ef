/*
 * Lets the user pick an image for a profile photo (requestType 7) or a chat photo (requestType 8)
 * and previews it. onCreate restores the request type, chat id and current path, then builds a
 * bottom panel with two buttons and a ProfilePhotoView placed between the label and that panel. It
 * then shows the current account's photo. showAccountPhoto prefers the last picked profile photo,
 * kept encrypted in prefs; otherwise it shows the avatar or asks for the pick permission. A
 * granted PermissionMessage opens the system chooser, and onActivityResult turns the returned Uri
 * into a path, remembers it and loads it into the view on a new thread.
 */
package com.rensator.messenger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.popup.ProgressPanel;

import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.messages.PermissionMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.ActionButton;
import com.rensator.messenger.components.CustomButton;
import com.rensator.messenger.components.CustomTextView;

import app.media.CipherHelper;
import app.media.MediaUtils;
import app.emoji.MessageBus;
import app.text.TextUtil;
import app.ui.AvatarLoadRunnable;
import t1.BaseActivity;
import app.ui.ColorResources;
import app.ui.DrawableIds;
import app.ui.EditPhotoClickListener;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import app.ui.RunnableTask;
import app.ui2.DispatchTask;
import views.ProfilePhotoView;

import theme.ThemeColor;

import app.support.util.DateFormatter;

import types.PermissionRequestType;

import errors.AccountException;

import app.dialog.DialogUtils;

public class EditPhotoActivity extends BaseActivity implements PermissionMessage.PermissionListener{

    /**
     * Starting value only; onCreate overwrites requestType from the extras, with -1 when the key
     * is absent.
     */
    public static final int DEFAULT_REQUEST_TYPE = 0;

    /**
     * 7 selects the profile title and remembers picks in prefs; 8 selects the chat title.
     */
    public int requestType = DEFAULT_REQUEST_TYPE;

    /**
     * Carried through extras and saved state, -1 when absent.
     */
    public long chatId;

    public RelativeLayout rootLayout;
    public ProfilePhotoView photoView;

    /**
     * Path of the image in photoView; saved so a recreated activity loads it again.
     */
    public String currentPath;

    /**
     * Set by showAccountPhoto whenever it gets a non-null account.
     */
    public Account account;
    /**
     * Dismissed in onDestroy if still showing.
     */
    public ProgressPanel disposable;

    @Override
    public final int getThemeColorIndex(){
        // This screen uses plain black rather than a ThemeColor.
        return TextUtil.getColorCompat(getResources(), ColorResources.black);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        final BaseBundle bundle = getSavedExtras();
        requestType = bundle.getInt(getResources().getString(ResourceKeys.key_request_type), -1);
        chatId = bundle.getLong(getResources().getString(ResourceKeys.key_chat_id), -1L);
        currentPath = bundle.getString(getResources().getString(ResourceKeys.key_current_path));

        // Permission results arrive through onEvent(PermissionMessage); the listener is removed in
        // onDestroy.
        MessageBus.getInstance().addListener(this, PermissionMessage.getType());

        setContentView(LayoutIds.activity_edit_photo);

        rootLayout = (RelativeLayout) findViewById(IdRes.edit_photo_layout);
        rootLayout.setBackgroundColor(TextUtil.getColorCompat(getResources(), ColorResources.black));

        final ImageView backButton = (ImageView) findViewById(IdRes.edit_photo_back_button);
        backButton.setOnClickListener(new EditPhotoClickListener(this, 0));

        final CustomTextView label = (CustomTextView) findViewById(IdRes.edit_photo_activity_label);
        // Any other request type keeps the label text from the layout.
        if(requestType == 7){
            label.setText(StringResourceIds.edit_profile_photo_title);
        } else
        if(requestType == 8){
            label.setText(StringResourceIds.edit_chat_photo_title);
        }

        final LinearLayout bottomButtonPanel = new LinearLayout(this);
        bottomButtonPanel.setOrientation(LinearLayout.HORIZONTAL);
        // The generated id lets photoView be placed ABOVE this panel.
        bottomButtonPanel.setId(View.generateViewId());
        rootLayout.addView(bottomButtonPanel);
        final RelativeLayout.LayoutParams bottomButtonPanelParams =
                (RelativeLayout.LayoutParams) bottomButtonPanel.getLayoutParams();
        bottomButtonPanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomButtonPanelParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        bottomButtonPanelParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        final CustomButton setButton = new CustomButton(this);
        setButton.setText(StringResourceIds.choose_photo);
        setButton.setBackgroundResource(DrawableIds.white_button);
        setButton.setTextColor(TextUtil.getColorCompat(getResources(), ColorResources.white_button_text));
        setButton.setOnClickListener(new EditPhotoClickListener(this, 2));
        setButton.setId(View.generateViewId());
        bottomButtonPanel.addView(setButton);
        final LinearLayout.LayoutParams setButtonParams = (LinearLayout.LayoutParams) setButton.getLayoutParams();
        setButtonParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        setButtonParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Both buttons have MATCH_PARENT width and weight 1, so they split the panel width
        // equally.
        setButtonParams.weight = 1.0f;

        final ActionButton cancelButton = new ActionButton(this);
        cancelButton.setText(StringResourceIds.edit_photo_action_button);
        cancelButton.setTheme(ThemeColor.BUTTON, ThemeColor.BUTTON_ACTIVE);
        cancelButton.setOnClickListener(new EditPhotoClickListener(this, 1));
        cancelButton.setId(View.generateViewId());
        bottomButtonPanel.addView(cancelButton);
        final LinearLayout.LayoutParams cancelButtonParams = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
        cancelButtonParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        cancelButtonParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        cancelButtonParams.weight = 1.0f;

        photoView = new ProfilePhotoView(this);
        photoView.setId(View.generateViewId());
        rootLayout.addView(photoView);
        final RelativeLayout.LayoutParams photoViewParams = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
        photoViewParams.addRule(RelativeLayout.BELOW, label.getId());
        photoViewParams.addRule(RelativeLayout.ABOVE, bottomButtonPanel.getId());
        photoViewParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        photoViewParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        // After recreation the saved path is loaded again by a DispatchTask on its own thread.
        if(currentPath != null){
            (new Thread(new DispatchTask(4, photoView, currentPath))).start();
        }

        MessageBus.getInstance().addListener(this, AccountStatusMessage.getType());

        // Local variable; showAccountPhoto stores the account in the field.
        final Account account = libraryController.getCurrentAccount();
        if(account != null){
            showAccountPhoto(account);
        }
    }

    @Override
    public final void onDestroy(){
        MessageBus.getInstance().removeListener(this, PermissionMessage.getType());
        MessageBus.getInstance().removeListener(this, AccountStatusMessage.getType());
        // Dismissing before destruction keeps the progress window from outliving the activity.
        if(disposable != null && disposable.isShowing()) disposable.dismiss();
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(getResources().getString(ResourceKeys.key_request_type), requestType);
        savedInstanceState.putLong(getResources().getString(ResourceKeys.key_chat_id), chatId);
        // Written only when set; on restore getString then returns null and nothing is loaded.
        if(currentPath != null){
            savedInstanceState.putString(getResources().getString(ResourceKeys.key_current_path), currentPath);
        }
    }

    @Override
    public void onEvent(PermissionMessage event){
        // Only PICK_PROFILE_PHOTO results are handled. A grant opens a chooser for any image type
        // with request code 6, which onActivityResult matches.
        if(event.getPermissionRequestType() == PermissionRequestType.PICK_PROFILE_PHOTO){
            if(event.isGranted()) {
                final Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,
                        getResources().getString(StringResourceIds.choose_photo)),
                        6);
            } else {
                // A denial only shows a message; the activity stays open.
                DialogUtils.showMessage(this, StringResourceIds.photo_permission_denied, false, true);

            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 6 is the request code passed with the chooser in onEvent.
        if(requestCode == 6){
            if(resultCode == RESULT_OK && data != null){
                final Uri uri = data.getData();
                if(uri == null){
                    DialogUtils.showMessage(this, StringResourceIds.photo_pick_failed);
                    return;
                }

                // A null or empty path from the Uri is treated as a failed pick, the same as a
                // null Uri.
                final String path = MediaUtils.getPathFromUri(this, uri);
                if(path == null || path.isEmpty()){
                    DialogUtils.showMessage(this, StringResourceIds.photo_pick_failed);
                    return;
                }
                // For profile requests the path is encrypted into prefs so showAccountPhoto can
                // show it on later visits.
                if(requestType == 7){
                    prefs.putString(".last_picked_profile_photo", CipherHelper.encryptDefault(path));
                }
                if(photoView != null) {
                    (new Thread(new DispatchTask(4, photoView, path))).start();
                    // currentPath changes only when there is a view to load into, so saved state
                    // matches what is displayed.
                    currentPath = path;
                }
            } else {
                // On cancel the activity closes only when no image is displayed yet, so an earlier
                // pick stays on screen.
                if(photoView.imagePath == null) finish();
            }
        }
    }

    @Override
    public void onEvent(AccountStatusMessage event){
        AccountStatusMessage.EventType eventType = event.getEventType();
        // Only CURRENT account events refresh the photo.
        if(eventType == AccountStatusMessage.EventType.CURRENT){
            final Account account = event.getAccount();
            showAccountPhoto(account);
        }
    }

    /**
     * Shows a photo for the account: the remembered profile pick if it decodes, else an avatar
     * through AvatarLoadRunnable or, for non-profile requests, a pick permission request.
     */
    public final void showAccountPhoto(final Account account){
        if(account == null) return;
        this.account = account;
        final UserInfo user;
        // A user lookup that throws AccountException or returns null ends the method without
        // showing anything.
        try{
            user = account.getUser();
            if(user == null) return;
        } catch(AccountException e){
            return;
        }

        String path = null;
        // Only profile requests read the remembered path; other requests keep path null.
        if(requestType == 7){
            path = CipherHelper.decryptDefault(prefs.getString(".last_picked_profile_photo", ""));
        }

        // Prefer the last picked photo, else show the current avatar or ask to pick one.
        if(path != null && !path.isEmpty()){
            // The decode target is half the screen, e.g. 1080 x 1920 pixels gives 540 x 960.
            final int width = getResources().getDisplayMetrics().widthPixels / 2;
            final int height = getResources().getDisplayMetrics().heightPixels / 2;
            final Bitmap bitmap = MediaUtils.decodeSampledBitmap(width, height, path);
            // If the remembered file no longer decodes, an AvatarLoadRunnable with argument 1 runs
            // instead.
            if(bitmap != null){
                runOnUiThread(new RunnableTask(16, this, bitmap));
            } else {
                runOnUiThread(new AvatarLoadRunnable(this, user, 1));
            }
        } else {
            // Without a remembered path a profile request shows the avatar, while other requests
            // go straight to the permission request whose grant opens the chooser.
            if(requestType == 7){
                runOnUiThread(new AvatarLoadRunnable(this, user, 0));
            } else {
                DateFormatter.requestPermission(this, PermissionRequestType.PICK_PROFILE_PHOTO);
            }
        }
    }
}
