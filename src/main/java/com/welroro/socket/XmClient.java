/*
 * Client entry point: the static config field loads client settings during class initialization,
 * before main runs. main then either opens one TCP connection, served by a sender thread and a
 * reader thread sharing the socket, or starts a single UDP sender thread.
 */
package com.welroro.socket;

import com.welroro.socket.conf.XmConfig;
import com.welroro.socket.tcp.client.XmTCPClientRead;
import com.welroro.socket.tcp.client.XmTCPClientSend;
import com.welroro.socket.udp.client.XmUDPClientSend;

import java.io.IOException;
import java.net.Socket;

public class XmClient {
	public static final boolean SERVER = false;
	public static XmConfig xmConf = new XmConfig(SERVER);

	public static void main(String[] args) {
		if(XmConfig.isTCP()) 
			openTcpClient();
		else
		if(XmConfig.isUDP())
			openUdpClient();
	}

	private static void openTcpClient() 
	{
		Socket sock = null;
		
		try {
			sock = new Socket(XmConfig.server_ip, XmConfig.server_port);
			// A timeout of 0 makes reads block without limit, so the reader thread waits between
			// pings instead of failing.
			sock.setSoTimeout(0);
			
			try {
				Thread th = new Thread(new XmTCPClientSend(sock));
				th.start();
				
				th = new Thread(new XmTCPClientRead(sock));
				th.start();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static void openUdpClient() 
	{
		try {
			Thread th = new Thread(new XmUDPClientSend());
			th.start();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
