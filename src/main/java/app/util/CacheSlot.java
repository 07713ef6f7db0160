/*
 * Bundles a key, an integer index and a value in one package-private record.
 */
package app.util;

class CacheSlot {
	Object key;
	int index;
	Object value;
}
