/*
 * Keeps a long-lived connection from an Android service to a push server that speaks an XMPP-style
 * XML stream, and turns the messages it receives into notification callbacks for subclasses. The
 * inner MessageThread owns the connection and has two loops: run uses a blocking Socket (socket
 * type 2), and clientRun uses a non-blocking SocketChannel with a Selector (type 1). Both open the
 * stream, register the app with a signed auth element, send heartbeat iq elements, and pass
 * received bytes to onRecvicePackage, which splits the text into elements. Registration progress
 * is kept in m_nPhyStatus, and checkShakeHand reads it together with the last send and receive
 * times to decide whether to register again, drop the link or send a heartbeat. App registration
 * records and the enable and running flags are stored in the "PushMessage" shared preferences; a
 * static ring of recent message ids filters out duplicate messages.
 */
package com.ixralin.app.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.ixralin.Encrypt.MD5;
import com.ixralin.app.Util.SharePreferenceUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

@SuppressWarnings("deprecation")
public class ServerPushServiceBase extends Service {
	/**
	 * Cached device token, filled in lazily by getPushTokenId and sent as the heartbeat appkey and
	 * the auth token.
	 */
	public static String sTokenId = "";
	/**
	 * Set by the thread to 1 for the channel path and 2 for the socket path; registerApp reads
	 * this outer field to choose which connection to write to.
	 */
	public int m_nSocketType = 0;

	/**
	 * Sets the static flag that run checks at several points; when it is seen, run returns at
	 * once, before updateStatus(false) at its end.
	 */
	public static void setStop(boolean stop){
		isStop = stop;
	}
	
	public class MessageThread extends Thread {
		final static boolean isDebug = true;
		/**
		 * Builders added through addNotify; a synchronized list, so other threads can add while
		 * the thread runs.
		 */
		private List<PushNotificationBuilder> notificationList = Collections
				.synchronizedList(new ArrayList<PushNotificationBuilder>());
		/**
		 * Registered app entries, kept unique by the pair of app id and corp id.
		 */
		private List<PushAppInfo> corpList = Collections
				.synchronizedList(new ArrayList<PushAppInfo>());
		/**
		 * Seeded in run from the current time in milliseconds, cut down to an int.
		 */
		private int messageNotificationID = 0;

		ServerPushServiceBase mService;
		SocketChannel mChannel;
		Selector mSelector;
		/**
		 * Last receive and send times, used by checkShakeHand; null means no time has been
		 * recorded since the last connect.
		 */
		private Date mRecvDate = null;
		private Date mSendDate = null;
		/**
		 * Decoded text from the start of an element that is not complete yet; onRecvicePackage
		 * puts it in front of the next chunk, and closeSocket clears it.
		 */
		private String m_sBuffer = "";
		/** the bytes of a character that a read cut off, waiting for the rest */
		private byte[] m_bRest = new byte[0];
		/**
		 * Registration state: 0 not registered, 1 auth sent and awaiting a reply, 2 accepted, 3
		 * rejected.
		 */
		private int m_nPhyStatus = 0;

		/**
		 * Time the last auth element was written; checkShakeHand uses it to notice that no reply
		 * came.
		 */
		private Date mLiginDate = null;

		PushNotificationBuilder mDefaultNotify = null;

		/**
		 * Volatile because userStop clears it from another thread while the loop reads it.
		 */
		volatile boolean mRuning = false;
		Socket mSocket = null;
		String mAddress = "";

		public MessageThread(ServerPushServiceBase context, String address) {
			mService = context;
			if (isDebug) {
				Log.i("test", "test address=" + address);
			}
			mAddress = address;
		}

		public void addNotify(PushNotificationBuilder builder) {
			notificationList.add(builder);
		}

		public void addNotify(PushAppInfo info) {
			// The list is locked for the whole check-then-add, so two callers cannot both add the
			// same pair; a pair that is already present is ignored.
			synchronized (corpList) {
				Iterator<PushAppInfo> iterator = corpList.iterator();
				while (iterator.hasNext()) {
					PushAppInfo c = iterator.next();
					if ((c.mAppId.compareTo(info.mAppId) == 0)
							&& (c.mCorpId.compareTo(info.mCorpId) == 0)) {
						return;
					}
				}
				corpList.add(info);
			}
		}

		public void setDefaultNotifyBuilder(PushNotificationBuilder builder) {
			mDefaultNotify = builder;
		}

		/**
		 * Closing the socket also wakes a blocked read in run, so the loop sees mRuning false soon
		 * after.
		 */
		public void userStop() {
			mRuning = false;
			closeSocket();
			mService = null;
		}

