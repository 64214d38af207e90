/*
 * Gives fragments helpers to move focus to a default view and to show or hide the soft keyboard
 * for a given view.
 */
package app.extensions

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import ch.admin.swisstopo.R
import app.ui2.BaseFragment

/**
 * Focus first moves to the view with id focus_default, then leaves the child.
 */
fun BaseFragment.resetFocus(child: View?) {
    findView<View>(R.id.focus_default)?.requestFocus()
    child?.clearFocus()
}

/**
 * A null child makes this do nothing; the same holds for showKeyboard.
 */
fun BaseFragment.hideKeyboard(child: View?) {
    val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    if (child != null) {
        inputMethodManager.hideSoftInputFromWindow(child.windowToken, 0)
    }
}

fun BaseFragment.showKeyboard(child: View?) {
    val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    if (child != null) {
        inputMethodManager.showSoftInput(child, 0)
    }
}
