/*
 * Abstract list-row view that shows one attachment and keeps its overlay in step with uploads,
 * downloads and decryption. setAttachment stores the attachment, subscribes to attachment events
 * on the message bus, and calls refreshContent. refreshContent fills the thumbnail fallback icon
 * and the name, detail and size views, then picks an overlay mode from the controller's active
 * keys, its running download and upload streams, and whether a local path exists. Progress
 * callbacks and bus events only record state and post an AttachmentUpdateTask with a numeric code
 * to the view. downloadAttachment and decryptAttachment register a permission listener before
 * asking for the permission; startDownload and startDecrypt then show the progress overlay and run
 * an AttachmentDecryptTask on a new thread.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.dialog.DialogUtils;
import app.support.util.DateFormatter;
import app.emoji.MessageBus;
import app.chat.ui.LongClickListener;
import app.listeners.ClickActionListener;
import app.media.MediaUtils;
import app.media.ProgressFileInputStream;
import app.media.ProgressFileOutputStream;
import types.PermissionRequestType;
import app.dispatch.TaskRunnable;
import progress.ProgressListener;
import app.text.TextUtil;

import com.rensator.android.library.DrawableResourceIds;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.components.WebImageView;
import com.rensator.android.library.controllers.AttachmentController;
import com.rensator.android.library.messages.AttachmentMessage;
import com.rensator.android.library.messages.PermissionMessage;
import com.rensator.android.library.model.Attachment;
import com.rensator.messenger.components.AttachmentOverlay;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.ToggleCheck;

/**
 * Receives progress from file streams as a ProgressListener and bus events as an
 * AttachmentListener; both callbacks only change fields and post work to the view's UI thread.
 */
public abstract class AttachmentBubble extends RelativeLayout implements ProgressListener, AttachmentMessage.AttachmentListener
{
    public static final int DEFAULT_STATE = 0;
    
    public Context context;
    public Activity activity;

    /**
     * Set by setAttachment; refreshContent, requestPath and the download methods use it without a
     * null check, so setAttachment must run first, while onProgress and onEvent return early when
     * it is null.
     */
    public Attachment attachment;
    /**
     * Last term passed to setLatestSearchString; an equal term skips re-highlighting.
     */
    public String latestSearchString;
    
    /**
     * Latest value passed to onProgress, which may run off the UI thread; setAttachment resets it
     * to 0.
     */
    public float progress;
    /**
     * Set once an unencrypted preview load has started so requestPath does not repeat it; cleared
     * by setAttachment and by the file-deleted and decrypted-file-deleted events.
     */
    public boolean pathRequested;
    /**
     * While true, setChecked takes effect, and showOverlayMode does nothing as long as a check box
     * exists.
     */
    public boolean checkable;

    /**
     * Each child view used in this class is null-checked before use, so a subclass may leave any
     * of them unassigned.
     */
    public WebImageView thumbnail;
    public CustomTextView nameView;
    public CustomTextView detailView;
    public CustomTextView sizeView;
    public CustomTextView pathView;

    public ImageView iconView;
    
    public ToggleCheck checkBox;
    public AttachmentOverlay overlay;
    
    /**
     * Created lazily with code 0 and reused for every progress post, so frequent progress calls do
     * not allocate a new runnable each time.
     */
    public AttachmentUpdateTask progressUpdater;

    /**
     * activity stays null unless the context is an Activity. In that case decryptAttachment and
     * downloadAttachment do nothing, and startDownload and startDecrypt only show feedback.
     */
    public AttachmentBubble(Context context)
    {
        super(context);

        this.context = context;

        if(context instanceof Activity)
            this.activity = (Activity) context;
    }

    public AttachmentBubble(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;

        if(context instanceof Activity)
            this.activity = (Activity) context;
    }

    @Override
    public final void onProgress(float progress)
    {
        // Progress arriving before an attachment is set is dropped.
        if (attachment == null)
            return;

        this.progress = progress;

        if (progressUpdater == null)
            progressUpdater = new AttachmentUpdateTask(this, 0);

        // View.post moves the update onto the UI thread, because the stream may report progress
        // from its own thread.
        post(progressUpdater);
    }

    public final void requestPath()
    {
        if(pathRequested)
            return;

        // Encrypted attachments are resolved on a background thread with task code 12, and
        // pathRequested is not set here, so another call starts another thread; unencrypted ones
        // load the preview straight from the stored path and set the flag.
        if(AttachmentController.isEncrypted(context, attachment))
        {
            Thread thread = new Thread(new AttachmentUpdateTask(this, 12));
            thread.start();
        }
        else
        {
            loadPreview(attachment.getPath());
            pathRequested = true;
        }
    }

