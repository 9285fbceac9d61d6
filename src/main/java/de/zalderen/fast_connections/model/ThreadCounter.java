package de.zalderen.fast_connections.model;

/**
 * Helferklasse Threadzähler.
 * 
 * 
 */
public class ThreadCounter {

	/**
	 * The lock is private, so outside code cannot hold the monitor that guards threadCount.
	 */
	private final Object mutex = new Object();
	
	/**
	 * Zähler für Threads.
	 */
	private int threadCount;
	
	/**
	 * Setzt die Anzahl der aktuell laufenden Threads.
	 * @param threadCount Anzahl der laufenden Threads.
	 */
	public void setThreadCount(int threadCount) {
		synchronized (this.mutex) {
			this.threadCount = threadCount;
		}
	}
	
	/**
	 * Liefert die Anzahl der aktuellen Threads.
	 * @return Anzahl der Threads.
	 */
	public int getThreadCount() {
		synchronized (this.mutex) {
			return this.threadCount;
		}
	}

	/**
	 * Take the created task into account.
	 */
	public void incrementThreadCount() {
		synchronized (this.mutex) {
			this.threadCount++;
		}
	}
	
	/**
	 * Take the processed task into account.
	 * @return boolean True, if all threads are finished.
	 */
	public boolean decrementThreadCount() {

		synchronized (this.mutex) {
			this.threadCount--;
			// This returns true once the count reaches zero or below; for example, a count of 1
			// becomes 0 and returns true. Extra decrements also return true and push the count
			// negative.
			return this.threadCount > 0 ? false : true;
		}
	}
	
}
