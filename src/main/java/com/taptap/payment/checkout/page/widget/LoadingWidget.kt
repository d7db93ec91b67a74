/*
 * A full-size overlay that flips its children's visibility among three states: a looping Lottie
 * animation while loading, a retry view on failure, and all other content on completion. Callers
 * drive it only through switchState, and setRetryListener wires the retry view's click to a
 * callback. The animation plays only in Loading; every other state, and detaching, cancels it.
 */
package com.taptap.payment.checkout.page.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.children
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.taptap.payment.checkout.R

class LoadingWidget @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

  sealed class PageState {
    object Loading : PageState()
    object Failed : PageState()
    object Completed : PageState()
  }

  /**
   * With attachToRoot true, inflate adds the layout's views as children of this widget and returns
   * the widget itself, so the lookups below search those children.
   */
  private val rootView: View =
    LayoutInflater.from(context).inflate(R.layout.tc_loading_widget_layout, this, true)
  private val refresh: TextView = rootView.findViewById(R.id.retry)
  private val loading: LottieAnimationView = rootView.findViewById(R.id.loading)

  init {
    // The widget replaces whatever layout params it had and fills its parent in both directions.
    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    // Infinite repeat keeps the animation looping until a state change or detach calls
    // cancelAnimation().
    loading.repeatCount = LottieDrawable.INFINITE
  }

  private fun showCompleted() {
    // Every child is shown first and then the loading and retry views are hidden again, so only
    // the remaining content stays visible.
    children.forEach {
      it.visibility = View.VISIBLE
    }
    loading.cancelAnimation()
    loading.visibility = View.GONE
    refresh.visibility = View.GONE
  }

  private fun showFailed() {
    // Every child is hidden first and then only the retry view is shown again.
    children.forEach {
      it.visibility = View.GONE
    }
    loading.cancelAnimation()
    loading.visibility = View.GONE
    refresh.visibility = View.VISIBLE
  }

  private fun showLoading() {
    children.forEach {
      it.visibility = View.GONE
    }
    loading.playAnimation()
    loading.visibility = View.VISIBLE
    refresh.visibility = View.GONE
  }

  override fun onDetachedFromWindow() {
    // Makes the same cancelAnimation() call that Completed and Failed make, so it also runs when detached while
    // still in Loading.
    loading.cancelAnimation()
    super.onDetachedFromWindow()
  }

  fun setRetryListener(listener: () -> Unit) {
    refresh.setOnClickListener {
      listener()
    }
  }

  fun switchState(pageState: PageState) {
    when (pageState) {
      PageState.Loading -> {
        showLoading()
      }
      PageState.Failed -> {
        showFailed()
      }
      PageState.Completed -> {
        showCompleted()
      }
    }
  }
}
