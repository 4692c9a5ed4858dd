// Library copies (androidx.core shortcuts, kotlinx.coroutines, androidx.navigation internals,
// kotlin checkRadix) moved out of CisUtils.kt: no app code reaches them. This file stays out of
// the build.
package cis.services

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.graphics.drawable.IconCompat

import app.util.AppUtils

import app.cis.description.CisDescription

import app.calldb.CisRecordStore

import prefs.PreferencesProvider

import ru.lanlaren.acontactnext.webservices.model.WSWebResponse
import ru.lanlaren.whosenumber.R
import ru.lanlaren.whosenumber.myApplication

import messages.Options
import messages.Snapshot
import messages.TagList

import app.permissions.ConfirmDialogClickListener
import settings.MnpServicesListener

import dialogs.CancelListener
import dialogs.DismissListener
import dialogs.MnpPositiveListener
import dialogs.NeverListener


import ui.ToastUtils

import numbers.NumberUtils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import java.util.Arrays
import java.util.Collections

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.suspendCancellableCoroutine

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject


@Volatile
@JvmField
var shortcutSaver: e0.c_2? = null
/**
 * Holds the list getShortcutListeners builds on its first call and returns on later calls.
 */
@Volatile
@JvmField
var shortcutListeners: ArrayList<Any?>? = null
/**
 * Resolves the saver lazily. It first calls a static getInstance(Context) by reflection, and if
 * the class is absent, the call fails or the result has the wrong type, it constructs e0.c_2
 * directly.
 */
fun getShortcutSaver(context: Context): e0.c_2 {
    if (shortcutSaver == null) {
        try {
            // The false argument to Class.forName loads the class without running its static
            // initialiser. A returned object that is not an e0.c_2 fails the cast, which lands in
            // the catch.
            shortcutSaver = Class.forName(
                "androidx.sharetarget.ShortcutInfoCompatSaverImpl", false, e0.c_2::class.java.classLoader
            ).getMethod("getInstance", Context::class.java).invoke(null, context) as e0.c_2?
        } catch (e: Exception) {
            // falls back to the plain saver below
        }
        if (shortcutSaver == null) {
            shortcutSaver = e0.c_2()
        }
    }
    // The field is non-null here, because the fallback above assigns whenever the reflective path
    // gave nothing.
    return shortcutSaver!!
}

/**
 * Offers ex to every element of v4.f_2.a in order. It then passes ex with v4.g_2(context) to
 * k1.a_2.a, and finally hands ex to the current thread's uncaught handler.
 */
fun handleCoroutineException(context: y3.k_2, ex: Throwable) {
    // The cast to r4.b_2 sits inside the try, so an element of another type throws
    // ClassCastException there and is reported like a failing handler.
    for (elem in v4.f_2.a as List<*>) {
        try {
            (elem as r4.b_2).A(context, ex)
        } catch (thrown: Throwable) {
            // A handler that rethrows the very exception it was given is reported with that
            // exception, not wrapped again.
            val handlerEx = if (ex == thrown) {
                ex
            } else {
                // The wrapper keeps the handler's throwable as its cause.
                RuntimeException("Exception while trying to handle coroutine exception", thrown).apply {
                    k1.a_2.a(this, ex)
                }
            }
            val thread = Thread.currentThread()
            // Each failing handler is reported to the current thread's uncaught handler at once,
            // and the loop goes on to the next handler.
            thread.uncaughtExceptionHandler.uncaughtException(thread, handlerEx)
        }
    }
    // Failures here are swallowed so that the final report below still happens.
    try {
        k1.a_2.a(ex, v4.g_2(context))
    } catch (e: Throwable) {
    }
    val thread = Thread.currentThread()
    // The exception always reaches the current thread's uncaught handler at the end, whether or
    // not the handlers above ran.
    thread.uncaughtExceptionHandler.uncaughtException(thread, ex)
}

/**
 * Builds a context from scope with AppUtils.newCoroutineContext and wraps it in q4.c1_2 with the
 * flag true. It then starts block through X with 1 first, and the coroutine object is given as the
 * second argument of its own X call.
 */
fun launchInScope(scope: q4.u_2, block: g4.p_2) {
    val ctx = AppUtils.newCoroutineContext(scope, y3.l_2.c)
    val coroutine: q4.a_2 = q4.c1_2(ctx, true)
    coroutine.X(1, coroutine, block)
}

/**
 * Publishes shortcutInfo as a dynamic shortcut, choosing the platform call by API level. It then
 * reports the id held in shortcutInfo.b as used through reportShortcutUsed in the finally block.
 */
