package toolbox

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import rxutil.RxBus

object PrefUtil {
    fun getThemeColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return value.data
    }

    fun <T : Any> observeOnMain(source: Observable<T>): Observable<T> = source.observeOn(AndroidSchedulers.mainThread())

    fun <T : Any> subscribeOnIoObserveOnMain(source: Observable<T>): Observable<T> =
        source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

fun pxToDp(px: Int, context: Context): Int = (px / context.resources.displayMetrics.density).toInt()

fun screenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

fun screenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

/** The app going to the foreground and background, from the process lifecycle. Use on the main thread. */
object AppStateHelper : DefaultLifecycleObserver {
    sealed class State {
        object Foreground : State()
        object Background : State()
    }

    private val bus = RxBus<State>()

    val events: Observable<State> = bus.events()

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) = bus.post(State.Foreground)

    override fun onStop(owner: LifecycleOwner) = bus.post(State.Background)
}
