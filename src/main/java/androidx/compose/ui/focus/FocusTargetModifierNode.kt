/*
 * Implements a focus-target node whose field x holds one of Active, Captured, ActiveParent or
 * Inactive. S and q react to that state: q reruns h0, which gathers ancestor properties through d0
 * and calls focusOwner.m(true) when a focused node's properties answer false from i(). d0 and i0
 * share the same upward walk. It covers the rest of this node's own chain, then each ancestor
 * layout node's chain, skipping layout nodes whose aggregate bits match neither masked kind.
 */
package androidx.compose.ui.focus

import n1.h_2
import o1.a1_2
import o1.b1_2
import o1.d0_2
import o1.i_2
import o1.p0_2
import o1.x0_2
import u0.g_2
import x0.j_2
import x0.o_2
import x0.p_2

class FocusTargetModifierNode : g_2.c_2(), a1_2, h_2 {

    /**
     * Read through f0 and g0; written by j0, and reset to Inactive by S when it was ActiveParent.
     */
    @JvmField
    var x: p_2 = p_2.Inactive

    override fun S() {
        val state = f0()
        if (state == p_2.Active || state == p_2.Captured) {
            i_2.i(this).focusOwner.m(true)
        } else if (state == p_2.ActiveParent) {
            // The event nodes are handed to the focus owner before x is reset to Inactive.
            i0()
            x = p_2.Inactive
        } else if (state == p_2.Inactive) {
            i0()
        }
    }

    // Collects the properties of the ancestor nodes up to the nearest enclosing focus target.
    fun d0(): e_2 {
        val properties = f_2()
        val mask = x0_2.a(2048) or x0_2.a(1024)
        check(o().P())
        var current: g_2.c_2? = o().N()
        var layoutNode: d0_2? = i_2.h(this)
        while (layoutNode != null) {
            // A whole layout node is skipped when its aggregate bits hold neither masked kind, so
            // only chains that contain one are scanned.
            if ((layoutNode.l0().l().H() and mask) != 0) {
                while (current != null) {
                    if ((current.L() and mask) != 0) {
                        // A node carrying the second bit ends the walk and returns the properties
                        // gathered so far, so nodes beyond it never contribute; without such a
                        // node the loop reaches the root and returns everything collected.
                        if ((x0_2.a(1024) and current.L()) != 0) {
                            return properties
                        }
                        // Every other matching node must be a j_2, and each writes into the same
                        // properties object, nearest ancestor first.
                        check(current is j_2)
                        current.E(properties)
                    }
                    current = current.N()
                }
            }
            layoutNode = layoutNode.o0()
            current = layoutNode?.l0()?.o()
        }
        return properties
    }

    fun e0(): m1.c_2? {
        return g(m1.d_2.a())
    }

    fun f0(): o_2 {
        return x
    }

    fun g0(): p_2 {
        return x
    }

    // Clears focus when the observed properties no longer allow this node to be focused.
    fun h0() {
        val state = f0()
        if (state == p_2.Active || state == p_2.Captured) {
            // d0 runs inside the b1_2.a block, and its result is read only after the block
            // returns, hence lateinit.
            lateinit var focusProperties: e_2
            b1_2.a(this) {
                focusProperties = d0()
            }
            if (!focusProperties.i()) {
                i_2.i(this).focusOwner.m(true)
            }
        } else if (state != p_2.ActiveParent) {
            val active = p_2.Active
        }
    }

    // Hands every ancestor event node up to the nearest enclosing focus target to the focus owner.
    fun i0() {
        val mask = x0_2.a(4096) or x0_2.a(1024)
        check(o().P())
        var current: g_2.c_2? = o().N()
        var layoutNode: d0_2? = i_2.h(this)
        while (layoutNode != null) {
            if ((layoutNode.l0().l().H() and mask) != 0) {
                while (current != null) {
                    // Unlike d0, a node with the second bit is skipped here rather than ending the
                    // loop, so the walk continues up to the root.
                    if ((current.L() and mask) != 0 && (x0_2.a(1024) and current.L()) == 0) {
                        check(current is x0.c_2)
                        i_2.i(this).focusOwner.l(current)
                    }
                    current = current.N()
                }
            }
            layoutNode = layoutNode.o0()
            current = layoutNode?.l0()?.o()
        }
    }

    fun j0(state: p_2) {
        x = state
    }

    override fun q() {
        val previousState = f0()
        h0()
        // x0.d_2.b runs only when the state differs before and after h0; an unchanged state makes
        // no call.
        if (previousState != f0()) {
            x0.d_2.b(this)
        }
    }

    object FocusTargetModifierElement : p0_2<FocusTargetModifierNode>() {

        /**
         * Identity equality and a constant hash make every reference to this singleton element
         * compare equal.
         */
        override fun equals(other: Any?): Boolean {
            return other === this
        }

        override fun c(): FocusTargetModifierNode {
            return FocusTargetModifierNode()
        }

        override fun hashCode(): Int {
            return 1739042953
        }

        /**
         * Update hands back the existing node unchanged, since the element has no fields to copy
         * into it.
         */
        override fun g(node: FocusTargetModifierNode): FocusTargetModifierNode {
            return node
        }
    }
}