fun pushShortcut(context: Context, shortcutInfo: e0.b_2) {
    val maxShortcutCountPerActivity = if (Build.VERSION.SDK_INT >= 25) {
        // The check above guarantees API 25, where ShortcutManager exists and can be fetched by
        // class.
        context.getSystemService(ShortcutManager::class.java).maxShortcutCountPerActivity
    } else {
        // Below API 25 there is no ShortcutManager, so a limit of 5 is assumed.
        5
    }
    // A limit of 0 means no shortcuts are possible; nothing is pushed or reported.
    if (maxShortcutCountPerActivity == 0) {
        return
    }
    // On API 29 and below, icons of type 6 or 4 are decoded into a bitmap icon (6 becomes 5, 4
    // becomes 1). If the stream or the decode gives null, the icon is left as it was.
    if (Build.VERSION.SDK_INT <= 29) {
        // When f is null, the icon conversion is skipped entirely.
        val icon = shortcutInfo.f
        if (icon != null) {
            val iconType = icon.a
            if (iconType == 6 || iconType == 4) {
                val iconStream = icon.d(context)
                if (iconStream != null) {
                    val bitmap = BitmapFactory.decodeStream(iconStream)
                    if (bitmap != null) {
                        shortcutInfo.f = if (iconType == 6) {
                            // A new IconCompat receives the decoded bitmap, and it replaces the
                            // previous icon on shortcutInfo.
                            IconCompat(5).apply { b = bitmap }
                        } else {
                            IconCompat(1).apply { b = bitmap }
                        }
                    }
                }
            }
        }
    }
    // From API 30 the platform call keeps within the limit itself.
    if (Build.VERSION.SDK_INT >= 30) {
        // shortcutInfo.a() supplies the platform object, and its result is typed as ShortcutInfo
        // in the list below.
        context.getSystemService(ShortcutManager::class.java).pushDynamicShortcut(shortcutInfo.a())
    } else if (Build.VERSION.SDK_INT >= 25) {
        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        // While rate limited, the shortcut is neither added nor reported as used.
        if (shortcutManager.isRateLimitingActive) {
            return
        }
        // Example: with a limit of 5 and 5 dynamic shortcuts present, one is removed, leaving 4
        // before the new one is added. With 3 present, nothing is removed.
        val dynamicShortcuts = shortcutManager.dynamicShortcuts
        // At the limit, one existing shortcut, picked by e0.d_2.a, is removed first so that the
        // new one fits.
        if (dynamicShortcuts.size >= maxShortcutCountPerActivity) {
            shortcutManager.removeDynamicShortcuts(listOf(e0.d_2.a(dynamicShortcuts)))
        }
        e0.a_2.v(shortcutManager, listOf<ShortcutInfo>(shortcutInfo.a()))
    }
    getShortcutSaver(context)
    try {
        // the saver keeps no shortcuts of its own
        val savedShortcuts = ArrayList<e0.b_2>()
        if (savedShortcuts.size >= maxShortcutCountPerActivity) {
            var lowestRank = -1
            var lowestRankId: String? = null
            for (saved in savedShortcuts) {
                if (lowestRank < 0) {
                    lowestRankId = saved.b
                    lowestRank = 0
                }
            }
            Arrays.asList(lowestRankId)
        }
        Arrays.asList(shortcutInfo)
    } catch (e: Exception) {
        // saver failures are ignored
    } finally {
        val iterator = getShortcutListeners(context).iterator()
        if (iterator.hasNext()) {
            b6.b_2.x(iterator.next())
            Collections.singletonList(shortcutInfo)
            // registered listeners are not supported
            throw NullPointerException()
        }
        reportShortcutUsed(context, shortcutInfo.b)
    }
}

/**
 * Reports the id to ShortcutManager on API 25 and later; below that, only the listener check runs.
 */
fun reportShortcutUsed(context: Context, str: String) {
    if (Build.VERSION.SDK_INT >= 25) {
        context.getSystemService(ShortcutManager::class.java).reportShortcutUsed(str)
    }
    val iterator = getShortcutListeners(context).iterator()
    if (iterator.hasNext()) {
        b6.b_2.x(iterator.next())
        Collections.singletonList(str)
        // registered listeners are not supported
        throw NullPointerException()
    }
}

/**
 * Runs function with the two markers and turns any throw into a q4.m_2 value. handleMarkerCc.L
 * then processes the result, which decides whether to suspend, rethrow or return.
 */
