/*
 * Empty generic base type, extended by ArrangedListAdapter; it declares no members.
 */
package app.adapter;

public abstract class ListAdapterBase<T>
{
}