    public void loadPreview(String path)
    {
        // The background TaskRunnable starts only while pathView exists, still shows no text and a
        // path is given; clearPathText empties the view so a later call can load again.
        if (pathView != null && pathView.getStringText().isEmpty() && path != null)
        {
            TaskRunnable previewTask = new TaskRunnable(24, this, path);
            Thread thread = new Thread(previewTask);
            thread.start();
        }
    }

    public void setAttachment(Attachment attachment)
    {
        this.attachment = attachment;
        // Per-attachment state is reset before refreshContent so the new attachment's path is
        // requested afresh.
        pathRequested = false;
        progress = 0;

        // The listener is added on every call; the only removal is in onDetachedFromWindow, and
        // only when the activity is finishing.
        MessageBus.getInstance().addListener(this, AttachmentMessage.getType());

        setClickable(true);
        setLongClickable(true);

        refreshContent();
    }

    public void clearPathText()
    {
        if(pathView!=null)
            pathView.setText("");
    }

    public Attachment getAttachment()
    {
        return attachment;
    }

    public void setCheckable(boolean checkable)
    {
        // Only a real change does work. Entering check mode hides the overlay; leaving it calls
        // refreshContent to recompute and show the overlay, since showOverlayMode is suppressed
        // while checkable with a check box.
        if (this.checkable == checkable)
            return;

        this.checkable = checkable;

        if (this.checkable)
        {
            hideOverlay();

            if(checkBox != null)
                checkBox.setVisibility(View.VISIBLE);
        }
        else
        {
            refreshContent();

            if(checkBox != null)
                checkBox.setVisibility(View.GONE);
        }
    }

    public void setChecked(boolean checked)
    {
        if(!checkable)
            return;

        if(checkBox != null)
            checkBox.setChecked(checked);
    }

    public void setLatestSearchString(String searchString)
    {
        // A null previous term never matches, so the first call always highlights; the name is
        // rebuilt from attachment.getName each time, so earlier highlights are dropped.
        if(latestSearchString != null && latestSearchString.equals(searchString))
            return;

        latestSearchString = searchString;

        if(nameView != null)
        {
            Spannable stringSpannable = Spannable.Factory.getInstance().newSpannable(attachment.getName());
            nameView.setText(TextUtil.highlightSearchTerms(context,
                    stringSpannable, searchString, 0, Integer.MAX_VALUE));
        }
    }