fun runSuspendOrThrow(
    handleMarkerCc: v4.t_2,
    suspendMarker: v4.t_2,
    function: g4.p_2
): Any? {
    val result = try {
        // The arguments go in the order suspendMarker, handleMarkerCc, which reverses the
        // parameter order.
        function.g(suspendMarker, handleMarkerCc)
    } catch (ex: Throwable) {
        q4.m_2(ex, false)
    }
    // A suspension is passed straight back to the caller.
    if (result === z3.a_2.COROUTINE_SUSPENDED) return z3.a_2.COROUTINE_SUSPENDED
    val processedResult = handleMarkerCc.L(result)
    // q4.v_2.d from L also means suspend, so the caller sees the same marker as for a direct
    // suspension.
    if (processedResult === q4.v_2.d) {
        return z3.a_2.COROUTINE_SUSPENDED
    }
    // An exception thrown by function was carried as q4.m_2 and is rethrown here.
    if (processedResult is q4.m_2) {
        throw processedResult.a
    }
    // A q4.l0_2 holder is unwrapped to its value; anything else is returned as is.
    val holder = processedResult as? q4.l0_2
    // Because of the elvis operator, a holder whose a is null makes the holder itself the return
    // value.
    return holder?.a ?: processedResult
}

// capacity: -2 buffered, -1 conflated, 0 rendezvous, Int.MAX_VALUE unlimited; overflow 1 suspends
fun createChannel(capacity: Int = 0, onBufferOverflow: Int = 1): s4.d_2 =
    when (capacity) {
        -2 ->
            if (onBufferOverflow == 1) s4.d_2(s4.g_2.b, null)
            else s4.o_2(1, onBufferOverflow, null)
        -1 -> {
            // Conflated capacity accepts only the default overflow value 1; anything else throws
            // IllegalArgumentException.
            require(onBufferOverflow == 1) {
                "CONFLATED capacity cannot be used with non-default onBufferOverflow"
            }
            // Conflated maps to capacity 1 with overflow value 2.
            s4.o_2(1, 2, null)
        }
        // Rendezvous with the default overflow gives s4.d_2(0, null), and any other overflow goes
        // to s4.o_2 with capacity 1, as for -2. Example for the final branch: createChannel(10)
        // gives s4.d_2(10, null), and createChannel(10, 2) gives s4.o_2(10, 2, null).
        0 ->
            if (onBufferOverflow == 1) s4.d_2(0, null)
            else s4.o_2(1, onBufferOverflow, null)
        // Unlimited capacity ignores onBufferOverflow.
        Int.MAX_VALUE -> s4.d_2(Int.MAX_VALUE, null)
        else ->
            if (onBufferOverflow == 1) s4.d_2(capacity, null)
            else s4.o_2(capacity, onBufferOverflow, null)
    }

/**
 * Each call builds a new q4.r0_2 with a null argument; nothing is cached.
 */
fun createDefaultContext(): q4.r0_2 =
    q4.r0_2(null)

fun createCoroutineScope(context: y3.k_2): v4.e_2 {
    // When the context has no element under q4.s_2.d, the one from createDefaultContext is added;
    // otherwise the context is used unchanged.
    return v4.e_2(if (context.l(q4.s_2.d) == null) context.w(createDefaultContext()) else context)
}

/**
 * Scans this app's activities that answer the shortcut-listener action. It reads an implementation
 * class name from each one's metadata and tries that class's static getInstance(Context).
 */
fun getShortcutListeners(context: Context): List<Any?> {
    if (shortcutListeners == null) {
        val listeners: ArrayList<Any?> = ArrayList()
        val packageManager = context.packageManager
        val intent = Intent("androidx.core.content.pm.SHORTCUT_LISTENER")
        // setPackage limits the query to activities of this package.
        intent.setPackage(context.packageName)
        packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA)
            .forEach { activity ->
                val info = activity.activityInfo ?: return@forEach
                val metadata = info.metaData ?: return@forEach
                val sharedShortcutListenerImpl =
                    metadata.getString("androidx.core.content.pm.shortcut_listener_impl")
                        ?: return@forEach
                // A class that is absent, lacks getInstance(Context) or throws is skipped, and
                // nothing is added for it.
                try {
                    b6.b_2.x(
                        Class.forName(sharedShortcutListenerImpl, false, e0.c_2::class.java.classLoader)
                            .getMethod("getInstance", Context::class.java)
                            .invoke(null, context)
                    )
                    // Only the count of implementations that loaded is kept; every entry is null.
                    listeners.add(null)
                } catch (e: Exception) {
                }
            }
        // Checked again before assigning, so a list already stored by another caller is kept and
        // returned.
        if (shortcutListeners == null) {
            shortcutListeners = listeners
        }
    }
    return shortcutListeners!!
}

