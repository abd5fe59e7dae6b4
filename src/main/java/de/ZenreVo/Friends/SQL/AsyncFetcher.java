/*
 * Base for fetchers that load data for a player UUID on a scheduler thread and report through a
 * typed callback. It holds the plugin instance, the UUID, the callback, the task handle the
 * subclass stores, and a load time fixed at construction. Subclasses set the finished flag
 * themselves.
 */
package de.ZenreVo.Friends.SQL;

import de.ZenreVo.Friends.Caching.Callback;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

public abstract class AsyncFetcher<T, U, A>
  implements IFetcher, Runnable
{
  private T instance;
  private UUID uuid;
  private boolean finished = false;
  private U runner;
  private long loaded;
  private Callback<A> callback;
  
  public AsyncFetcher(T friends, UUID uuid, Callback<A> callback)
  {
    this.instance = friends;
    this.uuid = uuid;
    this.loaded = System.currentTimeMillis();
    this.callback = callback;
  }
  
  public boolean isFinished()
  {
    return this.finished;
  }
  
  /**
   * Closes the result set before its statement and skips null arguments; each SQLException is
   * swallowed so the second close still happens.
   */
  public void close(ResultSet rs, PreparedStatement ps)
  {
    if (rs != null) {
      try
      {
        rs.close();
      }
      catch (SQLException e) {}
    }
    if (ps != null) {
      try
      {
        ps.close();
      }
      catch (SQLException e) {}
    }
  }
  
  /**
   * Prints the code with the UUID, then defers to the subclass's close(false).
   */
  public void throwError(int error)
  {
    System.out.println("Friends | Could not load data for uuid: " + this.uuid.toString());
    System.out.println("Friends | Error: #" + error);
    close(false);
  }
  
  public Callback<A> getCallback()
  {
    return this.callback;
  }
  
  public T getInstance()
  {
    return this.instance;
  }
  
  public long getLoaded()
  {
    return this.loaded;
  }
  
  public U getRunner()
  {
    return this.runner;
  }
  
  public UUID getUuid()
  {
    return this.uuid;
  }
  
  public void setFinished(boolean finished)
  {
    this.finished = finished;
  }
  
  public void setRunner(U runner)
  {
    this.runner = runner;
  }
  
  public void setLoaded(long loaded)
  {
    this.loaded = loaded;
  }
}
