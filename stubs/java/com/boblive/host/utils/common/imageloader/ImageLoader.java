// Stand-in for the live plug-in's host SDK (not served by any registry): images through Fresco
package com.boblive.host.utils.common.imageloader;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(SimpleDraweeView view, String url) {
        view.setImageURI(url);
    }

    public void displayHeadPhoto(SimpleDraweeView view, String url) {
        view.setImageURI(url);
    }
}