/**
 * Suspends on a continuation handed to the producer's d through z0.k_2(6, ...). It resumes only
 * when that continuation is resumed or cancelled.
 */
suspend fun awaitChannelClose(producer: s4.r_2, handle: e2.b_2) {
    // This must run in the producer's own coroutine context, otherwise it fails fast with
    // IllegalStateException.
    check(coroutineContext[q4.s_2.d] === producer) {
        "awaitClose() can only be invoked from the producer context"
    }
    try {
        // A producer that is not an s4.q_2 fails the cast inside the block, and handle.a() still
        // runs through finally.
        suspendCancellableCoroutine<Unit> { continuation ->
            (producer as s4.q_2).d(z0.k_2(6, continuation))
        }
    } finally {
        // handle.a() runs in finally, so it also runs when the wait is cancelled.
        handle.a()
    }
}

/**
 * Wraps handler, value and context in g1.w0_2 with the fixed value 3.
 */
fun createUndeliveredHandler(
    handler: g4.l_2,
    value: Any?,
    context: y3.k_2
): g1.w0_2 = g1.w0_2(handler, value, context, 3)

/**
 * Calls handler with value and folds any failure into the exception passed in. The result is that
 * exception, a new one, or null when none was passed and the handler succeeded.
 */
fun callUndeliveredHandler(
    handler: g4.l_2,
    value: Any?,
    exception: s3.q0_2?
    ): s3.q0_2? {
    try {
        handler.h(value)
    } catch (t: Throwable) {
        // A new exception is created when there is none yet or when the existing one is already
        // caused by t. Otherwise t is passed to k1.a_2.a with the existing exception, which is
        // then returned.
        return if (exception == null || exception.cause === t)
            // Example: with exception null and a handler throwing E, the result is a new s3.q0_2
            // whose cause is E and whose message names the value.
            s3.q0_2("Exception in undelivered element handler for $value", t)
        else exception.apply {
            k1.a_2.a(this, t)
        }
    }
    return exception
}

/**
 * Values below 2 always throw IllegalArgumentException, and the rest are compared against range.d.
 * The message prints a freshly built range.
 */
fun checkRadix(int: Int) {
    val range: m4.a_2 = m4.c_2(2, 36, 1)
    // The lower bound 2 is checked directly; the upper bound comes from the range.
    if (2 > int || int > range.d) {
        throw IllegalArgumentException("radix $int was not in valid range ${m4.c_2(2, 36, 1)}")
    }
}

/**
 * On API 28 and later, c0.c_2.a performs the lookup; before that, findViewById is used with an
 * explicit null check. In both cases findNavControllerOrNull then searches from the view.
 */
fun findNavControllerById(activity: Activity, viewId: Int): g1.v_2 {
    val view: View = if (Build.VERSION.SDK_INT >= 28) {
        c0.c_2.a(activity, viewId) as View
    } else {
        val viewById: View? = activity.findViewById<View?>(viewId)
        // Below API 28, an unknown id throws IllegalArgumentException; a view without a controller
        // throws IllegalStateException.
        requireNotNull(viewById) { "ID does not reference a View inside this Activity" }
        viewById
    }
    // A missing controller throws IllegalStateException, and the message names the activity and
    // the id.
    return checkNotNull(findNavControllerOrNull(view)) { "Activity " + activity + " does not have a NavController set on " + viewId }
}

fun findNavControllerOrNull(view: View): g1.v_2? {
    val parents = o4.h_2.S0(view, g1.b_2.n)
    val controllers = o4.j_2(parents, g1.b_2.o, 1)
    val nonNullControllers = o4.d_2(controllers)
    val iterator = o4.c_2(nonNullControllers)
    // Returns the first non-null controller from the sequence, or null when there is none.
    return (if (!iterator.hasNext()) null else iterator.next()) as g1.v_2?
}

/**
 * Each element is cast to g1.e0_2, and its j is compared with destinationId; an element of another
 * type throws ClassCastException.
 */
fun hasDestinationWithId(destination: g1.e0_2, destinationId: Int): Boolean {
    val iterator = o4.h_2.S0(destination, g1.b_2.l).iterator()
    while (iterator.hasNext()) {
        // True as soon as any element of the sequence has the id; false for a sequence with no
        // match.
        if ((iterator.next() as g1.e0_2).j == destinationId) {
            return true
        }
    }
    return false
}
