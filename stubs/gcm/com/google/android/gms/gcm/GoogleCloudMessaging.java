package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * 대역(stand-in): Google Play 서비스의 GCM 클라이언트를 대신한다. 어느 레지스트리에도 없어서
 * 앱 코드가 부르는 것만 둔다. 푸시 서버는 없으므로 register 는 이 기기의 토큰을 만들어 줄 뿐이고,
 * 메시지는 GcmBroadcastReceiver 에 직접 보낸 인텐트로 받는다.
 */
public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/**
	 * 받은 인텐트의 메시지 종류 (message_type 이 없으면 일반 메시지)
	 */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}

	/**
	 * 발신자 아이디로 등록하고 이 앱 설치의 토큰을 돌려준다.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("INVALID_SENDER");
		}
		return mContext.getPackageName() + ":" + senderIds[0] + ":" + UUID.randomUUID();
	}
}
