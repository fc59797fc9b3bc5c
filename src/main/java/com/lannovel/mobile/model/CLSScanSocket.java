/*
 * Discovers cameras on the local network over UDP. Starting the thread spawns a receiver listening
 * on port 23456, then sends one 20-byte info request to BROADCAST_IP port 23457. The receiver
 * decodes each matching 324-byte reply into a CLSScanReceiveData, turns it into a CLSCamera and
 * appends it to the list SCANIP_GetSearchList returns. A shared request counter ties replies to
 * the latest request. The volatile thrState flag ends the receive loop, and the Handler gets
 * message 1 while waiting and 0 after each packet.
 */
package com.lannovel.mobile.model;

import android.os.Handler;
import android.util.Log;

import com.lannovel.mobile.CLSCamera;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Random;

public class CLSScanSocket extends Thread {
	// The "lannovel.scan.address" system property points the info request elsewhere, such as at this machine.
	private final String BROADCAST_IP = System.getProperty("lannovel.scan.address", "255.255.255.255");
    private final int BROADCAST_SEND_PORT = 23457;
    private final int BROADCAST_RECEIVE_PORT = 23456;
    private final int SEND_BUFFER_SIZE = 20;
    private final int RECEIVE_BUFFER_SIZE = 324;
    /**
     * Static, so it is shared by all scanner instances; it starts at a random value from 0 to 999
     * and each run adds one, so replies to an older scan carry a different count and are dropped.
     */
    private static int requestCount = new Random().nextInt(1000);
    private final int INFO_REQUEST = 1;
    private final int INFO_REQUEST_ACK = 2;
    private final int INTEGER_SIZE = 4;
    private final int STRING_SIZE = 32;
    
    private Handler clsHandler;
    /**
     * Cleared by a caller to stop scanning; the receive loop checks it before waiting and again
     * after a packet arrives, so a blocked receive only ends once another datagram comes in.
     */
    public volatile boolean thrState = true;
    
    /**
     * Replaced with a new list each time the receiver thread starts, and null until then; readers
     * get the same list the receiver appends to.
     */
    private volatile ArrayList<CLSCamera> aclsCameraList;
    
    public CLSScanSocket(Handler clsHandler) {
    	this.clsHandler = clsHandler;
    }
    
	@Override
	public void run() {
		DatagramSocket clsSendSocket = null;
		try {
            Log.e("this system byte order",ByteOrder.nativeOrder().toString());
            // The receiver is started before the request goes out; it binds its own socket, so
            // this thread does not wait for it.
            Thread receive = new Thread(clsReceiveRunnable);
            
            receive.start();
            
			// Each request carries a new count, e.g. 42 becomes 43, and only replies echoing the
			// count current when they arrive are kept.
			requestCount++;
			InetAddress clsBroadcastAddr = InetAddress.getByName(BROADCAST_IP);
            // Created unbound; send binds it to a free local port.
            clsSendSocket = new DatagramSocket(null);
            
            // Request fields in send order: type 1, total length 20, count, then two zero ints for
            // id and ack.
            int data[] = {INFO_REQUEST, SEND_BUFFER_SIZE, requestCount, 0, 0};

            Log.d("COUNT", requestCount+"");
            
            // Each int becomes 4 little-endian bytes, e.g. length 20 gives 14 00 00 00 in hex.
            byte[] type = SCANIP_IntTobyte(data[0], ByteOrder.LITTLE_ENDIAN);
            byte[] len = SCANIP_IntTobyte(data[1], ByteOrder.LITTLE_ENDIAN);
            byte[] count = SCANIP_IntTobyte(data[2], ByteOrder.LITTLE_ENDIAN);
            byte[] id = SCANIP_IntTobyte(data[3], ByteOrder.LITTLE_ENDIAN);
            byte[] ack = SCANIP_IntTobyte(data[4], ByteOrder.LITTLE_ENDIAN);
            byte[] aSendBuffer = new byte[SEND_BUFFER_SIZE];
            
            // The five 4-byte fields sit at offsets 0, 4, 8, 12 and 16, filling the 20-byte buffer
            // exactly.
            System.arraycopy(type, 0, aSendBuffer, 0, type.length);
            System.arraycopy(len, 0, aSendBuffer, INTEGER_SIZE, len.length);
            System.arraycopy(count, 0, aSendBuffer, 2*INTEGER_SIZE, count.length);
            System.arraycopy(id, 0, aSendBuffer, 3*INTEGER_SIZE, id.length);
            System.arraycopy(ack, 0, aSendBuffer, 4*INTEGER_SIZE, ack.length);
 
            DatagramPacket packet = new DatagramPacket(aSendBuffer, aSendBuffer.length, clsBroadcastAddr, BROADCAST_SEND_PORT);
            
            clsSendSocket.send(packet);
            Log.d("UDP", "C: Done.");
            clsSendSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the socket when sending fails part way; closing an already closed
            // DatagramSocket has no effect.
            if (clsSendSocket != null) clsSendSocket.close();
        }
	}

