package com.zalbenor.smartmetronome.engine;

import java.util.Vector;

/**
 * A single-threaded message loop; the constructor starts the thread, so subclass fields are not
 * yet assigned when run begins.
 */
public abstract class MessageThread extends Thread {
    public MessageThread() {
        start();
        // running is set only after start and is never cleared, even after quit.
        running = true;
    }

    public static class Payload {
    }

    public abstract void handleMessage(int message, Payload payload) throws InterruptedException;

    public void post(int message, Payload payload, boolean clearQueue) throws InterruptedException {
        Message m = new Message();
        m.what = message;
        m.payload = payload;
        m.quit = false;
        enqueue(m, clearQueue);
    }

    /** Drops what is pending and ends the loop, once the message being handled is done. */
    public void quit() {
        Message m = new Message();
        m.quit = true;
        enqueue(m, true);
    }

    protected void enqueue(Message m, boolean clearQueue) {
        synchronized (lock) {
            if (clearQueue) {
                // Clearing drops every message still pending, including queued render requests.
                queue.clear();
            }
            queue.add(m);
            // One waiting thread is enough, because only this thread takes messages off the queue.
            lock.notify();
        }
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        while (true) {
            try {
                Message m;
                synchronized (lock) {
                    while (queue.size() == 0) {
                        lock.wait();
                    }
                    m = queue.firstElement();
                    queue.remove(m);
                }
                // Only a message with quit set ends the loop; post always sets quit to false, quit
                // sets it.
                if (m.quit) {
                    break;
                }
                handleMessage(m.what, m.payload);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static class Message {
        public int what;
        public Payload payload;
        public boolean quit;
    }

    protected Object lock = new Object();
    protected Vector<Message> queue = new Vector<Message>();

    boolean running;
}
