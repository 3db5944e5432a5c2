/*
 * Contract for a positional data source that reports an item count and returns items by index.
 */
package adapter;

public interface ItemSource {
	int getCount();

	Object getItem(int position);
}
