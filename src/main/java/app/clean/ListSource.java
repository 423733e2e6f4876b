package app.clean;

import java.util.List;

/**
 * Supplies a list of items.
 */
public interface ListSource {
  /**
   * List<?> lets implementations return any element type.
   */
  List<?> getItems();
}
