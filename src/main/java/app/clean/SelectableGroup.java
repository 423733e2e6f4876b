/*
 * Groups a provider with a list of items and a checked flag; toggling flips the flag and reports
 * the new value to the provider.
 */
package app.clean;

import java.util.List;

public class SelectableGroup<T extends DataItem, S> {

  private T provider;
  private List<S> items;
  private boolean checked;

  public SelectableGroup(T provider, List<S> items, boolean checked) {
    this.provider = provider;
    this.items = items;
    this.checked = checked;
  }

  public T getProvider() {
    return provider;
  }

  public List<S> getItems() {
    return items;
  }

  /**
   * A null list counts as empty.
   */
  public boolean hasItems() {
    List<S> items = getItems();
    return items != null && !items.isEmpty();
  }

  public boolean isChecked() {
    return checked;
  }

  public void toggle() {
    checked = !checked;
    provider.onCheckedChanged(checked);
  }
}
