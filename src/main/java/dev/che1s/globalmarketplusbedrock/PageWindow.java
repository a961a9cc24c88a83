/*
 * Holds one page of a list. The page size is clamped to 1–100 and the requested page to the valid
 * range, so an empty source still gives one empty page.
 */
package dev.che1s.globalmarketplusbedrock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PageWindow<T> {
    final int page;
    final int pages;
    final List<T> items;

    private PageWindow(int page, int pages, List<T> items) {
        this.page = page;
        this.pages = pages;
        this.items = Collections.unmodifiableList(items);
    }

    static <T> PageWindow<T> of(List<T> source, int requested, int size) {
        int actualSize = Math.max(1, Math.min(100, size));
        // Ceiling division done in long; for example 25 items at size 10 gives 3 pages, and a
        // request for page 7 lands on page 2, which holds items 20–24.
        int pages = Math.max(1, (int) (((long) source.size() + actualSize - 1L) / actualSize));
        int page = Math.max(0, Math.min(requested, pages - 1));
        int start = page * actualSize;
        return new PageWindow<>(page, pages,
                new ArrayList<>(source.subList(start, Math.min(source.size(), start + actualSize))));
    }
}
