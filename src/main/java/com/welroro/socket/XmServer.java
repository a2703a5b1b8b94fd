/*
 * Server entry point: the static config field loads server settings during class initialization.
 * main then opens a TCP listener or a UDP socket on the configured port, and hands each accepted
 * TCP connection, or the one datagram socket, to its own worker thread.
 */
package com.welroro.socket;

import com.welroro.socket.conf.XmConfig;
import com.welroro.socket.tcp.server.XmTCPServer;
import com.welroro.socket.udp.server.XmUDPServer;
import com.welroro.socket.utils.XmUtil;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;

public class XmServer {
	public static final boolean SERVER = true;
	public static XmConfig xmConf = new XmConfig(SERVER);
	
	public static void main(String[] args) 
	{
		if(XmConfig.isTCP()) 
			openTcpServer();
		else 
		if(XmConfig.isUDP())
			openUdpServer();
	}
	
	private static void openTcpServer()
	{
		ServerSocket svr_sock = null;
		try {
			svr_sock = new ServerSocket(XmConfig.server_port);
			XmUtil.println("[SERVER-TCP] server port "+XmConfig.server_port+" open.");
			
			// Accepts forever; each connection gets its own thread, so a slow client does not hold
			// up later accepts.
			while(true) {
				Socket clnt_sock = svr_sock.accept();
				// The configured read timeout, in milliseconds, is applied to each accepted client
				// socket.
				clnt_sock.setSoTimeout(XmConfig.socket_timeout);

				try {
					Thread th = new Thread(new XmTCPServer(clnt_sock));
					th.start();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static void openUdpServer() 
	{
		DatagramSocket svr_sock = null;
		try {
			svr_sock = new DatagramSocket(XmConfig.server_port);
			XmUtil.println("[SERVER-UDP] server port "+XmConfig.server_port+" open.");

			try {
				Thread th = new Thread(new XmUDPServer(svr_sock));
				th.start();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
