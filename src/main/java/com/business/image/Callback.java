/*
 * Lets callers pass a Picasso success/error callback under the project's own interface type.
 */
package com.business.image;

/**
 * Result of {@link Picasso#load(String)}'s into(ImageView, Callback): called on the main thread
 * once the image is shown in the view, or once it could not be loaded.
 */
public interface Callback extends com.squareup.picasso.Callback {
    @Override
    void onSuccess();

    @Override
    void onError();
}
