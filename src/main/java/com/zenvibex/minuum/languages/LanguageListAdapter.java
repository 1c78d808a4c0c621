/*
 * Feeds an ExpandableListView with three fixed groups. Group 0 holds header rows for the current
 * language and, when several languages are selected, the current layout. Group 1 lists selected
 * packs and group 2 unselected packs, both fetched from the LanguagePackManager on every call.
 * Child rows are recycled and rebound LanguageItemViews. Pack rows carry the pack's short name as
 * tags, so the shared click listeners can tell the activity which language to open in the layout
 * chooser or to confirm for uninstall.
 */
package com.zenvibex.minuum.languages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.LanguageDownloadActivity;
import com.zenvibex.minuum.layout.LayoutLoader;
import com.zenvibex.minuumfree.R;

import java.util.List;

public class LanguageListAdapter extends BaseExpandableListAdapter {

    /**
     * Package-visible so the click listeners can call back into the activity.
     */
    LanguageDownloadActivity activity;
    String currentTitle, installedTitle, availableTitle;
    private LanguagePackManager packManager;
    private LayoutLoader layoutStore;
    private View.OnClickListener selectListener, uninstallListener;

    public LanguageListAdapter(LanguageDownloadActivity activity, LayoutLoader layoutStore, LanguagePackManager packManager) {
        this.packManager = packManager;
        this.layoutStore = layoutStore;
        this.activity = activity;
        installedTitle = activity.getResources().getString(R.string.language_pack_installed);
        availableTitle = activity.getResources().getString(R.string.language_pack_available);
        currentTitle = activity.getResources().getString(R.string.current_language);

        selectListener = new CurrentLanguageClickListener(this);
        uninstallListener = new UninstallClickListener(this);
    }

    /**
     * Maps groups 1 and 2 to pack lists. Any other index, including the header group 0, yields
     * null, so callers deal with group 0 first.
     */
    private List<LanguagePackStatus> getPacksForGroup(int groupNum) {
        List<LanguagePackStatus> packs = null;
        switch (groupNum) {
            case 1:
                packs = packManager.getSelectedEntries();
                break;
            case 2:
                packs = packManager.getUnselectedEntries();
                break;
        }
        return packs;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if(groupPosition == 0) {
            return null;
        } else {
            return getPacksForGroup(groupPosition).get(childPosition);
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        Context context = parent.getContext();

        LanguageItemView ret;
        if (groupPosition == 0) {
            // Every child view this adapter creates is a LanguageItemView, so a recycled one can
            // be cast and reconfigured in place; child 0 becomes the language row and child 1 the
            // layout row.
            if(view != null) {
                ret = (LanguageItemView) view;
            } else {
                ret = new LanguageItemView(context, layoutStore, null);
            }

            if(childPosition == 0) {
                ret.showCurrentLanguage();
            } else {
                ret.showCurrentLayout();
            }
        } else {
            LanguagePackStatus info = getPacksForGroup(groupPosition).get(childPosition);
            if(view != null) {
                ret = ((LanguageItemView)view).bind(info);
            } else {
                ret = new LanguageItemView(context, layoutStore, info);

            }
            // Tags are set on every call because a recycled row may have shown another pack. The
            // listeners read these tags back as the language short name.
            ret.setTag(info.getShortName());

            View currentLayoutView = ret.findViewById(R.id.current_layout);
            View uninstallView = ret.findViewById(R.id.language_uninstall);

            currentLayoutView.setTag(info.getShortName());
            currentLayoutView.setOnClickListener(selectListener);

            uninstallView.setTag(info.getShortName());
            uninstallView.setOnClickListener(uninstallListener);

            View thinLine  = ret.findViewById(R.id.thin_line);
            // Hides the divider under the last row of a group.
            if(isLastChild) {
                thinLine.setVisibility(View.GONE);
            } else {
                thinLine.setVisibility(View.VISIBLE);
            }
        }


        return ret;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Two header rows only when more than one language is selected; with one language, only
        // the current-language row appears.
        if(groupPosition == 0) {
            if(AppSettings.getLanguages().size() > 1) {
                return 2;
            } else {
                return 1;
            }
        }

        return getPacksForGroup(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        String title = null;
        switch(groupPosition) {
            case 0:
                title = currentTitle;
                break;
            case 1:
                title = installedTitle;
                break;
            case 2:
                title = availableTitle;
                break;
        }
        return title;
    }

    @Override
    public int getGroupCount() {
        // Fixed at three; getGroup returns a null title for any other index.
        return 3;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        Context context = parent.getContext();
        String title = (String)getGroup(groupPosition);
        if(view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.activity_language_list_title, parent, false);
        }

        TextView textView = (TextView)view.findViewById(R.id.language_category_title);
        textView.setText(title);

        ((ExpandableListView)parent).expandGroup(groupPosition);

        // The expandGroup call above runs each time a header is drawn, which keeps every group
        // open.
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