    /**
     * Runs in two parts: first the thumbnail and text views, then the overlay. The overlay checks
     * go in a fixed order (active upload key, running download task, running upload stream,
     * rejected, local path) and the first match returns, so a later check never overrides an
     * earlier state.
     */
    public final void refreshContent()
    {
        if(thumbnail != null)
        {
            if(!attachment.isRejected())
            {
                String mime = attachment.getMime();
                String name = attachment.getName();
                int fallbackResId;

                // A null MIME type gets the generic icon. Exact types are tested before the
                // broader video/ match, so video/mp4 gets the mp4 icon while video/quicktime falls
                // through to the mov icon.
                if (mime == null)
                {
                    fallbackResId = DrawableResourceIds.icon_file_unknown;
                }
                else if (mime.isEmpty() || mime.equals("application/octet-stream")
                        || mime.equals("application/vnd.android.package-archive") || mime.equals("image/jpg")
                        || mime.equals("image/jpeg") || mime.equals("image/png") || mime.equals("image/gif"))
                {
                    fallbackResId = DrawableResourceIds.icon_file_unknown;
                }
                else if (mime.equals("text/xml"))
                {
                    fallbackResId = DrawableResourceIds.icon_file_xml;
                }
                else if (mime.equals("audio/wav"))
                {
                    fallbackResId = DrawableResourceIds.icon_file_wav;
                }
                else if (mime.equals("audio/x-m4a") || mime.equals("audio/mp4"))
                {
                    fallbackResId = DrawableResourceIds.icon_file_m4a;
                }
                else if (mime.equals("video/mp4") || mime.equals("video/avc"))
                {
                    fallbackResId = DrawableResourceIds.icon_file_mp4;
                }
                else if (mime.contains("video/"))
                {
                    fallbackResId = DrawableResourceIds.icon_file_mov;
                }
                else if (mime.equals("application/pdf"))
                {
                    fallbackResId = DrawableResourceIds.icon_file_pdf;
                }
                else if (mime.equals("application/x-zip-compressed") || mime.equals("application/zip"))
                {
                    fallbackResId = DrawableResourceIds.icon_file_zip;
                }
                else
                {
                    // the file name's extension picks between related formats
                    String extension = MediaUtils.getSafeExtension(name);

                    // Matches on the extension use contains. Example: audio/mpeg with a name
                    // ending .m4a gives the m4a icon, and any other extension gives the mp3 icon.
                    // The word, excel and powerpoint patterns match any application subtype
                    // containing those words.
                    if (mime.equals("audio/mpeg"))
                        fallbackResId = extension.contains("m4a") ? DrawableResourceIds.icon_file_m4a
                                : DrawableResourceIds.icon_file_mp3;
                    else if (mime.equals("text/plain"))
                        fallbackResId = extension.contains("log") ? DrawableResourceIds.icon_file_log
                                : DrawableResourceIds.icon_file_txt;
                    else if (mime.equals("text/csv"))
                        fallbackResId = DrawableResourceIds.icon_file_csv;
                    else if (mime.matches("application/.*word.*"))
                        fallbackResId = extension.contains("docx") ? DrawableResourceIds.icon_file_docx
                                : DrawableResourceIds.icon_file_doc;
                    else if (mime.matches("application/.*excel.*|application/.*spreadsheet.*"))
                        fallbackResId = extension.contains("xlsx") ? DrawableResourceIds.icon_file_xlsx
                                : DrawableResourceIds.icon_file_xls;
                    else if (mime.matches("application/.*powerpoint.*|application/.*presentation.*"))
                        fallbackResId = extension.contains("pptx") ? DrawableResourceIds.icon_file_pptx
                                : DrawableResourceIds.icon_file_ppt;
                    else if (mime.matches("image/.*photoshop.*"))
                        fallbackResId = DrawableResourceIds.icon_file_psd;
                    else
                        fallbackResId = DrawableResourceIds.icon_file_unknown;
                }

                thumbnail.setFallbackResId(fallbackResId);
            }
            else
            {
                // A rejected attachment always gets the rejected icon, whatever its MIME type.
                thumbnail.setFallbackResId(DrawableResourceIds.icon_file_rejected);
            }

            thumbnail.setAttachment(attachment);
        }

        if(nameView != null)
        {
            if (!attachment.isRejected())
            {
                nameView.setText(attachment.getName());
            }
            else
            {
                String name = attachment.getName();

                // A trailing .txt is cut before the localized suffix is appended, so
                // report.pdf.txt shows as report.pdf, a space and the suffix.
                if (name.endsWith(".txt"))
                    name = name.substring(0, name.length() - ".txt".length());

                nameView.setText(new StringBuilder(name).append(" ").append(
                        context.getResources().getString(StringResourceIds.hash_e2346b6fa4e78f1a9d344a394b83b9ed)).toString());
            }
        }

        if(detailView != null)
        {
            if (!attachment.isRejected())
            {
                // The type code from getAttachmentType selects the detail label, and codes not
                // listed keep the default label.
                int attachmentType = TextUtil.getAttachmentType(attachment.getMime());

                int detailTypeResId = StringResourceIds.hash_ff8428ba9fa07c12e6b387be19da5fe3;

                if(attachmentType == 3)
                {
                    detailTypeResId = StringResourceIds.hash_14d3b3a8d95b2b7c81cbe3fb0d613744;
                }
                else if(attachmentType == 2)
                {
                    detailTypeResId = StringResourceIds.hash_cbe4f350afa6e3dead29e70748ec1d0a;
                }
                else if(attachmentType == 1)
                {
                    detailTypeResId = StringResourceIds.hash_532146450441c9631eaf546cf1f2bcd1;
                }
                else if(attachmentType == 6)
                {
                    detailTypeResId = StringResourceIds.hash_091d004a4fb1009a7f3ab90a8d8f302e;
                }
                else if(attachmentType == 5)
                {
                    detailTypeResId = StringResourceIds.hash_23b7bdc91c91841c4671d4f4a220a663;
                }
                else if(attachmentType == 7)
                {
                    detailTypeResId = StringResourceIds.hash_dcd00afb42578f88cf6e3ebb50c02db3;
                }
                else if(attachmentType == 8)
                {
                    detailTypeResId = StringResourceIds.hash_9dffbf69ffba8bc38bc4e01abf4b1675;
                }
                else if(attachmentType == 9)
                {
                    detailTypeResId = StringResourceIds.hash_6e876ab1043c135446c83bd6cedf2288;
                }

                detailView.setText(detailTypeResId);
            }
            else
            {
                // Three reject codes have fixed localized texts; any other code shows the
                // attachment's own reject message.
                switch (attachment.getRejectCode())
                {
                    case -32209:
                        detailView.setText(StringResourceIds.hash_c9c5ed72fb7aa3396dc5b2af8768e534);
                        break;
                    case -32208:
                        detailView.setText(StringResourceIds.hash_b711172ec8cee62d230c59f89e61289f);
                        break;
                    case -32207:
                        detailView.setText(StringResourceIds.hash_4350ebf165a1fb08b03f0e041bddfaba);
                        break;
                    default:
                        detailView.setText(attachment.getRejectMessage());
                        break;
                }
            }
        }

        if(sizeView != null)
        {
            if (!attachment.isRejected())
            {
                sizeView.setText(MediaUtils.formatSize(attachment.getSize()));
            }
            else
            {
                // Rejected attachments show no size.
                sizeView.setText("");
            }
        }

        AttachmentController.initStatics(context);
        String uploadId = AttachmentController.getAttachmentKey(attachment);
        boolean attachmentActive;

        // A null or empty key counts as not active and skips the activeKeys lookup.
        if(uploadId != null && !uploadId.isEmpty())
        {
            // activeKeys is read while holding the lock of this interned string literal, so any
            // code locking the same literal is held off meanwhile.
            synchronized ("AttachmentController")
            {
                attachmentActive = AttachmentController.activeKeys.contains(uploadId);
            }
        }
        else
        {
            attachmentActive = false;
        }

        if(attachmentActive)
        {
            // An attachment in an active upload still has its path requested once before the
            // upload overlay shows.
            if (!pathRequested)
                requestPath();

            showOverlayMode(AttachmentState.UPLOADING_PROGRESS);
            return;
        }

        // A running download registers this bubble for progress, which then arrives through
        // onProgress.
        ProgressFileOutputStream imageTask = AttachmentController.getImageTask(context, attachment);

        if(imageTask != null)
        {
            showOverlayMode(AttachmentState.DOWNLOADING_PROGRESS);

            imageTask.addProgressListener(this);
            return;
        }
        else
        {
            // A running upload stream is checked only when no download task exists, and its
            // progress is routed to this bubble in the same way.
            ProgressFileInputStream file_stream = AttachmentController.getFileTask(context, attachment);

            if (file_stream != null)
            {
                if (!pathRequested)
                    requestPath();

                showOverlayMode(AttachmentState.UPLOADING_PROGRESS);

                file_stream.addProgressListener(this);
                return;
            }
        }

        if(thumbnail != null && attachment.getHasPreview())
        {
            thumbnail.setAttachment(attachment);
        }

        if(attachment.isRejected())
        {
            hideOverlay();
            return;
        }

        String path = attachment.getPath();
        boolean pathAvailable = path != null && !path.isEmpty();

        // With a local path, the overlay is hidden only on the pass that first requests the path;
        // if pathRequested is already true, the overlay is left as it is. A null or empty path
        // shows the download prompt.
        if (pathAvailable)
        {
            if(!pathRequested)
            {
                requestPath();
                hideOverlay();
            }
        }
        else
        {
            showOverlayMode(AttachmentState.DOWNLOAD_BUBBLE);
        }
    }

