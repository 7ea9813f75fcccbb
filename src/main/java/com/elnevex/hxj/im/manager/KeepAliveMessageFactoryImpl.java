/*
 * Tells the MINA keep-alive filter how to recognise and build heartbeat messages. Any message
 * whose text contains the request marker is treated as a heartbeat request, any containing the
 * response marker as the server's reply, and the client's outgoing heartbeat is the request string
 * itself.
 */
package com.elnevex.hxj.im.manager;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

/**
 * 
 * 心跳包工厂
 */
public class KeepAliveMessageFactoryImpl implements KeepAliveMessageFactory {
	// 心跳包内容
	private static final String HEARTBEATREQUEST = "HEARTBEATREQUEST";
	
	//服务器响应的心跳包
	private static final String HEARTBEATRESPONSE = "HEARTBEATRESPONSE";

	/*
	 * 返回用于结果判断的值 如果message是心跳包,返回true
	 */
	@Override
	public boolean isRequest(IoSession session, Object message) {
		// Substring match on toString, so a message such as "xxHEARTBEATREQUESTyy" also counts as
		// a heartbeat.
		if (message.toString().indexOf(HEARTBEATREQUEST) != -1) {

			return true;

		}
		return false;
	}

	/*
	 * 返回用于结果判断的值
	 * 如果message是服务器响应的心跳包,返回true
	 */
	@Override
	public boolean isResponse(IoSession session, Object message) {
		if (message.toString().indexOf(HEARTBEATRESPONSE) != -1) {
			
			return true;
		}
		return false;
	}

	/*
	 * 这个方法我们需要返回给服务器心跳包 内容为HEARTBEATREQUEST
	 */
	@Override
	public Object getRequest(IoSession session) {

		return HEARTBEATREQUEST;

	}

	/*
	 * 我们响应服务器的心跳包 响应结果为NULL
	 */
	@Override
	public Object getResponse(IoSession session, Object request) {

		// Returning null means the filter writes no reply when a heartbeat request arrives.
		return null;
	}

}
