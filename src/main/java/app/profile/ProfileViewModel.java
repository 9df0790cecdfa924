/*
 * Holds the profile screen's LiveData: the login flag, user info, profile numbers, paging and
 * loading flags, and two lists. clearData returns every field to a reset value. buildRewardTasks
 * builds a reward task list without needing an instance.
 */
package app.profile;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.model.RewardTask;

import java.util.ArrayList;

public final class ProfileViewModel extends ViewModel {
    public final MutableLiveData isLoggedIn = new MutableLiveData<>(false);
    public final MutableLiveData userInfo = new MutableLiveData<>();
    public final MutableLiveData status = new MutableLiveData<>(0);
    public final MutableLiveData sex = new MutableLiveData<>(0);
    public final MutableLiveData balance = new MutableLiveData<>(0.0);
    public final MutableLiveData pageNum = new MutableLiveData<>(0);
    public final MutableLiveData pageSize = new MutableLiveData<>(0);
    public final MutableLiveData isRefreshing = new MutableLiveData<>(false);
    public final MutableLiveData items = new MutableLiveData<>(new ArrayList());
    public final MutableLiveData recordList = new MutableLiveData();
    public final MutableLiveData isLoading = new MutableLiveData<>(false);

    /**
     * Returns a one-element list; the task's target is 200 and the fixed progress of 150 is below
     * it, so completed stays false.
     */
    public static ArrayList buildRewardTasks() {
        ArrayList list = new ArrayList();

        RewardTask task1 = new RewardTask();
        task1.targetCount = 200;
        task1.completed = false;
        System.currentTimeMillis();
        if (150 >= task1.targetCount && !task1.completed) {
            task1.completed = true;
        }
        list.add(task1);
        return list;
    }

    // 清除用户数据
    public void clearData() {
        // setValue must be called on the main thread; items and recordList are reset to new empty
        // lists rather than null, while userInfo becomes null.
        isLoggedIn.setValue(false);
        userInfo.setValue(null);
        status.setValue(0);
        sex.setValue(0);
        balance.setValue(0.0);
        pageNum.setValue(0);
        pageSize.setValue(0);
        isRefreshing.setValue(false);
        items.setValue(new ArrayList());
        recordList.setValue(new ArrayList());
        isLoading.setValue(false);
        Log.d("ProfileViewModel", "用户数据已清除");
    }
}
