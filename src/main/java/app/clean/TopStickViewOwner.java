package app.clean;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.v_2;

/**
 * Shares the view that sticks to the top through one live data holder.
 */
public interface TopStickViewOwner {
  /**
   * Fields in an interface are static, so every implementer shares this one holder.
   */
  v_2<View> topStickViewLiveData = new v_2<>();

  default LiveData<View> getTopStickViewData() {
    return topStickViewLiveData;
  }

  default void setTopStickViewData(View value) {
    topStickViewLiveData.l(value);
  }
}
