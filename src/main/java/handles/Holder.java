package handles;

import scope.DependencyScope;

/**
 * Exposes the dependency scope this object belongs to.
 */
public interface Holder {
    DependencyScope getHandle();
}
