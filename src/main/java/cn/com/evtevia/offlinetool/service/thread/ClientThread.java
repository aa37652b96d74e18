/*
 * Thread that puts one Request into a Channel and then sleeps for a random 0 to 999 milliseconds
 * before ending.
 */
package cn.com.evtevia.offlinetool.service.thread;

import java.util.Random;

/**
 * 客户端线程类
 * 将请求任务放入通道。
 *
 */
public class ClientThread extends Thread{

    private final Channel channel;
    private final Request request;
    
    /**
     * One generator is shared by every ClientThread instance.
     */
    private static final Random random = new Random();
    
    /**
     * constructor
     * @param name threadName
     * @param request
     * @param channel
     */
    public ClientThread(String name, Request request, Channel channel){
        super(name);
        this.channel = channel;
        this.request = request;
    }
    
    public void run(){
       try {
		channel.putRequest(request);
		 // nextInt(1000) returns a value from 0 to 999, so the pause is always under one second.
		 Thread.sleep(random.nextInt(1000));
	} catch (InterruptedException e) {
	}
        
    }
}
