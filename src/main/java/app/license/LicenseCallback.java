package app.license;

/**
 * 會員授權檢查結果回呼介面。
 */
public interface LicenseCallback {
    /** 授權金鑰無效時以狀態碼呼叫 */
    void onResultCode(int code);
    /** 會員已開通時呼叫 */
	void onAllowed();
    /** 會員未開通時呼叫 */
	void onDenied();
    /** 開始檢查時呼叫 */
	void onBegin();
    /** 授權流程完成時呼叫 */
	void onComplete();
}