    public final void decryptAttachment(boolean keepFile)
    {
        if(activity != null)
        {
            // The listener is registered before the request so that it is already in place when
            // the permission result is published on the bus.
            MessageBus.getInstance().addListener(new DecryptPermissionListener(this, keepFile), PermissionMessage.getType());
            DateFormatter.requestPermission(activity, PermissionRequestType.DECRYPT_ATTACHMENT);
        }
    }
    
    public final void downloadAttachment(boolean keepFile)
    {
        NetworkInfo activeNetwork = MediaUtils.getNetworkInfo(context);
        
        // With no active network, isWiFi is false, so only the size limit can skip the
        // confirmation.
        boolean isWiFi = activeNetwork != null &&
            activeNetwork.isAvailable() && activeNetwork.isConnected() &&
            activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        
        // large files off WiFi need a confirmation first
        if(attachment.getSize() <= 50 * 1024 * 1024 || isWiFi)
        {
            if(activity != null)
            {
                MessageBus.getInstance().addListener(new DownloadPermissionListener2(this, keepFile), PermissionMessage.getType());
                DateFormatter.requestPermission(activity, PermissionRequestType.DOWNLOAD_ATTACHMENT);
            }
        }
        else
        {
            StringBuilder sb = new StringBuilder(context.getResources().
                getString(StringResourceIds.hash_e6d6abfad2ecd4c274547336332b66a8));
            sb.append(" (");
            sb.append(MediaUtils.formatSize(attachment.getSize()));
            sb.append(")");
            
            // ConfirmClickListener is passed with the first button label; the second button gets a
            // null listener.
            ConfirmClickListener listener = new ConfirmClickListener(this, keepFile);
            
            DateFormatter.buildAlertDialog(context, null, sb.toString(),
                context.getResources().getString(StringResourceIds.hash_0809740c3dae22fd94fb5a4ce192d088), listener,
                context.getResources().getString(StringResourceIds.hash_0238864729430361a6877dd0edfb2df2), null, true);
        }
    }
    
