package PribeNex;

final class RequestDispatcher extends Thread {

    volatile boolean busy;
    private final ConnectionManager manager;

    RequestDispatcher(ConnectionManager manager1) {
        manager = manager1;
        busy = false;
    }

    public final void run() {
        dispatch:
        while(manager.running)  {
            HttpRequest request;
            dequeue: {
                // The queue is read and taken from under manager.lock so that only one dispatcher
                // can remove a given request.
                synchronized(manager.lock)        {
                    do {
                        if(manager.requests.size() != 0) //a request is queued
                        {
                            request = (HttpRequest)manager.requests.firstElement();
                            // A dispatcher at priority 5 never takes a type-1 request. It leaves
                            // the request at the head of the queue, waits up to 400 ms with
                            // manager.lock released so the others can take it, and checks again.
                            if(getPriority() == Thread.NORM_PRIORITY  &&  request.getType() == 1)        {
                                try {
                                    manager.lock.wait(400L);//wait, then check the queue again.
                                } catch(InterruptedException interruptedexception) { }
                                // The request stays queued, so the same head request is looked at
                                // again on the next pass.
                                continue dispatch;
                            }
                            manager.requests.removeElement(request);//take the request

                            break dequeue;
                        }

                        try        {
                            Log.debug("Corvin", "http connect wait message!");
                            // Waits until another thread notifies on manager.lock. Without a
                            // notify this thread sleeps until it is interrupted.
                            manager.lock.wait();//no request,wait.
                        } catch(InterruptedException interruptedexception1) { }
                    } while(manager.running);
                    // Reached only when running turned false while this thread was waiting, so the
                    // dispatcher thread ends.
                    return;
                }
            }

            try            {
                Thread.sleep(100L);//each request has after with 100 interval.
            } catch(InterruptedException interruptedexception2) { }
            
            // The request has already left the queue at this point, so it is no longer visible to
            // other dispatchers.
            busy = false;
            
            Log.debug("Corvin", "http connect send the request message!");
            manager.sendRequest(request, this, false);
        }
    }
}
