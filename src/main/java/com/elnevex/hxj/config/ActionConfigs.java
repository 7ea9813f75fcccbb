/*
 * Holds the server endpoints the app calls, the instant-messaging host and port, and the key for
 * encrypting request data. Each HTTP endpoint is BASE_URL with a path segment appended, evaluated
 * once at class load, so editing BASE_URL moves them all together.
 */
package com.elnevex.hxj.config;

/**
 * 服务器地址配置：后台接口地址、上传地址和即时通讯服务器。
 */
public class ActionConfigs {
	// 后台地址
	public static final String BASE_URL = "http://localhost:18080/";

	public static final String USER = BASE_URL + "user";
	public static final String BASIC_DATA = BASE_URL + "basicData";
	public static final String ORDER = BASE_URL + "order";
	public static final String DYNAMIC = BASE_URL + "dynamic";
	public static final String COMPLAINT = BASE_URL + "complaint";
	public static final String PAY = BASE_URL + "pay";
	public static final String PROJECT = BASE_URL + "project";
	public static final String CHECK = BASE_URL + "check";
	public static final String GROUP_URL = BASE_URL + "group";
	public static final String UPLOAD_FILE_URL = BASE_URL + "upload";
	public static final String GET_OFFLINE_MESSAGE = BASE_URL + "offlineMessage";
	public static final String CUSTOMER_SERVICE_PERSON_URL = BASE_URL + "customerService";

	// 即时通讯服务器
	public static final String IM_HOST = "localhost";
	/**
	 * The chat host and port are not derived from BASE_URL, so moving the server means changing
	 * both places.
	 */
	public static final int IM_PORT = 18081;

	// 请求数据加密的密钥（16位）
	public static final String DATA_KEY = "hxj2015elnevex01";
}
