package stubhost

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import stubserver.StubServer

/**
 * Stands in for the host: Android starts the app from its launcher entry, the user acts on the top
 * screen and the game's script calls SDKClass, one line of the script file (-Dscript) each:
 *   <SDKClass method> <arguments>   e.g. login 0 / doPay {...} / platformCall clipboardCopy hi
 *   <class>.<method> <arguments>    any other class (an instance method: on the Kotlin object or a new instance)
 *   start (the app, from its launcher entry), click <view id name | text>, type <view id name> <text>,
 *   back, wait <ms>, background, foreground, set <system property> <value>, # comment
 * The last argument takes the rest of the line; a Context argument is the top activity.
 * It prints return values (=), script callbacks (script <-), toasts, dialogs, started activities
 * and the visible texts of the top screen when they change.
 */
@RunWith(RobolectricTestRunner::class)
class ScriptDriver {
    private class Screen(val controller: ActivityController<out Activity>, val requestCode: Int)

    private val app = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())
    private val screens = ArrayList<Screen>()
    private val windows = ArrayList<Any>() // dialogs and activities, in the order they appeared
    private var toasts = 0
    private var dialogs = 0
    private var lastScreen = ""
    private var started = false

    @Test
    fun play() {
        System.setProperty("game.payUrl", StubServer.start() + "/pay/callback") // GameRoutes.PATH
        for (line in File(System.getProperty("script", "stubs/example.script")).readLines().map { it.trim() }) {
            if (line.isEmpty() || started && screens.isEmpty()) continue
            println(if (line.startsWith("#")) line else "> $line")
            if (line.startsWith("#")) continue
            val words = line.split(Regex("\\s+"), 2)
            val rest = words.getOrElse(1) { "" }
            try {
                when (words[0]) {
                    "start" -> {
                        started = true
                        start(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), -1)
                    }
                    "click" -> click(rest)
                    "type" -> rest.split(Regex("\\s+"), 2).let { (find(it[0]) as TextView).text = it.getOrElse(1) { "" } }
                    "back" -> (top() as? Dialog)?.onBackPressed() ?: (top() as Activity).onBackPressed()
                    "wait" -> repeat((rest.toLong() / 100).toInt()) { // the main thread's clock and real time
                        looper.idleFor(Duration.ofMillis(100))
                        Thread.sleep(100)
                    }
                    "background" -> screens.asReversed().forEachIndexed { i, it -> if (i == 0) it.controller.pause().stop() else it.controller.stop() }
                    "foreground" -> screens.forEachIndexed { i, it -> if (i == screens.lastIndex) it.controller.restart().resume() else it.controller.restart() }
                    "set" -> rest.split(Regex("\\s+"), 2).let { System.setProperty(it[0], it.getOrElse(1) { "" }) }
                    else -> call(words[0], rest)
                }
                settle()
            } catch (e: Throwable) {
                println("! " + ((e as? InvocationTargetException)?.targetException ?: e))
            }
        }
    }

    /** Runs the main thread until nothing has been posted to it for half a second. */
    private fun settle() {
        var quiet = 0
        val end = System.currentTimeMillis() + 20_000
        while (quiet < 10 && System.currentTimeMillis() < end) {
            if (looper.isIdle) {
                quiet++
                Thread.sleep(50)
            } else {
                looper.idle()
                quiet = 0
            }
            report()
        }
    }

    private fun report() {
        while (true) {
            val started = shadowOf(app).nextStartedActivityForResult ?: break
            start(started.intent, started.requestCode)
        }
        // Only finishing activities at the top of screens are closed; one that finishes lower down
        // stays in the list until it reaches the top, whereas Android destroys it without waiting.
        while (screens.isNotEmpty() && screens.last().controller.get().isFinishing) finish()
        val shownToasts = shadowOf(app).shownToasts
        while (toasts < shownToasts.size) {
            println("toast: " + ReflectionHelpers.getField<String>(Shadow.extract(shownToasts[toasts++]), "text"))
        }
        val shownDialogs = ShadowDialog.getShownDialogs()
        while (dialogs < shownDialogs.size) {
            val dialog = shownDialogs[dialogs++]
            windows.add(dialog)
            println("dialog: " + dialog.javaClass.name)
        }
        val top = top() ?: return
        val screen = "screen: ${top.javaClass.simpleName} " + texts(root(top))
        if (screen != lastScreen) println(screen)
        lastScreen = screen
    }

    private fun start(intent: Intent, requestCode: Int) {
        val resolved = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        val name = intent.component?.takeIf { it.packageName == app.packageName }?.className
            ?: resolved?.takeIf { it.packageName == app.packageName }?.name
        // An intent that no activity of this app handles is only printed and nothing opens, unlike
        // Android, which would start the matching activity of the other app.
        if (name == null) {
            println("activity (outside the app): ${intent.action} ${intent.dataString ?: intent.component}")
            return
        }
        println("activity: $name")
        // Only pauses the screen below, unlike Android, which also stops an activity once an
        // opaque activity covers it; so finish later only resumes that screen, with no restart or
        // start before onActivityResult.
        screens.lastOrNull()?.controller?.pause()
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
        screens.add(Screen(controller, requestCode))
        windows.add(controller.get())
    }

    private fun finish() {
        val done = screens.removeAt(screens.size - 1)
        val activity = done.controller.get()
        done.controller.pause().stop().destroy()
        println("finished: ${activity.javaClass.name}")
        val back = screens.lastOrNull() ?: return println("the app has closed")
        if (done.requestCode >= 0) {
            shadowOf(back.controller.get())
                .callOnActivityResult(done.requestCode, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        }
        back.controller.resume()
    }

    private fun top(): Any? = windows.lastOrNull {
        if (it is Dialog) it.isShowing else screens.any { screen -> screen.controller.get() === it }
    }

    private fun root(window: Any): View =
        if (window is Dialog) window.window!!.decorView else (window as Activity).window.decorView

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is EditText && view.text.isEmpty() -> listOf("[${view.hint ?: ""}]")
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun find(target: String): View? {
        val root = root(top()!!)
        val id = app.resources.getIdentifier(target, "id", app.packageName)
        return (if (id != 0) root.findViewById(id) else null) ?: findText(root, target)
    }

    private fun findText(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    private fun click(target: String) {
        var view = find(target) ?: return println("! no view '$target' on the top screen")
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

    /** Calls a method by name; each argument is a word (String), JSON (other types) or the top activity (Context). */
    private fun call(name: String, rest: String) {
        val type = Class.forName(if ('.' in name) name.substringBeforeLast('.') else "com.weltebex.sdk.SDKClass")
        val methods = type.methods.filter { it.name == name.substringAfterLast('.') }.sortedByDescending { it.parameterCount }
        for (method in methods) {
            val count = method.parameterTypes.count { !Context::class.java.isAssignableFrom(it) }
            val words = if (count == 0 || rest.isEmpty()) emptyList() else rest.split(Regex("\\s+"), count)
            if (words.size != count) continue
            val next = words.iterator()
            val args = method.parameterTypes.mapIndexed { i, parameter ->
                when {
                    Context::class.java.isAssignableFrom(parameter) -> screens.last().controller.get()
                    parameter == String::class.java -> next.next()
                    else -> Gson().fromJson(next.next(), method.genericParameterTypes[i])
                }
            }
            val receiver = if (Modifier.isStatic(method.modifiers)) null
                else type.fields.find { it.name == "INSTANCE" }?.get(null) ?: type.getDeclaredConstructor().newInstance()
            val result = method.invoke(receiver, *args.toTypedArray())
            if (method.returnType != Void.TYPE) println("= " + "$result".let { if (it.length > 300) it.take(300) + "... (${it.length} characters)" else it })
            return
        }
        println("! no method $name taking ${rest.split(Regex("\\s+")).size} arguments")
    }
}
