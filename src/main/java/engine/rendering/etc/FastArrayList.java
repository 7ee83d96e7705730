package engine.rendering.etc;

import java.util.ArrayList;

/**
 * An unsynchronized array list that can also pop its last element.
 */
public class FastArrayList<E> extends ArrayList<E> {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Removes and returns the last element.
	 */
	public E remove() {
		return remove(size() - 1);
	}
}
