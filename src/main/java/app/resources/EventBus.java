/*
 * Provides one lazily created shared instance that runs Runnables on two fixed thread pools: four
 * threads for heavy work and two for light work. Each pool thread lowers its own priority to
 * Android's background level before it runs its task. Threads are named with a per-pool counter
 * starting at 1. Tasks beyond the thread count wait in the pool's queue.
 */
package app.resources;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class EventBus
{
  private static EventBus instance;
  
  /**
   * Synchronized so that concurrent first calls create only one instance, and so only one pair of
   * pools.
   */
  public static synchronized EventBus getInstance()
  {
    if (instance == null) {
      instance = new EventBus();
    }
    return instance;
  }
  
  private EventBus() {}
  
  private ExecutorService heavyExecutor = Executors.newFixedThreadPool(4, new ThreadFactory()
  {
    private final AtomicInteger counter = new AtomicInteger(1);
    
    public Thread newThread(Runnable runnable)
    {
      return new Thread(new Runnable()
      {
        public void run()
        {
          // Set inside the worker so it lowers that pool thread itself.
          Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
          runnable.run();
        }
      }, "CMHeavyTask #" + counter.getAndIncrement());
    }
  });
  
  private ExecutorService lightExecutor = Executors.newFixedThreadPool(2, new ThreadFactory()
  {
    private final AtomicInteger counter = new AtomicInteger(1);
    
    public Thread newThread(Runnable runnable)
    {
      return new Thread(new Runnable()
      {
        public void run()
        {
          Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
          runnable.run();
        }
      }, "CMLIGHTTask #" + counter.getAndIncrement());
    }
  });
  
  public void executeHeavy(Runnable runnable)
  {
      heavyExecutor.execute(runnable);
  }
  
  public void executeLight(Runnable runnable)
  {
      lightExecutor.execute(runnable);
  }
}
