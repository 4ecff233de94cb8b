package unnamed;

import java.util.Vector;

/**
 * FIFO of tasks shared by the UI thread, which enqueues, and the worker, which dequeues.
 */
public final class SyncQueue {
	/**
	 * Callers go through the synchronized methods. Direct use of items bypasses the lock.
	 */
	public Vector items = new Vector();

	public final synchronized boolean isEmpty() {
		return items.isEmpty();
	}

	public final synchronized void enqueue(Object item) {
		items.addElement(item);
	}

	// null when the queue is empty
	public final synchronized Object dequeue() {
		if (items.isEmpty()) {
			return null;
		}
		// Reading and removing under one lock means two dequeuers never get the same item.
		Object item = items.elementAt(0);
		items.removeElementAt(0);
		return item;
	}
}
