/*
 * Five spacer helpers that each add the same 20dp vertical gap. They extend LazyItemScope, so they
 * can only be called from inside a lazy list item.
 */
package tours.filter

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.spacerItem1() {
    Spacer(modifier = Modifier.height(20.dp))
}

@Composable
internal fun LazyItemScope.spacerItem2() {
    Spacer(modifier = Modifier.height(20.dp))
}
@Composable
internal fun LazyItemScope.spacerItem3() {
    Spacer(modifier = Modifier.height(20.dp))
}
@Composable
internal fun LazyItemScope.spacerItem4() {
    Spacer(modifier = Modifier.height(20.dp))
}
@Composable
internal fun LazyItemScope.spacerItem5() {
    Spacer(modifier = Modifier.height(20.dp))
}