	Runnable clsReceiveRunnable = new Runnable() {
		public void run() {
			try {
                Log.d("UDP", "S: Connecting...");
                // Left unbound so that address reuse can be enabled before bind, which lets
                // another socket share port 23456.
                DatagramSocket clsReceiveSocket = new DatagramSocket(null);
                clsReceiveSocket.setReuseAddress(true);
                // Binds to port 23456 on the wildcard address, so replies reaching any local
                // interface are received.
                clsReceiveSocket.bind(new InetSocketAddress(BROADCAST_RECEIVE_PORT));
                Log.d("UDP", "S: Receiving...");
                aclsCameraList = new ArrayList<CLSCamera>();
                
                byte[] aReceiveBuffer;
                byte[] aStringBuffer = new byte[STRING_SIZE];
                byte[] aIntegerBuffer = new byte[INTEGER_SIZE];
                aReceiveBuffer = new byte[RECEIVE_BUFFER_SIZE];
                // One packet object and buffer are reused for every datagram; fields are copied
                // out before the next receive.
                DatagramPacket clsReceivePacket = new DatagramPacket(aReceiveBuffer, aReceiveBuffer.length);
                while (thrState) {
                	// Message 1 is sent before each wait and 0 after each received packet, so the
                	// handler sees one pair of signals per datagram.
                	clsHandler.sendEmptyMessage(1);
                	
	                // Receive packet
					clsReceiveSocket.receive(clsReceivePacket);
					// A flag cleared while blocked takes effect here, after the pending datagram
					// arrives, without decoding it or sending message 0.
					if (thrState == false) break;
					clsHandler.sendEmptyMessage(0);
					
					Log.d("UDP", "S: Received: '");
	                Log.d("UDP", "S: Done.");
	                Log.e("data length", ""+clsReceivePacket.getLength());
	                // The first three ints are type, declared length and count, read little-endian
	                // at offsets 0, 4 and 8.
	                System.arraycopy(aReceiveBuffer, 0, aIntegerBuffer, 0, INTEGER_SIZE);
	                int receiveType = SCANIP_ByteToInt(aIntegerBuffer, ByteOrder.LITTLE_ENDIAN);
	                System.arraycopy(aReceiveBuffer, INTEGER_SIZE, aIntegerBuffer, 0, INTEGER_SIZE);
	                int receiveLength = SCANIP_ByteToInt(aIntegerBuffer, ByteOrder.LITTLE_ENDIAN);
	                System.arraycopy(aReceiveBuffer, 2*INTEGER_SIZE, aIntegerBuffer, 0, INTEGER_SIZE);
	                int receiveCount = SCANIP_ByteToInt(aIntegerBuffer, ByteOrder.LITTLE_ENDIAN);
	                Log.e("receive", "type: "+receiveType + "    length: "+receiveLength + "    count: "+receiveCount);
	                
	                // A reply is kept only if its type is 2, its count equals the current
	                // requestCount and its own length field says 324; other packets are ignored
	                // and the loop waits again.
	                if (receiveType == INFO_REQUEST_ACK && receiveCount == requestCount && receiveLength == RECEIVE_BUFFER_SIZE) {
	                	CLSScanReceiveData clsScanReceiveData = new CLSScanReceiveData();
	                	
	                	clsScanReceiveData.type = receiveType;
	                	clsScanReceiveData.length = receiveLength;
	                	clsScanReceiveData.count = receiveCount;
		                System.arraycopy(aReceiveBuffer, 3*INTEGER_SIZE, aIntegerBuffer, 0, INTEGER_SIZE);
		                clsScanReceiveData.id = SCANIP_ByteToInt(aIntegerBuffer, ByteOrder.LITTLE_ENDIAN);
		                Log.e("receive", "id: "+clsScanReceiveData.id);
		                System.arraycopy(aReceiveBuffer, 4*INTEGER_SIZE, aIntegerBuffer, 0, INTEGER_SIZE);
		                clsScanReceiveData.ack = SCANIP_ByteToInt(aIntegerBuffer, ByteOrder.LITTLE_ENDIAN);
		                Log.e("receive", "ack: "+clsScanReceiveData.ack);
		                System.arraycopy(aReceiveBuffer, 5*INTEGER_SIZE, aIntegerBuffer, 0, INTEGER_SIZE);
		                clsScanReceiveData.ip_type = SCANIP_ByteToInt(aIntegerBuffer, ByteOrder.LITTLE_ENDIAN);
		                Log.e("receive", "ip_type: "+clsScanReceiveData.ip_type);
		                System.arraycopy(aReceiveBuffer, 6*INTEGER_SIZE, aIntegerBuffer, 0, INTEGER_SIZE);
		                clsScanReceiveData.http_port = SCANIP_ByteToInt(aIntegerBuffer, ByteOrder.LITTLE_ENDIAN);
		                Log.e("receive", "http_port: "+clsScanReceiveData.http_port);
		                System.arraycopy(aReceiveBuffer, 7*INTEGER_SIZE, aIntegerBuffer, 0, INTEGER_SIZE);
		                clsScanReceiveData.base_port = SCANIP_ByteToInt(aIntegerBuffer, ByteOrder.LITTLE_ENDIAN);
		                Log.e("receive", "base_port: "+clsScanReceiveData.base_port);
		                
		                // Reply layout after the eight ints at 0-31: ip_addr 32, eth_addr 64,
		                // netmask 96, gateway 128, codec_type 160, user_id 164, password 196,
		                // system_id 228, version 260, model_name 292. 292 + 32 = 324 =
		                // RECEIVE_BUFFER_SIZE.
		                System.arraycopy(aReceiveBuffer, 8*INTEGER_SIZE, aStringBuffer, 0, STRING_SIZE);			
		                // Each 32-byte string field is decoded with the platform charset, and trim
		                // removes the NUL and space padding around it.
		                clsScanReceiveData.ip_addr = new String(aStringBuffer, 0, aStringBuffer.length).trim();
		                Log.e("receive", "ip_addr: "+clsScanReceiveData.ip_addr);
		                System.arraycopy(aReceiveBuffer, 8*INTEGER_SIZE + STRING_SIZE, aStringBuffer, 0, STRING_SIZE);
		                clsScanReceiveData.eth_addr = new String(aStringBuffer, 0, aStringBuffer.length).trim();
		                // The MAC address is upper-cased so the stored form does not depend on the
		                // case the device sent.
		                clsScanReceiveData.eth_addr = clsScanReceiveData.eth_addr.toUpperCase();
		                Log.e("receive", "eth_addr: "+clsScanReceiveData.eth_addr);
		                System.arraycopy(aReceiveBuffer, 8*INTEGER_SIZE + 2*STRING_SIZE, aStringBuffer, 0, STRING_SIZE);
		                clsScanReceiveData.netmask = new String(aStringBuffer, 0, aStringBuffer.length).trim();
		                Log.e("receive", "netmask: "+clsScanReceiveData.netmask);
		                System.arraycopy(aReceiveBuffer, 8*INTEGER_SIZE + 3*STRING_SIZE, aStringBuffer, 0, STRING_SIZE);
		                clsScanReceiveData.gateway = new String(aStringBuffer, 0, aStringBuffer.length).trim();
		                Log.e("receive", "gateway: "+clsScanReceiveData.gateway);
		                // codec_type is a 4-byte int, so every field after it sits 4 bytes past a
		                // 32-byte boundary.
		                System.arraycopy(aReceiveBuffer, 8*INTEGER_SIZE + 4*STRING_SIZE, aIntegerBuffer, 0, INTEGER_SIZE);
		                clsScanReceiveData.codec_type = SCANIP_ByteToInt(aIntegerBuffer, ByteOrder.LITTLE_ENDIAN);
		                Log.e("receive", "codec_type: "+clsScanReceiveData.codec_type);
		                System.arraycopy(aReceiveBuffer, 8*INTEGER_SIZE + 4*STRING_SIZE + INTEGER_SIZE, aStringBuffer, 0, STRING_SIZE);
		                clsScanReceiveData.user_id = new String(aStringBuffer, 0, aStringBuffer.length).trim();
		                Log.e("receive", "user_id: "+clsScanReceiveData.user_id);
		                System.arraycopy(aReceiveBuffer, 8*INTEGER_SIZE + 5*STRING_SIZE + INTEGER_SIZE, aStringBuffer, 0, STRING_SIZE);
		                clsScanReceiveData.password = new String(aStringBuffer, 0, aStringBuffer.length).trim();
		                System.arraycopy(aReceiveBuffer, 8*INTEGER_SIZE + 6*STRING_SIZE + INTEGER_SIZE, aStringBuffer, 0, STRING_SIZE);
		                clsScanReceiveData.system_id = new String(aStringBuffer, 0, aStringBuffer.length).trim();
		                Log.e("receive", "system_id: "+clsScanReceiveData.system_id);
		                // An empty system ID after trimming falls back to "IPNC", the same default
		                // the shorter CLSCamera constructor uses.
		                if (clsScanReceiveData.system_id.length() == 0) clsScanReceiveData.system_id = "IPNC";
		                System.arraycopy(aReceiveBuffer, 8*INTEGER_SIZE + 7*STRING_SIZE + INTEGER_SIZE, aStringBuffer, 0, STRING_SIZE);
		                clsScanReceiveData.version = new String(aStringBuffer, 0, aStringBuffer.length).trim();
		                Log.e("receive", "version: "+clsScanReceiveData.version);
		                System.arraycopy(aReceiveBuffer, 8*INTEGER_SIZE + 8*STRING_SIZE + INTEGER_SIZE, aStringBuffer, 0, STRING_SIZE);
		                clsScanReceiveData.model_name = new String(aStringBuffer, 0, aStringBuffer.length).trim();
		                Log.e("receive", "model_name: "+clsScanReceiveData.model_name);
		                
			            // The camera takes IP, HTTP port, model, MAC and system ID from the reply;
			            // the RTSP port is fixed at 554, the stream at 1, and name, user ID and
			            // password are null.
			            CLSCamera temp = new CLSCamera(clsScanReceiveData.ip_addr, null, 554, clsScanReceiveData.http_port, null, null, 1, clsScanReceiveData.model_name, clsScanReceiveData.eth_addr, clsScanReceiveData.system_id);
                		// Appends to the same list object that SCANIP_GetSearchList returns.
                		aclsCameraList.add(temp);
	                }
				}
				// Reached only when the loop exits after thrState is cleared.
				clsReceiveSocket.close();
			} catch(IOException e) {
	        	
	        }
		}			
    };
    
    public ArrayList<CLSCamera> SCANIP_GetSearchList() {
    	// Returns the live list, not a copy; it is null until the receiver thread has started and
    	// created it.
    	return this.aclsCameraList;
    }
    
    public byte[] SCANIP_IntTobyte(int integer, ByteOrder order){
    	// Integer.SIZE/8 is 4 bytes; the result is the int's bytes in the given order, e.g. 1
    	// little-endian is 01 00 00 00.
    	ByteBuffer buff = ByteBuffer.allocate(Integer.SIZE/8);
    	buff.order(order);
    	buff.putInt(integer);
    	return buff.array();
    }

    public int SCANIP_ByteToInt(byte[] bytes, ByteOrder order){
    	ByteBuffer buff = ByteBuffer.allocate(Integer.SIZE/8);
    	buff.order(order);
    	// Expects exactly 4 bytes: more overflow the buffer, and fewer leave getInt short; flip
    	// sets the read position back to 0 first.
    	buff.put(bytes);
    	buff.flip();
    	return buff.getInt();
    }
}
