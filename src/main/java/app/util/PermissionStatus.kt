/*
 * Result of getStatus: Granted, or Denied holding its status code.
 */
package app.util

sealed class PermissionStatus {
    class Denied(val requestCode: Int) : PermissionStatus()
    object Granted : PermissionStatus()
}
