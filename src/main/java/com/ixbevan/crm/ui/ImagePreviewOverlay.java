/*
 * Shows an image file in an overlay, at full width and 50dp below the top edge, by loading its
 * path into an ImageView when attach calls createViews.
 */
package com.ixbevan.crm.ui;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixbevan.crm.AppUtils;

import java.io.File;

public class ImagePreviewOverlay extends BaseOverlay {
    private static ImagePreviewOverlay instance = null;
    /**
     * This field is static, so every instance shares it. createViews shows the file passed to the
     * most recent constructor, which is not always the file this instance received.
     */
    private static File previewFile;

    private ImageView imageView;

    public ImagePreviewOverlay(File previewFile) {
        ImagePreviewOverlay.previewFile = previewFile;
    }

    @Override
    public void createViews() {
        RelativeLayout.LayoutParams rpl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView = new RelativeLayout(currentActivity);
        rootView.setLayoutParams(rpl);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, AppUtils.dpToPx(currentActivity, 50.0F), 0, 0);
        imageView = new ImageView(currentActivity);
        imageView.setLayoutParams(lp);
        imageView.setImageURI(Uri.parse(previewFile.getPath()));

        rootView.addView(imageView);
    }
}
