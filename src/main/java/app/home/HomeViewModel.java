/*
 * ViewModel for the home screen whose constructor builds a LiveData holding a fixed placeholder
 * string.
 */
package app.home;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class HomeViewModel extends ViewModel {
    public HomeViewModel() {
        MutableLiveData<String> text = new MutableLiveData<>();
        text.setValue("This is home fragment");
    }
}
