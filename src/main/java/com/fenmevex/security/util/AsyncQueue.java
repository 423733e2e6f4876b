/*
 * Runs a producer/consumer queue: enqueue stores each non-null item under the queue's lock, starts
 * a QueueWorker when the worker field is null, and notifies it, and the worker passes items to the
 * Listener set on the Builder. QueueWorker reads queue, waitTimeout and listener directly and sets
 * worker back to null after idling past waitTimeout milliseconds, so the next enqueue starts a
 * fresh thread.
 */
package com.fenmevex.security.util;

import java.util.LinkedList;
import java.util.Queue;

public class AsyncQueue
{
  public static interface Listener
  {
    public void onMessage( Object o );
  }
  
  Thread    worker = null;
  final int waitTimeout;
  final Queue queue = new LinkedList();
  final Listener listener;
  
  private AsyncQueue( Builder b )
  {
    this.waitTimeout  = b.waitMillis;
    this.listener = b.listener;
  }

  
  private void startWorker()
  {
    worker = new QueueWorker(this);
    worker.start();
  }
  
  public void enqueue( Object o )
  {
    if( o == null )
      return;
    
    synchronized( queue )
    {
      queue.offer(o);
      if( worker == null )
        startWorker();
      
      queue.notify();
    }
  }
  
  public int size()
  {
    synchronized( queue )
    {
      return queue.size();
    }
  }
 
  public static class Builder 
  {
    /**
     * Default idle time is 17000 ms; setWaitMillis rejects zero and negatives.
     */
    private int      waitMillis = 17000;
    private Listener listener  =null;
    
    public Builder()
    {
        super();
    }
     
    public AsyncQueue build()
    {
        return new AsyncQueue( this );
    }

    public Builder setWaitMillis( int millis )
    {
      if( millis <= 0 )
        throw new IllegalArgumentException( "The wait time should be positive integer." );
      
      this.waitMillis = millis;
      return this;
    }
    
    public Builder setListener( Listener l )
    {
      this.listener = l;
      return this;
    }

  }  

}
