/*
 * Tests XmServer by starting main on a free loopback port with the response flag on or off. Over
 * TCP, a 0x01 is echoed and any other type ends the session. With response off, nothing is echoed
 * and a silent session is closed after socket_timeout. Over UDP, the server replies to the sender
 * only while response is true, and the tests change that flag while the server runs. It only logs
 * 0xFF, and any other type stops it, so later pings get no reply. All settings pass through the
 * static XmConfig fields.
 */
package com.welroro.socket;

import static org.junit.Assert.assertEquals;

import com.welroro.socket.conf.XmConfig;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;

public class XmServerTest {

	/** Starts XmServer.main on a free loopback port after its class has loaded ./conf/XmServer.conf. */
	private static int startServer(String socket_type, boolean response) throws Exception {
		Class.forName(XmServer.class.getName());
		int port;
		// The probe only finds a free port and is closed at once, so the server can bind that
		// port.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		XmConfig.socket_type = socket_type;
		XmConfig.server_port = port;
		XmConfig.response = response;
		XmConfig.socket_timeout = 5000;
		Thread th = new Thread(() -> XmServer.main(null));
		th.setDaemon(true);
		th.start();
		// The UDP main returns once its socket is bound; the TCP main stays in its accept loop.
		if (XmConfig.isUDP()) th.join(5000);
		return port;
	}

	/**
	 * Retries every 50 ms for up to 5 s, because the TCP server thread may not be listening yet.
	 */
	private static Socket connect(int port) throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			try {
				Socket sock = new Socket(InetAddress.getLoopbackAddress(), port);
				sock.setSoTimeout(5000);
				return sock;
			} catch (ConnectException e) {
				if (System.currentTimeMillis() > deadline) throw e;
				Thread.sleep(50);
			}
		}
	}

	/** Sends one type byte and returns the byte that comes back, or -1 when none comes within wait_ms. */
	private static int ping(DatagramSocket sock, int port, int type, int wait_ms) throws Exception {
		sock.send(new DatagramPacket(new byte[] {(byte) type}, 1, InetAddress.getLoopbackAddress(), port));
		DatagramPacket in = new DatagramPacket(new byte[1], 1);
		sock.setSoTimeout(wait_ms);
		try {
			sock.receive(in);
			return in.getData()[0];
		} catch (SocketTimeoutException e) {
			return -1;
		}
	}

	@Test
	public void tcpServerEchoesPingAndEndsSessionOnOtherType() throws Exception {
		int port = startServer(XmConfig.SOCKET_TYPE_TCP, true);
		try (Socket sock = connect(port)) {
			InputStream in = sock.getInputStream();
			sock.getOutputStream().write(0x01);
			assertEquals(0x01, in.read());
			// 0x07 is followed by two more bytes; the session must still end, which the -1 shows.
			sock.getOutputStream().write(new byte[] {0x07, 0x0a, 0x0b});
			assertEquals(-1, in.read());
		}
	}

	@Test
	public void tcpServerWithoutResponseOnlyLogsAndEndsSilentSessionAfterTimeout() throws Exception {
		int port = startServer(XmConfig.SOCKET_TYPE_TCP, false);
		// Lowered after the server starts; the test expects the silent session to close before the
		// client's own 5 s read timeout.
		XmConfig.socket_timeout = 300;
		try (Socket sock = connect(port)) {
			sock.getOutputStream().write(0x01);
			assertEquals(-1, sock.getInputStream().read());
		}
	}

	@Test
	public void udpServerEchoesPingToSenderOnlyWhenResponseIsOn() throws Exception {
		int port = startServer(XmConfig.SOCKET_TYPE_UDP, true);
		try (DatagramSocket sock = new DatagramSocket()) {
			assertEquals(0x01, ping(sock, port, 0x01, 5000));
			// The next ping gets no reply, so the server reads the flag for each packet rather
			// than once at start.
			XmConfig.response = false;
			assertEquals(-1, ping(sock, port, 0x01, 500));
		}
	}

	@Test
	public void udpServerOnlyLogsTypeFFAndStopsOnAnyOtherType() throws Exception {
		int port = startServer(XmConfig.SOCKET_TYPE_UDP, true);
		try (DatagramSocket sock = new DatagramSocket()) {
			assertEquals(-1, ping(sock, port, 0xFF, 500));
			assertEquals(0x01, ping(sock, port, 0x01, 5000));
			// 0x02 stops the server, so the 0x01 that follows gets no reply at all.
			assertEquals(-1, ping(sock, port, 0x02, 500));
			assertEquals(-1, ping(sock, port, 0x01, 500));
		}
	}
}
