/*
 * Maps each key to a set of values, and is filled only through its Builder. get returns null for a
 * key that was never put, and a duplicate pair adds nothing to the key's set.
 */
package app.clean;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MultiValueMap <S, T> {

  private HashMap<S, HashSet<T>> map;

  private MultiValueMap() {
    map = new HashMap<>();
  }

  public Set<T> get(S s) {
    return map.get(s);
  }

  public static class Builder<U, V> {

    private MultiValueMap<U, V> multimap;

    public Builder() {
      multimap = new MultiValueMap<>();
    }

    public Builder<U, V> put(U u, V v) {
      HashMap<U, HashSet<V>> map = multimap.map;
      if (!map.containsKey(u)) {
        map.put(u, new HashSet<>());
      }
      map.get(u).add(v);
      return this;
    }

    /**
     * Returns the same instance the builder keeps filling, so puts made after build still change
     * it.
     */
    public MultiValueMap<U, V> build() {
      return multimap;
    }
  }

}
