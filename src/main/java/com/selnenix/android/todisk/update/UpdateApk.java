package com.selnenix.android.todisk.update;

/**
 * 앱 업데이트 (MainTabActivity 의 필드 타입으로만 쓰인다)
 */
public class UpdateApk {
}
