/*
 * Loads a picked image off the main thread and hands it to the theme chooser. doInBackground
 * decodes the content URI into a Bitmap through MediaStore and passes it to saveBitmap.
 * onPostExecute then runs back on the UI thread, where it logs and refreshes the keyboard preview.
 */
package com.zenvibex.minuum;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.zenvibex.minuum.logging.MinuumLogger;

class BackgroundImageLoader extends AsyncTask<Void, Void, Void> {


    Activity activity;
    Uri imageUri;
    final ThemeChooserActivity chooserActivity;
    
    public BackgroundImageLoader(ThemeChooserActivity chooserActivity, Activity activity, Uri imageUri) {
        this.chooserActivity = chooserActivity;
        this.imageUri = imageUri;
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Bitmap selectedImage;
        try {
            ContentResolver cr = activity.getContentResolver();
            selectedImage = MediaStore.Images.Media.getBitmap(cr, imageUri);
            chooserActivity.saveBitmap(selectedImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    protected void onPostExecute(Void v) {
        onBackgroundLoaded();

    }

    protected void onBackgroundLoaded() {
        MinuumLogger.instance.info("Keyboard background updated");
        chooserActivity.refreshKeyboardView();

    }
}
