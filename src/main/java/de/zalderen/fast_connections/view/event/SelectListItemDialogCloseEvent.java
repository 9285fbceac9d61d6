/*
 * Attaches an int array of selected items to a dialog close event.
 */
package de.zalderen.fast_connections.view.event;

public class SelectListItemDialogCloseEvent extends DialogCloseEvent {
    private int[] selectedItems;

    public SelectListItemDialogCloseEvent(Object source, int[] selectedItems) {
        super(source);
        // The caller's array is stored without copying, so later changes to it show through the
        // getter.
        this.selectedItems = selectedItems;
    }

    public int[] getSelectedItems() {
        return selectedItems;
    }
}
