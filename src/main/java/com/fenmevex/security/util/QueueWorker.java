/*
 * Drains an AsyncQueue on its own thread, delivering items to the owner's listener outside the
 * lock and exiting when nothing arrives within waitTimeout or when interrupted.
 */
package com.fenmevex.security.util;

class QueueWorker extends Thread
{
  final AsyncQueue owner;
  
  QueueWorker( AsyncQueue q)
  {
    owner = q;
  }
  
  @Override
  public void run()
  {
    for( ;;)
    {
      Object m = null;
      
      synchronized( owner.queue )
      {
        if( owner.queue.isEmpty() )
        {
          try
          {
            owner.queue.wait( owner.waitTimeout );
            if( owner.queue.isEmpty() )
            {
              // Clearing worker while holding the lock lets the next enqueue start a new thread.
              owner.worker = null;
              break;
            }
          } 
          catch ( InterruptedException e )
          {
            owner.worker = null;
            break;
          }
        }
        
        m = owner.queue.poll();
      }
      
      if( owner.listener != null )
        owner.listener.onMessage(m);
    }
}

}
