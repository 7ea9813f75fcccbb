// Stands in for the app's own chat server (Apache MINA at ActionConfigs.IM_HOST:IM_PORT), which can't be had.
// One JSON document per line: {"cmd":"login","token":..} binds the connection to the user of its token (answer
// {"cmd":"loginAck","code":1|0}); a chat message goes to the user receiveId (msgScene 0) or to the other members
// of group receiveId (msgScene 1), and is kept in the table offlinemsgs for users not connected;
// HEARTBEATREQUEST is answered with HEARTBEATRESPONSE.
package backend;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.json.JSONArray;
import org.json.JSONObject;

import com.elnevex.hxj.config.ActionConfigs;

public final class ChatServer {

	// 在线用户的连接
	private static final Map<String, IoSession> ONLINE = new ConcurrentHashMap<String, IoSession>();
	private static NioSocketAcceptor acceptor;

	private ChatServer() {
	}

	static synchronized void start() throws Exception {
		acceptor = new NioSocketAcceptor();
		acceptor.setReuseAddress(true);
		TextLineCodecFactory codec = new TextLineCodecFactory(Charset.forName("UTF-8"));
		codec.setDecoderMaxLineLength(64 * 1024);
		codec.setEncoderMaxLineLength(64 * 1024);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
		acceptor.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) throws Exception {
				received(session, message.toString());
			}

			@Override
			public void sessionClosed(IoSession session) {
				Object userId = session.getAttribute("userId");
				if (userId != null) {
					ONLINE.remove(userId, session);
				}
			}
		});
		acceptor.bind(new InetSocketAddress(ActionConfigs.IM_PORT));
	}

	static synchronized void stop() {
		if (acceptor != null) {
			acceptor.unbind();
			acceptor.dispose(true);
			acceptor = null;
		}
		ONLINE.clear();
	}

	/** True while the user has a logged-in connection. */
	public static boolean isOnline(String userId) {
		IoSession session = ONLINE.get(userId);
		return session != null && session.isConnected();
	}

	private static void received(IoSession session, String line) throws Exception {
		if (line.contains("HEARTBEATREQUEST")) {
			session.write("HEARTBEATRESPONSE");
			return;
		}
		JSONObject msg = new JSONObject(line);
		if ("login".equals(msg.optString("cmd"))) {
			String userId = Backend.userIdOf(msg.optString("token"));
			session.write(new JSONObject().put("cmd", "loginAck").put("code", userId == null ? 0 : 1).toString());
			if (userId == null) {
				session.closeOnFlush();
			} else {
				session.setAttribute("userId", userId);
				ONLINE.put(userId, session);
			}
			return;
		}
		Object senderId = session.getAttribute("userId");
		if (senderId == null || msg.optString("msgId").length() == 0) {
			return;
		}
		JSONObject sender = Store.find("users", "id", senderId);
		msg.put("sendId", senderId);
		if (msg.optString("sendName").length() == 0 && sender != null) {
			msg.put("sendName", sender.optString("realname"));
			msg.put("sendUrl", sender.optString("headimage"));
		}
		if (msg.optInt("msgScene") != 1) {
			deliver(msg.optString("receiveId"), msg);
			return;
		}
		JSONObject group = Store.find("groups", "id", msg.optString("receiveId"));
		if (group == null) {
			return;
		}
		msg.put("groupId", group.optString("id"));
		msg.put("groupName", group.optString("groupName"));
		msg.put("groupUrl", group.optString("groupUrl"));
		JSONArray members = Store.filter("groupmembers", "groupid", group.optString("id"));
		for (int i = 0; i < members.length(); i++) {
			String memberId = members.getJSONObject(i).optString("userid");
			if (!memberId.equals(senderId)) {
				deliver(memberId, msg);
			}
		}
	}

	/** Sends a message to a user, or keeps it for the user's next offline query. */
	static void deliver(String userId, JSONObject msg) throws Exception {
		IoSession session = ONLINE.get(userId);
		if (session != null && session.isConnected()) {
			session.write(msg.toString());
		} else {
			JSONObject row = new JSONObject();
			row.put("userid", userId);
			row.put("state", "0");
			row.put("msg", new JSONObject(msg.toString()));
			Store.insert("offlinemsgs", row);
		}
	}
}
