/*
 * Renders one row of the language list in one of three modes: a pack row bound to a
 * LanguagePackStatus, a header row for the current language, or a header row for the current
 * layout. The child views are found once in the constructor and then reused. bind and the two show
 * methods reset the mode flags and visibilities, so a recycled row can switch modes. Download
 * progress decides which of the update button, progress bar and cancel button appear. Pack rows
 * read AppSettings and the LayoutLoader to label the chosen layout.
 */
package com.zenvibex.minuum.languages;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.layout.Language;
import com.zenvibex.minuum.layout.Layout;
import com.zenvibex.minuum.layout.LayoutLoader;
import com.zenvibex.minuumfree.R;

public class LanguageItemView extends FrameLayout {
    /**
     * Holds the bound pack, and is null in both header modes, which turns setDownloadProgress into
     * a no-op there.
     */
    LanguagePackStatus info;

    private View contentView;
    private ProgressBar progressBar;
    private TextView nameView, subtextView, currentLayoutView;
    private Button cancelButton, updateButton;
    private ImageView uninstallView;
    private LayoutLoader layoutStore;
    private boolean showingCurrentLanguage, showingCurrentLayout;

    public LanguageItemView(Context context, LayoutLoader layoutStore, LanguagePackStatus info) {
        super(context);
        this.layoutStore = layoutStore;

        // Inflated without a parent and then added as the only child, so findViewById on this row
        // or on contentView reaches the same children.
        contentView = inflate(context, R.layout.activity_language_list_item_syncinfo, null);
        addView(contentView);

        nameView = (TextView)contentView.findViewById(R.id.languagename);
        subtextView = (TextView)findViewById(R.id.subtext);
        progressBar = (ProgressBar)contentView.findViewById(R.id.downloadprogress);
        // The bar works in whole percent, matching the 0..1 fraction times 100 used in
        // setDownloadProgress.
        progressBar.setMax(100);
        cancelButton = (Button)findViewById(R.id.button_cancel);
        updateButton = (Button)findViewById(R.id.button_update);
        currentLayoutView = (TextView)findViewById(R.id.current_layout);
        uninstallView = (ImageView)findViewById(R.id.language_uninstall);
        showingCurrentLanguage = false;
        showingCurrentLayout = false;

        // Header rows are built with null info and set up later by showCurrentLanguage or
        // showCurrentLayout.
        if(info != null) {
            bind(info);
        }

        cancelButton.setOnClickListener(new CancelDownloadClickListener(this));
    }

    /**
     * Returns this so the adapter can rebind a recycled row in one expression. The mode flags are
     * cleared because the recycled view may have been a header row.
     */
    public LanguageItemView bind(LanguagePackStatus info) {
        this.info = info;
        showingCurrentLanguage = false;
        showingCurrentLayout = false;

        nameView.setVisibility(View.VISIBLE);
        if(info.isInstalled()) {
            currentLayoutView.setVisibility(View.VISIBLE);
            subtextView.setVisibility(View.GONE);
            // The pack with short name "en" hides its uninstall icon as INVISIBLE rather than
            // GONE, so the icon still takes up its space.
            if (info.getShortName().equals("en")) {
                uninstallView.setVisibility(View.INVISIBLE);
            } else {
                uninstallView.setVisibility(View.VISIBLE);
            }
        } else {
            subtextView.setVisibility(View.VISIBLE);
            currentLayoutView.setVisibility(View.GONE);
            uninstallView.setVisibility(View.GONE);
        }

        // A saved layout preference wins, otherwise the language's default layout is used. If no
        // id is found, the language is unknown, or the id is not in the language's layout set, the
        // label becomes "-".
        String layoutId = AppSettings.getLayoutPreference(info.getShortName());
        if(layoutId == null) {
            Language language = layoutStore.getLanguage(info.getShortName());
            if(language != null) {
                layoutId = language.getLayout().getId();
            }
        }

        String selectedLayout;

        if(layoutId != null && layoutStore.getLanguage(info.getShortName()) != null) {
            Layout layout = layoutStore.getLanguage(info.getShortName()).getLayoutSet().getLayout(layoutId);
            selectedLayout = (layout == null) ? "-" : layout.getLabel();
        } else {
            selectedLayout = "-";
        }

        updateButton.setTag(info);

        nameView.setText(info.getName());
        subtextView.setText(R.string.language_pack_not_installed);
        String layoutString = String.format(getContext().getResources().getString(R.string.current_layout), selectedLayout);
        currentLayoutView.setText(layoutString);

        // Runs last because it may hide the subtext and change button visibility set above. A
        // fresh status with progress -1 shows the idle state.
        setDownloadProgress(this.info.getProgress());

        return this;
    }

    public void showCurrentLanguage() {
        info = null;
        showingCurrentLanguage = true;
        showingCurrentLayout = false;

        nameView.setVisibility(VISIBLE);
        subtextView.setVisibility(VISIBLE);
        String localized = AppSettings.getLanguageSummary();
        nameView.setText(String.format(getContext().getResources().getString(R.string.display_current_language), localized));
        subtextView.setText(R.string.choose_current_language);
        currentLayoutView.setVisibility(GONE);
        uninstallView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        updateButton.setVisibility(GONE);
        cancelButton.setVisibility(GONE);
    }

    /**
     * Looks up the current layout among all selected languages. The adapter shows this row only as
     * the second header, when more than one language is selected.
     */
    public void showCurrentLayout() {
        info = null;
        showingCurrentLanguage = false;
        showingCurrentLayout = true;

        nameView.setVisibility(VISIBLE);
        subtextView.setVisibility(VISIBLE);
        Layout currentLayout = layoutStore.findLayout(AppSettings.getLanguages(), AppSettings.getCurrentLayout());
        nameView.setText(String.format(getContext().getResources().getString(R.string.display_current_layout_multi), currentLayout.getLabel()));
        subtextView.setText(R.string.choose_current_layout);
        currentLayoutView.setVisibility(GONE);
        uninstallView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        updateButton.setVisibility(GONE);
        cancelButton.setVisibility(GONE);
    }

    public boolean isShowingCurrentLanguage() {
        return showingCurrentLanguage;
    }

    public boolean isShowingCurrentLayout() {
        return showingCurrentLayout;
    }

    public LanguagePackStatus getInfo() {
        return info;
    }

    /**
     * Negative progress means idle: the update button appears only when the remote version is
     * newer. Values above 1 mean a download of unknown size and make the bar indeterminate. Values
     * from 0 to 1 are a fraction rounded up to whole percent, e.g. 0.421 gives ceil(42.1) = 43.
     */
    public void setDownloadProgress(float progress) {
        if(info == null) {
            return;
        }

        if(progress < 0) {
            updateButton.setVisibility(info.hasUpdate() ? VISIBLE : GONE);

            progressBar.setVisibility(GONE);
            cancelButton.setVisibility(GONE);
        } else {
            updateButton.setVisibility(GONE);
            subtextView.setVisibility(GONE);

            progressBar.setVisibility(VISIBLE);
            cancelButton.setVisibility(VISIBLE);

            if (progress > 1) {
                // indeterminate
                progressBar.setIndeterminate(true);
            } else {
                // determinate
                int roundProg = (int)Math.ceil(progress * 100);
                progressBar.setProgress(roundProg);

                progressBar.setIndeterminate(false);
            }
        }
    }

}
