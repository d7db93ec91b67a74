package testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Helpers the Robolectric tests share: run the main thread, show the screens the app starts, read and click them. */

/** Runs the main thread and its clock until [until], for 20 s of real time at most; then fails with [timedOut]. */
fun pump(timedOut: () -> String = { "timed out" }, until: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!until()) {
        if (System.currentTimeMillis() > end) throw AssertionError(timedOut())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}

/** The next started intent that [accept]s, as Android would queue it. */
fun nextStarted(timedOut: () -> String = { "timed out" }, accept: (Intent) -> Boolean): Intent {
    var found: Intent? = null
    pump(timedOut) {
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.firstOrNull(accept)?.let { found = it }
        found != null
    }
    return found!!
}

/** Launches the next activity of this app that was started and adds it to [launched]. */
fun launchNext(launched: MutableList<in ActivityController<Activity>>, timedOut: () -> String = { "timed out" }): ActivityController<Activity> {
    val intent = nextStarted(timedOut) { it.component?.packageName == RuntimeEnvironment.getApplication().packageName }
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().also { launched += it }
}

/** The app goes to the background (the browser shows the pay page), then comes back to the pay page and the checkout above [host]. */
fun backFromBrowser(payPage: ActivityController<*>, checkout: ActivityController<*>, host: ActivityController<*>) {
    listOf(payPage, checkout, host).forEach { it.pause().stop() }
    listOf(payPage, checkout).forEach { it.restart().resume() }
}

/** The texts the shown views under [view] show, in order. */
fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
    else -> emptyList()
}

fun screen(activity: Activity) = texts(activity.window.decorView)

/** Clicks the view showing [text], or its nearest clickable parent. */
fun click(root: View, text: String) {
    var view: View? = ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first { it.isShown }
    while (view != null && !view.isClickable) view = view.parent as? View
    view!!.performClick()
}
