/*
 * Builds the full-screen popup panels used by the chat and settings screens. There are five kinds:
 * a picker for upload or video quality, a bar of reactions, a radio list for a setting, checkboxes
 * for search filters, and a presence status list. Each constructor fixes panelType, builds a view
 * tree and sets it as content, then stores itself in a static field. Selection state lives in
 * static fields that the click listeners and later code read: the chosen quality rows, the chosen
 * setting, the filter kinds and filterContext. createQualityPanel needs overlayLayout first, and
 * getFilterTypes and applyFilter need the filter constructor to have run and dismiss not yet to
 * have cleared filterContext.
 */
package app.ui2;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.rensator.android.library.DrawableResourceIds;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Attachment;
import com.rensator.messenger.SettingsActivity;
import com.rensator.messenger.components.ActionButton;
import com.rensator.messenger.components.CustomRadioButton;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.StatusView;

import callbacks.ChatSelectionListener;
import app.config.AppConfig;
import theme.ThemeColor;
import app.dispatch.AttachmentClickListener;
import app.listeners.ClickActionListener;
import app.media.MediaUtils;
import app.model.ChatTarget;
import app.model.ItemKind;
import app.model.StatusType;
import media.AttachmentUtils;
import app.storage.StorageProvider;
import util.StringUtils;
import app.text.TextUtil;
import app.ui.AboutClickListener;
import app.ui.ChatBaseActivity;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PanelPopup
        extends PopupWindow {
    /**
     * Set once by each constructor: 0 quality overlay, 1 reactions, 2 settings, 3 filters, 4
     * status. getPanelShownFlag, showAtLocation and dismiss switch on it to pick which static
     * fields they touch.
     */
    public final int panelType;

    /**
     * Root of the quality popup. createQualityPanel adds its panels straight into this view, so it
     * has to be assigned before that method runs, as the quality constructor does.
     */
    public static RelativeLayout overlayLayout;
    public static boolean overlayShown;
    public static LinearLayout statusPanelLayout;
    public static boolean statusPanelShown;
    public static LinearLayout settingsPanelLayout;
    public static boolean settingsPanelShown;
    /**
     * Row and text of the entry marked at build time in the settings panel. They are assigned only
     * when a row index equals currentSetting, so otherwise they keep whatever an earlier panel
     * left.
     */
    public static CustomRadioButton selectedSettingsButton;
    public static String selectedSettingsValue;
    public static LinearLayout filterPanelLayout;
    public static boolean filterPanelShown;
    /**
     * Raw list that holds ItemKind values. The filter constructor rebuilds it as a copy of the
     * kinds passed in, and applyFilter adds or removes kinds as boxes change.
     */
    public static ArrayList selectedFilters;
    /**
     * Used by getFilterTypes to resolve label strings. It is set at the start of the filter
     * constructor and set to null in the type 3 branch of dismiss.
     */
    public static Context filterContext;
    /**
     * Upload and video quality panels that createQualityPanel returned. Each is null when that
     * side needed no choice or no quality fitted, and dismiss for type 0 clears them.
     */
    public static RelativeLayout uploadLayout;
    public static RelativeLayout downloadLayout;
    /**
     * Radio row and quality that start selected in each quality panel. They are only assigned when
     * a row matches the preselected quality.
     */
    public static CustomRadioButton uploadRadioButton;
    public static CustomRadioButton downloadRadioButton;
    public static ChatTarget uploadQuality;
    public static ChatTarget downloadQuality;
    public static StatusType selectedStatus;
    /**
     * Each constructor stores its instance here. dismiss sets reactionPopup and qualityPopup back
     * to null and leaves the other three as they are.
     */
    public static PanelPopup reactionPopup;
    public static PanelPopup qualityPopup;
    public static PanelPopup statusPopup;
    public static PanelPopup settingsPopup;
    public static PanelPopup filterPopup;

    /**
     * Gives each status row its own listener for one StatusType, always with the fixed code 9.
     */
    public static ClickActionListener statusClickListener(StatusType statusType) {
        return new ClickActionListener(statusType, 9);
    }

    /**
     * Appends a divider of divider_size height across the full width of a LinearLayout. The size
     * is set after addView because addView fills in the parent's default LayoutParams, and
     * changing that same object takes effect before the next layout pass.
     */
    public static void addDivider(ChatBaseActivity context, LinearLayout panelLayout) {
        View view = new View(context);
        view.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.divider));

        panelLayout.addView(view);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = context.getResources().getDimensionPixelSize(DimenIds.divider_size);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Like addDivider, but gives the divider a generated ID and returns it so RelativeLayout
     * siblings can be placed relative to it. The LayoutParams belong to the type of group, so a
     * caller may only cast them to that layout's params, as createStatusItem does for
     * RelativeLayout.
     */
    public static View createDivider(ChatBaseActivity context, ViewGroup group) {
        View divider = new View(context);
        divider.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.divider));
        divider.setId(View.generateViewId());
        group.addView(divider);

        ViewGroup.LayoutParams dividerLayoutParams = divider.getLayoutParams();

        dividerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dividerLayoutParams.height = context.getResources().getDimensionPixelSize(DimenIds.divider_size);

        return divider;
    }

    /**
     * Builds one status row and appends it to panelLayout at the given height. The row has a
     * colored StatusView on the left, a one-line ellipsized label filling the rest, and a divider
     * along the bottom. Both views are placed ABOVE the divider, so they fill the row height minus
     * the divider.
     */
    public static RelativeLayout createStatusItem(ChatBaseActivity context, LinearLayout panelLayout, StatusType statusType, int StatusPanelLabelItemHeight) {
        RelativeLayout statusItemLayout = new RelativeLayout(context);
        statusItemLayout.setBackgroundResource(DrawableIds.white_button);

        // The divider is created first because its generated ID is needed by the ABOVE rules of
        // the two views below.
        View divider = PanelPopup.createDivider(context, statusItemLayout);
        RelativeLayout.LayoutParams dividerLayoutParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();
        dividerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        final int STATUS_PANEL_STATUS_VIEW_WIDTH = context.getResources().getDimensionPixelSize(DimenIds.status_panel_status_view_width);
        final float STATUS_PANEL_STATUS_VIEW_RADIUS = context.getResources().getDimension(DimenIds.status_panel_status_view_radius);

        // The view width comes from a pixel-size dimension and the radius from a float dimension,
        // so the radius keeps any fractional pixels.
        StatusView statusView = new StatusView(context, STATUS_PANEL_STATUS_VIEW_RADIUS);
        statusView.setStatusType(statusType);
        statusView.setId(View.generateViewId());
        statusItemLayout.addView(statusView);
        RelativeLayout.LayoutParams statusViewLayoutParams = (RelativeLayout.LayoutParams) statusView.getLayoutParams();
        statusViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        statusViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        statusViewLayoutParams.addRule(RelativeLayout.ABOVE, divider.getId());
        statusViewLayoutParams.width = STATUS_PANEL_STATUS_VIEW_WIDTH;
        statusViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        CustomTextView statusTextView = new CustomTextView(context);
        statusTextView.setSingleLine();
        statusTextView.setEllipsize(TextUtils.TruncateAt.END);
        statusTextView.setGravity(Gravity.CENTER_VERTICAL);
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenIds.notice_text_size));
        statusTextView.setTextColor(TextUtil.getColorCompat(context.getResources(), ColorResources.label_title));
        statusTextView.setId(View.generateViewId());
        statusItemLayout.addView(statusTextView);
        RelativeLayout.LayoutParams statusTextViewLayoutParams = (RelativeLayout.LayoutParams) statusTextView.getLayoutParams();
        statusTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        statusTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, statusView.getId());
        statusTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        statusTextViewLayoutParams.addRule(RelativeLayout.ABOVE, divider.getId());
        statusTextViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        statusTextViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // Only these four status types get a label; any other StatusType leaves the text view
        // empty.
        if (statusType == StatusType.ONLINE) {
            statusTextView.setText(StringResourceIds.status_online);
        } else if (statusType == StatusType.BUSY) {
            statusTextView.setText(StringResourceIds.status_busy);
        } else if (statusType == StatusType.AWAY) {
            statusTextView.setText(StringResourceIds.status_away);
        } else if (statusType == StatusType.OFFLINE) {
            statusTextView.setText(StringResourceIds.status_offline);
        }

        // Height is assigned after addView, because the params object exists only once the row is
        // in panelLayout.
        panelLayout.addView(statusItemLayout);
        ViewGroup.LayoutParams statusItemLayoutParams = statusItemLayout.getLayoutParams();
        statusItemLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        statusItemLayoutParams.height = StatusPanelLabelItemHeight;

        return statusItemLayout;
    }

    /**
     * Builds a quality picker inside overlayLayout and returns it, or returns null if no quality
     * fits. For each quality except ASK it sums the per-attachment sizes, where ORIGINAL uses
     * stored sizes and the others use image estimates for uploads or video estimates otherwise. It
     * then lays out a title, a scrolling list of radio rows with their sizes, and a confirm button
     * below. A row starts selected when it is ORIGINAL, or when it is the only quality that fits.
     */
    public static RelativeLayout createQualityPanel(ChatBaseActivity context, ArrayList<Attachment> attachmentsList, long maxUploadSize, int maxPanelHeight, int maxPanelWidth, boolean isUploadPanel) {
        // ORIGINAL is the default preselection. If ORIGINAL was dropped and two or more other
        // qualities fit, no row starts selected and the static radio and quality fields stay
        // unchanged.
        ChatTarget selectedQuality = ChatTarget.ORIGINAL;
        long currentSize;

        // The map's iteration order is not used; rows are later emitted in ChatTarget.values()
        // order.
        HashMap<ChatTarget, Long> qualitySizeMap = new HashMap<>(ChatTarget.values().length);

        // Offer only qualities where no attachment exceeds the limit or grows beyond its original size
        for (ChatTarget targetQuality : ChatTarget.values()) {
            // ASK is the setting that makes the constructor open this panel, not a size to offer,
            // so it never gets a row.
            if (targetQuality == ChatTarget.ASK) {
                continue;
            }

            boolean qualityNotPossible = false;
            boolean maxUploadSizeExceeded = false;

            long totalAttachmentSize = 0;

            for (Attachment attachment : attachmentsList) {
                if (targetQuality == ChatTarget.ORIGINAL) {
                    // ORIGINAL uses the stored size as-is. Other qualities are estimates from
                    // AttachmentUtils, using the image estimate for uploads and the video estimate
                    // otherwise.
                    currentSize = attachment.getSize();
               } else if (isUploadPanel) {
                    currentSize = AttachmentUtils.estimateImageSize(attachment.getPath(), attachment.getSize(), targetQuality);
                } else {
                    currentSize = AttachmentUtils.estimateVideoSize(attachment.getPath(), attachment.getSize(), targetQuality);
                }
                // The limit is checked per attachment, not against the total. With maxUploadSize 4
                // MB and originals of 3 MB and 5 MB, ORIGINAL is dropped at the second file. A
                // quality whose estimates are 2 MB and 3 MB is kept with a 5 MB total.
                if (currentSize > maxUploadSize) {
                    maxUploadSizeExceeded = true;
                    break;
                }
                // ORIGINAL always passes this test, since it compares a size with itself, so only
                // the upload limit can drop ORIGINAL.
                if (currentSize > attachment.getSize()) {
                    qualityNotPossible = true;
                    break;
                }
                totalAttachmentSize += currentSize;
            }

            if (!qualityNotPossible && !maxUploadSizeExceeded) {
                qualitySizeMap.put(targetQuality, totalAttachmentSize);
            }
        }

        // Returning null tells the constructor that this side gets no panel; nothing has been
        // added to overlayLayout yet at this point.
        if (qualitySizeMap.isEmpty()) {
            return null;
        }

        // With exactly one entry, the loop just takes its only key, so that quality starts
        // selected.
        if (qualitySizeMap.size() == 1) {
            for (ChatTarget currentQualityKey : qualitySizeMap.keySet()) {
                selectedQuality = currentQualityKey;
            }
        }

        RelativeLayout qualityLayout = new RelativeLayout(context);
        qualityLayout.setId(View.generateViewId());
        // The panel is centered in the shared overlay. When both panels exist, the constructor
        // hides the download one.
        overlayLayout.addView(qualityLayout);
        RelativeLayout.LayoutParams qualityLayoutParams = (RelativeLayout.LayoutParams) qualityLayout.getLayoutParams();
        qualityLayoutParams.width = maxPanelWidth;
        qualityLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        qualityLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        qualityLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        final int DIVIDER_SIZE = context.getResources().getDimensionPixelSize(DimenIds.divider_size);
        final int RADIO_PICKER_PANEL_ITEM_HEIGHT = context.getResources().getDimensionPixelSize(DimenIds.radio_picker_panel_item_height);
        final int RADIO_PICKER_PANEL_ITEM_PADDING = context.getResources().getDimensionPixelSize(DimenIds.radio_picker_panel_item_padding);
        final float NOTICE_TEXT_SIZE = context.getResources().getDimension(DimenIds.notice_text_size);
        final int NOTICE_TEXT_COLOR = TextUtil.getColorCompat(context.getResources(), ColorResources.label_title);

        // Room for each quality row plus one more, each with a divider, plus a top divider, capped
        // at maxPanelHeight. With 3 qualities, a 48 px item and a 1 px divider this gives 4*49+1 =
        // 197 px.
        final int PANEL_HEIGHT = Math.min((qualitySizeMap.size() + 1) * (RADIO_PICKER_PANEL_ITEM_HEIGHT + DIVIDER_SIZE) + DIVIDER_SIZE, maxPanelHeight);

        CustomTextView titleTextView = new CustomTextView(context);
        // The title depends on the panel side and on whether one or several attachments are
        // involved, so four strings are possible.
        if (isUploadPanel) {
            if (attachmentsList.size() == 1) {
                titleTextView.setText(StringResourceIds.image_quality_title_single);
            } else {
                titleTextView.setText(StringResourceIds.image_quality_title_multiple);
            }
        } else {
            if (attachmentsList.size() == 1) {
                titleTextView.setText(StringResourceIds.video_quality_title_single);
            } else {
                titleTextView.setText(StringResourceIds.video_quality_title_multiple);
            }
        }
        titleTextView.setSingleLine();
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NOTICE_TEXT_SIZE);
        titleTextView.setTextColor(NOTICE_TEXT_COLOR);
        titleTextView.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.panel_background));
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        titleTextView.setPadding(RADIO_PICKER_PANEL_ITEM_PADDING, 0, 0, 0);
        titleTextView.setId(View.generateViewId());
        qualityLayout.addView(titleTextView);
        RelativeLayout.LayoutParams titleTextViewLayoutParams = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();

        titleTextViewLayoutParams.width = maxPanelWidth;
        titleTextViewLayoutParams.height = RADIO_PICKER_PANEL_ITEM_HEIGHT;
        titleTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        LinearLayout panelLayout = new LinearLayout(context);
        panelLayout.setOrientation(LinearLayout.VERTICAL);
        panelLayout.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.panel_background));
        panelLayout.setClickable(true);
        panelLayout.setId(View.generateViewId());

        qualityLayout.addView(panelLayout);
        RelativeLayout.LayoutParams panelLayoutParams = (RelativeLayout.LayoutParams) panelLayout.getLayoutParams();
        panelLayoutParams.width = maxPanelWidth;
        panelLayoutParams.height = PANEL_HEIGHT;
        // The title is a sibling placed above panelLayout, so the list height worked out below
        // does not include it.
        panelLayoutParams.addRule(RelativeLayout.BELOW, titleTextView.getId());

        ActionButton dismissButton = new ActionButton(context);
        dismissButton.setTheme(ThemeColor.BUTTON, ThemeColor.BUTTON_ACTIVE);
        dismissButton.setText(context.getResources().getString(StringResourceIds.picker_panel_button));
        // Confirm button under the list; its listener knows only which side, upload or video, it
        // belongs to.
        dismissButton.setOnClickListener(new QualityPanelButtonListener(isUploadPanel));
        dismissButton.setId(View.generateViewId());
        qualityLayout.addView(dismissButton);
        RelativeLayout.LayoutParams dismissButtonLayoutParams = (RelativeLayout.LayoutParams) dismissButton.getLayoutParams();
        dismissButtonLayoutParams.width = maxPanelWidth;
        dismissButtonLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dismissButtonLayoutParams.addRule(RelativeLayout.BELOW, panelLayout.getId());

        LinearLayout listViewLayout = new LinearLayout(context);
        listViewLayout.setOrientation(LinearLayout.VERTICAL);

        // The list scrolls when the height cap cuts rows off.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(listViewLayout);
        panelLayout.addView(scrollView);

        LinearLayout.LayoutParams listViewLayoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        listViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // In the 3-quality example the scroll area gets 197-48 = 149 px, and the rows need 3*48
        // plus 4 dividers = 148 px, so all rows fit without scrolling.
        listViewLayoutParams.height = PANEL_HEIGHT - RADIO_PICKER_PANEL_ITEM_HEIGHT;

        // Leading divider; every row adds another after itself, so rows sit between lines.
        PanelPopup.addDivider(context, listViewLayout);

        // Walking ChatTarget.values() rather than the map keeps the rows in enum order, whatever
        // order the HashMap holds.
        for (ChatTarget targetQuality : ChatTarget.values()) {
            if (!qualitySizeMap.containsKey(targetQuality)) {
                continue;
            }

            RelativeLayout itemLayout = new RelativeLayout(context);

            boolean pickerSelected = targetQuality == selectedQuality;

            final CustomRadioButton radioButton = new CustomRadioButton(context);
            radioButton.setOn(pickerSelected);
            // The radio button, the size text and the quality label each get their own listener
            // with the same quality and radio button, so a tap anywhere on the row acts the same
            // way.
            radioButton.setOnClickListener(new AboutClickListener(targetQuality, radioButton, isUploadPanel));
            radioButton.setId(View.generateViewId());
            itemLayout.addView(radioButton);
            RelativeLayout.LayoutParams radioButtonLayoutParams = (RelativeLayout.LayoutParams) radioButton.getLayoutParams();
            radioButtonLayoutParams.width = RADIO_PICKER_PANEL_ITEM_HEIGHT;
            radioButtonLayoutParams.height = RADIO_PICKER_PANEL_ITEM_HEIGHT;
            radioButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            // Records the initially selected row and quality per side, which the row listeners and
            // confirm button can then read or replace.
            if (pickerSelected) {
                if (isUploadPanel) {
                    uploadRadioButton = radioButton;
                    uploadQuality = targetQuality;
                } else {
                    downloadRadioButton = radioButton;
                    downloadQuality = targetQuality;

                }
            }

            // Never null here, because rows are only built for keys found in the map.
            long size = qualitySizeMap.get(targetQuality);
            String sizeText = MediaUtils.formatSize(size);

            CustomTextView sizeTextView = new CustomTextView(context);
            sizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NOTICE_TEXT_SIZE);
            sizeTextView.setTextColor(TextUtil.getColorCompat(context.getResources(), ColorResources.label_title));
            sizeTextView.setGravity(Gravity.CENTER_VERTICAL);
            sizeTextView.setText(sizeText);
            sizeTextView.setOnClickListener(new AboutClickListener(targetQuality, radioButton, isUploadPanel));
            sizeTextView.setPadding(0, 0, RADIO_PICKER_PANEL_ITEM_PADDING, 0);
            sizeTextView.setId(View.generateViewId());
            itemLayout.addView(sizeTextView);
            RelativeLayout.LayoutParams sizeTextViewLayoutParams = (RelativeLayout.LayoutParams) sizeTextView.getLayoutParams();
            sizeTextViewLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            sizeTextViewLayoutParams.height = RADIO_PICKER_PANEL_ITEM_HEIGHT;
            sizeTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // ORIGINAL is shown without a suffix. The other qualities get a fixed megapixel suffix
            // on the upload panel and a fixed video line-count suffix otherwise. A quality outside
            // these four would leave the label empty.
            String qualityText = "";
            if (targetQuality == ChatTarget.ORIGINAL) {
                qualityText = context.getResources().getString(StringResourceIds.quality_original);
            } else if (targetQuality == ChatTarget.HIGH) {
                qualityText = context.getResources().getString(StringResourceIds.quality_high);
                if (isUploadPanel) {
                    qualityText = StringUtils.concat(qualityText, " - 1.44MP");
                } else {
                    qualityText = StringUtils.concat(qualityText, " - 720p");
                }
            } else if (targetQuality == ChatTarget.MEDIUM) {
                qualityText = context.getResources().getString(StringResourceIds.quality_medium);
                if (isUploadPanel) {
                    qualityText = StringUtils.concat(qualityText, " - 0.92MP");
                } else {
                    qualityText = StringUtils.concat(qualityText, " - 576p");
                }
            } else if (targetQuality == ChatTarget.LOW) {
                qualityText = context.getResources().getString(StringResourceIds.quality_low);
                if (isUploadPanel) {
                    qualityText = StringUtils.concat(qualityText, " - 0.59MP");
                } else {
                    qualityText = StringUtils.concat(qualityText, " - 360p");
                }
            }

            CustomTextView qualityTextView = new CustomTextView(context);
            qualityTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NOTICE_TEXT_SIZE);
            qualityTextView.setTextColor(TextUtil.getColorCompat(context.getResources(), ColorResources.label_title));
            qualityTextView.setGravity(Gravity.CENTER_VERTICAL);
            qualityTextView.setText(qualityText);
            qualityTextView.setOnClickListener(new AboutClickListener(targetQuality, radioButton, isUploadPanel));
            qualityTextView.setId(View.generateViewId());
            itemLayout.addView(qualityTextView);
            RelativeLayout.LayoutParams qualityTextViewLayoutParams = (RelativeLayout.LayoutParams) qualityTextView.getLayoutParams();
            qualityTextViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            qualityTextViewLayoutParams.height = RADIO_PICKER_PANEL_ITEM_HEIGHT;
            qualityTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, radioButton.getId());
            // The label sits between the radio button and the size text, so long labels cannot
            // overlap the size.
            qualityTextViewLayoutParams.addRule(RelativeLayout.LEFT_OF, sizeTextView.getId());

            listViewLayout.addView(itemLayout);

            LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
            itemLayoutParams.height = RADIO_PICKER_PANEL_ITEM_HEIGHT;

            PanelPopup.addDivider(context, listViewLayout);
        }

        return qualityLayout;
    }

    /**
     * Maps a checkbox label to its item kinds and updates selectedFilters from the box state. When
     * checked it adds only kinds that are missing, so repeated taps never add duplicates. When
     * unchecked, remove drops one matching entry per kind. For the messages label, checking adds
     * both MESSAGE and CHATMESSAGE. It requires selectedFilters and filterContext to be set by the
     * filter constructor.
     */
    public static void applyFilter(CustomCheckBox checkBox, String filterText) {
        boolean checked = checkBox.checked;

        ArrayList<ItemKind> filterTypeList = PanelPopup.getFilterTypes(filterText);

        if (checked) {
            for (ItemKind filterType : filterTypeList) {
                if (!selectedFilters.contains(filterType)) {
                    selectedFilters.add(filterType);
                }
            }
        } else {
            for (ItemKind filterType : filterTypeList) {
                selectedFilters.remove(filterType);
            }
        }
    }

    /**
     * Turns a displayed label back into kinds by comparing it with each resource string in turn,
     * so the first matching branch wins if two labels resolve to the same text. An unknown label
     * returns an empty list, and the messages label returns two kinds. It reads filterContext, so
     * it cannot run after the filter popup is dismissed.
     */
    public static ArrayList<ItemKind> getFilterTypes(String filterText) {

        ArrayList<ItemKind> filterList = new ArrayList<>();

        if (filterText.equals(filterContext.getResources().getString(AppConfig.getInstance().privateLabelId))) {
            filterList.add(ItemKind.PRIVATE);
        } else if (filterText.equals(filterContext.getResources().getString(AppConfig.getInstance().contactLabelId))) {
            filterList.add(ItemKind.CONTACT);
        } else if (filterText.equals(filterContext.getResources().getString(AppConfig.getInstance().coworkerLabelId))) {
            filterList.add(ItemKind.COWORKER);
        } else if (filterText.equals(filterContext.getResources().getString(AppConfig.getInstance().threadLabelId))) {
            filterList.add(ItemKind.THREAD);
        } else if (filterText.equals(filterContext.getResources().getString(StringResourceIds.filter_messages))) {
            filterList.add(ItemKind.MESSAGE);
            filterList.add(ItemKind.CHATMESSAGE);
        } else if (filterText.equals(filterContext.getResources().getString(StringResourceIds.filter_attachments))) {
            filterList.add(ItemKind.ATTACHMENT);
        }

        return filterList;
    }

    // Returns the shown flag of this panel type; the reaction panel falls back to the status flag
    public final boolean getPanelShownFlag() {
        boolean shown;

        switch (panelType) {
            case 0: {
                shown = overlayShown;
                break;
            }
            case 2: {
                shown = settingsPanelShown;
                break;
            }
            case 3: {
                shown = filterPanelShown;
                break;
            }
            default: {
                shown = statusPanelShown;
                break;
            }
        }

        return shown;
    }

    /**
     * For types 0, 2, 3 and 4 it shows the window and then sets that type's shown flag to false.
     * Type 1 and any other value only show the window.
     */
    @Override
    public final void showAtLocation(View parent, int gravity, int x, int y) {
        switch (panelType) {
            case 0: {
                super.showAtLocation(parent, gravity, x, y);
                overlayShown = false;
                break;
            }
            case 2: {
                super.showAtLocation(parent, gravity, x, y);
                settingsPanelShown = false;
                break;
            }
            case 3: {
                super.showAtLocation(parent, gravity, x, y);
                filterPanelShown = false;
                break;
            }
            case 4: {
                super.showAtLocation(parent, gravity, x, y);
                statusPanelShown = false;
                break;
            }
            case 1:
            default: {
                super.showAtLocation(parent, gravity, x, y);
                break;
            }
        }
    }

    /**
     * Each branch releases its own panel's static state. Types 0, 2, 3 and 4 pass their root
     * layout to MediaUtils.recycleView before closing. Type 0 also clears the quality layouts,
     * radio buttons and qualityPopup, type 1 clears reactionPopup after closing, and type 3 clears
     * filterContext. Type 4 and any unknown type use the default branch.
     */
    @Override
    public final void dismiss() {
        switch (panelType) {
            case 0: {
                MediaUtils.recycleView(overlayLayout);
                uploadLayout = null;
                downloadLayout = null;
                uploadRadioButton = null;
                downloadRadioButton = null;
                qualityPopup = null;
                super.dismiss();
                break;
            }
            case 1: {
                super.dismiss();
                reactionPopup = null;
                break;
            }
            case 2: {
                MediaUtils.recycleView(settingsPanelLayout);
                super.dismiss();
                break;
            }
            case 3: {
                MediaUtils.recycleView(filterPanelLayout);
                filterContext = null;
                super.dismiss();
                break;
            }
            default: {
                MediaUtils.recycleView(statusPanelLayout);
                super.dismiss();
                break;
            }
        }
    }

    /**
     * Full-screen overlay with a quality panel for each side that is set to ASK and has
     * attachments. If both sides need one, only the upload panel is visible at first. The one
     * maxUploadSize value limits both panels.
     */
    public PanelPopup(ChatBaseActivity context, ArrayList<Attachment> uploadAttachments, ChatTarget uploadQuality, ArrayList<Attachment> downloadAttachments, ChatTarget downloadQuality, long maxUploadSize) {
        super(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.panelType = 0;
        // Must happen before createQualityPanel, which adds its panels into this static layout.
        PanelPopup.overlayLayout = new RelativeLayout(context);
        overlayLayout.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.panel_shade));
        overlayLayout.setOnClickListener(new DialogClickListener(0));

        // Panels take at most three quarters of the screen height: on a 1920 px tall screen the
        // cap is 1440 px.
        int maxPanelHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.75);
        // The width is the popup_window_max_width dimension, or the screen width when that is
        // smaller; for example, a 600 px dimension on a 1080 px wide screen gives 600 px.
        int maxPanelWidth = Math.min(context.getResources().getDimensionPixelSize(DimenIds.popup_window_max_width), context.getResources().getDisplayMetrics().widthPixels);

        if (uploadAttachments != null && !uploadAttachments.isEmpty()) {
            if (uploadQuality == ChatTarget.ASK) {
                uploadLayout = PanelPopup.createQualityPanel(context, uploadAttachments, maxUploadSize, maxPanelHeight, maxPanelWidth, true);
            }
        }
        if (downloadAttachments != null && !downloadAttachments.isEmpty()) {
            if (downloadQuality == ChatTarget.ASK) {
                PanelPopup.downloadLayout = PanelPopup.createQualityPanel(context, downloadAttachments, maxUploadSize, maxPanelHeight, maxPanelWidth, false);
            }
        }
        if (PanelPopup.uploadLayout != null && PanelPopup.downloadLayout != null) {
            PanelPopup.downloadLayout.setVisibility(View.GONE);
        }

        this.setContentView(PanelPopup.overlayLayout);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(false);

        PanelPopup.qualityPopup = this;
    }

    /**
     * Shows a horizontal bar of reaction emoji near point x,y inside a window of width by height.
     * The bar is centered on x and then pushed back inside a margin on every edge. Every reaction
     * view shares one StorageProvider as its callback, built from chatListener.
     */
    public PanelPopup(Context context, ChatSelectionListener chatListener, ArrayList<String> reactions, int width, int height, int x, int y) {
        super(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.panelType = 1;
        // A local layout that hides the static overlayLayout, so the reaction popup never touches
        // the quality popup's root.
        final RelativeLayout overlayLayout = new RelativeLayout(context);
        overlayLayout.setOnClickListener(new DialogClickListener(6));
        overlayLayout.setId(View.generateViewId());

        final int REACTION_SIZE = context.getResources().getDimensionPixelSize(DimenIds.emoji_view_size);
        final int margin = context.getResources().getDimensionPixelSize(DimenIds.half_default_padding);

        // The bar width assumes each reaction takes exactly REACTION_SIZE.
        int contentWidth = reactions.size() * REACTION_SIZE;
        // Center the reaction bar on x, then keep it inside the screen bounds
        x -= contentWidth / 2;
        // With 5 reactions of 40 px, the bar is 200 px wide. A tap at x=100 gives 0, which is
        // raised to the margin, say 8. A tap at x=1000 in a 1080 px window gives 900; since 1100
        // exceeds 1072, x becomes 1080-208 = 872.
        if (x < margin) {
            x = margin;
        } else if (x + contentWidth > width - margin) {
            x = width - (contentWidth + margin);
        }
        // Vertically only one reaction height is checked, since the bar is a single row.
        if (y < margin) {
            y = margin;
        } else if (y + REACTION_SIZE > height - margin) {
            y = height - (REACTION_SIZE + margin);
        }

        // The bar is aligned to the overlay's top-left corner, so this padding alone places it at
        // x,y.
        overlayLayout.setPadding(x, y, 0, 0);

        LinearLayout panelLayout = new LinearLayout(context);
        panelLayout.setOrientation(LinearLayout.HORIZONTAL);
        panelLayout.setBackgroundResource(DrawableResourceIds.toast_background);
        panelLayout.setGravity(Gravity.CENTER_VERTICAL);
        panelLayout.setId(View.generateViewId());
        overlayLayout.addView(panelLayout);

        RelativeLayout.LayoutParams panelLayoutParams = (RelativeLayout.LayoutParams) panelLayout.getLayoutParams();
        panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        panelLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        panelLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        StorageProvider session = new StorageProvider(chatListener, 6);

        // Views are added in list order, so the first reaction is leftmost.
        for (String reaction : reactions) {
            EmojiImageView reactionView = new EmojiImageView(context);
            reactionView.bind(reaction, false);
            reactionView.setCallback(session);
            reactionView.setPadding(margin, margin, margin, margin);
            reactionView.setId(View.generateViewId());
            panelLayout.addView(reactionView);

            final LinearLayout.LayoutParams reactionViewLayoutParams = (LinearLayout.LayoutParams) reactionView.getLayoutParams();
            reactionViewLayoutParams.width = REACTION_SIZE;
            reactionViewLayoutParams.height = REACTION_SIZE;
        }

        this.setContentView(overlayLayout);
        this.setWidth(width);
        this.setHeight(height);
        this.setFocusable(false);

        PanelPopup.reactionPopup = this;
    }

    /**
     * Search filter panel with one checkbox row per fixed label. A box starts checked when any
     * kind behind its label is in filterTypes. On return, selectedFilters holds a copy of
     * filterTypes for the checkboxes to edit.
     */
    public PanelPopup(ChatBaseActivity context, List<ItemKind> filterTypes) {
        super(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.panelType = 3;

        // Set first, because getFilterTypes reads it inside the row loop below.
        PanelPopup.filterContext = context;

        PanelPopup.filterPanelLayout = new LinearLayout(context);
        filterPanelLayout.setOrientation(LinearLayout.VERTICAL);
        filterPanelLayout.setGravity(Gravity.CENTER);
        filterPanelLayout.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.panel_shade));
        filterPanelLayout.setOnClickListener(new DialogClickListener(16));

        final int DIVIDER_SIZE = context.getResources().getDimensionPixelSize(DimenIds.divider_size);
        final int SEARCH_FILTER_PANEL_ITEM_HEIGHT = context.getResources().getDimensionPixelSize(DimenIds.search_filter_panel_item_height);
        final int FILTER_ITEM_PADDING = context.getResources().getDimensionPixelSize(DimenIds.default_padding);
        final int CUSTOM_CHECK_BOX_SIZE = context.getResources().getDimensionPixelSize(DimenIds.custom_check_box_size);

        int maxPanelHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.75);
        String[] filterLabels = {
                context.getResources().getString(StringResourceIds.filter_messages),
                context.getResources().getString(AppConfig.getInstance().threadLabelId),
                context.getResources().getString(AppConfig.getInstance().coworkerLabelId),
                context.getResources().getString(AppConfig.getInstance().contactLabelId),
                context.getResources().getString(AppConfig.getInstance().privateLabelId),
                context.getResources().getString(StringResourceIds.filter_attachments)
        };

        // Room for the six labels plus two extra rows, each with a divider, plus one divider,
        // capped at 75% of the screen height. With 56 px rows and 1 px dividers: 8*57+1 = 457 px.
        final int DIALOG_HEIGHT = Math.min((filterLabels.length + 2) * (SEARCH_FILTER_PANEL_ITEM_HEIGHT + DIVIDER_SIZE) + DIVIDER_SIZE, maxPanelHeight);

        final int DIALOG_WIDTH = Math.min(context.getResources().getDimensionPixelSize(DimenIds.popup_window_max_width), context.getResources().getDisplayMetrics().widthPixels);

        LinearLayout panelLayout = new LinearLayout(context);
        panelLayout.setOrientation(LinearLayout.VERTICAL);
        panelLayout.setGravity(Gravity.CENTER);
        panelLayout.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.panel_background));
        panelLayout.setClickable(true);
        panelLayout.setId(View.generateViewId());

        filterPanelLayout.addView(panelLayout);

        LinearLayout.LayoutParams panelLayoutParams = (LinearLayout.LayoutParams) panelLayout.getLayoutParams();
        panelLayoutParams.width = DIALOG_WIDTH;
        panelLayoutParams.height = DIALOG_HEIGHT;

        ActionButton dismissButton = new ActionButton(context);
        dismissButton.setTheme(ThemeColor.BUTTON, ThemeColor.BUTTON_ACTIVE);
        dismissButton.setText(context.getResources().getString(StringResourceIds.filter_panel_button));
        dismissButton.setOnClickListener(new DialogClickListener(17));
        dismissButton.setId(View.generateViewId());
        filterPanelLayout.addView(dismissButton);
        LinearLayout.LayoutParams dismissButtonLayoutParams = (LinearLayout.LayoutParams) dismissButton.getLayoutParams();
        dismissButtonLayoutParams.width = DIALOG_WIDTH;
        dismissButtonLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        LinearLayout listViewLayout = new LinearLayout(context);
        listViewLayout.setOrientation(LinearLayout.VERTICAL);

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(listViewLayout);
        scrollView.setId(View.generateViewId());
        panelLayout.addView(scrollView);

        LinearLayout.LayoutParams listViewLayoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        listViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Two item heights are taken off for the scroll area. In the example that leaves 457-112 =
        // 345 px for six 56 px rows (336 px).
        listViewLayoutParams.height = DIALOG_HEIGHT - SEARCH_FILTER_PANEL_ITEM_HEIGHT * 2;

        final float ITEM_TEXT_SIZE = context.getResources().getDimension(DimenIds.notice_text_size);

        for (String filterText : filterLabels) {

            LinearLayout filterLayout = new LinearLayout(context);
            filterLayout.setOrientation(LinearLayout.HORIZONTAL);
            filterLayout.setPadding(FILTER_ITEM_PADDING, 0, 0, 0);
            filterLayout.setId(View.generateViewId());

            boolean checked = false;

            ArrayList<ItemKind> filterTypeList = getFilterTypes(filterText);
            // For the messages label, either MESSAGE or CHATMESSAGE in filterTypes is enough to
            // start it checked.
            for (final ItemKind filterType : filterTypeList) {

                if (filterTypes.contains(filterType)) {
                    checked = true;
                    break;
                }
            }

            final CustomCheckBox checkBox = new CustomCheckBox(context, checked);
            // The checkbox and its label share the same box and text but pass different codes, 0
            // and 1, to ActionClickListener2.
            checkBox.setOnClickListener(new ActionClickListener2(checkBox, filterText, 0));
            checkBox.setId(View.generateViewId());
            filterLayout.addView(checkBox);
            LinearLayout.LayoutParams checkBoxLayoutParams = (LinearLayout.LayoutParams) checkBox.getLayoutParams();
            checkBoxLayoutParams.width = CUSTOM_CHECK_BOX_SIZE;
            checkBoxLayoutParams.height = CUSTOM_CHECK_BOX_SIZE;

            CustomTextView textView = new CustomTextView(context);
            textView.setBackgroundResource(DrawableIds.white_button);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ITEM_TEXT_SIZE);
            textView.setTextColor(TextUtil.getColorCompat(context.getResources(), ColorResources.label_title));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(filterText);
            textView.setOnClickListener(new ActionClickListener2(checkBox, filterText, 1));
            textView.setPadding(FILTER_ITEM_PADDING, 0, 0, 0);
            textView.setId(View.generateViewId());
            filterLayout.addView(textView);
            LinearLayout.LayoutParams textViewLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            textViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            textViewLayoutParams.height = SEARCH_FILTER_PANEL_ITEM_HEIGHT;

            listViewLayout.addView(filterLayout);

            LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams) filterLayout.getLayoutParams();
            itemLayoutParams.height = SEARCH_FILTER_PANEL_ITEM_HEIGHT;
        }

        this.setContentView(filterPanelLayout);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(false);

        // A new list is made rather than keeping filterTypes, so changes made by applyFilter do
        // not touch the caller's list. Listeners only fire after construction, so filling it this
        // late is enough.
        PanelPopup.selectedFilters = new ArrayList<>();
        PanelPopup.selectedFilters.addAll(filterTypes);

        PanelPopup.filterPopup = this;
    }

    /**
     * Settings picker that shows dataList as radio rows, with row number currentSetting (counted
     * from zero) on. A tap on a row's button or text goes to an AttachmentClickListener for that
     * button and value. The height rule and the 75% cap match the filter panel, using the radio
     * item height.
     */
    public PanelPopup(SettingsActivity context, ArrayList<String> dataList, int currentSetting) {
        super(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.panelType = 2;

        PanelPopup.settingsPanelLayout = new LinearLayout(context);
        settingsPanelLayout.setOrientation(LinearLayout.VERTICAL);
        settingsPanelLayout.setGravity(Gravity.CENTER);
        settingsPanelLayout.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.panel_shade));
        settingsPanelLayout.setOnClickListener(new DialogClickListener(14));

        final int DIVIDER_SIZE = context.getResources().getDimensionPixelSize(DimenIds.divider_size);
        final int RADIO_PICKER_PANEL_ITEM_HEIGHT = context.getResources().getDimensionPixelSize(DimenIds.radio_picker_panel_item_height);

        int maxPanelHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.75);

        final int DIALOG_HEIGHT = Math.min((dataList.size() + 2) * (RADIO_PICKER_PANEL_ITEM_HEIGHT + DIVIDER_SIZE) + DIVIDER_SIZE, maxPanelHeight);

        final int DIALOG_WIDTH = Math.min(context.getResources().getDimensionPixelSize(DimenIds.popup_window_max_width), context.getResources().getDisplayMetrics().widthPixels);

        LinearLayout panelLayout = new LinearLayout(context);
        panelLayout.setOrientation(LinearLayout.VERTICAL);
        panelLayout.setGravity(Gravity.CENTER);
        panelLayout.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.panel_background));
        panelLayout.setClickable(true);
        panelLayout.setId(View.generateViewId());

        settingsPanelLayout.addView(panelLayout);

        LinearLayout.LayoutParams panelLayoutParams = (LinearLayout.LayoutParams) panelLayout.getLayoutParams();
        panelLayoutParams.width = DIALOG_WIDTH;
        panelLayoutParams.height = DIALOG_HEIGHT;

        ActionButton dismissButton = new ActionButton(context);
        dismissButton.setTheme(ThemeColor.BUTTON, ThemeColor.BUTTON_ACTIVE);
        dismissButton.setText(context.getResources().getString(StringResourceIds.picker_panel_button));
        dismissButton.setOnClickListener(new DialogClickListener(15));
        dismissButton.setId(View.generateViewId());
        settingsPanelLayout.addView(dismissButton);
        LinearLayout.LayoutParams dismissButtonLayoutParams = (LinearLayout.LayoutParams) dismissButton.getLayoutParams();
        dismissButtonLayoutParams.width = DIALOG_WIDTH;
        dismissButtonLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        LinearLayout listViewLayout = new LinearLayout(context);
        listViewLayout.setOrientation(LinearLayout.VERTICAL);
        listViewLayout.setId(View.generateViewId());

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(listViewLayout);
        scrollView.setId(View.generateViewId());
        panelLayout.addView(scrollView);

        LinearLayout.LayoutParams listViewLayoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        listViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        listViewLayoutParams.height = DIALOG_HEIGHT - RADIO_PICKER_PANEL_ITEM_HEIGHT * 2;

        final float NOTICE_TEXT_SIZE = context.getResources().getDimension(DimenIds.notice_text_size);

        // The leading divider is added only when there are rows, so an empty list shows no lines.
        if (!dataList.isEmpty()) {
            PanelPopup.addSettingsDivider(context, listViewLayout);
        }

        int index = 0;
        for (String data : dataList) {

            LinearLayout itemLayout = new LinearLayout(context);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);

            // The comparison runs before the increment, so index counts from zero: with three
            // entries and currentSetting 1, the second row starts on.
            boolean pickerSelected = index == currentSetting;
            index++;

            final CustomRadioButton radioButton = new CustomRadioButton(context);
            radioButton.setOn(pickerSelected);
            radioButton.setOnClickListener(new AttachmentClickListener(radioButton, data));
            radioButton.setId(View.generateViewId());
            itemLayout.addView(radioButton);
            LinearLayout.LayoutParams radioButtonLayoutParams = (LinearLayout.LayoutParams) radioButton.getLayoutParams();
            radioButtonLayoutParams.width = RADIO_PICKER_PANEL_ITEM_HEIGHT;
            radioButtonLayoutParams.height = RADIO_PICKER_PANEL_ITEM_HEIGHT;

            if (pickerSelected) {
                PanelPopup.selectedSettingsButton = radioButton;
                PanelPopup.selectedSettingsValue = data;
            }

            CustomTextView textView = new CustomTextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NOTICE_TEXT_SIZE);
            textView.setTextColor(TextUtil.getColorCompat(context.getResources(), ColorResources.label_title));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(data);
            textView.setOnClickListener(new AttachmentClickListener(radioButton, data));
            textView.setId(View.generateViewId());
            itemLayout.addView(textView);
            LinearLayout.LayoutParams textViewLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            textViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            textViewLayoutParams.height = RADIO_PICKER_PANEL_ITEM_HEIGHT;

            listViewLayout.addView(itemLayout);

            LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
            itemLayoutParams.height = RADIO_PICKER_PANEL_ITEM_HEIGHT;

            // Every row is followed by a divider, so with the leading one the rows are boxed in by
            // lines.
            PanelPopup.addSettingsDivider(context, listViewLayout);
        }

        this.setContentView(settingsPanelLayout);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(false);

        PanelPopup.settingsPopup = this;
    }

    /**
     * Same as addDivider but typed for SettingsActivity, and the divider gets a generated ID.
     */
    public static void addSettingsDivider(SettingsActivity context, LinearLayout panelLayout) {

        View view = new View(context);
        view.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.divider));
        view.setId(View.generateViewId());

        panelLayout.addView(view);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = context.getResources().getDimensionPixelSize(DimenIds.divider_size);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Presence status picker: a shaded full-screen layout holding a panel of four status rows
     * (online, busy, away, offline), each with its own click listener.
     */
    public PanelPopup(ChatBaseActivity context) {
        super(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.panelType = 4;

        PanelPopup.statusPanelLayout = new LinearLayout(context);
        statusPanelLayout.setOrientation(LinearLayout.VERTICAL);
        statusPanelLayout.setGravity(Gravity.CENTER);
        statusPanelLayout.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.panel_shade));
        statusPanelLayout.setOnClickListener(new DialogClickListener(18));

        int STATUS_PANEL_LABEL_ITEM_HEIGHT = context.getResources().getDimensionPixelSize(DimenIds.status_panel_label_item_height);

        final int maxDialogWidth = context.getResources().getDimensionPixelSize(DimenIds.popup_window_max_width);
        final int STATUS_PANEL_DIALOG_WIDTH = Math.min(maxDialogWidth, context.getResources().getDisplayMetrics().widthPixels);

        LinearLayout panelLayout = new LinearLayout(context);
        panelLayout.setOrientation(LinearLayout.VERTICAL);
        panelLayout.setGravity(Gravity.CENTER_VERTICAL);
        panelLayout.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.panel_background));
        panelLayout.setClickable(true);

        PanelPopup.statusPanelLayout.addView(panelLayout);

        LinearLayout.LayoutParams panelLayoutParams = (LinearLayout.LayoutParams) panelLayout.getLayoutParams();
        panelLayoutParams.width = STATUS_PANEL_DIALOG_WIDTH;
        // The panel is six label rows tall but holds one divider and four rows; CENTER_VERTICAL
        // gravity centers them in the extra space.
        panelLayoutParams.height = STATUS_PANEL_LABEL_ITEM_HEIGHT * 6;

        // Top divider above the first row; the returned view is not needed here, and its params
        // are LinearLayout ones.
        PanelPopup.createDivider(context, panelLayout);

        final StatusType onlineStatusType = StatusType.ONLINE;
        // Each call appends one row, so the rows appear in the order of these calls.
        RelativeLayout onlineStatusItemLayout = PanelPopup.createStatusItem(context, panelLayout, onlineStatusType, STATUS_PANEL_LABEL_ITEM_HEIGHT);
        onlineStatusItemLayout.setOnClickListener(PanelPopup.statusClickListener(onlineStatusType));

        final StatusType busyStatusType = StatusType.BUSY;
        RelativeLayout busyStatusItemLayout = PanelPopup.createStatusItem(context, panelLayout, busyStatusType, STATUS_PANEL_LABEL_ITEM_HEIGHT);
        busyStatusItemLayout.setOnClickListener(PanelPopup.statusClickListener(busyStatusType));

        final StatusType awayStatusType = StatusType.AWAY;
        RelativeLayout awayStatusItemLayout = PanelPopup.createStatusItem(context, panelLayout, awayStatusType, STATUS_PANEL_LABEL_ITEM_HEIGHT);
        awayStatusItemLayout.setOnClickListener(PanelPopup.statusClickListener(awayStatusType));

        final StatusType offlineStatusType = StatusType.OFFLINE;
        RelativeLayout offlineStatusItemLayout = PanelPopup.createStatusItem(context, panelLayout, offlineStatusType, STATUS_PANEL_LABEL_ITEM_HEIGHT);
        offlineStatusItemLayout.setOnClickListener(PanelPopup.statusClickListener(offlineStatusType));

        this.setContentView(statusPanelLayout);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(false);

        PanelPopup.statusPopup = this;
    }
}
