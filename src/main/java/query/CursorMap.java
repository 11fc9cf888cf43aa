/*
 * Empty abstract generic type; CursorLoaderManager stores one per loader id as a filter.
 */
package query;

public abstract class CursorMap<K, V> {

}
