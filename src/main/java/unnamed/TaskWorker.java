/*
 * Runs queued Task objects one at a time on a background thread, polling the SyncQueue every 100
 * ms while running is true. An execute status of 2 starts a log-in-and-retry cycle: the first
 * failing task is kept in retryTask, a LoginAction is queued and errorCount grows. A later
 * LoginAction that returns 0 requeues the kept task and resets the count. shutdown stops the loop
 * and waits for the thread to end.
 */
package unnamed;

import wen.wExplorer;

final public class TaskWorker extends Thread 
{
    public SyncQueue queue = new SyncQueue();
    public Task current;
    public Task retryTask = null;
    public int errorCount = 0;
    public volatile boolean running = true;
    public wExplorer explorer;

    public TaskWorker(wExplorer p_explorer) 
    {
        this(p_explorer, true);
    }

    public TaskWorker(wExplorer p_explorer, boolean p_enable) 
    {
        explorer = p_explorer;
        
        if (p_enable) 
        {
            // Only done when p_enable is true; the one-argument constructor passes true.
            explorer.ac[0] = 1;
            explorer.n = 9;
        }
    }

    public final synchronized void run() 
    {
	while (running) 
	{
	    if (!queue.isEmpty()) 
	    {
		current = (Task)queue.dequeue();

		if (current != null)
                {
		    System.gc();
                    
		    try 
		    {
                        int status = current.execute();
                        
                        // status 2: network failure, log in again and retry the task afterwards;
                        // after three failed logins give up, tell the user once and drop the retry
                        if (status == 2) 
                        {
                            // Counting from zero, three status-2 results in a row queue three
                            // logins, and the fourth gives up. A retryTask already held is kept,
                            // so the earliest failing task is the one rerun.
                            if (errorCount >= 3)
                            {
                                explorer.debug(new Exception("Ошибка сети!"));
                                retryTask = null;
                                errorCount = 0;
                            }
                            else 
                            {
                                if (retryTask == null)
                                    retryTask = current;
                            
                                enqueue(new LoginAction(explorer));
                                ++errorCount;
                            }
                        }
                        else 
                        {
                            if (status == 0)
                                if (current instanceof LoginAction) 
                                    if (errorCount > 0) 
                                        if (retryTask != null) 
                                        {
                                            errorCount = 0;
                                            enqueue(retryTask);
                                            retryTask = null;
                                        }
                        }
		    }
		    catch (OutOfMemoryError e) 
		    {
                        explorer.debug(e.toString());
			System.gc();
                        explorer.net.clearAbort();
		    }
                    catch (Exception e)
                    {
                        explorer.debug(e);
                    }
		}
	    }
            
	    try 
	    {
		this.sleep(100L);
	    }
	    catch (Exception ignored) {}
	}
    }

    public final void enqueue(Task task) 
    {
        queue.enqueue(task);
    }
    
    public final boolean hasRetryTask() 
    {
        return (retryTask != null);
    }

    public final void shutdown() 
    {
	running = false;
        
        if (current != null)
            current.finish();
        explorer.net.abort();
	try 
	{
	    // Returns once the loop sees running false, which happens only after any task in progress
	    // has returned.
	    this.join();
	}
	catch (Exception ignored) {}
        
	retryTask = null;
        current = null;
        explorer.net.clearAbort();
    }
}
