package com.welroro.socket.utils;

/**
 * Common base of the server and client workers. Each worker implements Runnable itself and is
 * started with new Thread(worker).start().
 */
public class XmThread {
}
