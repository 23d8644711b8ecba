/*
 * CreationExtras that copies another instance's entries and lets callers add or replace keys.
 */
package app.viewmodel

import androidx.lifecycle.viewmodel.CreationExtras

class MutableCreationExtras(initialExtras: CreationExtras = Empty) : CreationExtras() {
    init {
        map.putAll(initialExtras.map)
    }

    fun <T> put(key: Key<T>, t: T) {
        map[key] = t
    }
}