    public static void startDownload(final AttachmentBubble attachmentBubble, final boolean keepFile)
    {
        if(attachmentBubble.activity != null)
        {
            // No new thread starts when the overlay is already visible in DOWNLOADING_PROGRESS
            // mode with its progress circle showing, so repeated calls do not start a second
            // download task.
            if (attachmentBubble.overlay == null || attachmentBubble.overlay.getVisibility() != View.VISIBLE ||
                attachmentBubble.overlay.progressCircle.getVisibility() != View.VISIBLE ||
                attachmentBubble.overlay.getMode() != AttachmentState.DOWNLOADING_PROGRESS)
            {
                // Showing the progress mode before the thread starts lets the guard above see it
                // on a later call. The task gets code 0 here and code 1 in startDecrypt.
                attachmentBubble.showOverlayMode(AttachmentState.DOWNLOADING_PROGRESS);

                Thread thread = new Thread(
                        new AttachmentDecryptTask(
                                attachmentBubble, keepFile, 0));
                thread.start();
            }
        }
        else
        {
            DialogUtils.showMessage(attachmentBubble.context, StringResourceIds.hash_abf28ba18178f5850badb2e4a45e2d9e);
        }
    }

    public static void startDecrypt(final AttachmentBubble attachmentBubble, final boolean keepFile)
    {
        if(attachmentBubble.activity != null)
        {
            // Same guard as startDownload, but keyed on DECRYPTING_PROGRESS, so a running download
            // does not block a decrypt.
            if (attachmentBubble.overlay == null || attachmentBubble.overlay.getVisibility() != View.VISIBLE ||
                attachmentBubble.overlay.progressCircle.getVisibility() != View.VISIBLE ||
                attachmentBubble.overlay.getMode() != AttachmentState.DECRYPTING_PROGRESS)
            {
                attachmentBubble.showOverlayMode(AttachmentState.DECRYPTING_PROGRESS);

                Thread thread = new Thread(
                        new AttachmentDecryptTask(
                                attachmentBubble, keepFile, 1));
                thread.start();
            }
        }
        else
        {
            DialogUtils.showMessage(attachmentBubble.context, StringResourceIds.hash_927de03552204b1e22dd47cc687a3dc7);
        }
    }

    public final void showOverlayMode(AttachmentState mode)
    {
        // In check mode with a check box present, the overlay is left untouched.
        boolean isOnTouchBubble = checkable && checkBox != null;

        if (!isOnTouchBubble && overlay != null)
        {
            overlay.setVisibility(View.VISIBLE);

            // New click and long-click listeners are created on every call.
            overlay.setOnClickListener(new ClickActionListener(this, 1));
            overlay.setOnLongClickListener(new LongClickListener(this, 2));
            overlay.setMode(mode);

            long size = attachment.getSize();
            // A size of 0 leaves the overlay's earlier download size in place.
            if(size != 0)
                overlay.setDownloadSize(size);
        }
    }

    public final void hideOverlay()
    {
        if(overlay != null)
            overlay.setVisibility(View.GONE);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // The bus listener is removed only when the hosting activity is finishing; a bubble
        // detached for any other reason stays registered and keeps receiving events.
        if(context instanceof Activity && ((Activity)context).isFinishing())
        {
            MessageBus.getInstance().removeListener(this, AttachmentMessage.getType());
        }
    }

