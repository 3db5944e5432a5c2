package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

object ViewModelCreator : ViewModelProvider.Factory {
    /**
     * The creation extras are ignored, and the model is built from its Java class.
     */
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
        return ViewModelInstantiator.createViewModel(modelClass.java)
    }
}
