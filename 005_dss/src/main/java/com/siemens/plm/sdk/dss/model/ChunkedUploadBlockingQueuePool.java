/*
 * Lends out a fixed set of bounded queues of chunked upload inputs, held in static state shared by
 * the whole process. A caller takes a queue with getQueueFromPool, fills and drains it, then hands
 * it back with returnToPool so the next caller can reuse it.
 */
package com.siemens.plm.sdk.dss.model;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reused blocking queues used for chunked upload.
 */
public class ChunkedUploadBlockingQueuePool
{
	
    /**
     * Built by the first getQueueFromPool call and kept after that.
     */
    private static ArrayBlockingQueue<LinkedBlockingQueue<ChunkedUploadInput>> pool = null;
    
    /**
     * The two sizes only take effect on the first call that builds the pool; later arguments are
     * ignored.
     */
    public static synchronized LinkedBlockingQueue<ChunkedUploadInput>getQueueFromPool(int numOfQueues, int numOfBuffersPerQueue) throws InterruptedException 
    {
    	
    	if( pool == null) 
    	{
    		pool = new ArrayBlockingQueue<LinkedBlockingQueue<ChunkedUploadInput>>(numOfQueues, true);
    		for(int i = 0; i < numOfQueues; i++) {
        		LinkedBlockingQueue<ChunkedUploadInput> queue = new LinkedBlockingQueue<ChunkedUploadInput>(numOfBuffersPerQueue);
        		pool.offer(queue);
        	}
    	}
    	    	
    	// Blocks until another caller returns a queue when all of them are lent out.
    	LinkedBlockingQueue<ChunkedUploadInput> retval = pool.take();
        return retval;
        
    }
       
    public static void returnToPool(LinkedBlockingQueue<ChunkedUploadInput> queue) 
    {
    	// Cleared first so the next borrower never sees items left by the previous upload.
    	queue.clear();
    	pool.offer(queue);
    }
}
