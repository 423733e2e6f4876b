/*
 * Wraps the construction of a SelectableGroup from a provider, an item list and a checked flag,
 * and exposes the group as a raw type.
 */
package app.clean;

import java.util.List;

public class HolderWrapper<T extends DataItem, S> {

  private SelectableGroup holder;

  public HolderWrapper(T provider, List<S> items, boolean checked) {
    holder = new SelectableGroup<>(provider, items, checked);
  }

  public SelectableGroup getHolder() {
    return holder;
  }
}
