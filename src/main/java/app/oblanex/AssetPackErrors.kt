package app.oblanex

/**
 * The text shown for an asset pack error code (the codes of Play asset delivery's
 * AssetPackErrorCode; -100 is a failure that carried no code).
 */
object AssetPackErrors {
    @JvmStatic
    fun messageFor(errorCode: Int): String =
        when (errorCode) {
            -1 -> "此版本的應用程式無法從 Google Play 下載圖資 ($errorCode)"
            -2 -> "找不到圖資套件 ($errorCode)"
            -3 -> "圖資下載要求無效 ($errorCode)"
            -4 -> "找不到圖資下載 ($errorCode)"
            -5 -> "Google Play 商店版本過舊，請更新後再試 ($errorCode)"
            -6 -> "網路連線失敗，請確認網路後再試 ($errorCode)"
            -7 -> "無權下載圖資 ($errorCode)"
            -10 -> "儲存空間不足 ($errorCode)"
            -11 -> "找不到 Google Play 商店 ($errorCode)"
            -12 -> "需要行動數據下載確認 ($errorCode)"
            -13 -> "請從 Google Play 商店安裝應用程式 ($errorCode)"
            else -> "圖資下載失敗 ($errorCode)"
        }
}
