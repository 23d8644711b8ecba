package startup

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

/**
 * Decides whether the application's one-time start work (analytics set-up, start counter) runs in
 * this process: only in the app's main process, not in the extra processes some libraries start.
 */
object StartupChecks {
    @JvmStatic
    fun check(context: Context): Boolean {
        return currentProcessName(context) == context.packageName
    }

    private fun currentProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pid = Process.myPid()
        return manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }
}
