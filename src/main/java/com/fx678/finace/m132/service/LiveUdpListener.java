/*
 * Receives UDP datagrams on the push_port resource on one daemon thread and re-sends each
 * recognised payload as a liveudp broadcast from the main thread. start only launches the thread
 * once; later calls just refresh the stored application context. Payloads that begin with "0\n"
 * carry flash JSON after those two chars, and payloads of three newline-separated parts with "1"
 * first carry an id and spoken text; anything else is ignored.
 */
package com.fx678.finace.m132.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fx678.finace.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

/**
 * 推送监听 - 服务器UDP推送转为 liveudp 广播 (0:快讯JSON  1:直播室ID与文字)
 */
public class LiveUdpListener
{
	private static volatile Context context;
	private static Thread thread;

	public static synchronized void start(Context ctx)
	{
		// The application context outlives any one screen, so the static field does not keep a
		// screen's context.
		context = ctx.getApplicationContext();
		if (thread != null)
		{
			return;
		}
		// The port is read from resources on the caller's thread before the listener thread
		// starts.
		final int port = ctx.getResources().getInteger(R.integer.push_port);
		thread = new Thread("live-udp")
		{
			@Override
			public void run()
			{
				try (DatagramSocket socket = new DatagramSocket(port))
				{
					byte[] buffer = new byte[65507];
					while (true)
					{
						// A new packet each time resets the length to the full buffer; the bytes
						// are decoded before the next receive overwrites the buffer.
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						socket.receive(packet);
						post(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
					}
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		};
		// Daemon, so the thread does not keep the JVM alive on its own.
		thread.setDaemon(true);
		thread.start();
	}

	private static void post(String data)
	{
		final Intent intent = new Intent("com.zssy.finance.m132.service.liveudp");
		// The limit of 3 keeps further newlines inside the third part, e.g. "1\nid\nline a\nline
		// b" gives id "id" and text "line a\nline b".
		String[] parts = data.split("\n", 3);
		if (data.startsWith("0\n"))
		{
			intent.putExtra("news_udp_type", 0);
			// substring(2) drops the "0\n" prefix.
			intent.putExtra("news_udp_push_data", data.substring(2));
		} else if (parts.length == 3 && "1".equals(parts[0]))
		{
			intent.putExtra("news_udp_type", 1);
			intent.putExtra("news_udp_push_id", parts[1]);
			intent.putExtra("news_udp_push_speaking", parts[2]);
		} else
		{
			return;
		}
		// The broadcast is sent from the main thread through a new main-looper Handler.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				context.sendBroadcast(intent);
			}
		});
	}
}
