package com.zenvetix.ttx.app;

/**
 * This interface define util manage behavior, like
 * <ol>
 * <li>show data method is for inner use to obtain managed information
 * <li>memory release/clear method obey the iron rule "Don't deprive user right
 * to obtain information"
 * </ol>
 * 
 */
public interface IManager {

	public boolean isMemoryReleased();

	/**
	 * Releases held memory. Managed data must stay obtainable afterwards.
	 */
	public void clear();
}
