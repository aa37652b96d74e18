/*
 * Runs queued Request objects on a fixed set of daemon worker threads. Callers put requests onto
 * one unbounded shared queue, and each worker repeatedly takes the next request and calls execute
 * on it. The constructor only creates the threads, so startWorkers must be called before anything
 * queued will run.
 */
package cn.com.evtevia.offlinetool.service.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 请求通道：客户端线程放入请求，工作线程取出并执行。
 * 工作线程为守护线程，不阻止程序退出。
 */
public class Channel {

    private final static Log logger = LogFactory.getLog(Channel.class);
    private final BlockingQueue<Request> requestQueue = new LinkedBlockingQueue<Request>();
    private final Thread[] workers;

    /**
     * @param workerCount 工作线程数
     */
    public Channel(int workerCount) {
        workers = new Thread[workerCount];
        for (int i = 0; i < workerCount; i++) {
            workers[i] = new Thread(this::work, "Worker-" + i);
            workers[i].setDaemon(true);
        }
    }

    /**
     * 启动工作线程
     */
    public void startWorkers() {
        for (Thread worker : workers) {
            worker.start();
        }
    }

    /**
     * 放入请求
     */
    public void putRequest(Request request) throws InterruptedException {
        requestQueue.put(request);
    }

    private void work() {
        while (true) {
            try {
                // take blocks until a request arrives. An interrupt ends this worker. A
                // RuntimeException from one request is only logged, and the loop goes on to the
                // next request, so one failing request does not stop the thread.
                requestQueue.take().execute();
            } catch (InterruptedException ex) {
                return;
            } catch (RuntimeException ex) {
                logger.debug("请求执行失败" + ex.getMessage());
            }
        }
    }
}
