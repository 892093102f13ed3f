/*
 * Callback interface with a single no-argument method, onLoadMore.
 */
package pl.norvevia.next.mservice;

public interface OnLoadMoreListener {
    void onLoadMore();
}
