/*
 * Holds the withdraw balance, starting at 100.0, which ClickActionListener checks against ten
 * times each option's money.
 */
package app.withdraw;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class WithdrawViewModel extends ViewModel {
    public final MutableLiveData<Double> balance = new MutableLiveData<>();

    public WithdrawViewModel() {
        balance.setValue(100.0); // 初始余额
    }
}
