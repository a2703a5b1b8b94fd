/*
 * Tests XmClient against a local listener that each test opens itself. Before starting the client,
 * each test overwrites the static XmConfig fields, so the tests share that state. The TCP test
 * accepts the client's connection and checks that it sends repeated 0x01 pings about one interval
 * apart. It then sends type 0x07 and expects the client to close the stream. The UDP test captures
 * System.out, echoes the first ping back and waits for the client to log it. It then checks that
 * later pings log no read error.
 */
package com.welroro.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welroro.socket.conf.XmConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class XmClientTest {

	/** Runs XmClient.main against a local port after its class has loaded ./conf/XmClient.conf. */
	private static void startClient(String socket_type, int port, long interval) throws Exception {
		// Loading the class first runs its conf loading, so the values set below are not
		// overwritten by ./conf/XmClient.conf.
		Class.forName(XmClient.class.getName());
		XmConfig.socket_type = socket_type;
		XmConfig.server_ip = "127.0.0.1";
		XmConfig.server_port = port;
		XmConfig.interval = interval;
		Thread th = new Thread(() -> XmClient.main(null));
		// As a daemon thread, a client main that keeps running cannot keep the test JVM alive.
		th.setDaemon(true);
		th.start();
		// Waits at most 5 s for main to return before the test goes on.
		th.join(5000);
	}

	@Test
	public void tcpClientPingsAndClosesOnOtherType() throws Exception {
		try (ServerSocket svr_sock = new ServerSocket(0)) {
			startClient(XmConfig.SOCKET_TYPE_TCP, svr_sock.getLocalPort(), 300);
			try (Socket sock = svr_sock.accept()) {
				sock.setSoTimeout(5000);
				InputStream in = sock.getInputStream();
				assertEquals(0x01, in.read());
				long first = System.currentTimeMillis();
				assertEquals(0x01, in.read());
				// With a 300 ms interval, the gap between pings must be at least 200 ms, which
				// leaves 100 ms of slack for timing.
				assertTrue(System.currentTimeMillis() - first >= 200);
				XmConfig.interval = 60000;
				sock.getOutputStream().write(0x07);
				int type;
				while ((type = in.read()) == 0x01);
				assertEquals(-1, type);
			}
		}
	}

	@Test
	public void udpClientPingsAndReadsEchoOnSameSocket() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		try (DatagramSocket svr_sock = new DatagramSocket()) {
			svr_sock.setSoTimeout(5000);
			System.setOut(new PrintStream(log, true));
			startClient(XmConfig.SOCKET_TYPE_UDP, svr_sock.getLocalPort(), 300);
			DatagramPacket packet = new DatagramPacket(new byte[1], 1);
			svr_sock.receive(packet);
			assertEquals(0x01, packet.getData()[0]);
			// Records the local port of the client socket that sent the first ping.
			int first_port = packet.getPort();
			// receive filled in the sender's address and port, so the same packet goes back to
			// that socket.
			svr_sock.send(packet);
			long deadline = System.currentTimeMillis() + 5000;
			while (!log.toString().contains("[CLIENT-UDP] recv ping") && System.currentTimeMillis() < deadline)
				Thread.sleep(50);
			assertTrue(log.toString(), log.toString().contains("[CLIENT-UDP] recv ping"));
			// Two more pings: the first ping's socket is closed by then, and its reader ended quietly.
			svr_sock.receive(packet);
			svr_sock.receive(packet);
			XmConfig.interval = 60000;
			// Binding this port succeeds only if the client's first socket has released it;
			// otherwise the constructor throws and the test fails.
			new DatagramSocket(first_port).close();
			assertFalse(log.toString(), log.toString().contains("Read Error"));
		} finally {
			System.setOut(out);
		}
	}
}