		/**
		 * Each close has its own try, so a failure on the channel does not stop the socket from
		 * closing. The buffers are reset so that no partial data from an old connection is joined
		 * to data from the next one. The selector is left open; connect closes it.
		 */
		private void closeSocket() {
			try {
				if (mChannel != null) {
					mChannel.close();
					mChannel = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (mSocket != null) {
					mSocket.close();
					mSocket = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			m_sBuffer = "";
			m_bRest = new byte[0];
		}

		/**
		 * Returns an empty string when the name cannot be resolved; ParseAddress treats an empty
		 * result as a failure.
		 */
		private String getIPByHost(String hostname) {
			String strIP = "";
			try {
				InetAddress ia = InetAddress.getByName(hostname);
				strIP = ia.getHostAddress();
			} catch (Exception e) {
			}
			return strIP;
		}

		/**
		 * Writes the stream header and waits up to 30 s for any reply. Only its length is checked,
		 * and the bytes read here never reach onRecvicePackage, so on this path registration is
		 * started by checkShakeHand, because connectPushServer leaves m_nPhyStatus at 0.
		 */
		private Boolean loginPushServer() {
			try {
				String connectInfo = String
						.format("<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" to=\"example.com\" version=\"1.0\">");
				if (isDebug) {
					Log.i("test", "test loginInfo=" + connectInfo);
				}
				DataOutputStream output = new DataOutputStream(
						mSocket.getOutputStream());
				byte[] bytes = connectInfo.getBytes("UTF-8");
				output.write(bytes, 0, bytes.length);
				// The 30 s timeout stays in effect until run sets its own receive timeout.
				mSocket.setSoTimeout(30000);
				InputStream input = mSocket.getInputStream();
				DataInputStream streamInput = new DataInputStream(input);
				byte[] resultData = new byte[1024];
				int len = streamInput.read(resultData, 0, 1024);
				if (len <= 0) {
					return false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		private int ParseAddress(String svrAddress, StringBuilder ipOut) {
			int port = 0;
			String argAddr = "";
			String protocol = svrAddress.substring(0, 7);
			if (protocol.equalsIgnoreCase("http://")) {
				argAddr = svrAddress.substring(7);
				String[] splits = argAddr.split(":");
				int len = splits.length;
				if (len <= 1) {
					port = PushIConstants.PushPort;
					argAddr = getIPByHost(argAddr);
				} else {
					port = Integer.parseInt(splits[1]);
					argAddr = getIPByHost(splits[0]);
				}
				if ((argAddr == null) || (argAddr.length() == 0)) {
					return 0;
				}
			} else {
				protocol = svrAddress.substring(0, 6);
				if (protocol.equalsIgnoreCase("tcp://")) {
					argAddr = svrAddress.substring(6);
				} else {
					argAddr = svrAddress;
				}
				
				String[] splits = argAddr.split(":");
				int len = splits.length;
				if (len <= 1) {
					port = 12131;
				} else {
					argAddr = splits[0];
					port = Integer.parseInt(splits[1]);
				}
			}
			ipOut.append(argAddr);
			Log.i("Push", svrAddress + "->" + argAddr);
			return port;
		}
		
		/**
		 * Channel path: SocketChannel.open connects in blocking mode, then the channel is switched
		 * to non-blocking and registered for reads on a new selector. Any exception gives false.
		 */
		private boolean connect(){
			m_sBuffer = "";
			m_nSocketType = 1;	
			try{
				// Addresses shorter than 10 characters are rejected before parsing, which also
				// keeps the fixed-length prefix checks in range.
				if (mAddress.length()<10)
					return false;
				StringBuilder sb = new StringBuilder();
				int nPort = ParseAddress(mAddress, sb);
				if (nPort<=0)
					return false;
				if (mChannel!=null){
					mChannel.close();
					mChannel = null;
				}
				// The old selector holds the old channel's key, so it is closed and a new one is
				// opened for the new channel.
				if (mSelector!=null){
					mSelector.close();
					mSelector = null;
				}
				mSelector = Selector.open();
				SocketAddress address = new InetSocketAddress(sb.toString(), nPort);
				mChannel = SocketChannel.open(address);
				if (mChannel==null)
					return false;
				mChannel.configureBlocking(false);
				mChannel.register(mSelector, SelectionKey.OP_READ);
				mSendDate = null;
				mRecvDate = null;				
				return true;
			}
			catch(Exception e){
				return false;
			}
		}
		
		/**
		 * Sends a heartbeat iq carrying the token as appkey: type 1 writes through the channel,
		 * any other value through the socket's stream. The encoded text must fit in the 512-byte
		 * buffer. mSendDate is updated only after a write succeeds, and a failed write closes the
		 * connection and returns false.
		 */
		public boolean sendShakeHand(int type){
			String strHt = "<iq from=\"amessage.de\" id=\"heart\" type=\"set\" latitude=\"0\" longitude=\"0\" appkey=\""
					+ getPushTokenId(ServerPushServiceBase.this)+"\">";
			strHt += "</iq>";
			if (isDebug){
				Log.i("test", "test sAppInfo=" + strHt);
			}
			
			if (type == 1){
			if (mChannel == null) return false;
			if (mChannel.isConnected()==false) return false;
			if (!mChannel.isOpen()) return false;
			try{
				ByteBuffer buf = ByteBuffer.allocate(512);
				buf.put(strHt.getBytes());
				buf.flip();
				mChannel.write(buf);
				
			}
			catch(IOException e){
				e.printStackTrace();
				closeSocket();
				return false;
			}
			}
			else{
				try{
					if (mSocket == null) return false;
					DataOutputStream output = new DataOutputStream(mSocket.getOutputStream());						
					byte[] bytes = strHt.getBytes("UTF-8");
					output.write(bytes, 0, bytes.length);
				}
				catch(IOException e){
					closeSocket();
					e.printStackTrace();
					return false;
				}
			}
			mSendDate = new Date();
			return true;
		}
		/**
		 * Sends the auth element. Its sign is the MD5 of appId + corpId + info.mSign + stamp,
		 * where the stamp is the current time in milliseconds, so each registration carries a
		 * different signature. A successful write moves m_nPhyStatus to 1 and records mLiginDate.
		 */
		private boolean registerApp(){
			String strHt = "<auth from=\"amessage.de\" id=\"register\" token=\""
					+ getPushTokenId(ServerPushServiceBase.this)+ "\" >";
			PushAppInfo info = new PushAppInfo(PushIConstants.PushAppId,
					PushIConstants.PushCorpId, MD5.getMD5String(PushIConstants.PushKey),
					ServerPushServiceBase.this.getPackageName(), "");
			String sStamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
			String sSign = MD5.getMD5String(info.mAppId + info.mCorpId + info.mSign + sStamp);
			strHt += "<app id=\"" + info.mAppId + "\" " + "stamp=\"" + sStamp
					+ "\" corpId=\"" + info.mCorpId + "\" sign=\"" + sSign
					+ "\"/>";
			strHt += "</auth>";
			if (isDebug){
				Log.i("test", "test reg xml=" + strHt);
			}
			
			// The writer is chosen from the outer m_nSocketType field, not from a parameter, so
			// the last loop that set it decides.
			if (m_nSocketType == 1){
				if (mChannel == null) return false;
				if (mChannel.isConnected()==false) return false;
				if (!mChannel.isOpen()) return false;
				try{
					ByteBuffer buf = ByteBuffer.allocate(512);
					buf.put(strHt.getBytes());
					buf.flip();
					Log.d("test", "register APP xml="+strHt);
					Log.i("xd", "register APP xml="+strHt);
					mChannel.write(buf);
					
					this.m_nPhyStatus = 1;
					mLiginDate = new Date();
				}
				catch(IOException e){
					e.printStackTrace();
					closeSocket();
					return false;
				}
			}
			else{
				try{
					if (mSocket == null) return false;
					DataOutputStream output = new DataOutputStream(mSocket.getOutputStream());						
					byte[] bytes = strHt.getBytes("UTF-8");
					output.write(bytes, 0, bytes.length);
					this.m_nPhyStatus = 1;
					mLiginDate = new Date();
				}
				catch(IOException e){
					closeSocket();
					e.printStackTrace();
					return false;
				}
			}
			mSendDate = new Date();
			return true;
		}
		/**
		 * The checks run in order: registration timeout, then an unregistered or rejected state,
		 * then receive silence, then the heartbeat spacing. It returns false only when the link is
		 * judged dead or the heartbeat write fails. With run's 300000 ms: a new auth after 600000
		 * ms without a reply, a close after 900000 ms without any data, and no heartbeat within
		 * 300000 ms of the last send. While the state is 3, every call registers again.
		 */
		public boolean checkShakeHand(int nKeepLiveTime, int nSocketType){
			Date curDate = new Date();
			if (this.m_nPhyStatus == 1){
				if (mLiginDate==null){
					mLiginDate = new Date();
				}
				else{
					// no answer to the registration in time: register again
					if ((curDate.getTime()-mLiginDate.getTime())>=(nKeepLiveTime * 2)){
						m_nPhyStatus = 0;
						registerApp();
						return true;
					}
				}
			}
			if ((this.m_nPhyStatus == 0)||(this.m_nPhyStatus ==3))
			{
				registerApp();
				return true;
			}
			
			
			// The first call after a connect only starts the receive clock.
			if (mRecvDate==null){
				mRecvDate = new Date();
			}
			else{
				if ((curDate.getTime()-mRecvDate.getTime())>=(nKeepLiveTime * 3)){
					closeSocket();
					return false;
				}
				else if ((mSendDate!=null)&&(curDate.getTime()-mSendDate.getTime()<=nKeepLiveTime)){
					return true;
				}
			}

			return sendShakeHand(nSocketType);
		}

		/**
		 * Selector loop for the channel path. It returns 1 after mRuning is cleared and -1 if an
		 * exception escapes the per-iteration handler. Errors inside an iteration close the
		 * channel, and the next pass reconnects.
		 */
		public int clientRun(int interval) {
			try {
				Iterator<SelectionKey> it;
				// 256 bytes is enough for the fixed stream header written below.
				ByteBuffer openingBuffer = ByteBuffer.allocate(256);
				SelectionKey selectionKey = null;
				SocketChannel channel = null;
				
				// Set on the outer field so that registerApp, started by the server's stream
				// reply, writes through the channel.
				ServerPushServiceBase.this.m_nSocketType = 1;
				// Keepalive is 1.5 times the select wait: an interval of 60000 gives 90000, so a
				// new auth after 180 s, a drop after 270 s of silence, and heartbeats spaced at
				// least 90 s apart.
				int nLiveOutTime = interval + (interval/2);
				
				
				while (mRuning){					  
				  try{
				   // Reconnects when there is no channel or it is not open: waits 40 s when no
				   // network is up and 60 s after a failed connect.
				   if (mChannel==null||!mChannel.isConnected()||!mChannel.isOpen()){
				    if (!isNetworkAvailable()){
				     sleep(40000);
				     continue;
				    }
				    if (!connect()){
				     sleep(60000);
				     continue;
				    }
				    mRecvDate = null;
				    
				   
					// The server's reply to this header is parsed by onRecvicePackage, and the
					// reply itself triggers registerApp.
					openingBuffer.clear();
					openingBuffer.put("<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" to=\"example.com\" version=\"1.0\">".getBytes());
					openingBuffer.flip();
					mChannel.write(openingBuffer);
					
				
					mSendDate = new Date();
				   }
				
				   // Waits up to interval ms; zero ready keys means the link is idle, so keepalive
				   // work is done instead.
				   int len = mSelector.select(interval);
				   if (len==0){
					   checkShakeHand(nLiveOutTime, 1);

					continue;
				   }
				   it = mSelector.selectedKeys().iterator();
				   while(it.hasNext()){
				    selectionKey = it.next();
				    // The key must be removed from the selected set, or the next select would
				    // report it again.
				    it.remove();
				    if (!selectionKey.isReadable())
				     continue;
				    channel = (SocketChannel)selectionKey.channel();
				    ByteBuffer readBuffer = ByteBuffer.allocate(1024);		    
				    ByteArrayOutputStream swapStream = new ByteArrayOutputStream();			    
				    // Reads until read returns 0 (nothing more for now) or -1 (end of stream); a
				    // total of zero bytes means the peer has closed.
				    while(channel.read(readBuffer)>0){
				     swapStream.write(readBuffer.array(), 0, readBuffer.position());				     
				     readBuffer.clear();
				    }
				    
				    if (swapStream.size()>0){
				     mRecvDate = new Date();
				     byte[] data = swapStream.toByteArray();						    
				     // False means the unparsed tail reached 4096 characters or parsing failed;
				     // the connection is dropped and the remaining keys are skipped.
				     if (onRecvicePackage(data, 0, data.length)==false){
				      closeSocket();
				      break;
				     }
				    }
				    else{
				     closeSocket();
				    }
				   swapStream.reset();
				  }
				  }
				  catch(Exception e){
				   e.printStackTrace();				  
				   closeSocket();
				  }
				 }
				 return 1;
				}
				catch(Exception e){
				 Log.i("push", String.valueOf(e.getMessage()));
				 return -1;
				}
			}
		
		

		/**
		 * Socket path: resets the registration state to 0 so the next checkShakeHand sends auth,
		 * connects with a 10 s timeout, and starts both keepalive clocks at the current time
		 * before the stream header is exchanged.
		 */
		private Boolean connectPushServer() {
			try {
				m_sBuffer = "";
				m_nPhyStatus = 0;
				m_nSocketType = 2;
				// A previous socket may still be half open, so it is closed before a new one is
				// created.
				closeSocket();
				StringBuilder sb = new StringBuilder();
				int nPort = ParseAddress(mAddress, sb);
				if (nPort <= 0) {
					return false;
				}
				mSocket = new Socket();
				SocketAddress socketAddress = new InetSocketAddress(
						sb.toString(), nPort);
				mSocket.connect(socketAddress, 10000);
				if (!mSocket.isConnected()) {
					closeSocket();
					Log.i("push", "can't connect xmpp server!" +mAddress);
					return false;
				}
				mRecvDate = new Date();
				mSendDate = new Date();
				if (!loginPushServer()) {
					closeSocket();
					Log.i("push", "can't login xmpp server!" +mAddress);
					return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.i("push", "can't login xmpp server!" +mAddress);
				closeSocket();
				return false;
			}
			return true;
		}

		/**
		 * Each pass checks the stop flag, reconnects if needed, runs keepalive, reads with a short
		 * timeout, parses what arrived, then sends receipts for any message ids that were
		 * collected. A false result from checkShakeHand means the socket was closed, so the next
		 * pass reconnects.
		 */
		@Override
		public void run() {
			mRuning = true;
			
			int nSocketType = 0;
			int nRecvWaitTime = 15000;
			getPushTokenId(ServerPushServiceBase.this);
			messageNotificationID = (int) new Date().getTime();		
			nSocketType = 2;
			m_nSocketType = nSocketType;
			// Reused for every read; an element split across reads is joined again through m_bRest
			// and m_sBuffer.
			byte[] buffer = new byte[2048];
			while (mRuning) {
				if (isStop){
					return;
				}
				try {
					if ((mSocket == null) || (mSocket.isClosed())
							|| (!mSocket.isConnected())) {
						if (!isNetworkAvailable()) {
							sleep(40000);
							continue;
						}
						if (!connectPushServer()) {
							Log.i("push", "can't connect server");
							sleep(5000);
							continue;
						}
					}
					if (!checkShakeHand(300000, nSocketType)) {
						continue;
					}
					Log.i("xd", "checkShakeHand");
					if (isStop){
						return;
					}
					// A 15 s read timeout brings the loop back to checkShakeHand regularly; the
					// timeout is caught below and is not treated as an error.
					mSocket.setSoTimeout(nRecvWaitTime);
					InputStream input = mSocket.getInputStream();
					DataInputStream streamInput = new DataInputStream(input);
					int len = 0;
					try {
						len = streamInput.read(buffer, 0, 2048);
					} catch (SocketTimeoutException e) {
						continue;
					}
					if (!mRuning) {
						break;
					}
					// -1 is end of stream and 0 cannot occur for a non-empty buffer, so both mean
					// the peer has gone.
					if (len <= 0) {
						closeSocket();
						continue;
					}
					mRecvDate = new Date();
					if (isStop){
						return;
					}
					onRecvicePackage(buffer, 0, len);
					//回执
					if (msgIds != null && !"".equals(msgIds)) {
						try {
							DataOutputStream output = new DataOutputStream(
									mSocket.getOutputStream());
							byte[] bytes = getReviceXml(msgIds).getBytes("utf-8");
							output.write(bytes, 0, bytes.length);
							msgIds = null;
						} catch (Exception e) {
							Log.d("push", "msg callback");
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					closeSocket();
				}
			}
			// Reached when mRuning is cleared or the loop breaks; the early returns on isStop do
			// not get here.
			updateStatus(false);
			Log.i("push", "thread exit");
		}

		/**
		 * The leading space keeps the match from hitting other attributes that end in "result".
		 * The response passed in always starts with an XML prolog, so a match is never at position
		 * 0. It always returns false, and its caller ignores the result.
		 */
		public boolean OnRegisterAppResponse(String sFlag) {
			try {
				// 此处登录成功
				if (sFlag.indexOf(" result=\"0\"") > 0) {
					m_nPhyStatus = 2;
				} else
					m_nPhyStatus = 3;
			} catch (Exception e) {
				Log.d("BroadcastMessage", String.valueOf(e.getMessage()));
			}
			return false;
		}

		/**
		 * Reads only the CDATA form: for "title" and "<title><![CDATA[Hi]]></title>" it returns
		 * "Hi". It returns null when the opening tag is missing, and also when the closing part is
		 * missing, because substring with -1 throws.
		 */
		public String getXmlNameValue(String szName, String xml) {
			try {
				String tag1 = "<" + szName + "><![CDATA[";
				String tag2 = "]]></" + szName + ">";

				int pos = xml.indexOf(tag1);
				if (pos < 0)
					return null;
				String sValue = xml.substring(pos + tag1.length());
				pos = sValue.indexOf(tag2);
				sValue = sValue.substring(0, pos);
				return sValue;

			} catch (Exception e) {
				return null;
			}
		}
		/**
		 * For ids "7,9" the result is <res rd="0" >7,9</res>.
		 */
		String getReviceXml(String sMsgIds){
			Log.d("push", "callBack msgIds="+sMsgIds);
			return "<res rd=\"0\" >"+sMsgIds+"</res>";
		}

		/**
		 * Takes the first ` name="` anywhere in the text, on whichever element it appears, up to
		 * the next quote: msgId="42" gives "42". It returns null when the attribute is absent or
		 * has no closing quote.
		 */
		public String getXmlAttributeValue(String szName, String xml) {
			try {
				String tag1 = " " + szName + "=\"";
				String tag2 = "\"";

				int pos = xml.indexOf(tag1);
				if (pos < 0)
					return null;
				String sValue = xml.substring(pos + tag1.length());
				pos = sValue.indexOf(tag2);
				sValue = sValue.substring(0, pos);
				return sValue;

			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Only messages whose corpId equals PushIConstants.PushCorpId are handled. An id seen
		 * before is dropped, otherwise it is recorded, queued for a receipt when asked, and passed
		 * to NotificatioMessage. It returns true only when the message was delivered.
		 */
		private boolean OnReceiveMessage(String xml) {
			try {
				Log.i("xd", "push xml="+xml);
				String titleStr = getXmlNameValue("title", xml);
				String abstractStr = getXmlNameValue("abstract", xml);
				String contentStr = getXmlNameValue("content", xml);
				String sCorpId = getXmlAttributeValue("corpId", xml);
				String sAppId = getXmlAttributeValue("appId", xml);
				String sMsgId = getXmlAttributeValue("msgId", xml);
				String sReport = getXmlAttributeValue("report", xml);
				Log.i("xd", "abstractStr:"+abstractStr);
				if (PushIConstants.PushCorpId.equals(sCorpId)) {
					// a message id already seen is not shown again
					int len = msgIdList.length;
					while (--len >= 0) {
						if (msgIdList[len]!=null&&msgIdList[len].equals(sMsgId)) {
							
							return false;
						}
					}
					// idIndex starts at 0 and is incremented before each store, so slot 0 stays
					// empty until the first compaction. Java evaluates the left index first, so
					// with length 10 and idIndex 5 the loop copies slot 9 to 4, 8 to 3, and so on
					// down to 5 to 0. The new id then goes in slot 5, and slots 6 to 9 keep stale
					// copies until they are overwritten.
					if (idIndex >= msgIdList.length - 1) {
						// full: the newer half moves to the front
						len = msgIdList.length / 2;
						idIndex = len;
						while (len > 0) {
							msgIdList[--len] = msgIdList[len + idIndex];
						}
					} else {
						idIndex++;
					}
					msgIdList[idIndex] = sMsgId;
					
					//增加回执
					if (sReport!=null&&"1".equals(sReport)) {
						if (msgIds!=null&&!"".equals(msgIds)) {
							msgIds = msgIds+","+sMsgId;
						}else {
							msgIds = sMsgId;
						}
					}
					Log.i("xd", "OnReceiveMessage content:"+contentStr);
					// The first four arguments are always empty here; the parsed fields go in the
					// later parameters.
					NotificatioMessage("", "", "", "", sCorpId, sAppId,
							titleStr, abstractStr, contentStr, sMsgId);
				} else {
					return false;
				}

				return true;
			} catch (Exception e) {
				Log.d("BroadcastMessage", String.valueOf(e.getMessage()));
				return false;
			}
		}
		
		/**
		 * Decodes the bytes as UTF-8 and puts the buffered text in front. It then walks the text
		 * for '<' and consumes each complete element by its tag name. At the first element that is
		 * incomplete it stops and keeps the text from that '<' in m_sBuffer. Any exception clears
		 * the buffer and returns false.
		 */
		private  boolean onRecvicePackage(byte[] data, int start, int len) {
			try{
				mRecvDate = new Date();
			   byte[] all = Arrays.copyOf(m_bRest, m_bRest.length + len);
			   System.arraycopy(data, 0, all, m_bRest.length, len);
			   ByteBuffer bytes = ByteBuffer.wrap(all);
			   // With endOfInput false the decoder stops before a trailing partial sequence. If a
			   // chunk ends with two bytes of a three-byte character, position stops two bytes
			   // short and those bytes wait in m_bRest. UTF-8 never yields more chars than bytes,
			   // so a CharBuffer of all.length is big enough.
			   StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
			   		.decode(bytes, CharBuffer.allocate(all.length), false); // stops before a cut character
			   m_bRest = Arrays.copyOfRange(all, bytes.position(), all.length);
			   String strData = new String(all, 0, bytes.position(), "UTF-8");
			   Log.i("test", "test recvice xml="+strData);
			   if (m_sBuffer.length()>0){
			    strData = m_sBuffer + strData;
			   }
			   
			   m_sBuffer = "";
			   int readPos = 0;
			   int nSLen, nELen;
			   int nLen = strData.length();
			   // Text outside tags is stepped over one character at a time.
			   while(readPos < nLen){
			    int nLPos = readPos;
			    readPos += 1;
			    String sTxt = strData.substring(nLPos, readPos);
			    if (sTxt.equals("<")){			       
			       // The tag name ends at the first space or '>', whichever comes first: "<iq
			       // id=…" gives "iq" and "<message>" gives "message".
			       nSLen = strData.indexOf(" ", nLPos);
			       nELen = strData.indexOf(">", nLPos);
			       if (nELen > 0 && nELen < nSLen)
			        nSLen = nELen; // the name ends at the tag's end
			       if (nSLen < 0){
			        nSLen = strData.indexOf(">", nLPos);
			        // No space and no '>' after the '<' means the tag is cut off; readPos goes
			        // back to the '<' so the rest is buffered.
			        if (nSLen <= 0){
			         readPos = nLPos;
			         break;
			        }
			       }
			       sTxt = strData.substring(readPos, nSLen);
			       // an incomplete element stays buffered from its opening '<'
			       readPos = nLPos;
			       // Any name starting with "stream" takes this branch; only its opening tag is
			       // consumed, because the stream stays open, and its arrival starts registration.
			       if ((sTxt.indexOf("stream:stream")==0)||(sTxt.indexOf("stream")==0)){
			        nELen = strData.indexOf(">", nLPos);
			        if (nELen<0) break;
			        readPos = nELen + 1;
			        registerApp();
			       }
			       else if (sTxt.indexOf("message")==0){
			        nELen = strData.indexOf("</message>", nLPos);
			        if (nELen<0) break;
			        nSLen = strData.indexOf(">", nLPos);
			        if (nSLen<0) break;
			        // Only the inner content of the message is kept, with an XML prolog in front;
			        // readPos then skips the 10 characters of "</message>".
			        sTxt = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+strData.substring(nSLen+1, nELen);
			        OnReceiveMessage(sTxt);			          
			        readPos = nELen + 10;
			       }
			       else if (sTxt.equalsIgnoreCase("iq")){
			        nELen = strData.indexOf("</iq>", nLPos);
			        if (nELen<0){
			         nELen = strData.indexOf("/>", nLPos);
			         if (nELen<0){
			          break;
			         }
			         else{
			          nELen = nELen + 2;
			         }
			        }
			        else{
			         nELen = nELen + 5;
			        }
			        readPos = nELen;
			       }
			       else if (sTxt.equalsIgnoreCase("auth")){
			        nELen = strData.indexOf("</auth>", nLPos);
			        if (nELen<0){
			         nELen = strData.indexOf("/>", nLPos);
			         if (nELen<0){
			          break;
			         }
			         else{
			          nELen = nELen + 2;
			         }
			        }
			        else{
			         nELen = nELen + 7;
			        }
			        sTxt = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+strData.substring(nLPos, nELen);
			        OnRegisterAppResponse(sTxt);
			        readPos = nELen;
			       }
			       else{
			        // Other elements are skipped to their closing tag or the first "/>". For
			        // "<presence/>" the name is "presence/", no closing tag matches, and the "/>"
			        // is used.
			        String sEnd = "</"+sTxt+">";
			        nELen = strData.indexOf(sEnd, nLPos);
			        if (nELen < 0){
			         nELen = strData.indexOf("/>", nLPos);
			         if (nELen<0){
			          break;
			         }
			        }
			        readPos = nELen + (strData.startsWith(sEnd, nELen) ? sEnd.length() : 2);
			       }
			       if (readPos<0)
			        break;
			      }
			    }
			    // nLen becomes the count of characters not consumed; a tail of 4096 or more makes
			    // the call fail instead of being buffered.
			    nLen = nLen - readPos;
			    if (nLen>0){
				  if (nLen >= 4096){
				   return false;
				  }
				  m_sBuffer = strData.substring(readPos);
				}
				return true;
			   }
			   catch(IOException e){
			    System.out.println(e.getMessage());
			    m_sBuffer = "";
			    return false;
			   }
				catch(Exception e){
				 e.printStackTrace();
				 m_sBuffer = "";
				 return false;
				}
		}
	}

	/**
	 * True when any network reported by ConnectivityManager is in state CONNECTED.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (NetworkInfo.State.CONNECTED == info[i].getState()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Static, so every instance and thread shares the same 10 recent message ids and write
	 * position.
	 */
	final static String[] msgIdList = new String[10];
	static int idIndex = 0;
	protected MessageThread messageThread = null;
	
	/**
	 * Comma-separated ids waiting for a receipt; written by OnReceiveMessage and cleared by run
	 * after sending.
	 */
	String msgIds = "";	
	static volatile boolean isStop = false;

	/**
	 * 获取手机唯一标示
	 * @param context
	 * @return
	 */
	public static String getPushTokenId(Context context) {
		// Looks first in memory, then in the preference key DLToKenId. Only if both are empty is a
		// random UUID hashed with MD5 and stored, so the same token is used after a restart.
		if (sTokenId == null || "".equals(sTokenId)){
			sTokenId = (String) SharePreferenceUtil.get(context,
					"DLToKenId", "");
		}
		if ("".equals(sTokenId)) {
			sTokenId = UUID.randomUUID().toString(); // 随机生成一个唯一标识
			sTokenId = MD5.getMD5String(sTokenId, "Sample-push-v1.0.1");
			SharePreferenceUtil.put(context,
					"DLToKenId", sTokenId);
		}
		return sTokenId;
	}

	/**
	 * With an appInfo extra the entry is stored and added to the running thread's list; without
	 * one, every stored entry is added again. START_STICKY makes the system restart the service
	 * after it is killed, with a null intent, which takes the second branch.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if ((intent != null) && (intent.hasExtra("appInfo"))) {
				PushAppInfo appInfo = (PushAppInfo) intent
						.getSerializableExtra("appInfo");
				if (appInfo != null) {
					 List<PushAppInfo> infos = new ArrayList<PushAppInfo>();
					 loadAppInfo(infos);
					WriteAppInfo(appInfo);
					if (messageThread != null) {
						messageThread.addNotify(appInfo);
					}
				}
			}else if (messageThread != null) {
				 List<PushAppInfo> infos = new ArrayList<PushAppInfo>();
				 loadAppInfo(infos);
				 Iterator<PushAppInfo> iterator = infos.iterator();
					while(iterator.hasNext()){
						messageThread.addNotify(iterator.next());
					}
				 return START_STICKY;
			}
		} catch (Exception e) {
		}
		return START_STICKY;
	}

	/**
	 * "Keys" holds comma-separated "corp@app" names without repeats, and each name maps to
	 * "corp&app&sign&logo&package". loadAppInfo splits on these separators, so the fields must not
	 * contain them.
	 */
	private void WriteAppInfo(PushAppInfo info) {
		String str, strData = "";
		try {
			SharedPreferences sp = getSharedPreferences("PushMessage",
					MODE_PRIVATE);
			if (sp != null) {
				strData = sp.getString("Keys", "");
				if (strData == null)
					strData = "";
				str = info.mCorpId + "@" + info.mAppId;
				if (strData.length() == 0)
					strData = str;
				else if (!Arrays.asList(strData.split(",")).contains(str)){
					strData = strData + "," + str;
				}
				str = info.mCorpId + "&" + info.mAppId + "&" + info.mSign + "&";
				str = str + info.mDefLogo + "&" + info.mPackageName;
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("Keys", strData);
				edit.putString(info.mCorpId + "@" + info.mAppId, str);
				edit.commit();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Rebuilds entries from the layout written by WriteAppInfo. It skips names with no '@' or a
	 * leading '@', missing values, and values whose first two fields do not match the name.
	 * String.split drops trailing empty parts, so a value with an empty last field has fewer than
	 * 5 parts and is skipped. The constructor gets app, corp, third, fifth, fourth fields.
	 */
	private void loadAppInfo(List<PushAppInfo> corpList) {
		try {
			SharedPreferences sp = getSharedPreferences("PushMessage",
					MODE_PRIVATE);
			if (sp == null)
				return;
			String sKeys = sp.getString("Keys", "");
			if (sKeys == null || sKeys.length() == 0)
				return;
			String[] messageKeys = sKeys.split(",");
			if (messageKeys == null)
				return;
			int len = messageKeys.length;
			String sKey = null;
			int nIndex = 0;
			PushAppInfo appInfo = null;
			String sCorp = "";
			String sApp = "";
			String strData = "";
			for (int i = 0; i < len; i++) {
				sKey = messageKeys[i];
				if (sKey.length() == 0)
					continue;
				nIndex = sKey.indexOf("@");
				if (nIndex <= 0)
					continue;
				sCorp = sKey.substring(0, nIndex);
				sApp = sKey.substring(nIndex + 1);
				strData = sp.getString(sKey, "");
				if (strData == null || (strData.length() == 0))
					continue;
				String[] dataInfo = strData.split("&");
				if ((dataInfo == null) || (dataInfo.length < 5))
					continue;
				if ((sCorp.compareTo(dataInfo[0]) == 0)
						&& (sApp.compareTo(dataInfo[1]) == 0)) {
					appInfo = new PushAppInfo(sApp, sCorp, dataInfo[2],
							dataInfo[4], dataInfo[3]);
					corpList.add(appInfo);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Parses the bytes into a DOM with entity expansion off and doctype declarations refused where
	 * the parser supports that feature; if it does not, the setting is skipped. Parse and read
	 * failures are thrown again as new exceptions without the original message.
	 */
	public static Document getXmlDoc(byte[] data, int offset, int length) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// received documents must not pull in external entities
		factory.setExpandEntityReferences(false);
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			builder = null;
		}
		InputStream stream = new ByteArrayInputStream(data, offset, length);
		Document document;
		try {
			document = builder.parse(stream);
		} catch (SAXException e) {
			e.printStackTrace();
			throw new SAXException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException();
		}
		try {
			stream.close();
			return document;
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException();
		}
	}
	
	/**
	 * Reads "OpenFlag"; a missing value or a failure both count as enabled.
	 */
	public boolean isEanbled(){
		try {
			SharedPreferences sp = getSharedPreferences("PushMessage",
					MODE_PRIVATE);
			if (sp!=null){
				return sp.getBoolean("OpenFlag", true);
			}
		} catch (Exception e) {

		}
		return true;
	}
	/**
	 * Stores whether the push thread is running under "IsRuning"; commit writes synchronously.
	 */
	private void updateStatus(boolean bRun){
		try {
			SharedPreferences sp = getSharedPreferences("PushMessage",
					MODE_PRIVATE);
			if (sp!=null){
	            SharedPreferences.Editor edit=sp.edit(); 
				edit.putBoolean("IsRuning", bRun);
				edit.commit();
			}
		} catch (Exception e) {

		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// When push is disabled in preferences the service stops itself and records that it is not
		// running.
		if (!isEanbled()){
			this.stopSelf();
			updateStatus(false);
		}
	}

	
	@Override
	public void onDestroy() {
		updateStatus(false);
		try {
			if (messageThread != null) {				
				// userStop clears the loop flag and closes the socket first, so a blocked read is
				// released before Thread.stop.
				messageThread.userStop();
				messageThread.stop();
				messageThread = null;
			}
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	/**
	 * Empty hook for subclasses; OnReceiveMessage calls it for each new message, on the push
	 * thread.
	 */
	protected void NotificatioMessage(String title, String shorttitle,
			String content, String sAppInfo, String sCorpId, String sAppId,
			String titleStr, String abstractStr, String contentStr, String msgId) {

	}

	/**
	 * Empty hook that subclasses can override.
	 */
	protected void postNotifyMessage(int messageId, String deviceID,
			String strSrcSerialNo, String strDstSerialNo, String strDate,
			String strSrcType, String strTitle, String strContext,
			String strExMsg, String msgId) {

	}

	/**
	 * Returns null, so clients cannot bind; the service is used only through start commands.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
