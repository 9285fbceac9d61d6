package de.zalderen.fast_connections.view.event;

/**
 * Gets the ticked item positions of a multi-choice dialog when the user accepts it.
 */
public interface OnDialogMultiChoiceItemsEventListener {

    /**
     * @param selectedPositions the ticked positions in ascending order, empty when none is ticked
     */
    void onMultiChoice(Integer[] selectedPositions);
}
