package com.selnenix.android.todisk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import com.selnenix.android.todisk.activity.LoginActivity;
import com.selnenix.android.todisk.activity.MainTabActivity;
import com.selnenix.android.todisk.base.ToDiskBaseApplication;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.data.DownItem;
import com.selnenix.android.todisk.db.DbControl;
import com.selnenix.android.todisk.request.DisOnPayMentRequest;
import com.selnenix.android.todisk.service.DownServiceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import stub.StandInServer;

/**
 * 테스트에서 Android(호스트)가 하던 일을 대신한다: 서버 대역을 띄우고 프록시를 맞추며,
 * 메인 루퍼를 돌리고, 앱이 띄운 액티비티를 만든다. 테스트가 끝나면 앱의 정적 상태와 서버 대역을
 * 지워 다음 테스트가 새로 시작한 앱처럼 돌게 한다.
 */
public final class AppHost {

	public static final String USER = "tester";
	public static final String PASSWORD = "pass1234";

	private static StandInServer server;

	private AppHost() {
	}

	/** 이 테스트의 서버 대역 (프록시 설정 포함) */
	public static synchronized StandInServer server() {
		if (server == null) {
			server = StandInServer.start(0);
			server.useAsProxy();
		}
		return server;
	}

	/** 메인 루퍼를 돌리며 조건이 될 때까지 기다린다 (최대 timeoutMs) */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** 앱이 띄운 다음 액티비티 인텐트 (최대 timeoutMs 기다림) */
	public static Intent nextStartedActivity(long timeoutMs) {
		final Intent[] found = new Intent[1];
		idleUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
		return found[0];
	}

	/** 앱이 띄운 인텐트로 액티비티를 만든다 (Android 가 하는 일) */
	public static <T extends Activity> T launch(Class<T> clazz, Intent intent) {
		T activity = Robolectric.buildActivity(clazz, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** 로그인 화면으로 로그인하고 열린 메인 탭 인텐트를 돌려준다 */
	public static Intent login(String id, String password) {
		server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_id)).setText(id);
		((EditText) login.findViewById(R.id.edit_pw)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return nextStartedActivity(10000);
	}

	/** 자료값만큼 포인트를 받아 앱의 찜 결제 요청으로 산다 (로그인한 뒤) */
	public static void buy(int board, int points) {
		buy(USER, board, points);
	}

	/** 로그인한 회원 user 가 산다 */
	public static void buy(String user, int board, int points) {
		server().chargePoints(user, points);
		new DisOnPayMentRequest(user, Prefs.getString("pw"), board).request(result -> 0);
		idleUntil(() -> server().hasPurchase(user, board), 5000);
	}

	/** 로그인하고 101 (300 포인트)을 사서 통신사 안내를 끈 뒤, 메인 탭을 열어 그 파일 목록을 DB 에 넣는다 */
	public static MainTabActivity mainWithListedPurchase() {
		Intent mainIntent = login(USER, PASSWORD);
		buy(101, 300);
		Prefs.put("telecom_check", false);
		MainTabActivity main = launch(MainTabActivity.class, mainIntent);
		listFiles(main, 101);
		return main;
	}

	/** 조각을 떼었다 다시 붙인다: onCreate 없이 뷰만 새로 만든다 (백 스택에서 돌아올 때처럼) */
	public static void rebuildView(FragmentManager fm, Fragment fragment) {
		fm.executePendingTransactions();
		fm.beginTransaction().detach(fragment).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(fragment).commit();
		fm.executePendingTransactions();
	}

	/** mainWithListedPurchase 에서 다운로드 탭을 열고, 파일을 천천히 보내 받는 중에 멈출 수 있게 한다 */
	public static MainTabActivity mainWithSlowDownload() {
		MainTabActivity main = mainWithListedPurchase();
		server().setFileDelayMillis(200);
		click(main, R.id.download_btn);
		return main;
	}

	/** 자료의 파일 목록을 DB 에 넣는다 (MainTabActivity.requestData) */
	public static void listFiles(MainTabActivity main, int board) {
		int before = pending().size();
		main.requestData(board);
		idleUntil(() -> pending().size() > before, 5000);
	}

	/** DB 의 대기 줄 (down_seq 순) */
	public static List<DownItem> pending() {
		DbControl db = new DbControl(RuntimeEnvironment.getApplication()).open();
		List<DownItem> rows = new ArrayList<>(db.fetchAllContent(1, USER));
		db.close();
		return rows;
	}

	/**
	 * GCM 이 메시지를 순서 있는 브로드캐스트로 보내고, 호스트가 시작된 GcmIntentService 를 돌린다.
	 * Robolectric 은 매니페스트의 수신자를 등록하지 않으므로, 시스템처럼 패키지 매니저가 이 인텐트에 찾아 준
	 * 수신자를 만들어 등록한다. 서비스가 띄운 액티비티 인텐트를 돌려준다 (없으면 null).
	 */
	public static Intent push(String message, String startApp, String link) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("GCM_DATA_MESSAGE", message)
				.putExtra("GCM_DATA_STARTAPP", startApp).putExtra("GCM_DATA_LINK_URL", link);
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		for (ResolveInfo info : receivers) {
			app.registerReceiver((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor()
					.newInstance(), new IntentFilter(intent.getAction()));
		}
		app.sendOrderedBroadcast(intent, null);
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildIntentService(GcmIntentService.class, nextStartedService(GcmIntentService.class)).create()
				.handleIntent();
		return shadowOf(app).getNextStartedActivity();
	}

	/** 앱이 시작한 서비스 가운데 주어진 서비스의 인텐트 */
	public static Intent nextStartedService(Class<?> service) {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		throw new AssertionError(service.getSimpleName() + " 가 시작되지 않음");
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * 앱의 정적 상태를 지운다. Robolectric 은 테스트마다 Application 을 새로 만들지만 클래스는
	 * 다시 읽지 않으므로, 한 번만 만드는 싱글턴을 지워야 다음 Application 이 다시 초기화한다.
	 */
	public static synchronized void reset() {
		// 서버 대역도 다음 테스트에서 시드 상태로 새로 띄운다
		if (server != null) {
			server.stop();
			server = null;
		}
		if (ToDiskBaseApplication.downManager != null && ToDiskBaseApplication.downManager.getService() != null) {
			EventBus.getDefault().unregister(ToDiskBaseApplication.downManager.getService());
		}
		if (Common.downLoadTaskMap != null) {
			Common.excuteTasKCancel();
		}
		setStatic(Common.class, "singleton", null);
		setStatic(DownServiceManager.class, "mInstance", null);
		setStatic(com.selnenix.android.todisk.base.BaseActivity.class, "activityMap", null);
		// 모바일 탭이 정적으로 남기는 웹 상태 (남아 있으면 로그인을 다시 보내지 않는다)
		setStatic(com.selnenix.android.todisk.fragment.MobileFragment.class, "webViewBundle", null);
		ToDiskBaseApplication.mDownLoadService = null;
		ToDiskBaseApplication.downManager = null;
		Common.isFirstLoading = true;
		Common.bDownLoadAlert = true;
		Common.storageCnt = 0;
		Common.isNetworkConnected = true;
	}

	private static void setStatic(Class<?> clazz, String name, Object value) {
		try {
			Field field = clazz.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
