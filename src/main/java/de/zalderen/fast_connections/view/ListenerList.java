package de.zalderen.fast_connections.view;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold a list of classes to implement <L>.
 *
 */
class ListenerList<L> {
	// the list of events
	private List<L> listenerList;
	
	/**
	 * Interface to define a function which is fired by every implementing class.
	 */
	public interface FireHandler<L> {
		void fireEvent(L l);
	}
	
	/**
	 * The constructor.
	 */
	public ListenerList() {
		this.listenerList = new ArrayList<L>();
	}
	
	/**
	 * Function to add a listener.
	 * @param l		The listener implementing the interface <L> stored in the list.
	 */
	public void add(L l) {
		// Duplicates are kept, so a listener added twice is fired twice for every event.
		this.listenerList.add(l);
	}
	
	/**
	 * Function to fire an event for each of the listener in the list.
	 * @param fireHandler	The handler called for each listener.
	 */
	public void fireEvent(FireHandler<L> fireHandler) {
		// copy the list of listeners to a new array, so that any add or remove doesn't
		// affect the enumeration of the listener list.
		for (L listener : new ArrayList<L>(this.listenerList)) {
			// A listener removed during this loop still receives this event, because the snapshot
			// already holds it.
			fireHandler.fireEvent(listener);
		}		
	}
	
	/**
	 * Function to remove a listener from the list.
	 * @param l		The listener implement the interface <L> stored in the list.
	 * 			The listener is not in the list will be ignored.
	 */
	public void remove(L l) {
		// Removes only the first occurrence of the listener.
		this.listenerList.remove(l);
	}
	
	/**
	 * Function to get the list of listeners
	 * @return		The ListenerList
	 */
	public List<L> getListenerList() {
		// Returns the live list, so changes made through it affect later events.
		return this.listenerList;
	}
}
