package support

import b4.l_2

/**
 * apply returns the receiver, so further calls can be chained.
 */
fun l_2.d_2.withText(text: String) = apply {
    j(text)
    s(l_2.b_2().h(text))
}
