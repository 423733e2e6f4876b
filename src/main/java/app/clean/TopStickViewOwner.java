package app.clean;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Shares the view that sticks to the top through one live data holder.
 */
public interface TopStickViewOwner {
  /**
   * Fields in an interface are static, so every implementer shares this one holder.
   */
  MutableLiveData<View> topStickViewLiveData = new MutableLiveData<>();

  default LiveData<View> getTopStickViewData() {
    return topStickViewLiveData;
  }

  default void setTopStickViewData(View value) {
    topStickViewLiveData.setValue(value);
  }
}
