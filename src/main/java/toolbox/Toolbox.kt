/*
 * Small helpers: theme colours, Rx thread switching, pixel and screen sizes, and AppStateHelper,
 * which counts started activities to post foreground and background changes on an RxBus.
 * AppStateHelper does nothing until start registers it with the Application.
 */
package toolbox

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import rxutil.RxBus

object PrefUtil {
    fun getThemeColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        // Follows references to their end; when the attribute cannot be resolved, data keeps its
        // default of 0.
        context.theme.resolveAttribute(attr, value, true)
        return value.data
    }

    fun <T : Any> observeOnMain(source: Observable<T>): Observable<T> = source.observeOn(AndroidSchedulers.mainThread())

    /**
     * The subscription's work runs on the IO pool, and its results arrive on the main thread.
     */
    fun <T : Any> subscribeOnIoObserveOnMain(source: Observable<T>): Observable<T> =
        source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

/**
 * Truncates toward zero: 100 px at density 2.625 gives 38.
 */
fun pxToDp(px: Int, context: Context): Int = (px / context.resources.displayMetrics.density).toInt()

fun screenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

/**
 * Reads the system Resources, so it needs no Context and gives the whole display's width.
 */
fun screenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

/**
 * The app going to the foreground (its first activity started) and background (its last one stopped,
 * not for a configuration change). Use on the main thread.
 */
object AppStateHelper : Application.ActivityLifecycleCallbacks {
    sealed class State {
        object Foreground : State()
        object Background : State()
    }

    private val bus = RxBus<State>()
    private var app: Application? = null
    /**
     * The number of activities that are started and not yet stopped.
     */
    private var started = 0
    /**
     * Starts true, so the first activity to start posts Foreground.
     */
    private var inBackground = true

    val events: Observable<State> = bus.events()

    /** Follows the activities of [app], where the app starts. */
    fun start(app: Application) {
        // Calling again with the same app does nothing; a different app takes over the callbacks
        // and resets the counts.
        if (app === this.app) return
        this.app?.unregisterActivityLifecycleCallbacks(this)
        this.app = app
        started = 0
        inBackground = true
        app.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        // Posts only when the count goes from 0 to 1 and the last stop posted Background. During a
        // rotation the old activity's stop takes the count to 0 without posting, so the new
        // activity's start posts nothing either.
        if (started++ == 0 && inBackground) {
            inBackground = false
            bus.post(State.Foreground)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // The count is decremented before the check, so Background is posted only when the last
        // started activity stops and is not changing configuration.
        if (--started == 0 && !activity.isChangingConfigurations) {
            inBackground = true
            bus.post(State.Background)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
