/*
 * Factory that builds a ViewModel by running the initializer registered for exactly the requested
 * class.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

@Suppress("UNCHECKED_CAST")
class ViewModelFactory(vararg initializers: ViewModelInitializer<*>) : ViewModelProvider.Factory {
    private val initializers: Array<out ViewModelInitializer<*>> = initializers

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: T? = null
        // every matching initializer runs; the last one wins
        for (initializer in initializers) {
            // Matches by exact Class equality, so an initializer for a parent class is never used
            // for a subclass.
            if (initializer.viewModelClass == modelClass) {
                viewModel = initializer.initializer.invoke(extras) as? T
            }
        }
        // When nothing matched, viewModel is still null and the exception below is thrown.
        if (viewModel != null) return viewModel
        else throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
