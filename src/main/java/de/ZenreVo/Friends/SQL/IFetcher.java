/*
 * Contract for fetchers: fetch starts loading and close(finished) ends it.
 */
package de.ZenreVo.Friends.SQL;

public interface IFetcher {

	public abstract void fetch();
	
	public abstract void close(boolean finished);
	
}
