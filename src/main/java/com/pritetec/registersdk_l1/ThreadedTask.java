package com.pritetec.registersdk_l1;

public abstract class ThreadedTask {
    private void startThread() {
        ThreadGroup threadGroup = new ThreadGroup(unnamed.StringDecoder.decode(""));
        Thread t = new Thread(
                threadGroup,  // my ThreadGroup
                this::work,   // Runnable
                unnamed.StringDecoder.decode(""), // thread name
                32768L);
        t.start();
    }
    // call this to run work() on a new thread
    public void start() {
        this.startThread();
    }
    protected abstract void work(); // runs on the worker thread
}
