package com.syvenex.meet;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;

// Offers an image to other apps through the system's chooser
public class AndroidShare {
    private Context mContext;
    private String mTitle;
    private String mImagePath;

    public AndroidShare(Context context, String title, String imagePath) {
        mContext = context;
        mTitle = title;
        mImagePath = imagePath;
    }

    public void show() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // a file:// Uri may not leave the app from target 24 on: hand a content Uri
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext,
                mContext.getPackageName() + ".fileprovider", new File(mImagePath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(Intent.createChooser(intent, mTitle));
    }
}
