/*
 * Single-method callback that receives a value of type T.
 */
package de.ZenreVo.Friends.Caching;

public interface Callback<T> {

	void accept(T data);

}
