/*
 * Turns a tap on a pack row's cancel button into a service intent that asks the pack update
 * service to stop the download of that row's pack, named by its short name.
 */
package com.zenvibex.minuum.languages;

import android.content.Intent;
import android.view.View;

class CancelDownloadClickListener implements View.OnClickListener {
    final LanguageItemView itemView;

    CancelDownloadClickListener(LanguageItemView itemView) {
        this.itemView = itemView;
    }


    @Override
    public void onClick(View view) {
        Intent cancelIntent = new Intent(itemView.getContext(), LanguagePackUpdateService.class);
        cancelIntent.setAction("cancel_download_lang_pack");
        cancelIntent.putExtra("language_pack_name", itemView.info.getShortName());
        itemView.getContext().startService(cancelIntent);
    }
}
