/*
 * Builds GridViewAdapterItem objects as anonymous classes. The wrapped object, the loading flag
 * and the item type are fixed when the item is built. The description and the image are fields
 * that the update methods can change later.
 */
package de.zalderen.drulo.model;

import android.graphics.Bitmap;

import de.zalderen.fast_connections.view.adapter.GridViewAdapterItem;

public class GridViewAdapterItemFactory {

    private static GridViewAdapterItem createItem(final Object o, String description, Bitmap image, final boolean showAnimation, final int itemType) {

        final GridViewAdapterItem gridViewAdapterItem = new GridViewAdapterItem() {
            // These fields hide the method parameters of the same name, and they get their first
            // values only from the update calls made after the item is built.
            private String description;
            private Bitmap bitmap;

            @Override
            public Object getObject() {
                return o;
            }

            @Override
            public String getDescription() {
                return description;
            }

            @Override
            public void updateDescription(String description) {
                this.description = description;
            }

            @Override
            public Bitmap getImage() {
                return bitmap;
            }

            @Override
            public boolean isLoadingAnimationShown() {
                return showAnimation;
            }

            @Override
            public int getItemType() {
                return itemType;
            }

            @Override
            public void updateImage(Bitmap bitmap) {
                this.bitmap = bitmap;
            }
        };

        // Without these calls the new item would return null for both its image and its
        // description.
        gridViewAdapterItem.updateImage(image);
        gridViewAdapterItem.updateDescription(description);

        return gridViewAdapterItem;
    }

    public static GridViewAdapterItem createRawItem(String titel, Bitmap bitmap, int itemType) {
        // A raw item wraps no object, so getObject returns null, and it never shows the loading
        // animation.
        return createItem(null, titel, bitmap, false, itemType);
    }
}