    @Override
    public void onEvent(AttachmentMessage event)
    {
        // Events are matched by a non-empty, equal MD5 sum and a non-empty, equal message
        // reference id; only then is the event type turned into an AttachmentUpdateTask code and
        // posted to the UI thread.
        Attachment eventAttachment = event.getAttachment();

        if (eventAttachment == null)
            return;

        if (attachment == null)
            return;

        // events without comparable checksums or reference ids are ignored
        if(!(attachment.getMd5sum() != null && eventAttachment.getMd5sum() != null &&
           !attachment.getMd5sum().isEmpty() && !eventAttachment.getMd5sum().isEmpty()) ||
           !attachment.getMd5sum().equals(eventAttachment.getMd5sum()))
        {
            return;
        }

        if(!(attachment.getMessageReferenceId() != null && eventAttachment.getMessageReferenceId() != null &&
           !attachment.getMessageReferenceId().isEmpty() && !eventAttachment.getMessageReferenceId().isEmpty()) ||
           !attachment.getMessageReferenceId().equals(eventAttachment.getMessageReferenceId()))
        {
            return;
        }

        if (event.getEventType() == AttachmentMessage.EventType.STARTED_ATTACHMENT_DOWNLOAD)
        {
            AttachmentUpdateTask updateTask = new AttachmentUpdateTask(this, 1);
            post(updateTask);
            return;
        }

        if (event.getEventType() == AttachmentMessage.EventType.PENDING_ATTACHMENT_UPLOAD)
        {
            AttachmentUpdateTask updateTask = new AttachmentUpdateTask(this, 2);
            post(updateTask);
            return;
        }

        if (event.getEventType() == AttachmentMessage.EventType.STARTED_ATTACHMENT_UPLOAD)
        {
            // Upload start additionally requires Attachment.equals to hold between the two
            // attachments.
            if(attachment.equals(eventAttachment))
            {
                AttachmentUpdateTask updateTask = new AttachmentUpdateTask(this, 3);
                post(updateTask);
            }
            return;
        }

        if (event.getEventType() == AttachmentMessage.EventType.FAILED_ATTACHMENT_DOWNLOAD)
        {
            AttachmentUpdateTask updateTask = new AttachmentUpdateTask(this, 4);
            post(updateTask);
            return;
        }

        if (event.getEventType() == AttachmentMessage.EventType.COMPLETED_ATTACHMENT_DOWNLOAD)
        {
            // The new path is copied onto this attachment on the event's thread, before the update
            // is posted.
            attachment.setPath(eventAttachment.getPath());

            AttachmentUpdateTask updateTask = new AttachmentUpdateTask(this, 5);
            post(updateTask);
            return;
        }

        if (event.getEventType() == AttachmentMessage.EventType.COMPLETED_ATTACHMENT_UPLOAD)
        {
            AttachmentUpdateTask updateTask = new AttachmentUpdateTask(this, 6);
            post(updateTask);
            return;
        }

        if (event.getEventType() == AttachmentMessage.EventType.FAILED_ATTACHMENT_UPLOAD)
        {
            AttachmentUpdateTask updateTask = new AttachmentUpdateTask(this, 7);
            post(updateTask);
            return;
        }

        if (event.getEventType() == AttachmentMessage.EventType.FILE_DELETED)
        {
            // Clearing the path and the flag makes refreshContent fall through to the download
            // prompt and lets requestPath run again.
            attachment.setPath("");
            pathRequested = false;

            AttachmentUpdateTask updateTask = new AttachmentUpdateTask(this, 8);
            post(updateTask);
            return;
        }

        if (event.getEventType() == AttachmentMessage.EventType.STARTED_DECRYPTING_FILE)
        {
            AttachmentUpdateTask updateTask = new AttachmentUpdateTask(this, 9);
            post(updateTask);
            return;
        }

        if (event.getEventType() == AttachmentMessage.EventType.DECRYPTED_FILE)
        {
            AttachmentUpdateTask updateTask = new AttachmentUpdateTask(this, 10);
            post(updateTask);
            return;
        }

        if (event.getEventType() == AttachmentMessage.EventType.DECRYPTED_FILE_DELETED)
        {
            // The path is kept, but clearing the flag lets requestPath resolve it again.
            pathRequested = false;

            AttachmentUpdateTask updateTask = new AttachmentUpdateTask(this, 11);
            post(updateTask);
            return;
        }
    }

    @Override
    public final boolean performClick()
    {
        // A click toggles the check box even outside check mode, unlike setChecked, which ignores
        // calls then.
        if (checkBox != null)
            checkBox.toggle();

        return super.performClick();
    }
}
